/*
 * Two vote counters, agree and against, both plain ints starting at zero.
 */
package cn.ralvitor.ecalendar.bean.net;

public class OpinionBean {
    public int agree_count;
    public int against_count;
}
