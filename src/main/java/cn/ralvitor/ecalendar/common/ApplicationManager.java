package cn.ralvitor.ecalendar.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.keeplive.KeepAliveHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Application class: holds the application context, the main-thread handler, the stack of
 * open activities, the shared thread pools and the weather held in memory.
 */
public class ApplicationManager extends Application {

	public static ApplicationManager instance;
	public static Context appContext;
	public static Context context;
	public static Context mAppContext;
	public static Context applicationContext;
	public static Handler mainHandler;
	public static Handler handler;
	/** Which flow started the current login or share round trip; read when its result comes back. */
	public static int launchFlag = 0;
	public static boolean isDebug = false;

	public boolean isPrivacyAccepted = false;
	private final List<Activity> activities = new ArrayList<>();
	private ExecutorService cachedPool;
	private ExecutorService fixedPool;
	private final ExecutorService serialExecutor = Executors.newSingleThreadExecutor();
	private WeatherBean weather;
	private long lastTime = -1;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = context = mAppContext = applicationContext = getApplicationContext();
		mainHandler = handler = new Handler(Looper.getMainLooper());
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		AppConstants.screenWidth = metrics.widthPixels;
		AppConstants.screenHeight = metrics.heightPixels;
		AppConstants.dialogWidth = metrics.widthPixels - (int) (60 * metrics.density);
		KeepAliveHelper.scheduleJob();
	}

	public static ApplicationManager getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static void runOnMainThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}

	public Handler getUiHandler() {
		return mainHandler;
	}

	public synchronized void initCachedThreadPool() {
		if (cachedPool == null || cachedPool.isShutdown()) {
			cachedPool = Executors.newCachedThreadPool();
		}
	}

	public void executeInCachedPool(Runnable runnable) {
		initCachedThreadPool();
		cachedPool.execute(runnable);
	}

	public void execute(Runnable runnable) {
		executeInCachedPool(runnable);
	}

	public void runInBackground(Runnable runnable) {
		executeInCachedPool(runnable);
	}

	public synchronized void executeInFixedPool(Runnable runnable) {
		if (fixedPool == null) {
			fixedPool = Executors.newFixedThreadPool(3);
		}
		fixedPool.execute(runnable);
	}

	/** Runs tasks one at a time, in order. */
	public Executor getExecutor() {
		return serialExecutor;
	}

	public synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public synchronized Activity getTopActivity() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	/** The index of the top activity, which is the number of activities below it (-1 when none). */
	public synchronized int getTopActivityIndex() {
		return activities.size() - 1;
	}

	public int getActivityCount() {
		return getTopActivityIndex();
	}

	public int getStackSize() {
		return getTopActivityIndex();
	}

	public synchronized <T extends Activity> T getActivity(Class<T> cls) {
		for (Activity activity : activities) {
			if (cls.isInstance(activity)) {
				return cls.cast(activity);
			}
		}
		return null;
	}

	/** An intent that names its component but no action gets the main action. */
	public void setActionIfMissing(Intent intent) {
		if (intent != null && intent.getAction() == null && intent.getComponent() != null) {
			intent.setAction(Intent.ACTION_MAIN);
		}
	}

	public void exitApp() {
		List<Activity> open;
		synchronized (this) {
			open = new ArrayList<>(activities);
		}
		for (Activity activity : open) {
			activity.finish();
		}
	}

	public WeatherBean getWeather() {
		return weather;
	}

	public void setWeather(WeatherBean weather, boolean fromNetwork) {
		this.weather = weather;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}
}
