/*
 * Carries one treasure-box result bean, null until a caller assigns it.
 */
package cn.ralvitor.ecalendar.tools.coin.data;

import cn.ralvitor.ecalendar.bean.gson.coin.TreasureBoxResultBean;

/**
 * 仅做数据装载
 */
public class TreasureBoxHolder {
    public TreasureBoxResultBean treasureBox;
}
