/*
 * Binds a list of PeopleItemBean entries to ListView rows that show avatar, gender icon, nickname,
 * fan and post counts, badges and a follow button whose look follows the entry's status. The list
 * is held by reference, so a caller that later changes the same list only needs
 * notifyDataSetChanged to refresh the rows. Tapping a row opens UserProfileActivity. Tapping the
 * follow button while logged in swaps the button for a progress bar and hands the position and row
 * holder to OnFocusClickListener, which must later call showFocusButton to undo the swap.
 * Logged-out users are sent to RegistAndLoginActivity instead.
 */
package cn.ralvitor.ecalendar.tools.life.focus;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.ralvitor.ecalendar.tools.life.bean.pure.PeopleItemBean;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

/**
 * 关注/粉丝列表适配器
 */
public class FocusFansAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount returns 0 before setPeople is called.
     */
    private ArrayList<PeopleItemBean> people = new ArrayList<>();
    private OnFocusClickListener focusClickListener;
    /**
     * Indexed by the sex value: 0 picks the female icon and 1 the male icon; getView hides the
     * icon for any other value.
     */
    private int[] sexIcons = new int[]{R.drawable.icon_sex_female, R.drawable.icon_sex_male};
    private Activity activity;

    public FocusFansAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * 设置数据集合
     */
    public void setPeople(ArrayList<PeopleItemBean> people) {
        // The caller's list is kept, not copied, so later additions to it show up after
        // notifyDataSetChanged; it must not be null because getCount calls size on it.
        this.people = people;
        this.notifyDataSetChanged();
    }

    public void setOnFocusClickListener(OnFocusClickListener focusClickListener) {
        this.focusClickListener = focusClickListener;
    }

    @Override
    public int getCount() {
        return people.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position rather than the bean; getView reads row data from the list by
        // position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View itemView, ViewGroup parent) {
        final ViewHolder holder;
        // Rows are inflated and their child views looked up only once; recycled rows get their
        // holder back from the view tag.
        if (itemView == null) {
            itemView = LayoutInflater.from(activity).inflate(R.layout.adapter_focus_fans, null);
            holder = new ViewHolder();
            holder.avatarView = itemView.findViewById(R.id.iv_avatar);
            holder.avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
            holder.genderView = itemView.findViewById(R.id.iv_gender);
            holder.nameView = itemView.findViewById(R.id.tv_name);
            holder.fansCountView = itemView.findViewById(R.id.tv_fans_count);
            holder.postCountView = itemView.findViewById(R.id.tv_post_count);
            holder.focusButton = itemView.findViewById(R.id.tv_focus);
            holder.expertView = itemView.findViewById(R.id.iv_daren);
            holder.vipView = itemView.findViewById(R.id.iv_vip);
            holder.loadingProgress = itemView.findViewById(R.id.pb_loading);
            // Setting any click listener makes the progress bar clickable, so taps on it are
            // consumed here rather than reaching the row's profile listener.
            holder.loadingProgress.setOnClickListener(new View.OnClickListener() {      //防止点击穿透
                @Override
                public void onClick(View v) {
                    //不处理
                }
            });
            // A fresh row starts with the progress bar hidden; it is shown only while a follow
            // request is pending.
            holder.loadingProgress.setVisibility(View.GONE);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        final PeopleItemBean item = people.get(position);
        // 头像
        holder.avatarView.loadImage(item.avatar, R.drawable.person_default);
        // A new listener is set on every bind because a recycled row must capture the bean at its
        // current position.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UserProfileActivity.class);
                // For the user's own entry no userKey extra is added.
                if (!item.isSelf) {
                    intent.putExtra("userKey", item.userKey);
                }
                activity.startActivity(intent);
            }
        });

        // 性别
        int gender = item.sex;
        if (gender == 0) {
            holder.genderView.setVisibility(View.VISIBLE);
            holder.genderView.setImageResource(sexIcons[0]);
        } else if (gender == 1) {
            holder.genderView.setVisibility(View.VISIBLE);
            holder.genderView.setImageResource(sexIcons[1]);
        } else {
            holder.genderView.setVisibility(View.GONE);
        }

        // 昵称
        holder.nameView.setText(item.nick);

        // 粉丝数量
        String fansCountStr;
        // Counts above zero go through CommonUtils.formatWan; zero and negative counts are shown
        // as "0" followed by the fans label.
        if (item.stats.fansCount > 0) {
            String number = CommonUtils.formatWan((long) item.stats.fansCount);
            fansCountStr = number + activity.getString(R.string.fans);
        } else {
            fansCountStr = "0" + activity.getString(R.string.fans);
        }

        holder.fansCountView.setText(fansCountStr);

        // 贴子数量
        String postCountStr;
        // Post counts are shown unformatted, and negative values also display as 0.
        if (item.stats.postCount > 0) {
            postCountStr = item.stats.postCount + activity.getString(R.string.post);
        } else {
            postCountStr = "0" + activity.getString(R.string.post);
        }

        holder.postCountView.setText(postCountStr);

        // 关注按钮
        if (item.isSelf) {
            holder.focusButton.setVisibility(View.GONE);
        } else {
            holder.focusButton.setVisibility(View.VISIBLE);
            bindFocusState(item.status, holder);
        }

        // 大咖
        int expert = item.expertStatus;
        if (expert == 1) {
            holder.expertView.setVisibility(View.VISIBLE);
        } else {
            holder.expertView.setVisibility(View.GONE);
        }

        // VIP
        int vip = item.vipStatus;
        if (vip == 1) {
            holder.vipView.setVisibility(View.VISIBLE);
        } else {
            holder.vipView.setVisibility(View.GONE);
        }

        // The holder is passed to the listener so the request callbacks can restore this row's
        // button through showFocusButton.
        final ViewHolder boundHolder = holder;

        holder.focusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginHelper.isLoggedIn(activity)) {
                    if (focusClickListener != null && boundHolder != null) {
                        // The button is made INVISIBLE rather than GONE so it keeps its space
                        // while the progress bar shows; showFocusButton reverses both changes.
                        boundHolder.loadingProgress.setVisibility(View.VISIBLE);
                        boundHolder.focusButton.setVisibility(View.INVISIBLE);
                        focusClickListener.onFocusClick(position, boundHolder);
                    }
                } else {
                    Intent intent = new Intent(activity, RegistAndLoginActivity.class);
                    activity.startActivity(intent);
                }
            }
        });

        return itemView;
    }

    /**
     * 按照关系状态显示关注按钮样式
     */
    private void bindFocusState(int status, ViewHolder holder) {
        // Status 0 and 2 show the follow label, and FocusFansView moves them to 1 and 3 on a
        // successful follow. Status 1 shows the followed label and 3 the mutual label, both on a
        // rounded background that uses the same grey for both state colors.
        if (status == 0 || status == 2) {
            holder.focusButton.setBackgroundResource(R.drawable.shape_gradient_button);
            holder.focusButton.setText(R.string.focus);
        } else if (status == 1) {  // 已经关注
            CommonUtils.setRoundedStateBackground(holder.focusButton, 20, activity.getResources().getColor(R.color.color_e5e5e5), activity.getResources().getColor(R.color.color_e5e5e5));
            holder.focusButton.setText(R.string.focused);
        } else if (status == 3) {
            CommonUtils.setRoundedStateBackground(holder.focusButton, 20, activity.getResources().getColor(R.color.color_e5e5e5), activity.getResources().getColor(R.color.color_e5e5e5));
            holder.focusButton.setText(R.string.attention_mutual);
        } else {
            // Any other status hides both the button and its progress bar, leaving an empty slot
            // in the row.
            holder.focusButton.setVisibility(View.INVISIBLE);
            holder.loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the listener's owner when a follow or unfollow request ends, undoing the swap made
     * in the button click handler.
     */
    public void showFocusButton(ViewHolder holder) {
        holder.loadingProgress.setVisibility(View.GONE);
        holder.focusButton.setVisibility(View.VISIBLE);
    }

    /**
     * Receives the adapter position and the row's holder; the implementer runs the request and
     * must call showFocusButton with that holder when it finishes.
     */
    public interface OnFocusClickListener {
        void onFocusClick(int position, ViewHolder holder);
    }

    /**
     * Child views of one row, created once per inflated row and stored in its tag.
     */
    class ViewHolder {
        private ETNetworkImageView avatarView;
        private ImageView genderView;
        private TextView nameView;
        private TextView fansCountView;
        private TextView postCountView;
        private TextView focusButton;
        private ImageView expertView;
        private GifImageView vipView;
        private ProgressBar loadingProgress;
    }
}
