/*
 * Plain holder for a task's code, name, description and count. The only constructor sets all four,
 * so the -1 and empty-string defaults are always overwritten.
 */
package cn.ralvitor.ecalendar.tools.coin.model;

public class TaskItem {
    public int code = -1;
    public String name = "";
    public String desc = "";
    public int count = -1;

    public TaskItem(int code, String name, String desc, int count) {
        this.code = code;
        this.name = name;
        this.desc = desc;
        this.count = count;
    }
}
