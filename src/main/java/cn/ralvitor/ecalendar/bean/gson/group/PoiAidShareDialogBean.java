/*
 * Plain share-dialog payload: a group's numeric id and IM id, plus title, content and avatar for
 * display.
 */
package cn.ralvitor.ecalendar.bean.gson.group;

public class PoiAidShareDialogBean{
    
    public long group_id;
    public String im_group_id = "";
    
    
    public String title; //标题
    public String content; //描述
    public String avatar;  //头像
    
}
