/*
 * Keeps a most-recent-first list of up to five visited themes as JSON in app preferences, and
 * follows a theme through a shared AttentionApi. Reads parse the stored JSON, writes serialise the
 * whole list back, and clearing stores an empty string. Following needs a user token and opens
 * login when there is none. It then sends one of two requests and, on success, posts a ResultEvent
 * with the theme id before calling the caller's listener.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool;

import android.app.Activity;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.eventbus.event.ResultEvent;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.tools.life.bean.pure.CycleItemBean;
import cn.ralvitor.ecalendar.tools.life.net.AttentionApi;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.utils.JsonUtils;
import cn.lannenia.story.R;

import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ThemeHistoryManager {
    public static final String HISTORY_KEY = "THEME_HISTORY";
    private static final int MAX_HISTORY_SIZE = 5;
    /**
     * Created on the first follow request and reused by later ones.
     */
    private static AttentionApi api;

    public static boolean hasHistory() {
        List<CycleItemBean> list = getHistory();
        return list != null && list.size() > 0;
    }

    public static List<CycleItemBean> getHistory() {
        String history = AppPreferences.getInstance(ApplicationManager.appContext)
                .getStringWithDefault(ThemeHistoryManager.HISTORY_KEY, "");
        Type type = new TypeToken<List<CycleItemBean>>() {
        }.getType();
        // Gson returns null for an empty string, such as the default or a cleared value, so that
        // case becomes a fresh empty list.
        List<CycleItemBean> list = JsonUtils.getGson().fromJson(history, type);
        if (list == null) {
            return new ArrayList<>();
        } else {
            return list;
        }
    }

    public static void addHistory(CycleItemBean newHistory) {
        List<CycleItemBean> history = getHistory();
        // Removes the first entry with the same id, so a revisited theme moves to the front
        // instead of being added again.
        for (int i = 0; i < history.size(); i++) {
            if (TextUtils.equals(history.get(i).id, newHistory.id)) {
                history.remove(i);
                break;
            }
        }
        history.add(0, newHistory);
        if (history.size() > MAX_HISTORY_SIZE) {
            // subList keeps the newest five: six entries after the insert lose the oldest, at
            // index 5.
            history = history.subList(0, MAX_HISTORY_SIZE);
        }
        String json = JsonUtils.getGson().toJson(history);
        AppPreferences.getInstance(ApplicationManager.appContext).putKeyValue(HISTORY_KEY, json);
    }

    public static void clearHistory() {
        AppPreferences.getInstance(ApplicationManager.appContext).putKeyValue(HISTORY_KEY, "");
    }

    public static void followTheme(Activity activity, String themeId, boolean change,
                                   RequestCollector.SimpleListener listener) {
        if (TextUtils.isEmpty(SettingsCache.getInstance(activity).getUserToken())) {
            RegistAndLoginActivity.openLoginActivity(activity, activity.getString(R.string.please_login));
            return;
        }
        // An empty theme id returns without calling the listener, as does the missing-token case
        // above.
        if (TextUtils.isEmpty(themeId)) {
            return;
        }
        if (api == null) {
            api = new AttentionApi();
        }
        ArrayList<String> theme = new ArrayList<>();
        theme.add(themeId);
        // When change is true, addThemeAttentions is sent and ResultEvent gets false; otherwise
        // addAttentionsAndThemes is sent with a null first list and ResultEvent gets true.
        if (change) {
            api.addThemeAttentions(activity, theme, new RequestCollector.SimpleListener() {
                @Override
                public void onStart() {
                    // listener is dereferenced in each callback, so it must be non-null once a
                    // request starts.
                    listener.onStart();
                }

                @Override
                public void onSuccess(Object tag) {
                    EventBus.getDefault().post(new ResultEvent(false, themeId));
                    listener.onSuccess(tag);
                }

                // Cancellation is not forwarded, so in that case the caller's listener gets
                // neither success nor error.
                @Override
                public void onCancel(Object data) {
                }

                @Override
                public void onError(Object tag) {
                    listener.onError(tag);
                }
            });
        } else {
            api.addAttentionsAndThemes(activity, null, theme, new RequestCollector.SimpleListener() {
                @Override
                public void onStart() {
                    listener.onStart();
                }

                @Override
                public void onSuccess(Object tag) {
                    EventBus.getDefault().post(new ResultEvent(true, themeId));
                    listener.onSuccess(tag);
                }

                @Override
                public void onCancel(Object data) {
                }

                @Override
                public void onError(Object tag) {
                    // Only this branch shows a network-error toast before forwarding; the change
                    // branch forwards the error with no toast.
                    CommonUtils.showToastCompat(ApplicationManager.appContext,
                            ApplicationManager.appContext.getString(R.string.net_error));
                    listener.onError(tag);
                }
            });
        }
    }
}
