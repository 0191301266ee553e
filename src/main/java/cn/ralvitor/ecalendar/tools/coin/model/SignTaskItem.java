package cn.ralvitor.ecalendar.tools.coin.model;

/**
 * One row of the sign task list: viewType picks the row's view, data is what it shows.
 */
public class SignTaskItem {
    public int viewType;
    public Object data;
}
