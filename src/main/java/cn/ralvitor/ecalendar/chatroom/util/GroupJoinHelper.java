/*
 * Fetches a group-switch reminder from the server, shows it in a ChangeGisDialog, and asks the
 * server to move the user to the suggested group when the dialog confirms. requestGroupRemind
 * stores finishOnJoin, and both callback chains read it later. When it is true, network errors,
 * empty data and status tips stay silent, and a reminder for the group id already recorded is
 * skipped. The last reminded group id is kept in AppPreferences, and a failing fetch resets it to
 * -1. The helper is the dialog's own listener, so onConfirm runs from the dialog, and failure
 * messages from either request go through showTip.
 */
package cn.ralvitor.ecalendar.chatroom.util;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import cn.ralvitor.ecalendar.bean.gson.StatusResponseBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupRemindWrapper;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.dialog.ChangeGisDialog;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupJoinHelper implements ChangeGisDialog.OnCitySelectListener {

    /**
     * Overwritten by each requestGroupRemind call and read by the callbacks of both requests, so
     * onConfirm sees the value from the most recent request.
     */
    private boolean finishOnJoin;
    /**
     * Created on the first reminder and reused afterwards, so the finishOnJoin value given to its
     * constructor is the one from that first reminder.
     */
    private ChangeGisDialog remindDialog;
    private Activity activity;

    public GroupJoinHelper(Activity activity) {
        this.activity = activity;
    }

    public void requestGroupRemind(boolean finishOnJoin) {
        this.finishOnJoin = finishOnJoin;
        GroupApi.fetchGisRemind(new NetRequestHelper.ContextCallback<NetResponse>(activity) {
            @Override
            public void onFail(@NonNull NetResponse response) {
                handleRemindStatus((GroupRemindWrapper) response);
            }

            @Override
            public void onSuccess(@NonNull NetResponse response) {
                handleRemindData((GroupRemindWrapper) response);
            }

            @Override
            public void onError(VolleyError error) {
                if (!finishOnJoin) {
                    CommonUtils.showResToast(R.string.net_error);
                }
            }

            public void handleRemindData(@NonNull GroupRemindWrapper response) {
                if (response.getData() == null) {
                    if (!finishOnJoin) {
                        CommonUtils.showResToast(R.string.error4);
                    }
                    return;
                }
                // The id stored by an earlier reminder, compared below so a silent request does
                // not show the same group twice.
                long groupId = AppPreferences.getInstance(activity).getRemindGroupId();
                // Already reminded about this group
                if (finishOnJoin && response.getData().getNew_group_id() == groupId) return;
                if (remindDialog == null) {
                    remindDialog = new ChangeGisDialog(activity, finishOnJoin, GroupJoinHelper.this);
                }
                // The group id travels to the dialog as a string (for example 123 becomes "123")
                // and returns as the argument of onConfirm.
                remindDialog.showContent(response.getData().getNow_position(), response.getData().getTip(), response.getData().getNew_group_id() + "");
                // Recorded after showing, so a later silent request for the same id returns at the
                // check above.
                AppPreferences.getInstance(activity).setRemindGroupId(response.getData().getNew_group_id());
            }

            public void handleRemindStatus(@NonNull GroupRemindWrapper response) {
                // Every failure status resets the recorded id to -1, so the duplicate check no
                // longer matches the previous group.
                AppPreferences.getInstance(activity).setRemindGroupId(-1);
                if (!finishOnJoin) {
                    showTip(response.desc);
                    JSONObject object = new JSONObject();
                    try {
                        // Only statuses 9010, 9011 and 9012 are reported, as result "1", "2" and
                        // "3". Any other status shows the tip without an event, and a
                        // JSONException only skips the report.
                        if (response.status == 9010) {
                            object.put("result", "1");
                            EventReporter.report("view", -7004L, 35, 0, "", object.toString());
                        } else if (response.status == 9011) {
                            object.put("result", "2");
                            EventReporter.report("view", -7004L, 35, 0, "", object.toString());
                        } else if (response.status == 9012) {
                            object.put("result", "3");
                            EventReporter.report("view", -7004L, 35, 0, "", object.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onConfirm(String groupId) {
        GroupApi.changeGisGroup(groupId, new NetRequestHelper.ContextCallback<StatusResponseBean>(activity) {
            @Override
            public void onFail(@NonNull StatusResponseBean response) {
                handleJoinStatus(response);
            }

            // The switch succeeded; onFail only shows the server message.
            @Override
            public void onSuccess(@NonNull StatusResponseBean data) {
                handleJoinSuccess(data);
            }

            @Override
            public void onError(VolleyError error) {
                // The callback can arrive after the activity has finished, so the toast is skipped
                // when its context is no longer alive.
                if (!CommonUtils.isContextAlive(activity)) return;
                CommonUtils.showResToastCompat(activity, R.string.net_error);
            }

            public void handleJoinSuccess(@NonNull StatusResponseBean data) {
                CommonUtils.showToastCompat(activity, "恭喜切群成功");
                if (!finishOnJoin) {
                    activity.finish();
                }
            }

            public void handleJoinStatus(@NonNull StatusResponseBean response) {
                showTip(response.desc);
            }
        });
    }

    /**
     * Shows the text in a dialog that ignores outside touches and closes only from its positive
     * button. Null or empty text shows nothing, and any exception while building or showing the
     * dialog is printed rather than thrown to the caller.
     */
    private void showTip(String content) {
        try {
            if (TextUtils.isEmpty(content)) return;
            final NoticeDialog tipDialog = new NoticeDialog(activity);
            tipDialog.setCanceledOnTouchOutside(false);
            tipDialog.setTouchDismissEnabled(false);
            tipDialog.setPositiveButtonColor(activity.getString(R.string.i_know), activity.getResources().getColor(R.color.color_1e89f7), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tipDialog.dismiss();
                }
            });
            tipDialog.setMessage(content);
            tipDialog.setMessageSize(15);
            tipDialog.setMessageColor(activity.getResources().getColor(R.color.color_222222));
            tipDialog.getMessageView().setGravity(Gravity.CENTER);
            tipDialog.getMessageView().setMaxLines(5);
            tipDialog.setTitleColor(activity.getResources().getColor(R.color.color_333333));
            tipDialog.getTitleView().setTextSize(18);
            tipDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
