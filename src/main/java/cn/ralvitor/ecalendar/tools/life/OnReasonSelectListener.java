/*
 * Callback giving the id and text of a chosen reason.
 */
package cn.ralvitor.ecalendar.tools.life;

public interface OnReasonSelectListener {
    void onReasonSelected(int id, String content);
}
