/*
 * Offers e-mail completions in an AutoCompleteTextView. Once the typed text holds an '@' after at
 * least one character, the view rebuilds its suggestion list from a fixed list of mail domains and
 * opens the drop-down. The view is its own TextWatcher, so initAdapter must run before
 * attachWatcher and typing, because afterTextChanged writes into the adapter's list. The adapter's
 * filter returns that list unchanged, so buildSuggestions alone decides what is shown. A listener
 * set with setAutoCompleteAfterTextChange receives the text on each change while the watcher is
 * attached.
 */
package cn.ralvitor.ecalendar.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import cn.lannenia.story.R;

import java.util.ArrayList;
import java.util.List;

public class EmailAutoCompleteTextView extends AutoCompleteTextView implements TextWatcher{

	private SuggestionAdapter adapter;
	private Context context;
	private OnTextChangeListener textChangeListener;

	public EmailAutoCompleteTextView(Context context) {
		this(context, null);
	}

	public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Creates the adapter whose list buildSuggestions fills; the watcher needs it in place before
	 * any text arrives.
	 */
	@TargetApi(5)
	public void initAdapter() {
		adapter = new SuggestionAdapter(context);
		setAdapter(adapter);
		// A threshold of 1 lets the drop-down open after a single character.
		setThreshold(1);
		setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_shape));
	}
	
	public void attachWatcher() {
		addTextChangedListener(this);
	}
	public void detachWatcher() {
		removeTextChangedListener(this);
	}

	/**
	 * Suggestions come out in this order, and each suffix keeps its leading '@'.
	 */
	private static final String[] EMAIL_SUFFIXES = new String[] {
		"@qq.com", "@163.com", "@126.com", "@gmail.com",
		"@sina.com", "@hotmail.com", "@yahoo.cn", "@sohu.com",
		  "@foxmail.com", "@139.com",
		"@yeah.net", "@vip.qq.com", "@vip.sina.com" };

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	class SuggestionAdapter extends BaseAdapter implements Filterable {
		public List<String> items;
		private Context context;
		private SuggestionFilter filter;

		public SuggestionAdapter(Context context) {
			this.context = context;
			this.items = new ArrayList<String>();
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items == null ? null : items.get(position);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			// Rows are reused through the ViewHolder kept as the tag; only the second text view is
			// shown, and it holds the suggestion.
			if(convertView==null){
				holder =new ViewHolder();

				view = LayoutInflater.from(EmailAutoCompleteTextView.this.context).inflate(R.layout.touxiang_listview, null);
				holder.selectView = view.findViewById(R.id.text_select);
				holder.editView = view.findViewById(R.id.text_select_edit);
				view.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag(); 
				view =convertView;
			}
			holder.selectView.setVisibility(View.GONE);
			holder.editView.setVisibility(View.VISIBLE);
			holder.editView.setText(items.get(position));
			return view;
		}

		@Override
		public Filter getFilter() {
			if (filter == null) {
				filter = new SuggestionFilter();
			}
			return filter;
		}

		private class SuggestionFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Ignores the constraint and hands back the current list, so filtering never hides
				// a suggestion.
				FilterResults result = new FilterResults();
				if(items==null){
					items = new ArrayList<String>();
				}
				result.values =  items;
				result.count = items.size();
				return result;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// An empty result invalidates the adapter instead of only notifying a change.
				if (results.count > 0) {
					SuggestionAdapter.this.notifyDataSetChanged();
				} else {
					SuggestionAdapter.this.notifyDataSetInvalidated();
				}
			}

		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		String txt = s.toString();
		if(!TextUtils.isEmpty(txt)) {
			// indexOf > 0 needs at least one character before '@'; text starting with '@' or
			// without one closes the drop-down, and empty text does neither.
			if(txt.indexOf("@")>0){
				cn.ralvitor.ecalendar.manager.CommonUtils.noOpStringE("字符串里有@。。。。。。");
				// Cleared first so suggestions from earlier input do not pile up.
				adapter.items.clear();
				buildSuggestions(txt);
				adapter.notifyDataSetChanged();
				showDropDown();
			}else{
				dismissDropDown();
			}
		}
		if(textChangeListener != null) {
			textChangeListener.onTextChange(txt);
		}
	}

	private void buildSuggestions(String oldText) {
		boolean isCon=false;
		if(oldText.length() >0) {
			for(int i=0 ; i < EMAIL_SUFFIXES.length; i++){
				String temTxt="";
				if (oldText.contains("@")) {
					temTxt = oldText.substring(oldText.indexOf("@") + 1, oldText.length());
					isCon = EMAIL_SUFFIXES[i].contains(temTxt);
					if (isCon) {
						temTxt = oldText.substring(0	, oldText.indexOf("@")) + EMAIL_SUFFIXES[i];
						adapter.items.add(temTxt);
					}
				} else {
					temTxt = oldText + EMAIL_SUFFIXES[i];
					adapter.items.add(temTxt);
				}
			}
		}
	}
	
	public interface OnTextChangeListener{
		void onTextChange(String txt);
	}
	
	/**
	 * Only one listener is kept; setting another replaces it.
	 */
	public void setAutoCompleteAfterTextChange(OnTextChangeListener listener) {
		this.textChangeListener = listener;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
    /**
     * Caches the two text views of a suggestion row so reuse skips findViewById.
     */
    class ViewHolder{
        TextView selectView;
        TextView editView;
    }
}
