/*
 * Abstract list-adapter base adding a public selectable flag, false until setSelectable changes
 * it.
 */
package cn.ralvitor.ecalendar.common;

import android.widget.BaseAdapter;

public abstract class SelectableAdapter extends BaseAdapter {

    public boolean selectable = false;

    public void setSelectable(boolean enabled) {
        this.selectable = enabled;
    }
}
