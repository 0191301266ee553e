/*
 * Base RecyclerView holder for one chat message row. It finds the shared row views once, inflates
 * the subclass's bubble into the content frame, and leaves the bubble's own binding to subclasses.
 * bind stores the message first, then sets side and time visibility, the send status, the subclass
 * content and the long-click menus, in that order. Most later steps decide through isSelfMessage,
 * which is true for other users' messages and reads the stored message. bindMessage is a separate
 * pass that reads sender info from the NIM remote extension to fill name, avatar, poi, level,
 * medal, gender, distance and the appreciate strip. Clicks, long clicks and touches are forwarded
 * to the adapter's ChatListener when one is set.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.coin.InitInfoBean;
import cn.ralvitor.ecalendar.bean.gson.community.AppreciateMsgData;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.ChatListener;
import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.chatroom.util.VibratorHelper;
import cn.ralvitor.ecalendar.chatroom.view.emoji.EmojiTextHelper;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.utils.SpannableStringUtils;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 信息holder
 */
public abstract class BaseMessageHolder extends RecyclerView.ViewHolder {

  /**
   * item 布局实体
   */
  View itemView;

  /**
   * Holds the same Activity as context; both are set from the single constructor argument.
   */
  public Activity activity;

  public Context context;

  /**
   * 当前消息
   */
  private Object message;

  /**
   * Sender uid read from the remote info map by bindMessage. It is null until the first
   * bindMessage call, and getUid turns that into 0.
   */
  private String uid;

  /**
   * 数据适配器
   */
  protected BaseMessageListAdapter adapter;

  /**
   * 消息主体布局
   */
  public LinearLayout bodyLayout;

  /**
   * 左右两侧的头像
   */
  ETNetworkImageView leftPortrait;
  ETNetworkImageView rightPortrait;
  /**
   * The VIP tags are only ever set to GONE in this class, in bindMessage.
   */
  ETNetworkImageView leftVipTag;
  ETNetworkImageView rightVipTag;

  /**
   * 内容父布局
   */
  protected FrameLayout contentFrame;

  /**
   * 时间显示
   */
  private TextView postTime;

  /**
   * 发送状态
   */
  TextView messageStatus;
  /**
   * 进度条
   */
  ProgressBar progressBar;

  /**
   * 名字
   */
  private TextView nickName;
  /**
   * Point-of-interest label. It is shown only for other users' messages in non-P2P sessions that
   * have a non-empty poi name.
   */
  TextView poiInfo;
  TextView robotTag;
  TextView distanceText;
  RelativeLayout nameContainer;

  private ETNetworkImageView levelIcon;
  TextView volunteerTag;
  /**
   * leftMedal shows the sender's medal on other users' messages. rightMedal shows the current
   * user's stored medal on their own messages.
   */
  private ETNetworkImageView leftMedal;
  private ETNetworkImageView rightMedal;
  private ETNetworkImageView genderIcon;

  /**
   * Appreciate strip, shown by bindAppreciate only when isShowAppreciate allows it.
   */
  private LinearLayout appreciateLayout;
  private ImageView appreciateIcon;
  private TextView appreciateCount;

  /**
   * Colors are resolved once in the constructor so subclasses can reuse them without a resource
   * lookup on each bind.
   */
  int colorLightGray;
  int colorBlue;
  int colorWhite;
  int colorGray;
  int colorRed;
  int colorDivider;

  /**
   * initColors runs before initViews so the colors are ready when the subclass's initContentView
   * runs. initViews calls getLayoutId and initContentView from this constructor, so those
   * overrides run before the subclass's own field initializers and constructor body and must not
   * rely on them.
   */
  public BaseMessageHolder(Activity context, View root, BaseMessageListAdapter adapter) {
    super(root);
    this.activity = context;
    this.context = context;
    this.itemView = root;
    this.adapter = adapter;
    initColors();
    initViews();
  }

  private void initColors() {
    colorLightGray = context.getResources().getColor(R.color.color_D3D3D3);
    colorBlue = context.getResources().getColor(R.color.color_1e89f7);
    colorWhite = context.getResources().getColor(R.color.white);
    colorGray = context.getResources().getColor(R.color.color_999999);
    colorRed = context.getResources().getColor(R.color.color_E80000);
    colorDivider = context.getResources().getColor(R.color.color_e2e2e2);
  }

  /**
   * 初始化控件
   */
  private void initViews() {
    // Every id here is looked up in the shared row layout. findViewById returns null for an absent
    // id, and the portraits would then throw on setDisplayMode.
    postTime = findView(R.id.tv_post_time);
    leftPortrait = findView(R.id.iv_portrait_left);
    leftPortrait.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
    rightPortrait = findView(R.id.iv_portrait_right);
    rightPortrait.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);

    leftVipTag = findView(R.id.iv_vip_tag_left);
    rightVipTag = findView(R.id.iv_vip_tag_right);

    contentFrame = findView(R.id.frame_message_content);
    bodyLayout = findView(R.id.message_item_body);
    progressBar = findView(R.id.progress);
    messageStatus = findView(R.id.tv_message_status);
    nickName = findView(R.id.tv_nick);
    distanceText = findView(R.id.tv_distance);
    robotTag = findView(R.id.tv_robot_tag);
    nameContainer = findView(R.id.rl_name_container);
    poiInfo = findView(R.id.tv_poi_info);
    levelIcon = findView(R.id.iv_level);
    volunteerTag = findView(R.id.tv_volunteer);
    leftMedal = findView(R.id.iv_medal);
    genderIcon = findView(R.id.iv_gender);
    rightMedal = findView(R.id.iv_medal_right);
    appreciateLayout = findView(R.id.ll_appreciate);
    appreciateIcon = findView(R.id.iv_appreciate);
    appreciateCount = findView(R.id.tv_appreciate_count);
    // The bubble layout is inflated into contentFrame only when the row layout has not already
    // placed a child there, so the frame is never filled twice. initContentView then runs on
    // whatever the frame holds.
    if (contentFrame.getChildCount() == 0) {
      View.inflate(context, getLayoutId(), contentFrame);
    }
    initContentView();
  }

  /**
   * 绑定数据方法
   */
  public void bind(Object message, int position) {
    // The message must be stored first, because refreshLayout, updateStatus and isSelfMessage read
    // this field rather than the argument. bindMessage is not called from here, so sender details
    // are bound separately.
    this.message = message;
    refreshLayout();
    handleMessage(message);
    bindContent(message, position);
    setLongClickListeners(message, position);
  }

  /**
   * Without a ChatListener no long-click listener is set at all. The portrait long click vibrates
   * and asks for the member list, and it is set only for ChatRoom and Team sessions.
   */
  protected void setLongClickListeners(Object message, int position) {
    if (adapter.getMessageCallback() == null) {
      return;
    }
    if (message instanceof IMMessage) {
      IMMessage msg = (IMMessage) message;
      if (msg.getSessionType() == SessionTypeEnum.ChatRoom
          || msg.getSessionType() == SessionTypeEnum.Team) {
        leftPortrait.setOnLongClickListener(v -> {
          VibratorHelper.getInstance().vibrate();
          adapter.getMessageCallback().onReceiveMemberList(msg);
          return true;
        });
      }

      // For a logged-in user the menu appears only for the type numbers accepted by
      // isTipMessageType; for any other type the long click is still consumed but does nothing.
      // When the user is not logged in, onMessageMenuClick is called for every type instead.
      contentFrame.setOnLongClickListener(v -> {
        if (LoginHelper.isLoggedIn(activity)) {
          if (isTipMessageType(message)) {
            VibratorHelper.getInstance().vibrate();
            adapter.getMessageCallback().showMessageMenu(v, msg, position);
          }
        } else {
          adapter.getMessageCallback().onMessageMenuClick(v, msg, position);
        }
        return true;
      });
    }
  }

  /**
   * Compares the numeric type from ImMessageUtil.getMessageType with a fixed set of twelve values.
   * An object that is not an IMMessage always yields false.
   */
  protected boolean isTipMessageType(Object message) {
    if (message instanceof IMMessage) {
      int messageType = ImMessageUtil.getMessageType((IMMessage) message);
      return messageType == 0
          || messageType == 12
          || messageType == 26
          || messageType == 13
          || messageType == 19
          || messageType == 23
          || messageType == 15
          || messageType == 24
          || messageType == 25
          || messageType == 14
          || messageType == 17
          || messageType == 39;
    }
    return false;
  }

  /**
   * 这里的内容由子类实现 区分不同的气泡
   */
  protected abstract int getLayoutId();

  /**
   * 处理消息
   */

  private void handleMessage(Object message) {
    // Only IMMessage rows have a send status; any other object leaves the status views as they
    // were.
    if (!(message instanceof IMMessage)) {
      return;
    }
    updateStatus((IMMessage) message);
  }

  /**
   * 子类绑定各自的内容
   */
  protected abstract void bindContent(Object message, int position);

  /**
   * 内容区域进行一些初始化
   */
  protected abstract void initContentView();

  /**
   * 更新消息状态
   */
  public void updateStatus(IMMessage message) {
    // Each branch sets both views because holders are reused. fail shows the fixed failure text,
    // sending shows the spinner, and any other status hides both.
    MsgStatusEnum msgStatusEnum = message.getStatus();
    switch (msgStatusEnum) {
      case fail:
        progressBar.setVisibility(View.GONE);
        messageStatus.setText("发送失败");
        messageStatus.setVisibility(View.VISIBLE);
        break;
      case sending:
        // For type 26 on another user's message the spinner stays hidden while sending; every
        // other sending message shows it.
        if (ImMessageUtil.getMessageType(message) == 26
            && isSelfMessage()) {
          progressBar.setVisibility(View.GONE);
        } else {
          progressBar.setVisibility(View.VISIBLE);
        }
        messageStatus.setVisibility(View.GONE);
        break;
      default:
        progressBar.setVisibility(View.GONE);
        messageStatus.setVisibility(View.GONE);
        break;
    }
  }


  /**
   * 激活刷新Item的布局，时间，头像，昵称在聊天界面中有可能需要隐藏，每次刷新需要重新设置
   */
  private void refreshLayout() {
    // Side views are set before the time tip, and both depend only on the stored message.
    updateSideVisibility();
    updateTimeView();
  }

  /**
   * The status-text click is wired even without a listener, since onMessageClick checks for one
   * itself. The left portrait reports the uid passed in, while the right portrait always reports
   * the current user's uid from UserPrefs.
   */
  private void setAvatarClicks(String uid) {
    if (message != null && message instanceof IMMessage) {
      IMMessage msg = (IMMessage) message;
      messageStatus.setOnClickListener(view -> {
        onMessageClick(msg);
      });
      if (adapter.getMessageCallback() == null) {
        return;
      }
      leftPortrait.setOnClickListener(view -> {
        adapter.getMessageCallback().onAvatarClick(true, uid);
      });
      rightPortrait.setOnClickListener(view -> {
        adapter.getMessageCallback().onAvatarClick(false, UserPrefs.getInstance(activity).getUserUid());
      });
    }
  }

  /**
   * Tapping the status text, which carries the failure text, hands the message to onMessageFailed.
   */
  protected void onMessageClick(IMMessage msg) {
    if (adapter.getMessageCallback() == null) {
      return;
    }
    adapter.getMessageCallback().onMessageFailed(msg);
  }

  /**
   * Returns null when there is no adapter. bindAppreciate checks the adapter's callback before it
   * calls this.
   */
  protected ChatListener getListener() {
    if (adapter != null) {
      return adapter.getMessageCallback();
    } else {
      return null;
    }
  }

  /**
   * The adapter decides whether this message gets a time tip, and the text is set even when the
   * tip is hidden. Rows that are not IMMessage always hide it.
   */
  private void updateTimeView() {
    if (message instanceof IMMessage) {
      IMMessage msg = (IMMessage) message;
      if (adapter.hasTimeTip(msg)) {
        postTime.setVisibility(View.VISIBLE);
      } else {
        postTime.setVisibility(View.GONE);
      }
      postTime.setText(CommonUtils.formatSmartTime(msg.getTime(), true));
    } else {
      postTime.setText("其他类型");
      postTime.setVisibility(View.GONE);
    }
  }

  /**
   * 刷新头像
   */
  private void updateSideVisibility() {
    // Custom-type messages hide the name row and both portraits. For other types, the name row is
    // hidden in P2P, and exactly one portrait is visible: the left one for other users' messages,
    // the right one for the current user's.
    if (message instanceof IMMessage) {
      if (((IMMessage) message).getMsgType() == MsgTypeEnum.custom) {
        nameContainer.setVisibility(View.GONE);
        leftPortrait.setVisibility(View.GONE);
        rightPortrait.setVisibility(View.GONE);
      } else {
        if (((IMMessage) message).getSessionType() == SessionTypeEnum.P2P) {
          nameContainer.setVisibility(View.GONE);
        } else {
          nameContainer.setVisibility(View.VISIBLE);
        }
        leftPortrait.setVisibility(isSelfMessage() ? View.VISIBLE : View.GONE);
        rightPortrait.setVisibility(isSelfMessage() ? View.GONE : View.VISIBLE);
      }
    } else {
      nameContainer.setVisibility(View.GONE);
      leftPortrait.setVisibility(View.GONE);
      rightPortrait.setVisibility(View.GONE);
    }
  }

  /**
   * 绑定发送者信息（昵称、头像、等级、地点、距离等）
   */
  public void bindMessage(IMMessage message) {
    // Empty strings, false, -1 and zero coordinates are the fallbacks for any missing key. A level
    // of -1 later hides the level icon, because setLevelMedalGender needs a level above 0.
    String uid = "";
    String nick = "";
    String avatar = "";
    String grabShowMsg = "";
    String levelIcon = "";
    String medalIcon = "";
    String gender = "";
    boolean isRobot = false;
    int level = -1;
    double lat = 0;
    double lng = 0;
    Map<String, Object> remote = message.getRemoteExtension();
    if (remote != null && remote.containsKey("info") && remote.get("info") instanceof HashMap) {
      // Keys are read in a fixed order and only NumberFormatException is caught, so one bad number
      // ends the block. For example, if latitude is "abc", lat stays 0 and longitude, level,
      // levelIcon, medalIcon and gender keep their fallbacks. uid, nick, avatar and isRobot keep
      // the values already read.
      try {
        HashMap<String, Object> map = (HashMap<String, Object>) remote.get("info");
        if (map != null) {
          if (map.get("uid") != null) {
            uid = map.get("uid").toString();
          }
          if (map.get("nickName") != null) {
            nick = map.get("nickName").toString().trim();
          }
          if (map.get("avatar") != null) {
            avatar = map.get("avatar").toString().trim();
          }
          if (map.get("isRobot") != null && !TextUtils.isEmpty(
              map.get("isRobot").toString().trim())) {
            isRobot = Boolean.parseBoolean(map.get("isRobot").toString().trim());
          }
          if (map.get("latitude") != null && !TextUtils.isEmpty(
              map.get("latitude").toString().trim())) {
            lat = Double.valueOf(map.get("latitude").toString().trim());
          }
          if (map.get("longitude") != null && !TextUtils.isEmpty(
              map.get("longitude").toString().trim())) {
            lng = Double.valueOf(map.get("longitude").toString().trim());
          }
          if (map.get("level") != null && !TextUtils.isEmpty(
              map.get("level").toString().trim())) {
            level = Integer.valueOf(map.get("level").toString().trim());
          }
          if (map.get("levelIcon") != null && !TextUtils.isEmpty(
              map.get("levelIcon").toString())) {
            levelIcon = map.get("levelIcon").toString().trim();
          }
          if (map.get("medalIcon") != null && !TextUtils.isEmpty(
              map.get("medalIcon").toString())) {
            medalIcon = map.get("medalIcon").toString().trim();
          }
          if (map.get("gender") != null && !TextUtils.isEmpty(
              map.get("gender").toString())) {
            gender = map.get("gender").toString().trim();
          }
        }
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }

    // grabShowMsg feeds the volunteer tag, which setVolunteerText shows only on other users'
    // messages.
    if (remote != null && remote.containsKey("grabShowMsg") && !TextUtils.isEmpty(
        remote.get("grabShowMsg").toString().trim())) {
      grabShowMsg = remote.get("grabShowMsg").toString().trim();
    }
    // This reads the stored field, so bindMessage must run after bind() has set the message.
    if (((IMMessage) this.message).getSessionType() == SessionTypeEnum.P2P) {
      nameContainer.setVisibility(View.GONE);
    } else {
      // In group sessions the nickname row is shown, left-aligned, only on other users' messages.
      // The current user's own messages get right gravity, but the row stays hidden.
      if (isSelfMessage()) {
        nameContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        nameContainer.setVisibility(View.VISIBLE);
        nickName.setText(nick);
      } else {
        nameContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        nameContainer.setVisibility(View.GONE);
      }
      if (isRobot) {
        robotTag.setVisibility(View.VISIBLE);
      } else {
        robotTag.setVisibility(View.GONE);
      }
    }
    // Click targets are set before the portraits. The uid read above is what the left portrait
    // reports.
    setAvatarClicks(uid);
    leftPortrait.setVisibility(isSelfMessage() ? View.VISIBLE : View.GONE);
    rightPortrait.setVisibility(isSelfMessage() ? View.GONE : View.VISIBLE);
    // Robots pass R.drawable.icon as the default image to loadImage instead of person_default.
    int defaultImageResource = R.drawable.person_default;
    if (isRobot) {
      defaultImageResource = R.drawable.icon;
    }
    // Only the visible portrait loads the avatar from the message. The current user's own portrait
    // gets no image from this method.
    if (isSelfMessage()) {
      leftPortrait.loadImage(avatar, defaultImageResource);
    } else {
      rightPortrait.loadImage(avatar, defaultImageResource);
    }

    String poiId = "";
    String poiName = "";
    if (remote != null && remote.containsKey("poiInfo") && remote.get("poiInfo")
        instanceof HashMap) {
      // Any exception here is caught, and the id and name keep whatever was read so far, or stay
      // empty.
      try {
        HashMap<String, Object> map = (HashMap<String, Object>) remote.get("poiInfo");

        if (map != null && map.get("id") != null) {
          poiId = map.get("id").toString();
        }

        if (map != null && map.get("name") != null) {
          poiName = map.get("name").toString();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // poiId, poiName, nick and avatar are reassigned above, so they are not effectively final.
    // These copies, and the ones inside the branch, let the click lambda capture them.
    String poiId1 = poiId;
    this.leftVipTag.setVisibility(View.GONE);
    this.rightVipTag.setVisibility(View.GONE);
    // The poi label needs a non-empty name, a non-P2P session and another user's message. Its view
    // event is reported on each such bind, and its click event on each tap.
    if (TextUtils.isEmpty(poiName)) {
      this.poiInfo.setVisibility(View.GONE);
    } else {
      if (message.getSessionType() == SessionTypeEnum.P2P) {
        this.poiInfo.setVisibility(View.GONE);
      } else {
        if (isSelfMessage()) {
          this.poiInfo.setVisibility(View.VISIBLE);
          this.poiInfo.setText(poiName);
          String poiName1 = poiName;
          String nick1 = nick;
          String avatar1 = avatar;
          this.poiInfo.setOnClickListener(v -> {
            if (adapter != null && adapter.getMessageCallback() != null) {
              adapter.getMessageCallback().showInfoDialog(poiId1, poiName1, nick1, avatar1);
              EventReporter.report("click", -81L, 35, 0, "", "");
            }
          });
          EventReporter.report("view", -81L, 35, 0, "", "");
        } else {
          this.poiInfo.setVisibility(View.GONE);
        }
      }
    }
    // These helpers and bindAppreciate decide by isSelfMessage, which reads the stored message
    // rather than the argument.
    setLevelMedalGender(level, levelIcon, medalIcon, gender);
    setVolunteerText(grabShowMsg);
    // Stored for getUid; a later bindMessage overwrites it.
    this.uid = uid;
    bindAppreciate(message);
    // Distance is shown only for other users' messages in Team sessions. It is hidden when
    // CommonUtils returns an empty string, and missing coordinates are passed as 0, 0.
    if (isSelfMessage() && ((IMMessage) this.message).getSessionType() == SessionTypeEnum.Team) {
      String distance = CommonUtils.distanceFromCurrentDefault(lat, lng);
      if (TextUtils.isEmpty(distance)) {
        distanceText.setVisibility(View.GONE);
      } else {
        distanceText.setVisibility(View.VISIBLE);
        distanceText.setText(distance);
      }
    } else {
      distanceText.setVisibility(View.GONE);
    }
  }

  /**
   * 显示志愿者信息
   */
  private void setVolunteerText(String grabShowMsg) {
    // An empty grabShowMsg, or the current user's own message, hides the tag.
    if (TextUtils.isEmpty(grabShowMsg) || !isSelfMessage()) {
      volunteerTag.setVisibility(View.GONE);
    } else {
      volunteerTag.setVisibility(View.VISIBLE);
      volunteerTag.setText(grabShowMsg);
    }
  }

  /**
   * 显示等级信息
   */
  private void setLevelMedalGender(int level, String levelIcon, String medalIcon, String gender) {
    // The level icon needs a level above 0, another user's message and a non-empty icon URL.
    // R.color.trans is passed as the default resource.
    if (level <= 0 || !isSelfMessage()) {
      this.levelIcon.setVisibility(View.GONE);
    } else {
      if (TextUtils.isEmpty(levelIcon)) {
        this.levelIcon.setVisibility(View.GONE);
      } else {
        this.levelIcon.setVisibility(View.VISIBLE);
        this.levelIcon.loadImage(levelIcon, R.color.trans);
      }
    }
    if (TextUtils.isEmpty(medalIcon) || !isSelfMessage()) {
      leftMedal.setVisibility(View.GONE);
    } else {
      leftMedal.setVisibility(View.VISIBLE);
      leftMedal.loadImage(medalIcon, R.color.trans);
    }
    // The right medal comes from the current user's stored medal, not from the message, and
    // appears only on their own messages.
    String rightMedalIcon = UserPrefs.getInstance(ApplicationManager.appContext).getMedalIcon();
    if (TextUtils.isEmpty(rightMedalIcon) || isSelfMessage()) {
      rightMedal.setVisibility(View.GONE);
    } else {
      rightMedal.setVisibility(View.VISIBLE);
      rightMedal.loadImage(rightMedalIcon, R.color.trans);
    }
    // Gender is shown only on other users' messages that carry a non-empty gender value.
    if (!isSelfMessage()) {
      genderIcon.setVisibility(View.GONE);
    } else {
      if (!TextUtils.isEmpty(gender)) {
        genderIcon.setVisibility(View.VISIBLE);
        // "0" 为女，其余为男
        if (TextUtils.equals(gender, "0")) {
          genderIcon.setImageResource(R.drawable.icon_sex_female);
        } else {
          genderIcon.setImageResource(R.drawable.icon_sex_male);
        }
      } else {
        genderIcon.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Returns the sender uid saved by the last bindMessage call. If that uid is empty or not
   * numeric, it returns 0.
   */
  public long getUid() {
    // Before any bindMessage the field is null. Long.parseLong(null) also throws
    // NumberFormatException, so the result is 0 then as well.
    long uid;
    try {
      uid = Long.parseLong(this.uid);
    } catch (NumberFormatException e) {
      e.printStackTrace();
      uid = 0;
    }
    return uid;
  }

  /**
   * 显示赞赏信息
   */
  public void bindAppreciate(IMMessage message) {
    // The view event is reported only when the listener says input is enabled, with the session id
    // as groupid. If building the JSON fails, the report is still sent with whatever the object
    // holds.
    if (isShowAppreciate(message)) {
      if (adapter != null && adapter.getMessageCallback() != null
          && adapter.getMessageCallback().isInputEnabled()) {
        JSONObject ext = new JSONObject();
        try {
          ext.put("groupid", getListener().getSessionId());
        } catch (Exception e) {
          e.printStackTrace();
        }
        EventReporter.report("view", -82L, 35, 0, "", ext.toString
            ());
      }
      appreciateLayout.setVisibility(View.VISIBLE);
      AppreciateMsgData appreciateData = ImMessageUtil.getAppreciateInfo(message);
      // 没有被赞赏
      if (appreciateData == null) {
        // setCompoundDrawables draws with the drawable's bounds, so the bounds are first set to
        // its minimum size; without them the hand icon would not show.
        Drawable drawable = activity.getResources().getDrawable(R.drawable.chat_img_hands_left);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        appreciateCount.setCompoundDrawables(drawable, null, null, null);
        appreciateCount.setText("试试按住这里赞赏");
        appreciateCount.setTextColor(activity.getResources().getColor(R.color.color_aaaaaa));
      } else {
        // 统计
        SpannableStringUtils.SpannableBuilder spannableBuilder
            = new SpannableStringUtils.SpannableBuilder()
            .append("收到" + appreciateData.getTotal_users() + "次赞赏 共")
            .setForegroundColor(activity.getResources().getColor(R.color.color_aaaaaa))
            .append(appreciateData.getTotal_golds() + "金币")
            .setForegroundColor(activity.getResources().getColor(R.color.color_ffaf22));
        // For 3 users and 20 golds the text reads "收到3次赞赏 共20金币", with the count part in
        // color_aaaaaa and the gold part in color_ffaf22. The hint icon is cleared so a reused row
        // does not keep it.
        appreciateCount.setText(spannableBuilder.create());
        appreciateCount.setCompoundDrawables(null, null, null, null);
      }

      // Returning false leaves the touch unconsumed, so other handling on the icon still receives
      // it after onMessageTouch.
      appreciateIcon.setOnTouchListener((v, event) -> {
        if (adapter != null && adapter.getMessageCallback() != null) {
          adapter.getMessageCallback().onMessageTouch(v, event, message);
        }
        return false;
      });
      // Picture messages get no left padding; all other types get 5dp.
      if (TextUtils.equals(ImMessageUtil.getMessageTypeName(message), "PICTURE")) {
        appreciateLayout.setPadding(0, 0, 0, 0);
      } else {
        appreciateLayout.setPadding(CommonUtils.dpToPx(activity, 5.0F), 0, 0, 0);
      }
    } else {
      appreciateLayout.setVisibility(View.GONE);
    }
  }

  /**
   * 判断是否显示赞赏：聊天室中左侧的消息，且配置中包含该消息类型
   */
  private boolean isShowAppreciate(IMMessage message) {
    // Only ChatRoom messages from other users qualify. The init config must exist, the adapter
    // must have load-more enabled, and the message's type name must be in tip_news_chat.msg_types.
    if (message.getSessionType() == SessionTypeEnum.ChatRoom && isSelfMessage()) {
      // 先判断配置
      InitInfoBean.InitInfoDataBean initInfoDataBean =
          AppPreferences.getInstance(ApplicationManager.appContext).getInitInfoData();
      if (initInfoDataBean == null) {
        return false;
      }
      if (adapter != null && adapter.isLoadMoreEnabled()
          && initInfoDataBean.tip_news_chat != null && initInfoDataBean.tip_news_chat.msg_types
          != null && initInfoDataBean.tip_news_chat.msg_types.contains(
          ImMessageUtil.getMessageTypeName(message))) {

        // 非文本消息直接显示；文本消息需不是氛围消息且达到长度要求
        if (message.getMsgType() != MsgTypeEnum.text) {
          return true;
        }
        // A text message qualifies only if atmosphereTag is absent, null or does not parse as true
        // (case-insensitive, through string concatenation). It also needs the text left after both
        // EmojiTextHelper strips to reach text_len. With text_len 5, a stripped length of 4
        // returns false and 5 returns true.
        if (message.getRemoteExtension() == null
            || !message.getRemoteExtension().containsKey(
            "atmosphereTag")
            || message.getRemoteExtension().get("atmosphereTag")
            == null || !Boolean.parseBoolean(
            message.getRemoteExtension().get("atmosphereTag")
                + "")) {
          String text = EmojiTextHelper.stripPunctuation(
              EmojiTextHelper.stripBracketText(message.getContent()));
          if (text.length() >= initInfoDataBean.tip_news_chat.text_len) {
            return true;
          }
        }
      }

    }
    return false;
  }

  /**
   * 是否为显示在左侧的他人消息
   */
  protected boolean isSelfMessage() {
    // For locally inserted messages, those with isLocalMessage set, the uid in the remote info
    // decides: the result is true when it differs from the current user's uid. With no uid, the
    // isLocalMessage value parsed as a boolean is returned. Other messages give true unless they
    // are outgoing or come from the current NIM account, and any object that is not an IMMessage
    // gives false.
    if (message instanceof IMMessage) {
      IMMessage msg = (IMMessage) message;
      Map<String, Object> localExt = msg.getLocalExtension();
      if (localExt != null && localExt.containsKey("isLocalMessage")
          && localExt.get("isLocalMessage") != null) {
        String uid = ImMessageUtil.getRemoteInfoValue(msg, "uid");
        if (TextUtils.isEmpty(uid)) {
          try {
            return Boolean.parseBoolean(localExt.get(
                "isLocalMessage") + "");
          } catch (Exception e) {
            e.printStackTrace();
          }
          return false;
        } else {
          return !TextUtils.equals(uid,
              UserPrefs.getInstance(ApplicationManager.appContext).getUserUid());
        }
      } else {
        return !(msg.getDirect() == MsgDirectionEnum.Out || TextUtils.equals(
            msg.getFromAccount(),
            UserPrefs.getInstance(ApplicationManager.appContext).getNimId()));
      }
    }
    return false;
  }

  /**
   * Unchecked generic cast: the caller's target type must match the view with that id, or a
   * ClassCastException follows at the assignment.
   */
  public <T extends View> T findView(int id) {
    return itemView.findViewById(id);
  }

  /**
   * 设置 view 在父 FrameLayout 中的 layout_gravity
   *
   * @param view 目标view
   */
  public void setGravity(final View view, int androidGravity) {
    // Works only when the view's params are FrameLayout params. Any other type, or null params, is
    // caught and the gravity is left unchanged.
    try {
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
      layoutParams.gravity = androidGravity;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The width is the screen width minus 10dp on each side, so a 1080px screen with dimen_10_dp at
   * 30px gives 1020. Params are created when missing, or updated when present.
   */
  public void setFullWidth(View view) {
    int spaceWidth = (int) context.getResources().getDimension(R.dimen.dimen_10_dp);
    int maxWidth = AppConstants.screenWidth - spaceWidth * 2;
    ViewGroup.LayoutParams params = view.getLayoutParams();
    if (params == null) {
      params = new ViewGroup.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    } else {
      params.width = maxWidth;
      params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
    view.setLayoutParams(params);
  }

  /**
   * Requires FrameLayout params or none; any other params type throws ClassCastException on the
   * cast.
   */
  public void setContentWidth(View view) {
    int width = calcContentWidth();
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
    if (params == null) {
      params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    } else {
      params.width = width;
      params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
    view.setLayoutParams(params);
  }

  /**
   * Screen width minus 115dp: if dpToPx gives 345px on a 1080px screen, the content is 735px wide.
   */
  public int calcContentWidth() {
    return AppConstants.screenWidth - CommonUtils.dpToPx(context, 115.0F);
  }

  /**
   * Uses the same f6f6f6 color for all four color arguments, with 12dp as the last argument.
   */
  void setBackground(View view) {
    int color = this.activity.getResources().getColor(R.color.color_f6f6f6);
    CommonUtils.setStrokedBackground(view, 0, color, color, color, color, CommonUtils.dpToPx(
        activity, 12.0F));
  }
}
