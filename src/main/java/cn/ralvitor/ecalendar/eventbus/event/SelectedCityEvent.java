/*
 * Event carrying one SelectedCity in a public field set at construction.
 */
package cn.ralvitor.ecalendar.eventbus.event;

import cn.ralvitor.ecalendar.bean.gson.SelectedCity;

public class SelectedCityEvent {
    public SelectedCity city;

    public SelectedCityEvent(SelectedCity city) {
        this.city = city;
    }
}
