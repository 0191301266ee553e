/*
 * Shows a card with a horizontal list of recommended groups and a "more" link. The constructor
 * inflates the card and sets up the RecyclerView and adapter once. bind then only swaps the
 * adapter's items and updates the ad layout, so one holder can be bound again and again. The more
 * link opens the group square web page for logged-in users and the login screen otherwise, and the
 * two setters pass reporting flags on to the ad layout.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.SpaceItemDecoration;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.view.CustomLinearLayoutManager;
import cn.lannenia.story.R;

import org.json.JSONObject;

public class RecommendGroupHolder extends LifeBaseItem implements View.OnClickListener {
    private ETADLayout adLayout;
    private TextView moreView;
    private RecyclerView recyclerView;
    private LifeRecommendGroupAdapter adapter;
    private View rootView;

    private Life_ItemBean item;
    private JSONObject extraJson;

    public RecommendGroupHolder(Activity activity, ViewGroup parent) {
        super(activity);

        // Inflated without attaching; the caller adds getView() to the parent.
        rootView = inflater.inflate(R.layout.life_recommend_group_card, parent, false);

        initViews();
    }

    private void initViews() {
        adLayout = rootView.findViewById(R.id.et_layout);
        recyclerView = rootView.findViewById(R.id.rv_container);
        moreView = rootView.findViewById(R.id.tv_more);
        moreView.setOnClickListener(this);

        // Horizontal layout so groups scroll sideways; item spacing is given in dp and converted
        // to pixels for the current screen.
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(0,
                CommonUtils.dpToPx(activity, 10),
                CommonUtils.dpToPx(activity, 5),
                CommonUtils.dpToPx(activity, 5)));

        // One adapter instance is kept and refilled on each bind instead of being recreated.
        adapter = new LifeRecommendGroupAdapter(activity, 1);
        recyclerView.setAdapter(adapter);
    }

    public View getView() {
        return rootView;
    }

    public void bind(Life_ItemBean itemBean, int position, int pvType) {
        try {
            extraJson = new JSONObject();
            extraJson.put("from", "3700");

            // Stores the position in the field inherited from LifeBaseItem.
            this.position = position;

            this.item = itemBean;

            // The ad layout gets pvType from the caller and the isAnchor flag from the item.
            adLayout.setAdParams(-2010L, pvType, itemBean.isAnchor);
            adapter.setItems(itemBean.groups);
        } catch (Exception e) {
            // Any exception during binding hides the whole card.
            e.printStackTrace();
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_more) {
            // The event is reported only for logged-in users, just before the web page opens.
            if (LoginHelper.isLoggedIn(activity)) {
                EventReporter.report("click",
                        -2012L,
                        28,
                        0,
                        "", "");
                String url = "https://h5.feed-service.example/wlkk/group_square.html?is_full_screen=1&color=1#/index";
                WebViewActivity.openWebView(activity, url);
            } else {
                RegistAndLoginActivity.openLoginActivity(activity, CommonUtils.getStringRes(R.string.please_login));
            }
        }
    }

    public void setNeedStatistics(boolean isNeed) {
        adLayout.setIsNeedTongji(isNeed);
    }

    public void setPvAddType(int addType) {
        adLayout.setItemPvAddType(addType);
    }

    @Override
    public void release() {

    }
}
