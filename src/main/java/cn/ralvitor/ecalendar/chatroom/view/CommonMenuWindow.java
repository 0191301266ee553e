/*
 * Shows a focusable popup menu of posting and creation shortcuts next to an anchor view, and
 * reports analytics for each entry shown and each entry tapped. The constructor inflates the
 * layout and wires every entry to onClick. showAt measures the content once, picks a position from
 * the anchor's screen location, then sends one view event per visible entry. onClick first
 * requires a logged-in user, then reports a click and opens the chosen feature, and the popup is
 * dismissed afterwards. Events go through reportEvent, which tags them with the model string given
 * at construction.
 */
package cn.ralvitor.ecalendar.chatroom.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.PublishToolsDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.life.fishpool.PostNavigator;
import cn.lannenia.story.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonMenuWindow extends PopupWindow implements View.OnClickListener {
    private View contentView;
    private TextView postView, writeView, questionView, groupView, scanView, localView;
    private Activity activity;
    /**
     * Measured size of the menu, cached by showAt; zero means it has not been measured yet.
     */
    private int contentWidth, contentHeight;
    /**
     * Sent under the "model" key of every reported event; a null or empty value sends an empty
     * JSON object instead.
     */
    private String model = "";

    /**
     * Named string values a caller can pass as the model tag.
     */
    public interface ModuleSource {
        String toutiao = "toutiao";
        String chat = "chat";
        String life = "life";
    }

    public CommonMenuWindow(Activity activity, String model) {
        super(activity);
        this.activity = activity;
        this.model = model;
        setupViews();
    }

    private void setupViews(){
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_window_common_menu, null);

        postView = contentView.findViewById(R.id.tv_post);
        writeView = contentView.findViewById(R.id.tv_write);
        questionView = contentView.findViewById(R.id.tv_question);
        groupView = contentView.findViewById(R.id.tv_group);
        scanView = contentView.findViewById(R.id.tv_scan);
        localView = contentView.findViewById(R.id.tv_local);

        // The write entry is present only when the post shop entrance is enabled; showAt checks
        // the same condition so that its view event matches what is on screen.
        if (PostNavigator.isPostShopEntranceVisible(activity)) {
            writeView.setVisibility(View.VISIBLE);
        } else {
            writeView.setVisibility(View.GONE);
        }
        postView.setOnClickListener(this);
        writeView.setOnClickListener(this);
        questionView.setOnClickListener(this);
        groupView.setOnClickListener(this);
        scanView.setOnClickListener(this);
        localView.setOnClickListener(this);

        // A non-null background together with focusable and outside-touchable lets a tap outside
        // the menu, or the back key, dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
    }

    public void showAt(View anchor) {
        try {
            // A dead activity skips showing entirely; any other failure below is caught and only
            // logged.
            if (!CommonUtils.isActivityAlive(activity)) {
                return;
            }

            if (contentView == null) {
                return;
            }

            // measure(0, 0) passes unspecified specs and yields the wrap-content size of the menu,
            // which is kept for later calls.
            if (contentWidth == 0 || contentHeight == 0) {
                contentView.measure(0, 0);
                contentWidth = contentView.getMeasuredWidth();
                contentHeight = contentView.getMeasuredHeight();
            }

            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int anchorContentWidth = anchor.getWidth();
            int anchorContentHeight = anchor.getHeight();

            int offsetX;
            // Both branches give the x that centers the menu on the anchor. An anchor 200px wide
            // with a 120px menu gives x + 40; an 80px anchor with a 120px menu gives x - 20.
            if (anchorContentWidth - contentWidth > 0) {
                offsetX = location[0] + Math.abs(anchorContentWidth - contentWidth) / 2;
            } else {
                offsetX = location[0] - Math.abs(anchorContentWidth - contentWidth) / 2;
            }
            // show below the anchor when it sits in the top third of the screen, above it otherwise
            int offsetY;
            if (location[1] < AppConstants.screenHeight * 1 * 1.0f / 3) {
                // With a 1920px screen the threshold is 640, so an anchor at y 500 puts the menu's
                // top at 500 plus the anchor height.
                offsetY = location[1] + anchorContentHeight;
            } else {
                // Above the anchor, the menu's bottom edge meets the anchor's top edge.
                offsetY = location[1] - contentHeight;
            }
            // The centered x is shifted a further 50dp left before showing.
            showAtLocation(anchor, Gravity.NO_GRAVITY, offsetX - CommonUtils.dipToPx(activity, 50f), offsetY);

            // One view event per visible entry. Each location code matches the click event of the
            // same entry in onClick, and the write entry's code is sent only while that entry is
            // visible.
            reportEvent("view", -10001, model);
            if (PostNavigator.isPostShopEntranceVisible(activity)) {
                reportEvent("view", -10002, model);
            }
            reportEvent("view", -10003, model);
            reportEvent("view", -10004, model);
            reportEvent("view", -10005, model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Any tap by a logged-out user opens login and closes the menu, without running the
        // entry's action or reporting a click.
        if (!LoginHelper.isLoggedIn(activity)) {
            RegistAndLoginActivity.openLoginActivity(activity, CommonUtils.getString(R.string.please_login));
            dismiss();
            return;
        }
        switch (v.getId()) {
            case R.id.tv_post: {
                reportEvent("click", -10001, model);
                PostNavigator.startPostFrom(activity, "2nd_page");
                break;
            }
            case R.id.tv_write: {
                reportEvent("click", -10002, model);
                PostNavigator.openChatroomList(activity, "2nd_page");
                break;
            }
            case R.id.tv_question: {
                reportEvent("click", -10004, model);
                CommonUtils.handleScheme(activity, "wl://question/create");
                break;
            }
            case R.id.tv_scan: {
                reportEvent("click", -10005, model);
                CommonUtils.handleScheme(activity, "wl://scan");
                break;
            }
            case R.id.tv_local: {
                reportEvent("click", -10003, model);
                CommonUtils.handleScheme(activity, "wl://team/local/create");
                break;
            }
            // The group entry opens a dialog without reporting an event, and showAt sends no view
            // event for it either.
            case R.id.tv_group: {
                new PublishToolsDialog(activity).show();
                break;
            }
            default:
                break;
        }
        // Reached for every logged-in tap, including ids not matched above.
        dismiss();
    }

    /**
     * Builds the payload {"model": model} and reports it with the fixed value 36. The payload is
     * "{}" when model is null or empty.
     */
    public static void reportEvent(String event, int location, String model) {
        JSONObject jsonObject = new JSONObject();
        if (!TextUtils.isEmpty(model)) {
            try {
                jsonObject.put("model", model);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        EventReporter.report(event, location, 36, 0, "", jsonObject.toString());
    }
}
