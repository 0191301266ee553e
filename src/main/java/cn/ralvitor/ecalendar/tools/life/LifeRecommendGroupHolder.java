/*
 * Builds a feed card that recommends local groups: a title, a "more" link and a RecyclerView grid
 * of up to two groups. The constructor inflates the card and sets up a two-column grid with its
 * adapter. bindData reports a view event, sets the title, and picks one or two columns based on
 * how many groups are present. The "more" link either opens the main screen on a specific tab for
 * a logged-in user or asks the user to log in. The two setters only pass their flags on to the
 * card's ETADLayout.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.tools.tag.helper.CustomGridLayoutManager;
import cn.lannenia.story.R;

import java.util.List;

public class LifeRecommendGroupHolder extends LifeBaseItem implements View.OnClickListener {

    private View view;

    private RecyclerView recyclerView;
    private ETADLayout adLayout;
    private TextView titleView, moreView;
    private CustomGridLayoutManager layoutManager;
    private LifeRecommendGroupAdapter adapter;

    /**
     * The card is inflated against the parent so it gets the parent's layout params, but it is not
     * attached. The caller adds getView() itself.
     */
    public LifeRecommendGroupHolder(Activity activity, ViewGroup parent) {
        super(activity);
        view = inflater.inflate(R.layout.life_recommend_group_card, parent, false);
        initViews();
    }

    private void initViews() {
        adLayout = view.findViewById(R.id.et_layout);
        recyclerView = view.findViewById(R.id.rv_container);
        titleView = view.findViewById(R.id.tv_title);
        moreView = view.findViewById(R.id.tv_more);
        titleView.setText(R.string.join_local_group);
        moreView.setOnClickListener(this);
        // This starts as a vertical grid with 2 columns. bindData changes the column count on each
        // bind.
        layoutManager = new CustomGridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LifeRecommendGroupAdapter(activity, 2);
        recyclerView.setAdapter(adapter);
    }

    public View getView() {
        return view;
    }

    /**
     * If any step throws, the card is hidden. Nothing in this class makes it visible again after
     * that.
     */
    public void bindData(Life_ItemBean itemBean, int position, int containerType) {
        if (itemBean == null){
            return ;
        }
        try {
            // A view event with mark -2052 is reported on every bind, before the data is checked.
            EventReporter.report("view", -2052L, 28, 0, "", "");
            this.position = position;
            if (!TextUtils.isEmpty(itemBean.title)) {
                titleView.setText(itemBean.title);
            }
            List<Life_ItemBean.GroupInfo2> groupInfo2List;
            // If there are two or more groups, only the first two are used and there are two
            // columns. With zero, one or null groups, the list is passed as it is and there is a
            // single column. subList is a view backed by itemBean.groups, so the adapter shares
            // that storage.
            if (itemBean.groups != null && itemBean.groups.size() >= 2) {
                groupInfo2List = itemBean.groups.subList(0, 2);
                layoutManager.setSpanCount(2);
            } else {
                groupInfo2List = itemBean.groups;
                layoutManager.setSpanCount(1);
            }
            adapter.setItems(groupInfo2List);
        } catch (Exception e) {
            e.printStackTrace();
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the "more" link is registered with this listener.
        if (v.getId() == R.id.tv_more) {
            // A logged-in user triggers a click report and is sent to the main screen with tab_id
            // "56", using the extras that putMainTabExtras adds. Anyone else only sees the login
            // prompt, and no click is reported.
            if (SyncSettings.isLoggedIn(activity)) {
                EventReporter.report("click", -2052L, 28, 0, "", "");
                Intent intent = new Intent();
                intent.putExtra("tab_id", String.valueOf(56));
                CommonUtils.putMainTabExtras(activity, 0, 3, intent);
                activity.startActivity(intent);
            } else {
                RegistAndLoginActivity.openLoginActivity(activity, CommonUtils.getStringRes(R.string.please_login));
            }
        }
    }

    /**
     * These calls only set the flags on the card's ETADLayout. This class does no counting of its
     * own.
     */
    public void setNeedTongji(boolean isNeedStation) {
        adLayout.setIsNeedTongji(isNeedStation);
    }

    public void setItemPvAddType(int itemPvAddType) {
        adLayout.setItemPvAddType(itemPvAddType);
    }

    /**
     * There is nothing to release, because the card holds no listeners or resources that need
     * clearing.
     */
    @Override
    public void release() {
    }
}
