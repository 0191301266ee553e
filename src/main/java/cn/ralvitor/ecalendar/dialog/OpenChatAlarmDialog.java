/*
 * Shows a message-notification card whose picture depends on the kind of group given by groupId,
 * closed by a single confirm button. Both constructors end by setting the content and calling
 * initViews(). initViews() looks up views on the dialog itself, styles and sizes the card, and
 * picks the image.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

/**
 * Describe:消息通知
 */

public class OpenChatAlarmDialog extends BaseDialog implements View.OnClickListener {

    private View containerView;
    private TextView titleView;
    private TextView descView;
    private TextView confirmView;
    private ImageView alarmView;

    private Context context;
    /**
     * Read only in initViews() to choose which picture to show.
     */
    private String groupId;

    public OpenChatAlarmDialog(@NonNull Context context, String groupId) {
        this(context, R.style.no_background_dialog, groupId);
    }

    public OpenChatAlarmDialog(@NonNull Context context, int themeResId, String groupId) {
        super(context, themeResId);
        // The content must be set before initViews(), because views are found through the dialog
        // and exist only once this layout is inflated.
        setContentView(R.layout.dialog_open_chat_alarm);
        this.context = context;
        this.groupId = groupId;
        initViews();
    }

    private void initViews() {
        containerView = findViewById(R.id.ll_container);
        titleView = findViewById(R.id.tv_title);
        descView = findViewById(R.id.tv_desc);
        confirmView = findViewById(R.id.tv_confirm);
        alarmView = findViewById(R.id.iv_alarm);

        confirmView.setOnClickListener(this);
        CommonUtils.setStrokedBackground(containerView, CommonUtils.dpToPx(context, 1f), context.getResources().getColor(R.color.white),
                context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.white),
                context.getResources().getColor(R.color.white), CommonUtils.dpToPx(context, 4f));

        // Touches outside are ignored, so the confirm text is the on-screen way to close.
        setCanceledOnTouchOutside(false);

        // The card is four fifths of the screen wide, e.g. 864 px on a 1080 px screen, and as tall
        // as its content.
        ViewGroup.LayoutParams params = containerView.getLayoutParams();
        params.width = AppConstants.screenWidth * 4 / 5;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The family picture is the default. isGisGroup switches to its own picture, and the
        // isPoiGroup check runs last, so a groupId matching both ends with the POI image.
        int imgRes = R.drawable.im_img_alarm_family;
        if (GroupInfo.isGisGroup(groupId)) {
            imgRes = R.drawable.im_img_alarm_gis;
        }
        if (GroupInfo.isPoiGroup(groupId)) {
            imgRes = R.drawable.im_img_alarm_poi;
        }
        alarmView.setImageResource(imgRes);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            dismiss();
        }
    }
}
