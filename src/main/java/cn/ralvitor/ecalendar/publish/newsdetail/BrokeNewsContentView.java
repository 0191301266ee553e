/*
 * Contract shared by the picture and video detail views. A screen can bind detail data, the
 * useful-user list and action results, and forward lifecycle calls, without knowing which layout
 * it holds.
 */
package cn.ralvitor.ecalendar.publish.newsdetail;

import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.BrokeNewsActionResult;
import cn.ralvitor.ecalendar.bean.gson.BrokeNewsDetail;
import cn.ralvitor.ecalendar.bean.gson.BrokeNewsUsefulResult;
import cn.ralvitor.ecalendar.publish.ContentCallback;

public interface BrokeNewsContentView {

    View getContentView();

    void bindDetail(BrokeNewsDetail detail);

    void release();

    void bindUsefulList(BrokeNewsUsefulResult.BrokeNewsUsefulList res);

    void setUselessStyle(TextView tv, boolean useless);

    void setUsefulStyle(TextView tv, boolean useful);

    void onResume();

    void onPause();

    void incrementReportTimes();

    void setActionListener(ContentCallback listener);

    boolean isVideoLayout();

    /**
     * The video layout returns the window y of the player's bottom edge and pauses or resumes
     * playback while doing so; the picture layout returns 0.
     */
    int getVisibleHeight();

    long getPlayTime();

    void onActionResult(BrokeNewsActionResult bean, boolean isUseful);
}
