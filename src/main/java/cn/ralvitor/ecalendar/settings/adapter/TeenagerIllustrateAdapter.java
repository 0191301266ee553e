/*
 * Shows a list of strings in a RecyclerView, one text row per string. setItems swaps in a new list
 * and refreshes every row. onCreateViewHolder and onBindViewHolder hand off to createHolder and
 * bindHolder, which inflate the row layout and put the string at the given position into its text
 * view.
 */
package cn.ralvitor.ecalendar.settings.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class TeenagerIllustrateAdapter extends RecyclerView.Adapter {

	private Activity activity;
	private List<String> items;

	public TeenagerIllustrateAdapter(Activity activity) {
		this.activity = activity;
		items = new ArrayList<>();
	}

	public void setItems(List<String> items) {
		// A null or empty list is ignored, so the rows already shown stay; the list cannot be
		// cleared through this method.
		if (items == null || items.isEmpty()) {
			return;
		}
		// The caller's list is kept by reference, so later changes to it show up after the next
		// refresh.
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because createHolder is the only place holders are made for this adapter.
		bindHolder((TeenagerIllustrateHolder) holder, position);
	}

	@NonNull
	public TeenagerIllustrateHolder createHolder(@NonNull ViewGroup parent, int viewType) {
		return new TeenagerIllustrateHolder(LayoutInflater.from(activity).inflate(R.layout.item_teenager_illustrate, null, false));
	}

	public void bindHolder(TeenagerIllustrateHolder holder, int position) {
		holder.setContent(items.get(position));
	}

	public class TeenagerIllustrateHolder extends RecyclerView.ViewHolder {

		private TextView contentView;

		public TeenagerIllustrateHolder(View itemView) {
			super(itemView);
			contentView = itemView.findViewById(R.id.tv_content);
		}

		public void setContent(String content) {
			contentView.setText(content);
		}
	}
}
