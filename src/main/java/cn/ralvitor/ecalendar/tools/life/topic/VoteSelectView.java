/*
 * Lists a topic's vote options as rows, lets the user tick one in single mode or several
 * otherwise, and submits the ticked ids as one comma-joined string through TopicDataLoader on a
 * new thread. showOptions rebuilds every row along with the per-row arrays, all indexed by option
 * position, and each row carries its index as a tag so onClick can find its slot. With voteStatus
 * 1 the rows are selectable; otherwise they show percentage bars that progressHandler fills in
 * about progress_step_count ticks. voteCallback returns to the handler's thread and re-runs
 * showOptions with the server's updated list and vote flag.
 */
package cn.ralvitor.ecalendar.tools.life.topic;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.remind.Callback;
import cn.ralvitor.ecalendar.tools.life.topic.model.TopicDetailResponse;
import cn.ralvitor.ecalendar.tools.life.topic.model.VoteItem;
import cn.ralvitor.ecalendar.view.BaseLayoutView;
import cn.lannenia.story.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class VoteSelectView extends BaseLayoutView {
    /**多选*/
    public static int MODE_MULTIPLE = 2;
    /**单选*/
    public static int MODE_SINGLE = 1;

    /**
     * These three arrays and chooses, progress_second and progress_step are all reallocated to the
     * option count by showOptions and indexed by row position.
     */
    private SeekBar[] progressBars;
    private ImageView[] selectedIcons;
    private TextView[] titleViews;

    private LinearLayout optionContainer;
    private TextView selectTypeText;//提示：单选 多选

    private LinearLayout voteButton;
    private TextView voteButtonText;

    /**项目项布局参数*/
    private LinearLayout.LayoutParams itemLayoutParams;


    private ArrayList<VoteItem> options;
    /**投票类型*/
    private int selectMode = 0;
    /**是否已投票*/
    private int voteStatus = 0;
    /**多选模式下选中个数*/
    private int chooseCount = 0;
    /**项目项是否已加载*/
    private boolean isOptionsAdded = false;
    /**每个子项进度条progress目标值*/
    private int[] progress_second;
    /**每更新一次子项进度条的progress值*/
    private int[] progress_step;


    /**最大进度值 100%*/
    private int progress_max = 10000;
    /**进度更新的次数*/
    private int progress_step_count = 30;

    private boolean[] chooses;
    /**
     * Ticks run so far. showOptions resets it to 0 and progress_run increments it before each
     * further message.
     */
    private int progressStep = 0;

    /**
     * Scratch reference to a row title's paint; fake bold marks a ticked row.
     */
    private TextPaint textPaint;
    /**项目项已投：状态*/
    private Spanned vote_yi;

    /**投票项提交的选项id集合*/
    private StringBuilder selectedBuilder;
    private TopicDataLoader topicLoader;
    /**记录投票的话题id*/
    private String topicId = "";
    /**投票中*/
    private boolean isVoting = false;

    public VoteSelectView(Activity mActivity){
        super(mActivity);
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_vote_multiselect;
    }

    /**
     * Only the fixed parts of the layout are looked up here; option rows are inflated later by
     * showOptions.
     */
    @Override
    public void initViews() {
        voteButton = contentView.findViewById(R.id.ll_toupiao);
        voteButton.setOnClickListener(this);
        optionContainer = contentView.findViewById(R.id.ll_select);
        selectTypeText = contentView.findViewById(R.id.tv_select_type);
        voteButtonText = contentView.findViewById(R.id.tv_toupiao);
    }

    /**
     * 显示选项
     * @param topicId
     * @param options
     * @param selectMode
     * @param voteStatus
     * @param isRefresh
     */
    public void showOptions(final String topicId,ArrayList<VoteItem> options,int selectMode,int voteStatus,boolean isRefresh) {
        if (options == null) {
            return;
        }
        //表示已执行添加项目项
        if (isOptionsAdded && !isRefresh) {
            return;
        }
        if (!isOptionsAdded) {
            isOptionsAdded = true;
        }
        this.options = options;
        this.selectMode = selectMode;
        //顶部提示 单选|多选
        selectTypeText.setText("["+(MODE_MULTIPLE == this.selectMode ? activity.getResources().getString(R.string.mult_select) :
                activity.getResources().getString(R.string.single_select))+"]");

        this.voteStatus = voteStatus;
        this.topicId = topicId;
        // Reallocating chooses drops every earlier tick, so a refresh starts with nothing
        // selected.
        int count = this.options.size();
        chooses = new boolean[count];
        progressBars = new SeekBar[count];
        progress_second = new int[count];
        progress_step = new int[count];
        selectedIcons = new ImageView[count];
        titleViews = new TextView[count];

        // Cleared first so a refresh replaces the rows instead of adding a second set.
        optionContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            addOptionView(i);
        }
        // Restarts the fill from zero so each showOptions call animates again.
        progressStep = 0;
        if (voteStatus == 0) {
            //已投票
            voteButton.setEnabled(false);
            voteButtonText.setText(R.string.yi_toupiao);
            progressHandler.sendEmptyMessage(7);
        } else {
            //未投票
            voteButton.setEnabled(true);
            voteButtonText.setText(R.string.toupiao_now);
        }
    }

    /**
     * Builds one row and stores its views into slot index of the per-row arrays. The Integer tag
     * is what onClick casts back to find the slot.
     */
    private void addOptionView(int index) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_vote_select, null);
        view.setOnClickListener(this);
        view.setTag(index);
        //设置最小高度
        view.setMinimumHeight(CommonUtils.dpToPx(ApplicationManager.appContext, 63));
        LinearLayout ll_progress = view.findViewById(R.id.ll_show_progress);
        TextView tv_percent = view.findViewById(R.id.tv_vote_value);
        titleViews[index] = view.findViewById(R.id.tv_title);
        selectedIcons[index] = view.findViewById(R.id.iv_selected);
        progressBars[index] = view.findViewById(R.id.progress);
        // Returning true consumes every touch, so the SeekBar only displays progress and cannot be
        // dragged.
        progressBars[index].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //拦截触摸，禁止拖动进度条
                return true;
            }
        });

        progressBars[index].setMax(progress_max);
        progressBars[index].setProgress(0);

        // Created once and shared by every row added to optionContainer.
        if (itemLayoutParams == null) {
            itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,CommonUtils.dpToPx(ApplicationManager.appContext, 63));
        }
        optionContainer.addView(view,itemLayoutParams);


        VoteItem itemData = options.get(index);
        titleViews[index].setText(itemData.content);
        if (voteStatus == 1) {
            //未投票
            ll_progress.setVisibility(View.GONE);
            view.setEnabled(true);
            selectedIcons[index].setVisibility(View.VISIBLE);
        } else {
            //已投票
            ll_progress.setVisibility(View.VISIBLE);
            float percent = 0;
            try {
                // per is a fraction string; if it is null or unparsable, percent stays 0 and the
                // bar targets 0.
                percent = Float.parseFloat(itemData.per) * 100;
            } catch (Exception e) {

            }
            //进度目标值
            progress_second[index] = (int) (percent * 100);
            //小步进比例值
            progress_step[index] = (int) (percent * 100 / progress_step_count);
            if (percentFt == null) {
                percentFt = new DecimalFormat("##0.0");
            }
            tv_percent.setText(percentFt.format(percent) + "%");

            view.setEnabled(false);
            selectedIcons[index].setVisibility(View.INVISIBLE);

            // status 1 marks the option this user chose; the cached vote_yi Spanned is appended to
            // its title.
            if (itemData.status == 1) {
                if (vote_yi == null) {
                    vote_yi = Html.fromHtml("<font color='#f52520'>(" + activity.getResources().getString(R.string.yitou) + ")</font>");
                }
                titleViews[index].append(vote_yi);
            }
        }

    }

    private DecimalFormat percentFt;

    /**
     * Handles two kinds of source: the vote button, which submits, and any other view, which is an
     * option row identified by its Integer tag.
     */
    @Override
    public void onClick(View v) {
        if (v == voteButton) {
            //网络判断
            if (!CommonParams.isNetworkAvailable(ApplicationManager.appContext)) {
                CommonUtils.showResToastCompat(ApplicationManager.appContext, R.string.checknet);
                return;
            }
            if (isVoting) {
                return;
            }
            // chooses is null until showOptions has built the rows, so a tap before then does
            // nothing.
            if (chooses == null) {
                return;
            }
            if (selectedBuilder == null) {
                selectedBuilder = new StringBuilder();
            } else {
                selectedBuilder.setLength(0);
            }
            // Collects ticked ids in row order with a trailing comma: ids "3" and "7" give "3,7,"
            // and then "3,7" after the trim below.
            for (int i = 0; i < chooses.length; i++) {
                if (chooses[i]) {
                    selectedBuilder.append(options.get(i).id + ",");
                }
            }
            //未选中项，提示选中后提交投票
            if (TextUtils.isEmpty(selectedBuilder.toString())) {
                CommonUtils.showResToastCompat(activity, R.string.slecet_vote_first);
                return;
            }
            //删除结尾逗号
            selectedBuilder.deleteCharAt(selectedBuilder.length() - 1);

            if (topicLoader == null) {
                topicLoader = new TopicDataLoader(ApplicationManager.appContext);
            }
            // Set before the thread starts, so another tap during the request returns at the
            // isVoting check.
            isVoting = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    topicLoader.voteTopic(voteCallback, topicId, selectedBuilder.toString());
                }
            }).start();
        } else {
            int index = (Integer) v.getTag();
            //单选模式下，不能点击已选项目项
            if (selectMode == MODE_SINGLE) {
                for (int i = 0, count = chooses.length; i < count; i++) {
                    //找到已选项
                    if (chooses[i]) {
                        if (i == index) {
                            return;
                        } else {
                            chooses[i] = false;
                            selectedIcons[i].setImageResource(chooses[index] ? R.drawable.vote_select_true : R.drawable.vote_select_false);
                            textPaint = titleViews[i].getPaint();
                            textPaint.setFakeBoldText(false);
                            break;
                        }
                    }
                }
            }
            // Toggles the tapped row and keeps chooseCount in step with the toggle.
            chooses[index] = !chooses[index];
            if (chooses[index]) {
                chooseCount++;
            } else {
                chooseCount--;
            }
            textPaint = titleViews[index].getPaint();
            textPaint.setFakeBoldText(chooses[index]);
            //切换选中状态标识
            selectedIcons[index].setImageResource(chooses[index] ? R.drawable.vote_select_true : R.drawable.vote_select_false);

            // A positive count gives the button white text and the card background; zero restores
            // grey text and vote_now_bg.
            if (chooseCount > 0){
                //切换投票按钮的状态
                voteButtonText.setTextColor(activity.getResources().getColor(R.color.white));
                CommonUtils.setDefaultCardBackground(voteButton);
            } else {
                voteButtonText.setTextColor(activity.getResources().getColor(R.color.gray4));
                voteButton.setBackgroundResource(R.drawable.vote_now_bg);
            }
        }
    }


    /**
     * Runs on the worker thread and posts to progressHandler so the rows are rebuilt on the
     * handler's thread; isVoting is cleared on both paths.
     */
    private Callback voteCallback = new Callback() {
        @Override
        public void onResult(final Object obj) {
            progressHandler.post(new Runnable() {
                @Override
                public void run() {
                    isVoting = false;
                    TopicDetailResponse data = (TopicDetailResponse) obj;
                    // Keeps the current selectMode and takes voteList and isVote from the reply,
                    // so an isVote of 0 switches the rows to results with animated bars.
                    showOptions(topicId, data.voteList, selectMode, data.isVote, true);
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
     * progressStep is incremented before the next message, so tick n targets progress_step times
     * n.
     */
    Runnable progress_run = new Runnable() {
        @Override
        public void run() {
            progressStep++;
            progressHandler.sendEmptyMessage(7);
        }
    };

    /**
     * For each row the tick's target is its step times progressStep. With step 125, tick 10
     * targets 1250. Once that exceeds the row's final value, the bar is set straight to
     * progress_second and the row counts as finished.
     */
    Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int finished = 0;
            int progressTarget;
            for (int pi = 0; pi < progress_second.length; pi++) {
                progressTarget = progress_step[pi] * progressStep;
                if (progressTarget > progress_second[pi]) {
                    finished ++;
                    progressBars[pi].setProgress(progress_second[pi]);
                } else {
                    progress_second[pi] += 50;
                    progressBars[pi].setProgress(progressTarget);
                }
            }
            if (progressStep < progress_step_count || finished == progress_second.length) {
                progressHandler.post(progress_run);
            }
        }
    };
}
