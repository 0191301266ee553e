/*
 * Runs a one-to-one private message chat screen: it pages the conversation history from the server
 * into one list of rows, sends text and picture messages, shows pushed incoming messages, and lets
 * the user shield or report the other party. messageList is the single model behind the adapter,
 * holding time separators (type 0), tips (type 1), messages sent from this screen (type 2) and
 * messages whose sender is the other party (type 3). Outgoing messages are appended at once with
 * status 100 and kept in pendingMessages under their local id until a send callback updates them.
 * Background work such as picture caching, reporting and uploading hands its results back to the
 * UI thread through uiHandler and onMessage. History loads are gated by the loading flag and,
 * after the first page, by idle scrolling near the top of the list.
 */
package cn.ralvitor.ecalendar.tools.life.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.PrivateMessageInfoBean;
import cn.ralvitor.ecalendar.bean.net.PrivateMessageItemBean;
import cn.ralvitor.ecalendar.bean.net.PrivateMessageResponseBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.ListPopupMenu;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.PhotoUtil;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.eventbus.event.TabEvent;
import cn.ralvitor.ecalendar.manager.CalendarDatabaseManager;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.ImageUploader;
import cn.ralvitor.ecalendar.push.PushHelper;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.life.net.IllegalUserReporter;
import cn.ralvitor.ecalendar.tools.life.message.views.HeadLoadingView;
import cn.ralvitor.ecalendar.tools.life.message.views.PrivateMessageView;
import cn.ralvitor.ecalendar.tools.notebook.imagelvjing.DealImageActivity;
import cn.ralvitor.ecalendar.utils.JsonUtils;
import cn.lannenia.story.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class LifePrivateMessageChatActivity extends EFragmentActivity
    implements View.OnClickListener, HandlerUtils.MessageCallback {
  /**
   * Cached by onScroll and read by the idle-scroll check; the index counts the header view as
   * position 0.
   */
  private int firstVisibleItem;
  private Activity activity;
  private UserPrefs userAccount;
  /**
   * One-based history page number, incremented before each older page is requested and reset to 1
   * when the conversation changes.
   */
  private int page = 1;
  /**
   * Shared with the details loader from construction onward; onSuccess reads each loaded page from
   * this object rather than from its callback argument, so the loader must fill this same
   * instance.
   */
  private PrivateMessageInfoBean messageInfo = new PrivateMessageInfoBean();
  /**
   * Backs the adapter by reference, so rows added here appear after refreshAdapter; index 0 is the
   * oldest row shown.
   */
  private ArrayList<MessageItem> messageList = new ArrayList<MessageItem>();
  /**
   * Outgoing messages keyed by localMsgId while awaiting a result; an entry is removed only when
   * the server reports result 1, so failed and rejected messages stay here and can be resent.
   */
  private HashMap<String, MessageItem> pendingMessages = new HashMap<String, MessageItem>();
  private PrivateMessageListAdapter chatAdapter;
  private EditText inputEdit;
  private LoadingView loadingView;
  private boolean hasMore = false;
  private PrivateMessageDetailsLoader messageLoader;
  /**
   * Stays false until 400 ms after the first page is shown, so idle scroll events during the
   * initial layout cannot request page 2.
   */
  private boolean scrollLoadEnabled = false;
  private String avatar = "";
  private boolean receiverRegistered = false;
  private boolean isVip = false;
  private boolean isExpert = false;
  private HeadLoadingView headLoadingView;
  /**
   * Guards against a second history request while one is in flight. onSuccess and onError clear it, so a
   * request that never completes blocks further paging.
   */
  private boolean loading = false; // 占坑，防止重新加载
  /**
   * Starts true so that the first updateSendButton(false) call in initViews passes the
   * unchanged-state check and paints the disabled style.
   */
  private boolean sendEnabled = true;
  private Executor workExecutor;
  private Executor scheduledExecutor;
  private PrivateMessageSender messageSender;
  /**
   * One past the last visible list position (first plus visible count), used to decide whether a
   * pushed message should auto-scroll.
   */
  private int lastVisibleItem;
  private ImageView cameraView;
  private TextView sendView;
  private boolean shielded = false;
  private ETIconButtonTextView backButton;
  private ETIconButtonTextView moreButton;
  private ImageView darenView;
  private TextView titleView;
  private GifImageView vipView;
  /**
   * Set while a shield change is in flight; the success and error callbacks clear it.
   */
  private boolean shieldPending = false;
  private ShieldListLoader shieldManager;
  private ListPopupMenu moreMenu;
  private ListView chatList;
  private String userKey;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The layout must be set before initViews looks up views, and loadIntentExtras runs before
    // initViews because the title uses userName.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_private_message_chat);
    activity = this;
    loadIntentExtras();
    userAccount = UserPrefs.getInstance(activity);
    workExecutor = Executors.newCachedThreadPool();
    scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
    initViews();
    initLoaders();
    // Loads the newest page; -1 is passed as the cursor for the first request, while later pages
    // pass the server's nextCursor.
    loadMessages(page, -1);

    IntentFilter filter = new IntentFilter("cn.lannenia.story_ACTION_RECEIVE_PRIVATE_MESSAGE_PUSH");
    // On API 33 and later the receiver is registered as not exported, so only broadcasts from
    // inside the app reach it.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(pushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(pushReceiver, filter);
    }
    // Lets onDestroy unregister only a receiver that was actually registered.
    receiverRegistered = true;

    // Clears this user's push notifications 200 ms after start, using the userId read from the
    // intent extras.
    uiHandler.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            PushHelper.cancelNotificationsByTime(activity, userId);
          }
        },
        200);

    scheduleGestureCheck();
  }

  private void initViews() {
    LinearLayout ll_root = findViewById(R.id.ll_root);
    // Pages are only fetched when the list has settled (idle), more pages exist, no load is
    // running and the top three positions, header included, are in view; the header spinner is
    // shown before the request.
    applyGroupTheme(ll_root);

    backButton = findViewById(R.id.tv_back);
    backButton.setOnClickListener(this);
    titleView = findViewById(R.id.tv_title);
    titleView.setText(userName);

    moreButton = findViewById(R.id.tv_more);
    moreButton.setOnClickListener(this);
    CommonUtils.applyIconButtonStyle(backButton, this);
    CommonUtils.applyIconButtonStyle(moreButton, this);

    darenView = findViewById(R.id.iv_daren);
    vipView = findViewById(R.id.iv_vip);
    chatList = findViewById(R.id.lv_chat);
    headLoadingView = new HeadLoadingView(activity);
    chatList.addHeaderView(headLoadingView);
    headLoadingView.setVisibility(View.GONE);
    chatList.setOnScrollListener(
        new AbsListView.OnScrollListener() {
          @Override
          public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
              if (scrollLoadEnabled
                  && hasMore
                  && !loading
                  && firstVisibleItem <= 2) {
                headLoadingView.setVisibility(View.VISIBLE);

                page++;
                // Page 2 onward passes the cursor from the previous response, so the loader relies
                // on messageInfo.data already being set by an earlier success.
                loadMessages(page, messageInfo.data.nextCursor);
              }
            }
          }

          @Override
          public void onScroll(
              AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            LifePrivateMessageChatActivity.this.firstVisibleItem = firstVisibleItem;
            // Exclusive end index: with first 15 and 6 visible, lastVisibleItem is 21.
            lastVisibleItem = firstVisibleItem + visibleItemCount;
          }
        });
    loadingView = findViewById(R.id.loadingView);
    inputEdit = findViewById(R.id.edt_input);
    inputEdit.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {}

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString())) {
              updateSendButton(false);
            } else {
              updateSendButton(true);
            }
          }
        });
    inputEdit.setOnClickListener(this);
    cameraView = findViewById(R.id.iv_camera);
    cameraView.setOnClickListener(this);

    sendView = findViewById(R.id.tv_send);
    sendView.setOnClickListener(this);
    updateSendButton(false);

    // Returning false hides the keyboard on any touch without consuming the event, so the list
    // still scrolls normally.
    chatList.setOnTouchListener(
        new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            if (inputEdit != null) {
              CommonUtils.hideKeyboardForEdit(inputEdit);
            }
            return false;
          }
        });
  }

  /**
   * Builds the history loader and its callback, plus the text sender and shield loader that later
   * actions use.
   */
  private void initLoaders() {
    messageLoader = new PrivateMessageDetailsLoader(activity, messageInfo);
    messageLoader.setCallback(
        new RequestCollector.ExtendedListener() {

          @Override
          public void onStart() {}

          // Success path for one history page: updates shield and hasMore from the response,
          // converts the page to rows with time separators, prepends them, and on page 1 also sets
          // title badges and jumps to the bottom.
          @Override
          public void onSuccess(Object o) {
            loading = false;
            headLoadingView.setVisibility(View.GONE);
            loadingView.hideLoading();
            // An empty page still updates the shield and hasMore flags; only the first page adds a
            // tip row so the empty chat is not blank.
            if (messageInfo.data.list.isEmpty()) {
              shielded = messageInfo.data.shield == 2;
              hasMore = messageInfo.data.hasMore == 1;

              if (messageInfo.page == 1) {

                MessageItem item = new MessageItem();
                item.type = 1;
                item.message = null;
                item.itemId = System.currentTimeMillis();
                item.text = "可以开始发送消息了";
                // Inserted at index 0, the top of the list; its itemId is the current time since
                // it has no message.
                messageList.add(0, item);
                refreshAdapter();

                if (messageInfo.data.otherInfo != null) {
                  isExpert = messageInfo.data.otherInfo.expert == 1;
                  isVip = messageInfo.data.otherInfo.vip == 1;
                  updateTitleWidth();
                }
              }
              return;
            }
            shielded = messageInfo.data.shield == 2;
            hasMore = messageInfo.data.hasMore == 1;

            // Rows are built by walking the response from its last element to its first, so the
            // last element is shown first; the new batch is then prepended in that order.
            ArrayList<MessageItem> addItems = new ArrayList<MessageItem>();
            int lastIndex = messageInfo.data.list.size() - 1;
            long lastTime = 0;
            for (int i = lastIndex; i >= 0; i--) {
              // The first row built always gets a time separator; later rows get one only when
              // they follow the previous row by more than 30 minutes (1,800,000 ms), for example
              // 10:00 then 10:45 is a 2,700,000 ms gap and adds a separator.
              if (i == lastIndex) {
                addItems.add(createTimeMessage(messageInfo.data.list.get(i).sendTime));
              } else {
                if (lastTime != 0
                    && messageInfo.data.list.get(i).sendTime - lastTime > 30 * 60 * 1000) {
                  addItems.add(createTimeMessage(messageInfo.data.list.get(i).sendTime));
                }
              }
              MessageItem item = new MessageItem();
              item.message = messageInfo.data.list.get(i);
              // userId is the other party's id, so rows sent by them become type 3 and all others
              // type 2.
              item.type = item.message.userInfo.sender == userId ? 3 : 2;
              item.itemId = item.message.sendTime;
              // Remembered so the next row's gap is measured against this one.
              lastTime = item.itemId;
              addItems.add(item);
            }
            messageList.addAll(0, addItems);
            refreshAdapter();

            if (messageInfo.page == 1) {
              if (messageInfo.data.otherInfo != null) {
                isExpert = messageInfo.data.otherInfo.expert == 1;
                isVip = messageInfo.data.otherInfo.vip == 1;
                // userKey from the intent is kept when the response carries none.
                if (!TextUtils.isEmpty(messageInfo.data.otherInfo.userKey)) {
                  userKey = messageInfo.data.otherInfo.userKey;
                }
                updateTitleWidth();
              }

              // First page jumps to the last row; the header view makes this one row above the
              // very bottom in list terms.
              chatList.setSelection(messageList.size() - 1);
              uiHandler.postDelayed(
                  new Runnable() {
                    @Override
                    public void run() {
                      scrollLoadEnabled = true;
                    }
                  },
                  400);
            } else {
              // Older pages select position addItems.size(), with the header counted as position
              // 0, which keeps the rows the user was reading near where they were instead of
              // jumping to the top.
              chatList.setSelection(addItems.size());
            }
          }

          @Override
          public void onError(Object o) {
            // Clearing the flag here lets the next idle scroll retry the same page number, because
            // page has already been incremented.
            loading = false;
            headLoadingView.setVisibility(View.GONE);
            loadingView.hideLoading();
            MLog.e("加载私信消息列表失败");
          }

          @Override
          public void onCancel(Object o) {}

          @Override
          public void onProgress(Object o) {}

          @Override
          public void onRetry(Object o) {}
        });
    messageSender = new PrivateMessageSender(activity);
    shieldManager = new ShieldListLoader(activity);
  }

  /**
   * Sends a text payload asynchronously; the callbacks match the response to its row through
   * pendingMessages, so the row must be put there before this is called.
   */
  private void sendMessage(
      long userId, int type, String content, String height, String width, String localId) {
    messageSender.sendMessageAsync(
        userId,
        type,
        content,
        height,
        width,
        localId,
        new RequestCollector.ExtendedListener() {

          @Override
          public void onSuccess(Object o) {
            PrivateMessageResponseBean bean = (PrivateMessageResponseBean) o;
            // The row is found by the localMsgId echoed in the response; a missing entry means it
            // is no longer pending, and the result is ignored.
            MessageItem item = pendingMessages.get(bean.data.localMsgId);
            if (item == null) {
              return; // 已经不存在此条消息
            }
            // The raw result is stored first, so results other than 1 to 4 still leave the row
            // with that status.
            item.message.status = bean.data.result;
            if (bean.data.result == 1) {
              item.message.status = 1;
              // A delivered message is written to the session table before the pending entry is
              // removed, because recordMessage looks it up from there.
              recordMessage(pendingMessages.get(bean.data.localMsgId));
              pendingMessages.remove(bean.data.localMsgId);
              refreshAdapter();
            } else if (bean.data.result == 4
                || bean.data.result == 3
                || bean.data.result == 2) {
              // Results 2, 3 and 4 append a tip row with the server's text and scroll to the
              // bottom; the message stays pending.
              MessageItem m = createTipMessage(bean.data.message);
              messageList.add(m);
              refreshAdapter();
              uiHandler.sendEmptyMessage(5);
            }
          }

          @Override
          public void onStart() {}

          @Override
          public void onError(Object o) {
            // The error payload is used directly as the local id key.
            MessageItem item = pendingMessages.get((String) o);
            if (item == null) {
              return; // 已经不存在此条消息
            }
            // Status 101 is the value the failure paths set; the long-click handler offers resend
            // for any status other than 100 and 1.
            item.message.status = 101;
            refreshAdapter();
          }

          @Override
          public void onCancel(Object o) {}

          @Override
          public void onProgress(Object o) {}

          @Override
          public void onRetry(Object o) {}
        });
  }

  /**
   * Drops the call while a load is pending; the loader callbacks clear the flag.
   */
  private void loadMessages(int page, long nextCursor) {
    if (loading) { // 占坑，防止重新加载
      return;
    }
    loading = true;
    messageLoader.requestDetails(page, userId, nextCursor);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_more:
        {
          // The first entry toggles the shield state, so its label depends on the current shield
          // flag; the second always reports the user.
          String[] items;
          if (shielded) {
            items = new String[] {getString(R.string.cancel_shield), getString(R.string.jubao)};
          } else {
            items =
                new String[] {getString(R.string.shield_private_message), getString(R.string.jubao)};
          }
          moreMenu =
              new ListPopupMenu(
                  activity,
                  items,
                  new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                      if (position == 0) {
                        toggleShield();
                      } else if (position == 1) {
                        reportMessage();
                      }
                    }
                  });
          moreMenu.show(moreButton);
          break;
        }
      case R.id.tv_back:
        {
          exitActivity();
          break;
        }
      case R.id.iv_camera:
        {
          // Opens the image picker for up to 9 pictures; the result comes back to onActivityResult
          // with request code 100.
          Intent intent = new Intent(activity, DealImageActivity.class);
          intent.putExtra("actionType", 2);
          intent.putExtra("canselectPicNums", 9);
          startActivityForResult(intent, 100);
          CommonUtils.hideKeyboardForEdit(inputEdit);
          break;
        }
      case R.id.tv_send:
        {
          // Ignored while the input is empty, which afterTextChanged tracks through
          // updateSendButton.
          if (!sendEnabled) return;
          PrivateMessageItemBean bean = new PrivateMessageItemBean();
          // The local id joins the other party's id and the current millisecond, for example
          // userId 42 at millisecond 1000 gives "421000".
          bean.localMsgId = "" + userId + System.currentTimeMillis();
          bean.type = 1;
          bean.status = 100;
          bean.sendTime = System.currentTimeMillis();
          PrivateMessageItemBean.UserInfo uInfo = new PrivateMessageItemBean.UserInfo();
          uInfo.avatar = userAccount.getUserLogo();
          uInfo.name = userAccount.getUserNick();
          try {
            // A non-numeric own uid leaves sender at its default.
            uInfo.sender = Long.parseLong(userAccount.getUserUid());
          } catch (Exception e) {
          }
          bean.userInfo = uInfo;
          PrivateMessageItemBean.Message msg = new PrivateMessageItemBean.Message();
          msg.content = inputEdit.getText().toString();
          bean.message = msg;
          MessageItem item = new MessageItem();
          item.type = 2;
          item.message = bean;
          item.itemId = bean.sendTime;
          // The row is shown and registered as pending before the network call so that the send
          // callback can find it by local id.
          addMessage(item);
          pendingMessages.put(bean.localMsgId, item);
          refreshAdapter();
          // Scrolls to the bottom after 200 ms, giving the adapter time to lay out the new row.
          uiHandler.sendEmptyMessageDelayed(5, 200);
          // Text messages send "0" for both dimensions.
          sendMessage(userId, 1, msg.content, "0", "0", bean.localMsgId);
          // Clearing the input also disables the send button through the text watcher.
          inputEdit.setText("");
          break;
        }
      case R.id.edt_input:
        {
          // Delayed 200 ms so the scroll happens after the keyboard has resized the layout.
          uiHandler.postDelayed(
              new Runnable() {
                @Override
                public void run() {
                  chatList.setSelection(messageList.size() - 1);
                }
              },
              200);
          break;
        }
    }
  }

  /**
   * Only repaints when the state actually changes; enabled and disabled styles differ in stroke
   * and fill color.
   */
  private void updateSendButton(boolean enabled) {
    if (enabled == sendEnabled) {
      return;
    }
    sendEnabled = enabled;
    if (sendEnabled) {
      CommonUtils.setStrokedCornerBackground(
          sendView,
          0,
          getResources().getColor(R.color.trans),
          getResources().getColor(R.color.trans),
          getResources().getColor(R.color.color_55a4fc),
          getResources().getColor(R.color.blue),
          CommonUtils.dpToPx(this, 2));
    } else {
      CommonUtils.setStrokedCornerBackground(
          sendView,
          0,
          getResources().getColor(R.color.trans),
          getResources().getColor(R.color.trans),
          getResources().getColor(R.color.color_e6e6e6),
          getResources().getColor(R.color.color_e6e6e6),
          CommonUtils.dpToPx(this, 2));
    }
  }

  /**
   * Creates the adapter on first use with messageList by reference, and sets the keyword and
   * long-click listener only then; later calls just notify it of changes.
   */
  private void refreshAdapter() {
    if (chatAdapter == null) {
      chatAdapter = new PrivateMessageListAdapter(activity);
      chatAdapter.setKeyword(userKey);
      chatAdapter.setListener(messageClickListener);
      chatAdapter.setItems(messageList);
      chatList.setAdapter(chatAdapter);
    } else {
      chatAdapter.notifyDataSetChanged();
    }
  }

  @Override
  protected void onBeforeExit() {
    if (inputEdit != null) {
      CommonUtils.hideKeyboardForEdit(inputEdit);
    }
  }

  /**
   * Requests the opposite of the current shield state; the local flag flips only after the server
   * reports success.
   */
  private void toggleShield() {
    if (shieldPending) return;
    shieldPending = true;
    shieldManager.updateShieldStatus(
        "" + userId,
        !shielded,
        new RequestCollector.SimpleListener() {
          @Override
          public void onCancel(Object data) {
          }

          @Override
          public void onStart() {}

          @Override
          public void onSuccess(Object o) {
            // Flipped before the toast and tip, so both describe the new state.
            shielded = !shielded;
            CommonUtils.showToastCompat(activity, shielded ? "屏蔽成功" : "取消屏蔽成功");
            MessageItem m =
                createTipMessage(
                    shielded ? "已屏蔽对方私信,终止对话" : "已取消屏蔽对方私信,可以开始对话了");
            messageList.add(m);
            refreshAdapter();
            uiHandler.sendEmptyMessageDelayed(5, 200);
            shieldPending = false;
          }

          @Override
          public void onError(Object o) {
            // shielded is unchanged on failure, so the toast names the action that was attempted.
            CommonUtils.showToastCompat(activity, shielded ? "取消屏蔽失败,请重试" : "屏蔽失败,请重试");
            shieldPending = false;
          }
        });
  }

  /**
   * Runs the report request on the worker pool and hands its raw response text to onMessage as
   * msgReportResult.
   */
  private void reportMessage() {
    workExecutor.execute(
        new Runnable() {
          @Override
          public void run() {
            String result = new IllegalUserReporter().reportIllegalUser(activity, "" + userId);
            uiHandler.obtainMessage(6, result).sendToTarget();
          }
        });
  }

  /**
   * Handler message codes for onMessage; the literal 5 used elsewhere equals msgScrollToBottom,
   * and status 100 matches statusSending.
   */
  private final int statusSending = 100;
  private final int msgPictureReady = 3; // 图片压缩结束
  private final int msgSendFailed = 4; // 信息发送失败
  private final int msgScrollToBottom = 5; // 滚动到底部
  private final int msgReportResult = 6; // 举报消息
  private final int msgAppendMessage = 7; // 增加消息
  private final int msgRefresh = 8;
  private HandlerUtils.WeakHandler uiHandler = new HandlerUtils.WeakHandler(this);

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      // Handles only the picker launched with request code 100; a cancelled pick or empty list
      // does nothing.
      if (requestCode == 100 && data != null) {
        final ArrayList<String> pictures = data.getStringArrayListExtra("pictures");
        final ArrayList<Integer> orientations = data.getIntegerArrayListExtra("orientation");
        final int actionType = data.getIntExtra("actionType", 0);
        if (pictures != null && pictures.size() > 0) {
          workExecutor.execute(
              new Runnable() {
                @Override
                public void run() {
                  PhotoUtil photoUtil = new PhotoUtil();
                  // Declared outside the loop, so a picture with no matching orientation entry
                  // reuses the previous picture's orientation.
                  int orientation = 0;
                  for (int i = 0; i < pictures.size(); i++) {
                    if (orientations != null && i < orientations.size()) {
                      orientation = orientations.get(i);
                    }
                    String src = pictures.get(i);
                    long start = System.currentTimeMillis();
                    // The third argument is true only when the picker reported actionType 3.
                    String path = photoUtil.cacheNotebookPicture(src, orientation, actionType == 3);
                    long spend = System.currentTimeMillis() - start;
                    // Pads each picture's processing to at least 150 ms: a cache step of 40 ms
                    // sleeps a further 110 ms.
                    if (spend < 150) {
                      SystemClock.sleep(150 - spend);
                    }
                    if (!TextUtils.isEmpty(path)) {
                      BitmapFactory.Options options = new BitmapFactory.Options();
                      // Reads only the image dimensions without decoding pixels; they travel in
                      // arg1 and arg2 to become the message's width and height.
                      options.inJustDecodeBounds = true;
                      BitmapFactory.decodeFile(path, options);
                      Message msg = uiHandler.obtainMessage();
                      msg.arg1 = options.outWidth;
                      msg.arg2 = options.outHeight;
                      msg.what = msgPictureReady;
                      msg.obj = path;
                      uiHandler.sendMessage(msg);
                    }
                    // For actionType 1 or 4 the source file is deleted after caching, whether or
                    // not caching produced a path.
                    if (actionType == 1 || actionType == 4) {
                      File file = new File(src);
                      if (file.isFile() && file.exists()) {
                        file.delete();
                      }
                    }
                  }
                }
              });
        }
      }
    }
  }

  /**
   * Runs on the UI thread and is where background tasks and delayed actions change the list and
   * views.
   */
  @Override
  public void onMessage(Message msg) {
    switch (msg.what) {
      case msgRefresh:
        {
          refreshAdapter();
          break;
        }
      case msgAppendMessage:
        {
          // Computed before the new row is added: with 20 rows and one header, a lastVisibleItem
          // of 20 or more means the bottom one or two rows are in view, so the list follows the
          // new message.
          boolean smooth = lastVisibleItem >= messageList.size() - 1 + chatList.getHeaderViewsCount();
          MessageItem item = (MessageItem) msg.obj;
          // An empty list gets a time separator first, using the message's send time.
          if (messageList.size() == 0) {
            messageList.add(createTimeMessage(item.itemId));
          }
          messageList.add(item);
          refreshAdapter();
          Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
          // Alternating off and on durations in milliseconds; -1 plays the pattern once.
          long[] patter = {200, 200, 200, 200}; // 停止 开启 停止 开启
          vibrator.vibrate(patter, -1);
          if (smooth) {
            uiHandler.sendEmptyMessageDelayed(5, 100);
          }
          break;
        }
      case msgReportResult:
        {
          String result = (String) msg.obj;
          try {
            JSONObject object = new JSONObject(result);
            int status = object.optInt("status");
            // Status 1000 and 1005 each show their own toast; any other status, or a response that
            // is not valid JSON, shows the failure toast.
            if (status == 1000) {
              CommonUtils.showToastCompat(
                  activity, activity.getResources().getString(R.string.jubao_success));
            } else if (status == 1005) {
              CommonUtils.showToastCompat(
                  activity, activity.getResources().getString(R.string.jubao_exist));
            } else {
              CommonUtils.showToastCompat(
                  activity, activity.getResources().getString(R.string.jubao_failed));
            }
          } catch (Exception ex) {
            ex.printStackTrace();
            CommonUtils.showToastCompat(
                activity, activity.getResources().getString(R.string.jubao_failed));
          }
          break;
        }
      case msgScrollToBottom:
        {
          // The header offset is added so the last message row, not the row above it, is targeted.
          chatList.smoothScrollToPosition(chatList.getHeaderViewsCount() + messageList.size() - 1);
          break;
        }
      case msgSendFailed:
        {
          String localid = (String) msg.obj;
          MessageItem item = pendingMessages.get(localid);
          if (item != null) {
            // Marks a pending picture as failed after upload or send trouble; the refresh still
            // runs if the entry is gone.
            item.message.status = 101;
          }
          refreshAdapter();
          break;
        }
      case msgPictureReady:
        {
          String path = (String) msg.obj;
          // The picture row is added on the UI thread first and its local id is then used for the
          // upload.
          String localId = createPictureMessage(path, msg.arg1, msg.arg2);
          uploadImage(path, localId);
          break;
        }
    }
  }

  /**
   * Builds a pending type 2 picture row whose content is the local file path and whose dimensions
   * come from the cached image, adds it with addMessage, and returns its local id.
   */
  private String createPictureMessage(String path, int width, int height) {
    PrivateMessageItemBean bean = new PrivateMessageItemBean();
    bean.localMsgId = "" + userId + System.currentTimeMillis();
    bean.type = 2;
    bean.status = 100;
    bean.sendTime = System.currentTimeMillis();
    PrivateMessageItemBean.UserInfo uInfo = new PrivateMessageItemBean.UserInfo();
    uInfo.avatar = userAccount.getUserLogo();
    uInfo.name = userAccount.getUserNick();
    try {
      uInfo.sender = Long.parseLong(userAccount.getUserUid());
    } catch (Exception e) {
    }
    bean.userInfo = uInfo;
    PrivateMessageItemBean.Message msg = new PrivateMessageItemBean.Message();
    msg.content = path;
    msg.width = "" + width;
    msg.height = "" + height;
    bean.message = msg;
    MessageItem item = new MessageItem();
    item.type = 2;
    item.message = bean;
    item.itemId = bean.sendTime;
    addMessage(item);
    pendingMessages.put(bean.localMsgId, item);
    refreshAdapter();
    uiHandler.sendEmptyMessageDelayed(5, 200);
    return bean.localMsgId;
  }

  private long lastSendTime = 0;

  /**
   * Appends a row, inserting a time separator when it is the first message or follows the previous
   * message by more than 30 minutes; for example a last send at 12:00 and a new one at 12:31 adds
   * a separator, 12:20 does not.
   */
  private void addMessage(MessageItem item) {
    // 根据时间来判断是否应该发送时间消息
    if (lastSendTime == 0) {
      // lastSendTime is loaded lazily from the newest type 2 or 3 row; separators and tips are
      // skipped.
      for (int i = messageList.size() - 1; i >= 0; i--) {
        if (messageList.get(i).type == 2
            || messageList.get(i).type == 3) {
          lastSendTime = messageList.get(i).itemId;
          break;
        }
      }
    }
    if (lastSendTime == 0 || item.itemId - lastSendTime > 30 * 60 * 1000) {
      MessageItem timeMsg = createTimeMessage(item.itemId);
      messageList.add(timeMsg);
    }
    messageList.add(item);
    lastSendTime = item.itemId;
  }

  /**
   * Uploads run on the single-thread executor, so pictures are uploaded one at a time in the order
   * they were queued.
   */
  private void uploadImage(final String path, final String localId) {
    scheduledExecutor.execute(
        new Runnable() {
          @Override
          public void run() {
            boolean uploadSuc = false;
            try {
              ImageUploader mUploadImageUploader = new ImageUploader(activity);
              JSONObject object = mUploadImageUploader.upload(path);
              if (object != null && object.has("status")) {
                String status = object.optString("status");
                // Success needs status "1000" and a non-empty url; anything else, or an exception,
                // leaves uploadSuc false and the finally block posts msgSendFailed.
                if (TextUtils.equals(status, "1000")) {
                  String url = object.optString("url");

                  if (!TextUtils.isEmpty(url)) {
                    // If the send step throws, uploadSuc is never set and the picture is marked
                    // failed.
                    sendImageMessage(url, localId);
                    uploadSuc = true;
                  }
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
            } finally {
              if (!uploadSuc) {
                uiHandler.obtainMessage(msgSendFailed, localId).sendToTarget();
              }
            }
          }
        });
  }

  /**
   * Runs on the upload thread: it sends the uploaded url synchronously with the dimensions stored
   * on the pending row, then updates the row's status and posts UI work through the handler or
   * runOnUiThread.
   */
  private void sendImageMessage(final String url, final String localId) {
    MessageItem item = pendingMessages.get(localId);
    if (item == null || item.message == null || item.message.message == null) {
      return;
    }
    final PrivateMessageResponseBean response =
        messageSender.sendMessageSync(
            userId, 2, url, item.message.message.height, item.message.message.width, localId);

    // Looked up again after the blocking send, since the pending entry may have been removed
    // meanwhile.
    MessageItem item2 = pendingMessages.get(localId);
    if (item2 == null) {
      return; // 已经不存在此条消息
    }
    // A non-1000 response status marks the row failed; otherwise the result is handled as in the
    // text send callback.
    if (response.status != 1000) {
      item2.message.status = 101;
      uiHandler.sendEmptyMessage(msgRefresh);
    } else {
      item2.message.status = response.data.result;
      if (response.data.result == 1) {
        item2.message.status = 1;
        recordMessage(pendingMessages.get(response.data.localMsgId));
        pendingMessages.remove(response.data.localMsgId);
        uiHandler.sendEmptyMessage(msgRefresh);
      } else if (response.data.result == 4
          || response.data.result == 3
          || response.data.result == 2) {
        runOnUiThread(
            new Runnable() {
              @Override
              public void run() {
                MessageItem m = createTipMessage(response.data.message);
                messageList.add(m);
                refreshAdapter();
                uiHandler.sendEmptyMessage(5);
              }
            });
      }
    }
  }

  /**
   * Separator rows carry only a timestamp and no message.
   */
  private MessageItem createTimeMessage(long time) {
    MessageItem item = new MessageItem();
    item.type = 0;
    item.itemId = time;
    return item;
  }

  /**
   * Tip rows carry text and use the current time as their id.
   */
  private MessageItem createTipMessage(String msg) {
    MessageItem item = new MessageItem();
    item.type = 1;
    item.text = msg;
    item.itemId = System.currentTimeMillis();
    return item;
  }

  /**
   * Turns each pushed private message into an incoming (type 3) row and hands it to onMessage as
   * msgAppendMessage.
   */
  private BroadcastReceiver pushReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          if (intent != null) {
            String json = intent.getStringExtra("privateMessage");
            try {
              PrivateMessageItemBean bean =
                  JsonUtils.getGson().fromJson(json, PrivateMessageItemBean.class);
              // Only the last ten rows are scanned for an incoming message with the same
              // messageId; an older duplicate would be shown again.
              int queryCount = Math.min(10, messageList.size());
              for (int i = messageList.size() - 1;
                  i >= messageList.size() - queryCount; // 防止重复的消息，只检查最后最近的10条
                  i--) {
                if (messageList.get(i).type == 3
                    && messageList.get(i).message != null) {
                  if (messageList.get(i).message.messageId == bean.messageId) {
                    return;
                  }
                }
              }
              // Pushed messages are already delivered, so they are stored with status 1.
              bean.status = 1;
              MessageItem item = new MessageItem();
              item.message = bean;
              item.type = 3;
              item.itemId = bean.sendTime;
              uiHandler.obtainMessage(msgAppendMessage, item).sendToTarget();
            } catch (Exception e) {
            }
          }
        }
      };

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Clears the shared holder that loadIntentExtras set to the current user id.
    LastIdHolder.lastRefreshTime = 0;
    if (receiverRegistered) {
      unregisterReceiver(pushReceiver);
    }
  }

  /**
   * Updates the local session table with the other party's profile and a summary of the delivered
   * message; text uses its content, pictures a fixed placeholder, other types are skipped.
   */
  private void recordMessage(MessageItem item) {
    CalendarDatabaseManager manager = CalendarDatabaseManager.getInstance(activity);

    if (item == null || item.message == null) {
      return;
    }
    String msg = null;
    if (item.message.type == 1) {
      msg = item.message.message.content;
    } else if (item.message.type == 2) {
      msg = "[图片]";
    }
    if (msg == null) {
      return;
    }
    boolean result =
        manager.saveOrUpdateSession(
            userId, avatar, userName, msg, item.itemId, userKey); // 使用的是发送时间
    if (result) {
      // Posts a TabEvent for the third tab only when the database call reports success.
      org.greenrobot.eventbus.EventBus.getDefault().post(new TabEvent(TabEvent.TAB_THIRD));
    }
  }

  /**
   * Reads the other party's uid, name, avatar and key from the launching intent; a uid that is
   * missing or not a number leaves userId unchanged, and when that is 0 the activity exits.
   */
  private void loadIntentExtras() {
    String uid = getIntent().getStringExtra("uid");
    userName = getIntent().getStringExtra("name");
    avatar = getIntent().getStringExtra("avatar");
    userKey= getIntent().getStringExtra("userKey");
    try {
      userId = Long.parseLong(uid);
    } catch (Exception e) {
    }
    if (userId == 0) {
      exitActivity();
      return;
    }
    LastIdHolder.lastRefreshTime = userId;
  }

  private long userId;
  private String userName;
  private PrivateMessageView.OnMessageLongClickListener messageClickListener =
      new PrivateMessageView.OnMessageLongClickListener() {

        @Override
        public void onMessageLongClick(View v, int which, PrivateMessageItemBean bean) {
          // which 0 on a row whose status is neither 100 nor 1 offers resend; every other long
          // click copies the text of a TextView.
          if (which == 0 && bean != null && bean.status != 100 && bean.status != 1) { // 重发
            resendMessage(bean);
          } else { // 复制
            if (v instanceof TextView) {
              if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager cmb =
                    (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(((TextView) v).getText());
              } else {
                android.text.ClipboardManager cmb =
                    (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(((TextView) v).getText());
              }
              CommonUtils.showToastCompat(activity, getString(R.string.copy_succuss));
            }
          }
        }
      };

  /**
   * Limits the title width to the screen width less 88 dp, and 66 dp more or 46 dp more for each
   * visible badge; at density 3 on a 1080 px screen that is 816 px, then 618 px with the expert
   * badge and 480 px with both.
   */
  private void updateTitleWidth() {
    int margin = AppConstants.screenWidth - CommonUtils.dpToPx(activity, 88);
    if (isExpert) {
      darenView.setVisibility(View.VISIBLE);
      margin -= CommonUtils.dpToPx(activity, 66);
    } else {
      darenView.setVisibility(View.GONE);
    }
    if (isVip) {
      vipView.setVisibility(View.VISIBLE);
      margin -= CommonUtils.dpToPx(activity, 46);
    } else {
      vipView.setVisibility(View.GONE);
    }
    titleView.setText(userName);
    titleView.setMaxWidth(margin);
  }

  /**
   * Only messages still in pendingMessages can be resent; text is sent again with the same local
   * id, and pictures are uploaded again from their local path.
   */
  private void resendMessage(final PrivateMessageItemBean bean) {
    MessageItem item = pendingMessages.get(bean.localMsgId);
    if (item != null) {
      NoticeDialog dialog = new NoticeDialog(activity);
      dialog.setTitleText(getString(R.string.wenxintishi));
      dialog.setMessage(getString(R.string.need_resend_this_msg));
      dialog.setNegativeButton(getString(R.string.btn_cancel), null);
      dialog.setPositiveButton(
          getString(R.string.btn_ok),
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Reset to sending before the retry so the row shows progress and a second
              // long-click resend is not offered.
              bean.status = 100;
              refreshAdapter();
              if (bean.type == 1) {
                sendMessage(
                    userId,
                    bean.type,
                    bean.message.content,
                    bean.message.height,
                    bean.message.width,
                    bean.localMsgId);
              } else if (bean.type == 2) {
                uploadImage(bean.message.content, bean.localMsgId);
              }
            }
          });
      dialog.show();
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Reads the uid from the activity's current intent; when it matches the open conversation,
    // nothing is reset.
    String uid = getIntent().getStringExtra("uid");
    long tmp = 0;
    try {
      tmp = Long.parseLong(uid);
    } catch (Exception e) {
    }
    if (userId == tmp) {
      return;
    }
    loadIntentExtras();

    // Badges are cleared until the new conversation's first page supplies them.
    isExpert = false;
    isVip = false;

    updateTitleWidth();

    // The list is emptied and the adapter refreshed before page 1 of the new conversation is
    // requested.
    messageList.clear();
    refreshAdapter();
    loadingView.showLoading();

    inputEdit.setText("");

    page = 1;
    loadMessages(page, -1);

    uiHandler.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            PushHelper.cancelNotificationsByTime(activity, userId);
          }
        },
        200);
  }
}
