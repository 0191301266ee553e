/*
 * Callback that receives the int position of a selected page.
 */
package cn.ralvitor.ecalendar.view.banner.listener;

public interface PageSelectListener {
	void onPageSelected(int position);
}
