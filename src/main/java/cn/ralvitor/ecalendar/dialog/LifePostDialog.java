/*
 * Shows a bottom-anchored dialog fragment holding a two-tab pager, a comment list and an
 * appreciation list, for one post. showPostDialog packs the post id, starting tab, user key and
 * click-source strings into the arguments, and the same Bundle is handed to both child fragments.
 * onViewCreated builds the pager and selects the starting tab; onResume sizes the window to the
 * screen height minus the status bar.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.ralvitor.ecalendar.fragment.FragmentPagerItemAdapter;
import cn.ralvitor.ecalendar.fragment.FragmentPagerItems;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.fragment.appreciate.AppreciateFragment;
import cn.ralvitor.ecalendar.tools.life.fragment.comment.CommentFragment;
import cn.ralvitor.ecalendar.view.viewpagerindicator.TabPageIndicator;
import cn.lannenia.story.R;

public class LifePostDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Tab indexes follow the order the two pages are added in onViewCreated, so 0 is the comment
     * page and 1 the appreciation page.
     */
    public static final int TAB_COMMENT = 0;
    public static final int TAB_APPRECIATE = 1;
    public static final String TYPE_COMMENT = "comment";
    public static final String TYPE_LIKE = "like";

    private TabPageIndicator tabIndicator;
    private ViewPager        viewPager;

    /**
     * The arguments Bundle is the only channel to the child fragments, so its keys must match what
     * they read.
     */
    public static void showPostDialog(FragmentManager fragmentManager, long id, int tabIndex,String user_key,String whereClick,String fromList) {
        LifePostDialog lifePostDialog = new LifePostDialog();
        Bundle bundle = new Bundle();
        bundle.putLong("post_id", id);
        bundle.putInt("pos", tabIndex);
        bundle.putString("where_click",whereClick);
        bundle.putString("fromList",fromList);
        bundle.putString("user_key", user_key);
        lifePostDialog.setArguments(bundle);
        lifePostDialog.show(fragmentManager, LifePostDialog.class.getName());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No-frame style with a bottom-in theme; the window size and gravity are applied later in
        // onResume.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.no_background_bottom_in_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_life_post, null);

        ImageView close = rootView.findViewById(R.id.iv_close);
        viewPager = rootView.findViewById(R.id.view_pager);
        tabIndicator = rootView.findViewById(R.id.tab_indicator);

        close.setOnClickListener(this);
        // The area above the panel dismisses the dialog just like the close icon.
        rootView.findViewById(R.id.view_top).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentPagerItems.Builder builder = new FragmentPagerItems.Builder(getContext());
        // Both pages receive the same arguments, so each reads the post id and other keys from one
        // shared Bundle.
        builder.add("评论", CommentFragment.class, getArguments());
        builder.add("赞赏", AppreciateFragment.class, getArguments());

        // Uses the child fragment manager so the page fragments belong to this dialog and go away
        // with it.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getChildFragmentManager(), builder.build());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The indicator is attached after the adapter is set, so it can read the page titles.
        tabIndicator.setViewPager(viewPager);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key yields 0, so the comment tab is shown by default.
            int tabIndex = bundle.getInt("pos");
            viewPager.setCurrentItem(tabIndex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Window attributes are applied here, after the dialog window exists, rather than in
        // onCreate.
        Dialog dialog = getDialog();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            WindowManager.LayoutParams params = window.getAttributes();
            // Example: a 1920px-tall display with a 72px status bar gives a 1848px-high window
            // pinned to the bottom.
            params.height = dm.heightPixels - CommonUtils.getStatusBarHeight(getContext());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            dismiss();
        } else if (v.getId() == R.id.view_top) {
            dismiss();
        }
    }
}
