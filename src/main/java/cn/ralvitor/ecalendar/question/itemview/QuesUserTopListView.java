/*
 * Drives a top-three users card outside any adapter: the constructor inflates the layout, looks up
 * three avatar, name and background slots and wires clicks. setTopUsers fills the slots only when
 * at least three users are given, sorting the list in place by ranking first, and hides the whole
 * root otherwise. Avatar taps look up the stored list by slot index and pass that user to
 * OnTopUserClickListener. The all-questions link reports an ad click when an ETADLayout is set,
 * then opens a fixed scheme. Slot backgrounds come from BackgroundType and are reapplied whenever
 * it changes.
 */
package cn.ralvitor.ecalendar.question.itemview;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.QuestionTopListBean;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.lannenia.story.R;

import java.util.Collections;
import java.util.List;

public class QuesUserTopListView {
    /**
     * Indexed by slot 0 to 2; applyBackgrounds reads colorIds[i] for each of the three
     * backgrounds, so each array needs at least three entries.
     */
    private static final int[] WHITE_AVATARS = new int[]{
            R.drawable.wenda_img_touxiang_1_white,
            R.drawable.wenda_img_touxiang_2_white,
            R.drawable.wenda_img_touxiang_3_white};
    private static final int[] GRAY_AVATARS = new int[]{
            R.drawable.wenda_img_touxiang_1_gray,
            R.drawable.wenda_img_touxiang_2_gray,
            R.drawable.wenda_img_touxiang_3_gray};

    private OnTopUserClickListener listener;

    private BackgroundType background = BackgroundType.WHITE;

    /**
     * Set only after a successful fill, so when a later call hides the card the previous list
     * stays; avatar taps before any fill do nothing.
     */
    private List<QuestionTopListBean.TopUser> topUsers;

    private Context context;
    private View rootView;
    private TextView titleTv;
    private TextView timeTv;
    private TextView viewQuestionAll;
    private ETADLayout adLayout;

    private ETNetworkImageView[] userAvatars = new ETNetworkImageView[3];
    private TextView[] userNames = new TextView[3];
    private TextView[] userBgs = new TextView[3];

    public enum BackgroundType {
        GRAY(GRAY_AVATARS), WHITE(WHITE_AVATARS);

        public int[] colorIds;

        BackgroundType(int[] colorIds) {
            this.colorIds = colorIds;
        }
    }

    public QuesUserTopListView(Context context, ViewGroup parent) {
        this.context = context;
        // With a non-null parent, LayoutInflater.inflate attaches the layout and returns parent
        // itself, so rootView, the findViewById lookups and setRootVisible all act on parent.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_question_user_top, parent);

        // findViews must run first because bindAvatarClicks sets listeners on the views it finds;
        // it also applies the default WHITE backgrounds.
        findViews();
        bindAvatarClicks();
    }

    private void bindAvatarClicks() {
        // Each slot checks that the list is long enough for its index before calling the listener,
        // so a missing listener or list leaves the tap ignored.
        userAvatars[0].setOnClickListener(v -> {
            if (topUsers != null && topUsers.size() > 0) {
                if (listener != null) {
                    listener.onUserClick(topUsers.get(0));
                }
            }
        });

        userAvatars[1].setOnClickListener(v -> {
            if (topUsers != null && topUsers.size() > 1) {
                if (listener != null) {
                    listener.onUserClick(topUsers.get(1));
                }
            }
        });

        userAvatars[2].setOnClickListener(v -> {
            if (topUsers != null && topUsers.size() > 2) {
                if (listener != null) {
                    listener.onUserClick(topUsers.get(2));
                }
            }
        });
    }

    private void findViews() {
        userAvatars[0] = rootView.findViewById(R.id.iv_top1);
        userAvatars[1] = rootView.findViewById(R.id.iv_top2);
        userAvatars[2] = rootView.findViewById(R.id.iv_top3);

        userNames[0] = rootView.findViewById(R.id.tv_top1_name);
        userNames[1] = rootView.findViewById(R.id.tv_top2_name);
        userNames[2] = rootView.findViewById(R.id.tv_top3_name);

        userBgs[0] = rootView.findViewById(R.id.tv_top1_bg);
        userBgs[1] = rootView.findViewById(R.id.tv_top2_bg);
        userBgs[2] = rootView.findViewById(R.id.tv_top3_bg);

        viewQuestionAll = rootView.findViewById(R.id.tv_to_questions);
        titleTv = rootView.findViewById(R.id.tv_top_title);
        timeTv = rootView.findViewById(R.id.tv_top_time);

        // The ad click is reported before navigating, and only when setAdLayout has supplied a
        // layout.
        viewQuestionAll.setOnClickListener(v -> {
            if (adLayout != null) {
                adLayout.reportClick();
            }

            CommonUtils.handleScheme(context, "wl://question/home");
        });

        applyBackgrounds();
    }

    private void applyBackgrounds() {
        for (int i = 0; i < userBgs.length; i++) {
            userBgs[i].setBackgroundResource(background.colorIds[i]);
        }
    }

    public View getRootView() {
        return rootView;
    }

    public void setOnTopUserClickListener(OnTopUserClickListener listener) {
        this.listener = listener;
    }

    public interface OnTopUserClickListener {
        void onUserClick(QuestionTopListBean.TopUser user);
    }

    public void setTitle(String s) {
        titleTv.setText(s);
    }

    /**
     * Setting a time also makes the time view visible.
     */
    public void setTime(String s) {
        setTimeVisible(true);
        timeTv.setText(s);
    }

    public void setTopUsers(List<QuestionTopListBean.TopUser> topUsers) {
        // Fewer than three users hides the card; with more than three, only the first three after
        // sorting are shown but the whole list is stored.
        if (topUsers != null && topUsers.size() >= 3) {
            setRootVisible(true);
            // Sorts the caller's list in place, ascending by ranking, so the lowest ranking value
            // fills slot 0 and the caller sees the reordered list.
            sortByRanking(topUsers);
            for (int i = 0; i < 3; i++) {
                QuestionTopListBean.TopUser topUser = topUsers.get(i);
                userAvatars[i].loadImage(topUser.avatar, R.drawable.person_default);
                userNames[i].setText(topUser.nickname);
            }

            this.topUsers = topUsers;
        } else {
            setRootVisible(false);
        }
    }

    public void setBackground(BackgroundType background) {
        this.background = background;
        applyBackgrounds();
    }

    public void setRootVisible(boolean visible) {
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void sortByRanking(List<QuestionTopListBean.TopUser> topUsers) {
        // Integer.compare avoids the overflow that subtracting rankings could cause.
        Collections.sort(topUsers, (topUser, t1) -> Integer.compare(topUser.ranking, t1.ranking));
    }

    public void setQuestionsVisible(boolean visible) {
        viewQuestionAll.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTimeVisible(boolean visible) {
        timeTv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setAdLayout(ETADLayout adLayout) {
        this.adLayout = adLayout;
    }

    /**
     * Converts dp to pixels and applies it as the second card's left margin and the third card's
     * right margin; the first card is left unchanged.
     */
    public void setCardMargins(int dp) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) userBgs[1].getLayoutParams();
        params.leftMargin = CommonUtils.dpToPx(context, (float) dp);
        userBgs[1].setLayoutParams(params);

        ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) userBgs[2].getLayoutParams();
        params1.rightMargin = CommonUtils.dpToPx(context, (float) dp);
        userBgs[2].setLayoutParams(params1);
    }
}
