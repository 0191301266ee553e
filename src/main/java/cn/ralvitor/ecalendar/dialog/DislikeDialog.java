/*
 * Builds a popup in which the user picks reasons for not wanting a post, then reports those picks
 * to the server. showDislikeItems fills the shared items list with two fixed rows, an optional
 * topic row and the topic's tags. The list click handler, the adapter's undo buttons and the
 * confirm step all read or flip the checked flag on those same TagInfo objects, then call
 * refreshList to redraw. On confirm, the checked rows are sorted by id into flags, a topic name
 * and a tag-id array, which are posted on a background thread before the dialog closes. itemId
 * stays 0 until showDislikeItems has run.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.device.DeviceInfo;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.tools.life.MyListView;
import cn.ralvitor.ecalendar.tools.life.TopicListBean;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class DislikeDialog extends PopupDialog implements View.OnClickListener {
    private Context context;
    private View rootView;
    private LinearLayout skipButton;
    private TextView confirmButton;
    private MyListView listView;
    /**
     * Single source of truth for rows and selection: the selection is the checked flag on each
     * TagInfo, so there is no separate selected set to keep in sync.
     */
    private ArrayList<Life_ItemBean.TagInfo> items = new ArrayList<>();
    private DislikeAdapter adapter;
    public OnDislikeConfirmListener dislikeListener;
    /**
     * Post id sent in the report; written by showDislikeItems on the UI thread and read later by
     * the worker thread in submitDislike.
     */
    private long itemId;

    public DislikeDialog(Context context) {
        super(context, R.style.no_background_dialog);

        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_post_details_dislike, null);
        // Inflating with a null parent leaves the root without layout params, so match-parent
        // params are set here before the view becomes the content.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initViews();
        setContentView(rootView);
    }

    private void initViews() {
        setRootLayout((LinearLayout) rootView.findViewById(R.id.ll_root));

        skipButton = rootView.findViewById(R.id.ll_skip);
        skipButton.setOnClickListener(this);

        confirmButton = rootView.findViewById(R.id.text_ok);
        confirmButton.setOnClickListener(this);

        listView = rootView.findViewById(R.id.listView);
        // Tapping a row only selects it: a row that is already checked is ignored, and unchecking
        // happens only through the row's undo text wired in getView.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (items == null) {
                    return;
                }

                if (i < 0 || i >= items.size()) {
                    return;
                }

                Life_ItemBean.TagInfo info = items.get(i);
                if (info.checked) {
                    return;
                }

                info.checked = true;

                refreshList();
            }
        });
    }

    /**
     * 显示不喜欢条目
     */
    public void showDislikeItems(String topicJson, long itemId) {
        // Clearing first means reusing the dialog for another post starts with fresh rows and no
        // leftover checks.
        this.itemId = itemId;
        items.clear();

        // Fixed rows use the negative ids -1000 (already seen) and -1001 (dislike content), and
        // the topic row uses -1002; onClick maps these ids to separate fields, and every other
        // checked id goes into the tags array.
        Life_ItemBean.TagInfo itemInfo1 = new Life_ItemBean.TagInfo();
        itemInfo1.name = context.getString(R.string.str_already_seen);
        itemInfo1.id = -1000;
        items.add(itemInfo1);

        Life_ItemBean.TagInfo itemInfo2 = new Life_ItemBean.TagInfo();
        itemInfo2.name = context.getString(R.string.str_dislike_content);
        itemInfo2.id = -1001;
        items.add(itemInfo2);

        // Topic data is optional: an empty string or a null parse result leaves only the two fixed
        // rows.
        if (!TextUtils.isEmpty(topicJson)) {
            TopicListBean topicListBean = TopicListBean.parseJson(topicJson);
            if (topicListBean != null) {
                if (!TextUtils.isEmpty(topicListBean.name)) {
                    Life_ItemBean.TagInfo tagInfo = new Life_ItemBean.TagInfo();
                    tagInfo.name = topicListBean.name;
                    tagInfo.id = -1002;
                    items.add(tagInfo);
                }
                if (topicListBean.items != null && topicListBean.items.size() > 0) {
                    // Tags come after the fixed rows, but the adapter shows at most six rows, so
                    // with a topic row present only the first three tags can be seen; without one,
                    // four.
                    items.addAll(topicListBean.items);
                }
            }
        }

        refreshList();
    }

    /**
     * The adapter reads items directly, so it is created and attached on first use and only
     * notified afterwards.
     */
    private void refreshList() {
        if (adapter == null) {
            adapter = new DislikeAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void show() {
        // When CommonUtils reports the context is no longer alive, show is skipped and the dialog
        // stays hidden.
        if (!CommonUtils.isContextAlive(context)) {
            return;
        }
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view == skipButton) {
            dismiss();
        } else if (view == confirmButton) {
            // Example: checking "already seen", the topic row named T and a tag with id 17 yields
            // saw=1, dislikeItem=0, topic="T", tags=[17].
            JSONArray tags = new JSONArray();
            boolean saw = false;
            String topic = "";
            boolean dislikeItem = false;
            for (int i = 0; i < items.size(); i++) {
                Life_ItemBean.TagInfo tagInfo = items.get(i);
                if (tagInfo.checked) {
                    if (tagInfo.id == -1000) {
                        saw = true;
                    } else if (tagInfo.id == -1001) {
                        dislikeItem = true;
                    } else if (tagInfo.id == -1002) {
                        topic = tagInfo.name;
                    } else {
                        tags.put(tagInfo.id);
                    }
                }
            }

            // The listener is called before the report is sent and does not depend on its outcome.
            if (dislikeListener != null) {
                dislikeListener.onDislikeConfirmed();
            }

            submitDislike(saw ? 1 : 0, dislikeItem ? 1 : 0, topic, tags);

            // The toast appears right away rather than waiting for the server reply.
            CommonUtils.showResToastCompat(context, R.string.str_del_item_toast);
            dismiss();
        }
    }

    /**
     * 上报不喜欢选择
     */
    private void submitDislike(final int saw, final int dislikeItem, final String topic, final JSONArray tags) {
        // A plain thread keeps the blocking postJson call off the UI thread; any exception is only
        // printed, and the result is logged, never handed back to the dialog.
        new Thread() {
            @Override
            public void run() {
                try {
                    SettingsCache setCache = SettingsCache.getInstance(context);

                    Hashtable<String, String> params = new Hashtable<>();
                    params.put("app_key", "YOUR_APP_KEY");
                    params.put("app_ts", System.currentTimeMillis() + "");
                    params.put("acctk", setCache.getAccessToken());
                    params.put("up", "ANDROID");
                    params.put("auth_token", CommonUtils.buildTokenPayload());
                    params.put("device", setCache.getDeviceId());
                    params.put("local_svc_version", new DeviceInfo(context).getVersionCode() + "");

                    CommonParams.addCommonParams(ApplicationManager.appContext, params);
                    // app_sign is computed from the table as it stands here, after the common
                    // params are merged in, so a parameter put after this line would not be part
                    // of the signed input.
                    params.put("app_sign", CommonUtils.signParams(params));

                    // The JSON body carries the choices, with the two flags as 0 or 1 and an empty
                    // source when no topic row was checked.
                    JSONObject paramsPost = new JSONObject();
                    paramsPost.put("item_id", itemId);
                    paramsPost.put("had_look", saw);
                    paramsPost.put("bad_content", dislikeItem);
                    paramsPost.put("source", topic);
                    paramsPost.put("tags", tags);

                    String result = CommonParams.getInstance()
                            .postJson("https://api.example/api/v1/dislike?", params, paramsPost.toString());

                    MLog.d("详情中的不喜欢操作结果--》" + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    public void setDislikeListener(OnDislikeConfirmListener listener) {
        this.dislikeListener = listener;
    }

    public interface OnDislikeConfirmListener {
        void onDislikeConfirmed();
    }

    class DislikeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            // Caps the visible rows at six; items past that stay in the list and are still scanned
            // on confirm.
            if (items.size() > 6) {
                return 6;
            }
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            if (items == null) {
                return null;
            }
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Always 0; code that needs a row's identity reads it from the TagInfo instead.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            DislikeViewHolder viewHolder;
            // View-holder reuse: lookups and the theme colour are done once per inflated row, and
            // recycled rows get their holder from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.dialog_post_dislike_item, null);
                viewHolder = new DislikeViewHolder();
                viewHolder.titleText = convertView.findViewById(R.id.text_title);
                viewHolder.backText = convertView.findViewById(R.id.text_back);
                viewHolder.backText.setTextColor(AppConstants.THEME_COLOR);
                viewHolder.lineImage = convertView.findViewById(R.id.image_line);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DislikeViewHolder) convertView.getTag();
            }

            Life_ItemBean.TagInfo info = items.get(i);

            if (info.checked) {
                viewHolder.backText.setVisibility(View.VISIBLE);
                // A new listener is bound on every call because a recycled row can now stand for a
                // different position.
                viewHolder.backText.setOnClickListener(new UndoClickListener(viewHolder, i));
                // Checked rows turn grey and show the undo text; unchecked rows hide it and use
                // the darker title colour.
                viewHolder.titleText.setTextColor(DislikeDialog.this.context.getResources().getColor(R.color.color_999999));
            } else {
                viewHolder.backText.setVisibility(View.GONE);
                viewHolder.titleText.setTextColor(DislikeDialog.this.context.getResources().getColor(R.color.color_333333));
            }

            // The two fixed rows show their text as is, while the topic row and tag rows get the
            // "不想看：" prefix.
            if (info.id == -1000 || info.id == -1001) {
                viewHolder.titleText.setText(info.name);
            } else {
                viewHolder.titleText.setText("不想看：" + info.name);
            }

            // The separator is hidden on the last visible row; with eight items getCount is 6, so
            // row 5 has no line.
            viewHolder.lineImage.setVisibility(i == getCount() - 1 ? View.GONE : View.VISIBLE);
            return convertView;
        }

        /**
         * Undo handler for one row: it clears that position's checked flag and redraws, the only
         * way to deselect a row.
         */
        class UndoClickListener implements View.OnClickListener {
            DislikeViewHolder holder;
            int position;

            public UndoClickListener(DislikeViewHolder holder, int position) {
                this.holder = holder;
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                if (holder == null) {
                    return;
                }

                // Acts only when the tap came from this holder's undo text, and only if the stored
                // position is still inside the list.
                if (view == holder.backText) {
                    if (items == null) {
                        return;
                    }

                    if (position < 0 || position >= items.size()) {
                        return;
                    }

                    Life_ItemBean.TagInfo info = items.get(position);
                    info.checked = false;

                    refreshList();
                }
            }
        }

        class DislikeViewHolder {
            TextView titleText;
            TextView backText;
            ImageView lineImage;
        }
    }
}
