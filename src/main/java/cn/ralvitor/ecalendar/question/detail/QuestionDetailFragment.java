/*
 * Shows one question with its paged answers and the share and discussion buttons under it. The
 * presenter created in onCreate does the loading, and each result comes back through the
 * QuestionDetailView methods. Page 1 builds the list header and sets up the bottom buttons, and
 * the scroll listener asks for later pages. The question, isMyQuestion and isSolved fields are
 * filled from page 1 and then reused for later pages, answer flags and sharing. Answer actions
 * open dialogs, pass the choice to the presenter, and patch the list when the result returns.
 * Sharing asks for storage permission, renders a QR-code card into an image, and opens a share
 * window.
 */
package cn.ralvitor.ecalendar.question.detail;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.BlankBean;
import cn.ralvitor.ecalendar.bean.ReservedBean;
import cn.ralvitor.ecalendar.bean.net.QuesAnswerBean;
import cn.ralvitor.ecalendar.bean.net.QuesDetailBean;
import cn.ralvitor.ecalendar.bean.net.QuesDetailResultBean;
import cn.ralvitor.ecalendar.chatroom.adapter.item.ItemInfo;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.BarcodeUtils;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.ItemClickListener;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.ScreenShot;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.dialog.QuestionMoreDialog;
import cn.ralvitor.ecalendar.dialog.ReportReasonDialog;
import cn.ralvitor.ecalendar.eventbus.event.HideEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.question.PublishQuestionActivity;
import cn.ralvitor.ecalendar.question.answer.AnswerQuesActivity;
import cn.ralvitor.ecalendar.question.detail.adapter.DetailAdapter;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.life.ScrollLoadListener;
import cn.ralvitor.ecalendar.tools.life.UserProfileActivity;
import cn.ralvitor.ecalendar.tools.share.ShareManager;
import cn.ralvitor.ecalendar.tools.share.SharePopWindow;
import cn.lannenia.story.R;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements QuestionDetailView so the presenter built in onCreate can report load and
 * answer-action results back to this fragment.
 */
public class QuestionDetailFragment extends Fragment
        implements ItemClickListener, PullToRefreshRelativeLayout.OnRefreshListener, QuestionDetailView {
    private RecyclerView            recyclerView;
    private LoadingView             loadingView;
    private ScrollLoadListener      scrollListener;
    private DetailAdapter           adapter;
    /**
     * Read from the "question_id" argument. When it is null or empty, onViewCreated shows the
     * error view and nothing is ever loaded.
     */
    private String                  questionId;
    private QuestionDetailPresenter presenter;
    private PullToRefreshRelativeLayout refreshLayout;
    /**
     * The RecyclerView's original animator. onAnswerUpdated clears it, and onAnswerRemoved puts it
     * back.
     */
    private RecyclerView.ItemAnimator   itemAnimator;
    private TextView                    answerButton;
    private TextView                    actionButton;
    private View                        goDisView;
    /**
     * Holds the share card only while it is being captured. shareQuestionImage empties it again
     * afterwards.
     */
    private ViewGroup                   contentContainer;
    /**
     * May be null. Every use checks for null first.
     */
    private QuestionDetailCallback      detailCallback;
    /**
     * Taken from the page-1 question and copied into every answer on later pages. Until page 1
     * loads, its value is false.
     */
    private boolean                     isMyQuestion;
    private boolean                     isSolved;
    private AppPreferences              userManager;
    /**
     * Null until page 1 loads with a question. The share methods dereference it and depend on
     * callers having checked it.
     */
    private QuesDetailBean              question;
    /**
     * The pending storage-permission request. It is disposed before a new request starts and in
     * onDetachView-time cleanup in onDestroyView.
     */
    private Disposable                  subscription;
    /**
     * Identifies the bottom button that is shown: 2 is own-question sharing, 1 is other-question
     * sharing, 0 is the chat room. It stays -1 until page 1 sets one of these.
     */
    private int                         selectedButton = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before any views exist. Its callbacks run only after
        // loadQuestions, which needs the views from bindViews.
        presenter = new QuestionDetailPresenter(this);
        userManager = AppPreferences.getInstance(getContext());
        loadArguments();
    }

    /**
     * Runs in onCreate, so questionId is set before onViewCreated checks it. When there is no
     * arguments bundle, questionId stays null.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            questionId = bundle.getString("question_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_question_detail, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // A missing id shows the error state at once and does not start a refresh.
        if (TextUtils.isEmpty(questionId)) {
            showEmptyView();
        } else {
            // Posting defers startRefreshing until the layout has been attached and laid out, so
            // the refresh is not started on an unmeasured view.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.startRefreshing();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page views are reported both here and in setUserVisibleHint. Each path checks isVisible,
        // so a hidden fragment, such as an off-screen pager page, reports nothing.
        if (isVisible()) {
            trackPageView();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisible() && isVisibleToUser) {
            trackPageView();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the permission request stops its callback from building share views after the
        // view hierarchy is gone.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        ShareManager.release();
    }

    private void trackPageView() {
        EventReporter.report("page_view", -1113L, 52, 0, "", "");
    }

    private void showEmptyView() {
        if (loadingView != null) {
            loadingView.showError();
        }
    }

    public void setDetailCallback(QuestionDetailCallback detailCallback) {
        this.detailCallback = detailCallback;
    }

    private void showErrorView() {
        if (loadingView != null) {
            // Uses the account from the init data when one is present and non-empty. Otherwise it
            // falls back to the string resource.
            String wechatAccount = getString(R.string.weli_app);
            if (userManager.getInitInfoData() != null
                    && !TextUtils.isEmpty(userManager.getInitInfoData().wx_official_account)) {
                wechatAccount = userManager.getInitInfoData().wx_official_account;
            }
            // The listener is cleared so that tapping this error state does not start a reload,
            // unlike the empty state used by showEmptyView.
            loadingView.setClicklistener(null);
            loadingView.setErrorExtraText(getString(R.string.report_close_hint, wechatAccount));
            loadingView.showError();
            View emptyView = loadingView.getEmptyView();
            emptyView.findViewById(R.id.tv_empty).setVisibility(View.GONE);
            ((TextView) emptyView.findViewById(R.id.tv_error_extra)).setGravity(Gravity.CENTER);
        }
    }

    /**
     * Must run before any load, because loadQuestions and the view callbacks use recyclerView,
     * scrollListener, refreshLayout and loadingView without null checks.
     */
    void bindViews(View root) {
        actionButton = root.findViewById(R.id.tv_go_dis);
        refreshLayout = root.findViewById(R.id.refresh_layout);
        answerButton = root.findViewById(R.id.tv_go_answer);
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.report("click", -1116L, 52, 0, "", "");
                // onDetailLoaded sets the tag only for other users' questions. Before that, or on
                // one's own question, the click only sends the report event.
                Object tag = v.getTag();
                if (tag instanceof QuesDetailBean) {
                    QuesDetailBean quesDetailBean = (QuesDetailBean) tag;
                    AnswerQuesActivity.startAnswer(QuestionDetailFragment.this, quesDetailBean.id,
                            quesDetailBean.reward_money, quesDetailBean.title);
                }
            }
        });
        goDisView = root.findViewById(R.id.go_dis);
        goDisView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing is checked before the chat room, in the same order onDetailLoaded uses
                // to label the button. The click is then reported with the selectedButton value
                // recorded there.
                if (question != null) {
                    if (question.canShare()) {
                        requestStoragePermission();
                    } else if (question.charRoomEnable() && detailCallback != null) {
                        detailCallback.onChatRoomRequested();
                    }
                    trackButtonClick(selectedButton);
                }

            }
        });
        recyclerView = root.findViewById(R.id.recyclerView);
        loadingView = root.findViewById(R.id.loading_view);
        contentContainer = root.findViewById(R.id.fl_contain);
        loadingView.setIvEmptyResource(R.drawable.default_img_question);
        itemAnimator = recyclerView.getItemAnimator();
        refreshLayout.setOnRefreshListener(this);
        // Replaces the previous listener call. A pull loads page 1 and first scrolls the list back
        // to the top.
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadQuestions(1, true);
            }

            @Override
            public void onPullCancelled() {

            }
        });
        loadingView.setClicklistener(new LoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                refreshLayout.startRefreshing();
            }
        });
        adapter = new DetailAdapter();
        adapter.setListener(this);
        // The cast assumes the layout gives the RecyclerView a LinearLayoutManager. Any other
        // manager would throw a ClassCastException here.
        LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
        recyclerView.setAdapter(adapter);
        scrollListener = new ScrollLoadListener() {
            @Override
            public boolean canLoadMore(int lastVisiblePosition) {
                return adapter.isLastItem(lastVisiblePosition);
            }

            @Override
            public void onLoadPage(int pageIndex) {
                loadQuestions(pageIndex, false);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        refreshLayout.setRecyclerView(linearLayoutManager);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onPullCancelled() {

    }

    /**
     * Every load, whether a refresh or the next page, marks the scroll listener as loading. A new
     * page is then not requested until finishLoading is called in onDetailLoaded or
     * onDetailFailed.
     */
    void loadQuestions(int pageIndex, boolean refresh) {
        if (refresh) {
            recyclerView.scrollToPosition(0);
        }
        scrollListener.startLoading();
        presenter.loadDetail(getContext(), pageIndex, questionId);
    }

    void showLoading(boolean show) {
        if (loadingView != null) {
            if (show) {
                loadingView.showLoading();
            } else {
                loadingView.hideLoading();
            }
        }
    }

    @Override
    public void onDetailLoaded(int pageIndex, QuesDetailResultBean fullData, boolean clearMessages) {
        refreshLayout.resetPosition();
        showLoading(false);
        QuesDetailResultBean.QuesDetailReasultData result = fullData.data;
        // When data is null, only the pull position and the loading view are reset, and the list
        // is left unchanged.
        if (result != null) {
            ArrayList<Object> datas = new ArrayList<>();
            if (pageIndex == 1) {
                datas.add(new BlankBean());
                question = result.question;
                if (question != null) {
                    if (detailCallback != null) {
                        detailCallback.onQuestionLoaded(question);
                    }
                    isMyQuestion = question.isMyQues();
                    isSolved = question.isSolved();

                    // Shareable own question: the button is shown with the left icon and
                    // selectedButton becomes 2. Shareable question from someone else:
                    // selectedButton becomes 1. Otherwise, when the chat room is enabled, the
                    // button gets the right arrow and selectedButton becomes 0. In every other
                    // case the button is hidden.
                    if (isMyQuestion) {
                        if (question.canShare()) {
                            goDisView.setVisibility(View.VISIBLE);
                            setActionButton("邀请回答", false);
                            setSelectedButton(2);
                        } else if (question.charRoomEnable()) {
                            goDisView.setVisibility(View.VISIBLE);
                            setActionButton("去讨论", true);
                            setSelectedButton(0);
                        } else {
                            goDisView.setVisibility(View.GONE);
                        }
                    } else {
                        // The view event is reported only when the answer button goes from hidden
                        // to visible, so later refreshes do not report it again.
                        if (answerButton.getVisibility() != View.VISIBLE) {
                            EventReporter.report("view", -1116L, 52, 0, "", "");
                        }
                        answerButton.setVisibility(View.VISIBLE);
                        answerButton.setTag(question);
                        if (question.canShare()) {
                            goDisView.setVisibility(View.VISIBLE);
                            setActionButton("分享赚钱", false);
                            setSelectedButton(1);
                        } else if (question.charRoomEnable()) {
                            goDisView.setVisibility(View.VISIBLE);
                            setActionButton("去讨论", true);
                            setSelectedButton(0);
                        } else {
                            goDisView.setVisibility(View.GONE);
                        }

                    }
                    datas.add(question);
                }
                datas.add(new ReservedBean());
            }
            if (result.answers != null && result.answers.content != null && result.answers.content.size() > 0) {
                // Each answer is stamped with the question's solved and ownership state, taken
                // from page 1 as it was loaded.
                for (QuesAnswerBean bean : result.answers.content) {
                    bean.isSolve = isSolved;
                    bean.isAuthor = isMyQuestion;
                }
                datas.addAll(result.answers.content);
            } else if (pageIndex == 1) {
                ItemInfo emptyItem = new ItemInfo();
                emptyItem.setTitle(getString(isMyQuestion ? R.string.ques_empty_my : R.string.ques_empty_other));
                datas.add(emptyItem);
            }
            // The second argument is true only for page 1. The presenter's clearMessages value is
            // passed both to the adapter and to finishLoading.
            adapter.setItems(datas, pageIndex == 1, clearMessages);
            scrollListener.finishLoading(clearMessages);
        }
    }

    @Override
    public void onDetailUnavailable() {
        refreshLayout.resetPosition();
        refreshLayout.setIsCanPullToRefresh(false);
        recyclerView.setVisibility(View.GONE);
        showErrorView();
    }

    @Override
    public void onDetailFailed(int errorCode, String message) {
        refreshLayout.resetPosition();
        // Items that are already shown are kept. The empty view appears only when nothing has
        // loaded yet.
        scrollListener.finishLoading(false);
        if (adapter.getItemCount() == 0) {
            showEmptyView();
        }
    }

    @Override
    public void onAnswerUpdated(QuesAnswerBean answer, int answerIndex) {
        // The identity check skips the update if the item at answerIndex is no longer this answer.
        // Clearing the animator redraws the row without the change animation.
        if (answer == adapter.getItem(answerIndex)) {
            recyclerView.setItemAnimator(null);
            adapter.notifyItemChanged(answerIndex);
        }
    }

    @Override
    public void onAnswerRemoved(QuesAnswerBean answer, int answerIndex) {
        // The same identity check as onAnswerUpdated applies here. The saved animator is restored
        // before the list is redrawn.
        if (answer == adapter.getItem(answerIndex)) {
            adapter.removeItem(answerIndex);
            recyclerView.setItemAnimator(itemAnimator);
            adapter.notifyDataSetChanged();
        }
        notifyH5Refresh();
    }

    @Override
    public void onAnswerPosted(QuesAnswerBean newAnswer, int answerIndex) {
        // A new answer is not inserted locally. The list scrolls to the top and page 1 is
        // reloaded.
        recyclerView.scrollToPosition(0);
        refreshLayout.startRefreshing();
        notifyH5Refresh();
    }

    @Override
    public void onAnswerOperated(QuesAnswerBean answer, int answerIndex, boolean successful) {
        CommonUtils.showToast(getString(R.string.report_success));
        if (successful) {
            onAnswerRemoved(answer, answerIndex);
            if (answer.adopt()) {
                onAnswerPosted(answer, answerIndex);
            }
        }
    }

    @Override
    public void onReportSucceeded() {
        CommonUtils.showToast(getString(R.string.report_success));
    }

    @Override
    public void onItemClick(View v, Object data, int position) {
        int id = v.getId();
        if (data instanceof QuesDetailBean) {
            QuesDetailBean question = (QuesDetailBean) data;
            if (id == R.id.tv_edit) {
                PublishQuestionActivity.startEditQuestion(this, question);
            } else if (id == R.id.iv_avatar) {
                UserProfileActivity.openLifeMyThreadActivity(getContext(), question.uid, 0);
            }
        } else if (data instanceof QuesAnswerBean) {
            QuesAnswerBean answer = (QuesAnswerBean) data;
            switch (id) {
                case R.id.tv_accept:
                    showAcceptDialog(answer, position);
                    break;
                case R.id.tv_agree_with:
                    presenter.voteOpinion(answer, position, getContext(), 1);
                    break;
                case R.id.tv_oppose_to:
                    presenter.voteOpinion(answer, position, getContext(), 2);
                    break;
                case R.id.tv_action_delete_report:
                    // The same control deletes one's own answer and reports anyone else's.
                    if (answer.isMe()) {
                        showDeleteDialog(answer, position);
                    } else {
                        showReportDialog(answer, position);
                    }
                    break;
                case R.id.iv_avatar:
                    // The answer's numeric uid is turned into a string to match the question
                    // branch, which passes question.uid directly.
                    UserProfileActivity.openLifeMyThreadActivity(getContext(), String.valueOf(answer.user_info.uid), 0);
                    break;
            }
        }
    }

    private void showReportDialog(QuesAnswerBean answer, int position) {
        // The dialog's choice is forwarded with kind 1 and the answer's position. The presenter's
        // result arrives later through onReportSucceeded or the answer callbacks.
        ReportReasonDialog reasonDialog =
                new ReportReasonDialog(getContext(), (data, extra, listener) -> presenter.reportAnswer(getContext(), 1, answer, position,
                        listener, data));
        reasonDialog.setReasonType(3);
        reasonDialog.show();
    }

    private void showInviteDialog(QuesDetailBean question) {
        // Reached from the more dialog. It reports the whole question by id with kind 2 instead of
        // a single answer.
        ReportReasonDialog reasonDialog =
                new ReportReasonDialog(getContext(), (data, extra, listener) ->
                {
                    presenter.reportQuestion(getContext(), 2, question.id, listener, data);
                });
        reasonDialog.setReasonType(3);
        reasonDialog.show();
    }

    private void showAcceptDialog(final QuesAnswerBean answer, final int position) {
        NoticeDialog dialog = new NoticeDialog(getContext());
        dialog.setTitle(R.string.wenxintishi_1);
        dialog.setMessage(R.string.accept_answer_msg);
        // The answer is adopted only after the positive button is pressed. The negative button
        // passes a null listener.
        dialog.setPositiveButton(R.string.accept_answer, (v)->presenter.adoptAnswer(answer, position, getContext()));
        dialog.setNegativeButton(R.string.btn_ok_focus, null);
        dialog.show();
    }

    private void showDeleteDialog(final QuesAnswerBean answer, final int position) {
        NoticeDialog dialog = new NoticeDialog(getContext());
        dialog.setMessage(R.string.delete_titel);
        dialog.useCompactStyle();
        dialog.setTitleVisibility(View.GONE);
        // The answer is deleted only after confirmation. The result comes back through the
        // presenter to onAnswerOperated or onAnswerRemoved.
        dialog.setPositiveButton(R.string.btn_ok, (v)->presenter.deleteAnswer(answer, position, getContext()));
        dialog.setNegativeButton(R.string.btn_cancel, null);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 1101 and 1001 with RESULT_OK trigger a reload. The null check covers
        // results that arrive when no view exists.
        if ((requestCode == 1101 || requestCode == 1001) && resultCode == Activity.RESULT_OK) {
            if (refreshLayout != null) {
                refreshLayout.startRefreshing();
            }
            notifyH5Refresh();
        }
    }

    private void notifyH5Refresh() {
        Bundle args = getArguments();
        if (args != null) {
            String from = args.getString("from");
            // TextUtils.equals accepts a null "from", so screens opened without that argument post
            // nothing.
            if (TextUtils.equals(from, "h5")) {
                EventBus.getDefault().post(new HideEvent());
            }
        }
    }

    public void shareQuestion() {
        // Both guards return silently, so callers get no signal that the dialog was not shown.
        if (question == null) {
            return;
        }
        if (!CommonUtils.isContextAlive(getActivity())) {
            return;
        }
        showShareGuideDialog();
    }

    private void requestStoragePermission() {
        // Any earlier request is disposed so repeated taps do not stack callbacks. If permission
        // is granted, an image is shared. If it is denied or the request errors, the share falls
        // back to text only.
        RxPermissions rxPermissions = new RxPermissions(this);
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        subscription = rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        shareQuestionImage();
                    } else {
                        showSharePopWindow(false);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    showSharePopWindow(false);
                });
    }

    private void showShareGuideDialog() {
        if (getActivity() != null) {
            QuestionMoreDialog dialog = new QuestionMoreDialog(getActivity());
            // Each time the dialog is shown, a view event is reported. Tapping report sends a
            // click event and opens the question report dialog.
            dialog.setOnReportClickListener(view -> {
                EventReporter.report("click", -11134L, 52, 0, "", "");
                showInviteDialog(question);
            });
            dialog.show();
            EventReporter.report("view", -11134L, 52, 0, "", "");
        }
    }

    private void shareQuestionImage() {
        // The QR code encodes the share link at a 75dp square. When generation returns null, a
        // text-only share is used instead.
        int qrSize = getResources().getDimensionPixelSize(R.dimen.dimen_75_dp);
        final Bitmap qrBitmap = BarcodeUtils.createQrCode(question.share_link, qrSize, qrSize);
        if (qrBitmap != null) {
            // With attachToRoot set to true, inflate returns contentContainer itself. shareView is
            // therefore the container, and the capture below covers the whole container.
            final View shareView = LayoutInflater.from(getContext()).inflate(R.layout.layout_share_ques_detail, contentContainer,
                    true);

            ETNetworkImageView avatar = shareView.findViewById(R.id.iv_avatar);
            TextView name = shareView.findViewById(R.id.tv_name);
            TextView title = shareView.findViewById(R.id.tv_ques);
            ImageView code = shareView.findViewById(R.id.iv_qr_code);

            UserPrefs userPrefs = UserPrefs.getInstance(getContext());
            avatar.loadImage(userPrefs.getAvatar(), R.drawable.person_default);
            name.setText(userPrefs.getNickName());
            title.setText(question.title);
            code.setImageBitmap(qrBitmap);
            // The capture waits 100 ms so the inflated card and avatar can be measured and drawn.
            // After the capture, the QR bitmap is recycled and the card's images and backgrounds
            // are cleared, and the container is emptied.
            shareView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = ScreenShot.captureViewGroup((ViewGroup) shareView);
                    qrBitmap.recycle();
                    clearViewBackgrounds((ViewGroup) shareView);
                    contentContainer.removeAllViews();
                    if (bitmap == null || bitmap.isRecycled()) {
                        showSharePopWindow(false);
                    } else {
                        // The screenshot is saved at quality 100 to the fixed screenshot path. An
                        // image share is offered only when a file comes back.
                        ScreenShot.saveBitmapWithCallback(bitmap, AppConstants.SCREENSHOT_PATH, 100,
                                new ScreenShot.SaveCallback() {
                            @Override
                            public void onSaved(File file) {
                                bitmap.recycle();
                                showSharePopWindow(file != null);
                            }
                        });
                    }

                }
            }, 100);
        } else {
            showSharePopWindow(false);
        }
    }

    /**
     * Only direct children are touched. Resource 0 removes each background and each ImageView's
     * image, but nested groups keep theirs.
     */
    private void clearViewBackgrounds(@NonNull ViewGroup group) {
        int count = group.getChildCount();
        if (count > 0) {
            for (int ii = 0; ii < count; ii++) {
                View child = group.getChildAt(ii);
                child.setBackgroundResource(0);
                if (child instanceof ImageView) {
                    ((ImageView) child).setImageResource(0);
                }
            }
        }
    }

    /**
     * Needs question to be non-null, because the title, content and share link are read without a
     * check. Every current caller runs only after such a check.
     */
    private void showSharePopWindow(boolean shareWithImage) {
        SharePopWindow popWindow = new SharePopWindow(getActivity(), "PlatformStyle") {
            @Override
            protected String[] getExtraShareTypes() {
                return new String[] { "wx", "pyq" };
            }
        };
        popWindow.setTipsVisible(false);
        popWindow.showOtherOptions((int[]) null, null);
        String name = question.title;
        String content = question.content;
        String url = question.share_link;
        // With an image, every platform is enabled and the saved screenshot path is used as both
        // the text and the image. Without one, both are empty and only the title, content and link
        // are shared.
        if (shareWithImage) {
            popWindow.setAllPlatformsEnabled();
            popWindow.setShareText(AppConstants.SCREENSHOT_PATH);
            Hashtable<String, Integer> table = new Hashtable<>();
            table.put("cpty_2_clip", 0);
            popWindow.updateShareStatus(table);
            popWindow.setShareContent(name, content, AppConstants.SCREENSHOT_PATH, url);
        } else {
            popWindow.setShareText("");
            popWindow.setShareContent(name, content, "", url);
        }
        // The question is attached to the share manager along with the source and stats parameters
        // before the window is shown.
        popWindow.shareManager.extra = question;
        popWindow.setShareSource("ShareQues", "");
        popWindow.setStatsParams("share", -11133L, 52);
        popWindow.show();

        TextView statusTips = popWindow.getShareTipsText();
        // The tip text differs by owner. Your own question gets a single line, and someone else's
        // gets a multi-line reward message, both at 15dp.
        if (statusTips != null) {
            statusTips.setVisibility(View.VISIBLE);
            if (isMyQuestion) {
                statusTips.setSingleLine(true);
                statusTips.setLineSpacing(0, 1.2F);
                statusTips.setText("分享给外部好友");
                statusTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            } else {
                statusTips.setSingleLine(false);
                statusTips.setLineSpacing(0, 1.2F);
                statusTips.setText("[赚钱秘籍]邀请微信好友回答问题，即可获得金币奖励，如被采纳最高再得888金币");
                statusTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            }
        }
    }

    /**
     * Cannot be dismissed with back or an outside touch, so the positive button's listener is the
     * only exit.
     */
    private void showAwardDialog(View.OnClickListener listener) {
        NoticeDialog dialog = new NoticeDialog(getContext());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(R.string.ques_award_tips);
        dialog.setPositiveButton(R.string.iknow, listener);
        dialog.show();
    }

    /**
     * isDis picks the icon side. For example, setActionButton(text, true) shows the discussion
     * arrow on the right and no left icon, while false shows only the left share icon.
     */
    private void setActionButton(String text, boolean isDis) {
        actionButton.setText(text);
        int resId = isDis ? 0 : R.drawable.wenda_icon_wechat;
        int resIdRight = isDis ? R.drawable.ques_go_dis : 0;
        actionButton.setCompoundDrawablesWithIntrinsicBounds(resId, 0, resIdRight, 0);
    }

    /**
     * Builds the stats payload. For example, type 2 gives {"button":2}.
     */
    private String buildButtonJson(int type) {
        JSONObject object = new JSONObject();
        try {
            object.put("button", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    private void trackButtonClick(int type) {
        // Before any page-1 load it sends -1, but the button is clickable only once a question has
        // loaded.
        EventReporter.report("click", -1122L, 52, 0, "", buildButtonJson(type));
    }

    /**
     * Both stores the button and reports a view event, so every page-1 refresh that shows a button
     * reports it again.
     */
    private void setSelectedButton(int selectedButton) {
        this.selectedButton = selectedButton;
        EventReporter.report("view", -1122L, 52, 0, "", buildButtonJson(selectedButton));
    }
}
