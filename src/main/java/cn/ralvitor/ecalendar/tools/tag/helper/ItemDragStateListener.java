package cn.ralvitor.ecalendar.tools.tag.helper;

/**
 * RecyclerView的item的拖拽和selected的状态改变监听
 */
public interface ItemDragStateListener {
	/**
	 * 开始拖拽
	 */
	void onItemSelected();

	/**
	 * 拖拽完成
	 */
	void onItemCleared();
}
