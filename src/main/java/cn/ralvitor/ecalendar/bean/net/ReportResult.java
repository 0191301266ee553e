/*
 * The result of a report request; hide defaults to false.
 */
package cn.ralvitor.ecalendar.bean.net;

public class ReportResult {
    public boolean hide = false;
}
