/*
 * Shows the user's own feedback posts as a paged, pull-to-refresh list with up to three thumbnails
 * per post, and lets the user open, comment on, delete or add posts. FeedbackManager loads pages
 * and reports back through onListLoaded or onListFailed, passing along the request type it was
 * given. Those callbacks post Messages to handler, the only place that replaces or appends to
 * feedList and refreshes the adapter. currentPage, totalPages and loadingMore decide when the
 * scroll listener asks for the next page. selectedIndex remembers which row opened the details
 * screen, so onActivityResult and onEvent can update or drop that row, and deletion runs on a
 * worker thread that ends by posting a LifeThreadEvent, which this activity also receives.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.LifeSharePopupMenu;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.ETListView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.eventbus.event.LifeThreadEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;
import cn.ralvitor.ecalendar.tools.life.TopicAndUrlTextView;
import cn.ralvitor.ecalendar.tools.life.PostInteractionManager;
import cn.ralvitor.ecalendar.tools.notebook.FeedbackManager;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back, back-to-top and new-feedback buttons, and as the
 * FeedbackManager callback for every list request it starts.
 */
public class FeedBackListActivity extends EFragmentActivity implements OnClickListener, FeedbackManager.ListCallback {


    /**
     * Request types passed to loadFeedbackList and echoed back as requestType, so the callbacks
     * know whether to replace the list or append to it.
     */
    private final int typeRefresh = 1;
    private final int typeLoadMore = 2;

    private Context context;
    private RelativeLayout rootLayout;

    private TextView emptyTextView;
    private PullToRefreshRelativeLayout refreshLayout;
    private ETListView listView;
    private ETIconButtonTextView backButton;
    private ImageView backTopView;
    private LinearLayout emptyLayout;

    private LoadingViewBottom footerView;
    private LoadingView loadingView;
    /**
     * Written on every scroll callback and read only when scrolling stops; lastVisibleIndex is one
     * past the last visible adapter position, with the header and footer counted.
     */
    private int firstVisibleIndex, lastVisibleIndex;

    private FeedBackAdapter adapter;
    private ArrayList<FeedbackManager.FeedbackItem> feedList;
    private LifeSharePopupMenu actionMenu;
    /**
     * Both come from the last onListLoaded; a refresh always asks for page 1, and a load-more asks
     * for currentPage + 1 while currentPage < totalPages.
     */
    private int currentPage;
    private int totalPages;
    /**
     * Index into feedList of the row whose details screen was opened last; it is set before
     * startActivityForResult and used afterwards to update or remove that row.
     */
    private int selectedIndex;

    private FeedbackManager feedBackLoader;

    /**
     * True while a load-more request is outstanding, so repeated idle states at the bottom of the
     * list do not request the same page twice; both success and failure of a load-more clear it.
     */
    private boolean loadingMore = false;
    private Button newFeedbackButton;
    private TextView headerSpacer;

    /**
     * Remain 0 until initViews runs, and getView reads them when sizing thumbnails, so initViews
     * must come before the adapter binds any row.
     */
    private float itemWidth = 0, itemHeight = 0;

    /**
     * Result codes from the details screen opened as request 2000; any other result code leaves
     * the list unchanged.
     */
    private final int resultUpdate = 1983;
    private final int resultDelete = 1984;
    /**
     * The tag on the more icon holds the row position set in getView. The popup menu is built on
     * first use and reused afterwards, and the position given to showAt comes back as positionNum
     * when a menu entry is chosen.
     */
    private OnClickListener moreClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int position = Integer.valueOf(v.getTag().toString());
                if (actionMenu == null) {
                    actionMenu = new LifeSharePopupMenu(FeedBackListActivity.this, new LifeSharePopupMenu.OnShareMenuClickListener() {
                        @Override
                        public void onItemClick(final int positionNum, int type) {
                            // The size check drops a stale position if the list shrank while the
                            // menu was open; only menu type 1 is acted on, with a confirmation
                            // dialog first, and deletion is by post id rather than by position.
                            if (positionNum < feedList.size()) {
                                if (type == 1) {
                                    final NoticeDialog dialog = new NoticeDialog(FeedBackListActivity.this);
                                    dialog.setMessageRes(R.string.delete_my_feed_back);
                                    dialog.setPositiveButtonRes(R.string.btn_delete, new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            deleteFeedBack(feedList.get(positionNum).id);
                                        }
                                    });
                                    dialog.setNegativeButtonRes(R.string.btn_cancel, null);
                                    dialog.show();
                                }
                            }
                        }
                    });
                    actionMenu.showDeleteOnly(true);
                }
                actionMenu.showAt(v, position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Handles a tap on the comment area by opening the same details screen as a row tap, plus the
     * extra that asks for the soft keyboard, and records the row so the result can be applied to
     * it; ClickFilter drops rapid repeat taps so only one details screen starts.
     */
    private OnClickListener actionClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ClickFilter.isFastClick()) {
                return;
            }
            try {
                int position = Integer.valueOf(v.getTag().toString());
                FeedbackManager.FeedbackItem infoItem = feedList.get(position);
                selectedIndex = position;
                Intent intent = new Intent(context, LifeDetailsActivity.class);
                intent.putExtra("tid", "" + infoItem.id);
                intent.putExtra("showSoftKeyboard", true);
                intent.putExtra("is_feedback", 1);
                startActivityForResult(intent, 2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_feedback_list);
        initViews();
        // 注册eventbus
        EventBus.getDefault().register(this);
        // Registration comes after initViews so feedList exists before any event reaches onEvent;
        // the full-screen loading view stays up until the handler receives page 1.
        loadingView.setVisibility(View.VISIBLE);
        feedBackLoader.loadFeedbackList(typeRefresh, ApplicationManager.appContext, 1, FeedBackListActivity.this, true);

    }

    private void initViews() {
        context = ApplicationManager.appContext;
        // There are three square thumbnails per row, sharing the screen width minus 28 dp of
        // margins. For example, a 1080 px screen at density 3 loses 84 px, which leaves 996 / 3 =
        // 332 px per image. The int division drops the fraction before it is stored as a float.
        itemWidth = (AppConstants.screenWidth - CommonUtils.dpToPx(context, 28)) / 3;
        itemHeight = itemWidth;
        // The loader and the list are created before the adapter is attached, because getCount
        // reads feedList directly.
        feedBackLoader = new FeedbackManager();
        feedList = new ArrayList<>();

        rootLayout = findViewById(R.id.ll_root);
        applyGroupTheme(rootLayout);
        backButton = findViewById(R.id.button_back);
        newFeedbackButton = findViewById(R.id.btn_feedback_new);
        listView = findViewById(R.id.listView1);
        refreshLayout = findViewById(R.id.ll_refresh);
        refreshLayout.setTextColorType(1);
        backTopView = findViewById(R.id.imageView_backTop);
        loadingView = findViewById(R.id.loadingView1);
        emptyLayout = findViewById(R.id.ll_nodata);


        // A 1-pixel header row shifts every list position by one, which is why item clicks
        // subtract getHeaderViewsCount.
        headerSpacer = new TextView(context);
        headerSpacer.setHeight(1);
        listView.addHeaderView(headerSpacer);

        // The footer is attached from the start with its loading indicator hidden; the handler
        // shows the indicator only while more pages remain.
        footerView = new LoadingViewBottom(context);
        footerView.setLoadingVisible(View.GONE);
        listView.addFooterView(footerView);

        refreshLayout.setListView(listView);

        backTopView.setOnClickListener(FeedBackListActivity.this);
        backButton.setOnClickListener(FeedBackListActivity.this);
        newFeedbackButton.setOnClickListener(FeedBackListActivity.this);

        adapter = new FeedBackAdapter();
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {

            @Override
            public void onPullCancelled() {
            }

            @Override
            public void onRefresh() {
                // Pull-to-refresh always reloads page 1, and the handler then replaces the whole
                // list.
                feedBackLoader.loadFeedbackList(typeRefresh, context, 1, FeedBackListActivity.this, true);


            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Work happens only when scrolling stops. Example: with 20 posts loaded, first
                // visible position 12 and 8 visible rows, lastVisibleIndex is 20, which reaches
                // feedList.size(), so page currentPage + 1 is requested if it exists and no
                // load-more is pending.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (lastVisibleIndex >= feedList.size()) {
                        if (currentPage < totalPages && !loadingMore) {
                            loadingMore = true;
                            feedBackLoader.loadFeedbackList(typeLoadMore, context, currentPage + 1, FeedBackListActivity.this, true);
                        }
                    }
                    // The back-to-top button appears once more than five rows, header included,
                    // have scrolled off the top.
                    if (firstVisibleIndex > 5) {
                        backTopView.setVisibility(View.VISIBLE);
                    } else {
                        backTopView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstVisibleIndex = firstVisibleItem;
                lastVisibleIndex = firstVisibleItem + visibleItemCount;
            }
        });
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ClickFilter.isFastClick()) {
                    return;
                }
                // Converts the list position to a feedList index; a tap on the header gives -1 and
                // a tap on the footer gives feedList.size(), and both are ignored.
                int index = position - listView.getHeaderViewsCount();
                if (index < 0 || index >= feedList.size()) {
                    return;
                }
                selectedIndex = index;
                FeedbackManager.FeedbackItem item = feedList.get(selectedIndex);
                Intent intent = new Intent(context, LifeDetailsActivity.class);
                intent.putExtra("tid", "" + item.id);
                intent.putExtra("is_feedback", 1);
                intent.putExtra("isFromLifeCircle", true);
                startActivityForResult(intent, 2000);
            }
        });

        CommonUtils.applyIconButtonStyle(backButton, FeedBackListActivity.this);
        CommonUtils.applyTextViewStyle((TextView) findViewById(R.id.textView1), FeedBackListActivity.this);
        CommonUtils.applyTextViewStyle(newFeedbackButton, FeedBackListActivity.this);


    }

    @Override
    public void onClick(View v) {
        // Back closes the screen, and back-to-top jumps to the first row and hides itself. New
        // feedback opens the publish screen as request 1000, whose OK result reloads the list.
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.imageView_backTop:
                listView.setSelection(0);
                backTopView.setVisibility(View.GONE);
                break;
            case R.id.btn_feedback_new:
                Intent intent = new Intent(context, LifePublishActivity.class);
                intent.putExtra("flag", 1);
                intent.putExtra("from", 1);
                startActivityForResult(intent, 1000);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a page view each time the screen comes to the foreground, not only when it is
        // created.
        EventReporter.report("page_view", -3051L, 15, 0, "", "");

    }

    @Override
    protected void onDestroy() {
        // Unregisters the subscriber added in onCreate, so the bus stops delivering events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1000 (publish) with OK reloads from page 1 behind the loading view, while
        // request 2000 (details) with the delete code removes the remembered row at once.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            loadingView.setVisibility(View.VISIBLE);
            feedBackLoader.loadFeedbackList(typeRefresh, context, 1, FeedBackListActivity.this, true);
        } else if (requestCode == 2000 && resultCode == resultDelete) { //更新帖子详情页returnFlag：1983代表更新列表二级评论等，1984代表删除帖子
            feedList.remove(selectedIndex);
            handler.sendEmptyMessage(msgRefreshEmpty);
        }

        // The update code carries the new comment count as text under bundle/strResult. That text
        // must parse as an int, and its value is written into the remembered row before the
        // adapter redraws.
        if (requestCode == 2000 && resultCode == resultUpdate) {//更新帖子详情页returnFlag：1983代表更新列表二级评论等，1984代表删除帖子
            Bundle bundle = data.getBundleExtra("bundle");
            String strResult = bundle.getString("strResult");
            feedList.get(selectedIndex).commentCount = Integer.parseInt(strResult);
            handler.sendEmptyMessage(msgRefreshEmpty);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onListLoaded(int requestType, ArrayList<FeedbackManager.FeedbackItem> feedbackItems, int page, int totalPages) {
        // The page counters are stored before the message is posted, so the scroll listener
        // already sees the new totals before the handler applies the items.
        currentPage = page;
        this.totalPages = totalPages;

        // Refresh results settle the pull header and replace the list. Load-more results release
        // loadingMore so the next page can be requested, and their items are appended.
        if (requestType == typeRefresh) {
            refreshLayout.resetPosition();
            Message msg = handler.obtainMessage();
            msg.what = msgRefreshList;
            msg.obj = feedbackItems;

            handler.sendMessage(msg);
        } else if (requestType == typeLoadMore) {
            loadingMore = false;
            Message msg = handler.obtainMessage();
            msg.what = msgLoadMore;
            msg.obj = feedbackItems;

            handler.sendMessage(msg);
        }
    }

    @Override
    public void onListFailed(int requestType, int code) {
        // Only a load-more failure clears loadingMore. Any failure keeps the rows already shown,
        // hides the loading view, shows a toast and settles the pull header.
        if (requestType == typeLoadMore) {
            loadingMore = false;
        }
        loadingView.setVisibility(View.INVISIBLE);
        CommonUtils.showToastCompat(context, "加载失败，请检查网络后重试");
        loadingView.setVisibility(View.GONE);
        refreshLayout.resetPosition();
    }

    /**
     * deletePost returns the reply directly, so the call is made on a new thread, and the outcome
     * goes to handler with the post id in arg1. Success needs a non-empty JSON reply with status
     * 1000; an empty reply, a parse error or any other status shows the error toast.
     */
    private void deleteFeedBack(final int tid) {
        new Thread() {
            public void run() {
                boolean isSucess = false;
                try {
                    String json = PostInteractionManager.getInstance().deletePost(context, tid + "", true);
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject object = new JSONObject(json);
                        int status = object.optInt("status", 0);
                        if (status == 1000) {
                            isSucess = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = handler.obtainMessage();
                if (isSucess) {
                    msg.what = msgDeleteDone;
                    msg.arg1 = tid;
                } else {
                    msg.what = msgShowError;
                    msg.obj = context.getString(R.string.delete_my_thread_failed);
                }
                handler.sendMessage(msg);
            }

            ;
        }.start();

    }

    /**
     * Message codes that select a case in handler.
     */
    private final int msgRefreshList = 1;
    private final int msgLoadMore = 2;
    private final int msgLoadFailed = 3;
    private final int msgRefreshEmpty = 4;
    private final int msgShowError = 5;
    private final int msgDeleteDone = 7;

    /**
     * Created without a Looper argument, so it uses the looper of the thread that constructs the
     * activity, which is the main thread; every notifyDataSetChanged call and every replace or
     * append of feedList happens here.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case msgRefreshList:
                    try {
                        // The local feedList shadows the field, so the field is reached through
                        // FeedBackListActivity.this, and its contents are replaced in place.
                        ArrayList<FeedbackManager.FeedbackItem> feedList = (ArrayList<FeedbackManager.FeedbackItem>) msg.obj;
                        FeedBackListActivity.this.feedList.clear();
                        FeedBackListActivity.this.feedList.addAll(feedList);
                        if (adapter == null) {
                            adapter = new FeedBackAdapter();
                            listView.setAdapter(adapter);
                        }
                        // A footer is re-added only if none is attached. Its indicator stays
                        // visible while currentPage < totalPages, so page 1 of 3 shows it and page
                        // 3 of 3 hides it.
                        if (currentPage < totalPages) {
                            if (listView.getFooterViewsCount() < 1)
                                listView.addFooterView(footerView);
                        }
                        footerView.setLoadingVisible(currentPage < totalPages ? View.VISIBLE : View.GONE);
                        loadingView.setVisibility(View.GONE);
                        // Ends by posting msgRefreshEmpty, which redraws the rows and chooses
                        // between the list and the empty layout.
                        handler.sendEmptyMessage(msgRefreshEmpty);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case msgRefreshEmpty:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // The empty layout shows only when feedList has no items, so it also appears
                    // after the last row is deleted.
                    if (FeedBackListActivity.this.feedList.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case msgLoadMore:
                    try {
                        ArrayList<FeedbackManager.FeedbackItem> moreList = (ArrayList<FeedbackManager.FeedbackItem>) msg.obj;
                        // Appends the next page after the rows already shown, and the footer
                        // indicator hides once the last page has arrived.
                        FeedBackListActivity.this.feedList.addAll(moreList);
                        adapter.notifyDataSetChanged();
                        footerView.setLoadingVisible(currentPage < totalPages ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case msgLoadFailed:
                    // An arg1 of 1000 suppresses the toast. The adapter is created if it is
                    // missing, and the empty state is refreshed only when no rows are loaded.
                    if (msg.arg1 != 1000) {
                        CommonUtils.showToastCompat(context, "加载失败，请检查网络后重试");
                    }
                    if (adapter == null) {
                        adapter = new FeedBackAdapter();
                        listView.setAdapter(adapter);
                    }
                    loadingView.setVisibility(View.GONE);
                    if (feedList.size() == 0) {
                        handler.sendEmptyMessage(msgRefreshEmpty);
                    }
                    break;
                case msgShowError:
                    try {
                        String error = (String) msg.obj;
                        CommonUtils.showToastCompat(context, error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Deletion reaches the list through the bus: the event carries action 2 and the
                // deleted id, and onEvent in this activity, subscribed on the main thread, removes
                // the matching row.
                case msgDeleteDone:
                    LifeThreadEvent e = new LifeThreadEvent();
                    e.action = 2;
                    e.threadId = msg.arg1;
                    CommonUtils.showResToastCompat(context, R.string.delete_my_thread_success);
                    EventBus.getDefault().post(e);
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Reads feedList directly, so the handler must call notifyDataSetChanged after every change to
     * it. Positions here are feedList indexes, because ListView's header wrapper subtracts the
     * header row before calling the adapter.
     */
    private class FeedBackAdapter extends BaseAdapter {
        ViewHolder holder;

        @Override
        public int getCount() {
            return feedList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the post; code that needs the post reads it
            // from feedList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // New rows are inflated once and then recycled through the ViewHolder stored as the
            // view's tag. The image sizes set here persist across recycling, so they are applied
            // only at inflation.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.feed_back_item, parent, false);

                holder = new ViewHolder();
                holder.itemLayout = convertView.findViewById(R.id.relativeLayout1);
                holder.nickView = convertView.findViewById(R.id.textView_nick);
                holder.descView = convertView.findViewById(R.id.textView_desc);
                holder.moreView = convertView.findViewById(R.id.iv_more);

                holder.picNumView = convertView.findViewById(R.id.textView_picNum);
                holder.avatarView = convertView.findViewById(R.id.imageView2);
                holder.avatarView.setDisplayMode(ETImageView.DISPLAYMODE.CIRCLE);
                holder.picLayout = convertView.findViewById(R.id.relativeLayout_pic);
                holder.imageView1 = convertView.findViewById(R.id.imageView_1);
                holder.imageView2 = convertView.findViewById(R.id.imageView_2);
                holder.imageView3 = convertView.findViewById(R.id.imageView_3);

                // The picture strip is one thumbnail high, and each of the three thumbnails gets
                // the square size computed in initViews, cast to whole pixels.
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) holder.picLayout.getLayoutParams();
                params1.height = (int) itemHeight;
                holder.picLayout.setLayoutParams(params1);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView1.getLayoutParams();
                params.width = (int) itemWidth;
                params.height = (int) itemHeight;
                holder.imageView1.setLayoutParams(params);
                params = (RelativeLayout.LayoutParams) holder.imageView2.getLayoutParams();
                params.width = (int) itemWidth;
                params.height = (int) itemHeight;
                holder.imageView2.setLayoutParams(params);
                params = (RelativeLayout.LayoutParams) holder.imageView3.getLayoutParams();
                params.width = (int) itemWidth;
                params.height = (int) itemHeight;
                holder.imageView3.setLayoutParams(params);

                holder.timeView = convertView.findViewById(R.id.tv_time);
                holder.commentLayout = convertView.findViewById(R.id.linearLayout_action3);
                holder.commentNumView = convertView.findViewById(R.id.tv_pinglun);
                // The same two listeners serve every row, and each reads the row a tap belongs to
                // from the position tags set at the end of binding.
                holder.moreView.setOnClickListener(moreClickListener);
                holder.commentLayout.setOnClickListener(actionClickListener);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                FeedbackManager.FeedbackItem item = feedList.get(position);
                //user info
                holder.nickView.setText(item.nick);
                holder.avatarView.loadImage(item.avatar, R.drawable.person_default);
                //content
                if (TextUtils.isEmpty(item.content)) {
                    holder.descView.setVisibility(View.GONE);
                } else {
                    holder.descView.setVisibility(View.VISIBLE);
                    holder.descView.setText(item.spans);
                }
                holder.timeView.setText(CommonUtils.formatDate(item.createTime, "yyyy-MM-dd HH:mm"));
                //pics
                int picNums = item.imageUrls.size();
                // Without pictures the text may take up to six lines; with at least one picture it
                // is capped at three.
                if (picNums < 1) {
                    holder.picLayout.setVisibility(View.GONE);
                    holder.descView.setMaxLines(6);
                } else {
                    holder.descView.setMaxLines(3);
                    holder.picLayout.setVisibility(View.VISIBLE);

                    // Shows at most three thumbnails and hides unused slots, since a recycled view
                    // may still hold images from another post. Example: five images fill all three
                    // slots and the badge reads 5, while two images hide both the third slot and
                    // the badge.
                    holder.imageView1.loadImage(item.imageUrls.get(0), -1);
                    if (picNums > 1) {
                        holder.imageView2.setVisibility(View.VISIBLE);
                        holder.imageView2.loadImage(item.imageUrls.get(1), -1);

                        if (picNums > 2) {
                            holder.imageView3.setVisibility(View.VISIBLE);
                            holder.imageView3.loadImage(item.imageUrls.get(2), -1);

                        } else {
                            holder.imageView3.setVisibility(View.GONE);
                        }
                    } else {
                        holder.imageView2.setVisibility(View.GONE);
                        holder.imageView3.setVisibility(View.GONE);

                    }
                    if (picNums > 3) {
                        holder.picNumView.setText("" + picNums);
                        holder.picNumView.setVisibility(View.VISIBLE);
                    } else {
                        holder.picNumView.setVisibility(View.GONE);
                    }
                }

                //action buttons
                holder.commentNumView.setText(item.commentCount < 1 ? " " : CommonUtils.formatWan(item.commentCount));


                // The tags are set on every bind, so a recycled view always points its taps at the
                // row it currently shows.
                holder.moreView.setTag(position);
                holder.commentLayout.setTag(position);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Holds the child views found once at inflation, so recycled rows skip findViewById.
         */
        class ViewHolder {
            RelativeLayout itemLayout;
            RelativeLayout picLayout;
            LinearLayout commentLayout;
            TextView nickView, picNumView, commentNumView, timeView;
            TopicAndUrlTextView descView;
            ETNetworkImageView avatarView, imageView1, imageView2, imageView3;

            ImageView moreView;
        }
    }

    /**
     * Delivered on the main thread, and events without a positive thread id are ignored. Action 1
     * copies the event's comment count into the row opened last; action 2 removes the row whose id
     * matches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LifeThreadEvent e) {
        if (e == null || e.threadId <= 0)
            return;
        if (e.action == 1) {
            feedList.get(selectedIndex).commentCount = e.commentCount;
            handler.sendEmptyMessage(msgRefreshEmpty);
        } else if (e.action == 2) {
            int listSize = feedList.size();
            int i = 0;
            // The loop stops at the first match: listSize was read before the removal, so going on
            // would index past the shortened list, and only the first row with that id is removed.
            while (i < listSize) {
                if (feedList.get(i).id == e.threadId) {
                    feedList.remove(i);
                    handler.sendEmptyMessage(msgRefreshEmpty);
                    break;
                }
                i++;
            }
        }
    }
}
