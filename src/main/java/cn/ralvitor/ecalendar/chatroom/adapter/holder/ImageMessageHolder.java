/*
 * Renders an image chat message as a thumbnail sized to fit inside limits computed once in
 * initContentView. Stickers are forced into a fixed 120 dp box, and gifs are drawn without rounded
 * corners. bindContent picks the source in the order local path, remote url, then thumbnail path,
 * loads it, and stores the same source in a one-element array that a tap passes to ImageViewer.
 * computeImageSize scales the attachment's dimensions and hands them to setViewSize, which falls
 * back to wrap_content.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

public class ImageMessageHolder extends BaseMessageHolder {

  private ETNetworkImageView thumbnailView;
  private FrameLayout rootView;
  private int maxWidth;
  private int maxHeight;

  public ImageMessageHolder(Activity activity, View itemView,
      BaseMessageListAdapter adapter) {
    super(activity, itemView, adapter);
  }

  @Override
  protected void initContentView() {
    rootView = (FrameLayout) findView(R.id.root_view);
    thumbnailView = (ETNetworkImageView) findView(R.id.message_item_thumb_thumbnail);
    // The width cap is 40 dp narrower than the height cap, which is the full content width.
    maxWidth = calcContentWidth() - CommonUtils.dpToPx(context, 40.0F);
    maxHeight = calcContentWidth();
    thumbnailView.setMaxWidth(maxWidth);
    thumbnailView.setMaxHeight(maxHeight);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.chat_item_image;
  }

  @Override
  protected void bindContent(Object item, int position) {
    if (item instanceof IMMessage) {
      IMMessage imMessage = (IMMessage) item;
      if (isSelfMessage()) {
        setGravity(bodyLayout, Gravity.LEFT);
      } else {
        setGravity(bodyLayout, Gravity.RIGHT);
      }
      bindMessage(imMessage);
      // Messages of any other type get only the gravity and bindMessage above, with no image and
      // no click handler set.
      if (imMessage.getMsgType() == MsgTypeEnum.image) {
        ImageAttachment attachment = (ImageAttachment) imMessage.getAttachment();
        String path = attachment.getPath();
        String thumbPath = attachment.getThumbPath();
        String url = attachment.getUrl();
        String extension = attachment.getExtension();
        Map<String, Object> extension2 = imMessage.getRemoteExtension();
        Object isSticker = null;
        if (extension2 != null) {
          isSticker = extension2.get("isSticker");
        }
        // Only an Integer equal to 1 marks a sticker; a value stored as another number type or as
        // a string takes the regular image path.
        if (isSticker instanceof Integer && (int) isSticker == 1) {
          computeImageSize(CommonUtils.dpToPx(activity, 120.0F),
              CommonUtils.dpToPx(activity, 120.0F));
          thumbnailView.setDisplayMode(ETImageView.DISPLAYMODE.NORMAL);
          thumbnailView.setImageRoundedPixel(0);
        } else {
          computeImageSize(attachment.getWidth(), attachment.getHeight());
          // The gif test is case-insensitive on the extension, so both GIF and gif skip rounding.
          if (extension != null && extension.toLowerCase().endsWith("gif")) {
            thumbnailView.setDisplayMode(ETImageView.DISPLAYMODE.NORMAL);
            thumbnailView.setImageRoundedPixel(0);
          } else {
            thumbnailView.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
            thumbnailView.setImageRoundedPixel(CommonUtils.dpToPx(activity, 12.0F));
          }
        }
        // If all three sources are empty, no load is requested and paths[0] stays null when it is
        // passed to the viewer.
        String[] paths = new String[1];
        if (!TextUtils.isEmpty(path)) {
          paths[0] = path;
          thumbnailView.loadImage(path, R.drawable.default_chat_image);
        } else if (!TextUtils.isEmpty(url)) {
          paths[0] = url;
          thumbnailView.loadImage(url, R.drawable.default_chat_image);
        } else if (!TextUtils.isEmpty(thumbPath)) {
          paths[0] = thumbPath;
          thumbnailView.loadImage(thumbPath, R.drawable.default_chat_image);
        }
        contentFrame.setOnClickListener(v -> {
          CommonUtils.hideKeyboard(contentFrame);
          Intent intent = new Intent(activity, ImageViewer.class);
          intent.putExtra("pic_paths", paths);
          intent.putExtra("isAddData", false);
          intent.putExtra("position", 0);
          activity.startActivity(intent);
        });
      }
    }
  }

  private void computeImageSize(int width, int height) {
    int viewWidth = 0;
    int viewHeight = 0;
    try {
      viewWidth = width;
      viewHeight = height;
      // Width is capped first, then height, each keeping the aspect ratio. With caps of 600x640, a
      // 1200x800 image becomes 600x400, while a 300x1000 image keeps its width, hits the height
      // cap and becomes 192x640.
      if (width >= maxWidth) {
        viewWidth = maxWidth;
        viewHeight = (int) (1.0f * height * viewWidth / width);
      }
      if (viewHeight >= maxHeight) {
        viewHeight = maxHeight;
        viewWidth = (int) (1.0f * viewHeight * width / height);
      }
    } catch (Exception e) {
      e.printStackTrace();
      viewHeight = 0;
    }
    setViewSize(thumbnailView, viewWidth, viewHeight);
  }

  public void setViewSize(View view, int width, int height) {
    // A zero in either dimension, such as an attachment that reports no size, sizes both
    // dimensions to wrap_content.
    if (width == 0 || height == 0) {
      width = ViewGroup.LayoutParams.WRAP_CONTENT;
      height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
    ViewGroup.LayoutParams params = view.getLayoutParams();
    // Existing params are updated in place, so they keep the subclass type the parent layout gave
    // them.
    if (params == null) {
      params = new ViewGroup.LayoutParams(width, height);
    } else {
      params.width = width;
      params.height = height;
    }
    view.setLayoutParams(params);
  }
}
