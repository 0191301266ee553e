/*
 * Money summary shared by the gold and money ledger responses; text fields start empty and the
 * gold counts are longs starting at 0.
 */
package cn.ralvitor.ecalendar.bean.gson.coin;

public class MoneyBriefData {
    public String money_balance_desc = "";
    public String money_balance = "";
    public long total_gold;
    public String total_money_income = "";
    public long yesterday_gold;
    public String yesterday_money_desc = "";
    public String rate_desc = "";
    public long today_gold;
}
