/*
 * Wraps one boolean switch that is off unless constructed with true.
 */
package cn.ralvitor.ecalendar.tools.coin.data;

/**
 * 标记
 */
public class Flag {
    public boolean enabled = false;

    public Flag() {
    }

    public Flag(boolean enabled) {
        this.enabled = enabled;
    }

}
