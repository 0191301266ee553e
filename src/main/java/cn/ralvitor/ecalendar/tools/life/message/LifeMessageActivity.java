/*
 * Shows the user's life-circle message list and keeps it in step with the server. Pages of stored
 * messages are read from CalendarDatabaseManager on plain threads, new system messages are fetched
 * through NoteCommunityApi on a single-thread executor, and every result is posted as a numbered
 * message to the weak handler, whose onMessage updates the views. The messages list, pageNumber,
 * deleteOffset, hasMore, editMode and selectedCount are shared between those paths, and in edit
 * mode the read flag of each MessageBean serves as its selection mark. A sync stores the new rows
 * first and then sends what 7, which reloads page 1, so the list is always rebuilt from the
 * database rather than from the fetched objects.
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
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.KeyboardListenRelativeLayout;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.eventbus.event.CloseEvent;
import cn.ralvitor.ecalendar.eventbus.event.TabEvent;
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
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the header rows, footer and buttons, and as the handler
 * callback that receives every numbered result sent by the worker threads.
 */
public class LifeMessageActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageCallback {
	private Context context;
	private CalendarDatabaseManager dbManager;
	private ETIconButtonTextView backButton;
	private TextView titleText;
	private Button editButton;
	private ListView listView;
	private LinearLayout commentAndReplyLayout;
	private CustomCircleView commentPointView;
	private LinearLayout focusAndPraiseLayout;
	private CustomCircleView focusPointView;
	private NoteCommunityApi notebookManager;
	private MessageAdapter adapter;
	private PullToRefreshRelativeLayout refreshLayout;
	private LinearLayout noDataLayout;
	private TextView noDataText;
	private LoadingViewBottom footerLoading;
	private TextView footerSpace;
	private KeyboardListenRelativeLayout replyLayout;
	private Button sendButton;
	private EditText replyEditText;
	private LoadingView loadingView;
	/**
	 * Holds first visible plus visible count from the last onScroll; the idle-scroll check
	 * compares it with messages.size() to decide when to fetch the next page.
	 */
	private int lastVisibleItem = 0;
	/**
	 * The adapter is given this same list reference, so changes made here show once
	 * notifyDataSetChanged runs.
	 */
	private ArrayList<MessageBean> messages = new ArrayList();
	/**
	 * Set by showEmptyState; a tap on the empty layout starts a new sync only while this is true.
	 */
	private boolean canRetry = false;
	/**
	 * Set from the message whose reply button was last pressed (what 2); its post id, comment id
	 * and base comment id are sent with the reply.
	 */
	private MessageBean replyTarget = new MessageBean();
	/**
	 * True while a reply request is under way; it blocks another send and the long-click delete,
	 * and what 6, 3001 and 3002 clear it.
	 */
	private boolean replying = false;
	/**
	 * One-based page passed to queryNotifyMessages; a value of 1 makes what 3 clear the list and
	 * rebuild it from the top.
	 */
	private int pageNumber = 1;
	/**
	 * Set in what 3 when the page held at least 20 database rows, and cleared when a page comes
	 * back empty.
	 */
	private boolean hasMore = true;
	/**
	 * Lets the first empty page-1 load pass without the empty state, because initActivity starts a
	 * sync right after it and that sync's result shows the final state.
	 */
	private boolean firstLoad = true;
	/**
	 * False after page 1 found no rows; a sync then shows the full loading view through what 10.
	 */
	private boolean localDataLoaded = true;
	/**
	 * Collects fetched system messages over chained full pages until a short page arrives; they
	 * are then saved together.
	 */
	private ArrayList<MessageBean> pendingMessages = new ArrayList();
	/**
	 * Newest createTime among the pending pages; used as the sync id for the follow-up request,
	 * saved once the batch is stored, then reset to 0.
	 */
	private long pendingLatest = 0L;
	private boolean editMode = false;
	private boolean allSelected = false;
	private Button readButton;
	private Button deleteButton;
	private Button selectAllButton;
	/**
	 * Count of messages whose read flag is set in edit mode; ItemClickListener and selectAll keep
	 * it in step with the flags.
	 */
	private int selectedCount = 0;
	private RelativeLayout editContent;
	private Animation showAnimation;
	private Animation hideAnimation;
	private NoticeDialog dialog;
	/**
	 * Rows deleted since page 1 was loaded; passed with the page number to queryNotifyMessages and
	 * reset to 0 whenever page 1 is read.
	 */
	private int deleteOffset = 0;
	/**
	 * Skips the delayed exposure report on the first onResume; later resumes send what 18 after
	 * 500 ms.
	 */
	private boolean firstResume = true;
	/**
	 * One thread, so sync requests, including chained pages, and the red-dot queries run one at a
	 * time in the order they were queued.
	 */
	private ExecutorService executor;
	/**
	 * onMessage switches on the bare numbers; each constant's value equals the code it names, and
	 * codes 18, 1003, 3001 and 3002 have no constant.
	 */
	private final int MSG_HIDE_REPLY = 1;
	private final int MSG_SHOW_REPLY = 2;
	private final int MSG_LOAD_LIST = 3;
	private final int MSG_LOAD_EMPTY = 4;
	private final int MSG_DELETE_ITEM = 5;
	private final int MSG_REPLY_SUCCESS = 6;
	private final int MSG_REFRESH_DONE = 7;
	private final int MSG_LOAD_END = 8;
	private final int MSG_NET_ERROR = 9;
	private final int MSG_SHOW_LOADING = 10;
	private final int MSG_CREDITS = 11;
	private final int MSG_MARK_READ = 13;
	private final int MSG_MARK_ALL_DONE = 14;
	private final int MSG_DELETE_DONE = 15;
	private final int MSG_REFRESH_EDIT_BAR = 16;
	private final int MSG_REFRESH_EMPTY = 17;
	private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
	private boolean needReload = false;
	/**
	 * The registered broadcast starts a sync with red-dot checking, so new comment or focus
	 * messages also post a TabEvent.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			LifeMessageActivity.this.loadSystemMessages(true);
		}
	};
	/**
	 * Maps a message localId to the last time a "view" event was sent for it, used by
	 * shouldReportExposure.
	 */
	private Hashtable<Integer, Long> exposureTimes = new Hashtable();
	/**
	 * Newest stored createTime of the push and personal rows, written on the executor thread and
	 * read by the UI runnable in updateRedDots.
	 */
	private long latestCommentTime = 0L;
	private long latestFocusTime = 0L;

	/**
	 * The receiver and the EventBus registration made here are undone in onDestroy.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.lannenia.story_ACTION_RECEIVE_SYS_FEEDBACK_MSG");
		this.registerReceiver(this.refreshReceiver, intentFilter);
		EventBus.getDefault().register(this);
	}

	/**
	 * Views must exist before either load starts, because their handler results touch them; the
	 * local page is read first and the server sync, without red-dot checks, follows.
	 */
	private void initActivity() {
		this.setContentView(R.layout.activity_life_message);
		this.context = this;
		this.dbManager = CalendarDatabaseManager.getInstance(this.context.getApplicationContext());
		this.executor = Executors.newSingleThreadExecutor();
		this.dataManager.setRefreshSystemMsgTime(System.currentTimeMillis());
		this.initViews();
		this.loadMessages();
		this.loadSystemMessages(false);
	}

	protected void onResume() {
		super.onResume();
		// A page view is reported on every resume, before any pending reload is started.
		EventReporter.report("page_view", -111L, 15, 0, "", "");
		// A TAB_THIRD tab event (a private message was saved) sets this flag. The reload is deferred until the page is
		// visible again.
		if (this.needReload) {
			this.needReload = false;
			this.pageNumber = 1;
			this.loadMessages();
		}

		if (this.firstResume) {
			this.firstResume = false;
		} else {
			// What 18 runs reportExposure, 500 ms after this resume.
			this.handler.sendEmptyMessageDelayed(18, 500L);
		}

	}

	/**
	 * Builds the list with two headers and two footers; message i therefore sits at list position
	 * i + 2, which the paging checks rely on.
	 */
	private void initViews() {
		this.applyGroupTheme((RelativeLayout) this.findViewById(R.id.ll_root));
		this.refreshLayout = this.findViewById(R.id.rl_refresh_layout);
		this.titleText = this.findViewById(R.id.tv_title);
		this.backButton = this.findViewById(R.id.tv_back);
		this.backButton.setOnClickListener(this);
		this.footerLoading = new LoadingViewBottom(this.context);
		this.footerLoading.setBackground(R.drawable.blank);
		this.footerLoading.setLoadingVisible(View.GONE);
		// The first footer wraps the bottom loading spinner; what 3 shows it while more pages
		// exist and hides it when none remain.
		View footerView = LayoutInflater.from(this.context).inflate(R.layout.footview_life, (ViewGroup) null);
		((LinearLayout) footerView.findViewById(R.id.ll_footview_life)).addView(this.footerLoading);
		footerView.setOnClickListener(this);
		this.listView = this.findViewById(R.id.list_life_msg);
		this.listView.addFooterView(footerView);
		// Zero-height spacer that toggleEditMode grows to 44dp, the height of the edit bar, so the
		// last row can scroll above that bar.
		this.footerSpace = new TextView(this.context);
		this.footerSpace.setHeight(0);
		this.listView.addFooterView(this.footerSpace);
		// A 1px spacer, then the header holding the comment and focus entry rows with their red
		// dots.
		TextView headerSpace = new TextView(this.context);
		headerSpace.setHeight(1);
		this.listView.addHeaderView(headerSpace);
		View headerView = LayoutInflater.from(this.context).inflate(R.layout.view_life_message_head, (ViewGroup) null);
		this.listView.addHeaderView(headerView);
		this.commentAndReplyLayout = headerView.findViewById(R.id.ll_comment_and_reply);
		this.commentAndReplyLayout.setOnClickListener(this);
		this.commentPointView = headerView.findViewById(R.id.iv_comment_point);
		this.focusAndPraiseLayout = headerView.findViewById(R.id.ll_focus_and_praise);
		this.focusAndPraiseLayout.setOnClickListener(this);
		this.focusPointView = headerView.findViewById(R.id.iv_focus_point);
		// Pull to refresh runs a sync without red-dot checks; the sync's result codes 7, 9, 17 and
		// 1003 each reset the pull position.
		this.refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				LifeMessageActivity.this.loadSystemMessages(false);
			}

			@Override
			public void onPullCancelled() {
			}
		});
		this.refreshLayout.setListView(this.listView);
		this.refreshLayout.setTextColorType(0);
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// State 0 is AbsListView.SCROLL_STATE_IDLE, so paging and exposure checks run only
				// once scrolling stops.
				switch (scrollState) {
					case 0:
						// The list has two headers and two footers, so the item count is messages
						// plus 4. With 20 messages and the last one at index 21 in view, first plus
						// visible count is 22, and 22 - 2 >= 20 triggers the next page.
						if (LifeMessageActivity.this.lastVisibleItem - 2 >= LifeMessageActivity.this.messages.size()
								&& LifeMessageActivity.this.hasMore) {
							++LifeMessageActivity.this.pageNumber;
							LifeMessageActivity.this.loadMessages();
						}

						LifeMessageActivity.this.reportExposure();
				}

			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				LifeMessageActivity.this.lastVisibleItem = firstVisibleItem + visibleItemCount;
			}
		});
		this.noDataLayout = this.findViewById(R.id.ll_nodata);
		this.noDataLayout.setOnClickListener(this);
		this.noDataText = this.findViewById(R.id.text_nodata);
		this.replyLayout = this.findViewById(R.id.rl_reply);
		this.replyLayout.setVisibility(View.GONE);
		this.replyLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.KeyboardStateListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				// State -2 hides the reply bar through what 1; -1 falls into an empty case, so any
				// other state changes nothing.
				switch (state) {
					case -2:
						LifeMessageActivity.this.handler.sendEmptyMessage(1);
					case -1:
				}

			}
		});
		this.sendButton = this.findViewById(R.id.btn_send);
		this.sendButton.setOnClickListener(this);
		this.replyEditText = this.findViewById(R.id.editText_reply);
		this.loadingView = this.findViewById(R.id.loadingView);
		this.editButton = this.findViewById(R.id.btn_edit);
		this.editButton.setOnClickListener(this);
		this.editContent = this.findViewById(R.id.rl_edit_content);
		this.readButton = this.findViewById(R.id.btn_read);
		this.readButton.setOnClickListener(this);
		this.deleteButton = this.findViewById(R.id.btn_delete);
		this.deleteButton.setOnClickListener(this);
		this.selectAllButton = this.findViewById(R.id.btn_all_check);
		this.selectAllButton.setOnClickListener(this);
		CommonUtils.applyIconButtonStyle(this.backButton, this);
		CommonUtils.applyTextViewStyle(this.titleText, this);
		CommonUtils.applyTextViewStyle(this.editButton, this);
	}

	/**
	 * Dispatches on which view was tapped; each branch compares view identity, not id.
	 */
	public void onClick(View v) {
		if (v == this.backButton) {
			if (!this.editMode) {
				// Starts MainActivity before leaving when fromPush is false and the stack size is
				// 0 or less; the back key follows the same rule.
				if (!this.fromPush && this.appManager.getStackSize() <= 0) {
					Intent intent = new Intent(this, MainActivity.class);
					this.startActivity(intent);
				}

				this.exitActivity();
			} else {
				this.toggleEditMode();
			}
		} else if (v == this.noDataLayout) {
			// The empty layout only retries after a failure or empty result that set canRetry.
			if (!this.canRetry) {
				return;
			}

			this.loadSystemMessages(false);
		} else {
			String baseCommentId;
			if (v == this.sendButton) {
				if (this.replying) {
					return;
				}

				if (TextUtils.isEmpty(this.replyEditText.getText().toString().trim())) {
					CommonUtils
							.showToastCompat(this.context, this.getResources().getString(R.string.life_msg_reply_temp));
					return;
				}

				// A base comment id of 0 or less is sent as an empty string.
				baseCommentId = this.replyTarget.baseCommentId > 0L ? this.replyTarget.baseCommentId + "" : "";
				// The text stays in the box here; what 6 clears it after the server accepts the
				// reply.
				this.submitReply(this.replyEditText.getText().toString().trim(), this.replyTarget.postId + "",
						this.replyTarget.commentId + "", baseCommentId);
			} else if (v == this.editButton) {
				this.toggleEditMode();
			} else if (v == this.readButton) {
				// Mark-read and delete open the confirm dialog only when at least one message is
				// selected.
				if (this.selectedCount != 0) {
					this.showBatchDialog(0);
				}
			} else if (v == this.deleteButton) {
				if (this.selectedCount != 0) {
					this.showBatchDialog(1);
				}
			} else if (v == this.selectAllButton) {
				this.allSelected = !this.allSelected;
				if (this.allSelected) {
					this.selectAll(true);
				} else {
					this.selectAll(false);
				}
			} else if (v == this.commentAndReplyLayout) {
				// Both header rows open LifeMessageSecondActivity, showType 0 for comments and 1
				// for focus and praise, hide their red dot at once, and do nothing in edit mode.
				if (!this.editMode) {
					Intent intent = new Intent(this.context, LifeMessageSecondActivity.class);
					intent.putExtra("showType", 0);
					intent.putExtra("come_from", 1);
					this.startActivity(intent);
					this.commentPointView.setVisibility(View.GONE);
				}
			} else if (v == this.focusAndPraiseLayout && !this.editMode) {
				Intent intent = new Intent(this.context, LifeMessageSecondActivity.class);
				intent.putExtra("showType", 1);
				intent.putExtra("come_from", 1);
				this.startActivity(intent);
				this.focusPointView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * The dialog is shared with the long-click delete, so title, message and positive action are
	 * set again on each call while the cancel button is set only when it is built; type 0 marks
	 * the selection read and type 1 deletes it.
	 */
	private void showBatchDialog(int type) {
		if (this.dialog == null) {
			this.dialog = new NoticeDialog(this.context);
			this.dialog.setNegativeButton(this.getString(R.string.btn_cancel), (View.OnClickListener) null);
		}

		if (type == 0) {
			this.dialog.setTitleText(this.getString(R.string.msg_mark_2read2));
			this.dialog.setMessage(this.getString(R.string.msg_2read_selected));
			this.dialog.setPositiveButton(this.getString(R.string.btn_ok), new View.OnClickListener() {
				public void onClick(View v) {
					LifeMessageActivity.this.markAllAsRead();
				}
			});
		} else if (type == 1) {
			this.dialog.setTitleText(this.getString(R.string.btn_delete));
			this.dialog.setMessage(this.getString(R.string.msg_2delete_selected));
			this.dialog.setPositiveButton(this.getString(R.string.btn_ok), new View.OnClickListener() {
				public void onClick(View v) {
					LifeMessageActivity.this.deleteSelected();
				}
			});
		}

		this.dialog.show();
	}

	/**
	 * Works only on selected messages: each one with the read flag set and version 1 is stored as
	 * read, moved to version 2 and tracked; then every selection flag is cleared and what 14
	 * leaves edit mode.
	 */
	private void markAllAsRead() {
		(new Thread(new Runnable() {
			public void run() {
				for (int i = 0; i < LifeMessageActivity.this.messages.size(); ++i) {
					MessageBean msg = LifeMessageActivity.this.messages.get(i);
					if (msg.read && msg.version == 1) {
						LifeMessageActivity.this.dbManager.setMessageStatusById(msg.localId);
						msg.version = 2;
						LifeMessageActivity.this.trackMessageClick(msg, "markAsRead");
					}

					msg.read = false;
				}

				LifeMessageActivity.this.handler.sendEmptyMessage(14);
			}
		})).start();
	}

	/**
	 * Removes the selected messages from the list on the UI thread, counting each in deleteOffset,
	 * then deletes their rows on a new thread; an exception stops the remaining deletes, but what
	 * 15 is sent anyway.
	 */
	private void deleteSelected() {
		final ArrayList<MessageBean> removed = new ArrayList<>();
		Iterator iterator = this.messages.iterator();

		while (iterator.hasNext()) {
			MessageBean selected = (MessageBean) iterator.next();
			if (selected.read) {
				++this.deleteOffset;
				removed.add(selected);
				iterator.remove();
			}
		}

		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}

		(new Thread(new Runnable() {
			public void run() {
				try {
					for (MessageBean msg : removed) {
						LifeMessageActivity.this.dbManager.deleteMessage(msg.localId);
						LifeMessageActivity.this.trackMessageClick(msg, "delete");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				LifeMessageActivity.this.handler.sendEmptyMessage(15);
			}
		})).start();
	}

	/**
	 * Sets every selection flag, sets the count to the list size or 0, and sends what 16 to redraw
	 * the edit bar.
	 */
	private void selectAll(boolean select) {
		for (int i = 0; i < this.messages.size(); ++i) {
			this.messages.get(i).read = select;
		}

		if (select) {
			this.selectedCount = this.messages.size();
		} else {
			this.selectedCount = 0;
		}

		this.handler.sendEmptyMessage(16);
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Outcomes: an empty response sends 3002; status 1000 sends 6 and, with positive credits, 11;
	 * any other status sends 3001 carrying the status; a JSON parse failure sends 3001 without a
	 * status, which shows the generic failure text.
	 */
	private void submitReply(final String content, final String postId, final String commentId,
			final String baseCommentId) {
		(new Thread() {
			public void run() {
				try {
					LifeMessageActivity.this.replying = true;
					String response = PostInteractionManager.getInstance()
							.sendReply(LifeMessageActivity.this.context, content, postId, commentId, baseCommentId);
					if (TextUtils.isEmpty(response)) {
						LifeMessageActivity.this.handler.sendEmptyMessage(3002);
					} else {
						JSONObject json = new JSONObject(response);
						if (json.optInt("status") == 1000) {
							LifeMessageActivity.this.handler.sendEmptyMessage(6);
							JSONObject data = json.optJSONObject("data");
							if (data != null) {
								String taskName = data.optString("task_name");
								int credits = data.optInt("credits");
								if (credits > 0) {
									// Both arg1 and arg2 carry the credits and obj the task name;
									// what 11 builds its toast from obj and arg1.
									LifeMessageActivity.this.handler.obtainMessage(11, credits, credits, taskName)
											.sendToTarget();
								}
							}
						} else {
							LifeMessageActivity.this.handler.obtainMessage(3001, json.optInt("status")).sendToTarget();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LifeMessageActivity.this.handler.sendEmptyMessage(3001);
				}

			}
		}).start();
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
			case 1:
				this.replyLayout.setVisibility(View.GONE);
				break;
			case 2:
				// Opens the reply bar with a hint naming the target's nick; a version 1 target is
				// also stored as read, as in what 13.
				this.replyTarget = (MessageBean) msg.obj;
				this.replyEditText.setHint(this.getResources().getString(R.string.life_msg_reply) + this.replyTarget.nick);
				this.replyLayout.setVisibility(View.VISIBLE);
				CommonUtils.showKeyboard(this.replyEditText);
				if (this.replyTarget.version == 1) {
					this.dbManager.setMessageStatusById(this.replyTarget.localId);
					this.replyTarget.version = 2;
					this.adapter.setItems(this.messages);
					this.adapter.notifyDataSetChanged();
				}
				break;
			case 3:
				this.editButton.setVisibility(View.VISIBLE);
				this.noDataLayout.setVisibility(View.GONE);
				// A page of stored messages. arg1 is the raw row count, position-8 rows included,
				// so 20 rows with 2 skipped still add 18 items and leave hasMore true.
				ArrayList newMessages = (ArrayList) msg.obj;
				// Page 1 replaces the list, schedules an exposure report after 500 ms and
				// refreshes the red dots.
				if (this.pageNumber == 1) {
					this.messages.clear();
					this.handler.sendEmptyMessageDelayed(18, 500L);
					this.updateRedDots();
				}

				if (this.firstLoad) {
					this.firstLoad = false;
				}

				if (msg.arg1 >= 20) {
					this.hasMore = true;
				} else {
					this.hasMore = false;
				}

				if (this.hasMore) {
					this.footerLoading.setLoadingVisible(View.VISIBLE);
				} else {
					this.footerLoading.setLoadingVisible(View.GONE);
				}

				this.messages.addAll(newMessages);
				if (this.adapter == null) {
					this.adapter = new MessageAdapter();
					this.adapter.setItems(this.messages);
					this.listView.setAdapter(this.adapter);
				} else {
					this.adapter.setItems(this.messages);
					this.adapter.notifyDataSetChanged();
				}

				// Rows added in edit mode arrive unselected, so what 16 redraws the count and the
				// select-all label.
				if (this.editMode) {
					this.handler.sendEmptyMessage(16);
				}
				break;
			case 4:
				// Page 1 came back empty after the first load: leave edit mode, hide the edit
				// button and show the empty text without retry.
				if (this.editMode) {
					this.toggleEditMode();
				}

				this.editButton.setVisibility(View.GONE);
				this.footerLoading.setLoadingVisible(View.GONE);
				this.showEmptyState(false, this.getResources().getString(R.string.life_msgget_nodata));
				// The dots tell of the stored comment and like rows, which this list doesn't hold.
				this.updateRedDots();
				break;
			case 5:
				// Single delete from the long-click dialog; obj is the adapter position, which
				// indexes messages directly because the adapter is built on that list.
				int position = (Integer) msg.obj;
				int id = this.messages.get(position).localId;
				this.trackMessageClick(this.messages.get(position), "delete");
				++this.deleteOffset;
				this.dbManager.deleteMessage(id);
				this.messages.remove(position);
				if (this.adapter == null) {
					this.adapter = new MessageAdapter();
					this.adapter.setItems(this.messages);
					this.listView.setAdapter(this.adapter);
				} else {
					this.adapter.setItems(this.messages);
					this.adapter.notifyDataSetChanged();
				}

				CommonUtils.showToastCompat(this.context, this.getString(R.string.delete_my_thread_success));
				// With 19 messages left the last one sits at list position 20, and 20 - 1 >= 19
				// fetches the next page; an emptied list reloads from page 1.
				if (this.messages.size() == 0) {
					this.pageNumber = 1;
					this.loadMessages();
				} else if (this.listView.getLastVisiblePosition() - 1 >= this.messages.size() && this.hasMore) {
					++this.pageNumber;
					this.loadMessages();
				}
				break;
			case 6:
				this.replying = false;
				CommonUtils.showToastCompat(this.context, this.getResources().getString(R.string.life_msg_reply_success));
				CommonUtils.hideKeyboardForEdit(this.replyEditText);
				this.replyEditText.setText("");
				break;
			case 7:
				// A sync stored its batch: hide loading, reset the pull, reload from page 1 and
				// leave edit mode, because the list is rebuilt.
				this.canRetry = false;
				this.loadingView.setVisibility(View.GONE);
				this.noDataLayout.setVisibility(View.GONE);
				if (this.refreshLayout != null) {
					this.refreshLayout.resetPosition();
				}

				this.pageNumber = 1;
				this.loadMessages();
				if (this.editMode) {
					this.toggleEditMode();
				}
				break;
			case 8:
				// A later page was empty; showEmptyState shows the empty layout only if neither
				// the list nor the table holds any message.
				this.footerLoading.setLoadingVisible(View.GONE);
				this.showEmptyState(true, this.getResources().getString(R.string.life_msgget_nodata));
				break;
			case 9:
				// No network: stop the pull, show the error with retry enabled and toast it.
				if (this.refreshLayout != null) {
					this.refreshLayout.resetPosition();
				}

				this.showEmptyState(true, this.getResources().getString(R.string.net_error));
				CommonUtils.showToastCompat(this.context, this.getResources().getString(R.string.net_error));
				break;
			case 10:
				this.loadingView.setVisibility(View.VISIBLE);
				break;
			case 11:
				CommonUtils.showToastCompat(this.context, msg.obj + this.getString(R.string.sign_task_complete) + msg.arg1
						+ this.getString(R.string.sign_coins));
				break;
			// A version 1 message was tapped; it is the same object held in messages, so setting
			// version 2 and storing it is enough before the redraw.
			case 13:
				MessageBean message = (MessageBean) msg.obj;
				message.version = 2;
				this.dbManager.setMessageStatusById(message.localId);
				if (this.adapter == null) {
					this.adapter = new MessageAdapter();
					this.adapter.setItems(this.messages);
					this.listView.setAdapter(this.adapter);
				} else {
					this.adapter.setItems(this.messages);
					this.adapter.notifyDataSetChanged();
				}
				break;
			case 14:
				this.toggleEditMode();
				CommonUtils.showToastCompat(this.context, this.getString(R.string.msg_update_2read_success));
				break;
			case 15:
				// With 19 messages left the loading footer sits at position 21, and 21 - 2 >= 19
				// fetches the next page, while the last message at 20 gives 18 and does not.
				this.toggleEditMode();
				CommonUtils.showToastCompat(this.context, this.getString(R.string.delete_my_thread_success));
				if (this.messages.size() == 0) {
					this.pageNumber = 1;
					this.loadMessages();
				} else if (this.listView.getLastVisiblePosition() - 2 >= this.messages.size() && this.hasMore) {
					++this.pageNumber;
					this.loadMessages();
				}
				break;
			case 16:
				// Runs only in edit mode. With an empty list 0 equals 0, so the button reads as
				// select none.
				if (this.editMode) {
					this.titleText.setText(this.getString(R.string.msg_had_chosen, new Object[]{this.selectedCount}));
					if (this.selectedCount == 0) {
						this.readButton.setTextColor(this.getResources().getColor(R.color.gray4_40));
						this.deleteButton.setTextColor(this.getResources().getColor(R.color.gray4_40));
					} else {
						this.readButton.setTextColor(this.getResources().getColor(R.color.gray2));
						this.deleteButton.setTextColor(this.getResources().getColor(R.color.color_ff3322));
					}

					if (this.selectedCount == this.messages.size()) {
						this.allSelected = true;
						this.selectAllButton.setText(R.string.msg_select_none);
					} else {
						this.allSelected = false;
						this.selectAllButton.setText(R.string.msg_select_all);
					}
				}
				break;
			case 17:
				// The sync returned nothing new at all; hide loading and show the empty text with
				// retry if nothing is stored.
				this.loadingView.setVisibility(View.GONE);
				if (this.refreshLayout != null) {
					this.refreshLayout.resetPosition();
				}

				this.showEmptyState(true, this.getResources().getString(R.string.life_msgget_nodata));
				break;
			case 18:
				this.reportExposure();
				break;
			case 1003:
				// The server call returned no list; show the failure text with retry and toast it.
				this.loadingView.setVisibility(View.GONE);
				if (this.refreshLayout != null) {
					this.refreshLayout.resetPosition();
				}

				this.showEmptyState(true, this.getResources().getString(R.string.life_msgget_fail));
				CommonUtils.showToastCompat(this.context, this.getResources().getString(R.string.life_msgget_fail));
				break;
			case 3002:
				this.replying = false;
				CommonUtils.showToastCompat(this.context, this.getResources().getString(R.string.net_error));
				break;
			case 3001:
				this.replying = false;
				String errorText = this.getResources().getString(R.string.life_msg_reply_fail);
				// obj is an Integer only when the server answered with a status; a missing or
				// unknown code keeps the generic failure text.
				switch (msg.obj instanceof Integer ? (Integer) msg.obj : 0) {
					case 4000:
						errorText = this.context.getString(R.string.life_publish_error_5);
						break;
					case 4001:
						errorText = this.context.getString(R.string.life_publish_error_2);
						break;
					case 4002:
						errorText = this.context.getString(R.string.life_publish_error_3);
						break;
					case 4003:
						errorText = this.context.getString(R.string.city_life_publish_error_4);
						break;
					case 4010:
						errorText = this.context.getString(R.string.life_publish_error_6);
						break;
					case 4011:
						errorText = this.context.getString(R.string.life_publish_error_7);
						break;
					case 4016:
						errorText = this.context.getString(R.string.city_life_publish_error_5);
				}

				CommonUtils.showToastCompat(this, errorText);
				break;
			default:
				break;
		}

	}

	/**
	 * Sets canRetry even when the layout stays hidden, and binds or refreshes the adapter in both
	 * cases so the list always reflects messages.
	 */
	private void showEmptyState(boolean retry, String errorMessage) {
		this.canRetry = retry;
		// getMyMessageCount covers rows this page has not loaded, so the empty layout shows only
		// when the table is empty too.
		if (this.messages.size() <= 0 && this.dbManager.getMyMessageCount() <= 0) {
			this.noDataLayout.setVisibility(View.VISIBLE);
			this.noDataText.setText(errorMessage);
			this.editButton.setVisibility(View.GONE);
		} else {
			this.noDataLayout.setVisibility(View.GONE);
		}

		if (this.adapter == null) {
			this.adapter = new MessageAdapter();
			this.adapter.setItems(this.messages);
			this.listView.setAdapter(this.adapter);
		} else {
			this.adapter.setItems(this.messages);
			this.adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Reads one page on a new thread. Rows found send what 3; no rows on page 1 clear hasMore and
	 * localDataLoaded and send 4, except on the first load; no rows on a later page send 8.
	 */
	private void loadMessages() {
		(new Thread(new Runnable() {
			public void run() {
				// When a resync is flagged, every stored message is written back once
				if (LifeMessageActivity.this.dataManager.isNeedUpdateMessageData()) {
					LifeMessageActivity.this.dataManager.setNeedUpdateMessageData(false);
					ArrayList<MessageBean> allMessages = new ArrayList<>();
					Cursor allCursor = LifeMessageActivity.this.dbManager.queryAllMyMessages();
					if (allCursor != null) {
						while (allCursor.moveToNext()) {
							MessageBean bean = new MessageBean();
							// Column layout shared with the paged query below: 0 local id, 1
							// timestamp as text, 2 position, 3 createTime, 4 version, 5 message
							// JSON.
							bean.localId = allCursor.getInt(0);
							bean.timestamp = Long.parseLong(allCursor.getString(1));
							bean.position = allCursor.getInt(2);
							bean.createTime = allCursor.getLong(3);
							bean.version = allCursor.getInt(4);
							bean.fromJson(allCursor.getString(5));
							allMessages.add(bean);
						}

						// The cursor is closed before the writes begin; rows with position 8 are
						// left as stored.
						allCursor.close();
						for (MessageBean bean : allMessages) {
							if (bean.position == 8) {
								continue;
							}

							LifeMessageActivity.this.dbManager
									.updateMessageById(bean.localId, bean.position, bean.createTime, bean.version,
											bean.toJson(), bean.msgType, bean.actionType, "");
						}
					}
				}

				// The offset counts deletions relative to page 1, so it restarts whenever the list
				// is rebuilt from the top.
				if (LifeMessageActivity.this.pageNumber == 1) {
					LifeMessageActivity.this.deleteOffset = 0;
				}

				Cursor cursor = LifeMessageActivity.this.dbManager
						.queryNotifyMessages(LifeMessageActivity.this.pageNumber, LifeMessageActivity.this.deleteOffset);
				try {
					ArrayList<MessageBean> pageMessages = new ArrayList<>();
					int rowCount = 0;
					if (cursor != null && cursor.moveToFirst()) {
						LifeMessageActivity.this.localDataLoaded = true;
						do {
							++rowCount;
							MessageBean item = new MessageBean();
							item.localId = cursor.getInt(0);
							item.timestamp = Long.parseLong(cursor.getString(1));
							item.position = cursor.getInt(2);
							// Rows with position 8 are counted in rowCount but never shown in this
							// list.
							if (item.position != 8) {
								item.createTime = cursor.getLong(3);
								item.version = cursor.getInt(4);
								item.fromJson(cursor.getString(5));
								// extraInfo holds the formatted relative time of createTime for
								// the row.
								item.extraInfo = CommonUtils.formatRelativeTime(item.createTime);
								pageMessages.add(item);
							}
						} while (cursor.moveToNext());
						LifeMessageActivity.this.handler.obtainMessage(3, rowCount, 0, pageMessages).sendToTarget();
					} else {
						LifeMessageActivity.this.hasMore = false;
						if (LifeMessageActivity.this.pageNumber == 1) {
							LifeMessageActivity.this.localDataLoaded = false;
							if (LifeMessageActivity.this.firstLoad) {
								LifeMessageActivity.this.firstLoad = false;
							} else {
								LifeMessageActivity.this.handler.sendEmptyMessage(4);
							}
						} else {
							LifeMessageActivity.this.handler.sendEmptyMessage(8);
						}
					}
				} finally {
					// The cursor is closed in finally so an exception while reading still releases
					// it.
					if (cursor != null) {
						cursor.close();
					}
				}

			}
		})).start();
	}

	/**
	 * Runs on the executor. No network sends 9 and a null list sends 1003; otherwise each page is
	 * added to pendingMessages, and a short page ends the chain by saving the batch and sending 7,
	 * or 17 when nothing was pending.
	 */
	private void loadSystemMessages(final boolean checkRedDots) {
		this.executor.execute(new Runnable() {
			public void run() {
				if (!CommonUtils.isNetworkConnected(LifeMessageActivity.this)) {
					LifeMessageActivity.this.handler.sendEmptyMessage(9);
				} else {
					if (!LifeMessageActivity.this.localDataLoaded) {
						LifeMessageActivity.this.handler.sendEmptyMessage(10);
					}

					if (LifeMessageActivity.this.notebookManager == null) {
						LifeMessageActivity.this.notebookManager = NoteCommunityApi.getInstance();
					}

					// The sync id is the newest createTime stored so far, or the newest one of the
					// pending full pages. The server returns only newer messages. If no message
					// comes back, the id is left unchanged.
					String syncId = LifeMessageActivity.this.dataManager.getSystemMsgTime();
					if (LifeMessageActivity.this.pendingLatest > 0L) {
						syncId = String.valueOf(LifeMessageActivity.this.pendingLatest);
					}
					ArrayList messages = LifeMessageActivity.this.notebookManager
							.getMessageList(LifeMessageActivity.this, syncId, "SYSTEM");
					if (messages != null) {
						if (messages.size() > 0) {
							// The newest createTime of this page; with createTimes 100, 250 and
							// 180 pendingLatest becomes 250.
							long syncTime = 0L;

							for (int count = 0; count < messages.size(); ++count) {
								if (syncTime < ((MessageBean) messages.get(count)).createTime) {
									syncTime = ((MessageBean) messages.get(count)).createTime;
								}
							}

							LifeMessageActivity.this.pendingLatest = syncTime;
						}

						LifeMessageActivity.this.pendingMessages.addAll(messages);
						// A full page means more messages may be waiting on the server
						if (messages.size() >= 30) {
							// Called from inside the executor's only thread, this queues the next
							// request behind the current task rather than running it now.
							LifeMessageActivity.this.loadSystemMessages(checkRedDots);
						} else {
							boolean hasComment = false;
							boolean hasFocus = false;
							if (LifeMessageActivity.this.pendingMessages.size() > 0) {
								int i = 0;

								for (int size = LifeMessageActivity.this.pendingMessages.size(); i < size; ++i) {
									MessageBean msg = LifeMessageActivity.this.pendingMessages.get(i);
									// Rows with position 8 are not saved here.
									if (msg.position == 8) {
										if (msg.userId != 0L) {
											String uid = msg.userId + "";
										}
									} else {
										LifeMessageActivity.this.dbManager
												.saveMessage(msg.timestamp + "", msg.position, msg.createTime, msg.version,
														msg.toJson(), msg.msgType, msg.actionType, "");
										// Red-dot flags are computed only when checkRedDots is
										// true: msgType 1 or 6 counts as a comment, msgType 2, or
										// 8 with actionType "personal", counts as focus.
										if (checkRedDots) {
											if (!hasComment && (msg.msgType == 1 || msg.msgType == 6)) {
												hasComment = true;
											}

											if (!hasFocus && (msg.msgType == 2 || msg.msgType == 8 && TextUtils
													.equals(msg.actionType, "personal"))) {
												hasFocus = true;
											}
										}
									}
								}

								// The sync id is saved only once the batch is stored.
								LifeMessageActivity.this.dataManager
										.setSystemMsgTime(String.valueOf(LifeMessageActivity.this.pendingLatest));
								LifeMessageActivity.this.pendingLatest = 0L;
								LifeMessageActivity.this.pendingMessages.clear();
								LifeMessageActivity.this.handler.sendEmptyMessage(7);
								// Both kinds post TAB_SECOND, comments alone TAB_FIRST and focus
								// alone TAB_THIRD; a TAB_THIRD also reaches this activity's own
								// onEvent and sets needReload.
								if (hasComment) {
									if (hasFocus) {
										EventBus.getDefault()
												.post(new TabEvent(TabEvent.TAB_SECOND));
									} else {
										EventBus.getDefault()
												.post(new TabEvent(TabEvent.TAB_FIRST));
									}
								} else if (hasFocus) {
									EventBus.getDefault()
											.post(new TabEvent(TabEvent.TAB_THIRD));
								}
							} else {
								LifeMessageActivity.this.handler.sendEmptyMessage(17);
							}
						}
					} else {
						LifeMessageActivity.this.handler.sendEmptyMessage(1003);
					}

				}
			}
		});
	}

	/**
	 * Consumes the back key: in edit mode it only leaves edit mode, otherwise it follows the same
	 * exit rule as the back button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.editMode) {
				this.toggleEditMode();
			} else {
				if (!this.fromPush && this.appManager.getStackSize() <= 0) {
					Intent intent = new Intent(this, MainActivity.class);
					this.startActivity(intent);
				}

				this.exitActivity();
			}

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The CloseEvent is posted while this activity is still registered; the receiver registered in
	 * onCreate must be unregistered here.
	 */
	protected void onDestroy() {
		CommonUtils.hideKeyboardForEdit(this.replyEditText);
		EventBus.getDefault().post(new CloseEvent());
		this.unregisterReceiver(this.refreshReceiver);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Delivered on the main thread; only TAB_THIRD matters, and the reload waits for the next
	 * onResume.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(TabEvent tab) {
		if (tab.tab == TabEvent.TAB_THIRD) {
			this.needReload = true;
		}

	}

	/**
	 * Grows the view from 0 to 44dp plus 1px over 300 ms; if dipToPx gives 132, the target is 133
	 * and at half time the height is 66. The animation is built once and keeps the first view it
	 * was given; every caller passes editContent.
	 */
	private void expandView(final View view) {
		final int height = CommonUtils.dipToPx(this.context, 44.0F) + 1;
		if (this.showAnimation == null) {
			this.showAnimation = new Animation() {
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					if (interpolatedTime == 0.0F) {
						ViewGroup.LayoutParams params = view.getLayoutParams();
						params.height = 0;
						view.setVisibility(View.VISIBLE);
						view.requestLayout();
					} else {
						view.getLayoutParams().height = (int) ((float) height * interpolatedTime);
						view.requestLayout();
					}

				}

				public boolean willChangeBounds() {
					return true;
				}
			};
			this.showAnimation.setDuration(300L);
		}

		view.startAnimation(this.showAnimation);
	}

	/**
	 * Shrinks the view from 44dp plus 1px to nothing over 300 ms; with 133 at interpolatedTime
	 * 0.75 the height is 33. At the end it is set GONE, and the next expand restores height 0
	 * before showing it.
	 */
	private void collapseView(final View view) {
		final int height = CommonUtils.dipToPx(this.context, 44.0F) + 1;
		if (this.hideAnimation == null) {
			this.hideAnimation = new Animation() {
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					if (interpolatedTime == 1.0F) {
						view.setVisibility(View.GONE);
					} else {
						view.getLayoutParams().height = (int) ((float) height - (float) height * interpolatedTime);
						view.requestLayout();
					}

				}

				public boolean willChangeBounds() {
					return true;
				}
			};
			this.hideAnimation.setDuration(300L);
		}

		view.startAnimation(this.hideAnimation);
	}

	/**
	 * Entering hides the keyboard, slides in the edit bar and adds footer space; leaving clears
	 * every selection, slides the bar out and restores the title. The adapter is refreshed so rows
	 * rebind with the new mode, and what 16 redraws the bar only while editMode is true.
	 */
	private void toggleEditMode() {
		this.editMode = !this.editMode;
		if (this.editMode) {
			CommonUtils.hideKeyboardForEdit(this.replyEditText);
			this.expandView(this.editContent);
			this.footerSpace.setHeight(CommonUtils.dipToPx(this.context, 44.0F));
			this.editButton.setText(R.string.finish);
		} else {
			this.selectAll(false);
			this.collapseView(this.editContent);
			this.footerSpace.setHeight(0);
			this.editButton.setText(R.string.btn_edit);
			this.selectedCount = 0;
			this.titleText.setText(R.string.life_msg_title);
		}

		if (this.adapter != null) {
			this.adapter.setItems(this.messages);
			this.adapter.notifyDataSetChanged();
		}

		this.handler.sendEmptyMessage(16);
	}

	/**
	 * The visible band starts below the status bar and the 48dp title bar and ends at the screen
	 * bottom, or 44dp higher while the edit bar is shown; exceptions are printed and ignored.
	 */
	private void reportExposure() {
		try {
			int top = CommonUtils.getStatusBarHeight(this.context) + CommonUtils.dipToPx(this.context, 48.0F);
			int bottom;
			if (this.editMode) {
				bottom = AppConstants.screenHeight - CommonUtils.dipToPx(this.context, 44.0F);
			} else {
				bottom = AppConstants.screenHeight;
			}

			ExposureUtil.reportExposure(this.listView, top, bottom);
			this.reportVisibleItems(this.listView, top, bottom);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Picks the analytics category: "reply" is always lifeCircle; localFlag 2 with position 3 is
	 * login or unsync depending on a stored uid, and with position 4 weather, while other
	 * positions report nothing; else msgType 8 is promote and the rest lifeCircle.
	 */
	private void trackMessageClick(MessageBean message, String action) {
		if (message == null) {
			return;
		}

		if (TextUtils.equals(action, "reply")) {
			AnalyticsUtils.reportMessage(this.context, "lifeCircle", action);
		} else if (message.localFlag == 2) {
			if (message.position == 3) {
				if (TextUtils.isEmpty(UserPrefs.getInstance(this.context).getUid())) {
					AnalyticsUtils.reportMessage(this.context, "login", action);
				} else {
					AnalyticsUtils.reportMessage(this.context, "unsync", action);
				}
			} else if (message.position == 4) {
				AnalyticsUtils.reportMessage(this.context, "weather", action);
			}
		} else if (message.msgType != 8) {
			AnalyticsUtils.reportMessage(this.context, "lifeCircle", action);
		} else {
			AnalyticsUtils.reportMessage(this.context, "promote", action);
		}
	}

	/**
	 * Scans only the list's direct children; headers, footers and rows whose tag is not a
	 * LifeMessageViewHolder are skipped.
	 */
	private void reportVisibleItems(ViewGroup group, int topLimit, int bottomLimit) {
		if (group != null) {
			try {
				int childCount = group.getChildCount();

				for (int i = 0; i < childCount; ++i) {
					View child = group.getChildAt(i);
					if (child.getVisibility() == View.VISIBLE) {
						if (child instanceof ViewGroup) {
							if (child.getTag() != null && child.getTag() instanceof LifeMessageViewHolder) {
								MessageBean item = ((LifeMessageViewHolder) child.getTag()).getMessage();
								// shouldReportExposure comes last, so a time is recorded only for
								// rows that are actually inside the band.
								if (child instanceof ETADLayout && ((ETADLayout) child)
										.isLocationVisible(topLimit, bottomLimit) && this.shouldReportExposure(item.localId)) {
									this.trackMessageClick(item, "view");
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * First sight returns true and stores the time; later calls return true only after more than
	 * 10 seconds. Seen at 0, a call at 4000 ms is false and keeps the stamp, while one at 10001 ms
	 * is true and restamps.
	 */
	private boolean shouldReportExposure(int messageId) {
		if (this.exposureTimes.containsKey(messageId)) {
			long lastExposureTime = this.exposureTimes.get(messageId).longValue();
			if (System.currentTimeMillis() - lastExposureTime > 10000L) {
				this.exposureTimes.put(messageId, System.currentTimeMillis());
				return true;
			} else {
				return false;
			}
		} else {
			this.exposureTimes.put(messageId, System.currentTimeMillis());
			return true;
		}
	}

	@Override
	protected void onBeforeExit() {
		super.onBeforeExit();
		if (this.replyEditText != null) {
			CommonUtils.hideKeyboardForEdit(this.replyEditText);
		}

	}

	/**
	 * On the executor, reads column 3 of the newest push and personal rows, 0 when none exist; on
	 * the UI thread each dot shows only when its stored refresh time is older, so 1000 against
	 * 1500 shows it.
	 */
	private void updateRedDots() {
		this.executor.execute(new Runnable() {
			public void run() {
				Cursor cursor = LifeMessageActivity.this.dbManager.queryPushMessages(1, 0);
				long commentTime = cursor != null && cursor.moveToFirst() ? cursor.getLong(3) : 0L;
				if (cursor != null) {
					cursor.close();
				}

				cursor = LifeMessageActivity.this.dbManager.queryPersonalMessages(1, 0);
				long focusTime = cursor != null && cursor.moveToFirst() ? cursor.getLong(3) : 0L;
				if (cursor != null) {
					cursor.close();
				}

				LifeMessageActivity.this.latestCommentTime = commentTime;
				LifeMessageActivity.this.latestFocusTime = focusTime;
				LifeMessageActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						if (LifeMessageActivity.this.latestCommentTime != 0L) {
							if (LifeMessageActivity.this.dataManager.getRefreshCommentMsgTime()
									< LifeMessageActivity.this.latestCommentTime) {
								LifeMessageActivity.this.commentPointView.setVisibility(View.VISIBLE);
							} else {
								LifeMessageActivity.this.commentPointView.setVisibility(View.GONE);
							}
						} else {
							LifeMessageActivity.this.commentPointView.setVisibility(View.GONE);
						}

						if (LifeMessageActivity.this.latestFocusTime != 0L) {
							if (LifeMessageActivity.this.dataManager.getRefreshAttentionMsgTime() < LifeMessageActivity.this.latestFocusTime) {
								LifeMessageActivity.this.focusPointView.setVisibility(View.VISIBLE);
							} else {
								LifeMessageActivity.this.focusPointView.setVisibility(View.GONE);
							}
						} else {
							LifeMessageActivity.this.focusPointView.setVisibility(View.GONE);
						}

					}
				});
			}
		});
	}

	/**
	 * Holds the adapter position from the last bind; it indexes messages directly, and the confirm
	 * action sends what 5 with it.
	 */
	public class ItemLongClickListener implements View.OnLongClickListener {
		private int position;

		public ItemLongClickListener(int p) {
			this.position = p;
		}

		public boolean onLongClick(View v) {
			// Returns false, leaving the long press unhandled, while a reply is being sent or in
			// edit mode.
			if (LifeMessageActivity.this.replying) {
				return false;
			} else if (LifeMessageActivity.this.editMode) {
				return false;
			} else {
				if (LifeMessageActivity.this.dialog == null) {
					LifeMessageActivity.this.dialog = new NoticeDialog(LifeMessageActivity.this.context);
					LifeMessageActivity.this.dialog
							.setNegativeButton(LifeMessageActivity.this.getResources().getString(R.string.btn_cancel),
									(View.OnClickListener) null);
				}

				LifeMessageActivity.this.dialog
						.setTitleText(LifeMessageActivity.this.getResources().getString(R.string.btn_delete));
				LifeMessageActivity.this.dialog.setMessage(
						LifeMessageActivity.this.getResources().getString(R.string.life_msgdel_dialog1));
				LifeMessageActivity.this.dialog
						.setPositiveButton(LifeMessageActivity.this.getResources().getString(R.string.btn_ok),
								new View.OnClickListener() {
									public void onClick(View v) {
										LifeMessageActivity.this.handler
												.obtainMessage(5, Integer.valueOf(ItemLongClickListener.this.position))
												.sendToTarget();
									}
								});
				LifeMessageActivity.this.dialog.show();
				return true;
			}
		}
	}

	/**
	 * In normal mode filters fast repeats, marks version 1 messages read through what 13, opens a
	 * target chosen from localFlag, msgType, actionType, position and reminderId, and tracks a
	 * click; in edit mode it only flips the selection.
	 */
	public class ItemClickListener implements View.OnClickListener {
		private MessageBean message;

		public ItemClickListener(MessageBean message) {
			this.message = message;
		}

		public void onClick(View v) {
			if (!LifeMessageActivity.this.editMode) {
				if (ClickFilter.isFastClick()) {
					return;
				}

				if (this.message.version == 1) {
					LifeMessageActivity.this.handler.obtainMessage(13, this.message).sendToTarget();
				}

				Intent intent = new Intent();
				// localFlag 2 messages open nothing and are only tracked.
				if (this.message.localFlag != 2) {
					if (this.message.msgType == 8) {
						if (TextUtils.isEmpty(this.message.actionType)) {
							PushNotificationHandler.jumpByType(LifeMessageActivity.this.context, this.message.module);
						} else if (TextUtils.equals(this.message.actionType, "post") && !TextUtils
								.isEmpty(this.message.moduleUrl)) {
							intent.setClass(LifeMessageActivity.this.context, LifeDetailsActivity.class);
							intent.putExtra("tid", this.message.moduleUrl);
							intent.putExtra("md", 8);
							intent.putExtra("ad_item_id", this.message.timestamp);
							LifeMessageActivity.this.startActivity(intent);
						} else if (TextUtils.equals(this.message.actionType, "personal") && !TextUtils
								.isEmpty(this.message.userKey)) {
							intent.setClass(LifeMessageActivity.this.context, UserProfileActivity.class);
							intent.putExtra("userKey", this.message.userKey);
							LifeMessageActivity.this.startActivity(intent);
						} else if (TextUtils.equals(this.message.actionType, "webview") && !CommonUtils
								.handleScheme(LifeMessageActivity.this.context, this.message.moduleUrl)) {
							intent.setClass(LifeMessageActivity.this.context, WebViewActivity.class);
							intent.putExtra("webUrl", this.message.moduleUrl);
							intent.putExtra("webTitle", this.message.title);
							intent.putExtra("md", 8);
							intent.putExtra("ad_item_id", this.message.timestamp);
							LifeMessageActivity.this.startActivity(intent);
						}
					} else if (this.message.position == 8) {
						intent.setClass(LifeMessageActivity.this.context, LifePrivateMessageChatActivity.class);
						intent.putExtra("uid", String.valueOf(this.message.userId));
						intent.putExtra("name", this.message.nick);
						intent.putExtra("avatar", this.message.avatar);
						intent.putExtra("userKey", this.message.userKey);
						LifeMessageActivity.this.startActivity(intent);
					} else if (this.message.reminderId <= 0L) {
						intent.setClass(LifeMessageActivity.this.context, LifeDetailsActivity.class);
						intent.putExtra("md", 8);
						intent.putExtra("tid", this.message.postId + "");
						LifeMessageActivity.this.startActivity(intent);
					}
				}

				LifeMessageActivity.this.trackMessageClick(this.message, "click");
			} else {
				// The read flag is the selection mark here, and the count follows each flip so
				// what 16 can compare it with the list size.
				this.message.read = !this.message.read;
				if (this.message.read) {
					++LifeMessageActivity.this.selectedCount;
				} else {
					--LifeMessageActivity.this.selectedCount;
				}

				LifeMessageActivity.this.handler.sendEmptyMessage(16);
				LifeMessageActivity.this.adapter.notifyDataSetChanged();
			}

		}
	}

	public class ReplyClickListener implements View.OnClickListener {
		private int position;
		private MessageBean message;

		public ReplyClickListener(int p, MessageBean m) {
			this.position = p;
			this.message = m;
		}

		/**
		 * Opens the reply bar for this message through what 2 and tracks the tap as a reply.
		 */
		public void onClick(View v) {
			Message msg = new Message();
			msg.arg1 = this.position;
			msg.obj = this.message;
			msg.what = 2;
			LifeMessageActivity.this.handler.sendMessage(msg);
			LifeMessageActivity.this.trackMessageClick(this.message, "reply");
		}
	}

	/**
	 * Holds a reference to the list given by setItems rather than a copy, so the activity's
	 * changes to messages are what it shows.
	 */
	public class MessageAdapter extends BaseAdapter {
		private ArrayList<MessageBean> items;

		public void setItems(ArrayList<MessageBean> list) {
			this.items = list;
		}

		public int getCount() {
			return this.items == null ? 0 : this.items.size();
		}

		public Object getItem(int position) {
			return this.items.get(position);
		}

		/**
		 * msgType 8 or 10 gives type 0, drawn by OtherMessageView; any other msgType gives type 1,
		 * drawn by NormalMessageHolder; a position past the end gives -1.
		 */
		public int getItemViewType(int position) {
			if (this.items.size() <= position) {
				return -1;
			} else {
				MessageBean message = this.items.get(position);
				return message.msgType != 8 && message.msgType != 10 ? 1 : 0;
			}
		}

		public int getViewTypeCount() {
			return 2;
		}

		public long getItemId(int position) {
			return (long) position;
		}

		/**
		 * Reuses convertView through its tag holder, which matches because ListView recycles views
		 * per type; listeners are built anew on each bind so they carry the current position and
		 * message.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (this.items.size() <= position) {
				return convertView;
			} else {
				MessageBean item = this.items.get(position);
				if (this.getItemViewType(position) == 1) {
					NormalMessageHolder holder;
					if (convertView == null) {
						holder = new NormalMessageHolder(LifeMessageActivity.this.context);
						convertView = holder.getRootView();
						convertView.setTag(holder);
					} else {
						holder = (NormalMessageHolder) convertView.getTag();
					}

					holder.bindMessage(item, LifeMessageActivity.this.editMode);
					holder.setReplyClickListener(new ReplyClickListener(position, item));
					holder.setClickListeners(new ItemClickListener(item), new ItemLongClickListener(position));
				} else if (this.getItemViewType(position) == 0) {
					OtherMessageView holder;
					if (convertView == null) {
						holder = new OtherMessageView(LifeMessageActivity.this.context);
						convertView = holder.getRootView();
						convertView.setTag(holder);
					} else {
						holder = (OtherMessageView) convertView.getTag();
					}

					holder.bindMessage(item, LifeMessageActivity.this.editMode);
					holder.setClickListeners(new ItemClickListener(item), new ItemLongClickListener(position));
				}

				return convertView;
			}
		}
	}
}
