/*
 * Event carrying one action string, with two predefined action names; the constructor stores it
 * unchanged.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class ActionEvent {

    public static final String SELECT_DAILY = "select_daily";
    public static final String TAKE_PHOTO = "take_photo";

    public String action;

    public ActionEvent(String action) {
        this.action = action;
    }

}
