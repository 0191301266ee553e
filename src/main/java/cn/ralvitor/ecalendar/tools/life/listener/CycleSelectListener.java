/*
 * Callback pair: one method receives a selected AppreciateGift with a title string, and the other
 * signals cancelling.
 */
package cn.ralvitor.ecalendar.tools.life.listener;

import cn.ralvitor.ecalendar.bean.gson.coin.InitInfoBean;

/**
 * Description 礼物选择回调
 */

public interface CycleSelectListener {

    void onGiftSelected(InitInfoBean.AppreciateGift appreciateGift, String FromTitele);

    void onCancel();
}
