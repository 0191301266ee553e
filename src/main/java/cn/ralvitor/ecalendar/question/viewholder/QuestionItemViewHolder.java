/*
 * Shows one question row: title with reward, author, relative time, distance from the device,
 * answer count and an ad-tracking wrapper. The constructor wires three click targets to the
 * listener, and each one uses whichever bean the last bind stored. bind refills every view for a
 * new bean. The device position is read from LocationHelper and cached in this holder, so later
 * binds reuse it.
 */
package cn.ralvitor.ecalendar.question.viewholder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.QuesDetailBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.question.ContentFilter;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.lannenia.story.R;

import java.util.Locale;

public class QuestionItemViewHolder extends RecyclerView.ViewHolder {

    private TextView titleText;
    private TextView nameText;
    private TextView timeText;
    private TextView distanceText;
    private ETNetworkImageView headerImage;
    private TextView answerText;
    private ETADLayout adLayout;
    private TextView answerCountText;

    private QuestionClickListener listener;
    private QuesDetailBean bean;
    /**
     * Cached as strings for every bind of this holder; while either one is empty, each bind asks
     * LocationHelper again.
     */
    private String latitude, longitude;

    public QuestionItemViewHolder(@NonNull View itemView) {
        super(itemView);

        titleText = itemView.findViewById(R.id.tv_title);
        nameText = itemView.findViewById(R.id.tv_name);
        timeText = itemView.findViewById(R.id.tv_time);
        distanceText = itemView.findViewById(R.id.tv_distance);
        headerImage = itemView.findViewById(R.id.iv_header);
        answerText = itemView.findViewById(R.id.tv_answer);
        adLayout = itemView.findViewById(R.id.et_ad);
        answerCountText = itemView.findViewById(R.id.tv_answer_count);

        // Both the bean and the listener are read at tap time, so a tap after a null bind passes
        // null to the listener.
        headerImage.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAvatarClick(bean);
            }
        });

        answerText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAnswerClick(bean);
            }
        });

        // The ad click is reported even when no listener is set.
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClickItem(bean);
            }
            adLayout.reportClick();
        });
    }

    public void bind(QuesDetailBean quesDetailBean, int position) {
        this.bean = quesDetailBean;
        // A null bean is still stored for the click handlers, but the views keep the previous
        // row's content.
        if (bean == null) {
            return;
        }

        titleText.setText(ContentFilter.formatRewardText(itemView.getContext(), bean.title, bean.reward_money));
        timeText.setText(CommonUtils.formatRelativeTimeFull(bean.publish_time, false, false));
        // Any exception while reading the location or building the distance hides the distance
        // view instead of failing the whole bind.
        try {
            distanceText.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
                initLocation();
            }
            String distance = CommonUtils.distanceText(
                    CommonUtils.parseDoubleSafe(latitude),
                    CommonUtils.parseDoubleSafe(longitude),
                    CommonUtils.parseDoubleSafe(bean.lat),
                    CommonUtils.parseDoubleSafe(bean.lon),
                    10000.f
            );
            // An empty result from distanceText hides the view; the view is made visible again at
            // the start of each bind.
            if (TextUtils.isEmpty(distance)) {
                distanceText.setVisibility(View.GONE);
            } else {
                distanceText.setText(distance);
            }
        } catch (Exception e) {
            e.printStackTrace();
            distanceText.setVisibility(View.GONE);
        }

        // A positive my_question hides the answer button for that row.
        if (bean.my_question > 0) {
            answerText.setVisibility(View.GONE);
        } else {
            answerText.setVisibility(View.VISIBLE);
        }

        nameText.setText(bean.nick);
        headerImage.loadImage(bean.avatar, R.drawable.person_default);

        // Zero answers shows a fixed placeholder; for example, four answers shows the count 4
        // followed by the fixed suffix.
        String answers = bean.answer_num == 0 ? "暂无回答" : String.format(Locale.CHINA, "%s个回答", bean.answer_num);
        answerCountText.setText(answers);

        try {
            // For position 0 this builds "-100.1". A non-numeric id makes Long.parseLong throw
            // NumberFormatException, which is caught, so that row skips both ad calls.
            String pos = String.format(Locale.CHINA, "-100.%s", position + 1);
            adLayout.setAdParams(Long.parseLong(bean.id), 52, 0);
            adLayout.setPosInfo(bean.content_model, pos, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats the caller's emptiness check so that it can also be called on its own without
     * overwriting a cached position.
     */
    private void initLocation() {
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            LocationHelper helper = LocationHelper.getInstance(ApplicationManager.appContext);
            latitude = helper.getLatitude();
            longitude = helper.getLongitude();
        }
    }

    public void setListener(QuestionClickListener listener) {
        this.listener = listener;
    }

}
