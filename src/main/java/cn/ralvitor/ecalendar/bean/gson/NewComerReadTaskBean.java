/*
 * Newcomer reading task texts and a coin amount, all with non-null defaults.
 */
package cn.ralvitor.ecalendar.bean.gson;

public class NewComerReadTaskBean {

    public String title="";
    public String award_coin_desc="";
    public String btn_title="";
    public String tip="";
    public int coins=0;
}
