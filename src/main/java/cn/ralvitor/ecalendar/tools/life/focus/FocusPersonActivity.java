/*
 * Screen for finding people to follow. It loads recommended people first, and when the search
 * field holds text it swaps in search results. Both loaders write into the two response beans held
 * here, and their listeners decide what the shared adapter shows. Search requests and the results
 * of follow and unfollow calls are routed through a weak handler to onMessage. There the clicked
 * entry's status and fan count are updated and a FocusChangeEvent is posted. The field's text is
 * checked again on each callback, so a late response cannot overwrite what the current input calls
 * for.
 */
package cn.ralvitor.ecalendar.tools.life.focus;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.PeopleListResponseBean;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.ETListView;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.tools.life.bean.pure.PeopleItemBean;
import cn.ralvitor.ecalendar.tools.life.net.AttentionApi;
import cn.ralvitor.ecalendar.tools.life.net.PeopleSearchLoader;
import cn.ralvitor.ecalendar.tools.life.net.RecommendUserLoader;
import cn.lannenia.story.R;

import com.android.volley.Request;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class FocusPersonActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageCallback {

    /**
     * Message that runs the current search text. It is sent one second after the search key is
     * pressed.
     */
    public static final int MSG_SEARCH = 11;

    private RecommendUserLoader recommendNetUnit;
    private PeopleSearchLoader searchNetUnit;
    private ETIconButtonTextView backButton;
    private ETListView listView;
    private FocusFansAdapter adapter;
    /**
     * The loaders fill these beans, and the list reads from them. The adapter is handed their
     * arrays directly.
     */
    private PeopleListResponseBean recommendResponse = new PeopleListResponseBean();
    private PeopleListResponseBean searchResponse = new PeopleListResponseBean();
    private Context appContext;

    private EFragmentActivity activity;

    private ViewGroup rootLayout;
    private LoadingView loadingView;

    private EditText searchEdit;
    private TextView recommendTitle;
    private View recommendLine;

    private ProgressBar searchProgress;

    /**
     * Messages carrying a finished follow or unfollow. msg.obj holds the clicked PeopleItemBean.
     */
    private final static int MSG_PERSON_ADDED = 1001;
    private final static int MSG_PERSON_REMOVED = 1002;
    private AttentionApi followNetUnit;
    /**
     * The search still in flight. It is kept so a newer search, or clearing the field, can cancel
     * it.
     */
    private Request searchRequest = null;

    /**
     * Delivers messages to onMessage through HandlerUtils.WeakHandler.
     */
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        appContext = activity.getApplicationContext();
        setContentView(R.layout.activity_focus_person);
        initViews();
        initNetUnits();
        // The loading view already shows its spinner from initViews, so the first recommendation
        // request starts with it visible.
        recommendNetUnit.loadRecommendPeople(false);
    }

    private void initViews() {
        rootLayout = findViewById(R.id.ll_root);
        loadingView = findViewById(R.id.loading);
        loadingView.setEmptyText(appContext.getResources().getString(R.string.search_focus_empty));
        loadingView.showLoading();
        // Retries whatever the field calls for: a search when it holds text, otherwise the
        // recommendations.
        loadingView.setClicklistener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    searchNetUnit.searchPeople(searchEdit.getText().toString(), false);
                } else {
                    recommendNetUnit.loadRecommendPeople(false);
                }
                loadingView.showLoading();
            }
        });
        listView = findViewById(R.id.lv_hot);
        // The search box, recommend title and progress bar live in a list header, so they scroll
        // along with the results.
        View recommendHeaderView = LayoutInflater.from(activity).inflate(R.layout.view_life_focus_person_header, null);
        recommendTitle = recommendHeaderView.findViewById(R.id.tv_talent_recommend);
        recommendLine = recommendHeaderView.findViewById(R.id.line_recommend);
        searchProgress = recommendHeaderView.findViewById(R.id.pb_searching);
        searchEdit = recommendHeaderView.findViewById(R.id.et_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts both to the IME search action and to a hardware Enter key, and consumes
                // either one by returning true.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                        CommonUtils.hideKeyboardForEdit(searchEdit);
                        searchProgress.setVisibility(View.VISIBLE);
                        // Each press schedules the search one second later. The runnable clears
                        // any MSG_SEARCH still queued first, so only one search message is pending
                        // when it sends.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.removeMessages(MSG_SEARCH);
                                handler.obtainMessage(MSG_SEARCH).sendToTarget();
                            }
                        }, 1000);
                    } else {
                        // With an empty field, the cached recommendations come back when there are
                        // any; otherwise the empty state is shown.
                        searchProgress.setVisibility(View.GONE);
                        if (recommendResponse.data != null && recommendResponse.data.array != null && recommendResponse.data.array.size() > 0) {
                            recommendTitle.setVisibility(View.VISIBLE);
                            recommendLine.setVisibility(View.VISIBLE);
                            adapter.setPeople(recommendResponse.data.array);
                            loadingView.setClickable(false);
                            loadingView.hideLoading();
                        } else {
                            recommendTitle.setVisibility(View.GONE);
                            recommendLine.setVisibility(View.GONE);
                            loadingView.setClickable(true);
                            loadingView.showEmpty();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The header must be added before setAdapter on the list.
        listView.addHeaderView(recommendHeaderView);
        adapter = new FocusFansAdapter(activity);
        listView.setAdapter(adapter);

        backButton = findViewById(R.id.button_back);
        backButton.setOnClickListener(this);
        CommonUtils.applyIconButtonStyle(backButton, this);
        CommonUtils.applyTextViewStyle((TextView) findViewById(R.id.tv_title), this);
    }

    private void initNetUnits() {
        // The loader fills searchResponse, and the listener below reads the result from that same
        // bean.
        searchNetUnit = new PeopleSearchLoader(activity, searchResponse);
        searchNetUnit.setListener(new RequestCollector.ExtendedListener() {
            @Override
            public void onSuccess(Object response) {
                // Empty results show the empty state only while the field still has text.
                // Otherwise they just stop the progress bar.
                if (searchResponse.data.array.isEmpty()) {
                    if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                        loadingView.setClickable(true);
                        loadingView.showEmpty();
                    }
                    searchProgress.setVisibility(View.GONE);
                    return;
                }
                // Results are applied only if the field still has text, so a reply that arrives
                // after the field was cleared leaves the recommendations in place.
                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    loadingView.setClickable(false);
                    loadingView.hideLoading();
                    loadList(true);
                    recommendTitle.setVisibility(View.GONE);
                    recommendLine.setVisibility(View.GONE);
                }
                searchProgress.setVisibility(View.GONE);
            }

            @Override
            public void onError(Object response) {
                // Like onSuccess, the error state appears only while a search is still wanted.
                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    CommonUtils.showResToastCompat(appContext, R.string.net_error);
                    loadingView.setClickable(true);
                    loadingView.showError();
                }
                searchProgress.setVisibility(View.GONE);
            }

            @Override
            public void onCancel(Object data) {

            }

            @Override
            public void onStart() {
            }
        });

        recommendNetUnit = new RecommendUserLoader(activity, recommendResponse);
        recommendNetUnit.setListener(new RequestCollector.ExtendedListener() {
            @Override
            public void onProgress(Object responseInfo) {
            }

            @Override
            public void onRetry(Object data) {
            }

            @Override
            public void onSuccess(Object response) {
                // An empty recommendation list shows the empty state and makes the loading view
                // clickable, so a tap can reach the reload listener.
                if (recommendResponse.data.array.isEmpty()) {
                    loadingView.showEmpty();
                    loadingView.setClickable(true);
                    return;
                }
                loadingView.setClickable(false);
                loadingView.hideLoading();
                loadList(false);
            }

            @Override
            public void onError(Object response) {
                loadingView.setClickable(true);
                loadingView.showError();
                CommonUtils.showResToastCompat(appContext, R.string.net_error);
            }

            @Override
            public void onCancel(Object data) {

            }

            @Override
            public void onStart() {

            }
        });

        followNetUnit = new AttentionApi();

    }

    private void loadList(final boolean isSearch) {
        // The input state is read once, here. The list is refreshed only when it agrees with
        // isSearch. For example, recommendations arriving while text is typed (isInput true,
        // isSearch false) leave the search list in place.
        final boolean isInput = !TextUtils.isEmpty(searchEdit.getText().toString());
        // Each call replaces the adapter's click listener. A click therefore indexes into
        // whichever array, search or recommend, this call was made for.
        adapter.setOnFocusClickListener(new FocusFansAdapter.OnFocusClickListener() {
            @Override
            public void onFocusClick(final int position, final FocusFansAdapter.ViewHolder holder) {
                PeopleItemBean itemBean;
                if (isSearch) {
                    // A position beyond the array's size is ignored.
                    if (position >= searchResponse.data.array.size()) {
                        return;
                    }
                    itemBean = searchResponse.data.array.get(position);

                } else {
                    if (position >= recommendResponse.data.array.size()) {
                        return;
                    }
                    itemBean = recommendResponse.data.array.get(position);
                }
                final PeopleItemBean clickedItem = itemBean;
                // Statuses 0 and 2 send an add request, and 1 and 3 send a cancel request. Any
                // other status does nothing.
                if (itemBean.status == 0
                        || itemBean.status == 2) {
                    ArrayList<String> userkeys = new ArrayList<>();
                    userkeys.add(itemBean.userKey);
                    // The success message carries the clicked bean itself, so the update lands on
                    // that bean even if the list has been reloaded since.
                    followNetUnit.addAttentions(appContext, userkeys, new RequestCollector.SimpleListener() {
                        @Override
                        public void onSuccess(Object response) {
                            android.os.Bundle bundle = new Bundle();
                            bundle.putBoolean("isSearchResult", isSearch);
                            bundle.putInt("position", position);
                            Message msg = handler.obtainMessage(MSG_PERSON_ADDED);
                            msg.obj = clickedItem;
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                            // The holder's button is restored on success, error and cancel alike.
                            adapter.showFocusButton(holder);
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onError(Object response) {
                            adapter.showFocusButton(holder);
                        }

                        @Override
                        public void onCancel(Object data) {
                            adapter.showFocusButton(holder);
                        }
                    });
                } else if (itemBean.status == 1
                        || itemBean.status == 3) {
                    ArrayList<String> userkeys = new ArrayList<>();
                    userkeys.add(itemBean.userKey);
                    followNetUnit.cancelAttentions(appContext, userkeys, new RequestCollector.SimpleListener() {
                        @Override
                        public void onSuccess(Object response) {
                            android.os.Bundle bundle = new Bundle();
                            bundle.putBoolean("isSearchResult", isSearch);
                            bundle.putInt("position", position);
                            Message msg = handler.obtainMessage(MSG_PERSON_REMOVED);
                            msg.obj = clickedItem;
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                            adapter.showFocusButton(holder);
                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onError(Object response) {
                            adapter.showFocusButton(holder);
                        }

                        @Override
                        public void onCancel(Object data) {
                            adapter.showFocusButton(holder);
                        }

                    });
                }
            }
        });

        /**judge whether search or recommend, then refresh list*/
        if (isInput == isSearch) {
            if (isSearch) {
                adapter.setPeople(searchResponse.data.array);
            } else {
                adapter.setPeople(recommendResponse.data.array);
            }
        }

    }

    protected void onResume() {
        super.onResume();
        applyGroupTheme(rootLayout);
        // Logs a page view event on each resume.
        EventReporter.report("page_view", -21L, 7, 0, "", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case MSG_SEARCH:
                // An empty key restores the recommendation list instead of searching.
                String key = searchEdit.getText().toString();
                if (TextUtils.isEmpty(key.toString())) {
                    recommendTitle.setVisibility(View.VISIBLE);
                    recommendLine.setVisibility(View.VISIBLE);
                    adapter.setPeople(recommendResponse.data.array);
                } else {
                    // The previous search is cancelled before a new one starts, so only the latest
                    // reply can update the list.
                    if (searchRequest != null) {
                        searchRequest.cancel();
                        searchRequest = null;
                    }
                    searchRequest = searchNetUnit.searchPeople(key.toString(), false);
                }
                break;
            case MSG_PERSON_ADDED:
                boolean isSearchResult = msg.getData().getBoolean("isSearchResult");
                PeopleItemBean itemBean;
                int addPos = msg.getData().getInt("position");
                // The entry clicked is carried in the message, so a list replaced in the
                // meantime does not change which entry is updated.
                itemBean = (PeopleItemBean) msg.obj;
                // Follow maps 0 to 1 and 2 to 3, mirroring the statuses that triggered the add
                // request.
                if (itemBean.status == 0) {
                    itemBean.status = 1;
                } else if (itemBean.status == 2) {
                    itemBean.status = 3;
                }
                // The bean is the object the adapter holds, so notifyDataSetChanged redraws the
                // changed row.
                itemBean.stats.fansCount++;
                adapter.notifyDataSetChanged();
                FocusChangeEvent event = new FocusChangeEvent(itemBean.userKey, itemBean.status);
                EventBus.getDefault().post(event);
                break;
            case MSG_PERSON_REMOVED:
                boolean isSearchResult2 = msg.getData().getBoolean("isSearchResult");
                PeopleItemBean itemBean2;
                int addPos2 = msg.getData().getInt("position");
                itemBean2 = (PeopleItemBean) msg.obj;
                // Unfollow maps 1 to 0 and 3 to 2.
                if (itemBean2.status == 1) {
                    itemBean2.status = 0;
                } else if (itemBean2.status == 3) {
                    itemBean2.status = 2;
                }
                // The fan count is clamped at 0, so a count already at 0 stays at 0.
                itemBean2.stats.fansCount--;
                if (itemBean2.stats.fansCount < 0) {
                    itemBean2.stats.fansCount = 0;
                }
                adapter.notifyDataSetChanged();
                // Other screens learn of the new status through the default EventBus.
                FocusChangeEvent event2 = new FocusChangeEvent(itemBean2.userKey, itemBean2.status);
                EventBus.getDefault().post(event2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                activity.finish();
                break;
            default:
                break;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with text in the field clears the search instead of leaving. A repeated key press
        // or an empty field falls through to the normal back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !TextUtils.isEmpty(searchEdit.getText().toString())) {
            searchEdit.setText("");
            handler.removeMessages(MSG_SEARCH);
            if (searchRequest != null) {
                searchRequest.cancel();
                searchRequest = null;
            }
            // The search key on the empty field shows the recommendations again.
            searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            CommonUtils.hideKeyboardForEdit(searchEdit);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
