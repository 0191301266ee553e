/*
 * Talks to a feedback web service. publishFeedback posts a signed form on the calling thread and
 * returns the raw response text, while loadFeedbackList and loadFeedbackTypes each run a signed
 * GET on a new thread and hand results to callbacks through a handler on the main looper. Each
 * request is built as a Hashtable of parameters, the common parameters are merged in, and the
 * table is then signed, with the signature added last as app_sign. parseFeedbackList turns a list
 * response into FeedbackItem objects and stores the response's page and total in instance fields,
 * which the list callback then reads. getInstance exposes one shared instance.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EncryptUtil;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.tools.life.PostInteractionManager;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackManager {
    public static final int REQUEST_CODE = 601;

    /**
     * Created eagerly when the class loads, so getInstance normally returns this object without
     * creating another.
     */
    private static FeedbackManager instance = new FeedbackManager();

    public static FeedbackManager getInstance(){
        if (instance == null){
            instance = new FeedbackManager();
        }
        return instance;
    }

    /**
     * Bound to the main looper, so every callback posted through it runs on the main thread,
     * whichever worker thread posts it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Blocks the calling thread until doPost returns, and returns its response unchanged.
     * Hashtable rejects null values, so uid, content, cover, image and the auth token must be
     * non-null. The cover size arguments are safe either way, because null + "" becomes the text
     * "null".
     */
    public String publishFeedback(Context context, String content, String cover, String cover_width, String cover_height, String image, String log_url, int feedback_type, String contact) {
        // Stays empty if building the auth token throws a JSONException.
        String result = "";
        SettingsCache cache = SettingsCache.getInstance(context.getApplicationContext());
        String uid = cache.getUid();
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            // Reads the app's own package so its versionCode can be sent as local_svc_version.
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // Auth token is built from the account token and device id
            JSONObject object = new JSONObject();
            object.put("acctk", cache.getAccessToken());
            object.put("up", "ANDROID");
            object.put("device", cache.getDevice());
            // The token JSON is turned into bytes with the platform default charset before
            // EncryptUtil encodes it.
            String code = EncryptUtil.encode(object.toString().getBytes());

            Hashtable<String, String> table = new Hashtable<>();
            table.put("app_key", "YOUR_APP_KEY");
            // Milliseconds since the epoch, as decimal text.
            table.put("app_ts", System.currentTimeMillis() + "");
            table.put("devid", CommonUtils.deviceMd5Full());
            table.put("auth_token", code);
            table.put("uid", uid);
            table.put("content", content);
            table.put("cover", cover);
            table.put("cover_width", cover_width + "");
            table.put("cover_height", cover_height + "");
            table.put("attachment_address", image);
            table.put("locale","zh_CN");
            table.put("local_svc_version", info.versionCode + "");
            // log_url and contact are optional: empty or null values leave the key out entirely
            // rather than sending an empty value.
            if (!TextUtils.isEmpty(log_url)) {
                table.put("log_url", log_url);
            }
            table.put("client_info", CommonUtils.buildDeviceInfoJson(ApplicationManager.appContext));
            if (!TextUtils.isEmpty(contact)) {
                table.put("contact", contact);
            }
            table.put("feedback_type", String.valueOf(feedback_type));
            // The signature covers the common parameters as well
            CommonParams.addCommonParams(ApplicationManager.appContext, table);
            // The signature covers every entry in the table at this point, including the common
            // parameters. app_sign is added after it is computed, so any parameter put into the
            // table after this line would be sent unsigned.
            String sign = CommonUtils.signParams(table);
            table.put("app_sign", sign);
            CommonUtils.debugLog(CommonUtils.signParams(table));
            String url = "https://client.feed.example/app/api/feedback/publish";
            result = CommonParams.getInstance().doPost(url, table);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Both methods run on the main thread. requestCode is the tag that was passed to
     * loadFeedbackList.
     */
    public interface ListCallback {
        void onListLoaded(int requestCode, ArrayList<FeedbackItem> items, int page, int total);

        void onListFailed(int requestCode, int errorCode);
    }

    /**
     * Builds the same kind of auth token and signed parameters as publishFeedback, with the page
     * number in place of the post fields, and fetches on a new thread. Every outcome ends with
     * exactly one callback on the main thread. loadCache is not read by this code.
     */
    public void loadFeedbackList(final int tag, final Context context, final int page, final ListCallback listener, final boolean loadCache) {
        new Thread() {
            @Override
            public void run() {
                try {
                    SettingsCache cache = SettingsCache.getInstance(context.getApplicationContext());
                    String uid = cache.getUid();
                    // Throws NameNotFoundException if the lookup fails, which the catch below
                    // reports as onListFailed with -1.
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

                    JSONObject object = new JSONObject();
                    object.put("acctk", cache.getAccessToken());
                    object.put("up", "ANDROID");
                    object.put("device", cache.getDevice());
                    String code = EncryptUtil.encode(object.toString().getBytes());

                    Hashtable<String, String> table = new Hashtable<>();
                    table.put("app_key", "YOUR_APP_KEY");
                    table.put("app_ts", System.currentTimeMillis() + "");
                    table.put("devid", CommonUtils.deviceMd5Full());
                    table.put("auth_token", code);
                    table.put("uid", uid);
                    // Sent as decimal text without any range check.
                    table.put("page", page + "");
                    table.put("locale","zh_CN");
                    table.put("local_svc_version", info.versionCode + "");

                    CommonParams.addCommonParams(ApplicationManager.appContext, table);
                    String sign = CommonUtils.signParams(table);
                    table.put("app_sign", sign);
                    String url = "https://client.feed.example/app/api/feedback/list";
                    String response = CommonParams.getInstance().doGet(url, table);
                    JSONObject result = new JSONObject(response);
                    // A missing status reads as 0. Only 1000 counts as success. Any other value is
                    // passed on to onListFailed as the error code.
                    final int errorCode = result.optInt("status", 0);
                    if (errorCode == 1000) {
                        // Parses the response a second time and, as a side effect, updates the
                        // page and total fields read below.
                        final ArrayList<FeedbackItem> items = parseFeedbackList(response);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Passes the page and total from the response (each 1 if missing),
                                // not the page argument. They are read from shared fields when the
                                // Runnable runs.
                                listener.onListLoaded(tag, items, FeedbackManager.this.page, FeedbackManager.this.total);
                            }
                        });
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onListFailed(tag, errorCode);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onListFailed(tag, -1);
                        }
                    });
                }
            }
        }.start();
    }
    /**
     * Written by parseFeedbackList on the worker thread and read by the posted Runnable. They hold
     * the values from the most recently parsed list response.
     */
    private int page = 0;
    private int total = 0;

    /**
     * Returns the items in response order, skipping types other than RTEXT and PHOTO. Any
     * exception stops parsing, and the items added so far are still returned, so a partial list is
     * possible.
     */
    private ArrayList<FeedbackItem> parseFeedbackList(String response) {
        ArrayList<FeedbackItem> items = new ArrayList<>();
        try {
            JSONObject result = new JSONObject(response);
            // Both default to 1 when the key is absent. They are updated even when the status
            // check below fails.
            page = result.optInt("page", 1);
            total = result.optInt("total", 1);
            int status = result.optInt("status");
            // A status other than 1000 returns an empty list.
            if (status == 1000) {
                JSONArray array = result.optJSONArray("data");
                if (array != null) {
                    int len = array != null ? array.length() : 0;
                    for (int i = 0; i < len; i++) {
                        JSONObject object = array.getJSONObject(i);
                        FeedbackItem item = new FeedbackItem();
                        // Defaults to an empty string, so an entry without a type falls into the
                        // skip branch below instead of throwing.
                        String type = object.optString("type", "");

                        FeedbackItem itemInfo = new FeedbackItem();
                        itemInfo.id = object.optInt("id", 0);
                        itemInfo.type = type;
                        // Only rich text and photo posts are shown
                        if (itemInfo.type.equals("RTEXT")) {
                            itemInfo.content = object.optString("summary", "");
                        } else if (itemInfo.type.equals("PHOTO")) {
                            itemInfo.content = object.optString("content", "");
                        } else {
                            // Skips only this entry. Later entries are still parsed and added.
                            continue;
                        }

                        // Without a user object, the nick and avatar fields keep their
                        // empty-string defaults.
                        JSONObject user = object.optJSONObject("user");
                        if (user != null) {
                            itemInfo.nick = user.optString("nick", "");
                            itemInfo.avatar = user.optString("avatar", "");
                            itemInfo.lastUserNick = user.optString("last_user_nick", "");
                            itemInfo.lastUserAvatar = user.optString("last_user_avatar", "");
                            itemInfo.lastUserTag = user.optString("last_user_tag", "");
                        }

                        JSONObject cover = object.optJSONObject("cover");
                        if (cover != null) {
                            itemInfo.coverUrl = cover.optString("url", "");
                        }

                        // attachment_address holds JSON text that is parsed again here. If it is
                        // malformed, the JSONException aborts the whole parse, not just this
                        // entry.
                        String attaches = object.optString("attachment_address", "");
                        if (!TextUtils.isEmpty(attaches)) {
                            JSONObject attachJson = new JSONObject(attaches);
                            JSONArray imgArray = attachJson.optJSONArray("img");
                            int imgCount = imgArray != null ? imgArray.length() : 0;
                            for (int j = 0; j < imgCount; j++) {
                                itemInfo.imageUrls.add(imgArray.getString(j));
                            }
                        }

                        itemInfo.shareLink = object.optString("share_link", "");
                        itemInfo.goOutUrl = object.optString("go_out", "");
                        itemInfo.createTime = object.optString("create_time", "");
                        // Built from the text chosen by type, summary for RTEXT or content for
                        // PHOTO, together with the go_out link.
                        itemInfo.spans = PostInteractionManager.getInstance().buildColoredSpans(ApplicationManager.appContext, itemInfo.content, itemInfo.goOutUrl);

                        JSONObject stats = object.optJSONObject("stats");
                        if (stats != null) {
                            itemInfo.commentCount = stats.optInt("comments", 0);
                        }
                        // Stored as an integer flag, 0 when absent.
                        itemInfo.isMine = object.optInt("is_my_post", 0);
                        itemInfo.gdtDisplay = object.optInt("gdt_display", 0);
                        itemInfo.callbackData = object.optString("callbackData", "");


                        if (item != null) {
                            // Fall back to the cover when there are no attached images
                            if (itemInfo.imageUrls.size() == 0 && !TextUtils.isEmpty(itemInfo.coverUrl)) {
                                // For example, an entry with no img array and cover url "a.jpg"
                                // ends up with imageUrls ["a.jpg"].
                                itemInfo.imageUrls.add(itemInfo.coverUrl);
                            }
                            item = itemInfo;
                            // Keeps the server's original entry so toJson can return it later.
                            item.rawJson = object;
                            items.add(item);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Plain data holder for one list entry. The String fields start as empty strings, and
     * parseFeedbackList fills them.
     */
    public static class FeedbackItem {
        public int id = 0;
        public String avatar = "";
        public String nick = "";
        public String lastUserNick = "";
        public String lastUserAvatar = "";
        public String lastUserTag = "";
        public String coverUrl = "";
        public String content = "";
        /**
         * Stays null until parseFeedbackList builds the spans.
         */
        public ArrayList<CharSequence> spans = null;
        public String shareLink = "";
        public String goOutUrl = "";
        public String createTime = "";
        public ArrayList<String> imageUrls = new ArrayList<>();
        public int commentCount = 0;
        public int isMine = 0;
        public int gdtDisplay = 0;
        /**
         * parseFeedbackList always overwrites this default with RTEXT or PHOTO.
         */
        public String type = "PHOTO";
        public String callbackData = "";

        protected JSONObject rawJson;

        /**
         * Returns the original server JSON, with stats.comments replaced by the current
         * commentCount. For example, a raw count of 3 and commentCount 5 gives 5. It edits rawJson
         * in place, and it returns an empty string when rawJson was never set or a put fails.
         */
        public String toJson() {
            try {
                if (rawJson != null) {
                    JSONObject stats = rawJson.optJSONObject("stats");
                    if(stats == null){
                        stats = new JSONObject();
                    }
                    stats.put("comments", commentCount);
                    rawJson.put("stats", stats);
                    return rawJson.toString();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }


    }

    /**
     * An inner class, so every instance belongs to a FeedbackManager. loadFeedbackTypes creates
     * its instances from inside one.
     */
    public class FeedbackType {
        public int id = -1;
        public String name = "";
        public boolean selected = false;

        /**
         * Missing keys give id 0 and name "", not the -1 default. On a parse error, all fields
         * keep their previous values. selected is never read from JSON.
         */
        public void fromJson(String json) {
            try {
                JSONObject object = new JSONObject(json);
                id = object.optInt("id");
                name = object.optString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes selected under the key isSelect, which fromJson ignores.
         */
        public String toJson() {
            try {
                JSONObject object = new JSONObject();
                object.put("id", id);
                object.put("name", name);
                object.put("isSelect", selected);
                return object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Both methods run on the main thread. An empty type list is reported through onEmpty, not as
     * an empty list.
     */
    public interface TypeListCallback {
        void onTypesLoaded(ArrayList<FeedbackType> types);

        void onEmpty();
    }

    /**
     * Fetches the type list on a new thread with only the signed common parameters, without a uid
     * or auth token.
     */
    public void loadFeedbackTypes(final TypeListCallback listener) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Hashtable<String, String> table = new Hashtable<>();
                    CommonParams.addSignedCommonParams(ApplicationManager.appContext, table);
                    String url = "https://client.feed.example/app/api/feedback/type/list";
                    String response = CommonParams.getInstance().doGet(url, table);
                    JSONObject result = new JSONObject(response);
                    int code = result.optInt("status", 0);
                    if (code == 1000) {
                        // Reading data as text and parsing it again works whether the server sends
                        // data as a nested object or as JSON-encoded text.
                        String dataStr = result.optString("data");
                        JSONObject obj = new JSONObject(dataStr);
                        JSONArray array = obj.optJSONArray("list");
                        final ArrayList<FeedbackType> list = new ArrayList<>();
                        // A missing "list" array is treated as an empty list. A JSON error
                        // reports onEmpty.
                        int len = array != null ? array.length() : 0;
                        for (int i = 0; i < len; i++) {
                            FeedbackType info = new FeedbackType();
                            info.fromJson(array.get(i).toString());
                            list.add(info);
                        }
                        if (list.size() > 0) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onTypesLoaded(list);
                                }
                            });
                        } else {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onEmpty();
                                }
                            });
                        }
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onEmpty();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onEmpty();
                        }
                    });
                }

            }
        }.start();
    }
}
