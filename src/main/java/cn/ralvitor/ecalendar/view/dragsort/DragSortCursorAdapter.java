package cn.ralvitor.ecalendar.view.dragsort;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class DragSortCursorAdapter extends CursorAdapter implements DragSortListView.DragSortListener
{
	public static final int INVALID_POSITION = -1;

	/**
	 * Maps a displayed position to a cursor position. A missing key means the two are equal, so
	 * only shifted entries are stored.
	 */
	private SparseIntArray positionMap;

	/**
	 * Cursor positions hidden by removeItem. Each is stored once, so getCount subtracts it only
	 * once.
	 */
	private ArrayList<Integer> removedPositions;

	public DragSortCursorAdapter(Context context, Cursor cursor, boolean autoRequery)
	{
		super(context, cursor, autoRequery);
		positionMap = new SparseIntArray();
		removedPositions = new ArrayList<Integer>();
	}

	public DragSortCursorAdapter(Context context, Cursor cursor, int flags)
	{
		super(context, cursor, flags);
		positionMap = new SparseIntArray();
		removedPositions = new ArrayList<Integer>();
	}

	public DragSortCursorAdapter(Context context, Cursor cursor)
	{
		super(context, cursor);
		positionMap = new SparseIntArray();
		removedPositions = new ArrayList<Integer>();
	}

	@Override
	public Cursor swapCursor(Cursor cursor)
	{
		Cursor tmp = super.swapCursor(cursor);

		// Old mappings refer to the previous cursor's rows, so they are dropped after the swap.
		clearPositions();

		return tmp;
	}

	@Override
	public void changeCursor(Cursor cursor)
	{
		super.changeCursor(cursor);

		clearPositions();
	}

	public void resetPositions()
	{
		clearPositions();

		notifyDataSetChanged();
	}

	private void clearPositions()
	{
		positionMap.clear();
		removedPositions.clear();
	}

	@Override
	public Object getItem(int position)
	{
		return super.getItem(positionMap.get(position, position));
	}

	@Override
	public long getItemId(int position)
	{
		return super.getItemId(positionMap.get(position, position));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return super.getDropDownView(positionMap.get(position, position), convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return super.getView(positionMap.get(position, position), convertView, parent);
	}

	/**
	 * shifts the mapped positions between from and to by one and places the item from "from" at "to".
	 */
	@Override
	public void moveItem(int from, int to)
	{
		if (from == to)
			return;

		// Read before the loop, because the loop overwrites the entry at from.
		int currentIndex = positionMap.get(from, from);

		if (from > to)
		{
			for (int i = from; i > to; --i)
			{
				positionMap.put(i, positionMap.get(i - 1, i - 1));
			}
		}
		else
		{
			for (int i = from; i < to; ++i)
			{
				positionMap.put(i, positionMap.get(i + 1, i + 1));
			}
		}
		// For example, on an identity map moveItem(1, 3) gives 1→2, 2→3, 3→1, so the display reads
		// 0, 2, 3, 1.
		positionMap.put(to, currentIndex);

		// Drops entries that map to themselves, so the map keeps only real shifts.
		compactPositions();

		notifyDataSetChanged();
	}

	@Override
	public void onDrop(int from, int to)
	{
		// no op by default
	}

	/**
	 * marks the item at the given displayed position as removed and shifts the following positions up by one.
	 */
	@Override
	public void removeItem(int position)
	{
		int origPosition = positionMap.get(position, position);

		if (!removedPositions.contains(origPosition))
		{
			removedPositions.add(origPosition);
		}

		// The count already excludes the row just added to removedPositions, so size is the new
		// item count.
		int size = getCount();

		// For example, with 4 rows removeItem(1) sets 1→2 and 2→3, then deletes key 3, so the
		// display reads 0, 2, 3.
		for (int i = position; i < size; ++i)
		{
			positionMap.put(i, positionMap.get(i + 1, i + 1));
		}

		positionMap.delete(size); // delete top entry because it does not exist now

		compactPositions();

		notifyDataSetChanged();
	}

	private void compactPositions()
	{
		ArrayList<Integer> keysToDelete = new ArrayList<Integer>();

		int size = positionMap.size();

		// Keys are collected first, because deleting while walking by index would skip entries.
		for (int i = 0; i < size; ++i)
		{
			if (positionMap.keyAt(i) == positionMap.valueAt(i))
			{
				keysToDelete.add(positionMap.keyAt(i));
			}
		}
		int s2 = keysToDelete.size();
		for (int i = 0; i < s2; ++i)
		{
			positionMap.delete(keysToDelete.get(i));
		}
	}

	@Override
	public int getCount()
	{
		return super.getCount() - removedPositions.size();
	}

	public int getMappedPosition(int position)
	{
		return positionMap.get(position, position);
	}

	/**
	 * returns a new list of the cursor positions in their current display order.
	 */
	public ArrayList<Integer> getPositionList()
	{
		ArrayList<Integer> positionList = new ArrayList<Integer>();
		for (int i = 0; i < getCount(); ++i)
		{
			positionList.add(positionMap.get(i, i));
		}

		return positionList;
	}

	/**
	 * if this list has not been edited earlier, then this will return the passed position. Otherwise, the item may have moved, or be missing. Those conditions are denoted by returning -1 for a removed item, or the position it was moved to.
	 */
	public int getOriginalPosition(int currentPosition)
	{
		// The argument is a cursor position, and a removed row has no displayed position.
		if (removedPositions.contains(currentPosition))
		{
			return INVALID_POSITION;
		}

		// Finds the first displayed key mapped to this cursor position. If there is none, the row
		// was not moved.
		int origPosition = positionMap.indexOfValue(currentPosition);
		if (origPosition < 0)
			return currentPosition;

		return positionMap.keyAt(origPosition);
	}
}
