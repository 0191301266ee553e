/*
 * Lets the user create a local group. The screen shows header text and selectable tags from the
 * LocalGroupCheckBean passed to openActivity, a district title from LocationHelper, and an
 * optional place picked in SelectPoiLocationActivity. onClick checks the name and tags, then sends
 * them with the chosen PoiData through LocalGroupRepository.createGroup; on success it opens
 * MultiChatActivity for the new group and closes. The poiData field is shared by onActivityResult,
 * the delete icon and the create request, and updateLocation keeps the location views in step with
 * it. The submitting flag blocks a second create request while one is pending.
 */
package cn.ralvitor.ecalendar.tools.life.localgroup;

import cn.ralvitor.ecalendar.common.LocationHelper;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.LocalGroupCheckBean;
import cn.ralvitor.ecalendar.bean.gson.group.LocalGroupCreateResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.PoiData;
import cn.ralvitor.ecalendar.chatroom.MultiChatActivity;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.netunit.ContextCallback;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.localgroup.adapter.LocalGroupCreateTagAdapter;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalGroupCreateActivity extends EFragmentActivity implements View.OnClickListener {
    /**
     * Request code that ties the SelectPoiLocationActivity launch in onClick to its result in
     * onActivityResult.
     */
    private static final int POI_REQUEST_CODE = 1_000;
    private ETIconButtonTextView backButton;
    private TextView titleView;
    private TextView peopleCountView;
    private TextView groupExplainView;
    private RecyclerView recyclerView;
    private TextView locatedDistrictView;
    private TextView locationView;
    private TextView createView;
    private ImageView deleteIcon;
    private EditText nameEdit;
    private LocalGroupCheckBean checkBean;
    private LocalGroupCreateTagAdapter tagAdapter;
    /**
     * Place chosen by the user. It stays null until a place is picked and becomes null again after
     * the delete icon is tapped, and createGroup receives whatever it holds at that moment.
     */
    private PoiData poiData;
    private LocalGroupRepository groupApi;
    private Activity activity;
    /**
     * True from the moment a create request is sent until one of its callbacks runs, so repeated
     * taps on the create button send only one request.
     */
    private boolean submitting;

    /**
     * Passes the check bean as a serializable extra under the key that onCreate reads back.
     * Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
     * context, so the flag is added only in that case.
     */
    public static void openActivity(Context context, LocalGroupCheckBean checkBean) {
        Intent intent = new Intent(context, LocalGroupCreateActivity.class);
        intent.putExtra("local_group_check_bean", checkBean);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_group_create);
        // A missing or wrongly typed extra leaves checkBean null; initViews copes with that by
        // skipping the tags and hiding both header texts.
        try {
            checkBean = (LocalGroupCheckBean) getIntent().getSerializableExtra("local_group_check_bean");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Created before initViews because the create button's handler uses it.
        groupApi = new LocalGroupRepository();
        initViews();
    }

    private void initViews() {
        activity = this;
        applyFitsSystemWindows((ViewGroup) findViewById(R.id.rl_root));
        backButton = findViewById(R.id.tv_back);
        titleView = findViewById(R.id.tv_title);
        peopleCountView = findViewById(R.id.tv_peoples);
        groupExplainView = findViewById(R.id.tv_group_explain);
        recyclerView = findViewById(R.id.recycler_view);
        locatedDistrictView = findViewById(R.id.tv_located_district);
        locationView = findViewById(R.id.tv_location);
        createView = findViewById(R.id.tv_create);
        deleteIcon = findViewById(R.id.iv_delete);
        nameEdit = findViewById(R.id.et_name);

        // Tags are laid out four per row.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter calls back on tag interaction to hide the keyboard of the name field.
        tagAdapter = new LocalGroupCreateTagAdapter(activity, () -> CommonUtils.hideKeyboardForEdit(nameEdit));
        recyclerView.setAdapter(tagAdapter);
        CommonUtils.disableItemAnimation(recyclerView);
        if (checkBean != null) {
            tagAdapter.setTags(checkBean.tags);
        }

        // Starts with the device's district and no place, which sets the title and hides the
        // delete icon.
        updateLocation(LocationHelper.getInstance(LocalGroupCreateActivity.this).getDistrict(), "");

        // The people count line appears only when the bean carries a non-empty top_content.
        if (checkBean != null && !TextUtils.isEmpty(checkBean.top_content)) {
            peopleCountView.setText(checkBean.top_content);
            peopleCountView.setVisibility(View.VISIBLE);
        } else {
            peopleCountView.setVisibility(View.GONE);
        }

        // The explanation link is shown, and its view event reported, only when group_explain is
        // non-empty; the same value is opened when the link is tapped.
        if (checkBean == null || TextUtils.isEmpty(checkBean.group_explain)) {
            groupExplainView.setVisibility(View.GONE);
        } else {
            groupExplainView.setVisibility(View.VISIBLE);
            EventReporter.report("view", -100039L, 36, 0, "", "");
        }

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The name is drawn bold once it has text and returns to the default weight when
                // emptied.
                if (TextUtils.isEmpty(s)) {
                    nameEdit.setTypeface(Typeface.DEFAULT);
                } else {
                    nameEdit.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        backButton.setOnClickListener(this);
        locationView.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        createView.setOnClickListener(this);
        groupExplainView.setOnClickListener(this);

        EventReporter.report("view", -100034L, 36, 0, "", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventReporter.report("page_view", -100032L, 36, 0, "", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                exitActivity();
                break;
            case R.id.tv_location:
                EventReporter.report("click", -100033L, 36, 0, "", "");
                Intent intent = new Intent(activity, SelectPoiLocationActivity.class);
                startActivityForResult(intent, POI_REQUEST_CODE);
                break;
            case R.id.iv_delete:
                // Clearing poiData here means the next create request carries no place; the title
                // is also reset to the device district.
                poiData = null;
                updateLocation(LocationHelper.getInstance(LocalGroupCreateActivity.this).getDistrict(), "");
                break;
            case R.id.tv_create:
                // Checks run in a fixed order and stop at the first failure, each reporting a
                // "false" result: empty name, then length, then tags. For example "  ab  " trims
                // to "ab", length 2, and is rejected by the length check.
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    CommonUtils.showToast("请填写群名");
                    trackCreateResult("false");
                    return;
                }

                if (name.trim().length() < 3 || name.trim().length() > 12) { //限制在3-12个字之间
                    CommonUtils.showResToast(R.string.team_name_limit);
                    trackCreateResult("false");
                    return;
                }

                // An empty id text means no tag is selected.
                String tagIds = tagAdapter.getSelectedIdsText();
                if (TextUtils.isEmpty(tagIds)) {
                    CommonUtils.showToast("请至少选择1个群标签，最多2个");
                    trackCreateResult("false");
                    return;
                }

                // The guard sits after the checks, so a tap that fails a check still shows its
                // message and sends its report while a request is pending.
                if (submitting) {
                    return;
                }

                submitting = true;

                groupApi.createGroup(activity, name, tagIds, poiData, new ContextCallback<LocalGroupCreateResultBean>(activity) {
                    @Override
                    public void onSuccess(@NonNull LocalGroupCreateResultBean cacheResult) {
                        // The flag is cleared before the data check, so a successful response
                        // without data leaves the screen open and ready for another attempt.
                        trackCreateResult("success");
                        submitting = false;
                        if (cacheResult.data == null) {
                            return;
                        }

                        // Copies the new group's fields into a recent-contact bean, the form
                        // MultiChatActivity.start takes, then closes this screen so that going
                        // back does not return to the finished form.
                        RecentContactsResultBean.RecentContactsBean contact = new RecentContactsResultBean.RecentContactsBean();
                        contact.name = cacheResult.data.group_name;
                        contact.group_id = cacheResult.data.group_id;
                        contact.avatar = cacheResult.data.group_avatar;
                        contact.im_group_id = cacheResult.data.im_group_id;
                        contact.member_num = cacheResult.data.group_member_num;
                        contact.group_type = cacheResult.data.group_type;

                        MultiChatActivity.start(activity, contact);

                        exitActivity();
                    }

                    @Override
                    public void onFail(@NonNull LocalGroupCreateResultBean cacheResult) {
                        // Both failure paths clear submitting so the user can retry; a server
                        // failure passes its desc text to the error toast, while a network error
                        // passes an empty string.
                        CommonParams.showErrorToast(cacheResult.desc);
                        trackCreateResult("false");
                        submitting = false;
                    }

                    @Override
                    public void onError(VolleyError exception) {
                        CommonParams.showErrorToast("");
                        trackCreateResult("false");
                        submitting = false;
                    }
                });

                break;
            case R.id.tv_group_explain:
                if (checkBean == null) {
                    return;
                }
                EventReporter.report("click", -100039L, 36, 0, "", "");
                // The explanation target is first offered to CommonUtils.handleScheme; only when
                // that returns false is it opened as a web page.
                if (!CommonUtils.handleScheme(activity, checkBean.group_explain)) {
                    WebViewActivity.openWebView(activity, checkBean.group_explain);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reports the outcome of a create attempt as a JSON object whose only key, result, holds the
     * "success" or "false" string passed in by onClick.
     */
    private void trackCreateResult(String result) {
        JSONObject extJson = new JSONObject();
        try {
            extJson.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.report("click", -100034L, 36, 0, "", extJson.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a result without data keeps the current place.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        if (requestCode == POI_REQUEST_CODE) {
            // A result lacking the POI_DATA extra also keeps the previous place; otherwise the new
            // place replaces poiData and its district and name are shown.
            PoiData pData = (PoiData) data.getSerializableExtra("POI_DATA");
            if (pData != null) {
                poiData = pData;
                updateLocation(pData.district, pData.poi_name);
            }
        }
    }

    /**
     * A null district leaves the title and the bracketed district label as they were; for a
     * district "X" the label reads "(X)". An empty location clears the place text and hides the
     * delete icon, while a non-empty one is shown bold with the icon.
     */
    private void updateLocation(String district, String location) {
        if (district != null) {
            locatedDistrictView.setText("(" + district + ")");
            titleView.setText(getString(R.string.create_local_group, district));
        }
        if (TextUtils.isEmpty(location)) {
            locationView.setText("");
            deleteIcon.setVisibility(View.GONE);
            locationView.setTypeface(Typeface.DEFAULT);
        } else {
            locationView.setText(location);
            deleteIcon.setVisibility(View.VISIBLE);
            locationView.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }
}
