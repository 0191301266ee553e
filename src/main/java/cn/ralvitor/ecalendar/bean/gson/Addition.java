/*
 * Holds optional extra ids; the one-argument constructor sets only qa_id and leaves the rest null.
 */
package cn.ralvitor.ecalendar.bean.gson;

public class Addition {

    public String comment_id;
    public String user_key;
    public String anti_uid;
    String qa_id;

    public Addition() {
    }

    public Addition(String qa_id) {
        this.qa_id = qa_id;
    }
}
