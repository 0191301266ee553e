/*
 * Renders a card for a command message whose attachment bean has type Stencil1, showing an
 * optional title, a description with a divider, and a cover image flanked by two side images.
 * bindContent filters the message step by step and returns silently on any mismatch. It then sets
 * visibilities, sizes the cover to 4/9 of the content width, reports a view event and installs a
 * click handler that reports a click and opens the scheme. reportEvent chooses between two report
 * payloads depending on the bean's cid.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.chat.HotActiveAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONObject;

/**
 * 热门活动
 */
public class HotActiveHolder extends BaseMessageHolder {
  private View rootView;
  private ETNetworkImageView coverImage;
  private TextView titleView;
  private TextView subTitleView;
  private ImageView leftCoverView;
  private ImageView rightCoverView;
  private View dividerView;

  public HotActiveHolder(Activity activity, View itemView,
      BaseMessageListAdapter adapter) {
    super(activity, itemView, adapter);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.chat_item_hot_active;
  }

  @Override
  protected void initContentView() {
    rootView = findView(R.id.ll_root_view);
    titleView = (TextView) findView(R.id.tv_title);
    coverImage = (ETNetworkImageView) findView(R.id.iv_cover);
    dividerView = findView(R.id.view_divider);
    subTitleView = (TextView) findView(R.id.tv_sub_title);
    leftCoverView = (ImageView) findView(R.id.iv_left_cover);
    rightCoverView = (ImageView) findView(R.id.iv_right_cover);
    setBackground(rootView);
    setContentWidth(rootView);
  }

  @Override
  protected void bindContent(Object item, int position) {
    // Each guard below returns without touching the views, so a mismatched item leaves whatever a
    // previous bind showed.
    if (!(item instanceof IMMessage)) {
      return;
    }
    IMMessage imMessage = (IMMessage) item;
    final MsgAttachment attachment = imMessage.getAttachment();
    if (!(attachment instanceof CommandAttachment)) {
      return;
    }
    IAttachmentBean attachmentBean = ((CommandAttachment) attachment).getAttachmentBean();
    if (attachmentBean == null || !"Stencil1".equals(attachmentBean.getType())) {
      return;
    }
    HotActiveAttachmentBean activeAttachment =
        (HotActiveAttachmentBean) attachmentBean;
    bindMessage(imMessage);
    // Own messages go to Gravity.LEFT and others to Gravity.RIGHT, the same mapping
    // ImageMessageHolder uses.
    if (isSelfMessage()) {
      setGravity(bodyLayout, Gravity.LEFT);
    } else {
      setGravity(bodyLayout, Gravity.RIGHT);
    }
    if (TextUtils.isEmpty(activeAttachment.getTitle())) {
      titleView.setVisibility(View.GONE);
    } else {
      titleView.setVisibility(View.VISIBLE);
      titleView.setText(activeAttachment.getTitle());
    }
    if (TextUtils.isEmpty(activeAttachment.getDesc())) {
      dividerView.setVisibility(View.GONE);
      subTitleView.setVisibility(View.GONE);
    } else {
      dividerView.setVisibility(View.VISIBLE);
      subTitleView.setVisibility(View.VISIBLE);
      subTitleView.setText(activeAttachment.getDesc());
    }
    if (TextUtils.isEmpty(activeAttachment.getImageUrl())) {
      coverImage.setVisibility(View.GONE);
      leftCoverView.setVisibility(View.GONE);
      rightCoverView.setVisibility(View.GONE);
    } else {
      leftCoverView.setVisibility(View.VISIBLE);
      rightCoverView.setVisibility(View.VISIBLE);
      coverImage.setVisibility(View.VISIBLE);
      coverImage.loadImage(activeAttachment.getImageUrl(), R.drawable.ic_img_default_big);
    }
    int maxWidth = calcContentWidth();
    // Integer math truncates: a 630 px content width gives a 280 px tall cover.
    int height = maxWidth * 4 / 9;
    RelativeLayout.LayoutParams layoutParams =
        (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
    // Fresh params with the computed width are created only when the view has none; existing
    // params keep their width and get only the height set below.
    if (layoutParams == null) {
      layoutParams = new RelativeLayout.LayoutParams(maxWidth, height);
    }
    // This repeats the title check and ties the divider to the title, overriding the earlier
    // choice made from the description, so the divider shows whenever a title exists.
    if (TextUtils.isEmpty(activeAttachment.getTitle())) {
      titleView.setVisibility(View.GONE);
      dividerView.setVisibility(View.GONE);
    } else {
      titleView.setVisibility(View.VISIBLE);
      dividerView.setVisibility(View.VISIBLE);
    }
    layoutParams.height = height;
    coverImage.setLayoutParams(layoutParams);
    // A view event is reported on every bind, including rebinds of a recycled row.
    reportEvent("view", activeAttachment);
    contentFrame.setOnClickListener(v -> {
      // ClickFilter drops taps it treats as too rapid, so one burst of taps neither reports twice
      // nor opens two pages.
      if (ClickFilter.isFastClick()) {
        return;
      }
      reportEvent("click", activeAttachment);
      // The scheme goes to the web view only when handleScheme returns false.
      if (!CommonUtils.handleScheme(activity, activeAttachment.getScheme())) {
        WebViewActivity.openWebView(activity, activeAttachment.getScheme());
      }
    });
  }

  private void reportEvent(String action, HotActiveAttachmentBean attachment) {
    if (attachment == null) {
      return;
    }
    // subPos stays 0 on both paths, and the remaining report arguments are fixed values passed
    // unchanged.
    int subPos = 0;
    try {
      // A cid of 0 sends the attachment id with the chat type, chat title and source; any other
      // cid is reported with the current user's uid instead.
      if (attachment.cid == 0) {
        JSONObject groupidObject = new JSONObject();
        JSONObject extObject = new JSONObject();
        groupidObject.put("chat_type", CommonUtils.getGroupTypeCode(adapter.getSessionId(),
            adapter.getChatName(), adapter.getLayoutId()));
        groupidObject.put("groupid", adapter.getChatTitle());
        extObject.put("source", attachment.getSource());
        EventReporter.report(action, attachment.getId(), 35, subPos, "",
            groupidObject.toString(), extObject.toString());
      } else {
        JSONObject extObject = new JSONObject();
        extObject.put("volunteer_uid",
            UserPrefs.getInstance(
                ApplicationManager.appContext).getUserUid());
        EventReporter.report(action, attachment.cid, 35, subPos, "", extObject.toString());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
