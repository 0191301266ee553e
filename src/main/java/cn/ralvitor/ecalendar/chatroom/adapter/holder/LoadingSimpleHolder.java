/*
 * Plain RecyclerView holder for a loading row; it holds only the given view and binds nothing.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LoadingSimpleHolder extends RecyclerView.ViewHolder {
    public LoadingSimpleHolder(Context context,View view){
        super(view);
    }
}
