/*
 * Callback contract receiving a clicked chat row's view and its list position.
 */
package cn.ralvitor.ecalendar.chatroom.adapter;

import android.view.View;

public interface ChatItemClickListener {

    void onItemClick(View view, int position);
}
