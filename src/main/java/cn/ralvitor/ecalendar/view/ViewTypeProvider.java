/*
 * Tells BaseListAdapter how many row types exist and, for each row, which type and layout id it
 * uses.
 */
package cn.ralvitor.ecalendar.view;

/**
 * ViewType提供器
 */

public interface ViewTypeProvider<T> {
    int getViewTypeCount();

    int getItemType(int position, T item);

    int getLayoutId(int position, T item);
}
