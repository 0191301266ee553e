/*
 * Notified when a group banner is shown or clicked, with its data, and when the banner pauses or
 * resumes.
 */
package cn.ralvitor.ecalendar.chatroom.listener;

import cn.ralvitor.ecalendar.bean.gson.group.GroupBannerWrapper;

public interface GroupBannerCallback {

    void onBannerShown(GroupBannerWrapper.GroupBannerData data);

    void onBannerClicked(GroupBannerWrapper.GroupBannerData data);

    void onBannerPause();

    void onBannerResume();
}
