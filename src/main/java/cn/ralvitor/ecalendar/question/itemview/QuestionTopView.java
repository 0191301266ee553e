/*
 * Builds a card that previews the question top-users ranking inside another list and sends every
 * tap on it to the question home scheme. initViews configures a QuesUserTopListView with the
 * card's ad layout, and bind shows the card only when at least three users are supplied.
 */
package cn.ralvitor.ecalendar.question.itemview;

import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.lannenia.story.R;

public class QuestionTopView {

    private Context context;
    private View rootView;
    private TextView tipsText;
    /**
     * The inner card that bind hides or shows; rootView itself stays in place and keeps its click
     * listener.
     */
    private View rootLayout;
    private ETADLayout adLayout;
    private QuesUserTopListView topUserListView;

    public QuestionTopView(Context context, ViewGroup parent) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.item_question_top, parent, false);
        initViews();
    }

    private void initViews() {
        adLayout = rootView.findViewById(R.id.ad_layout);
        adLayout.setAdParams(-2031L, 28, 0);

        rootLayout = rootView.findViewById(R.id.root_layout);

        int color = ActivityCompat.getColor(context, R.color.color_f6f6f6);
        CommonUtils.setRoundedSelectorBackground(rootLayout, 6, color, color);

        ViewGroup listViewLayout = rootView.findViewById(R.id.user_top_list);
        tipsText = rootView.findViewById(R.id.tv_tips);
        topUserListView = new QuesUserTopListView(context, listViewLayout);
        // The list view receives the ad layout here, so it is configured before any users are set.
        topUserListView.setAdLayout(adLayout);
        topUserListView.setQuestionsVisible(true);
        topUserListView.setCardMargins(20);
        // Which user was tapped is ignored; a user tap reports the ad click and opens the same
        // home scheme as a tap on the card.
        topUserListView.setOnTopUserClickListener(user -> {
            adLayout.reportClick();
            CommonUtils.handleScheme(context, "wl://question/home");
        });

        rootView.setOnClickListener(v -> {
            adLayout.reportClick();
            CommonUtils.handleScheme(context, "wl://question/home");
        });
    }

    public void bind(Life_ItemBean itemBean) {
        // For example, an item with two users hides the card, while three or more show it; the
        // gray background is set again on every bind that shows the card.
        if (itemBean != null && itemBean.users != null && itemBean.users.size() >= 3) {
            rootLayout.setVisibility(View.VISIBLE);
            topUserListView.setBackground(QuesUserTopListView.BackgroundType.GRAY);
            topUserListView.setTopUsers(itemBean.users);
            tipsText.setText(itemBean.tip);
            topUserListView.setTitle(itemBean.title);
        } else {
            rootLayout.setVisibility(View.GONE);
        }
    }

    public View getView() {
        return rootView;
    }

}
