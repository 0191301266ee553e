/*
 * Static helpers over the NIM TeamService and the local calendar database for team chats. The team
 * queries ask the server with searchTeam; checkIsMyTeam and queryTeamInfo first look in the local
 * cache with queryTeamBlock. SDK results become listener calls: onSwitch for yes or no answers,
 * onOpen on failures, and onTeamLoaded or onStatusChanged for team lookups. The two recent-contact
 * queries read the database on the cached thread pool.
 */
package cn.ralvitor.ecalendar.chatroom.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.bean.gson.group.Group;
import cn.ralvitor.ecalendar.chatroom.listener.ToggleCallback;
import cn.ralvitor.ecalendar.chatroom.listener.ToggleListener;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.manager.CalendarDatabaseManager;
import cn.ralvitor.ecalendar.sync.UserPrefs;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.List;

public class TeamUtils {

    /**
     * isMute true sets the notify type to Mute and false sets it to All; the SDK result goes
     * straight to callback.
     */
    public static void muteTeam(String tid, boolean isMute, RequestCallback callback) {
        NIMClient.getService(TeamService.class).muteTeam(tid, isMute ? TeamMessageNotifyTypeEnum.Mute : TeamMessageNotifyTypeEnum.All).setCallback(callback);
    }

    /**
     * Always asks the server. A result of code 200 with a team reports whether its notify type is
     * Mute, and any other result reports true; onFailed and onException call onOpen instead.
     */
    public static void queryTeamMuteState(String sessionId, final ToggleListener listener) {
        NIMClient.getService(TeamService.class).searchTeam(sessionId).setCallback(new RequestCallbackWrapper<Team>() {
            @Override
            public void onResult(int code, Team team, Throwable exception) {
                handleResult(code, team, exception);
            }

            public void handleResult(int code, Team team, Throwable exception) {
                // Code 200 alone is not enough: a null team also falls through to true.
                if ((code == 200) && (team != null)) {
                    listener.onSwitch(team.getMessageNotifyType() == TeamMessageNotifyTypeEnum.Mute);
                } else {
                    listener.onSwitch(true);
                }
            }

            @Override
            public void onFailed(int code) {
                listener.onOpen();
            }

            @Override
            public void onException(Throwable exception) {
                listener.onOpen();
            }
        });
    }

    /**
     * A cached team that is already the user's answers true at once, with no request. Otherwise
     * the server decides: a missing team gives false, failure code 803 also gives false, and other
     * failures or exceptions call onOpen.
     */
    public static void checkIsMyTeam(String teamId, final ToggleCallback listener) {
        Team localTeam = NIMClient.getService(TeamService.class).queryTeamBlock(teamId);
        if ((localTeam != null) && (localTeam.isMyTeam())) {
            listener.onSwitch(localTeam.isMyTeam());
        } else {
            NIMClient.getService(TeamService.class).searchTeam(teamId).setCallback(new RequestCallbackWrapper<Team>() {
                @Override
                public void onResult(int code, Team team, Throwable exception) {
                    handleResult(code, team, exception);
                }

                public void handleResult(int code, Team team, Throwable exception) {
                    if (team != null) {
                        listener.onSwitch(team.isMyTeam());
                    } else {
                        listener.onSwitch(false);
                    }
                }

                @Override
                public void onFailed(int code) {
                    if (code == 803) {
                        listener.onSwitch(false);
                    } else {
                        listener.onOpen();
                    }
                }

                @Override
                public void onException(Throwable exception) {
                    listener.onOpen();
                }
            });
        }
    }

    /**
     * Uses the cached team when there is one, and only a cache miss goes to the server. A null
     * team passes the result code to onStatusChanged, and an exception passes -1.
     */
    public static void queryTeamInfo(String teamId, final cn.ralvitor.ecalendar.chatroom.listener.TeamCallback listener) {
        Team localTeam = NIMClient.getService(TeamService.class).queryTeamBlock(teamId);
        if (localTeam == null) {
            NIMClient.getService(TeamService.class).searchTeam(teamId).setCallback(new RequestCallbackWrapper<Team>() {
                @Override
                public void onResult(int code, Team team, Throwable exception) {
                    handleResult(code, team, exception);
                }

                public void handleResult(int code, Team team, Throwable exception) {
                    if (team != null) {
                        listener.onTeamLoaded(team);
                    } else {
                        listener.onStatusChanged(code);
                    }
                }

                @Override
                public void onFailed(int code) {
                    listener.onStatusChanged(code);
                }

                @Override
                public void onException(Throwable exception) {
                    listener.onStatusChanged(-1);
                }
            });

        } else {
            listener.onTeamLoaded(localTeam);
        }
    }

    @Nullable
    public static void queryRecentContactGroup(OnGroupCallback callback) {
        final String accountId = UserPrefs.getInstance(ApplicationManager.appContext).getNimId();
        if (TextUtils.isEmpty(accountId)) {
            MLog.e("nimId 为空...");
            if (callback != null) {
                callback.onGroup(null);
            }
        }
        // The preferred recent contact is read on the cached pool and handed to the callback on
        // the thread that runs the task, not posted to the main thread, as a Group built from its
        // group_id and name with flag true, or as null when there is none.
        ApplicationManager.getInstance().executeInCachedPool(new Runnable() {
            @Override
            public void run() {
                RecentContactsResultBean.RecentContactsBean contact = CalendarDatabaseManager.getInstance(ApplicationManager.appContext).getPreferredRecentContact(accountId);
                if (callback == null) return;

                if (contact == null) {
                    callback.onGroup(null);
                } else {
                    Group group = new Group(contact.group_id,contact.name,true);
                    callback.onGroup(group);
                }
            }
        });
    }

    /**
     * Counts the one-to-one recent contacts for the nim id. The query runs on the cached pool, and
     * the count, 0 when the result is null, is posted to mainHandler; three rows, for example,
     * give onCount(3).
     */
    public static void queryTeamMemberCount( final OnCountCallback callback) {
        final String accountId = UserPrefs.getInstance(ApplicationManager.appContext).getNimId();
        if (TextUtils.isEmpty(accountId)) {
            MLog.e("nimId 为空...");
            if (callback != null) {
                callback.onCount(0);
            }
        }
        ApplicationManager.getInstance().executeInCachedPool(new Runnable() {
            @Override
            public void run() {
                final List data = CalendarDatabaseManager.getInstance(ApplicationManager.appContext).queryP2PRecentContacts(accountId);
                ApplicationManager.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // callback is checked only here, after the query, so a null callback still
                        // costs one database read.
                        if (callback == null) return;

                        if (data == null) {
                            callback.onCount(0);
                        } else {
                            callback.onCount(data.size());
                        }
                    }
                });
            }
        });
    }

    public interface OnGroupCallback {
        void onGroup(Group group);
    }

    public interface OnCountCallback {
        void onCount(int count);
    }

    /**
     * Declares one callback for a team loaded with its members and one for a result code with a
     * message; queryTeamInfo takes the TeamCallback from the listener package instead.
     */
    public interface TeamCallback {

        void onTeamLoaded(Team team, ArrayList<String> teamMembers);

        void onTeamResult(int i, String message);
    }
}
