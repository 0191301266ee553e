/*
 * Supplies the rows of a people list that has two modes. In normal mode, a row shows a follow or
 * chat button, post and fan counts, and tapping the row opens a profile. After setSelectMode
 * switches select mode on, rows show a check mark instead, taps toggle selection up to
 * MAX_SHARE_COUNT, and the running count goes to an OnSelectionChangedListener. setContacts
 * replaces the data and resets the count, appendContacts extends it, and getSelectedContacts turns
 * the checked rows into recent-contact beans. Callers receive row holders through
 * OnItemActionListener and pass them back to showProgress and hideProgress.
 */
package cn.ralvitor.ecalendar.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.ralvitor.ecalendar.tools.life.bean.pure.PeopleItemBean;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends BaseAdapter {

    /**
     * setContacts stores the caller's list itself and may store null, which getCount reports as 0
     * rows.
     */
    private List<PeopleItemBean> contacts = new ArrayList<>();
    /**
     * Chooses which branch applyStatus takes for the status button.
     */
    private boolean followEnabled = false;
    // 选择传递
    private boolean selectMode = false;
    /**
     * A tap that would make the count exceed this cap is refused with a toast.
     */
    private static final int MAX_SHARE_COUNT = 10;

    /**
     * The new mode and listener are used by rows built or clicked after this call, because nothing
     * here refreshes the list.
     */
    public void setSelectMode(boolean selectMode, OnSelectionChangedListener listener) {
        this.selectMode = selectMode;
        selectionListener = listener;
    }

    /**
     * Kept separately from the beans' isSelect flags, and adjusted only by row taps and by
     * setContacts.
     */
    private int selectedCount = 0;

    private Activity activity;
    private OnSelectionChangedListener selectionListener;
    private int textColorDark, textColorGray;
    private OnItemActionListener actionListener;

    public ContactsAdapter(Activity activity) {
        this.activity = activity;
        // The two text colours are resolved once here and reused by applyStatus for every row.
        textColorDark = this.activity.getResources().getColor(R.color.color_222222);
        textColorGray = this.activity.getResources().getColor(R.color.color_666666);
    }

    public boolean isFollowEnabled() {
        return followEnabled;
    }

    /**
     * The listener hears the reset count of 0 before the list is redrawn.
     */
    public void setContacts(List<PeopleItemBean> list, boolean followEnabled) {
        this.contacts = list;
        this.followEnabled = followEnabled;
        selectedCount = 0;
        if (null != selectionListener) {
            selectionListener.onSelectionChanged(selectedCount);
        }
        notifyDataSetChanged();
    }

    public List<PeopleItemBean> getContacts() {
        return contacts;
    }

    /**
     * A null list leaves both the data and the follow flag unchanged, but the list is still
     * refreshed; if there is no current list, the new one is adopted as it is.
     */
    public void appendContacts(List<PeopleItemBean> list, boolean followEnabled) {
        if (null != list) {
            if (null == contacts) {
                contacts = list;
            } else {
                contacts.addAll(list);
            }
            this.followEnabled = followEnabled;
        }
        notifyDataSetChanged();
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        actionListener = listener;
    }

    @Override
    public int getCount() {
        return null == contacts ? 0 : contacts.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public Object getItem(int i) {
        // Returns the boxed position rather than the bean.
        return i;
    }

    /**
     * Gets the holder as well as the position so that the caller can later call showProgress or
     * hideProgress on that same row.
     */
    public static interface OnItemActionListener {
        public void onItemAction(int pos, ViewHolder holder);
    }

    public static interface OnSelectionChangedListener {
        public void onSelectionChanged(int selectedCount);
    }

    @Override
    public View getView(int i, View contentView, ViewGroup viewGroup) {
        final ViewHolder holder;
        // Views are inflated only the first time and are reused after that through the holder kept
        // in the tag.
        if (contentView == null) {
            contentView = LayoutInflater.from(activity).inflate(R.layout.item_contacts, null);
            holder = new ViewHolder();
            holder.avatarView = contentView.findViewById(R.id.iv_avatar);
            holder.avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
            holder.nameView = contentView.findViewById(R.id.tv_name);
            holder.statusView = contentView.findViewById(R.id.tv_status);
            holder.progressView = contentView.findViewById(R.id.pb_loading);
            // The progress bar starts hidden only when a row is first inflated; after that, only
            // showProgress, hideProgress and applyStatus change it.
            holder.progressView.setVisibility(View.GONE);
            holder.descView = contentView.findViewById(R.id.tv_desc);
            holder.selectView = contentView.findViewById(R.id.iv_select);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        final PeopleItemBean bean = contacts.get(i);
        // Select mode hides the description and status and shows a check mark that follows
        // bean.isSelect.
        if (selectMode) {
            holder.descView.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.GONE);
            holder.selectView.setVisibility(View.VISIBLE);
            if (bean.isSelect) {
                holder.selectView.setImageResource(R.drawable.icon_message_choosed);
            } else {
                holder.selectView.setImageResource(R.drawable.icon_message_choose);
            }
        } else {
            holder.selectView.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.VISIBLE);
            // The user's own row has no follow or chat button.
            if (bean.isSelf) {
                // 自己
                holder.statusView.setVisibility(View.GONE);
            } else {
                holder.statusView.setVisibility(View.VISIBLE);
                applyStatus(bean.status, holder);
            }
            // The listener is set again on every bind, so it captures the row's current position;
            // users who are not logged in are sent to the login screen instead.
            holder.statusView.setOnClickListener(view -> {
                if (SyncSettings.isLoggedIn(activity)) {
                    if (actionListener != null && holder != null) {
                        actionListener.onItemAction(i, holder);
                    }
                } else {
                    Intent intent = new Intent(activity, RegistAndLoginActivity.class);
                    activity.startActivity(intent);
                }
            });


            // Counts are shown unless both are -1; a single -1 is shown as 0 because only values
            // above 0 replace the default text.
            if (bean.stats.fansCount != -1 || bean.stats.postCount != -1) {
                String fansCount = "" + 0 + activity.getString(R.string.fans);
                if (bean.stats.fansCount > 0) {
                    fansCount = CommonUtils.formatWan((long) bean.stats.fansCount) + activity.getString(R.string.fans);
                }

                String postCount = "" + 0 + activity.getString(R.string.post);
                if (bean.stats.postCount > 0) {
                    // The post count is printed as a plain number, while the fan count goes
                    // through CommonUtils.formatWan.
                    postCount = bean.stats.postCount + activity.getString(R.string.post);
                }
                holder.descView.setText(postCount + " | " + fansCount);
                holder.descView.setVisibility(View.VISIBLE);
            } else {
                holder.descView.setVisibility(View.GONE);
            }
        }
        holder.avatarView.loadImage(bean.avatar, R.drawable.person_default);
        contentView.setOnClickListener(view -> {
            if (selectMode) {
                // For example, with 10 rows selected, tapping an unselected row gives 11 and is
                // refused, while tapping a selected one gives 9 and is accepted.
                int newCount = 0;
                if (!bean.isSelect) {
                    newCount = selectedCount + 1;
                } else {
                    newCount = selectedCount - 1;
                }
                if (newCount > MAX_SHARE_COUNT) {
                    // 不能再选了
                    CommonUtils.showToast("最多同时分享给10人");
                } else {
                    bean.isSelect = !bean.isSelect;
                    selectedCount = newCount;
                    if (null != selectionListener) {
                        selectionListener.onSelectionChanged(selectedCount);
                    }
                    // Redraws the list so that the toggled row shows its new check mark.
                    notifyDataSetChanged();
                }
            } else {
                Intent intent = new Intent(activity, UserProfileActivity.class);
                // For the user's own row, the profile screen is opened without userKey or userId
                // extras.
                if (!bean.isSelf) {
                    intent.putExtra("userKey", bean.userKey);
                    intent.putExtra("userId", bean.uid);
                }
                activity.startActivity(intent);
            }
        });
        holder.nameView.setText(bean.nick);
        return contentView;
    }

    /**
     * With follow enabled, status 0 or 2 shows a bold follow label, 1 a grey followed label, 3 a
     * bold chat label, and any other value hides the button; with follow disabled, the button
     * always says chat. An event is reported each time a follow or chat label is bound, so it is
     * reported again whenever the row is rebound.
     */
    private void applyStatus(int status, final ViewHolder holder) {
        if (followEnabled) {
            switch (status) {
                case 0:
                case 2:
                    holder.statusView.setText("关注");
                    holder.statusView.setTextColor(textColorDark);
                    holder.statusView.setTypeface(Typeface.DEFAULT_BOLD);
                    EventReporter.report("view", -110021L, 35, 0, "", "");
                    break;
                case 1:
                    holder.statusView.setText(R.string.focused);
                    holder.statusView.setTextColor(textColorGray);
                    holder.statusView.setTypeface(Typeface.DEFAULT);
                    break;
                case 3:
                    holder.statusView.setText("聊一聊");
                    holder.statusView.setTextColor(textColorDark);
                    holder.statusView.setTypeface(Typeface.DEFAULT_BOLD);
                    EventReporter.report("view", -11003L, 35, 0, "", "");
                    break;
                default:
                    // INVISIBLE keeps the button's space in the layout, so the row does not shift.
                    holder.statusView.setVisibility(View.INVISIBLE);
                    holder.progressView.setVisibility(View.GONE);
                    break;
            }
        } else {

            holder.statusView.setText("聊一聊");
            holder.statusView.setTextColor(textColorDark);
            holder.statusView.setTypeface(Typeface.DEFAULT_BOLD);
            EventReporter.report("view", -11003L, 35, 0, "", "");

        }
    }

    public void hideProgress(final ViewHolder holder) {
        holder.progressView.setVisibility(View.GONE);
        holder.statusView.setVisibility(View.VISIBLE);
    }

    /**
     * The status becomes INVISIBLE rather than GONE, so the spinner takes its place without moving
     * the row's layout.
     */
    public void showProgress(final ViewHolder holder) {
        holder.progressView.setVisibility(View.VISIBLE);
        holder.statusView.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds new beans, in list order, for the rows whose isSelect flag is set, copying the
     * avatar, name, uid and account id.
     */
    public List<RecentContactsResultBean.RecentContactsBean> getSelectedContacts() {
        List<RecentContactsResultBean.RecentContactsBean> result = new ArrayList<>();
        for (PeopleItemBean item : contacts) {
            if (item.isSelect) {
                RecentContactsResultBean.RecentContactsBean bean = new RecentContactsResultBean.RecentContactsBean();
                bean.avatar = item.avatar;
                bean.name = item.nick;
                bean.uid = item.uid;
                bean.nim_account_id = item.nim_account_id;
                result.add(bean);
            }
        }
        return result;
    }

    /**
     * The fields are private but reachable from the enclosing adapter, so outside code can only
     * hold a ViewHolder and pass it back.
     */
    public class ViewHolder {
        private ETNetworkImageView avatarView;
        private TextView nameView;
        private TextView statusView;
        private TextView descView;
        private ProgressBar progressView;
        private ImageView selectView;
    }
}
