/*
 * One label entry: display name, image, URL, content model, id and sort order.
 */
package cn.ralvitor.ecalendar.bean.gson;

public class FindLabelResult {
    public String name = "";
    public String image = "";
    public String url = "";
    public String content_model = "";
    public long id;
    public int sort;

}
