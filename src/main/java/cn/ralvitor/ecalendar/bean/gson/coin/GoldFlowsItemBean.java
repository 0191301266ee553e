/*
 * One gold ledger entry with an integer amount and a numeric creation time.
 */
package cn.ralvitor.ecalendar.bean.gson.coin;

public class GoldFlowsItemBean {
    public int opt;//1是收入 2是支出
    public int amount;
    public String title;//"签到"
    public long create_time;//1516946418
}
