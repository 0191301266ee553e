package cn.ralvitor.ecalendar.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;
import appserver.ChatPlacesEndpoints;
import cn.lannenia.story.R;
import cn.ralvitor.ecalendar.StartTest;
import cn.ralvitor.ecalendar.bean.gson.FriendsRelationRespBean;
import cn.ralvitor.ecalendar.bean.gson.GreetListWrapper;
import cn.ralvitor.ecalendar.chatroom.api.ChatRoomRequests;
import cn.ralvitor.ecalendar.chatroom.api.NimLoginManager;
import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.request.CoinRequest;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SingleChatActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** Runs the main looper until the condition holds; the requests run on their own threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static List<IMMessage> history(String sessionId, SessionTypeEnum type) {
        IMMessage anchor = com.netease.nimlib.sdk.msg.MessageBuilder.createEmptyMessage(sessionId, type, 0);
        List<IMMessage>[] result = new List[1];
        NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, 100, true)
                .setCallback(new com.netease.nimlib.sdk.RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> messages, Throwable exception) {
                        result[0] = messages;
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    /** Robolectric binds no service by itself: the chat's P2PService answers its bind as Android would. */
    public static void bindableP2PService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, P2PService.class);
        P2PService service = Robolectric.buildService(P2PService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, P2PService.class), service.onBind(bind));
    }

    /** Signs the IM client in as me and opens the chat with the user (IM account, uid, name), in greet mode or not. */
    private static SingleChatActivity openChat(String me, String friendId, String friendUid, String friendName, boolean greetMode) {
        NimLoginManager.login(me, "token", null);
        shadowOf(Looper.getMainLooper()).idle();
        bindableP2PService();
        FriendsRelationRespBean friend = new FriendsRelationRespBean();
        friend.data.friend_id = friendId;
        friend.data.friend_uid = friendUid;
        friend.data.friend_name = friendName;
        return Robolectric.buildActivity(SingleChatActivity.class, new Intent()
                .putExtra(SingleChatActivity.EXTRA_TARGET_BEAN, friend)
                .putExtra(SingleChatActivity.EXTRA_INTENT_TYPE, -1)
                .putExtra(SingleChatActivity.EXTRA_GREET_MODE, greetMode)).setup().get();
    }

    @Test
    public void aTextTypedInAFriendsChatReachesTheSessionHistory() throws Exception {
        SingleChatActivity activity = openChat("single_chat_me", "single_chat_friend", "880301", "Lin", false);
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.et_message)).setText("hello there");
        activity.findViewById(R.id.tv_send).performClick();
        await(() -> !history("single_chat_friend", SessionTypeEnum.P2P).isEmpty());
        List<IMMessage> sent = history("single_chat_friend", SessionTypeEnum.P2P);
        assertEquals("hello there", sent.get(sent.size() - 1).getContent());

        Thread.sleep(800); // the app drops a tap within 800 ms of the last one (ClickFilter)
        ((EditText) activity.findViewById(R.id.et_message)).setText("at four?");
        activity.findViewById(R.id.tv_send).performClick();
        RecyclerView messages = activity.findViewById(R.id.recycler_view);
        await(() -> {
            TeamMembersActivityTest.memberRows(messages);
            return showsText(messages, "hello there") && showsText(messages, "at four?");
        });
        assertEquals(1, rowsShowing(messages, "hello there"));
        assertEquals(1, rowsShowing(messages, "at four?"));
        StartTest.assertListShown(activity, activity.findViewById(R.id.btn_back), messages,
                activity.findViewById(R.id.tv_send), "chat-single");
        assertTrue(StartTest.shownAt(activity, activity.findViewById(R.id.et_message)).height() > 0);
        // The time stands centred over the texts, not at the screen's left edge.
        assertEquals(540, StartTest.shownAt(activity, messages.findViewById(R.id.tv_post_time)).centerX(), 2);
    }

    @Test
    public void aTextToAStrangerInGreetModeIsSentAsAGreetingNotAnImMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TeamCreateActivityTest.loginAs("880501");
        SingleChatActivity activity = openChat("nim880501", "nim880502", "880502", "Wen", true);
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((EditText) activity.findViewById(R.id.et_message)).setText("nice photo");
        activity.findViewById(R.id.tv_send).performClick();

        TeamCreateActivityTest.loginAs("880502");
        List<String> greetings = new java.util.ArrayList<>();
        await(() -> {
            ChatRoomRequests.getGreetList(app, 1, 20, new NetRequestHelper.ContextCallback<GreetListWrapper>(app) {
                @Override
                public void onSuccess(GreetListWrapper response) {
                    greetings.clear();
                    if (response.data != null && response.data.content != null) {
                        for (GreetListWrapper.GreetListData greet : response.data.content) {
                            greetings.add(greet.last_msg);
                        }
                    }
                }

                @Override
                public void onError(com.android.volley.VolleyError error) {
                }
            });
            return greetings.contains("nice photo");
        });
        assertTrue(history("nim880502", SessionTypeEnum.P2P).isEmpty());
    }

    @Test
    public void aMessageArrivingInTheFriendsSessionReachesTheOpenChatThroughTheP2PService() throws Exception {
        SingleChatActivity activity = openChat("single_chat_me2", "single_chat_friend2", "880302", "Ma", false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView messages = activity.findViewById(R.id.recycler_view);
        int shown = messages.getAdapter().getItemCount();

        // The IM client tells its observers of a message that arrives in the session.
        NIMClient.getService(MsgService.class).saveMessageToLocal(
                MessageBuilder.createTextMessage("single_chat_friend2", SessionTypeEnum.P2P, "on my way"), true);
        await(() -> messages.getAdapter().getItemCount() > shown);
        TeamMembersActivityTest.memberRows(messages);
        assertTrue(showsText(messages, "on my way"));
    }

    @Test
    public void aCardSharedToAnotherFriendStaysOutOfTheOpenChat() throws Exception {
        SingleChatActivity activity = openChat("single_chat_me5", "single_chat_friend5", "880305", "Xu", false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView messages = activity.findViewById(R.id.recycler_view);

        // The share sheet sends to a friend picked from the recent chats, with its scroll flag set.
        ImMessageUtil.sendMessage(MessageBuilder.createTextMessage("single_chat_other5", SessionTypeEnum.P2P, "for someone else"), false, null, true);
        await(() -> !history("single_chat_other5", SessionTypeEnum.P2P).isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rowsShowing(messages, "for someone else"));
    }

    @Test
    public void aQuickReplyOfferedInAFriendsChatIsSentWithOneTap() throws Exception {
        ChatPlacesEndpoints.setQuickReplies(0, "Say hi", "On my way", "See you soon");
        SingleChatActivity activity = openChat("single_chat_me3", "single_chat_friend3", "880303", "Su", false);
        RecyclerView replies = activity.findViewById(R.id.rv_quick_reply);
        await(() -> replies.getVisibility() == View.VISIBLE && replies.getAdapter() != null);
        TeamMembersActivityTest.memberRows(replies);
        assertEquals("Say hi", ((EditText) activity.findViewById(R.id.et_message)).getHint().toString());
        assertTrue(showsText(replies, "See you soon"));

        replies.getChildAt(1).performClick();
        await(() -> !history("single_chat_friend3", SessionTypeEnum.P2P).isEmpty());
        List<IMMessage> sent = history("single_chat_friend3", SessionTypeEnum.P2P);
        assertEquals("See you soon", sent.get(sent.size() - 1).getContent());
        // The app drops a tap within 800 ms (of the wall clock) of the last one (ClickFilter): the next test's tap is no repeat.
        Thread.sleep(800);
    }

    @Test
    public void theSecretarysQuestionsGreetInItsEmptyChat() throws Exception {
        ChatPlacesEndpoints.setRobotQuestions("secretary_question_list", "Ask me", "I answer", "How do I earn coins?");
        CoinRequest.requestRobotSecretary(RuntimeEnvironment.getApplication());
        await(() -> AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getInitRobotData() != null);
        SingleChatActivity activity = openChat("single_chat_me4", "app_secretary", "880304", "Secretary", false);
        RecyclerView messages = activity.findViewById(R.id.recycler_view);
        await(() -> {
            TeamMembersActivityTest.memberRows(messages);
            return showsText(messages, "How do I earn coins?");
        });
    }

    /** How many rows of the list, laid out at 1080×1920, show the text. */
    public static int rowsShowing(RecyclerView list, String text) {
        TeamMembersActivityTest.memberRows(list);
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            rows += showsText(list.getChildAt(i), text) ? 1 : 0;
        }
        return rows;
    }

    static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
