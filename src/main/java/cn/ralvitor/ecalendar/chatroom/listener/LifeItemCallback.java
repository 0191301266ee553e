/*
 * Reports a selected item, which may be null per its annotation, together with an AdLoader.
 */
package cn.ralvitor.ecalendar.chatroom.listener;

import android.support.annotation.Nullable;

import cn.ralvitor.ecalendar.tools.life.ad.AdLoader;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;

public interface LifeItemCallback {
    void onItemSelected(@Nullable Life_ItemBean itemBean, AdLoader adLoader);
}
