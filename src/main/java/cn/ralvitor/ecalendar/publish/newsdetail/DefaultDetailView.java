/*
 * Picture-layout detail view that binds exactly as PicHeaderView does; its override only delegates
 * to the parent.
 */
package cn.ralvitor.ecalendar.publish.newsdetail;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.gson.BrokeNewsDetail;

public class DefaultDetailView extends PicHeaderView {

    public DefaultDetailView(Context context) {
        super(context);
    }

    @Override
    public void bindDetail(BrokeNewsDetail detail) {
        super.bindDetail(detail);
        if (detail == null) {
            return;
        }
    }
}
