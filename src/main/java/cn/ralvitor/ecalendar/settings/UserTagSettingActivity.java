/*
 * Lets the user pick profile tags from a server catalogue and submits the choice. The initial
 * selection comes from the "select_tag" extra and the catalogue from TagsNetUnit.fetchProfileTag.
 * Both are JSON objects mapping a category name to an array of tag names, which parseTags flattens
 * into TagItem lists. The catalogue appears in a four-column grid where each category header spans
 * a full row. The adapter gets the selected list and the limit, and reports edits through a
 * listener that marks the screen as changed. Confirm submits the selection, grouped back by
 * category, only when something changed; otherwise it just closes.
 */
package cn.ralvitor.ecalendar.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.ProfileTagResponseBean;
import cn.ralvitor.ecalendar.chatroom.adapter.UserTagSettingAdapter;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.eventbus.event.ShowEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.settings.net.TagsNetUnit;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserTagSettingActivity extends EFragmentActivity implements View.OnClickListener {

    private LinearLayout ll_root;
    private ETIconButtonTextView btn_back;
    private TextView tv_total, tv_select_num;
    private RecyclerView recyclerView;

    private List<TagItem> allTags = new ArrayList<>();
    /**
     * Tags from the intent extra, without headers. The same list object is passed to the adapter
     * in updateData, and its size is shown as the selected count.
     */
    private ArrayList<TagItem> selectedTags;
    /**
     * Selection limit shown in tv_total. It defaults to 12 and is replaced by the server's max_num
     * only when that value is positive.
     */
    private int maxNum = 12;
    private UserTagSettingAdapter adapter;
    private LoadingView loadingView, postLoadingView;
    private Activity activity;
    private TextView tv_sure_text;
    /**
     * Blocks overlapping submits; both submit callbacks clear it.
     */
    private boolean posting = false;
    /**
     * Set only by the adapter's change callback. While it is false, confirming exits without a
     * request.
     */
    private boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_tag_setting);
        activity = this;
        selectedTags = parseTags(getIntent().getStringExtra("select_tag"), false);
        initViews();
    }

    private void initViews() {
        ll_root = findViewById(R.id.ll_root);

        applyGroupTheme(ll_root);

        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        tv_sure_text = findViewById(R.id.tv_sure);
        tv_sure_text.setOnClickListener(this);
        tv_total = findViewById(R.id.tv_total);
        tv_select_num = findViewById(R.id.tv_select_num);
        recyclerView = findViewById(R.id.recyclerView);
        loadingView = findViewById(R.id.loadingView);
        postLoadingView = findViewById(R.id.loading_post);
        // onClick has no branch for this overlay, so taps on it do nothing.
        postLoadingView.setOnClickListener(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
            @Override
            public int getSpanSize(int position) {
                // Headers take all four spans, so each category starts a new row; tags take one
                // span each, four per row.
                return allTags.get(position).isHeader? 4: 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new UserTagSettingAdapter(activity, new UserTagSettingAdapter.OnTagChangedListener() {
            @Override
            public void onChanged() {
                changed = true;
                // Re-reads the size of the shared selected list after each adapter edit.
                tv_select_num.setText(selectedTags.size() + "");
            }
        });
        recyclerView.setAdapter(adapter);
        CommonUtils.disableItemAnimation(recyclerView);

        loadingView.setClicklistener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                // Retries the catalogue fetch from the error state, with the loading indicator
                // shown.
                loadTags(true);
            }
        });

        tv_select_num.setText(selectedTags.size() + "");
        loadTags(true);
    }

    private void loadTags(boolean showLoading) {
        // The flag only decides whether the loading indicator is shown or hidden before the
        // request.
        if(showLoading) {
            loadingView.showLoading();
        } else {
            loadingView.hideLoading();
        }
        TagsNetUnit.fetchProfileTag(activity, new NetRequestHelper.NetCallback<ProfileTagResponseBean>() {
            @Override
            public void onError(VolleyError volleyError) {
                loadingView.showError();
            }

            @Override
            public void onSuccess(ProfileTagResponseBean data) {
                // Status 1000 with a data body counts as success. Anything else shows the server's
                // desc as the error text.
                if(data.status == 1000 && data.data != null) {
                    try {
                        // The catalogue is replaced rather than appended, so a reload does not
                        // duplicate items.
                        allTags.clear();
                        allTags.addAll(parseTags(data.data.tags, true));

                        if(allTags.isEmpty()) {
                            loadingView.showEmpty();
                        } else {
                            if(data.data.max_num > 0) maxNum = data.data.max_num;

                            tv_total.setText(maxNum + "");
                            adapter.updateData(maxNum, allTags, selectedTags);
                            loadingView.hideLoading();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingView.showError();
                    }
                } else {
                    loadingView.setErrorText(data.desc);
                    loadingView.showError();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v == btn_back) {
            exitActivity();
        } else if(v == tv_sure_text) {
            // The click is reported on every confirm, whether or not anything changed.
            EventReporter.report("click", -10192L, 7, 0, "", "");
            if(changed) {
                submitTags();
            } else {
                exitActivity();
            }
        }
    }

    private void submitTags() {
        // A tap is ignored while a submit is still pending.
        if(posting) return;
        posting = true;
        postLoadingView.showLoading();
        JSONObject tagContent = new JSONObject();
        JSONObject datas = new JSONObject();
        try {
            // Groups tag names by category. For example, (A,x), (A,y) and (B,z) produce
            // {"tags":{"A":["x","y"],"B":["z"]}}. Header items are skipped.
            for(int i = 0; i < selectedTags.size(); i++) {
                TagItem tagItem = selectedTags.get(i);
                if(!tagItem.isHeader) {
                    if(datas.has(tagItem.category)) {
                        datas.optJSONArray(tagItem.category).put(tagItem.tagName);
                    } else {
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(tagItem.tagName);
                        datas.put(tagItem.category, jsonArray);
                    }
                }
            }
            tagContent.put("tags", datas);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TagsNetUnit.submitCusProfile(activity, tagContent.toString(), new NetRequestHelper.NetCallback<NetResponse>() {
            @Override
            public void onError(VolleyError volleyError) {
                postLoadingView.hideLoading();
                posting = false;
                CommonUtils.showResToast(R.string.net_error);
            }

            @Override
            public void onSuccess(NetResponse data) {
                // The loading overlay is hidden and posting is cleared on both success and error,
                // so the user can submit again after a failure.
                super.onSuccess(data);
                postLoadingView.hideLoading();
                posting = false;
                // On status 1000 the screen shows a toast, posts ShowEvent and closes. Any other
                // status shows the generic network-error toast and stays open.
                if(data.status == 1000) {
                    CommonUtils.showToast("标签已添加");
                    EventBus.getDefault().post(new ShowEvent());
                    exitActivity();
                } else {
                    CommonUtils.showResToast(R.string.net_error);
                }
            }
        });
    }

    /**
     * Reads a JSON object whose keys are categories and whose values are arrays of tag names, in
     * the order keys() yields them. With includingHeader, each category is preceded by a header
     * item whose tagName is the category; only the first header has showDivider false. For
     * example, {"A":["x"],"B":["y","z"]} gives header A, x, header B (with divider), y, z. Any
     * exception, such as null or malformed text or a value that is not an array, stops parsing and
     * returns the items collected so far.
     */
    private ArrayList<TagItem> parseTags(String tagData, boolean includingHeader) {
        ArrayList<TagItem> items = new ArrayList<>();
        try {
            JSONObject tagsJson = new JSONObject(tagData);
            Iterator<String> keys = tagsJson.keys();
            boolean isFirst = true;
            while (keys != null && keys.hasNext()) {
                String key = keys.next();
                if(includingHeader) {
                    TagItem headerItem = new TagItem();
                    headerItem.tagName = key;
                    headerItem.isHeader = true;
                    headerItem.showDivider = !isFirst;
                    items.add(headerItem);
                    isFirst = false;
                }

                JSONArray jsonArray = tagsJson.optJSONArray(key);
                for(int i = 0; i < jsonArray.length(); i++) {
                    TagItem tagItem = new TagItem();
                    tagItem.tagName = jsonArray.getString(i);
                    tagItem.category = key;
                    items.add(tagItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A page view is reported on every resume, not only on first display.
        EventReporter.report("page_view", -10191L, 7, 0, "", "");
    }

    /**
     * Either a category header (category left null, tagName holding the category) or a selectable
     * tag carrying its category.
     */
    public class TagItem {
        public boolean isHeader;
        public String tagName;
        public String category;
        public boolean showDivider = false;

        /**
         * Equality ignores isHeader and showDivider: items match when tagName and category both
         * match. As a result, tags parsed separately from the extra and from the catalogue compare
         * equal.
         */
        @Override
        public boolean equals(Object obj) {
            if(obj instanceof  TagItem) {
                TagItem otherTag = (TagItem) obj;
                return TextUtils.equals(otherTag.tagName, tagName) && TextUtils.equals(otherTag.category, category);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Hashes the concatenation of category and tagName, so items that are equal under
            // equals always hash alike.
            return (category + tagName).hashCode();
        }
    }
}
