/*
 * Shows a two-sided face-off vote. showPk fills each side's title, participant count, cover image
 * and percentage from the first two VoteItems, then animates one bar toward the first option's
 * share on a 0–10000 scale. Tapping either side container sends a vote on a new thread through
 * TopicDataLoader. voteCallback posts back through progressHandler and calls showPk again with
 * isRefresh true, so the new tallies replace the old ones. isVoting ignores further taps until a
 * result or failure arrives, and a voteStatus of 0 greys out and disables both sides.
 */
package cn.ralvitor.ecalendar.tools.life.topic;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.remind.Callback;
import cn.ralvitor.ecalendar.tools.life.topic.model.TopicDetailResponse;
import cn.ralvitor.ecalendar.tools.life.topic.model.VoteItem;
import cn.ralvitor.ecalendar.view.BaseLayoutView;
import cn.ralvitor.ecalendar.view.RoundCornerProgressBar;
import cn.lannenia.story.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 *  PK投票（两方对决）
 */
public class PkVoteView extends BaseLayoutView {
    /**左项标题*/
    private TextView leftTitleText;
    /**右项标题*/
    private TextView rightTitleText;
    /**左照片*/
    private ETNetworkImageView leftImage;
    /**右照片*/
    private ETNetworkImageView rightImage;
    /**左型布局*/
    private LinearLayout leftContainer;
    /**右型布局*/
    private LinearLayout rightContainer;

    /**左型人数*/
    private TextView leftPeopleText;
    /**右型人数*/
    private TextView rightPeopleText;

    /**左型百分比*/
    private TextView leftValueText;
    /**
     * Right option's percentage label; showPk switches its colour between grey and blue, the same
     * way it does for leftValueText.
     */
    private TextView rightValueText;


    /**pk进度条*/
    private RoundCornerProgressBar pkProgress;
    /**无人投票时显示的灰色进度条*/
    private RoundCornerProgressBar grayProgress;

    /**已投标识*/
    private Spanned yitouHint;
    /**
     * Position the bar animation has reached, on the same 0–10000 scale as maxProgress. It starts
     * at the midpoint, and because it carries over between showPk calls, a refresh animates from
     * the last value reached rather than from the centre.
     */
    private int currentProgress = 5000;
    /**
     * The first option's share scaled to 0–10000: per "0.25" becomes 25.0 percent and then 2500.
     */
    private int progressTarget = 0;
    private int maxProgress = 10000;
    /**
     * Amount currentProgress moves per handler message. Going from 5000 down to 2500 takes 13
     * messages: after 12 it is 2600, and the 13th drops it to 2400, which is clamped to 2500 on
     * screen.
     */
    private int stepSize = 200;
    /**
     * Direction chosen in showPk and read by progressHandler to decide whether to add or subtract
     * stepSize.
     */
    private boolean increasing = false;
    /**投票项*/
    private ArrayList<VoteItem> options;

    /**投票项是否已加载*/
    private boolean isOptionsAdded = false;
    /**
     * Created on the first tap and then reused for every later vote.
     */
    private TopicDataLoader topicLoader;
    /**记录投票的话题id*/
    private String topicId = "";
    /**投票中*/
    private boolean isVoting = false;
    /**
     * Built on the first showPk and reused; it gives one decimal place.
     */
    private DecimalFormat percentFt;

    /**
     * initViews runs as soon as the base constructor returns; findView reads contentView, which
     * this class never assigns itself.
     */
    public PkVoteView(Activity mActivity){
        super(mActivity);
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_vote_pk;
    }

    /**
     * Wires both side containers to this view's onClick, which tells them apart by object
     * identity. It also sets the bar to 5000 of 10000, so it shows an even split before any data
     * arrives.
     */
    @Override
    public void initViews() {
        rightContainer = (LinearLayout) findView(R.id.ll_right);
        rightPeopleText = (TextView) findView(R.id.tv_right_people);
        rightTitleText = (TextView) findView(R.id.tv_right_title);
        rightImage = (ETNetworkImageView) findView(R.id.iv_right);

        leftContainer = (LinearLayout) findView(R.id.ll_left);
        leftPeopleText = (TextView) findView(R.id.tv_left_people);
        leftTitleText = (TextView) findView(R.id.tv_left_title);
        leftImage = (ETNetworkImageView) findView(R.id.iv_left);

        rightValueText = (TextView) findView(R.id.tv_right_value);
        pkProgress = (RoundCornerProgressBar) findView(R.id.progress_pk);
        grayProgress = (RoundCornerProgressBar) findView(R.id.progress_pk_gray);
        leftValueText = (TextView) findView(R.id.tv_left_value);
        currentProgress = 5000;
        maxProgress= 10000;
        stepSize = 200;
        pkProgress.setMax(maxProgress);
        pkProgress.setProgress(currentProgress);

        rightContainer.setOnClickListener(this);
        leftContainer.setOnClickListener(this);
    }

    /**
     * Every lookup goes through contentView, the inflated R.layout.view_vote_pk.
     */
    private View findView(int id) {
        return contentView.findViewById(id);
    }

    /**
     * Renders the face-off. The first call always proceeds; later calls only repaint when
     * isRefresh is true. options must hold at least two items, because get(1) is called
     * unconditionally. isOptionsAdded is set before the empty check, so an empty first call still
     * blocks later non-refresh calls.
     */
    public void showPk(String topicId, ArrayList<VoteItem> options, int voteStatus, boolean isRefresh) {
        //表示已执行添加项目项
        if (isOptionsAdded && !isRefresh) {
            return;
        }
        if (!isOptionsAdded) {
            isOptionsAdded = true;
        }
        if (options == null || options.size() <= 0) {
            return;
        }
        this.options = options;

        //判断是否有人参与投票，控制进度条的样式：只有参与者有数据值时，才显示，否则显示无背景灰色
        boolean hasFocus = (int)(this.options.get(0).focusNum + this.options.get(1).focusNum)  == 0;
        if (hasFocus) {
            leftValueText.setTextColor(activity.getResources().getColor(R.color.color_cccccc));
            rightValueText.setTextColor(activity.getResources().getColor(R.color.color_cccccc));
            grayProgress.setVisibility(View.VISIBLE);
            pkProgress.setVisibility(View.INVISIBLE);
        } else {
            leftValueText.setTextColor(activity.getResources().getColor(R.color.color_ff645a));
            rightValueText.setTextColor(activity.getResources().getColor(R.color.color_328fde));
            grayProgress.setVisibility(View.INVISIBLE);
            pkProgress.setVisibility(View.VISIBLE);
        }


        // Kept for onClick, which sends it with the chosen item's id.
        this.topicId = topicId;
        VoteItem item1 = this.options.get(0);
        float percent1 = 0;
        try {
            // per is a fraction string, so "0.625" becomes 62.5. A null or unparsable value throws
            // inside parseFloat and is treated as 0.
            percent1 = Float.parseFloat(item1.per) * 100;
        } catch (Exception e) {
            percent1 = 0;
        }
        //进度条目标值
        progressTarget = (int) (percent1 * 100);
        // The cursor is hidden when the target is 0 or reaches maxProgress, where one side holds
        // the whole bar.
        if (progressTarget != 0 && progressTarget < maxProgress) {
            pkProgress.setCursorVisibility(View.VISIBLE);
        } else {
            pkProgress.setCursorVisibility(View.GONE);
        }
        //进度增加还是减少
        increasing = currentProgress < progressTarget;
        if (percentFt == null) {
            // "##0.0" keeps one decimal: 62.5 shows as "62.5" and 0 shows as "0.0".
            percentFt = new DecimalFormat("##0.0");
        }
        String percent1Ft = percentFt.format(percent1);

        leftTitleText.setText(item1.content);
        leftPeopleText.setText(item1.focusNum + activity.getResources().getString(R.string.people_canyu));
        //已投标识
        if (item1.status == 1) {
            if (yitouHint == null) {
                yitouHint = Html.fromHtml("<font color='#ff645a'>(" + activity.getResources().getString(R.string.yitou) + ")</font>");
            }
            leftPeopleText.append(yitouHint);
        }
        leftImage.loadImage(item1.cover, R.drawable.topic_agree);
        leftValueText.setText(percent1Ft + "%");
        VoteItem item2 = this.options.get(1);
        rightTitleText.setText(item2.content);
        rightPeopleText.setText(item2.focusNum + activity.getResources().getString(R.string.people_canyu));
        if (item2.status == 1) {
            if (yitouHint == null) {
                yitouHint = Html.fromHtml("<font color='#328fde'>(" + activity.getResources().getString(R.string.yitou) + ")</font>");
            }
            rightPeopleText.append(yitouHint);
        }
        rightImage.loadImage(item2.cover, R.drawable.topic_disagree);
        // The right share is parsed on its own from item2.per rather than taken as 100 minus the
        // left share, so the two labels show whatever the data says.
        float percent2 = 0;
        try {
            percent2 = Float.parseFloat(item2.per) * 100;
        } catch (Exception e) {
            percent2 = 0;
        }
        String percent2Ft = percentFt.format(percent2);
        rightValueText.setText(percent2Ft + "%");

        // Starts the animation. handleMessage never reads msg.what, so the message is only a
        // trigger.
        progressHandler.sendEmptyMessage(7);
        // Nothing in this method re-enables the containers, so other voteStatus values leave them
        // as they are.
        if (voteStatus == 0) {
            //不可再投票
            leftContainer.setBackgroundResource(R.drawable.vote_gray_bg);
            rightContainer.setBackgroundResource(R.drawable.vote_gray_bg);
            leftContainer.setEnabled(false);
            rightContainer.setEnabled(false);
        }
    }

    /**
     * Checks in order: network available, no vote already in flight, then which container was
     * tapped. It expects showPk to have stored at least two options before any tap.
     */
    @Override
    public void onClick(View view) {
        if (!CommonParams.isNetworkAvailable(ApplicationManager.appContext)) {
            CommonUtils.showResToastCompat(ApplicationManager.appContext, R.string.checknet);
            return;
        }
        if (isVoting) {
            return;
        }

        if (view == leftContainer) {
            if (topicLoader == null) {
                topicLoader = new TopicDataLoader(ApplicationManager.appContext);
            }
            final VoteItem itemData = options.get(0);
            if (itemData != null) {
                // Set before the thread starts, so a second tap during the request returns early
                // at the isVoting check.
                isVoting = true;
                // voteTopic blocks on a network request and invokes voteCallback on this worker
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        topicLoader.voteTopic(voteCallback, topicId, itemData.id);
                    }
                }).start();
            }
        } else if (view == rightContainer) {
            if (topicLoader == null) {
                topicLoader = new TopicDataLoader(ApplicationManager.appContext);
            }
            final VoteItem itemData = options.get(1);
            if (itemData != null) {
                isVoting = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        topicLoader.voteTopic(voteCallback, topicId, itemData.id);
                    }
                }).start();
            }
        }
    }


    /**
     * Runs on the worker thread and posts its work to progressHandler, so view changes happen on
     * the handler's thread. isVoting is cleared on both success and failure.
     */
    private Callback voteCallback = new Callback() {
        @Override
        public void onResult(final Object obj) {
            progressHandler.post(new Runnable() {
                @Override
                public void run() {
                    isVoting = false;
                    // voteTopic passes onResult only a TopicDetailResponse, so this cast matches
                    // it.
                    TopicDetailResponse data = (TopicDetailResponse) obj;
                    // isRefresh true gets past the repeat guard. data.isVote becomes the new
                    // voteStatus, so a value of 0 greys and disables both sides.
                    showPk(topicId, data.voteList, data.isVote, true);
                    CommonUtils.showResToastCompat(ApplicationManager.appContext, R.string.vote_success);
                }
            });

        }

        @Override
        public void onDone() {
            progressHandler.post(new Runnable() {
                @Override
                public void run() {
                    isVoting = false;
                    CommonUtils.showResToastCompat(ApplicationManager.appContext, R.string.vote_failed);
                }
            });

        }
    };

    /**
     * Each message moves currentProgress one stepSize toward progressTarget and queues the next
     * step through progressRunnable until it passes the target. The bar is then clamped to the
     * target, but currentProgress keeps the overshot value: going from 5000 to 2500 leaves it at
     * 2400.
     */
    Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (currentProgress == progressTarget) {
                pkProgress.setProgress(progressTarget);
            } else {
                if (increasing) {
                    currentProgress += stepSize;
                    if (currentProgress >= progressTarget) {
                        pkProgress.setProgress(progressTarget);
                    } else {
                        pkProgress.setProgress(currentProgress);
                        progressHandler.post(progressRunnable);
                    }
                } else {
                    currentProgress -= stepSize;
                    if (currentProgress <= progressTarget) {
                        pkProgress.setProgress(progressTarget);
                    } else {
                        pkProgress.setProgress(currentProgress);
                        progressHandler.post(progressRunnable);
                    }
                }
            }
        }
    };

    /**
     * Posting this runnable rather than sending the message directly lets one step run per pass of
     * the handler's queue.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            progressHandler.sendEmptyMessage(7);
        }
    };
}
