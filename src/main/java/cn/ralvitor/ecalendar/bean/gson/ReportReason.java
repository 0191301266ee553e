/*
 * Builds a report from a reason, a note, a type such as one of the two constants, and an Addition
 * holding extra ids.
 */
package cn.ralvitor.ecalendar.bean.gson;

public class ReportReason {

    public static final String TYPE_COMMUNITY_COMMENT = "CommunityPostComments";
    public static final String TYPE_USER_PROFILE = "UserProfile";

    public String reason = "";
    public String note = "";
    public String type;
    public Addition addition;

    /**
     * Both overloads create addition on first use and then set only their own fields, so
     * setAddition("u") followed by setAddition("k", "c") leaves anti_uid u, user_key k and
     * comment_id c in one Addition.
     */
    public void setAddition(String anti_uid) {
        if (addition == null) {
            addition = new Addition();
        }
        addition.anti_uid = anti_uid;
    }

    public void setAddition(String user_key, String comment_id) {
        if (addition == null) {
            addition = new Addition();
        }
        addition.user_key = user_key;
        addition.comment_id = comment_id;
    }
}
