package cn.ralvitor.ecalendar.view.dragsort;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for the DragSortListView library (not served): a ListView and the listener through which
 * it tells its adapter that rows were dragged, dropped or removed.
 */
public class DragSortListView extends ListView {

    public interface DragSortListener {
        void moveItem(int from, int to);

        void onDrop(int from, int to);

        void removeItem(int position);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
