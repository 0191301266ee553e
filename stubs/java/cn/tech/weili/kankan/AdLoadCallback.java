// Stand-in for the kankan splash ad SDK cn.tech.weili.kankan.AdLoadCallback.
package cn.tech.weili.kankan;

public interface AdLoadCallback {
    void onLoaded();

    void onFailed(String errorMessage);

    void onClicked();

    void onClosed();
}
