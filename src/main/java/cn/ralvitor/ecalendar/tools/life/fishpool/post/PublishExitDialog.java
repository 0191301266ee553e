/*
 * Shows a confirmation dialog before leaving a post editor. PUBLISH_TYPE selects the
 * cancel-publish message and give-up button text; any other type uses the exit-edit texts. The
 * positive button only dismisses the dialog, while the negative button runs confirmListener and
 * does not dismiss the dialog itself. Showing the dialog and each button tap record events, and
 * the show event carries id under "from".
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.post;

import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.lannenia.story.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handling if user confirmed cancel publish
 *
 */
public class PublishExitDialog {

    public static final int PUBLISH_TYPE = 1;
    public static final int EXIT_TYPE = 2;
    public static final String RETURN_ACTION = "return";
    public static final String CLOSE_ACTION = "close";

    public static void show(Context activity, int type, final View.OnClickListener confirmListener, String id) {
        final NoticeDialog confirmDialog = new NoticeDialog(activity);
        confirmDialog.setTitle(R.string.notice2);
        confirmDialog.centerMessage();
        confirmDialog.setTitleColor(ActivityCompat.getColor(activity, R.color.color_333333));
        confirmDialog.setMessage(activity.getString(type == PUBLISH_TYPE ? R.string.cancel_publish_tips
                : R.string.exit_edit_content));
        confirmDialog.setMessageColor(ActivityCompat.getColor(activity, R.color.color_222222));

        confirmDialog.setPositiveButtonColor(activity.getString(R.string.cancel),
                ActivityCompat.getColor(activity, R.color.color_1e89f7), v -> {
                    confirmDialog.dismiss();
                    EventReporter.report("click", -103281L, 7, 0, "", "");
                });

        confirmDialog.setNegativeButtonColor(activity.getString(type == PUBLISH_TYPE ? R.string.giveUp
                        : R.string.menu_exit),
                ActivityCompat.getColor(activity, R.color.color_222222),
                v -> {
                    if (confirmListener != null) {
                        confirmListener.onClick(v);
                    }

                    EventReporter.report("click", -103282L, 7, 0, "", "");
                });

        confirmDialog.show();

        EventReporter.report("view", -10328L, 7, 0, "", buildExtraJson(id));
    }

    /**
     * If put fails, the exception is printed and the empty object's text is returned; with
     * org.json, a null id also leaves the object empty.
     */
    private static String buildExtraJson(String id) {
        JSONObject json = new JSONObject();
        try {
            json.put("from", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
