/*
 * One money ledger entry; unlike the gold entry, its amount is a string.
 */
package cn.ralvitor.ecalendar.bean.gson.coin;

public class MoneyFlowsItemBean {
    public int opt;//1是收入 2是支出
    public String amount;
    public String title;//"签到"
    public long create_time;//1516946418
}
