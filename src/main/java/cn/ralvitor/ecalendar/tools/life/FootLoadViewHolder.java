/*
 * Builds the footer row for a RecyclerView list: a LoadingViewBottom wrapped in a holder that
 * keeps no extra state.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.lannenia.story.R;

public class FootLoadViewHolder extends RecyclerView.ViewHolder {
	public static FootLoadViewHolder create(ViewGroup parent) {
		Context context = parent.getContext();
		LoadingViewBottom loadingViewBottom = new LoadingViewBottom(context);
		// The width is the stored screen width, not the parent's measured width. The height is
		// read in pixels from a dimension resource.
		loadingViewBottom.setLayoutParams(new ViewGroup.LayoutParams(AppConstants.screenWidth,
				context.getResources().getDimensionPixelSize(R.dimen.dimen_50_dp)));
		return new FootLoadViewHolder(loadingViewBottom);
	}

	public FootLoadViewHolder(@NonNull View itemView) {
		super(itemView);
	}
}
