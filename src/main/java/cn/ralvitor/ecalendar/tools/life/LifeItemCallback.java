/*
 * Callback contract whose single method asks the listener to refresh.
 */
package cn.ralvitor.ecalendar.tools.life;

public interface LifeItemCallback
{
	void onRefresh();
}
