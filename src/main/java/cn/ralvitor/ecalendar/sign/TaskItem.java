package cn.ralvitor.ecalendar.sign;

/**
 * One row of the server's task table: the rule, its reward and how often it was done today.
 */
public class TaskItem {
    public int count;
    public String ruleKey = "";
    public String ruleName = "";
    public int credits;
    public int awardLimit;
    public String ruleDesc = "";
    public String ruleDetailUrl = "";
    public String todo = "";
}
