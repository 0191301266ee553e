/*
 * Runs queued file and app downloads as a started Android service and reacts to their results. The
 * static queue methods build a DownloadTask, add it to the shared DownloadManager.tasks list and
 * call startService, so onStart runs processQueue, which starts a DownloadThread for each eligible
 * task. Thread callbacks post numbered messages to the main-thread handler, which refreshes
 * notifications, informs the static listeners, opens the package installer and reports ad
 * tracking. A PollHandler reposts code 81 every two seconds while any task is active. Receivers
 * handle notification clicks and dismissals and package installs, and the service stops itself
 * through message 80.
 */
package jallalor.mobi.market.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.custom.ad.AdInfo;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.eventbus.event.ContentStateEvent;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.FileCache;
import cn.ralvitor.ecalendar.update.UpdatePrefs;
import cn.lannenia.story.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class DownloadMarketService extends Service {
	/**
	 * Registered in onCreate for both the click and the clear action, so one instance handles both
	 * notification broadcasts.
	 */
	NotificationActionReceiver notificationReceiver;
	/**
	 * Loop cursor for processQueue, reset to 0 at the start of every pass.
	 */
	public int taskIndex=0;
	public String currentUrl="";
	/**
	 * Broadcast actions carried by each notification's PendingIntents and matched in
	 * NotificationActionReceiver.
	 */
	private final String clickAction="jallalor.mobo.download.notificationclick";
	private final String clearAction = "jallalor.mobo.download.notificationclear";
	/**
	 * True while a poll is pending. It is cleared when a poll pass finds no active task, which
	 * lets processQueue re-arm the poll the next time it starts a task.
	 */
	private boolean queueActive = false;
	private boolean stopRequested=false;
	private DownLoadMarketReceiver marketPackageReceiver;
	private PackageChangeReceiver packageChangeReceiver;
	/**
	 * Passed to every DownloadThread. Each callback turns its event into a handler message so the
	 * UI and list work runs on the handler's thread. Completion, cancellation and error also rerun
	 * processQueue so another queued task can start.
	 */
	private TaskCallback downloadCallback=new TaskCallback(){
		@Override
		public void onTaskProgress(int id,int state,String netUrl) {
		}
		@Override
		public void onTaskDownloaded(final String localFile, final String netUrl) {
			// Posting to the main looper lets the toast run whichever thread calls this callback.
			new Handler(Looper.getMainLooper()).post(new Runnable() {					
				@Override
				public void run() {
					CommonUtils.showToast("下载完成，准备安装"); 						
				}
			});
			// Code 82 carries the URL and local path under the keys that handler case 82 reads
			// back.
			Message msg=new Message();
			msg.arg1=82;
			Bundle b=new Bundle();
			b.putString("netUrl", netUrl);
			b.putString("localPath", localFile);
			msg.setData(b);
			handler.sendMessage(msg);
			processQueue(DownloadMarketService.this);
		}

        @Override
        public void onTaskReady(String netUrl) {
        
        }

        @Override
        public void onTaskIdle(String netUrl) {

        }

		@Override
		public void onTaskCancelledById(int orderId,String netUrl) {
			// The taskId sent here becomes the notification id that case 83 cancels.
			Message msg=new Message();
			msg.arg1=83;
			Bundle b=new Bundle();
			b.putInt("taskId", orderId);
			b.putString("netUrl", netUrl);
			msg.setData(b);
			handler.sendMessage(msg);
			processQueue(DownloadMarketService.this);
		}
		@Override
		public void onTaskPaused(String netUrl) {
			// A pause does not rerun processQueue, so the paused task stays in the list until it
			// is resumed or removed.
			Message msg=new Message();
			msg.arg1=84;
			Bundle b=new Bundle();
			b.putString("netUrl", netUrl);
			msg.setData(b);
			handler.sendMessage(msg);
		}
		@Override
		public void onTaskError(int id, String netUrl) {
			// Code 85 only informs downloadListener. The failed task is left in the list.
			Message msg=new Message();
			msg.arg1=85;
			Bundle b=new Bundle();
			b.putInt("taskId", id);
			b.putString("netUrl", netUrl);
			msg.setData(b);
			handler.sendMessage(msg);
			processQueue(DownloadMarketService.this);
		}
		
	};
	/**
	 * Created in onCreate; every firing triggers a code 81 poll pass.
	 */
	PollHandler pollTimer;
	/**
	 * Static, so the listeners set through the static setters outlive any single service instance.
	 * Every use checks them for null first.
	 */
	private static StatusListener statusListener;	
	private static DownloadListener downloadListener;
	
	/**
	 * Built during field initialisation while the service is created, so this no-argument Handler
	 * uses the main looper. Messages are dispatched on arg1, not on what.
	 */
	@SuppressLint("HandlerLeak") 
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.arg1){
			// Sent by processQueue when the service should end.
			case 80:
				stopSelf();
				break;
			// Poll pass. A task counts as active when its status is 1 or 3, or when it is the only
			// task and its status is 0. For example, a list with a single status-0 task is
			// refreshed and also reruns processQueue so it gets started, while two status-0 tasks
			// leave hasTasks false and the polling stops.
			case 81:
				boolean hasTasks=false;
				for(DownloadTask t:DownloadManager.tasks){
					if((DownloadManager.tasks.size()==1&&t.status==0)||t.status==1||t.status==3){

						updateNotification(t);
						if(DownloadManager.tasks.size()==1&&t.status==0){
							MLog.d("DownloadMarketService", 478);
							processQueue(DownloadMarketService.this);
						}
						hasTasks=true;
					}
				}
				if(hasTasks)	pollTimer.schedulePoll(2000);
				else queueActive = false;
				break;
			// Download finished. The task is found by URL and its title is overwritten with the
			// local path, which case 90 later uses to reopen the installer.
			case 82:
					Bundle b=msg.getData();
					String url=b.getString("netUrl");
					DownloadTask task=DownloadManager.getTask(url);
					updateNotification(task);
					String filePath=b.getString("localPath");
					task.title = filePath;
					if (downloadListener != null) {
						downloadListener.onTaskFinished(filePath, url);
					}

					// Download-success tracks are reported only when the task came with an AdInfo
					// that lists some.
					if(task.adInfo!=null && task.adInfo.downloadSuccessTracks!=null && task.adInfo.downloadSuccessTracks.size()>0){
						CommonUtils.noOpStringE("DownloadStatusAsyncTask 下载成功回调");
						ReportStatusTask reportStatusAsyncTask = new ReportStatusTask();
						reportStatusAsyncTask.setPackageNames(task.adInfo.downloadSuccessTracks);
						reportStatusAsyncTask.execute();
					}
					// Only paths ending in .apk, compared in lower case, go on to the install,
					// check and record steps.
					if(!TextUtils.isEmpty(filePath) && filePath.toLowerCase().endsWith(".apk")){ 
						// The file passes when description is empty, or cancelled is false, or
						// CommonUtils.checkFileMd5 matches description. queueApkInstall fills
						// cancelled from needCheck and description from downTime. With description
						// set, cancelled true and a failed check, the else branch deletes the
						// file.
						if(TextUtils.isEmpty(task.description) || (!task.cancelled || CommonUtils.checkFileMd5(filePath, task.description))){
							// Hidden tasks never open the installer. A hidden task with taskId 0
							// instead stores its path and version fields in UpdatePrefs.
							if (!task.hidden) {
								Uri uri = CommonUtils.getFileUri(new File(filePath));
								Intent intent = new Intent("android.intent.action.VIEW"); 
								// From API 24 the flag grants the installer read access to the URI
								// it is handed.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								}
								// NEW_TASK is required because the activity is started from a
								// Service context, not from an Activity.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setDataAndType(uri, "application/vnd.android.package-archive");
								// A failed launch is caught so the tracking and record steps below
								// still run.
								try {
									startActivity(intent); 
								} catch (Exception ce) {
									ce.printStackTrace();
								}
								if (task.adInfo!=null && task.adInfo.installStartTracks!=null && task.adInfo.installStartTracks.size() > 0) {
									CommonUtils.noOpStringE("DownloadStatusAsyncTask 安装开始回调");
									ReportStatusTask reportStatusAsyncTask = new ReportStatusTask();
									reportStatusAsyncTask.setPackageNames(task.adInfo.installStartTracks);
									reportStatusAsyncTask.execute();
								}
								// Install-success tracks are not sent here. They are serialised to
								// a JSON array string and stored in AppPreferences under the ad's
								// package name.
								if (task.adInfo!=null && task.adInfo.installSuccessTracks!=null && task.adInfo.installSuccessTracks.size() > 0) {
									JSONArray tracksJson = new JSONArray();
									for(int i = 0 ; i < task.adInfo.installSuccessTracks.size() ; i++){
										tracksJson.put(task.adInfo.installSuccessTracks.get(i));
									}
									AppPreferences.getInstance(DownloadMarketService.this).setInstallSuccessTrack(task.adInfo.packageName, tracksJson+"");
								}
							}else if (task.taskId == 0) {
								UpdatePrefs prefs = UpdatePrefs.getInstance(DownloadMarketService.this);
								prefs.setDownApkPath(filePath);
								prefs.setDownApkVersionCode(task.retries);
								prefs.setDownApkVersionName(task.errorMessage);
							}
						}else{
							if (!task.hidden) {
								CommonUtils.showToastCompat(DownloadMarketService.this, getResources().getString(R.string.apk_error));
							}
							File f=new File(filePath);
							f.delete();
						}
						// The archive is parsed even after a failed check has deleted the file.
						// packageInfo is null when parsing fails, and then no record is added.
						PackageManager pm = getPackageManager();
						PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath,
								PackageManager.GET_ACTIVITIES);
						if (packageInfo != null) {
							DownloadRecordStore.getInstance(DownloadMarketService.this).addRecord(url, packageInfo.packageName,task.totalSize,task.iconUrl, System.currentTimeMillis(), 0L);
						}
					}
					// Runs for every completion, including files that are not APKs.
					if (statusListener != null) {
						statusListener.onTaskCompleted(task.packageName, task.versionName, task.unzipPath);
					}
					break;
				// The task is looked up before removeTask so its fields are still available to the
				// listener.
				case 83:
					Bundle cancelb=msg.getData();
					String cancellocalPath=cancelb.getString("netUrl");
					int cancelTaskId=cancelb.getInt("taskId");
					task=DownloadManager.getTask(cancellocalPath);
					DownloadManager.removeTask(cancellocalPath);
					cancelNotification(cancelTaskId);
					if (statusListener != null) {
						statusListener.onTaskRemoved(cancellocalPath, task.versionName, task.unzipPath);
					}
					if (downloadListener != null) {
						downloadListener.onTaskCancelled(cancellocalPath);
					}
					break;
				// Refreshes the notification so it shows the paused state.
				case 84:
					Bundle pauseb=msg.getData();
					String pauselocalPath=pauseb.getString("netUrl");
					task=DownloadManager.getTask(pauselocalPath);
					updateNotification(task);
					if (downloadListener != null) {
						downloadListener.onTaskStopped(pauselocalPath);
					}
					break;
				case 85:
					Bundle errb=msg.getData();
					String errlocalPath=errb.getString("netUrl");
					int errtaskId=errb.getInt("taskId");
					if (downloadListener != null) {
						downloadListener.onTaskFailed(errlocalPath);
					}
					break;
				// Notification click. obj holds the packageName put in the click intent, and the
				// task is looked up by it. Status 1 becomes 5. Status 2 removes the task and
				// reopens the installer on the path stored in title. Status 5 or 404 restarts the
				// service so onStart reruns processQueue. Any other status is ignored.
				case 90:
					String the_url=(String) msg.obj;
					DownloadTask t=DownloadManager.getTask(the_url);
					switch(t.status){
					case 1:
						DownloadManager.setStatus(the_url, 5);
						updateNotification(t);
						break;
					case 2:
						DownloadTask finishedTask=DownloadManager.getTask(the_url);
						cancelNotification(finishedTask.order);
						DownloadManager.removeTask(the_url);
						if (!TextUtils.isEmpty(finishedTask.title)) {
							try {
								Uri uri = CommonUtils.getFileUri(new File(finishedTask.title));
								Intent intent = new Intent("android.intent.action.VIEW"); 
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								}
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setDataAndType(uri, "application/vnd.android.package-archive");
								startActivity(intent); 
							} catch (Exception ce) {
								ce.printStackTrace();
							}
						}
						break;
					case 5:
					case 404:
						try {
							Intent downloadService = new Intent(ApplicationManager.appContext, DownloadMarketService.class);
							ApplicationManager.appContext.startService(downloadService);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						break;
					}
					
					
					break;
			}	
		}
	};
	
	/**
	 * Callback contract between DownloadThread and this service; only the downloaded, cancelled,
	 * paused and error events do anything here.
	 */
	public interface TaskCallback {
		void onTaskProgress(int id, int state, String netUrl);
		void onTaskDownloaded(String localFile, String netUrl);
		public void onTaskCancelledById(int id, String netUrl);
		public void onTaskPaused(String netUrl);
		public void onTaskError(int id, String netUrl);
        public void onTaskReady(String netUrl);
        public void onTaskIdle(String netUrl);
	}
	
    /**
     * Parameters land in fields by position: autoUnzip goes to autoInstall, unzipPath to savePath,
     * filename to packageName and packageName to versionName.
     */
    private static void queueTask(Context context, String netUrl,
			boolean autoUnzip, String unzipPath, String filename,
			String packageName) {
    	queueTaskFull(context, netUrl, autoUnzip, unzipPath, filename, packageName, false);
	}

	/**
	 * order comes from DownloadManager.nextTaskId and also serves as the notification id and the
	 * PendingIntent request code. startService is wrapped because it can throw on newer Android
	 * versions when the app is not in the foreground.
	 */
	private static void queueTaskFull(Context context, String netUrl,
			boolean autoUnzip, String unzipPath, String filename,
			String packageName, boolean silentInstall) {
    	DownloadTask task = new DownloadTask();
		task.code = 1;
		task.order = DownloadManager.nextTaskId();
		task.url = netUrl;
		task.autoInstall = autoUnzip;
		task.savePath = unzipPath;
		task.packageName = filename;
		task.versionName = packageName;
		task.hidden = silentInstall;
		DownloadManager.addTask(task);
		try{
			Intent downloadService = new Intent(context, DownloadMarketService.class);
			context.startService(downloadService);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
    
    /**
     * Queues a code 1 task whose fields carry installer data (check flag, downTime, versionCode,
     * remark, requestCode) that handler case 82 reads back. startService is not wrapped here, so
     * its exceptions propagate to the caller.
     */
    public static void queueApkInstall(Context context, String localPath,
			String description, boolean needCheck, String downTime, boolean silentInstall, int versionCode, String remark, int requestCode) {
    	DownloadTask task = new DownloadTask();
		task.code = 1;
		task.order = DownloadManager.nextTaskId();
		task.url = localPath;
		task.packageName = description;
		task.cancelled = needCheck;
		task.description = downTime;
		task.hidden = silentInstall;
		task.retries = versionCode;
		task.errorMessage = remark;
		task.taskId = requestCode;
		DownloadManager.addTask(task);
		Intent downloadService = new Intent(context, DownloadMarketService.class);
		context.startService(downloadService);
	}
    
    private static void queueAppTask(Context context, long totalSize,
			String iconUrl, String url, String packageName) {
    	queueAppDownload(context, totalSize, iconUrl, url, packageName, null);
	}

    /**
     * When the ad's package is already installed and has a launch intent, the app is opened and
     * nothing is queued. Otherwise the download is queued at once on Wi-Fi or with no connection
     * at all, and is confirmed through a dialog only on a non-Wi-Fi connection. With no top
     * activity in that last case nothing happens.
     */
    public static void startDownloadWithPrompt(final Context context, long totalSize, String iconUrl, String url, String packageName, final AdInfo adInfo){
    	if(adInfo!=null && !TextUtils.isEmpty(adInfo.packageName)){
    		try {
    			//跳转应用
    			PackageManager packageManager = context.getPackageManager();
    			Intent intent = packageManager.getLaunchIntentForPackage(adInfo.packageName);
    			if (intent != null) {
    				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				context.startActivity(intent);
    				return;
    			}
    		} catch (Exception e) {
    		}
    	}
    	
    	// Example: mobile data on with Wi-Fi off shows the dialog; Wi-Fi on, or both off, skips
    	// it.
    	if(!CommonParams.isWifiConnected(context) && CommonParams.isNetworkConnected(context)){
			try {
				final Activity activity = CommonUtils.getTopActivity();
				if (activity == null) return;
				final NoticeDialog dialog = new NoticeDialog(activity);
				dialog.setTitle(R.string.notice2);
				dialog.setMessageRes(R.string.str_downlod_dialog_msg);
				dialog.setPositiveButton(context.getString(R.string.str_downlod), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						queueAppDownload(context, totalSize, iconUrl, url, packageName, adInfo);
						dialog.dismiss();
	
					}
				});
				dialog.setNegativeButton(context.getString(R.string.btn_cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}else {
    		queueAppDownload(context, totalSize, iconUrl, url, packageName, adInfo);
		}
    }
    
    /**
     * Code 2 marks app downloads, which onEvent requeues through queueAppTask.
     */
    public static void queueAppDownload(Context context, long totalSize,
			String iconUrl, String url, String packageName, AdInfo info) {
    	DownloadTask task = new DownloadTask();
		task.code = 2;
		task.order = DownloadManager.nextTaskId();
		task.url = url;
		task.packageName = packageName;
		task.autoInstall = false;
		task.savePath = "";
		task.versionName = "";
		task.totalSize = totalSize;
		task.iconUrl = iconUrl;
		task.adInfo=info;
		DownloadManager.addTask(task);
		Intent downloadService = new Intent(context, DownloadMarketService.class);
		context.startService(downloadService);
	}
    
	public static void setStatusListener(StatusListener listener) {
		statusListener = listener;
	}
	
	/**
	 * The first poll fires after 1000 ms. The same package filter is registered for both package
	 * receivers, and each receiver and the EventBus registration is undone in onDestroy.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		pollTimer=new PollHandler();
		pollTimer.schedulePoll(1000);
		queueActive = true;
		notificationReceiver=new NotificationActionReceiver();
		IntentFilter intentFilter=new IntentFilter(clickAction);
		registerReceiver(notificationReceiver, intentFilter);
		intentFilter=new IntentFilter(clearAction);
		registerReceiver(notificationReceiver, intentFilter);
		
		EventBus.getDefault().register(this);
		
		marketPackageReceiver = new DownLoadMarketReceiver();
		IntentFilter firstFilter = new IntentFilter(); 
		firstFilter.addAction(Intent.ACTION_PACKAGE_ADDED); 
		firstFilter.addAction(Intent.ACTION_PACKAGE_REPLACED); 
		firstFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
		firstFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		firstFilter.addDataScheme("package");
		registerReceiver(marketPackageReceiver, firstFilter);
		
		packageChangeReceiver = new PackageChangeReceiver();
		registerReceiver(packageChangeReceiver, firstFilter);
	}
	/**
	 * Polls use what 0, and schedulePoll removes any pending what-0 message before sending, so at
	 * most one poll is pending at a time.
	 */
	class PollHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			Message updatemsg=new Message();
			updatemsg.arg1=81;
			handler.sendMessage(updatemsg);
		}
		public void schedulePoll(long millis){
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), millis);
		}
	}
	/**
	 * Every startService call reaches here, which is how the queue methods and case 90 get tasks
	 * started.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		processQueue(this);
		super.onStart(intent, startId);
	}
	/**
	 * Synchronized because it runs from onStart, the handler and the download callbacks. A task
	 * starts only while DownloadManager.retryCount is above 0 and its downloadedBytes is below
	 * state, and each start lowers retryCount by one. Example: with retryCount 1 and two startable
	 * tasks, the first starts and the second is skipped this pass; nothing in this class raises
	 * retryCount.
	 */
	public synchronized void processQueue(Context context){
		taskIndex = 0;
		while (taskIndex < DownloadManager.tasks.size()) {
			final DownloadTask task = DownloadManager.tasks.get(taskIndex);
			currentUrl=task.url;
			
			// The installed flag makes the first notification for a waiting task appear only once.
			if(task.status==0){
				if(!task.installed){
					task.installed=true;
					updateNotification(task);
				}
			}
			if (DownloadManager.retryCount > 0) {
				if(task.downloadedBytes < task.state){
					switch(task.status){
					case 0:
					case 5:
					case 404:
						// Re-arms polling when an earlier poll pass found no active task.
						if (!queueActive){
							pollTimer.schedulePoll(1000);
						}
							
						// Files go to the download folder on mounted external storage, and
						// otherwise to the download cache directory.
						String savePath=Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED) ? Environment
										.getExternalStorageDirectory().getPath()
										+ "/download/" : Environment.getDownloadCacheDirectory().getPath()
										+ "/";

						//APK静默安装
						if (task.taskId == 0 && task.hidden){
							// A hidden task with taskId 0 wipes APK_DIR first and then saves into
							// it.
							FileCache.deleteRecursively(new File(AppConstants.APK_DIR));
							savePath = AppConstants.APK_DIR;
						}
						DownloadThread downloadThread = new DownloadThread(context, 
								task.order, 
								task.autoInstall, 
								task.savePath, 
								task.packageName, 
								downloadCallback ,
								savePath);

						DownloadManager.retryCount--;
						downloadThread.start();
						if(statusListener!=null){
							statusListener.onTaskAdded(task.packageName);
						}

						// Posted to the main looper because this pass can run on a callback's
						// thread.
						new Handler(Looper.getMainLooper()).post(new Runnable() {					
							@Override
							public void run() {
								if(task != null && !TextUtils.isEmpty(task.url)){
									CommonUtils.showToast("开始下载"+task.url);
								}else{
									CommonUtils.showResToast(R.string.startdownload);
								}
							}
						});

						if(task.adInfo!=null && task.adInfo.downloadStartTracks!=null && task.adInfo.downloadStartTracks.size()>0){
							CommonUtils.noOpStringE("DownloadStatusAsyncTask 下载开始回调");
							ReportStatusTask reportStatusAsyncTask = new ReportStatusTask();
							reportStatusAsyncTask.setPackageNames(task.adInfo.downloadStartTracks);
							reportStatusAsyncTask.execute();
						}
						// Statuses 0, 5 and 404 start a thread. Status 1 only informs the listener
						// and shows a toast. Other statuses are skipped.
						break;
					case 1:
						if(statusListener!=null){
							statusListener.onTaskAdded(task.packageName);
						}

						new Handler(Looper.getMainLooper()).post(new Runnable() {					
							@Override
							public void run() {
								CommonUtils.showToast("正在努力下载，请耐心等待");
							}
						});
						break;
					}
				}else{
					CommonUtils.showToast("下滑屏幕点击安装，此次免流量");
				}
			}
			taskIndex++;
		}
		// The service stops when retryCount is back at maxRetry and no task remains in the list.
		if(stopRequested){
			Message msg=new Message();
			msg.arg1=80;
			handler.sendMessage(msg);
		}else if(DownloadManager.retryCount == DownloadManager.maxRetry && DownloadManager.tasks.size() == 0){
			Message msg=new Message();
			msg.arg1=80;
			handler.sendMessage(msg);
			CommonUtils.noOpTwoStrings("DownloadMarketService", ">>>> STOP >>>>>>>>");
		}
	}
	/**
	 * The receivers are always set in onCreate; the null checks guard against an onCreate that did
	 * not finish.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(notificationReceiver!=null) unregisterReceiver(notificationReceiver);
		if(marketPackageReceiver != null) unregisterReceiver(marketPackageReceiver);
		if (packageChangeReceiver != null) unregisterReceiver(packageChangeReceiver);
		EventBus.getDefault().unregister(this);
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public interface StatusListener {
		void onTaskAdded(String downloadingInfo);
		void onTaskRemoved(String downloadingInfo, String version, String path);
		void onTaskCompleted(String newApk, String version, String path);
	}
	/**
	 * downloadListener hears about every change, including hidden tasks, which never get a
	 * notification. The notification is built once per task and kept on it. Both PendingIntents
	 * use the task's order as request code, which keeps them separate per task because extras
	 * alone don't distinguish PendingIntents.
	 */
	private void updateNotification(DownloadTask t) {
		if (downloadListener != null) {
			downloadListener.onTaskChanged(t);
		}
		if(t.hidden){
			return;
		}
		NotificationManager nm=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if(t.notification==null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel mChannel = new NotificationChannel("wltt_channel", "下载",  NotificationManager.IMPORTANCE_LOW);
				nm.createNotificationChannel(mChannel);
				Notification notification = new Notification.Builder(DownloadMarketService.this,"wltt_channel").build();
				t.notification = notification;
			}else {
				t.notification=new Notification();
			}
			t.notification.icon=android.R.drawable.stat_sys_download;
			t.notification.tickerText="开始下载";
			Intent intent=new Intent(clickAction);
			intent.putExtra("netUrl", t.packageName);
			t.notification.contentIntent = PendingIntent.getBroadcast(this, t.order, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			t.notification.deleteIntent = PendingIntent.getBroadcast(this, t.order,
					new Intent(clearAction).putExtra("netUrl", t.packageName), PendingIntent.FLAG_UPDATE_CURRENT);
			RemoteViews rv=new RemoteViews(getPackageName(), R.layout.market_notification_layout);
			// The layout's close button fires the same delete intent as swiping the notification
			// away.
			rv.setOnClickPendingIntent(R.id.iv_close, t.notification.deleteIntent);
			
			t.notification.contentView = rv;
		}
		
		// state is the progress maximum and downloadedBytes the current progress.
		t.notification.contentView.setProgressBar(R.id.progressbar_notification, t.state,
				t.downloadedBytes, false);
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			t.notification.contentView.setTextColor(R.id.tv_notification_appName, getResources().getColor(R.color.black));
		}
		if (t.status==0) {
			t.notification.contentView.setTextViewText(R.id.tv_notification_appName, "等待下载："+t.url);
			t.notification.contentView.setViewVisibility(R.id.tv_current_status, View.INVISIBLE);
			t.notification.contentView.setViewVisibility(R.id.tv_total_size, View.INVISIBLE);
		}else if(t.status == 1){
			t.notification.contentView.setTextViewText(R.id.tv_notification_appName, "正在下载："+t.url);
			t.notification.contentView.setViewVisibility(R.id.tv_current_status, View.VISIBLE);
			t.notification.contentView.setViewVisibility(R.id.tv_total_size, View.VISIBLE);
			t.notification.contentView.setTextViewText(R.id.tv_current_status, "已下载"+CommonUtils.formatRatio(t.downloadedBytes, 1024*1024)+"M");
			t.notification.contentView.setTextViewText(R.id.tv_total_size, "总大小"+CommonUtils.formatRatio(t.state, 1024*1024)+"M");
		}else if(t.status == 2){
			t.notification.contentView.setTextViewText(R.id.tv_notification_appName, "点击安装："+t.url);
			t.notification.contentView.setViewVisibility(R.id.tv_current_status, View.VISIBLE);
			t.notification.contentView.setTextViewText(R.id.tv_current_status, "下载完成");
			t.notification.contentView.setViewVisibility(R.id.tv_total_size, View.INVISIBLE);
		}
		else if(t.status == 3){
			t.notification.contentView.setTextViewText(R.id.tv_notification_appName, "正在解压...");
			t.notification.contentView.setViewVisibility(R.id.tv_current_status, View.INVISIBLE);
			t.notification.contentView.setViewVisibility(R.id.tv_total_size, View.INVISIBLE);
		}
		else if(t.status == 5 || t.status==404){
			t.notification.contentView.setTextViewText(R.id.tv_notification_appName, "恢复下载："+t.url);
			t.notification.contentView.setViewVisibility(R.id.tv_current_status, View.VISIBLE);
			t.notification.contentView.setViewVisibility(R.id.tv_total_size, View.VISIBLE);
			t.notification.contentView.setTextViewText(R.id.tv_current_status, "已暂停下载");
			t.notification.contentView.setTextViewText(R.id.tv_total_size, "总大小"+CommonUtils.formatRatio(t.state, 1024*1024)+"M");
		}
		// Nothing is shown while state is 0 or less. The id is order, which cancelNotification
		// later receives.
		if(t.state > 0){
			nm.notify(t.order, t.notification);
		}
	}
	/**
	 * Callers pass the task's order or the taskId reported by a callback.
	 */
	private void cancelNotification(int taskId) {
		NotificationManager nm=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(taskId);
	}
	public static void setDownloadListener(DownloadListener listener) {
		downloadListener = listener;
	}
	/**
	 * Clicks are forwarded to handler case 90 so status changes happen on the handler.
	 */
	class NotificationActionReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(clickAction)){
				String packageName=intent.getStringExtra("netUrl");
				Message msg=new Message();
				msg.arg1=90;
				msg.obj=packageName;
				handler.sendMessage(msg);
			}else if (clearAction.equals(intent.getAction())) {
				// Walking from the end keeps lower indices valid if removeTask shrinks the list.
				// Every task whose packageName matches the extra is removed.
				for (int i = DownloadManager.tasks.size() - 1; i >= 0; --i) {
					DownloadTask task = DownloadManager.tasks.get(i);
					if (!TextUtils.equals(task.packageName, intent.getStringExtra("netUrl"))) continue;
					DownloadManager.removeTask(task.packageName);
					cancelNotification(task.order);
				}
				// The remaining tasks are redrawn after the removals.
				for (int i = 0; i < DownloadManager.tasks.size(); ++i) {
					DownloadTask task = DownloadManager.tasks.get(i);
					updateNotification(task);
				}
				
				if (statusListener != null) {
					statusListener.onTaskRemoved("", "", "");
				}
			}
		}
	}
	
	/**
	 * Runs on the main thread. count 0 removes the task, and a task with status 404 is also queued
	 * again under a fresh order. count 1 removes the task only when its status is 404. Other
	 * counts are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ContentStateEvent contentStateEvent){
		if(contentStateEvent != null){
			String packageName = contentStateEvent.text;
			if(!TextUtils.isEmpty(packageName)){
				DownloadTask downloadTask = DownloadManager.getTask(packageName);
				if(contentStateEvent.count == 0){
					if(downloadTask.status != 404){
						DownloadManager.removeTask(downloadTask.packageName);
						cancelNotification(downloadTask.order);
					}else{
						DownloadManager.removeTask(downloadTask.packageName);
						cancelNotification(downloadTask.order);
						
						if(downloadTask.code == 1){
							// Fields are passed back in the positions queueTaskFull used to store
							// them, so packageName and versionName return to the same fields.
							queueTask(this, downloadTask.url, downloadTask.autoInstall, downloadTask.savePath, downloadTask.packageName, downloadTask.versionName);
						}else if(downloadTask.code == 2){
							queueAppTask(this, downloadTask.totalSize, downloadTask.iconUrl, downloadTask.url, downloadTask.packageName);
						}
					}
				}else if(contentStateEvent.count == 1){
					if(downloadTask.status  == 404){
						DownloadManager.removeTask(downloadTask.packageName);
						cancelNotification(downloadTask.order);
					}
				}
			}
		}
	}
	
	/**
	 * Static listener for per-task changes; the string arguments are the URLs from the callbacks.
	 */
	public interface DownloadListener {
		void onTaskChanged(DownloadTask task);
		void onTaskCancelled(String info);
		void onTaskFinished(String filePath, String info);
		void onTaskStopped(String info);
		void onTaskFailed(String info);
	}
	
	/**
	 * Registered with the same filter as marketPackageReceiver, but acts only on
	 * ACTION_PACKAGE_ADDED. It removes every task whose AdInfo names the installed package and
	 * cancels its notification.
	 */
	class PackageChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
	    	String action = intent.getAction();
	    	if(Intent.ACTION_PACKAGE_ADDED.equals(action)){ 
	            String packageName = intent.getData().getSchemeSpecificPart();
	            if(!TextUtils.isEmpty(packageName)){
	            	for (int i = DownloadManager.tasks.size() - 1; i >= 0; --i) {
	    				DownloadTask task = DownloadManager.tasks.get(i);
	    				AdInfo info = task.adInfo;
	    				if(info != null && packageName.equals(info.packageName)){
	    					DownloadManager.removeTask(task.packageName);
	    					cancelNotification(task.order);						
	    				}
	    			}
	            }
	        }
		}
		
	}
}
