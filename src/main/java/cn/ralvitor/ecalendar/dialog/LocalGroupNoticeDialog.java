/*
 * Displays one group notice (the owner's avatar and nickname plus the notice text) in a card that
 * outside touches can't dismiss and that closes through its confirm button. The constructor sets
 * the layout before initViews so the views can be found. showNotice is the entry point: it fills
 * those views and then shows the dialog, so calling show directly would display empty views.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

public class LocalGroupNoticeDialog extends BaseDialog implements View.OnClickListener {
    private TextView contentView, nickView, confirmButton;
    private ETNetworkImageView avatar, identityIcon;
    private View container;
    private Context context;

    /**
     * Uses the no-background dialog style, so only the rounded card drawn in initViews is visible.
     */
    public LocalGroupNoticeDialog(@NonNull Context context) {
        this(context, R.style.no_background_dialog);
    }

    public LocalGroupNoticeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_local_group_notice);
        this.context = context;
        initViews();
    }

    private void initViews() {
        container = findViewById(R.id.ll_container);
        confirmButton = findViewById(R.id.tv_confirm);
        avatar = findViewById(R.id.iv_avatar);
        identityIcon = findViewById(R.id.iv_identity);
        nickView = findViewById(R.id.tv_nick);
        contentView = findViewById(R.id.tv_content);
        confirmButton.setOnClickListener(this);
        // Each background passes one colour to every colour slot: the outer card gets a 1dp stroke
        // and 7dp corners, the text block no stroke and 6dp corners.
        CommonUtils.setStrokedBackground(container, CommonUtils.dpToPx(context, 1.0F), context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.white),
                context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.white), CommonUtils.dpToPx(context, 7.0F));
        CommonUtils.setStrokedBackground(contentView, 0, context.getResources().getColor(R.color.color_f7f7f7), context.getResources().getColor(R.color.color_f7f7f7),
                context.getResources().getColor(R.color.color_f7f7f7), context.getResources().getColor(R.color.color_f7f7f7), CommonUtils.dpToPx(context, 6.0F));
        setCanceledOnTouchOutside(false);
        avatar.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
        // The card is four fifths of the screen width and its height follows its content, e.g. a
        // 1080px screen gives 1080 * 4 / 5 = 864px.
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.width = AppConstants.screenWidth * 4 / 5;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void showNotice(GroupInfo.GroupNotice notice) {
        // A missing notice, or a layout without the avatar view, leaves the dialog hidden instead
        // of showing it half filled.
        if (notice == null || avatar == null) {
            return;
        }
        avatar.loadImage(notice.owner_avatar, R.drawable.person_default);
        // Only a null owner name falls back to the anonymous label; an empty string is shown as
        // is.
        nickView.setText(notice.owner_name == null ? "匿名" : notice.owner_name);
        identityIcon.setVisibility(View.VISIBLE);
        contentView.setText(notice.notice_text);
        show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_confirm) {
            dismiss();
        }
    }
}
