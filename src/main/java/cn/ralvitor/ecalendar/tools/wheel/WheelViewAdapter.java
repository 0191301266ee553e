package cn.ralvitor.ecalendar.tools.wheel;

/**
 * What a wheel shows: its items as text, how many, and the widest an item may be (-1 for no
 * limit).
 */
public interface WheelViewAdapter {
    String getItem(int index);

    int getItemsCount();

    int getMaximumLength();
}
