/*
 * Shows the first-join tip for a squad location group, bound from a FirstJoinPoiTipsBean. Two
 * tappable rows open in-app web pages through WebViewActivity: one is a fixed page, the other an
 * announcement page for the bean's group id.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.chat.FirstJoinPoiTipsBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.lannenia.story.R;

public class JoinPoiTipsHolder extends BaseMessageHolder {

    private View containerView;
    private TextView titleView;
    private TextView descView;
    private LinearLayout exchangeLayout;
    private LinearLayout announcementLayout;

    public JoinPoiTipsHolder(Activity activity, View view, BaseMessageListAdapter adapter) {
        super(activity, view, adapter);
    }

    @Override
    protected void initContentView() {
        containerView = findView(R.id.ll_main_container);
        titleView = (TextView) findView(R.id.tv_main_title);
        descView = (TextView) findView(R.id.tv_desc);
        exchangeLayout = (LinearLayout) findView(R.id.ll_exchange);
        announcementLayout = (LinearLayout) findView(R.id.ll_announcement);
        setFullWidth(containerView);
        setBackground(containerView);
    }

    @Override
    protected void bindContent(Object itemView, int pos) {
        if (!(itemView instanceof FirstJoinPoiTipsBean)) {
            return;
        }

        // Reported on every bind, so the same row can report more than once as it scrolls in and
        // out.
        EventReporter.report("view",-6005L,35,0,"","","");
        setGravity(bodyLayout, Gravity.CENTER);
        FirstJoinPoiTipsBean tipsBean = (FirstJoinPoiTipsBean) itemView;
        exchangeLayout.setOnClickListener(v -> {
            EventReporter.report("click",-6005L,35,0,"","","");
            // The click event is reported before the page opens; the address is fixed and needs
            // nothing from the bean.
            WebViewActivity.openWebView(activity, "https://h5.app.example/squad/nearby_squad.html?is_full_screen=1&no_share=1&color=1");
        });
        announcementLayout.setOnClickListener(v -> {
            // %1$s puts getGroupId() into the g query parameter as is, without URL encoding; a
            // group id of 123 ends the query with g=123.
            WebViewActivity.openWebView(activity, String.format("https://task.app.example/announcement.html?is_full_screen=1&no_share=1&color=1&g=%1$s", tipsBean.getGroupId() ));
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_join_poi_tips;
    }
}
