/*
 * One contact entry with display fields and a phone list; every field has a non-null default, so a
 * bean built without input has empty strings and an empty list.
 */
package cn.ralvitor.ecalendar.bean.gson.coin;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactsBean implements Serializable {
    public String nick = "";
    public String invite_text = "";
    public String avatar = "";
    public int tag = 0;//标记，1表示已初始化tuiguang库的好友
    public boolean isCheck = false;
    public ArrayList<String> phones = new ArrayList<>();
}
