/*
 * Shows an image shared as a "ShareImage" command attachment as a rounded thumbnail, 30% of the
 * screen width wide. When the image's size is known, the thumbnail keeps its aspect ratio. Tapping
 * the thumbnail opens the full image in ImageViewer. A view event is reported on each bind and a
 * click event on each tap.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.bean.gson.chat.ShareImageAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ShareImageHolder extends BaseMessageHolder {

    private LinearLayout childRootLayout;
    private ETNetworkImageView imageView;

    public ShareImageHolder(Activity activity, View itemView, BaseMessageListAdapter adapter) {
        super(activity, itemView, adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.p2p_item_layout_image;
    }

    @Override
    protected void initContentView() {
        // These views come straight from itemView.findViewById rather than findView. The image
        // corners are rounded by 4dp.
        childRootLayout = itemView.findViewById(R.id.ll_child_root);
        imageView = itemView.findViewById(R.id.iv_image);
        imageView.setImageRoundedPixel(CommonUtils.dpToPx(activity, 4));
        imageView.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
    }

    @Override
    protected void bindContent(Object data, int position) {
        // Data of the wrong kind, or a command whose type is not "ShareImage", is logged and
        // skipped.
        if (!(data instanceof IMMessage)) {
            MLog.e("消息类型异常");
            return;
        }
        IMMessage message = (IMMessage) data;
        MsgAttachment attachment = message.getAttachment();
        if (!(attachment instanceof CommandAttachment)) {
            return;
        }
        CommandAttachment commandAttachment = (CommandAttachment) attachment;
        if (!"ShareImage".equals(commandAttachment.getType())) {
            MLog.e("非图片类型");
            return;
        }
        final ShareImageAttachmentBean imageBean = (ShareImageAttachmentBean) commandAttachment.getAttachmentBean();
        // updateStatus and bindMessage hand this message to the base holder before the sender
        // check below.
        updateStatus(message);
        bindMessage(message);
        final String imageUrl = imageBean.imageUrl;
        int imgWidth = imageBean.width;
        int imgHeight = imageBean.height;

        // The width is 30% of the screen width, and the height keeps the image's aspect ratio. On
        // a 1080-pixel screen the width is 324, so an 800x600 image gets a height of 600*324/800 =
        // 243. When either recorded size is 0, the height is 30% of the screen height instead,
        // which also avoids dividing by zero.
        int customImageWidth = (int) (AppConstants.screenWidth * 0.3f);
        int customImageHeight;
        if (imgWidth == 0 || imgHeight == 0) {
            customImageHeight = (int) (AppConstants.screenHeight * 0.3f);
        } else {
            customImageHeight = imgHeight * customImageWidth / imgWidth;
        }

        // New layout params are created on each bind, replacing the size used for the previous
        // image in a reused holder.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(customImageWidth, customImageHeight);
        imageView.setLayoutParams(layoutParams);
        imageView.loadImage(imageUrl, R.drawable.ic_img_default);
        if (isSelfMessage()) {
            setGravity(bodyLayout, Gravity.LEFT);
        } else {
            setGravity(bodyLayout, Gravity.RIGHT);
        }
        cn.ralvitor.ecalendar.common.EventReporter.report("view", -3003L, 35, 0, "", "", "");
        // Taps do nothing while the adapter has no message callback. Otherwise a click event is
        // reported and the single URL opens in the viewer at index 0.
        contentFrame.setOnClickListener(v -> {
            if (adapter.getMessageCallback() == null) {
                return;
            }
            cn.ralvitor.ecalendar.common.EventReporter.report("click", -3003L, 35, 0, "", "", "");
            ImageViewer.openImageViewerActivity(activity, new String[]{imageUrl}, 0);
        });
    }


}
