/*
 * Page state that ReadListLoader fills in place: the server's hasMore flag and the accumulated
 * list items.
 */
package cn.ralvitor.ecalendar.tools.read.model;

import cn.ralvitor.ecalendar.tools.life.LifeListItem;

import java.util.ArrayList;

public class ReadPageData {
    public int hasMore = 0;
    public ArrayList<LifeListItem> items = new ArrayList<>();
}
