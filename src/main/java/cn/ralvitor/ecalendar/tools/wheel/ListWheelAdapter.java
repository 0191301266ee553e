/*
 * Adapts a List to a wheel, one row per element. A row's text comes from an optional
 * ItemFormatter, or else from the element's toString.
 */
package cn.ralvitor.ecalendar.tools.wheel;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ListWheelAdapter<T> implements WheelViewAdapter {
    
    private List<T> items = new ArrayList<T>();
    private ItemFormatter<T> formatter;

    public interface ItemFormatter<T> {
    	String format(T t);
    }
    
    public ListWheelAdapter(Context context, List<T> items) {
        this.items = items;
    }
    
    public ListWheelAdapter(Context context, List<T> items, ItemFormatter<T> formatter) {
        this.items = items;
        this.formatter = formatter;
    }
    
    public int getItemsCount() {
        return items.size();
    }
    
    /**
     * Out-of-range indexes give an empty string instead of null.
     */
    public String getItem(int index) {
        if (index >= 0 && index < items.size()){
        	T item = items.get(index);
        	if (formatter != null){
        		return formatter.format(item);
        	}
            return item.toString();
        }
        return "";
    }

    /**
     * Always -1, meaning no length limit is given.
     */
    public int getMaximumLength() {
        return -1;
    }

}
