/*
 * Result event with a success flag and a message, set only by the constructor and read through
 * getters.
 */
package cn.ralvitor.ecalendar.eventbus.event;

public class ResultEvent {

    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public ResultEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
