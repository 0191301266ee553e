/*
 * Shows one category of the user's messages, comment replies when source is 0 or follows and
 * praise when it is 1, in a list that can be edited. Rows are read from the local database one
 * page at a time. A single-thread executor fetches new messages from the server, stores them and
 * then reloads from page 1. Worker threads never touch views: they post numbered messages to
 * messageHandler, and onMessage applies them to myMessages, the adapter and the views on the main
 * thread. Edit mode reuses each bean's read flag as a selection mark, which the mark-as-read and
 * delete actions then act on.
 */
package cn.ralvitor.ecalendar.tools.life.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.MessageBean;
import cn.ralvitor.ecalendar.common.AnalyticsUtils;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.KeyboardListenRelativeLayout;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.eventbus.event.MessageChangedEvent;
import cn.ralvitor.ecalendar.manager.CalendarDatabaseManager;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.push.PushNotificationHandler;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtil;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.PostInteractionManager;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.ralvitor.ecalendar.tools.notebook.NoteCommunityApi;
import cn.ralvitor.ecalendar.view.EmptyView;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The handler callback interface lets the WeakHandler pass each posted message to onMessage.
 */
public class LifeMessageSecondActivity
  extends EFragmentActivity
  implements View.OnClickListener, HandlerUtils.MessageCallback
{
  public static final int TYPE_COMMENT = 0;
  public static final int TYPE_ATTENTION = 1;
  public static final int TYPE_PRAISE = 1;
  // handler message codes
  private final int MSG_HIDE_REPLY = 1;
  private final int MSG_SHOW_REPLY = 2;
  private final int MSG_DATA_LOADED = 3;
  private final int MSG_NO_DATA = 4;
  private final int MSG_DELETE_ITEM = 5;
  private final int MSG_REPLY_SUCCESS = 6;
  private final int MSG_SYNC_DONE = 7;
  private final int MSG_NO_MORE = 8;
  private final int MSG_NET_ERROR = 9;
  private final int MSG_SHOW_LOADING = 10;
  /**
   * Code 11 carries the earned credits in arg1 and arg2 and the task name in obj; the toast uses
   * obj and arg1.
   */
  private final int MSG_TASK_CREDITS = 11;
  private final int MSG_MARK_READ = 13;
  private final int MSG_MARK_READ_DONE = 14;
  private final int MSG_DELETE_DONE = 15;
  private final int MSG_UPDATE_SELECTION = 16;
  private final int MSG_SYNC_EMPTY = 17;
  private Button btnAllCheck;
  private ETIconButtonTextView btnBack;
  private Button btnDelete;
  private Button btnEdit;
  private Button btnRead;
  private Button btnSend;
  private RelativeLayout bottomEditLayout;
  /**
   * Read from the "come_from" extra; when it is 1, neither startup nor the refresh broadcast
   * starts a server request.
   */
  private int comeFrom;
  private CalendarDatabaseManager dbManager;
  private NoticeDialog dialog;
  private EditText editText_reply;
  private EmptyView emptyView;
  private ExecutorService executor;
  /**
   * Cleared on the first page that arrives in onMessage.
   */
  private boolean firstLoad = true;
  private TextView footTextView;
  /**
   * One-based page index passed to the local queries; 1 means reload from the top, which clears
   * myMessages when the page arrives and resets removed.
   */
  private int GetMessage = 1;
  /**
   * Becomes false when page 1 comes back empty; the next server request then shows the full
   * loading view through code 10.
   */
  private boolean hasLocalData = true;
  private Animation hideAnim;
  private boolean isAllSelected = false;
  private boolean isEditState = false;
  /**
   * Records the retryOnTap argument of showEmptyState; a tap on the empty view reloads local data
   * only while it is true.
   */
  private boolean isEmptyAccumulated = false;
  /**
   * Set from the size of the last page, true only for a full page of 20, and gates loading of the
   * next page.
   */
  private boolean isMore = true;
  /**
   * Blocks a second send and the long-press delete while a reply is in flight; codes 6, 3001 and
   * 3002 clear it.
   */
  private boolean isReplying = false;
  /**
   * Keyed by a message's localId and holding the time of its last reported exposure, read by
   * shouldReport.
   */
  private Hashtable<Integer, Long> lastClickTimes = new Hashtable<>();
  private LoadingViewBottom loadingBottomView;
  private Context mContext;
  private HandlerUtils.WeakHandler messageHandler = new HandlerUtils.WeakHandler(this);
  private ListView messageListView;
  private MessageAdapter messageadapter;
  /**
   * The same list object is handed to the adapter by setData, so changes to it show after
   * notifyDataSetChanged.
   */
  private ArrayList<MessageBean> myMessages = new ArrayList();
  /**
   * Number of rows selected in edit mode; the title shows it and it gates the read and delete
   * buttons.
   */
  private int newMessageCount = 0;
  private NoteCommunityApi noteManager;
  /**
   * Items gathered across a chain of full server pages and written to the database only when the
   * chain ends.
   */
  private ArrayList<MessageBean> pendingMessages = new ArrayList();
  /**
   * Largest createTime seen in the current chain, or 0 when no chain is running.
   */
  private long pendingLatest = 0L;
  /**
   * Registered in onCreate for one broadcast action; each broadcast starts a server request unless
   * comeFrom is 1.
   */
  private BroadcastReceiver refreshReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if (comeFrom != 1) {
        requestMessages();
      }
    }
  };
  /**
   * Count of local rows deleted since page 1 was last loaded, passed with the page index to the
   * page queries.
   */
  private int removed = 0;
  private KeyboardListenRelativeLayout replyLayout;
  /**
   * The message the reply bar answers, set by code 2 from a row's reply button.
   */
  private MessageBean replyMessage = new MessageBean();
  private LoadingView rlLoading;
  private PullToRefreshRelativeLayout rlRefreshLayout;
  private Animation showAnim;
  /**
   * firstVisibleItem plus visibleItemCount from the last scroll callback, one past the last
   * visible list position including the header.
   */
  private int size = 0;
  /**
   * Read from the "showType" extra; selects the queries, the sync type, the stored sync time and
   * the title.
   */
  private int source;
  private TextView tvTitle;
  
  /**
   * Grows the view from 0 to 44dp plus one pixel over 300 ms. The animation is built once and
   * keeps the view from the first call; both callers pass bottomEditLayout.
   */
  private void expandView(final View view)
  {
    // If dpToPx returns 88, the full height is 89 pixels.
    final int fullHeight = CommonUtils.dpToPx(mContext, 44.0F) + 1;
    if (showAnim == null)
    {
      showAnim = new Animation()
      {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
          // At time 0 the height is set to 0 before the view becomes visible, so it starts growing
          // from nothing.
          if (interpolatedTime == 0.0F)
          {
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
            view.requestLayout();
            return;
          }
          // With a full height of 89, interpolated time 0.5 gives (int) 44.5, which is 44 pixels.
          view.getLayoutParams().height = ((int)(fullHeight * interpolatedTime));
          view.requestLayout();
        }
        
        // Reporting true tells the framework the animation changes the view's bounds on each
        // frame.
        @Override
        public boolean willChangeBounds()
        {
          return true;
        }
      };
      showAnim.setDuration(300L);
    }
    view.startAnimation(showAnim);
  }
  
  /**
   * Shrinks the view from 44dp plus one pixel to nothing over 300 ms, then removes it from layout;
   * the animation object is cached like showAnim.
   */
  private void collapseView(final View view)
  {
    final int fullHeight = CommonUtils.dpToPx(mContext, 44.0F) + 1;
    if (hideAnim == null)
    {
      hideAnim = new Animation()
      {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
          // At the end the view is set to GONE and the last height is left as it is; expandView
          // resets it to 0 when it next starts.
          if (interpolatedTime == 1.0F)
          {
            view.setVisibility(View.GONE);
            return;
          }
          // With a full height of 89, interpolated time 0.25 gives (int) 66.75, which is 66
          // pixels.
          view.getLayoutParams().height = ((int)(fullHeight - fullHeight * interpolatedTime));
          view.requestLayout();
        }
        
        @Override
        public boolean willChangeBounds()
        {
          return true;
        }
      };
      hideAnim.setDuration(300L);
    }
    view.startAnimation(hideAnim);
  }
  
  /**
   * The layout must be set before initViews looks up its views, and the executor must exist before
   * requestMessages runs. Cached rows load first while the server request runs behind them.
   */
  private void init()
  {
    setContentView(R.layout.activity_life_message_second);
    mContext = this;
    dbManager = CalendarDatabaseManager.getInstance(mContext.getApplicationContext());
    // A single worker runs requests one after another, so the chained call in requestMessages
    // queues behind the current task and the pending fields see one request at a time.
    executor = Executors.newSingleThreadExecutor();
    initViews();
    loadLocalMessages();
    if (comeFrom != 1) {
      requestMessages();
    }
  }
  
  /**
   * Looks up the views and attaches the listeners; the list gets a 1-pixel header and two footers,
   * which shifts list positions against myMessages indexes.
   */
  private void initViews()
  {
    applyGroupTheme((RelativeLayout)findViewById(R.id.ll_root));
    rlRefreshLayout = ((PullToRefreshRelativeLayout)findViewById(R.id.rl_refresh_layout));
    tvTitle = ((TextView)findViewById(R.id.tv_title));
    updateTitle();
    btnBack = ((ETIconButtonTextView)findViewById(R.id.tv_back));
    btnBack.setOnClickListener(this);
    loadingBottomView = new LoadingViewBottom(mContext);
    loadingBottomView.setBackground(R.drawable.blank);
    loadingBottomView.setLoadingVisible(View.GONE);
    // The footer holds the bottom loading indicator, shown while another local page may exist.
    View footView = LayoutInflater.from(mContext).inflate(R.layout.footview_life, null);
    ((LinearLayout)footView.findViewById(R.id.ll_footview_life)).addView(loadingBottomView);
    footView.setOnClickListener(this);
    messageListView = ((ListView)findViewById(R.id.list_life_msg));
    messageListView.addFooterView(footView);
    // Zero-height spacer at the end of the list; toggleEditMode gives it 44dp while the bottom
    // edit bar is shown.
    footTextView = new TextView(mContext);
    footTextView.setHeight(0);
    messageListView.addFooterView(footTextView);
    // The header takes list position 0, so message i sits at list position i + 1; the scroll and
    // delete checks subtract for it.
    TextView headerView = new TextView(mContext);
    headerView.setHeight(1);
    messageListView.addHeaderView(headerView);
    rlRefreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener()
    {
      @Override
      public void onPullCancelled() {}
      
      @Override
      public void onRefresh()
      {
        // A pull-to-refresh starts a server sync, not just a local reload.
        LifeMessageSecondActivity.this.requestMessages();
      }
    });
    rlRefreshLayout.setListView(messageListView);
    rlRefreshLayout.setTextColorType(0);
    messageListView.setOnScrollListener(new AbsListView.OnScrollListener()
    {
      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
      {
        size = (firstVisibleItem + visibleItemCount);
      }
      
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState)
      {
        // State 0 is the idle state, so paging and exposure checks run only once scrolling stops.
        if (scrollState == 0)
        {
          // With 20 messages the list has the header at 0, messages at 1 to 20 and footers at 21
          // and 22; when the loading footer at 21 is the last visible row, size is 22 and 22 - 2 =
          // 20 >= 20, so page 2 loads.
          if ((size - 2 >= myMessages.size()) && (isMore))
          {
            GetMessage += 1;
            loadLocalMessages();
          }
          trackVisibleAds();
        }
      }
    });
    emptyView = ((EmptyView)findViewById(R.id.ll_nodata));
    emptyView.setOnClickListener(this);
    replyLayout = ((KeyboardListenRelativeLayout)findViewById(R.id.rl_reply));
    replyLayout.setVisibility(View.GONE);
    replyLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.KeyboardStateListener()
    {
      @Override
      public void onKeyboardStateChanged(int state)
      {
        // State -2 posts code 1, which hides the reply bar; other states are ignored.
        switch (state)
        {
        case -2: 
          messageHandler.sendEmptyMessage(1);
          break;
        default: 
          break;
        }
      }
    });
    btnSend = ((Button)findViewById(R.id.btn_send));
    btnSend.setOnClickListener(this);
    editText_reply = ((EditText)findViewById(R.id.editText_reply));
    rlLoading = ((LoadingView)findViewById(R.id.loadingView));
    btnEdit = ((Button)findViewById(R.id.btn_edit));
    btnEdit.setOnClickListener(this);
    bottomEditLayout = ((RelativeLayout)findViewById(R.id.rl_edit_content));
    btnRead = ((Button)findViewById(R.id.btn_read));
    btnRead.setOnClickListener(this);
    btnDelete = ((Button)findViewById(R.id.btn_delete));
    btnDelete.setOnClickListener(this);
    btnAllCheck = ((Button)findViewById(R.id.btn_all_check));
    btnAllCheck.setOnClickListener(this);
    CommonUtils.applyIconButtonStyle(btnBack, this);
    CommonUtils.applyTextViewStyle(tvTitle, this);
    CommonUtils.applyTextViewStyle(btnEdit, this);
  }
  
  /**
   * Reads one page on a new thread, not on the executor, and posts code 3 with the rows, code 4
   * when page 1 is empty, or code 8 when a later page is empty.
   */
  private void loadLocalMessages()
  {
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        // A reload from page 1 starts with no deleted rows to account for.
        if (GetMessage == 1) {
          removed = 0;
        }
        Cursor cursor = null;
        // A source other than 0 or 1 leaves cursor null, which follows the empty-page path.
        switch (source)
        {
        case 0: 
          cursor = dbManager.queryPushMessages(GetMessage, removed);
          break;
        case 1: 
          cursor = dbManager.queryPersonalMessages(GetMessage, removed);
          break;
        default: 
          break;
        }
        try
        {
          ArrayList messages = new ArrayList();
          if ((cursor != null) && (cursor.moveToFirst()))
          {
            hasLocalData = true;
            do
            {
              MessageBean bean = new MessageBean();
              bean.localId = cursor.getInt(0);
              // Column 1 holds the timestamp as text; Long.parseLong throws on a non-numeric
              // value, nothing here catches it, and the finally block still closes the cursor.
              bean.timestamp = Long.parseLong(cursor.getString(1));
              bean.position = cursor.getInt(2);
              bean.createTime = cursor.getLong(3);
              bean.version = cursor.getInt(4);
              String json = cursor.getString(5);
              bean.msgType = cursor.getInt(6);
              bean.actionType = cursor.getString(7);
              bean.fromJson(json);
              // extraInfo holds the display text of createTime relative to now.
              bean.extraInfo = CommonUtils.formatRelativeTime(bean.createTime);
              messages.add(bean);
            } while (cursor.moveToNext());
            // The whole page goes over in one message, so the main thread appends it in a single
            // step.
            messageHandler.obtainMessage(3, messages).sendToTarget();
          }
          else
          {
            // An empty page stops the scroll listener from asking for further pages.
            isMore = false;
            if (GetMessage == 1)
            {
              hasLocalData = false;
              messageHandler.sendEmptyMessage(4);
            }
            else
            {
              messageHandler.sendEmptyMessage(8);
            }
          }
        }
        finally
        {
          if (cursor != null) {
            cursor.close();
          }
        }
      }
    }).start();
  }
  
  /**
   * On the executor: checks the network, requests messages newer than the stored sync time, and
   * chains requests while pages come back full. The gathered items are then stored, the sync time
   * is saved and code 7 reloads page 1 from the database.
   */
  private void requestMessages()
  {
    executor.execute(new Runnable()
    {
      @Override
      public void run()
      {
        if (!CommonUtils.isNetworkAvailable(mContext))
        {
          // Without a network, code 9 shows the error and resets the pull-to-refresh.
          messageHandler.sendEmptyMessage(9);
          return;
        }
        // The full-screen loading view appears only when there are no local rows to show
        // meanwhile.
        if (!hasLocalData) {
          messageHandler.sendEmptyMessage(10);
        }
        if (noteManager == null) {
          noteManager = NoteCommunityApi.getInstance();
        }
        String lastTime = "";
        String type = "";
        // Each category keeps its own sync time; a source other than 0 or 1 sends empty type and
        // time strings.
        if (source == 0)
        {
          type = "COMMENT_REPLY";
          lastTime = dataManager.getCommentMsgTime();
        }
        else if (source == 1)
        {
          type = "ATTENTION_PRAISE";
          lastTime = dataManager.getAttentionMsgTime();
        }
        // Within a chain, the next request uses the newest createTime from the batch just received
        // in place of the stored time.
        if (pendingLatest > 0L) {
          lastTime = String.valueOf(pendingLatest);
        }
        ArrayList<MessageBean> list = noteManager.getMessageList(mContext, lastTime, type);
        if (list != null)
        {
          int i = 0;
          if (list.size() > 0)
          {
            // The sync time kept for the next request is the largest createTime in this response,
            // not the time of the last item. It is saved once the batch is stored. For example,
            // createTimes 500, 900 and 700 keep "900".
            long latest = 0L;
            for (int j = 0; j < list.size(); j++)
            {
              if (latest < list.get(j).createTime) {
                latest = list.get(j).createTime;
              }
            }
            pendingLatest = latest;
          }
          // Full pages are gathered and written once the chain ends, not stored one at a time.
          pendingMessages.addAll(list);
          // a full page means the server may have more, so keep fetching before storing
          if (list.size() >= 30)
          {
            // Queues a new task behind this one; pages of 30, 30 and 12 make three requests and
            // store all 72 items after the third.
            requestMessages();
          }
          else if (pendingMessages.size() > 0)
          {
            int count = pendingMessages.size();
            for (; i < count; i++)
            {
              MessageBean bean = pendingMessages.get(i);
              // Items with position 8 are not written to the database.
              if (bean.position == 8)
              {
                if (bean.postId != 0L) {
                  String str = "" + bean.postId;
                }
              }
              else
              {
                // The timestamp is saved as text, matching the column loadLocalMessages reads back
                // with Long.parseLong.
                dbManager.saveMessage("" + bean.timestamp, bean.position, bean.createTime, bean.version, bean.toJson(), bean.msgType, bean.actionType, "");
              }
            }
            // The sync time is saved only after every item of the chain has been written.
            switch (source)
            {
            case 0: 
              dataManager.setCommentMsgTime(String.valueOf(pendingLatest));
              break;
            case 1: 
              dataManager.setAttentionMsgTime(String.valueOf(pendingLatest));
              break;
            default: 
              break;
            }
            // Clearing the chain state makes the next refresh start from the stored sync time
            // again.
            pendingLatest = 0L;
            pendingMessages.clear();
            messageHandler.sendEmptyMessage(7);
          }
          else
          {
            // No new items and nothing gathered: code 17 hides loading and shows the empty state
            // with retry.
            messageHandler.sendEmptyMessage(17);
          }
        }
        else
        {
          // A null list means the request failed; code 1003 shows the failure text.
          messageHandler.sendEmptyMessage(1003);
        }
      }
    });
  }
  
  /**
   * On a worker thread, writes the status of each selected row whose version is 1 and sets that
   * version to 2. It clears every selection flag, then code 14 leaves edit mode.
   */
  private void markAllAsRead()
  {
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        for (int j = 0; j < myMessages.size(); j++)
        {
          MessageBean bean = myMessages.get(j);
          // In this class read marks a row as selected in edit mode, as set by ItemClickListener
          // and setAllSelected.
          if ((bean.read) && (bean.version == 1))
          {
            dbManager.setMessageStatusById(bean.localId);
            bean.version = 2;
            trackAction(bean, "markAsRead");
          }
          bean.read = false;
        }
        messageHandler.sendEmptyMessage(14);
      }
    }).start();
  }
  
  /**
   * Collects the selected messages on the main thread and deletes their rows in the background.
   * Message 15 then removes them from myMessages and increases removed by the same count so later
   * page queries skip the rows that are gone.
   */
  private void deleteSelected()
  {
    // Built on the calling thread as its own list, so later changes to myMessages do not change
    // what the worker deletes.
    final ArrayList<MessageBean> selected = new ArrayList<MessageBean>();
    for (int j = 0; j < myMessages.size(); j++) {
      if (myMessages.get(j).read) {
        selected.add(myMessages.get(j));
      }
    }
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        for (int j = 0; j < selected.size(); j++)
        {
          MessageBean bean = selected.get(j);
          dbManager.deleteMessage(bean.localId);
          trackAction(bean, "delete");
        }
        // Code 15 gets the same list to remove from myMessages and to count into removed.
        messageHandler.obtainMessage(15, selected).sendToTarget();
      }
    }).start();
  }
  
  /**
   * Selects or clears every loaded row and sets the selected count to match.
   */
  private void setAllSelected(boolean selected)
  {
    for (int j = 0; j < myMessages.size(); j++) {
      myMessages.get(j).read = selected;
    }
    if (selected) {
      newMessageCount = myMessages.size();
    } else {
      newMessageCount = 0;
    }
    // Code 16 runs after this method returns and updates the title and button states from
    // newMessageCount.
    messageHandler.sendEmptyMessage(16);
    if (messageadapter != null) {
      messageadapter.notifyDataSetChanged();
    }
  }
  
  /**
   * On a new thread, posts the reply. Status 1000 posts code 6 and, when credits are above 0, code
   * 11. Any other status posts 3001 with that status, an empty response posts 3002, and a parse
   * error posts 3001 with no status.
   */
  private void sendReply(final String content, final String postId, final String commentId, final String baseCommentId)
  {
    new Thread()
    {
      @Override
      public void run()
      {
        try
        {
          isReplying = true;
          // The network call runs on this thread, off the main thread.
          String response = PostInteractionManager.getInstance().sendReply(mContext, content, postId, commentId, baseCommentId);
          if (!TextUtils.isEmpty(response))
          {
            JSONObject json = new JSONObject(response);
            if (json.optInt("status") == 1000)
            {
              messageHandler.sendEmptyMessage(6);
              JSONObject data = json.optJSONObject("data");
              if (data != null)
              {
                String taskName = data.optString("task_name");
                int credits = data.optInt("credits");
                if (credits > 0) {
                  messageHandler.obtainMessage(11, credits, credits, taskName).sendToTarget();
                }
              }
            }
            else
            {
              messageHandler.obtainMessage(3001, Integer.valueOf(json.optInt("status"))).sendToTarget();
            }
          }
          else
          {
            messageHandler.sendEmptyMessage(3002);
          }
        }
        catch (JSONException e)
        {
          e.printStackTrace();
          messageHandler.sendEmptyMessage(3001);
        }
      }
    }.start();
  }
  
  // an exposure is reported at most once every 10 seconds per message
  private boolean shouldReport(int messageId)
  {
    if (lastClickTimes.containsKey(Integer.valueOf(messageId)))
    {
      long lastTime = lastClickTimes.get(Integer.valueOf(messageId)).longValue();
      if (System.currentTimeMillis() - lastTime > 10000L)
      {
        lastClickTimes.put(Integer.valueOf(messageId), Long.valueOf(System.currentTimeMillis()));
        return true;
      }
      return false;
    }
    lastClickTimes.put(Integer.valueOf(messageId), Long.valueOf(System.currentTimeMillis()));
    return true;
  }
  
  /**
   * Mode 0 asks to mark the selection as read and mode 1 asks to delete it. The dialog is shared
   * with the long-press delete, so its title, text and positive action are set again on each call;
   * the cancel button is set once when the dialog is created.
   */
  private void showConfirmDialog(int mode)
  {
    if (dialog == null)
    {
      dialog = new NoticeDialog(mContext);
      dialog.setNegativeButton(getString(R.string.btn_cancel), null);
    }
    if (mode == 0)
    {
      dialog.setTitleText(getString(R.string.msg_mark_2read2));
      dialog.setMessage(getString(R.string.msg_2read_selected));
      dialog.setPositiveButton(getString(R.string.btn_ok), new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          markAllAsRead();
        }
      });
    }
    else if (mode == 1)
    {
      dialog.setTitleText(getString(R.string.btn_delete));
      dialog.setMessage(getString(R.string.msg_2delete_selected));
      dialog.setPositiveButton(getString(R.string.btn_ok), new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          deleteSelected();
        }
      });
    }
    dialog.show();
  }
  
  /**
   * Shows the empty view only when nothing is loaded, then creates the adapter or refreshes it
   * with myMessages.
   */
  private void showEmptyState(boolean retryOnTap, String extraText)
  {
    isEmptyAccumulated = retryOnTap;
    if (myMessages.size() <= 0)
    {
      emptyView.setVisibility(View.VISIBLE);
      emptyView.setEmptyExtraText(extraText);
      // With no rows there is nothing to edit, so the edit button is hidden.
      btnEdit.setVisibility(View.GONE);
    }
    else
    {
      emptyView.setVisibility(View.GONE);
    }
    if (messageadapter == null)
    {
      messageadapter = new MessageAdapter();
      messageadapter.setData(myMessages);
      messageListView.setAdapter(messageadapter);
    }
    else
    {
      messageadapter.setData(myMessages);
      messageadapter.notifyDataSetChanged();
    }
  }
  
  /**
   * Switches edit mode on or off. Rows are rebound either way because bindMessage receives
   * isEditState.
   */
  private void toggleEditMode()
  {
    if (!isEditState)
    {
      isEditState = true;
      // The reply keyboard is closed so it does not cover the edit bar.
      CommonUtils.hideKeyboardForEdit(editText_reply);
      expandView(bottomEditLayout);
      // Keeps the last rows reachable above the 44dp edit bar.
      footTextView.setHeight(CommonUtils.dpToPx(mContext, 44.0F));
      btnEdit.setText(R.string.finish);
      if (messageadapter != null)
      {
        messageadapter.setData(myMessages);
        messageadapter.notifyDataSetChanged();
      }
      messageHandler.sendEmptyMessage(16);
      return;
    }
    // Queued messages run after this method returns, so every code 16 posted here or by
    // setAllSelected sees isEditState false and leaves the restored title alone.
    isEditState = false;
    setAllSelected(false);
    collapseView(bottomEditLayout);
    footTextView.setHeight(0);
    btnEdit.setText(R.string.btn_edit);
    newMessageCount = 0;
    updateTitle();
    if (messageadapter != null)
    {
      messageadapter.setData(myMessages);
      messageadapter.notifyDataSetChanged();
    }
    messageHandler.sendEmptyMessage(16);
  }
  
  /**
   * Sets the fixed title text for source 0 or 1; any other source leaves the text from the layout.
   */
  private void updateTitle()
  {
    switch (source)
    {
    case 0: 
      tvTitle.setText("评论回复");
      break;
    case 1: 
      tvTitle.setText("关注点赞");
      break;
    default: 
      break;
    }
  }
  
  /**
   * Exposure is measured inside a band from the status bar plus 48dp down to the screen bottom,
   * less 44dp while the edit bar is shown; any exception is printed and skipped.
   */
  private void trackVisibleAds()
  {
    try
    {
      int top = CommonUtils.getStatusBarHeight(mContext) + CommonUtils.dpToPx(mContext, 48.0F);
      int bottom;
      if (isEditState) {
        bottom = AppConstants.screenHeight - CommonUtils.dpToPx(mContext, 44.0F);
      } else {
        bottom = AppConstants.screenHeight;
      }
      ExposureUtil.reportExposure(messageListView, top, bottom);
      checkItemExposure(messageListView, top, bottom);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Picks the analytics category. "reply" is always lifeCircle. Rows with localFlag 2 report login
   * or unsync at position 3, depending on whether a uid is stored, and weather at position 4; at
   * other positions they report nothing. Otherwise msgType 8 reports promote and every other type
   * lifeCircle. Example: a "view" on a row with localFlag 0 and msgType 8 goes to promote.
   */
  private void trackAction(MessageBean bean, String action)
  {
    if (bean == null) {
      return;
    }
    if (TextUtils.equals(action, "reply"))
    {
      AnalyticsUtils.reportMessage(mContext, "lifeCircle", action);
    }
    else if (bean.localFlag == 2)
    {
      if (bean.position == 3)
      {
        if (TextUtils.isEmpty(UserPrefs.getInstance(mContext).getUid())) {
          AnalyticsUtils.reportMessage(mContext, "login", action);
        } else {
          AnalyticsUtils.reportMessage(mContext, "unsync", action);
        }
      }
      else if (bean.position == 4)
      {
        AnalyticsUtils.reportMessage(mContext, "weather", action);
      }
    }
    else if (bean.msgType != 8)
    {
      AnalyticsUtils.reportMessage(mContext, "lifeCircle", action);
    }
    else
    {
      AnalyticsUtils.reportMessage(mContext, "promote", action);
    }
  }
  
  /**
   * Only visible item views whose tag is a LifeMessageViewHolder are examined. A "view" event is
   * recorded only for ETADLayout rows that are exposed within the band and that pass the
   * per-message rate limit.
   */
  private void checkItemExposure(ViewGroup listView, int top, int bottom)
  {
    // A null group reports nothing; the loop walks only the child views currently laid out.
    if (listView == null) {
      return;
    }
    try
    {
      int childCount = listView.getChildCount();
      for (int j = 0; j < childCount; j++)
      {
        View childAt = listView.getChildAt(j);
        // Header and footer views have no LifeMessageViewHolder tag, so only message rows pass.
        if ((childAt.getVisibility() == View.VISIBLE) && ((childAt instanceof ViewGroup)) && (childAt.getTag() != null) && ((childAt.getTag() instanceof LifeMessageViewHolder)))
        {
          MessageBean bean = ((LifeMessageViewHolder)childAt.getTag()).getMessage();
          if (((childAt instanceof ETADLayout)) && (((ETADLayout)childAt).isLocationVisible(top, bottom)) && (shouldReport(bean.localId))) {
            trackAction(bean, "view");
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Handles the back button, empty view, send, edit, read, delete and select-all buttons.
   */
  @Override
  public void onClick(View v)
  {
    if (v == btnBack)
    {
      if (!isEditState)
      {
        // fromPush and appManager come from the base activity; MainActivity opens first when the
        // page was not opened from a push and no activity count remains.
        if ((!fromPush) && (appManager.getActivityCount() <= 0)) {
          startActivity(new Intent(this, MainActivity.class));
        }
        exitActivity();
      }
      else
      {
        toggleEditMode();
      }
    }
    else if (v == emptyView)
    {
      // Retries only when the last empty state allowed it, for example after a network error.
      if (!isEmptyAccumulated) {
        return;
      }
      loadLocalMessages();
    }
    else if (v == btnSend)
    {
      if (isReplying) {
        return;
      }
      if (TextUtils.isEmpty(editText_reply.getText().toString().trim()))
      {
        CommonUtils.showToastCompat(mContext, getResources().getString(R.string.life_msg_reply_temp));
        return;
      }
      // A baseCommentId of 0 or less is sent as an empty string.
      String baseCommentId = replyMessage.baseCommentId > 0 ? "" + replyMessage.baseCommentId : "";
      sendReply(editText_reply.getText().toString().trim(), "" + replyMessage.postId, "" + replyMessage.commentId, baseCommentId);
    }
    else if (v == btnEdit)
    {
      toggleEditMode();
    }
    else if (v == btnRead)
    {
      // The confirm dialog opens only when at least one row is selected.
      if (newMessageCount != 0) {
        showConfirmDialog(0);
      }
    }
    else if (v == btnDelete)
    {
      if (newMessageCount != 0) {
        showConfirmDialog(1);
      }
    }
    else if (v == btnAllCheck)
    {
      // Flips the stored state and applies it to every row; code 16 then sets the flag again from
      // the actual count.
      isAllSelected = (!isAllSelected);
      if (isAllSelected)
      {
        setAllSelected(true);
        return;
      }
      setAllSelected(false);
    }
  }
  
  /**
   * Reads source and comeFrom before init, since updateTitle, loadLocalMessages and
   * requestMessages read them.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    source = getIntent().getIntExtra("showType", 0);
    comeFrom = getIntent().getIntExtra("come_from", 0);
    // Records the time this category was opened.
    switch (source)
    {
    case 0: 
      dataManager.setRefreshCommentMsgTime(System.currentTimeMillis());
      break;
    case 1: 
      dataManager.setRefreshAttentionMsgTime(System.currentTimeMillis());
      break;
    default: 
      break;
    }
    init();
    // The receiver and EventBus are registered after init, so neither can call requestMessages or
    // loadLocalMessages before the executor and views exist.
    IntentFilter filter = new IntentFilter();
    filter.addAction("cn.lannenia.story_ACTION_RECEIVE_SYS_FEEDBACK_MSG");
    registerReceiver(refreshReceiver, filter);
    EventBus.getDefault().register(this);
  }
  
  @Override
  protected void onDestroy()
  {
    // Unregisters the receiver and the EventBus subscriber added in onCreate before the base class
    // tears down.
    CommonUtils.hideKeyboardForEdit(editText_reply);
    EventBus.getDefault().unregister(this);
    unregisterReceiver(refreshReceiver);
    super.onDestroy();
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // In edit mode, Back only leaves edit mode.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      // Returns true in both branches, so the system back action never runs for this key.
      if (isEditState)
      {
        toggleEditMode();
      }
      else
      {
        if ((!fromPush) && (appManager.getActivityCount() <= 0)) {
          startActivity(new Intent(this, MainActivity.class));
        }
        exitActivity();
      }
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
  
  /**
   * Runs on the main thread for every code posted to messageHandler and is the only place that
   * changes views after loading.
   */
  @Override
  public void onMessage(Message msg)
  {
    switch (msg.what)
    {
    case 1: 
      replyLayout.setVisibility(View.GONE);
      break;
    case 2: 
      // Opens the reply bar for the tapped row. The hint ends with that row's nick, and a version
      // 1 row is marked read. The adapter exists here because the tap came from one of its rows.
      replyMessage = ((MessageBean)msg.obj);
      editText_reply.setHint(getResources().getString(R.string.life_msg_reply) + replyMessage.nick);
      replyLayout.setVisibility(View.VISIBLE);
      CommonUtils.showKeyboard(editText_reply);
      if (replyMessage.version == 1)
      {
        dbManager.setMessageStatusById(replyMessage.localId);
        replyMessage.version = 2;
        messageadapter.setData(myMessages);
        messageadapter.notifyDataSetChanged();
      }
      break;
    case 3: 
    {
      btnEdit.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);
      ArrayList messages = (ArrayList)msg.obj;
      // Page 1 replaces the list, resets a running pull-to-refresh and, 500 ms later, checks
      // exposure through code 18.
      if (GetMessage == 1)
      {
        myMessages.clear();
        messageHandler.sendEmptyMessageDelayed(18, 500L);
        if (rlRefreshLayout.isRefreshing()) {
          rlRefreshLayout.resetPosition();
        }
        switch (source)
        {
        case 0: 
          // The first row's createTime is stored as this category's latest message time.
          dataManager.setLatestMsgTime4CommentAndReply(((MessageBean)messages.get(0)).createTime);
          break;
        case 1: 
          dataManager.setLatestMsgTime4FocusAndPraise(((MessageBean)messages.get(0)).createTime);
          break;
        default: 
          break;
        }
      }
      if (firstLoad) {
        firstLoad = false;
      }
      // A page of 20 keeps paging and shows the loading footer; a page of 13 ends paging and hides
      // it.
      if (messages.size() >= 20) {
        isMore = true;
      } else {
        isMore = false;
      }
      if (isMore) {
        loadingBottomView.setLoadingVisible(View.VISIBLE);
      } else {
        loadingBottomView.setLoadingVisible(View.GONE);
      }
      myMessages.addAll(messages);
      if (messageadapter == null)
      {
        messageadapter = new MessageAdapter();
        messageadapter.setData(myMessages);
        messageListView.setAdapter(messageadapter);
      }
      else
      {
        messageadapter.setData(myMessages);
        messageadapter.notifyDataSetChanged();
      }
      // New rows change whether the selection covers every row, so the title and select-all label
      // are refreshed.
      if (isEditState) {
        messageHandler.sendEmptyMessage(16);
      }
      break;
    }
    // Page 1 was empty: edit mode is left, editing is hidden and the empty view shows with no
    // retry on tap.
    case 4: 
      if (isEditState) {
        toggleEditMode();
      }
      btnEdit.setVisibility(View.GONE);
      loadingBottomView.setLoadingVisible(View.GONE);
      showEmptyState(false, getResources().getString(R.string.life_msgget_nodata));
      if (rlRefreshLayout.isRefreshing()) {
        rlRefreshLayout.resetPosition();
      }
      break;
    case 5: 
    {
      // The index is the adapter position saved by ItemLongClickListener, which is also the index
      // into myMessages.
      int index = ((Integer)msg.obj).intValue();
      int localId = myMessages.get(index).localId;
      trackAction(myMessages.get(index), "delete");
      // removed counts this row so the next page query accounts for it.
      removed += 1;
      dbManager.deleteMessage(localId);
      myMessages.remove(index);
      if (messageadapter == null)
      {
        messageadapter = new MessageAdapter();
        messageadapter.setData(myMessages);
        messageListView.setAdapter(messageadapter);
      }
      else
      {
        messageadapter.setData(myMessages);
        messageadapter.notifyDataSetChanged();
      }
      CommonUtils.showToastCompat(mContext, getString(R.string.delete_my_thread_success));
      // With every row gone, the list reloads from page 1, which also resets removed.
      if (myMessages.size() == 0)
      {
        GetMessage = 1;
        loadLocalMessages();
        break;
      }
      // Example: 19 rows remain and the last visible list position is 20, so 20 - 1 = 19 >= 19
      // and, if isMore, the next page loads.
      if ((messageListView.getLastVisiblePosition() - 1 >= myMessages.size()) && (isMore))
      {
        GetMessage += 1;
        loadLocalMessages();
      }
      break;
    }
    case 6: 
      isReplying = false;
      CommonUtils.showToastCompat(mContext, getResources().getString(R.string.life_msg_reply_success));
      CommonUtils.hideKeyboardForEdit(editText_reply);
      editText_reply.setText("");
      break;
    // New rows were stored, so the list reloads from page 1 and edit mode is left before the rows
    // change.
    case 7: 
      isEmptyAccumulated = false;
      rlLoading.setVisibility(View.GONE);
      emptyView.setVisibility(View.GONE);
      if (rlRefreshLayout != null) {
        rlRefreshLayout.resetPosition();
      }
      GetMessage = 1;
      loadLocalMessages();
      if (isEditState) {
        toggleEditMode();
      }
      break;
    // A later page was empty; the empty view appears only when no rows are loaded, and a tap then
    // retries.
    case 8: 
      loadingBottomView.setLoadingVisible(View.GONE);
      showEmptyState(true, getResources().getString(R.string.life_msgget_nodata));
      break;
    case 9: 
      if (rlRefreshLayout != null) {
        rlRefreshLayout.resetPosition();
      }
      showEmptyState(true, getResources().getString(R.string.net_error));
      CommonUtils.showToastCompat(mContext, getResources().getString(R.string.net_error));
      break;
    // Posted only when hasLocalData is false.
    case 10: 
      rlLoading.setVisibility(View.VISIBLE);
      break;
    case 11: 
      CommonUtils.showToastCompat(mContext, msg.obj + getString(R.string.sign_task_complete) + msg.arg1 + getString(R.string.sign_coins));
      break;
    // A row opened outside edit mode is marked read before its page opens.
    case 13: 
    {
      MessageBean bean = (MessageBean)msg.obj;
      bean.version = 2;
      dbManager.setMessageStatusById(bean.localId);
      if (messageadapter == null)
      {
        messageadapter = new MessageAdapter();
        messageadapter.setData(myMessages);
        messageListView.setAdapter(messageadapter);
        break;
      }
      messageadapter.setData(myMessages);
      messageadapter.notifyDataSetChanged();
      break;
    }
    // The worker already cleared the selection; leaving edit mode collapses the bar and restores
    // the title.
    case 14: 
      toggleEditMode();
      CommonUtils.showToastCompat(mContext, getString(R.string.msg_update_2read_success));
      break;
    // The rows are already gone from the database, so here they leave the list and are counted
    // into removed.
    case 15: 
      myMessages.removeAll((ArrayList)msg.obj);
      removed += ((ArrayList)msg.obj).size();
      toggleEditMode();
      CommonUtils.showToastCompat(mContext, getString(R.string.delete_my_thread_success));
      if (myMessages.size() == 0)
      {
        GetMessage = 1;
        loadLocalMessages();
        break;
      }
      // Example: 35 rows remain and the last visible list position is 37, so 37 - 2 = 35 >= 35
      // and, if isMore, the next page loads.
      if ((messageListView.getLastVisiblePosition() - 2 >= myMessages.size()) && (isMore))
      {
        GetMessage += 1;
        loadLocalMessages();
      }
      break;
    // Only in edit mode: the title shows the count. Read and delete look dimmed at 0 selected. The
    // select-all label flips when the count equals the loaded rows, which also holds for 0 of 0.
    case 16: 
      if (isEditState)
      {
        tvTitle.setText(getString(R.string.msg_had_chosen, Integer.valueOf(newMessageCount)));
        if (newMessageCount == 0)
        {
          btnRead.setTextColor(getResources().getColor(R.color.gray4_40));
          btnDelete.setTextColor(getResources().getColor(R.color.gray4_40));
        }
        else
        {
          btnRead.setTextColor(getResources().getColor(R.color.gray2));
          btnDelete.setTextColor(getResources().getColor(R.color.color_ff3322));
        }
        if (newMessageCount == myMessages.size())
        {
          isAllSelected = true;
          btnAllCheck.setText(R.string.msg_select_none);
        }
        else
        {
          isAllSelected = false;
          btnAllCheck.setText(R.string.msg_select_all);
        }
      }
      break;
    // The sync found nothing new; the empty view shows with retry when no rows are loaded.
    case 17: 
      rlLoading.setVisibility(View.GONE);
      if (rlRefreshLayout != null) {
        rlRefreshLayout.resetPosition();
      }
      showEmptyState(true, getResources().getString(R.string.life_msgget_nodata));
      break;
    // Posted 500 ms after page 1 arrives, so exposure is checked once the new rows are laid out.
    case 18: 
      trackVisibleAds();
      break;
    // The server list came back null; loading stops and the failure text shows.
    case 1003: 
      rlLoading.setVisibility(View.GONE);
      if (rlRefreshLayout != null) {
        rlRefreshLayout.resetPosition();
      }
      showEmptyState(true, getResources().getString(R.string.life_msgget_fail));
      CommonUtils.showToastCompat(mContext, getResources().getString(R.string.life_msgget_fail));
      break;
    case 3001: 
    {
      isReplying = false;
      // a response that fails to parse is posted without a status code
      int status = msg.obj instanceof Integer ? ((Integer)msg.obj).intValue() : 0;
      String errorText;
      // Known reply failure statuses get their own text; any other status, including the 0 used
      // for parse errors, gets the general reply failure text.
      switch (status)
      {
      case 4016: 
        errorText = mContext.getString(R.string.city_life_publish_error_5);
        break;
      case 4000: 
        errorText = mContext.getString(R.string.life_publish_error_5);
        break;
      case 4001: 
        errorText = mContext.getString(R.string.life_publish_error_2);
        break;
      case 4002: 
        errorText = mContext.getString(R.string.life_publish_error_3);
        break;
      case 4003: 
        errorText = mContext.getString(R.string.city_life_publish_error_4);
        break;
      case 4010: 
        errorText = mContext.getString(R.string.life_publish_error_6);
        break;
      case 4011: 
        errorText = mContext.getString(R.string.life_publish_error_7);
        break;
      default: 
        errorText = getResources().getString(R.string.life_msg_reply_fail);
        break;
      }
      CommonUtils.showToastCompat(this, errorText);
      break;
    }
    // The reply request returned an empty response.
    case 3002: 
      isReplying = false;
      CommonUtils.showToastCompat(mContext, getResources().getString(R.string.net_error));
      break;
    default: 
      break;
    }
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // Reports a page view each time the screen comes to the front.
    EventReporter.report("page_view", -101L, 15, 0, "", "");
  }
  
  @Override
  protected void onBeforeExit()
  {
    super.onBeforeExit();
    // The null check covers an exit before the views were found.
    if (editText_reply != null) {
      CommonUtils.hideKeyboardForEdit(editText_reply);
    }
  }
  
  /**
   * Delivered on the main thread; a change in this page's category, or an event of TYPE_ALL,
   * reloads the list from page 1.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(MessageChangedEvent event)
  {
    if ((source == 0) && (event.type == MessageChangedEvent.TYPE_COMMENT_REPLY))
    {
      GetMessage = 1;
      loadLocalMessages();
    }
    else if ((source == 1) && (event.type == MessageChangedEvent.TYPE_ATTENTION_PRAISE))
    {
      GetMessage = 1;
      loadLocalMessages();
    }
    else if (event.type == MessageChangedEvent.TYPE_ALL)
    {
      GetMessage = 1;
      loadLocalMessages();
    }
  }
  
  /**
   * Backs the list with myMessages. Rows with msgType 8 or 10 use OtherMessageView, all others
   * NormalMessageHolder, and each recycled view keeps its holder in its tag.
   */
  public class MessageAdapter
    extends BaseAdapter
  {
    private ArrayList<MessageBean> data;
    
    public MessageAdapter() {}
    
    @Override
    public int getCount()
    {
      if (data == null) {
        return 0;
      }
      return data.size();
    }
    
    @Override
    public Object getItem(int position)
    {
      return data.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
      // The id is the position, so ids change when rows are removed.
      return position;
    }
    
    @Override
    public int getItemViewType(int position)
    {
      // A position past the data gets -1, which getView handles by returning convertView
      // unchanged.
      if (data.size() <= position) {
        return -1;
      }
      MessageBean bean = data.get(position);
      if ((bean.msgType != 8) && (bean.msgType != 10)) {
        return 1;
      }
      return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      if (data.size() <= position) {
        return convertView;
      }
      MessageBean bean = data.get(position);
      View view;
      switch (getItemViewType(position))
      {
      case 0: 
      {
        OtherMessageView otherMessageView;
        // The list recycles views by type, so a recycled view's tag holds the holder class this
        // type uses.
        if (convertView == null)
        {
          otherMessageView = new OtherMessageView(mContext);
          view = otherMessageView.getRootView();
          view.setTag(otherMessageView);
        }
        else
        {
          otherMessageView = (OtherMessageView)convertView.getTag();
          view = convertView;
        }
        otherMessageView.bindMessage(bean, isEditState);
        // New listeners on each bind capture the row's current bean and position.
        otherMessageView.setClickListeners(new ItemClickListener(bean), new ItemLongClickListener(position));
        break;
      }
      case 1: 
      {
        NormalMessageHolder normalHolder;
        if (convertView == null)
        {
          normalHolder = new NormalMessageHolder(mContext);
          view = normalHolder.getRootView();
          view.setTag(normalHolder);
        }
        else
        {
          normalHolder = (NormalMessageHolder)convertView.getTag();
          view = convertView;
        }
        normalHolder.bindMessage(bean, isEditState);
        // Only normal rows have a reply button.
        normalHolder.setReplyClickListener(new ReplyClickListener(position, bean));
        normalHolder.setClickListeners(new ItemClickListener(bean), new ItemLongClickListener(position));
        break;
      }
      default: 
        view = convertView;
        break;
      }
      return view;
    }
    
    @Override
    public int getViewTypeCount()
    {
      return 2;
    }
    
    public void setData(ArrayList<MessageBean> messages)
    {
      data = messages;
    }
  }
  
  /**
   * Outside edit mode a tap marks a version 1 row read, opens the page for its kind and reports a
   * click. In edit mode it toggles the row's selection.
   */
  public class ItemClickListener
    implements View.OnClickListener
  {
    private MessageBean messageBean;
    
    public ItemClickListener(MessageBean bean)
    {
      messageBean = bean;
    }
    
    @Override
    public void onClick(View v)
    {
      // Taps that come too close together are dropped.
      if (ClickFilter.isFastClick()) {
        return;
      }
      if (!isEditState)
      {
        if (messageBean.version == 1) {
          messageHandler.obtainMessage(13, messageBean).sendToTarget();
        }
        Intent intent = new Intent();
        // Rows with localFlag 2 open nothing but are still reported as clicked.
        if (messageBean.localFlag != 2)
        {
          if (messageBean.msgType != 8)
          {
            // Rows whose msgType is not 8 open the post details only when reminderId is 0 or less.
            if (messageBean.reminderId <= 0L)
            {
              intent.setClass(mContext, LifeDetailsActivity.class);
              intent.putExtra("md", 8);
              intent.putExtra("tid", "" + messageBean.postId);
              intent.putExtra("isFromLifeCircle", true);
              startActivity(intent);
            }
          }
          else if (TextUtils.isEmpty(messageBean.actionType))
          {
            PushNotificationHandler.jumpByType(mContext, messageBean.module);
          }
          else if ((TextUtils.equals(messageBean.actionType, "post")) && (!TextUtils.isEmpty(messageBean.moduleUrl)))
          {
            intent.setClass(mContext, LifeDetailsActivity.class);
            intent.putExtra("tid", messageBean.moduleUrl);
            intent.putExtra("md", 8);
            intent.putExtra("ad_item_id", messageBean.timestamp);
            startActivity(intent);
          }
          else if ((TextUtils.equals(messageBean.actionType, "personal")) && (!TextUtils.isEmpty(messageBean.userKey)))
          {
            intent.setClass(mContext, UserProfileActivity.class);
            intent.putExtra("userKey", messageBean.userKey);
            startActivity(intent);
          }
          else if ((TextUtils.equals(messageBean.actionType, "webview")) && (!CommonUtils.handleScheme(mContext, messageBean.moduleUrl)))
          {
            intent.setClass(mContext, WebViewActivity.class);
            intent.putExtra("webUrl", messageBean.moduleUrl);
            intent.putExtra("webTitle", messageBean.title);
            intent.putExtra("md", 8);
            intent.putExtra("ad_item_id", messageBean.timestamp);
            startActivity(intent);
          }
        }
        trackAction(messageBean, "click");
        return;
      }
      // Toggling keeps newMessageCount equal to the number of selected rows.
      messageBean.read = (!messageBean.read);
      if (messageBean.read) {
        newMessageCount += 1;
      } else {
        newMessageCount -= 1;
      }
      messageHandler.sendEmptyMessage(16);
      // The adapter exists because the tap came from one of its rows.
      messageadapter.notifyDataSetChanged();
    }
  }
  
  /**
   * Long press offers to delete one row; the position saved at bind time is posted as code 5 once
   * the dialog is confirmed.
   */
  public class ItemLongClickListener
    implements View.OnLongClickListener
  {
    private int position;
    
    public ItemLongClickListener(int position)
    {
      this.position = position;
    }
    
    @Override
    public boolean onLongClick(View v)
    {
      // Returning false leaves the long press unconsumed while a reply is sending or edit mode is
      // on.
      if ((isReplying) || (isEditState)) {
        return false;
      }
      // Reuses the dialog that showConfirmDialog also uses, replacing its title, text and positive
      // action.
      if (dialog == null)
      {
        dialog = new NoticeDialog(mContext);
        dialog.setNegativeButton(getResources().getString(R.string.btn_cancel), null);
      }
      dialog.setTitleText(getResources().getString(R.string.btn_delete));
      dialog.setMessage(getResources().getString(R.string.life_msgdel_dialog1));
      dialog.setPositiveButton(getResources().getString(R.string.btn_ok), new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          messageHandler.obtainMessage(5, Integer.valueOf(position)).sendToTarget();
        }
      });
      dialog.show();
      return true;
    }
  }
  
  /**
   * Posts code 2 with the row's bean in obj and its position in arg1, then reports a reply, which
   * always goes to the lifeCircle category.
   */
  public class ReplyClickListener
    implements View.OnClickListener
  {
    private MessageBean bean;
    private int position;
    
    ReplyClickListener(int position, MessageBean bean)
    {
      this.position = position;
      this.bean = bean;
    }
    
    @Override
    public void onClick(View v)
    {
      Message msg = new Message();
      msg.arg1 = position;
      msg.obj = bean;
      msg.what = 2;
      messageHandler.sendMessage(msg);
      trackAction(bean, "reply");
    }
  }
}
