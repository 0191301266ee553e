/*
 * Receives an item's old and new adapter positions after a drag move.
 */
package cn.ralvitor.ecalendar.tools.tag.helper;

/**
 *RecyclerView拖拽后的顺序移动监听
 */
public interface ItemMoveListener {
	void onItemMove(int from, int to);
}
