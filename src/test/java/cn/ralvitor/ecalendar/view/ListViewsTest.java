package cn.ralvitor.ecalendar.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.DividerItemDecoration;

@RunWith(RobolectricTestRunner.class)
public class ListViewsTest {

    @Test
    public void emptyViewTellsNothingOrFailureAndRetriesOnlyAfterFailure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmptyView empty = new EmptyView(activity);
        final int[] retries = {0};
        empty.setOnErrorCLickListener(new EmptyView.OnErrorClickListener() {
            @Override
            public void onErrorClick() {
                retries[0]++;
            }
        });
        assertEquals(View.GONE, empty.getVisibility());

        empty.showEmpty();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.empty_view_no_data), ((TextView) empty.getChildAt(0)).getText().toString());
        empty.performClick();
        assertEquals(0, retries[0]);

        empty.onStop();
        assertEquals(activity.getString(R.string.empty_view_load_failed), ((TextView) empty.getChildAt(0)).getText().toString());
        empty.performClick();
        assertEquals(1, retries[0]);

        empty.setEmptyExtraText("more");
        assertEquals(View.VISIBLE, empty.getChildAt(1).getVisibility());
        empty.onDestroy();
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void dividerGoesUnderEachRowExceptTheSkippedLastOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView text = new TextView(parent.getContext());
                text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(text) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        DividerItemDecoration divider = new DividerItemDecoration(activity, 1, R.drawable.recycler_list_divider2, 15, 0);
        divider.setSkipLastDivider(true);
        list.addItemDecoration(divider);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 1000);

        int size = ContextCompat.getDrawable(activity, R.drawable.recycler_list_divider2).getIntrinsicHeight();
        assertTrue(size > 0);
        assertEquals(3, list.getChildCount());
        Rect out = new Rect();
        divider.getItemOffsets(out, list.getChildAt(0), list, null);
        assertEquals(new Rect(0, 0, 0, size), out);
        divider.getItemOffsets(out, list.getChildAt(2), list, null);
        assertEquals(new Rect(), out);
        // rows stack with the divider between them
        assertEquals(50 + size, list.getChildAt(1).getTop());
        assertEquals(2 * (50 + size), list.getChildAt(2).getTop());
    }
}
