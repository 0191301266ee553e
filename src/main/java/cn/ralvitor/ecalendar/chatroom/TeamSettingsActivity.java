/*
 * Shows and edits one group's settings: the group id comes from the launching intent, the settings
 * are fetched, and the name, location, intro and recommend switch are shown. Taps on the name,
 * location or intro open an editor only when the loaded settings allow that edit; otherwise the
 * server's explanation is shown as a toast. Every edit and every recommend toggle goes through
 * saveTeamSettings, which sends one change plus the current recommend value. It then merges the
 * server's reply into teamBean and redraws the screen. The requestPending flag keeps a second save
 * from starting while one is in flight.
 */
package cn.ralvitor.ecalendar.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.TeamSettingsResult;
import cn.ralvitor.ecalendar.bean.gson.group.PoiData;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.dialog.InputDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.localgroup.SelectPoiLocationActivity;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

public class TeamSettingsActivity extends EFragmentActivity implements View.OnClickListener {

    /**
     * 简介
     */
    public static final String INTRO_EXTRA_KEY = "intro";
    /**
     * CALL_BACK_CODE
     */
    private static final int REQUEST_EDIT_INTRO = 17;
    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell an intro edit
     * from a location pick.
     */
    private static final int REQUEST_SELECT_LOCATION = 18;

    private ETIconButtonTextView backButton;
    /**
     * Read from the "groupId" extra that open() writes; it stays null if the intent has no such
     * extra.
     */
    private String groupId;

    private LoadingView loadingView;

    private TextView teamNameView;
    private TextView teamLocationView;
    private TextView teamIntroView;

    private TextView nameDescView;
    private TextView introDescView;

    private LinearLayout recommendLayout;
    private CheckBox recommendCheckBox;
    /**
     * Last recommend value the user picked. It is sent with every save so that an edit to the
     * name, intro or location does not reset it. It starts as true and is set from the loaded
     * settings when they are shown.
     */
    private boolean recommendState = true;
    /**
     * True from the start of a save until its callback reports an error or finishes. While it is
     * true, saveTeamSettings and the recommend toggle do nothing.
     */
    private boolean requestPending = false;

    private InputDialog nameDialog;

    /**
     * Settings from the last fetch. Each edit click returns early while this is null, so nothing
     * can be edited before a load succeeds.
     */
    private TeamSettingsResult.TeamSettingsBean teamBean;

    /**
     * Puts the id under the same "groupId" key that readGroupId reads back.
     */
    public static void open(Activity activity, String groupId) {
        Intent intent = new Intent();
        intent.putExtra("groupId", groupId);
        intent.setClass(activity, TeamSettingsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_settings);
        // The id must be read before loadTeamSettings, which sends it with the request. The views
        // must exist first because the load shows loadingView at once.
        readGroupId();
        initViews();
        loadTeamSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventReporter.report("page_view", -52081L, 35, 0, "", "");
    }

    private void loadTeamSettings() {
        loadingView.showLoading();
        // The overloads route every outcome by content. A response with data is shown, and one
        // with null data goes to handleFailure, which shows the server's desc as an error.
        // Both the NetResponse overrides cast to TeamSettingsResult, so a response of another type
        // throws ClassCastException.
        GroupApi.fetchGroupSettings(this, groupId, new NetRequestHelper.ContextCallback(this) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                handleFailure((TeamSettingsResult) response);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                handleSuccess((TeamSettingsResult) response);
            }

            public void handleSuccess(@NonNull TeamSettingsResult response) {
                // Assigned even when data is null, so a reload whose reply has no data clears the
                // settings and blocks edits until a later load succeeds.
                teamBean = response.data;
                if (teamBean != null) {
                    showTeamSettings(teamBean);
                    if (loadingView != null) {
                        loadingView.hideLoading();
                    }
                } else {
                    handleFailure(response);
                }
            }

            public void handleFailure(@NonNull TeamSettingsResult response) {
                if (loadingView != null) {
                    loadingView.setErrorText(response.desc);
                    loadingView.showError();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (loadingView != null) {
                    loadingView.showError();
                }
            }
        });
    }

    private void initViews() {
        applyGroupTheme((ViewGroup) findViewById(R.id.ll_root_view));

        teamNameView = findViewById(R.id.tv_team_name);
        teamLocationView = findViewById(R.id.tv_team_location);
        teamIntroView = findViewById(R.id.tv_team_intro);

        recommendLayout = findViewById(R.id.ll_recommend_team);
        recommendCheckBox = findViewById(R.id.cb_recommend);
        loadingView = findViewById(R.id.loadingView);
        backButton = findViewById(R.id.btn_back);
        nameDescView = findViewById(R.id.tv_name_desc);
        introDescView = findViewById(R.id.tv_intro_desc);

        backButton.setOnClickListener(this);
        teamNameView.setOnClickListener(this);
        teamLocationView.setOnClickListener(this);
        teamIntroView.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);

        // The reload action on the loading/error view runs the same fetch again.
        loadingView.setClicklistener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                loadTeamSettings();
            }
        });
    }

    /**
     * Each text field is overwritten only when the new value is non-empty. An empty name, intro or
     * location therefore leaves the earlier text or the layout's default in place.
     */
    private void showTeamSettings(TeamSettingsResult.TeamSettingsBean teamBean) {
        if (teamNameView != null && !TextUtils.isEmpty(teamBean.name)) {
            teamNameView.setText(teamBean.name);
        }

        if (teamIntroView != null && !TextUtils.isEmpty(teamBean.intro)) {
            teamIntroView.setText(teamBean.intro);
        }

        if (teamLocationView != null && !TextUtils.isEmpty(teamBean.location)) {
            teamLocationView.setText(teamBean.location);
        }

        // The right arrow marks the location row as tappable only when the server allows changing
        // the location. Otherwise all compound drawables are removed.
        if (teamBean.modify_location) {
            if (teamLocationView != null) {
                Drawable drawable = getResources().getDrawable(R.drawable.ico_narrow_arrow_right);
                teamLocationView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            }
        } else {
            if (teamLocationView != null) {
                teamLocationView.setCompoundDrawables(null, null, null, null);
            }
        }

        // Resynced on every redraw, including after a save. Later saves then send the value the
        // server last returned, not the one the user last tapped.
        recommendState = teamBean.recommend;
        if (recommendCheckBox != null) {
            recommendCheckBox.setChecked(teamBean.recommend);
        }

        if (nameDescView != null && !TextUtils.isEmpty(teamBean.modify_name_desc)) {
            nameDescView.setText(teamBean.modify_name_desc);
        }

        if (introDescView != null && !TextUtils.isEmpty(teamBean.modify_intro_desc)) {
            introDescView.setText(teamBean.modify_intro_desc);
        }

    }

    private void readGroupId() {
        if (getIntent() != null) {
            groupId = getIntent().getStringExtra("groupId");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                exitActivity();
                break;
            // Name, location and intro share one pattern: report the click, ignore it until
            // settings are loaded, open the editor if the matching modify_ flag is true, else
            // toast the matching modify_*_desc if it is non-empty.
            case R.id.tv_team_name:
                EventReporter.report("click", -520811L, 35, 0, "", "");
                if (teamBean == null) {
                    break;
                }
                if (teamBean.modify_name) {
                    showRenameDialog(teamBean.name);
                } else {
                    if (!TextUtils.isEmpty(teamBean.modify_name_desc)) {
                        CommonUtils.showToast(teamBean.modify_name_desc);
                    }
                }
                break;
            case R.id.tv_team_location:
                EventReporter.report("click", -520813L, 35, 0, "", "");
                if (teamBean == null) {
                    break;
                }
                if (teamBean.modify_location) {
                    Intent intent = new Intent(this, SelectPoiLocationActivity.class);
                    // The picker is started with needConfirm set; its result comes back under the
                    // "POI_DATA" extra, which onActivityResult reads.
                    intent.putExtra("needConfirm", true);
                    startActivityForResult(intent, REQUEST_SELECT_LOCATION);
                } else {
                    if (!TextUtils.isEmpty(teamBean.modify_location_desc)) {
                        CommonUtils.showToast(teamBean.modify_location_desc);
                    }
                }
                break;
            case R.id.tv_team_intro:
                EventReporter.report("click", -520812L, 35, 0, "", "");
                if (teamBean == null) {
                    break;
                }
                if (teamBean.modify_intro) {
                    Intent intent = new Intent(this, EditTeamIntroActivity.class);
                    intent.putExtra(INTRO_EXTRA_KEY, teamBean.intro);
                    startActivityForResult(intent, REQUEST_EDIT_INTRO);
                } else {
                    if (!TextUtils.isEmpty(teamBean.modify_intro_desc)) {
                        CommonUtils.showToast(teamBean.modify_intro_desc);
                    }
                }
                break;
            case R.id.ll_recommend_team:
                // Returning here keeps the box from flipping when no save could be sent, because
                // saveTeamSettings would also refuse while a save is pending.
                if (requestPending) {
                    return;
                }
                if (recommendCheckBox != null) {
                    // The box is flipped before the request returns. For example, a checked box
                    // gives recommendState false and saves (null, "", "", false). The box is
                    // redrawn from the server's value only when a save succeeds with data.
                    recommendState = !recommendCheckBox.isChecked();
                    recommendCheckBox.setChecked(recommendState);
                    EventReporter.report("click", -520814L, 35, 0, "",
                            "{\"state\":" + (recommendState ? 1 : 0) + "}");
                    saveTeamSettings(null, "", "", recommendState);
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor or a result with no intent changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_EDIT_INTRO:
                String editedIntro = data.getStringExtra(INTRO_EXTRA_KEY);
                // An empty intro is ignored, so the intro cannot be cleared through this path.
                if (!TextUtils.isEmpty(editedIntro)) {
                    saveTeamSettings(null, "", editedIntro, recommendState);
                }
                break;
            case REQUEST_SELECT_LOCATION:
                PoiData poiData = (PoiData) data.getSerializableExtra("POI_DATA");
                if (poiData != null) {
                    saveTeamSettings(poiData, "", "", recommendState);
                }
                break;
        }
    }

    /**
     * Callers pass null for an unchanged location and "" for an unchanged name or intro. For
     * example, a rename sends (null, newName, "", recommendState). A call made while another save
     * is pending is dropped, not queued.
     */
    private void saveTeamSettings(PoiData poiData, String nickName, String groupIntro, boolean recommendState) {
        if (requestPending) {
            return;
        }
        requestPending = true;
        GroupApi.updateLocalGroup(this, poiData, groupId, nickName, groupIntro, recommendState, new NetRequestHelper.ContextCallback(this) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                handleFailure((TeamSettingsResult) response);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                handleSuccess((TeamSettingsResult) response);
            }

            public void handleSuccess(@NonNull TeamSettingsResult response) {
                // A success without data, or one that arrives before settings were loaded, is
                // reported as a failed change.
                if (response.data == null || teamBean == null) {
                    CommonUtils.showToast("修改失败");
                } else {
                    // Only fields the server returns non-empty are merged, each together with its
                    // modify_ permission. Fields the reply leaves empty keep their loaded values.
                    if (!TextUtils.isEmpty(response.data.name)) {
                        teamBean.name = response.data.name;
                        teamBean.modify_name = response.data.modify_name;
                    }
                    if (!TextUtils.isEmpty(response.data.intro)) {
                        teamBean.intro = response.data.intro;
                        teamBean.modify_intro = response.data.modify_intro;
                    }
                    if (!TextUtils.isEmpty(response.data.location)) {
                        teamBean.location = response.data.location;
                        teamBean.modify_location = response.data.modify_location;
                    }
                    // After this check teamBean.recommend equals the server's value either way,
                    // and showTeamSettings copies it into recommendState and the checkbox.
                    if (response.data.recommend != teamBean.recommend) {
                        teamBean.recommend = response.data.recommend;
                    }
                    showTeamSettings(teamBean);
                    CommonUtils.showToast("修改成功");
                }

            }

            public void handleFailure(@NonNull TeamSettingsResult response) {
                if (!TextUtils.isEmpty(response.desc)) {
                    CommonUtils.showToast(response.desc);
                } else {
                    CommonUtils.showResToast(R.string.server_error);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Cleared here as well as in onFinish, so a network error re-enables saving.
                requestPending = false;
                CommonUtils.showResToast(R.string.net_error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                requestPending = false;
            }
        });
    }

    private void showRenameDialog(final String originName) {
        // A group with no current name never gets the rename dialog.
        if (TextUtils.isEmpty(originName)) { //修改前没有名字，不弹出编辑框
            return;
        }
        // One dialog instance is reused; the listener and text are reset on every open.
        if (nameDialog == null) {
            nameDialog = new InputDialog(this);
        }
        nameDialog.setInputType(0);
        nameDialog.setInputText(originName);
        nameDialog.setTitle("群名称");
        nameDialog.setOnInputConfirmListener(new InputDialog.OnInputConfirmListener() {
            @Override
            public void onConfirm(String inputText) {
                // Length is checked on the trimmed text, but the untrimmed text is saved. For
                // example, " ab " trims to 2 characters and is rejected as under 3; 13 characters
                // after trimming is rejected as over 12. A null input skips both length checks and
                // reaches the empty check.
                if (inputText != null && inputText.trim().length() > 12) {
                    nameDialog.showError("群名不能超过12个字");
                    // Each branch records on the static InputDialog.inputInvalid whether this
                    // input was rejected.
                    InputDialog.inputInvalid = true;
                } else if (inputText != null && inputText.trim().length() < 3) {
                    nameDialog.showError("群名不能少于3个字");
                    InputDialog.inputInvalid = true;
                } else if (TextUtils.isEmpty(inputText)) {
                    nameDialog.showError(getResources().getString(R.string.canNotNull));
                    InputDialog.inputInvalid = true;
                } else {
                    // Confirming the unchanged name sends no request.
                    if (!TextUtils.equals(originName, inputText)) {
                        //执行修改
                        saveTeamSettings(null, inputText, "", recommendState);
                    }
                    InputDialog.inputInvalid = false;
                }
            }

            @Override
            public void onCancel() {

            }
        });
        nameDialog.show();
    }

}
