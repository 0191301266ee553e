/*
 * Callbacks an ad view uses to report display, close and failure.
 */
package cn.ralvitor.ecalendar.common.loadingad;

public interface AdLoadingListener {

	void onAdDisplayed();
	void onAdClosed();
	void onAdError(String errorStr);
}
