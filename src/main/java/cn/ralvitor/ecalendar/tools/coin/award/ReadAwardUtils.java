/*
 * Drives coin rewards for reading articles, watching videos, daily login and pushed articles.
 * Start and end calls post signed parameters to the task endpoint on a newly created thread pool.
 * They store the returned task id, timestamp and countdown length in CoinRules and
 * ReadCountDownView, then report the outcome by posting a TaskState on the default EventBus; login
 * and push rewards report through AwardCallback instead. An end call sends whatever task id and
 * timestamp the last start or end call stored for that content type. startReadAward and
 * endReadAward give logged-out users a default countdown and an event with no network call, and
 * coin amounts are shown as bottom-positioned toasts or a ReceiveCoinDialog.
 */
package cn.ralvitor.ecalendar.tools.coin.award;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.NewComerReadTaskBean;
import cn.ralvitor.ecalendar.bean.gson.StarUpdateBean;
import cn.ralvitor.ecalendar.bean.gson.group.PoiAidShareDialogBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.dialog.ReceiveCoinDialog;
import cn.ralvitor.ecalendar.manager.CalendarDatabaseManager;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.coin.model.ReadAwardInfo;
import cn.ralvitor.ecalendar.tools.coin.data.ResultHolder;
import cn.ralvitor.ecalendar.tools.coin.data.TaskState;
import cn.ralvitor.ecalendar.tools.coin.view.ReadCountDownView;
import cn.ralvitor.ecalendar.toast.ToastApi;
import cn.ralvitor.ecalendar.toast.ToastDispatcher;
import cn.ralvitor.ecalendar.utils.JsonUtils;
import cn.lannenia.story.R;

import java.util.Hashtable;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ReadAwardUtils {
    /**
     * Path template whose %1$s placeholder takes the task key (watch_video, read_consult,
     * user_login or read_push_article); every POST in this class is formatted from it.
     */
    public static String doingTaskUrl = "https://api.example/wltask/api/coin/auth/tasks/%1$s/doing/?";
    /**
     * Queried with GET by getRecentTaskLogs, carrying only the common signed parameters.
     */
    public static String readConsultLogsUrl = "https://api.example/wltask/api/coin/auth/tasks/read_consult/logs?";

    /**
     * Countdown used when the user is logged out; it equals the value a server time_len of 30
     * produces through the time_len * 1000 + 500 conversion used below.
     */
    public static final int DEFAULT_COUNTDOWN_MS = 30500;

    /**
     * Reused across showVideoCoinDialog calls until dismissCoinDialogs clears it, whereas
     * consultCoinDialog is replaced on every show.
     */
    private static ToastApi videoCoinDialog;
    private static ToastApi consultCoinDialog;


    /**
     * Called when content opens. If a task for this content type is already stored (non-negative
     * task time and positive task id), it only arms the countdown and posts a TaskState with coin
     * 1 and finished true. Otherwise it asks the server for a new task. endReadAward stores -1
     * when no next task exists, which routes the following call here back to the server.
     */
    public static void startReadAward(Context context, final boolean isVideo, final String id) {
        // Logged-out path: resets the loading and task times of this content type to the default
        // and posts coin 2 without a request, leaving stored task ids untouched.
        if (!LoginHelper.isLoggedIn(context)) {
            ReadCountDownView.maxLoadingTime = DEFAULT_COUNTDOWN_MS;
            if (isVideo) {
                CoinRules.videoLoadingTime = DEFAULT_COUNTDOWN_MS;
                CoinRules.videoTaskTime = DEFAULT_COUNTDOWN_MS;
            } else {
                CoinRules.textLoadingTime = DEFAULT_COUNTDOWN_MS;
                CoinRules.textTaskTime = DEFAULT_COUNTDOWN_MS;
            }
            TaskState state = new TaskState();
            state.coin = 2;
            state.finished = true;
            state.message = id;
            EventBus.getDefault().post(state);
            return;
        }
        if (isVideo) {
            // Either a negative time or a non-positive id means no usable task is stored, for
            // example after endReadAward wrote -1 into both.
            if (CoinRules.videoTaskTime < 0 || CoinRules.videoTaskId <= 0) {
                startReadAwardTask(context, true, id);
            } else {
                ReadCountDownView.maxLoadingTime = CoinRules.videoTaskTime;
                TaskState state = new TaskState();
                state.coin = 1;
                state.finished = true;
                state.message = id;
                EventBus.getDefault().post(state);
            }
        } else {
            if (CoinRules.textTaskTime < 0 || CoinRules.textTaskId <= 0) {
                startReadAwardTask(context, false, id);
            } else {
                ReadCountDownView.maxLoadingTime = CoinRules.textTaskTime;
                TaskState state = new TaskState();
                state.coin = 1;
                state.finished = true;
                state.message = id;
                EventBus.getDefault().post(state);
            }
        }
    }

    /**
     * Always passes finished = true, which is copied into the posted TaskState.
     */
    public static void startReadAwardTask(Context context, boolean isVideo, String id) {
        requestReadAwardStart(context, isVideo, id, true);
    }

    /**
     * Returns silently when logged out, posting nothing. Otherwise the worker thread posts a
     * TaskState in every case: coin 1 with the new task stored on status 1000, progress set to the
     * server status on any other status, and neither set for an empty response or an exception.
     */
    public static void requestReadAwardStart(final Context context, final boolean isVideo, final String id, final boolean finished) {
        if (!LoginHelper.isLoggedIn(context)) return;
        Executors.newCachedThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                // message carries the content id back to subscribers alongside the result.
                TaskState state = new TaskState();
                state.message = id;
                state.finished = finished;
                try {
                    Hashtable<String, String> hashtable = new Hashtable<>();
                    String key;
                    if (isVideo) {
                        key = "watch_video";
                        hashtable.put("video_id", id);
                    } else {
                        key = "read_consult";
                        hashtable.put("info_id", id);
                    }
                    // key selects both the URL path and the task type in the body, while the
                    // content id goes under video_id or info_id depending on the content type.
                    hashtable.put("key", key);
                    CommonParams.addCommonParams(ApplicationManager.appContext, hashtable);
                    // signParams receives the completed table, so every other parameter is put
                    // before this line.
                    hashtable.put("app_sign", CommonUtils.signParams(hashtable));
                    String result = CommonParams.getInstance().doPost(String.format(doingTaskUrl, key), hashtable);
                    CommonUtils.noOpStringE("ReadAwardUtils startReadAwardTask result:" + result);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.optInt("status");
                        // Only status 1000 is parsed; any other status ends up in state.progress.
                        if (status == 1000) {
                            JSONObject dataObj = jsonObject.optJSONObject("data");

                            long taskId = dataObj.optLong("task_id");
                            long timestamp = dataObj.optLong("timestamp");
                            int timeLength = dataObj.optInt("time_len");

                            // optBoolean falls back to true, so a response lacking is_poi_staff
                            // posts visible as true.
                            state.visible = dataObj.optBoolean("is_poi_staff", true);
                            // Converts time_len into the countdown value with 500 added: a
                            // time_len of 20 gives 20500, and a missing time_len gives 500.
                            timeLength = timeLength * 1000 + 500;
                            // The shared countdown maximum and the per-type loading and task times
                            // all receive the same value; the per-type id and timestamp stored
                            // next are what the matching endReadAward call sends back.
                            ReadCountDownView.maxLoadingTime = timeLength;

                            if (isVideo) {
                                CoinRules.videoLoadingTime = timeLength;
                                CoinRules.videoTaskTime = timeLength;
                                CoinRules.videoTaskId = taskId;
                                CoinRules.videoTaskTimestamp = timestamp;
                            } else {
                                CoinRules.textLoadingTime = timeLength;
                                CoinRules.textTaskTime = timeLength;
                                CoinRules.textTaskId = taskId;
                                CoinRules.textTaskTimestamp = timestamp;
                            }

                            state.coin = 1;
                        } else {
                            state.progress = status;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(state);
            }
        });

    }

    /**
     * Called when the user finishes content; countKey names the CoinRules.taskCounts entry to bump
     * after a status-1000 reply. It sends the stored task's id and timestamp, then stores the
     * server's next task or -1 sentinels when there is none. Reward, group guide, aid point and
     * newcomer data are gathered into one TaskState, posted with finished false.
     */
    public static void endReadAward(Context context, boolean isVideo, String id, String countKey) {
        // Logged-out path mirrors startReadAward but leaves finished unset and makes no request.
        if (!LoginHelper.isLoggedIn(context)) {
            ReadCountDownView.maxLoadingTime = DEFAULT_COUNTDOWN_MS;
            if (isVideo) {
                CoinRules.videoLoadingTime = DEFAULT_COUNTDOWN_MS;
                CoinRules.videoTaskTime = DEFAULT_COUNTDOWN_MS;
            } else {
                CoinRules.textLoadingTime = DEFAULT_COUNTDOWN_MS;
                CoinRules.textTaskTime = DEFAULT_COUNTDOWN_MS;
            }
            TaskState state = new TaskState();
            state.message = id;
            state.coin = 2;
            EventBus.getDefault().post(state);
            return;
        }
        Executors.newCachedThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                TaskState state = new TaskState();
                state.message = id;
                try {
                    Hashtable<String, String> hashtable = new Hashtable<>();
                    String key;
                    if (isVideo) {
                        key = "watch_video";
                        hashtable.put("video_id", id);
                        // The stored long is sent as decimal text; these are the values the last
                        // start or end call stored for video.
                        hashtable.put("task_id", CoinRules.videoTaskId + "");
                        hashtable.put("timestamp", CoinRules.videoTaskTimestamp + "");
                    } else {
                        key = "read_consult";
                        hashtable.put("info_id", id);
                        hashtable.put("task_id", CoinRules.textTaskId + "");
                        hashtable.put("timestamp", CoinRules.textTaskTimestamp + "");
                    }
                    hashtable.put("key", key);
                    CommonParams.addCommonParams(ApplicationManager.appContext, hashtable);
                    hashtable.put("app_sign", CommonUtils.signParams(hashtable));
                    String result = CommonParams.getInstance().doPost(String.format(doingTaskUrl, key), hashtable);
                    CommonUtils.noOpStringE("ReadAwardUtils endReadAwardTask result:" + result);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.optInt("status");
                        if (status == 1000) {
                            JSONObject dataObj = jsonObject.optJSONObject("data");
                            // coins at the top of data goes to state.goldCoin, unlike award.coins
                            // below, which goes to state.amount.
                            state.goldCoin = dataObj.optInt("coins");
                            JSONObject taskObj = dataObj.optJSONObject("next_task");
                            if (taskObj != null) {
                                // getInt throws if loop_num is missing or not numeric; the catch
                                // then skips all remaining parsing, but the partly filled state is
                                // still posted.
                                int level = taskObj.getInt("loop_num");
                                state.level = level;
                                long taskId = taskObj.optLong("task_id");
                                long timestamp = taskObj.optLong("timestamp");
                                int timeLength = taskObj.optInt("time_len");
                                state.visible= taskObj.optBoolean("is_poi_staff", true);

                                // Same conversion as the start path: a time_len of 15 gives 15500.
                                timeLength = timeLength * 1000 + 500;
                                ReadCountDownView.maxLoadingTime = timeLength;
                                if (isVideo) {
                                    CoinRules.videoLoadingTime = timeLength;
                                    CoinRules.videoTaskTime = timeLength;
                                    CoinRules.videoTaskId = taskId;
                                    CoinRules.videoTaskTimestamp = timestamp;
                                } else {
                                    CoinRules.textLoadingTime = timeLength;
                                    CoinRules.textTaskTime = timeLength;
                                    CoinRules.textTaskId = taskId;
                                    CoinRules.textTaskTimestamp = timestamp;
                                }
                            } else {
                                // No next task: -1 is the sentinel that makes the next
                                // startReadAward request a fresh task; the stored timestamps keep
                                // their previous values.
                                ReadCountDownView.maxLoadingTime = -1;
                                if (isVideo) {
                                    CoinRules.videoLoadingTime = -1;
                                    CoinRules.videoTaskTime = -1;
                                    CoinRules.videoTaskId = -1;
                                } else {
                                    CoinRules.textLoadingTime = -1;
                                    CoinRules.textTaskTime = -1;
                                    CoinRules.textTaskId = -1;
                                }
                            }
                            // Bumped on every status-1000 reply, whether or not a next task came
                            // back; a missing key starts at 1.
                            if (CoinRules.taskCounts.containsKey(countKey)) {
                                CoinRules.taskCounts.put(countKey, CoinRules.taskCounts.get(countKey) + 1);
                            } else {
                                CoinRules.taskCounts.put(countKey, 1);
                            }
                            // times from data is posted as state.index.
                            int index = dataObj.optInt("times");
                            state.index = index;
                            JSONObject awardObj = dataObj.optJSONObject("award");
                            if (awardObj != null) {
                                int amount = awardObj.optInt("coins");
                                state.amount = amount;
                                String title = awardObj.optString("desc");
                                state.title = title;
                                String subtitle = awardObj.optString("next_desc");
                                state.subtitle = subtitle;
                            }
                            state.coin = 1;

                            // The end path always posts finished false, while the start path posts
                            // the caller's value, true via startReadAwardTask.
                            state.finished = false;

                            JSONObject groupObj = dataObj.optJSONObject("group_guide");
                            // Read only when the event string is non-empty. Its JSON values go
                            // into TaskState fields whose names differ from the keys, so
                            // subscribers must read them back by this same mapping. getLong throws
                            // if group_id is missing, which abandons the aid point and newcomer
                            // parsing below.
                            if (groupObj != null && !TextUtils.isEmpty(groupObj.optString("event"))) {
                                state.description = groupObj.optString("event");
                                state.taskName = groupObj.optString("im_group_id");//im_group_id
                                state.timestamp = groupObj.getLong("group_id");//group_id
                                state.status = groupObj.optInt("member_num");//member_num
                                state.imageUrl = groupObj.optString("name");//name
                                state.buttonText = groupObj.optString("avatar");//avatar
                                state.targetUrl = groupObj.optString("message");//message
                                state.tip = groupObj.optString("btn_title");//btn_title
                            }
                            JSONObject aidObj = dataObj.optJSONObject("aid_point");
                            if (aidObj != null) {
                                // lv_update is persisted through UserPrefs at once rather than
                                // carried in the posted state.
                                JSONObject starObj = aidObj.optJSONObject("lv_update");
                                if (starObj != null) {
                                    StarUpdateBean starUpdateBean = new StarUpdateBean();
                                    starUpdateBean.lv = starObj.optString("lv");
                                    starUpdateBean.lv_icon = starObj.optString("lv_icon");
                                    starUpdateBean.title = starObj.optString("title");
                                    starUpdateBean.content = starObj.optString("content");
                                    starUpdateBean.btn_text = starObj.optString("btn_text");
                                    starUpdateBean.btn_url = starObj.optString("btn_url");
                                    starUpdateBean.create_time = starObj.optLong("create_time");
                                    UserPrefs.getInstance(context).saveStarUpdate(starUpdateBean);
                                }

                                // optString gives an empty string for a missing toast, and optInt
                                // gives 0 for a missing toast_sec.
                                state.award = aidObj.optString("toast");
                                state.count = aidObj.optInt("toast_sec");
                                String dialog = aidObj.optString("red_pop");
                                // red_pop text is parsed into a PoiAidShareDialogBean only when
                                // non-empty, so the field stays unset otherwise.
                                if (!TextUtils.isEmpty(dialog)) {
                                    state.shareDialog = JsonUtils.fromJson(dialog, PoiAidShareDialogBean.class);
                                }
                            }
                            // The newcomer task is parsed the same way, only from non-empty text.
                            String newComer = dataObj.optString("new_comer_read_task");
                            if (!TextUtils.isEmpty(newComer)) {
                                state.newComerTask = JsonUtils.fromJson(newComer, NewComerReadTaskBean.class);
                            }
                        } else {
                            state.progress = status;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(state);
            }
        });

    }

    /**
     * Fetches recent read-consult logs on a worker thread and always posts a ResultHolder; its
     * result receives a parsed ReadAwardInfo only for status 1000 and otherwise stays as
     * constructed.
     */
    public static void getRecentTaskLogs() {
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                ResultHolder holder = new ResultHolder();
                try {
                    Hashtable<String, String> hashtable = new Hashtable<>();
                    CommonParams.addCommonParams(ApplicationManager.appContext, hashtable);
                    hashtable.put("app_sign", CommonUtils.signParams(hashtable));
                    String result = CommonParams.getInstance().doGet(readConsultLogsUrl, hashtable);
                    CommonUtils.noOpStringE("ReadAwardUtils getRecentTaskLogs result:" + result);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.optInt("status");
                        if (status == 1000) {
                            JSONObject dataObj = jsonObject.optJSONObject("data");

                            ReadAwardInfo awardInfo = new ReadAwardInfo();
                            awardInfo.parse(dataObj);
                            holder.result = awardInfo;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(holder);
            }
        });
    }

    /**
     * Delegates with times 1, giving a label such as +10金币.
     */
    public static void showVideoCoinDialog(Activity activity, int coins, String title) {
        showVideoCoinDialog(activity, coins, title, 1);
    }

    /**
     * Does nothing for a dead activity. With coins 10, times 3 gives the label +10X3金币, while
     * times 1 or less gives +10金币. The toast is created once and then reused, its duration reset
     * to 0 before the new view is set.
     */
    public static void showVideoCoinDialog(Activity activity, int coins, String title, int times) {
        if (!CommonUtils.isContextAlive(activity)) return;
        View view = LayoutInflater.from(activity).inflate(R.layout.read_award_coin_dialog, null);
        ((TextView) view.findViewById(R.id.tv_coins)).setText(times > 1 ? "+" + coins + "X" + times + "金币" : "+" + coins + "金币");
        if (videoCoinDialog == null) {
            videoCoinDialog = ToastDispatcher.create(activity, "", 0);
        } else {
            videoCoinDialog.setDuration(0L);
        }
        videoCoinDialog.setView(view);
        // Anchored to the bottom edge with a 75 dp offset converted to pixels.
        videoCoinDialog.setPosition(Gravity.BOTTOM, 0, CommonUtils.dpToPx(ApplicationManager.appContext, 75.0F));
        videoCoinDialog.show();
    }

    public static void showConsultCoinDialog(Activity activity, int coins, String title) {
        showConsultCoinDialog(activity, coins, title, 1);
    }

    /**
     * Same label rule as the video toast, but a new toast is created on each call and only the
     * latest is kept for dismissCoinDialogs.
     */
    public static void showConsultCoinDialog(Activity activity, int coins, String title, int times) {
        if (!CommonUtils.isContextAlive(activity)) return;
        View view = LayoutInflater.from(activity).inflate(R.layout.read_award_coin_dialog, null);
        ((TextView) view.findViewById(R.id.tv_coins)).setText(times > 1 ? "+" + coins + "X" + times + "金币" : "+" + coins + "金币");
        consultCoinDialog = ToastDispatcher.create(activity, "", 0);
        consultCoinDialog.setView(view);
        consultCoinDialog.setPosition(Gravity.BOTTOM, 0, CommonUtils.dpToPx(ApplicationManager.appContext, 75.0F));
        consultCoinDialog.show();
    }

    /**
     * Cancels both toasts and clears the references, so the next show of either kind creates a new
     * one.
     */
    public static void dismissCoinDialogs() {
        if (videoCoinDialog != null) {
            videoCoinDialog.cancel();
            videoCoinDialog = null;
        }
        if (consultCoinDialog != null) {
            consultCoinDialog.cancel();
            consultCoinDialog = null;
        }
    }

    /**
     * On a worker thread, trims the read-award table and then loads each remaining row into
     * CoinRules.taskCounts, keyed by column 1 with column 2 as the count. Loaded rows overwrite
     * in-memory counts with the same key; keys already in the map but absent from the table stay.
     */
    public static void initReadAwardCountData(final Context context) {
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long last = System.currentTimeMillis();
                    CalendarDatabaseManager databaseManager = CalendarDatabaseManager.getInstance(context);
                    // drop records older than five days
                    databaseManager.deleteReadAwardsBefore(System.currentTimeMillis() - 432000000L);
                    Cursor cursor = databaseManager.queryReadAwards();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String date = cursor.getString(1);
                            int times = cursor.getInt(2);
                            CoinRules.taskCounts.put(date, times);
                        }
                        cursor.close();
                    }
                    // Elapsed milliseconds for the delete and load, used only for logging.
                    last = System.currentTimeMillis() - last;
                    CommonUtils.noOpStringE("ReadAwardUtils initReadAwardCountData cost time:" + last);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests the daily login reward unless the user is logged out, isHadLoginTaskAward is set,
     * or the saved award date equals today's. The callback runs on the worker thread.
     */
    public static void startLoginAward(final Context context, final AwardCallback callback) {
        if (!LoginHelper.isLoggedIn(context)) return;
        if (ReadAwardPrefs.getInstance(context).isHadLoginTaskAward())
            return;

        final ReadAwardPrefs prefs= ReadAwardPrefs.getInstance(context);
        String date = prefs.getLoginTaskAwardDate();
        final int[] ymd = CommonUtils.getCurrentDateParts();
        // Date parts are joined with hyphens and no zero padding, the same form saved below, so
        // the equality check compares strings built the same way.
        final String todayStr = ymd[0]+"-"+ymd[1]+"-"+ymd[2];
        if (date.equals(todayStr)) return;

        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Hashtable<String, String> hashtable = new Hashtable<>();
                    String key = "user_login";
                    hashtable.put("key", key);
                    CommonParams.addCommonParams(ApplicationManager.appContext, hashtable);
                    hashtable.put("app_sign", CommonUtils.signParams(hashtable));
                    String result = CommonParams.getInstance().doPost(String.format(doingTaskUrl, "user_login"), hashtable);
                    CommonUtils.noOpStringE("ReadAwardUtils loginAwardTask result:" + result);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.optInt("status");
                        if (status == 1000) {
                            JSONObject dataObj = jsonObject.optJSONObject("data");
                            if (dataObj != null) {
                                int coins = dataObj.optInt("coins");
                                String title = dataObj.optString("desc");
                                if (callback != null) {
                                    // The login reward always reports times as 1.
                                    callback.onAward(coins, 1, title);
                                }
                                // Saved only after a status-1000 reply that has data, so a failed
                                // or empty reply lets the next call try again the same day.
                                prefs.setLoginTaskAwardDate(todayStr);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing for a dead activity; otherwise shows the title, a line such as +5金币 for coins
     * 5, and the given tips and button text.
     */
    public static void showCoinAwardDialog(Activity activity, int coins, String title, String tips, String buttonText) {
        if (!CommonUtils.isContextAlive(activity)) return;
        new ReceiveCoinDialog(activity).showContent(title, "+" + coins + "金币", tips, buttonText, -1, null);
    }

    /**
     * Requests the reward for a pushed article when logged in. On status 1000 with data, the
     * callback receives coins, the server's times (0 if missing) and desc on the worker thread; a
     * failure is not reported to the caller.
     */
    public static void startReadPushAwardTask(final Context context, final String id, final AwardCallback callback) {
        if (!LoginHelper.isLoggedIn(context)) return;
        Executors.newCachedThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    Hashtable<String, String> hashtable = new Hashtable<>();
                    String key = "read_push_article";
                    hashtable.put("key", key);
                    hashtable.put("info_id", id);
                    CommonParams.addCommonParams(ApplicationManager.appContext, hashtable);
                    hashtable.put("app_sign", CommonUtils.signParams(hashtable));
                    String result = CommonParams.getInstance().doPost(String.format(doingTaskUrl, key), hashtable);
                    CommonUtils.noOpStringE("ReadAwardUtils keyAwardTask result:" + result);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.optInt("status");
                        if (status == 1000) {
                            JSONObject dataObj = jsonObject.optJSONObject("data");
                            if (dataObj != null) {
                                int coins = dataObj.optInt("coins");
                                String title = dataObj.optString("desc");
                                int times = dataObj.optInt("times");
                                if (callback != null) {
                                    callback.onAward(coins, times, title);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Receives the coin count, a multiplier and a description; startLoginAward and
     * startReadPushAwardTask call it from their worker threads.
     */
    public interface AwardCallback {
        void onAward(int coinNum, int times, String title);
    }
}
