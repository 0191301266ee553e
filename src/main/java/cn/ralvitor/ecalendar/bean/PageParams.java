/*
 * Paging state in which lastIndex starts at -1 and stepSize at 1.
 */
package cn.ralvitor.ecalendar.bean;

public class PageParams {
    public int lastIndex = -1;
    public int stepSize = 1;
}
