/*
 * Each item names an entry and links to its parent through parentId.
 */
package cn.ralvitor.ecalendar.bean.net;

// 用于列表显示的梦境键值对和树结构
public class RecentDreamItemBean{
    public String name = "";
    public int parentId;
    public int id;
}
