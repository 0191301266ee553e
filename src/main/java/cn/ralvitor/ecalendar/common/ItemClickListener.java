package cn.ralvitor.ecalendar.common;

import android.view.View;

/**
 * 列表 item 点击监听
 *
 * @param <T>
 */
public interface ItemClickListener<T> {

    /**
     * Item 点击事件监听
     *
     * @param view     被点击 item
     * @param t        被点击 item 携带的数据
     * @param position 被点击 item 的位置
     */
    void onItemClick(View view, T t, int position);

}
