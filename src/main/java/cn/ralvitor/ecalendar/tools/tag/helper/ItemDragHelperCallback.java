/*
 * Drives drag-to-reorder for a RecyclerView through ItemTouchHelper, with swiping and long-press
 * start both off, so a drag begins only when code starts it. Each accepted move goes to an adapter
 * that implements ItemMoveListener as a from/to position pair. A ViewHolder that implements
 * ItemDragStateListener is told when it is picked up and when it is released.
 */
package cn.ralvitor.ecalendar.tools.tag.helper;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemDragHelperCallback extends ItemTouchHelper.Callback {

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		int dragFlag;
		// Grids can reorder in two dimensions, so they get all four directions; any other layout
		// manager drags vertically only. Swipe flags are zero.
		if (manager instanceof GridLayoutManager || manager instanceof StaggeredGridLayoutManager) {
			dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN|ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
		} else {
			dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
		}
		return makeMovementFlags(dragFlag, 0);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		// Moves across view types are refused, so an item only swaps with items of its own type.
		if (viewHolder.getItemViewType() != target.getItemViewType()) {
			return false;
		}
		if (recyclerView.getAdapter() instanceof ItemMoveListener) {
			((ItemMoveListener)recyclerView.getAdapter()).onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
		}
		// True tells ItemTouchHelper the move happened, even when the adapter does not listen.
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return false;
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		// Any non-idle state counts as picked up; clearView below reports the release.
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
			if (viewHolder instanceof ItemDragStateListener) {
				((ItemDragStateListener) viewHolder).onItemSelected();
			}
		}
		super.onSelectedChanged(viewHolder, actionState);
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		if (viewHolder instanceof ItemDragStateListener) {
			((ItemDragStateListener) viewHolder).onItemCleared();
		}
		super.clearView(recyclerView, viewHolder);
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return false;
	}
}
