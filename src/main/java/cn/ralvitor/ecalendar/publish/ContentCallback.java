package cn.ralvitor.ecalendar.publish;

/**
 * Lifecycle hooks for a content view that can be started, finished, retried and closed, and can
 * give its title.
 */
public interface ContentCallback {

    void onStart();

    void onFinish();

    String getTitle();

    void onRetry();

    void onClose();
}
