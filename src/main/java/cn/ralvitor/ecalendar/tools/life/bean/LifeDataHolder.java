/*
 * Holds one AdListParser reference; setData replaces it and getData returns the same reference.
 */
package cn.ralvitor.ecalendar.tools.life.bean;

import cn.ralvitor.ecalendar.bean.AdListParser;

public class LifeDataHolder {
    private AdListParser data;

    public AdListParser getData() {
        return data;
    }

    public void setData(AdListParser data) {
        this.data = data;
    }
}
