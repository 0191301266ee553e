/*
 * Supplies a RecyclerView header row: an empty, screen-wide TextView one pixel tall, so the row
 * takes a position without showing content.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;

public class HeadViewHolder extends RecyclerView.ViewHolder {
	public static HeadViewHolder create(ViewGroup parent) {
		TextView textView = new TextView(parent.getContext());
		textView.setWidth(AppConstants.screenWidth);
		// setHeight takes pixels, so the row is exactly 1px tall on any screen density.
		textView.setHeight(1);
		return new HeadViewHolder(textView);
	}

	public HeadViewHolder(@NonNull View itemView) {
		super(itemView);
	}
}
