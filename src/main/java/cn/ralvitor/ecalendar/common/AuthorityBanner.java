/*
 * Inflates a permission-prompt banner from a layout and wires its open and close buttons. View and
 * click events are reported through EventReporter with codes chosen by the banner type. The open
 * button sends the user to the authority settings through NetworkUtils. The close button clears
 * the static show flag for its type, hides the view, detaches it from the container given to
 * showIn and notifies the listener. A caller constructs the banner and then either places getView
 * itself or calls showIn.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.utils.NetworkUtils;
import cn.lannenia.story.R;

/**
 * 权限引导条
 * 
 *
 */
public class AuthorityBanner {
	public static final int TYPE_FIRST = 0;
	public static final int TYPE_SECOND = 1;
	public static final int TYPE_THIRD = 2;
    private static final int DEFAULT_LAYOUT = R.layout.view_authority_medium;

	/**
	 * Process-wide flags that a close click sets to false for the matching type. Nothing in this
	 * class sets them back to true.
	 */
	public static boolean showFirstAuthority = true;
	public static boolean showSecondAuthority = true;
	public static boolean showThirdAuthority = true;

	private int type;
	private int layoutRes;
	private Context context;
	private View rootView;
	private ViewGroup parent;
	private CloseListener closeListener;

	/**
	 * 通过布局动态创建一个对象
	 * @param type {@link #TYPE_FIRST} {@link #TYPE_SECOND} {@link #TYPE_THIRD}
     */
	public AuthorityBanner(Context context, int type) {
		this(context,type, DEFAULT_LAYOUT);
	}

	/**
	 * 通过布局动态创建一个对象
	 * @param type see also {@link #TYPE_FIRST} {@link #TYPE_SECOND} {@link #TYPE_THIRD}
	 */
	public AuthorityBanner(Context context, int type, @LayoutRes int layoutRes) {
		this.context = context;
		this.type = type;
		this.layoutRes = layoutRes; 
		// A type outside the three constants reports no view event, but the view is still built.
		switch (type) {
			case TYPE_FIRST:
				EventReporter.report("view", -3100L, 7, 0, "", "");
				break;
			case TYPE_SECOND:
				EventReporter.report("view", -301L, 35, 0, "", "");
				break;
			case TYPE_THIRD:
				EventReporter.report("view", -1100L, 7, 0, "", "");
				break;
		}
		initView();
	}

	private void initView() {
		// The view is inflated with no parent, so the root layout's own layout params are not
		// applied; showIn supplies full-size params instead.
		rootView = LayoutInflater.from(context).inflate(layoutRes, null, false);
		// If the layout lacks btn_open or iv_close, findViewById returns null and the catch keeps
		// construction from failing. When btn_open is missing, the close button is never wired
		// either.
		try{
			rootView.findViewById(R.id.btn_open).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					switch (type) {
						case TYPE_FIRST:
							EventReporter.report("click", -3100L, 7, 0, "", "");
							break;
						case TYPE_SECOND:
							EventReporter.report("click", -301L, 35, 0, "", "");
							break;
						case TYPE_THIRD:
							EventReporter.report("click", -1100L, 7, 0, "", "");
							break;
					}
					NetworkUtils.openAuthoritySetting(context);
				}
			});

			rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					switch (type) {
						case TYPE_FIRST:
							showFirstAuthority = false;
							break;
						case TYPE_SECOND:
							showSecondAuthority = false;
							break;
						case TYPE_THIRD:
							showThirdAuthority = false;
							break;
					}
					// parent is null unless showIn was called, for example when the caller added
					// getView to a container itself; in that case the view is only hidden, not
					// removed.
					rootView.setVisibility(View.GONE);
					if (parent != null) {
						parent.removeView(rootView);
					}
					if (closeListener != null) {
						closeListener.onClose();
					}
				}
			});
		}catch (NullPointerException e){
			e.printStackTrace();
		}
	}

	/**
	 * 拿到生成的view
     */
	public View getView() {
		return rootView;
	}

	public void showIn(ViewGroup parent, CloseListener listener) {
		this.parent = parent;
		// Everything already in the container is removed, so the banner becomes its only child.
		// The -1, -1 sizes are MATCH_PARENT for width and height.
		this.parent.removeAllViews();
		parent.addView(rootView, -1, -1);
		this.closeListener = listener;
	}

	public interface CloseListener {
		void onClose();
	}
}
