package cn.ralvitor.ecalendar;

import android.os.Bundle;

import cn.ralvitor.ecalendar.common.EFragmentActivity;

/**
 * The launcher: shows the SplashView, which asks for the storage permission, sets the app going
 * (counters, ads, location, login) and then goes on to MainActivity. FROM_CLASS_NAME names the
 * page or service that opened the app.
 */
public class LoadingActivity extends EFragmentActivity {
    public static final String FROM_CLASS_NAME = "fromClassName";

    private SplashView splashView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashView = new SplashView(this);
        setContentView(splashView);
        splashView.requestPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        splashView.resumed = true;
        // Back from the app's settings page, whose 设置 cleared the request, storage is checked again.
        splashView.requestPermissions();
        splashView.resumeAd();
    }

    @Override
    protected void onPause() {
        splashView.resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        splashView.setIsExit(true);
        splashView.cancelTimeout();
        super.onDestroy();
    }

    /**
     * Pre-fetches the incentive (rewarded video) ads. No ad source for them is part of this build,
     * so there is nothing to fetch.
     */
    public void fetchIncentiveAds() {
    }

    @Override
    public boolean useGestureView() {
        return false;
    }
}
