/*
 * Lists questions in a RecyclerView, either the user's own or another user's, with an optional
 * loading footer after the last item. setData replaces and appendData extends an internal list;
 * both redraw the whole list and set whether the footer shows. The isSelfQuestion flag fixed at
 * construction picks one row layout and holder for every non-footer row. Rows open the question
 * detail after a login check, and rows of the other-user kind also offer an answer button.
 */
package cn.ralvitor.ecalendar.tools.life.user;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.QuesDetailBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.question.ContentFilter;
import cn.ralvitor.ecalendar.question.answer.AnswerQuesActivity;
import cn.ralvitor.ecalendar.question.detail.QuestionDetailAndChatRoomActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LifeQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Pattern for the publish time in both row types.
     */
    private static final String DATE_PATTERN = "yyyy.MM.dd";

    /**
     * Owned by the adapter: incoming data is copied in, so later changes to the caller's list do
     * not show up here. Every element is cast to QuesDetailBean when bound, so only such objects
     * belong in it.
     */
    private List<Object> items = new ArrayList<>();
    private boolean hasFooter = false;
    private boolean isSelfQuestion;

    private Activity activity;

    public LifeQuestionAdapter(Activity activity, boolean isSelfQuestion) {
        this.isSelfQuestion = isSelfQuestion;
        this.activity = activity;
    }

    /**
     * Clears before copying, so a null or empty list leaves the adapter empty; the footer flag is
     * set either way.
     */
    public void setData(List<Object> data, boolean hasFooter) {
        this.hasFooter = hasFooter;
        items.clear();
        if (data != null && data.size() > 0) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds the new page at the end; a null or empty page still updates the footer flag and
     * redraws.
     */
    public void appendData(List<Object> data, boolean hasFooter) {
        this.hasFooter = hasFooter;
        if (data != null && data.size() > 0) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return items.size() == 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type -1 marks the footer; its width is the screen width from AppConstants rather than
        // the parent's width.
        if (viewType == -1) {
            LoadingViewBottom loading = new LoadingViewBottom(parent.getContext());
            loading.setLayoutParams(new ViewGroup.LayoutParams(AppConstants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new LoadingViewHolder(loading);
        } else {
            // All non-footer rows share type 0 from the base class, so the holder class depends
            // only on isSelfQuestion.
            if(isSelfQuestion){
                View view = LayoutInflater.from(activity).inflate(R.layout.item_self_question, parent, false);
                return new SelfQuestionViewHolder(view);
            }else {
                View view = LayoutInflater.from(activity).inflate(R.layout.item_other_question, parent, false);
                return new OtherQuestionViewHolder(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer has no question to bind.
        if(holder instanceof LoadingViewHolder){
            return;
        }
        if (holder instanceof SelfQuestionViewHolder) {
            ((SelfQuestionViewHolder) holder).bind((QuesDetailBean) items.get(position), position);
        }else if(holder instanceof OtherQuestionViewHolder){
            ((OtherQuestionViewHolder) holder).bind((QuesDetailBean) items.get(position), position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the last item is the footer, and it is reached only when
        // hasFooter adds the extra row.
        if(position == items.size()) {
            return -1;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return hasFooter ? items.size() + 1 : items.size();
    }

    /**
     * Counts the footer as a row: with 10 items and the footer the count is 11, so position 10 is
     * last and position 9 is not; without the footer, position 9 is last.
     */
    public boolean isLastPosition(int position){
        return position + 1 >= getItemCount();
    }

    /**
     * Returns 0 when the id is null or not a whole number, so "12" gives 12 and "abc" gives 0, and
     * a bad id does not stop the row from binding.
     */
    public long parseId(String id){
        try{
            return Long.parseLong(id);
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder{
        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Row for another user's question, showing the asker's name and avatar, with an answer button
     * in addition to the row click.
     */
    private class OtherQuestionViewHolder extends RecyclerView.ViewHolder{
        private TextView titleText;
        private TextView nameText;
        private TextView timeText;
        private TextView typeText;
        private ETNetworkImageView avatarView;
        private TextView answerButton;
        private ETADLayout adLayout;
        private QuesDetailBean question;

        /**
         * Views are looked up once; the listeners read the question field, which each bind
         * replaces.
         */
        public OtherQuestionViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            nameText = itemView.findViewById(R.id.tv_name);
            timeText = itemView.findViewById(R.id.tv_time);
            typeText = itemView.findViewById(R.id.tv_item_type);
            avatarView = itemView.findViewById(R.id.iv_header);
            answerButton = itemView.findViewById(R.id.tv_answer);
            adLayout = itemView.findViewById(R.id.et_ad);

            bindListeners();
        }

        private void bindListeners(){
            // Starts answering with the question's id, reward and title, then reports the click to
            // the row's ETADLayout; nothing happens before a question has been bound.
            answerButton.setOnClickListener(view->{
                if(question != null){
                    AnswerQuesActivity.startAnswer(activity, question.id, question.reward_money, question.title);
                    adLayout.reportClick();
                }
            });

            // The detail and chat room opens only when LoginHelper.requireLogin returns true and a
            // question is bound.
            itemView.setOnClickListener(view -> {
                if(LoginHelper.requireLogin(activity)){
                    if(question != null){
                        QuestionDetailAndChatRoomActivity.open(activity, question.id);
                    }
                }
            });
        }

        public void bind(QuesDetailBean question, int position) {
            this.question = question;
            if(this.question != null){
                titleText.setText(ContentFilter.formatRewardText(activity, this.question.title, this.question.reward_money));
                timeText.setText(CommonUtils.formatDate(this.question.publish_time, DATE_PATTERN));
                nameText.setText(this.question.nick);
                avatarView.loadImage(this.question.avatar, R.drawable.person_default);
                typeText.setText(question.isMyQues() ? "发布问题" : "回答问题");
                // The position sent to the ETADLayout is 1-based, so row 0 gives "-102.5.1", and
                // the question's content_model goes with it.
                String pos = String.format(Locale.getDefault(), "-102.5.%s", (position + 1));
                adLayout.setAdParams(parseId(this.question.id), 7, 0);
                adLayout.setPosInfo(this.question.content_model, pos, "");
            }
        }
    }

    /**
     * Row for the user's own list. Questions for which isMyQues is true show the answer count,
     * solve status and acceptance; other questions show only whether the user's answer was
     * accepted.
     */
    private class SelfQuestionViewHolder extends RecyclerView.ViewHolder{
        private TextView typeText;
        private TextView timeText;
        private TextView answerNumText;
        private TextView titleText;
        private TextView statusText;
        private TextView acceptText;
        private ETADLayout adLayout;
        private QuesDetailBean question;
        private View answerLayout;

        /**
         * Resolved once per holder, so bind only chooses among them.
         */
        private int colorBlue = 0;
        private int colorRed = 0;
        private int colorGreen = 0;

        public SelfQuestionViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            answerNumText = itemView.findViewById(R.id.tv_answer_number);
            timeText = itemView.findViewById(R.id.tv_time);
            typeText = itemView.findViewById(R.id.tv_question_type);
            acceptText = itemView.findViewById(R.id.tv_accept);
            statusText = itemView.findViewById(R.id.tv_status);
            adLayout = itemView.findViewById(R.id.et_ad);
            answerLayout = itemView.findViewById(R.id.ll_answer);

            colorBlue = ActivityCompat.getColor(activity, R.color.color_1e89f7);
            colorRed = ActivityCompat.getColor(activity, R.color.color_ff4343);
            colorGreen = ActivityCompat.getColor(activity, R.color.color_78c250);

            itemView.setOnClickListener(view -> {
                if(LoginHelper.requireLogin(activity)){
                    if(question != null){
                        QuestionDetailAndChatRoomActivity.open(activity, question.id);
                    }
                }
            });
        }

        public void bind(QuesDetailBean question, int position){
            // A null question returns at once, leaving the row showing its old content and the old
            // question in place for the click listener.
            if(question == null){
                return;
            }
            this.question = question;
            this.titleText.setText(ContentFilter.formatRewardText(activity, this.question.title, this.question.reward_money));
            timeText.setText(CommonUtils.formatDate(this.question.publish_time, DATE_PATTERN));

            if(this.question.isMyQues()){
                answerLayout.setVisibility(View.VISIBLE);
                // Locale.CHINA fixes the formatting; for example, answer_num 3 gives "3人回答".
                String answerNum = String.format(Locale.CHINA, "%s人回答", this.question.answer_num);
                answerNumText.setText(answerNum);
                typeText.setText("发布问题");

                // Status 1 shows "有新回复" in blue only when exist_new_reply is above 0, and
                // otherwise empty text with colour 0, which is fully transparent. Status 2 shows
                // the solved text in green. Any other value shows the unsolved text in red with no
                // acceptance text.
                String status;
                int c;
                String accept;
                //未解决
                if(this.question.status == 1){
                    status = this.question.exist_new_reply > 0 ? "有新回复" : "";
                    c = this.question.exist_new_reply > 0 ? colorBlue : 0;
                    accept = "未采纳最佳答案";
                //已解决
                }else if(this.question.status == 2){
                    status = "已解决";
                    c =  colorGreen;
                    accept = "已采纳最佳答案";
                //未解决
                }else {
                    status = "未解决";
                    c = colorRed;
                    accept = "";
                }
                acceptText.setText(accept);
                statusText.setText(status);
                statusText.setTextColor(c);
            }else {
                // The answer-count block is hidden here. The status shows "已采纳" only when
                // myAnswerIsAccept is true, and its colour follows isSolved separately: green when
                // solved, red otherwise.
                answerLayout.setVisibility(View.GONE);
                typeText.setText("回答问题");
                statusText.setText(this.question.myAnswerIsAccept() ? "已采纳" : "");
                statusText.setTextColor(this.question.isSolved() ? colorGreen : colorRed);
            }
        }
    }

}
