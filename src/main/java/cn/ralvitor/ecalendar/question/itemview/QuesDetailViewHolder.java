/*
 * Renders the question header: title with reward through ContentFilter, a description clamped to
 * two lines with an inline expand link, asker details and distance for other users' questions, an
 * edit button for the user's own editable question, a picture grid through a reused PicsAdapter,
 * and an optional warning. bind stores the bean and position for actionClickListener, which
 * forwards avatar and edit taps to the inherited listener. setClampedText measures the text with a
 * StaticLayout at screen width minus 30dp to decide whether to truncate.
 */
package cn.ralvitor.ecalendar.question.itemview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.QuesDetailBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.question.ContentFilter;
import cn.ralvitor.ecalendar.question.detail.adapter.BaseHolder;
import cn.ralvitor.ecalendar.question.detail.adapter.PicsAdapter;
import cn.ralvitor.ecalendar.view.StaggeredSpaceItemDecoration;
import cn.lannenia.story.R;

public class QuesDetailViewHolder extends BaseHolder<QuesDetailBean> {

    private QuesDetailBean quesDetail;
    private int position;
    /**
     * Per-holder flag so the edit-button view event is reported at most once per holder instance,
     * not on every rebind.
     */
    private boolean impressionLogged = false;

    public QuesDetailViewHolder(ViewGroup parent) {
        super(parent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_item_ques_detail;
    }

    @Override
    public void bind(QuesDetailBean quesDetailBean, int position) {
        quesDetail = quesDetailBean;
        this.position = position;

        TextView tvQuestion = (TextView) findView(R.id.tv_question);
        tvQuestion.setText(ContentFilter.formatRewardText(tvQuestion.getContext(), quesDetail.title, quesDetail.reward_money));

        TextView tvQuestionDesc = (TextView) findView(R.id.tv_question_desc);
        setClampedText(quesDetail.content, tvQuestionDesc, 2);

        boolean myQues = quesDetail.isMyQues();

        ETNetworkImageView ivAvatar = (ETNetworkImageView) findView(R.id.iv_avatar);
        TextView tvName = (TextView) findView(R.id.tv_name);
        TextView tvTime = (TextView) findView(R.id.tv_time);
        TextView tvDistance = (TextView) findView(R.id.tv_distance);
        TextView tvEdit = (TextView) findView(R.id.tv_edit);

        ivAvatar.setVisibility(myQues ? View.GONE : View.VISIBLE);
        // hide_status 1 removes the avatar listener, so taps on it produce no callback.
        ivAvatar.setOnClickListener(quesDetail.hide_status == 1 ? null : actionClickListener);
        tvName.setVisibility(myQues ? View.GONE : View.VISIBLE);
        tvTime.setVisibility(myQues ? View.GONE : View.VISIBLE);
        tvDistance.setVisibility(myQues ? View.GONE : View.VISIBLE);

        // Edit is shown only for the user's own question with edit_status 1.
        boolean showEdit = myQues && quesDetail.edit_status == 1;
        tvEdit.setVisibility(showEdit ? View.VISIBLE : View.GONE);
        if (showEdit && !impressionLogged) {
            impressionLogged = true;
            EventReporter.report("view", -1115L, 52, 0, "", "");
        }
        tvEdit.setOnClickListener(myQues ? actionClickListener : null);

        if (!myQues) {
            ivAvatar.loadImage(quesDetail.avatar, R.drawable.person_default);
            tvName.setText(quesDetail.nick);
            tvTime.setText(CommonUtils.formatRelativeTime(quesDetail.publish_time));

            // Unparsable or null coordinates throw and are caught, hiding the distance view.
            try {
                double lat = Double.parseDouble(quesDetail.lat);
                double lng = Double.parseDouble(quesDetail.lon);

                // An empty distance string hides the view as well.
                String distance = CommonUtils.distanceFromCurrentDefault(lat, lng);
                if (TextUtils.isEmpty(distance)) {
                    tvDistance.setVisibility(View.GONE);
                } else {
                    tvDistance.setText(distance);
                    tvDistance.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                tvDistance.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        // bind runs repeatedly on the same RecyclerView, so the 3dp spacing decoration is added
        // only when none exists; adding it each time would stack the spacing.
        if (recyclerView.getItemDecorationCount() == 0) {
            int space = CommonUtils.dpToPx(recyclerView.getContext(), 3.0F);
            recyclerView.addItemDecoration(new StaggeredSpaceItemDecoration(space, space, 0, true));
        }

        // The adapter is created once and kept; later binds only replace its images, even when the
        // list is null.
        PicsAdapter adapter = (PicsAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            adapter = new PicsAdapter();
            recyclerView.setAdapter(adapter);
        }

        adapter.setImages(quesDetail.images);
        recyclerView.setVisibility(quesDetail.images == null || quesDetail.images.size() <= 0 ? View.GONE : View.VISIBLE);

        TextView tvWarning = (TextView) findView(R.id.tv_warning);
        // The warning text is cleared as well as hidden when there is none.
        if (TextUtils.isEmpty(quesDetail.warning_desc)) {
            tvWarning.setText("");
            tvWarning.setVisibility(View.GONE);
        } else {
            tvWarning.setText(quesDetail.warning_desc);
            tvWarning.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renders content in at most maxLines lines. It lays the text out at the screen width minus
     * 30dp; if that fits, it is shown plainly with no movement method. Otherwise it is cut before
     * the next line, shortened to make room for a suffix whose last four characters become a link
     * that restores the full text. Empty content hides the view.
     */
    private void setClampedText(String content, TextView textView, int maxLines) {
        Context context = textView.getContext();

        if (TextUtils.isEmpty(content)) {
            textView.setVisibility(View.GONE);
            return;
        }

        textView.setVisibility(View.VISIBLE);

        TextPaint textPaint = textView.getPaint();
        int maxWidth = AppConstants.screenWidth - CommonUtils.dpToPx(context, 30.0F);
        StaticLayout staticLayout = new StaticLayout(content, textPaint, maxWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
        int lineCount = staticLayout.getLineCount();
        if (lineCount <= maxLines) {
            textView.setMovementMethod(null);
            textView.setText(content);
            return;
        }

        // Example: maxLines 2 and a third line starting at index 60 give lineEndIndex 59, so
        // content[0, 55) plus the suffix is shown.
        int lineEndIndex = staticLayout.getLineStart(maxLines) - 1;
        int length = content.length();

        // Cut index out of range: show the full text without the expand link
        if (lineEndIndex - 4 < 0 || lineEndIndex - 4 > length) {
            textView.setText(content);
            textView.setMovementMethod(null);
            return;
        }

        String content1 = content.substring(0, lineEndIndex - 4) + "...查看全部";
        SpannableString ss = new SpannableString(content1);
        textView.setText(ss);
        // If the view still reports more than maxLines, two more characters are dropped (cut at
        // lineEndIndex - 6); there is no further retry.
        if (textView.getLineCount() > maxLines) {
            if (lineEndIndex - 6 < 0 || lineEndIndex - 6 > length) {
                textView.setText(content);
                textView.setMovementMethod(null);
                return;
            }
            content1 = content.substring(0, lineEndIndex - 6) + "...查看全部";
            ss = new SpannableString(content1);
        }

        // Tapping the link swaps in the full content and drops the movement method, so the text
        // stops handling link taps.
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                textView.setMovementMethod(null);
                textView.setText(content);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.color_4c77d1));
                ds.setUnderlineText(false);
            }
        };
        // The span covers only the last four characters of content1, the link label, leaving the
        // ellipsis unstyled.
        ss.setSpan(span, content1.length() - 4, content1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
        // ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Edit taps also report a click event that pairs with the view event logged in bind; every tap
     * is then forwarded with the stored question and position.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_edit) {
                EventReporter.report("click", -1115L, 52, 0, "", "");
            }

            if (listener != null) {
                listener.onItemClick(v, quesDetail, position);
            }
        }
    };
}
