/*
 * IM account id and token pair, optionally with the friend's sex and address, all kept as strings.
 */
package cn.ralvitor.ecalendar.bean.gson;

public class ImAccountBean {
    /**
     * nim_account_id : xxxx
     * nim_account_token : yyyy
     */

    public String nim_account_id;
    public String nim_account_token;
    public String friend_sex;
    public String friend_address;

    /**
     * Every field stays null after this constructor until it is set.
     */
    public ImAccountBean(){}

    public ImAccountBean(String nim_account_id, String nim_account_token) {
        this.nim_account_id = nim_account_id;
        this.nim_account_token = nim_account_token;
    }

    /**
     * Fills all four fields, whereas the two-argument form leaves friend_sex and friend_address
     * null.
     */
    public ImAccountBean(String nim_account_id, String nim_account_token, String friend_sex, String friend_address) {
        this.nim_account_id = nim_account_id;
        this.nim_account_token = nim_account_token;
        this.friend_sex = friend_sex;
        this.friend_address = friend_address;
    }
}
