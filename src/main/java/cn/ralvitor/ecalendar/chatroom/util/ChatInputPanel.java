/*
 * Drives the chat screen's input bar: the text field, the send and @ buttons, and the slide-up
 * panels for emoji, voice recording, GIF search, quick replies and the awaken card. The
 * constructor binds every view from the given root, applies the chat type's button layout, wires
 * the GIF list and text watchers, then fetches volunteer tools or falls back to the quick-reply
 * strip. currentMode records which panel is open: switchMode opens one through showPanelDelayed,
 * and updatePanelState closes them all and reports the remaining bar height to the ChatCallback,
 * which also receives every outgoing text and image. The host feeds room data through
 * applyRoomInfo, setChatType, updateMembers and onResume, which together decide when entry
 * statistics are reported, and passes picker results to processImages.
 */
package cn.ralvitor.ecalendar.chatroom.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.InitRobotWrapper;
import cn.ralvitor.ecalendar.bean.gson.QuickReplyBean;
import cn.ralvitor.ecalendar.bean.gson.TeamQuickReplyWrapper;
import cn.ralvitor.ecalendar.bean.gson.TeamVolunteerUtilsWrapper;
import cn.ralvitor.ecalendar.bean.gson.coin.InitInfoBean;
import cn.ralvitor.ecalendar.bean.gson.group.GroupInfo;
import cn.ralvitor.ecalendar.bean.gson.group.GroupMember;
import cn.ralvitor.ecalendar.bean.net.GifSpaceBean;
import cn.ralvitor.ecalendar.bean.net.GifSpaceResultBean;
import cn.ralvitor.ecalendar.chatroom.SelectTeamMemberActivity;
import cn.ralvitor.ecalendar.chatroom.SendRedPacketActivity;
import cn.ralvitor.ecalendar.chatroom.adapter.ChatGifAdapter;
import cn.ralvitor.ecalendar.chatroom.adapter.PoiGreetAdapter;
import cn.ralvitor.ecalendar.chatroom.adapter.QuickReplyAdapter;
import cn.ralvitor.ecalendar.chatroom.adapter.TeamQuickReplyAdapter;
import cn.ralvitor.ecalendar.chatroom.mention.ChatInputListener;
import cn.ralvitor.ecalendar.chatroom.mention.MentionTextWatcher;
import cn.ralvitor.ecalendar.chatroom.api.GroupChatApi;
import cn.ralvitor.ecalendar.chatroom.api.GroupApi;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.ChatModuleCallback;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.GroupMemberCallback;
import cn.ralvitor.ecalendar.chatroom.view.RedPacketRemindWindow;
import cn.ralvitor.ecalendar.chatroom.view.emoji.EmojiTextHelper;
import cn.ralvitor.ecalendar.chatroom.view.emoji.EmoticonInsertListener;
import cn.ralvitor.ecalendar.chatroom.view.emoji.EmoticonPickerView;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ClickFilter;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.IMPreferences;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.PhotoUtil;
import cn.ralvitor.ecalendar.common.SpaceItemDecoration;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.dialog.AitGuideDialog;
import cn.ralvitor.ecalendar.dialog.BindPhoneDialog;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.dialog.QuickReplyTipsDialog;
import cn.ralvitor.ecalendar.dialog.AppealReasonDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.ImageLoaderManager;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.ViewIndexListener;
import cn.ralvitor.ecalendar.tools.notebook.imagelvjing.DealImageActivity;
import cn.ralvitor.ecalendar.utils.NetworkUtils;
import cn.ralvitor.ecalendar.utils.PermissionCallback;
import cn.ralvitor.ecalendar.utils.SpannableStringUtils;
import cn.ralvitor.ecalendar.view.CustomLinearLayoutManager;
import cn.ralvitor.eloader.image.ImageLoader.ImageContainer;
import cn.ralvitor.eloader.image.ImageLoader.ImageListener;
import cn.ralvitor.eloader.toolbox.Request;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for its own buttons, as the editor that MentionTextWatcher edits
 * through, as listener of the red-packet popup and as the emoticon picker's insert target, so all
 * of these lead back into the same mode and input state.
 */
public class ChatInputPanel implements View.OnClickListener, ChatInputListener, RedPacketRemindWindow.RedPacketRemindListener, EmoticonInsertListener {
    /**
     * Values for currentMode. updatePanelState sets modeHidden when it also hides the keyboard and
     * modeClosed when it leaves the keyboard alone; the panel values are set only by
     * showPanelDelayed, once its panel is on screen.
     */
    private final int modeHidden = 0;
    private final int modeReply = 1;
    private final int modeVoice = 2;
    private final int modeRedPacket = 3;
    private final int modeChatRoom = 4;
    private final int modeEmoji = 5;
    private final int modeImage = 6;
    private final int modeAwaken = 7;
    private final int modeClosed = 8;
    private final int modeGif = 9;
    /**
     * Starts at modeHidden. Because showPanelDelayed assigns it after its delay, it still holds a
     * closed value for up to 200 ms after a panel is requested.
     */
    private int currentMode = 0;
    /**
     * Request code for the image picker started from the image and photo buttons; the host
     * activity receives it back with the picker's result.
     */
    public static final int REQUEST_IMAGE = 3002;
    private String groupId;

    private Activity activity;
    private View rootView;
    private View dividerView;
    private TextView appealText;
    private MentionTextWatcher mentionWatcher;
    private EditText messageInput;
    private ImageView aitButton;
    private TextView sendButton;
    private LinearLayout muteContainer;
    private TextView muteText;
    private LinearLayout actionList;
    private ImageView replyButton;
    private ImageView micButton;
    private ImageView imageButton;
    private ImageView photoButton;
    private ImageView gifButton;
    private ImageView emojiButton;
    private ImageView redPacketButton;
    private ImageView newFunctionBadge;
    private ImageView awakenButton;
    private RelativeLayout awakenContainer;
    private ImageView awakenTag;
    private RelativeLayout greetContainer;
    private ImageView greetCloseButton;
    private RecyclerView greetRecycler;
    private RelativeLayout panelContainer;
    private ListView quickReplyListView;
    private FrameLayout gifContainer;
    private EmoticonPickerView emoticonPicker;
    private VoiceRecordController voiceRecordController;
    private View recordContainer;
    private RelativeLayout gifLayout;
    private RecyclerView quickReplyRecycler;
    private RecyclerView gifRecycler;
    private TextView gifCancelText;
    private ETNetworkImageView awakenInfoImage;
    private ImageView gifLoadingImage;
    private TextView gifEmptyText;
    /**
     * Posted six seconds after showPoiGreet makes the greeting row visible; showPoiGreet removes
     * any pending copy first, so an older timer cannot hide a newer row early. The context check
     * covers an activity that finished before the delay ran out.
     */
    private Runnable hideGreetTask = new Runnable() {
        @Override
        public void run() {
            if (!CommonUtils.isContextAlive(activity)) {
                return;
            }
            if (greetContainer != null) {
                greetContainer.setVisibility(View.GONE);
            }
        }
    };
    private ImageView closeGuideButton;
    private RelativeLayout robotGuideContainer;
    private TextView robotGuideText;


    private AitGuideDialog memberSelectDialog;
    private PoiGreetAdapter greetAdapter;
    /**
     * Receives sent text and images, height changes and scroll requests; some paths also test it
     * for ChatModuleCallback or GroupMemberCallback to reach their extra methods.
     */
    private ChatCallback inputListener;
    private TeamQuickReplyAdapter quickReplyAdapter;
    private QuickReplyTipsDialog quickReplyDialog;
    private QuickReplyAdapter quickReplyListAdapter;
    private AppPreferences appSettings;
    private IMPreferences imPreferences;
    private AnimationDrawable loadingAnimation;
    /**
     * Set by setOwnerMode; while true the quick-reply strip stays hidden and the reply button
     * shows.
     */
    private boolean ownerMode;
    private boolean redPacketHidden;
    private String chatType = "";
    private String roomSource = "";
    /**
     * Stays -1 until applyRoomInfo or setRoomMode supplies a value; it is passed with chatType and
     * roomSource to CommonUtils.getGroupTypeCode for every chat_type field.
     */
    private int roomTag = -1;
    private boolean isAdmin;
    /**
     * -1 means no room info yet; onResume uses this to hold back the entry statistics until
     * applyRoomInfo arrives.
     */
    private int memberNumber = -1;
    private boolean hasMoreGifs;
    /**
     * True while processImages copies picked images on a background thread; the image and photo
     * buttons ignore taps meanwhile.
     */
    private boolean imageLoading;
    /**
     * Set by setReplyLocked; in private chats isInputBlocked then stops every action except send,
     * and the quick-reply strip and inline GIF suggestions are suppressed.
     */
    private boolean replyLocked;

    /**
     * Paging state of the last loadGifs call, read back by the GIF list's scroll listener to fetch
     * the next page; gifType 0 is the hot list and 1 a keyword search.
     */
    private int gifType = 0;
    private int gifLastVisiblePos = 0;
    private int gifPage = 1;
    private String gifKeyword = "";
    /**
     * Results of keyword searches; loadGifs clears it when hot GIFs load and clears gifList when a
     * search loads, so the adapter shows a single source at a time.
     */
    private List<GifSpaceBean> searchGifList;
    private VolunteerToolsView volunteerPanel;
    private String selectedTeamTag;
    private ChatGifAdapter gifAdapter;
    private List<GifSpaceBean> gifList;
    /**
     * True when the last load was an inline suggestion triggered by ordinary typing rather than by
     * the GIF panel, which changes how results and failures are displayed.
     */
    private boolean gifSearchFlag = true;
    private RedPacketRemindWindow tipPopup;
    /**
     * Marks that the new-red-packet popup has already been shown by this panel;
     * showRedPacketRemind does not show it a second time.
     */
    private boolean emojiTipShown = false;
    /**
     * Marks that an optional unread reminder has been shown during this panel's lifetime.
     */
    private boolean tipShownLater = false;
    /**
     * Set by onResume; the quick-reply and entry view events wait for it.
     */
    private boolean isResumed = false;
    /**
     * Guards the entry statistics so that applyRoomInfo and onResume together report them once.
     */
    private boolean greetingSent = false;
    /**
     * Guards the quick-reply strip view event so that showQuickReplies and onResume together
     * report it once.
     */
    private boolean quickReplyTracked = false;

    /**
     * Builds the source field attached to reportStat events from chatType; for example POI_GROUP
     * gives {"source":"1"}. COMMUNICATE_GROUP gets source 3 only when roomSource is "EE", and
     * every other type, private chat included, yields an empty object "{}". A JSONException turns
     * the result into an empty string.
     */
    private String buildSourceJson() {
        JSONObject object = new JSONObject();
        try {
            switch (chatType) {
                case "GIS_GROUP":
                    object.put("source", "2");
                    break;
                case "FAMILY_GROUP":
                    object.put("source", "0");
                    break;
                case "POI_GROUP":
                    object.put("source", "1");
                    break;
                case "COMMUNICATE_GROUP":
                    if (TextUtils.equals("EE", roomSource)) {
                        object.put("source", "3");
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return object.toString();
    }

    /**
     * Sends an event with the fixed page code 35 and the source JSON from buildSourceJson.
     */
    private void reportStat(String actionCode, int eventId) {
        EventReporter.report(actionCode, eventId, 35, 0, "", buildSourceJson());
    }

    /**
     * Only stops the voice recorder through its onPause; no other panel state is touched.
     */
    public void release() {
        if (voiceRecordController != null) {
            voiceRecordController.onPause();
        }
    }

    /**
     * Shorthand with an empty group id, which sends loadVolunteerInfo straight to the quick-reply
     * request.
     */
    public ChatInputPanel(Activity activity, ChatCallback inputListener, View view, String roomStyle) {
        this(activity, inputListener, view, roomStyle, "");
    }

    /**
     * The order matters: bindViews must run first because applyChatType, initGifPanel and all
     * callbacks use the looked-up views, and loadVolunteerInfo comes last so its responses find a
     * ready panel. Setters such as setOwnerMode or setReplyLocked can only run after construction,
     * so the first fetch always sees both flags false.
     */
    public ChatInputPanel(Activity activity, ChatCallback inputListener, View view, String roomStyle, String gid) {
        this.activity = activity;
        this.inputListener = inputListener;
        // A null style is stored as "" because a Java switch on a null String throws, and the
        // empty string is what marks private chat elsewhere.
        this.chatType = roomStyle == null ? "" : roomStyle;
        this.rootView = view;
        this.groupId = gid;
        appSettings = AppPreferences.getInstance(activity);
        imPreferences = IMPreferences.getInstance(activity);
        bindViews(view);
        applyChatType(chatType);
        initGifPanel();
        loadVolunteerInfo();
    }

    /**
     * With no group id the volunteer request is skipped and the quick-reply strip is fetched
     * directly. Otherwise a successful volunteer response builds VolunteerToolsView over the root
     * view and the quick replies are never requested; a failure or network error falls back to
     * them.
     */
    private void loadVolunteerInfo() {
        if (TextUtils.isEmpty(groupId) && !ownerMode && !replyLocked) {
            loadQuickReplies();
            return;
        }
        GroupApi.fetchVolunteerTools(activity, groupId, new NetRequestHelper.ContextCallback<TeamVolunteerUtilsWrapper>(activity) {
            @Override
            public void onSuccess(@NonNull TeamVolunteerUtilsWrapper entity) {
                volunteerPanel = new VolunteerToolsView(rootView, activity, groupId, inputListener);
                volunteerPanel.setData(entity.data);
            }

            @Override
            public void onFail(@NonNull TeamVolunteerUtilsWrapper entity) {
                loadQuickReplies();
            }

            @Override
            public void onError(VolleyError error) {
                // Skips the fallback if the activity has already gone by the time the error
                // arrives.
                if (CommonUtils.isContextAlive(activity)) {
                    loadQuickReplies();
                }
            }
        });
    }

    private void loadQuickReplies() {
        // Maps the chat type to the request's annex value: empty (private chat) gives 0, CHAT_ROOM
        // gives 2 and every other group type gives 1. Failures are ignored, leaving the strip as
        // the layout has it.
        int annex = TextUtils.isEmpty(chatType) ? 0 : TextUtils.equals(chatType, "CHAT_ROOM") ? 2 : 1;
        GroupApi.fetchQuickReplies(activity, annex, new NetRequestHelper.ContextCallback<TeamQuickReplyWrapper>(activity) {
            @Override
            public void onSuccess(@NonNull TeamQuickReplyWrapper responseBody) {
                TeamQuickReplyWrapper.TeamQuickReplyData data = responseBody.getData();
                showQuickReplies(data);
            }

            @Override
            public void onFail(@NonNull TeamQuickReplyWrapper responseBody) {
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * 显示快捷回复内容
     */
    private void showQuickReplies(TeamQuickReplyWrapper.TeamQuickReplyData data) {
        // Owner mode and reply lock keep the strip hidden even when data does arrive.
        if (quickReplyRecycler == null || data == null || ownerMode || replyLocked) {
            quickReplyRecycler.setVisibility(View.GONE);
            return;
        }
        // A hint longer than 13 characters is cut to its first 12 plus "...", so a 20-character
        // hint becomes 15 characters; a hint of exactly 13 characters is shown whole, and an empty
        // hint leaves the current one in place.
        if (data.getHint() != null && data.getHint().length() > 13) {
            String quickReplays = data.getHint().substring(0, 12) + "...";
            messageInput.setHint(quickReplays);
        } else if (!TextUtils.isEmpty(data.getHint())) {
            messageInput.setHint(data.getHint());
        }
        // The strip appears only when the server marks it available and sends at least one reply.
        if (!data.isAvailable() || data.getQucik_reply() == null || data.getQucik_reply().isEmpty()) {
            quickReplyRecycler.setVisibility(View.GONE);
            return;
        }
        quickReplyRecycler.setVisibility(View.VISIBLE);
        // Reports 38 dp, the strip's height, so the host can make room; the strip was just made
        // visible, so the sum here is always 38 dp.
        if (inputListener != null) {
            int totalHeight = 0;
            if (quickReplyRecycler != null && quickReplyRecycler.getVisibility() == View.VISIBLE) {
                totalHeight += CommonUtils.dpToPx(activity, 38);
            }
            inputListener.onPanelHeightChanged(totalHeight);
        }
        // The adapter is built once; its click listener reads the replies from the adapter at
        // click time, so later setReplies calls are picked up without a new listener.
        if (quickReplyAdapter == null) {
            ViewIndexListener listener = (view, position) -> {
                // checkRestricted may itself open the login request or the bind-phone dialog, in
                // which case the tap sends nothing.
                if (checkRestricted() || inputListener == null || quickReplyAdapter == null) {
                    return;
                }
                // Clears mention tracking so a quick reply is not sent with names left over from
                // partly typed text; the reply goes out with a null mention list.
                if (mentionWatcher != null) {
                    mentionWatcher.reset();
                }
                String reply = quickReplyAdapter.getReplies().get(position);
                inputListener.sendText(reply, null);
            };
            quickReplyAdapter = new TeamQuickReplyAdapter(activity, listener);
        }
        quickReplyAdapter.setReplies(data.getQucik_reply());
        String type = CommonUtils.getGroupTypeCode(chatType, roomSource, roomTag);
        quickReplyAdapter.setChatType(type);
        quickReplyRecycler.setAdapter(quickReplyAdapter);
        // The view event fires at most once. If data arrives before onResume, isResumed is still
        // false and onResume reports it instead.
        if (!quickReplyTracked && isResumed && quickReplyAdapter != null && quickReplyRecycler != null && quickReplyRecycler.getVisibility() == View.VISIBLE) {
            JSONObject object = new JSONObject();
            try {
                object.put("chat_type", type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            EventReporter.report("view", -4354L, 35, 0, "", object.toString());
            quickReplyTracked = true;
        }
    }

    /**
     * Looks up every view by id from the root; the rest of the class assumes all of them exist in
     * the layout.
     */
    private void bindViews(View view) {
        dividerView = view.findViewById(R.id.view_divider);
        messageInput = view.findViewById(R.id.et_message);
        gifEmptyText = view.findViewById(R.id.tv_gif_empty);
        gifCancelText = view.findViewById(R.id.tv_gif_cancel);
        sendButton = view.findViewById(R.id.tv_send);
        aitButton = view.findViewById(R.id.iv_ait);
        muteContainer = view.findViewById(R.id.ll_mute_container);
        muteText = view.findViewById(R.id.tv_mute);
        appealText = view.findViewById(R.id.tv_appeal);
        actionList = view.findViewById(R.id.ll_action_list);
        replyButton = view.findViewById(R.id.btn_reply);
        micButton = view.findViewById(R.id.btn_mic);
        imageButton = view.findViewById(R.id.btn_image);
        photoButton = view.findViewById(R.id.btn_photo);
        gifButton = view.findViewById(R.id.btn_gif);
        emojiButton = view.findViewById(R.id.btn_emoji);
        redPacketButton = view.findViewById(R.id.btn_redp);
        awakenButton = view.findViewById(R.id.btn_awaken);
        awakenContainer = view.findViewById(R.id.rl_awaken_container);
        awakenTag = view.findViewById(R.id.iv_awaken_tag);
        panelContainer = view.findViewById(R.id.rl_panel_container);
        quickReplyListView = view.findViewById(R.id.lv_quick_reply);
        emoticonPicker = view.findViewById(R.id.emoticon_picker_view);
        recordContainer = view.findViewById(R.id.rl_record_container);
        awakenInfoImage = view.findViewById(R.id.iv_awaken_info);
        robotGuideContainer = view.findViewById(R.id.ll_robot_guide);
        robotGuideText = view.findViewById(R.id.tv_robot_guide);
        closeGuideButton = view.findViewById(R.id.iv_close_guide);
        greetContainer = view.findViewById(R.id.rl_greet_container);
        greetRecycler = view.findViewById(R.id.rv_greet);
        quickReplyRecycler = view.findViewById(R.id.rv_quick_reply);
        gifRecycler = view.findViewById(R.id.rv_gif_container);
        gifContainer = view.findViewById(R.id.fl_gif_container);
        greetCloseButton = view.findViewById(R.id.iv_greet_close);
        gifLoadingImage = view.findViewById(R.id.iv_gif_loading);
        newFunctionBadge = view.findViewById(R.id.iv_new_function);
        gifLayout = view.findViewById(R.id.rl_gif);
        // The GIF loading image's drawable must be an AnimationDrawable, since startLoading and
        // stopLoading drive it.
        loadingAnimation = (AnimationDrawable) gifLoadingImage.getDrawable();
        // This layout manager catches IndexOutOfBoundsException thrown during layout and prints
        // it, so a greeting list changed mid-layout logs an error instead of ending the app.
        LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        };
        greetRecycler.setLayoutManager(manager);
        greetRecycler.addItemDecoration(new SpaceItemDecoration(0, CommonUtils.dpToPx(activity, 15), CommonUtils.dpToPx(activity, 10), CommonUtils.dpToPx(activity, 10)));
        quickReplyRecycler.setLayoutManager(new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        quickReplyRecycler.addItemDecoration(new SpaceItemDecoration(0, CommonUtils.dpToPx(activity, 10), CommonUtils.dpToPx(activity, 10), CommonUtils.dpToPx(activity, 10)));
        // Starts the bar in its idle look for an empty input: grey send button and pen icon.
        updateSendStyle(false, true);
        // The recorder is handed the callback and root view directly; this class only opens its
        // panel and pauses it in release.
        voiceRecordController = new VoiceRecordController(activity, this, inputListener, rootView);
    }

    /**
     * Rebuilds the bar's layout for a chat type. Each call first restores the full button set,
     * then the switch removes what the type does not offer, so the result does not depend on the
     * previous type.
     */
    private void applyChatType(String code) {
        this.chatType = code;
        muteContainer.setVisibility(View.GONE);
        muteText.setVisibility(View.GONE);
        appealText.setVisibility(View.GONE);
        replyButton.setVisibility(View.GONE);
        micButton.setVisibility(View.VISIBLE);
        imageButton.setVisibility(View.VISIBLE);
        gifLayout.setVisibility(View.VISIBLE);
        // The new-feature badge on the GIF button stays until the GIF panel has been opened three
        // times, a count kept in IMPreferences and raised in showPanelDelayed.
        int launchFlag = imPreferences.getShowNewFunctionCount();
        if (launchFlag < 3) {
            newFunctionBadge.setVisibility(View.VISIBLE);
        } else {
            newFunctionBadge.setVisibility(View.GONE);
        }
        emojiButton.setVisibility(View.VISIBLE);
        redPacketButton.setVisibility(View.VISIBLE);
        awakenContainer.setVisibility(View.VISIBLE);
        // Default hints are written only when no hint is set, so a hint already placed by
        // showQuickReplies survives a later type change.
        boolean hintEmpty = TextUtils.isEmpty(messageInput.getHint());
        if (hintEmpty) {
            messageInput.setHint("请输入...");
        }
        if (code == null) {
            code = "";
        }
        boolean enableAit = true;
        // FAMILY_GROUP and POI_GROUP keep every button. COMMUNICATE_GROUP, GIS_GROUP and CHAT_ROOM
        // drop the awaken button, and the default case, which covers private chat and unknown
        // codes, also drops reply and red packet and turns off @ mentions.
        switch (code) {
            case "FAMILY_GROUP":
            case "POI_GROUP":
                break;
            case "COMMUNICATE_GROUP":
            case "GIS_GROUP":
                awakenContainer.setVisibility(View.GONE);
                break;
            case "CHAT_ROOM":
                if (hintEmpty) {
                    messageInput.setHint("说说你的想法");
                }
                messageInput.setHintTextColor(activity.getResources().getColor(R.color.color_999999));
                awakenContainer.setVisibility(View.GONE);
                break;
            default:
                // Only the local code is blanked, so the mention check and the private-chat
                // statistics below treat an unknown type as private chat while the chatType field
                // keeps the original string.
                code = "";
                replyButton.setVisibility(View.GONE);
                redPacketButton.setVisibility(View.GONE);
                awakenContainer.setVisibility(View.GONE);
                enableAit = false;
                break;
        }
        // The mention watcher is created on the first call that enables @, gets this panel as its
        // editor and listens to the input; CHAT_ROOM passes true for its chat-room flag.
        if (mentionWatcher == null && enableAit) {
            mentionWatcher = new MentionTextWatcher(activity, groupId, TextUtils.equals(code, "CHAT_ROOM"));
            mentionWatcher.setEditor(this);
            messageInput.addTextChangedListener(mentionWatcher);
        }
        setAitVisible(enableAit);
        // For types without @ the reference is dropped, so every path that tests mentionWatcher
        // for null skips mention handling.
        if (!enableAit) {
            mentionWatcher = null;
        }
        // Private chats report entry statistics here, with member count 0 so no membernumber key
        // is sent.
        if (TextUtils.isEmpty(code)) {
            reportChatStats(0);
        }
    }

    private void setAitVisible(boolean b) {
        if (b) {
            aitButton.setVisibility(View.VISIBLE);
        } else {
            aitButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the GIF strip and its paging, the input's text watcher, and the click and touch
     * listeners; it runs once, from the constructor, after bindViews.
     */
    private void initGifPanel() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        };
        gifRecycler.setLayoutManager(layoutManager);
        gifRecycler.addItemDecoration(new SpaceItemDecoration(0, CommonUtils.dpToPx(activity, 10), CommonUtils.dpToPx(activity, 10), CommonUtils.dpToPx(activity, 10)));
        // Tapping a GIF downloads it through the image loader and sends the cached file as an
        // image with type 1, while picked photos use type 0. The URL falls back from gif_thumb to
        // main to thumb. The panel is closed and the input cleared at once, before the download
        // finishes, and a failed download sends nothing.
        gifAdapter = new ChatGifAdapter(activity, new ViewIndexListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // A negative position, such as RecyclerView's NO_POSITION, or an empty list
                    // ends the tap here; any other exception is caught below so one bad item
                    // cannot crash the tap.
                    if (position < 0) {
                        return;
                    }
                    if (gifAdapter.getGifList() == null || gifAdapter.getGifList().isEmpty()) {
                        return;
                    }
                    GifSpaceBean bean = gifAdapter.getGifList().get(position);
                    if (bean == null) {
                        return;
                    }
                    String imgUrl = bean.gif_thumb;
                    if (TextUtils.isEmpty(imgUrl)) {
                        if (TextUtils.isEmpty(bean.main)) {
                            imgUrl = bean.thumb;
                        } else {
                            imgUrl = bean.main;
                        }
                    }
                    ImageLoaderManager.getInstance(activity).getImageLoader().loadImage(imgUrl, new ImageListener() {
                        @Override
                        public void onResponse(ImageContainer imageResponse, boolean b) {
                            File imageFile = new File(imageResponse.getFilePath());
                            if (inputListener != null && imageFile.exists()) {
                                inputListener.sendImage(imageFile, 1);
                                reportEventWithMember("click", -4375L);
                            }
                        }

                        @Override
                        public void onErrorResponse(cn.ralvitor.eloader.toolbox.VolleyError error) {

                        }
                    }, bean.width, Request.LoadResourceType.AUTO, false, true);
                    updatePanelState(true, false, true);
                    clearInput();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        gifRecycler.setAdapter(gifAdapter);
        // Loads the next page when scrolling stops with the last loaded item visible. With 20
        // items, a last visible index of 19 requests page gifPage+1 using the stored type, keyword
        // and search flag, but only if the previous response said more items exist.
        gifRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (gifLastVisiblePos >= gifAdapter.getGifList().size() - 1) {
                        if (hasMoreGifs) {
                            loadGifs(gifType, ++gifPage, gifKeyword, gifSearchFlag);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Tracked on every scroll because the idle callback carries no position of its
                // own.
                gifLastVisiblePos = layoutManager.findLastVisibleItemPosition();
            }
        });
        // One watcher serves two roles. In GIF mode the text is the search keyword: empty text
        // reloads page 1 of the hot list, anything else searches. Otherwise it formats emoji,
        // updates the send style and, for 1 to 5 characters with the server's gif_search flag at
        // 1, runs an inline GIF suggestion; "haha" searches, while "hello!" hides the strip.
        TextWatcher gifListener = new TextWatcher() {
            private int start;
            private int before;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // In GIF mode the previous edit range is kept; otherwise the start and the
                // inserted length (count, stored in before) tell applyEmojiSpans which part of the
                // text is new.
                if (currentMode == modeGif) {
                    return;
                }
                this.start = start;
                this.before = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (currentMode == modeGif) {
                    if (TextUtils.isEmpty(s)) {
                        loadGifs(0, 1, "", false);
                    } else {
                        loadGifs(1, 1, s.toString().trim(), false);
                    }
                } else {
                    EmojiTextHelper.applyEmojiSpans(activity, s, start, before);
                    // The second argument is true for empty text, giving the idle look; any text
                    // switches to the active send button.
                    updateSendStyle(true, TextUtils.isEmpty(s.toString()));
                    // Reply-locked private chats never get suggestions, and neither do group chats
                    // whose user still has to bind a phone, by the same test isInputBlocked
                    // applies.
                    if (!replyLocked) {
                        boolean load = true;
                        if (!TextUtils.isEmpty(chatType) && LoginHelper.isLoggedIn(activity)) {
                            boolean needBind = AppPreferences.getInstance(activity).isNeedBindPhone();
                            boolean boundSuccess = UserPrefs.getInstance(activity).getBindPhoneStatus() == 1;
                            if (needBind && !boundSuccess) {
                                load = false;
                            }
                        }
                        if (!load) {
                            return;
                        }
                        try {
                            // The trimmed text is the keyword; search=true means no spinner, and
                            // loadGifs hides the strip itself if nothing comes back or the input
                            // has been cleared meanwhile.
                            if (s.length() > 0 && s.length() < 6 && appSettings.getInitInfoData().gif_search == 1) {
                                loadGifs(1, 1, s.toString().trim(), true);
                            } else {
                                gifRecycler.setVisibility(View.GONE);
                                gifContainer.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        };
        messageInput.addTextChangedListener(gifListener);
        appealText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        gifCancelText.setOnClickListener(this);
        aitButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        gifLayout.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        redPacketButton.setOnClickListener(this);
        awakenInfoImage.setOnClickListener(this);
        awakenContainer.setOnClickListener(this);
        micButton.setOnClickListener(this);
        closeGuideButton.setOnClickListener(this);
        // Logged-in users: a finger down closes any panel except GIF, whose search needs its strip
        // kept open, and raises the keyboard; returning false lets the field handle the touch as
        // usual. Logged-out users in CHAT_ROOM get a login request and the touch is consumed so
        // the field never takes focus; other logged-out chats fall through untouched.
        messageInput.setOnTouchListener((v, event) -> {
            if (LoginHelper.isLoggedIn(activity)) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (currentMode != modeGif) {
                        updatePanelState(false, false, false);
                    }
                    showKeyboard(false);
                }
                return false;
            }
            if (TextUtils.equals(chatType, "CHAT_ROOM")) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    updatePanelState(false, false, false);
                    if (inputListener instanceof ChatModuleCallback) {
                        ((ChatModuleCallback) inputListener).requestLogin();
                    }
                }
                return true;
            }
            return false;
        });
        emoticonPicker.setListener(this);
    }

    /**
     * Switches between the idle and active look of the send button and input. The second flag is
     * true when the input is empty: grey rounded button, pen icon and, for group chats, the @
     * button. False gives the gradient button with no icon and hides @ in group chats. The first
     * flag only adds the -91 view event for group chats when typing empties the input.
     */
    private void updateSendStyle(boolean forceWidth, boolean isFocus) {
        int color = activity.getResources().getColor(R.color.color_d8d8d8);
        if (isFocus) {
            CommonUtils.setRoundedStateBackground(sendButton, CommonUtils.dpToPx(activity, 20), color, color);
            Drawable penDrawable = activity.getResources().getDrawable(R.drawable.news_icon_write);
            penDrawable.setBounds(0, 0, penDrawable.getMinimumWidth(), penDrawable.getMinimumHeight());
            messageInput.setCompoundDrawables(penDrawable, null, null, null);
            messageInput.setCompoundDrawablePadding(CommonUtils.dpToPx(activity, 7));
            messageInput.setTypeface(null, Typeface.NORMAL);
            if (!TextUtils.isEmpty(chatType)) {
                if (forceWidth) {
                    reportStat("view", -91);
                }
                setAitVisible(true);
            }
        } else {
            sendButton.setBackgroundResource(R.drawable.shape_gradient_button);
            messageInput.setCompoundDrawables(null, null, null, null);
            messageInput.setCompoundDrawablePadding(CommonUtils.dpToPx(activity, 0));
            messageInput.setTypeface(null, Typeface.NORMAL);
            if (!TextUtils.isEmpty(chatType)) {
                setAitVisible(false);
            }

        }
    }

    /**
     * Same as applyRoomInfo with push tag -1.
     */
    public void setRoomMode(int memberNumber, String roomType, boolean isFirstLoad) {
        applyRoomInfo(memberNumber, roomType, isFirstLoad, -1);
    }

    /**
     * Stores member count, room source and push tag for later events. Entry statistics are sent
     * here only on first load after onResume; if the panel is not resumed yet, onResume sends them
     * later because memberNumber is no longer -1. greetingSent lets only one of the two report.
     */
    public void applyRoomInfo(int memberCount, String roomType, boolean isFirstLoad, int pushTag) {
        this.memberNumber = memberCount;
        this.roomSource = roomType;
        this.roomTag = pushTag;
        if (isFirstLoad && isResumed && !greetingSent) {
            if (aitButton != null && aitButton.getVisibility() == View.VISIBLE) {
                reportStat("view", -91);
            }
            reportChatStats(memberCount);
            // COMMUNICATE_GROUP and CHAT_ROOM send -4348 here, while reportChatStats sends it for
            // the other types, so each entry produces it once.
            if (TextUtils.equals(chatType, "COMMUNICATE_GROUP") || TextUtils.equals(chatType, "CHAT_ROOM")) {
                reportEventWithMember("view", -4348L);
            }
            greetingSent = true;
        }
    }

    public int getMemberNumber() {
        return memberNumber;
    }

    public String getChatType() {
        return chatType;
    }

    public String getRoomSource() {
        return roomSource;
    }

    public int getRoomTag() {
        return roomTag;
    }

    /**
     * Sends the entry events: -4372 with chat_type, groupid when known and membernumber when
     * non-zero, then -4345 and -4346 without data. A group "42" with 12 members gets groupid "42"
     * and membernumber "12"; a private chat reported with 0 and no group id gets neither.
     */
    private void reportChatStats(int memberCount) {
        JSONObject object = new JSONObject();
        try {
            String type = CommonUtils.getGroupTypeCode(chatType, roomSource, roomTag);
            object.put("chat_type", type);
            if (!TextUtils.isEmpty(groupId)) {
                object.put("groupid", groupId + "");
            }
            if (memberCount != 0) {
                object.put("membernumber", memberCount + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.report("view", -4372L, 35, 0, "", object.toString());
        EventReporter.report("view", -4345L, 35, 0, "", "");
        EventReporter.report("view", -4346L, 35, 0, "", "");
        if (!TextUtils.equals(chatType, "COMMUNICATE_GROUP") && !TextUtils.equals(chatType, "CHAT_ROOM")) {
            reportEventWithMember("view", -4348L);
        }
    }

    /**
     * Unlike reportChatStats this always writes membernumber, so -1 goes out when room info has
     * not arrived yet.
     */
    private void reportEventWithMember(String actionCode, long eventId) {
        JSONObject object = new JSONObject();
        try {
            String type = CommonUtils.getGroupTypeCode(chatType, roomSource, roomTag);
            object.put("chat_type", type);
            object.put("groupid", groupId);
            object.put("membernumber", memberNumber + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventReporter.report(actionCode, eventId, 35, 0, "", object.toString());
    }

    /**
     * Only the five panel modes do anything. Selecting the open panel closes it: the keyboard is
     * hidden except when closing GIF, and closing GIF also restores the normal editor. Switching
     * from another open panel keeps panelContainer visible and shows the new one at once; opening
     * from the closed state hides the keyboard first and waits 200 ms before showing.
     */
    private void switchMode(int targetMode) {
        switch (targetMode) {
            case modeReply:
            case modeVoice:
            case modeEmoji:
            case modeAwaken:
            case modeGif:
                if (currentMode == targetMode) {
                    updatePanelState(targetMode == modeGif ? false : true, false, targetMode == modeGif);
                    break;
                }
                // isPreOpen is true when a panel is already up; it becomes updatePanelState's
                // second argument and decides whether showPanelDelayed waits.
                boolean isPreOpen = currentMode == modeReply || currentMode == modeVoice || currentMode == modeEmoji || currentMode == modeAwaken || currentMode == modeGif;
                updatePanelState(targetMode == modeGif ? false : true, isPreOpen, targetMode == modeGif);
                showPanelDelayed(targetMode, !isPreOpen);
                break;
        }
    }

    /**
     * Shows one panel after the delay, highlights its button, then records currentMode and reports
     * the new bar height. The whole run sits inside a catch, so a view error before the assignment
     * leaves currentMode unchanged.
     */
    private void showPanelDelayed(final int targetMode, boolean useDelay) {
        ApplicationManager.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!CommonUtils.isContextAlive(activity)) {
                        return;
                    }
                    int qrHeight = 0;
                    switch (targetMode) {
                        case modeReply:
                            panelContainer.setVisibility(View.VISIBLE);
                            quickReplyListView.setVisibility(View.VISIBLE);
                            replyButton.setImageResource(R.drawable.chat_icon_reply_selected);
                            break;
                        case modeVoice:
                            panelContainer.setVisibility(View.VISIBLE);
                            recordContainer.setVisibility(View.VISIBLE);
                            micButton.setImageResource(R.drawable.chat_icon_mike_selected);
                            EventReporter.report("view", -43450L, 35, 0, "", "");
                            break;
                        case modeEmoji:
                            panelContainer.setVisibility(View.VISIBLE);
                            emoticonPicker.setVisibility(View.VISIBLE);
                            emojiButton.setImageResource(R.drawable.chat_icon_emoji_selected);
                            break;
                        case modeAwaken:
                            panelContainer.setVisibility(View.VISIBLE);
                            awakenInfoImage.setVisibility(View.VISIBLE);
                            awakenButton.setImageResource(R.drawable.chat_icon_huanxing_selected);
                            JSONObject awakenObj = new JSONObject();
                            try {
                                if (TextUtils.equals(chatType, "FAMILY_GROUP")) {
                                    awakenObj.put("awakesource", "0");
                                } else if (TextUtils.equals(chatType, "POI_GROUP")) {
                                    awakenObj.put("awakesource", "1");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            EventReporter.report("view", -4347L, 35, 0, "", awakenObj.toString());
                            break;
                        // GIF mode uses the input field itself as the search box and shows results
                        // in gifContainer, while panelContainer is hidden.
                        case modeGif:
                            if (panelContainer != null && panelContainer.getVisibility() == View.VISIBLE) {
                                panelContainer.setVisibility(View.GONE);
                            }
                            // Clearing happens before the container is shown: currentMode is not
                            // yet modeGif, so the text watcher takes its normal path, which hides
                            // gifContainer for empty text, and the setVisibility further down
                            // undoes that.
                            if (!TextUtils.isEmpty(messageInput.getText())) {
                                clearInput();
                            }
                            messageInput.setHint("请搜索表情");
                            messageInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                            setAitVisible(false);
                            gifCancelText.setVisibility(View.VISIBLE);
                            gifContainer.setVisibility(View.VISIBLE);
                            gifButton.setImageResource(R.drawable.chat_icon_gif_selected);
                            // Each opening raises the counter and the badge shows while it is
                            // below 3: the first two openings keep it, the third removes it.
                            imPreferences.setShowNewFunctionCount(imPreferences.getShowNewFunctionCount() + 1);
                            if (imPreferences.getShowNewFunctionCount() < 3) {
                                newFunctionBadge.setVisibility(View.VISIBLE);
                            } else {
                                newFunctionBadge.setVisibility(View.GONE);
                            }
                            messageInput.setCompoundDrawables(null, null, null, null);
                            messageInput.setCompoundDrawablePadding(CommonUtils.dpToPx(activity, 0));
                            messageInput.setTypeface(null, Typeface.NORMAL);
                            // Always starts from page 1 of the hot list; the text watcher takes
                            // over once the user types.
                            loadGifs(0, 1, "", false);
                            break;
                    }
                    // Assigned only now, after the views change, so handlers that check for
                    // modeGif still see the old mode during the delay.
                    currentMode = targetMode;
                    if (inputListener != null) {
                        inputListener.scrollToBottom();
                        int totalHeight = 0;
                        // A panel shown in this same pass has not been measured yet, so fixed
                        // estimates are used: 182 dp for panelContainer or 78 dp for the GIF
                        // strip. Measured heights are used otherwise, and a visible quick-reply
                        // strip adds 38 dp; the first GIF opening with the strip up reports 78 +
                        // 38 = 116 dp.
                        if (panelContainer.getMeasuredHeight() == 0 && panelContainer.getVisibility() == View.VISIBLE
                                || gifContainer.getVisibility() == View.VISIBLE && gifContainer.getMeasuredHeight() == 0) {

                            if (panelContainer.getVisibility() == View.VISIBLE) {
                                totalHeight = CommonUtils.dpToPx(activity, 182);
                            } else if (gifContainer.getVisibility() == View.VISIBLE) {
                                totalHeight = CommonUtils.dpToPx(activity, 78);
                            }
                        } else if (panelContainer.getVisibility() == View.VISIBLE) {
                            totalHeight += panelContainer.getMeasuredHeight();
                        } else if (gifContainer.getVisibility() == View.VISIBLE) {
                            totalHeight += gifContainer.getMeasuredHeight();
                        }
                        if (quickReplyRecycler != null && quickReplyRecycler.getVisibility() == View.VISIBLE) {
                            totalHeight += CommonUtils.dpToPx(activity, 38);
                        }
                        inputListener.onPanelHeightChanged(totalHeight);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, useDelay ? 200 : 0);
    }

    /**
     * Puts every panel button back to its normal icon. With clearEditor it also undoes GIF mode's
     * changes to the input: text, hint, send action, cancel button, @ button for group chats and
     * the pen icon.
     */
    private void resetToolIcons(boolean clearEditor) {
        replyButton.setImageResource(R.drawable.chat_icon_reply_normal);
        micButton.setImageResource(R.drawable.chat_icon_mike_normal);
        gifButton.setImageResource(R.drawable.chat_icon_gif_normal);
        emojiButton.setImageResource(R.drawable.chat_icon_emoji_normal);
        awakenButton.setImageResource(R.drawable.chat_icon_huanxing_normal);
        if (clearEditor) {
            // updatePanelState changes currentMode before calling this, so clearing the text here
            // runs the watcher's normal path rather than a GIF reload.
            if (!TextUtils.isEmpty(messageInput.getText())) {
                messageInput.setText("");
            }
            messageInput.setHint("请输入...");
            messageInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
            gifCancelText.setVisibility(View.GONE);
            setAitVisible(!TextUtils.isEmpty(chatType));
            Drawable b = activity.getResources().getDrawable(R.drawable.news_icon_write);
            b.setBounds(0, 0, b.getMinimumWidth(), b.getMinimumHeight());
            messageInput.setCompoundDrawables(b, null, null, null);
            messageInput.setCompoundDrawablePadding(CommonUtils.dpToPx(activity, 7));
            messageInput.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * Closes every panel and reports the bar height left over, which is only the quick-reply
     * strip's 38 dp or 0. keyboardVisible true hides the keyboard and sets modeHidden; false
     * leaves the keyboard and sets modeClosed. The second flag keeps panelContainer visible for a
     * panel switch and forces an editor reset, and leaving GIF mode always resets the editor.
     */
    public void updatePanelState(boolean keyboardVisible, boolean clearInput, boolean hideExtras) {
        if (clearInput) {
            panelContainer.setVisibility(View.VISIBLE);
            hideExtras = true;
        } else {
            panelContainer.setVisibility(View.GONE);
        }
        // Read before currentMode is overwritten below, so it reflects the mode being left.
        if (currentMode == modeGif) {
            hideExtras = true;
        }
        quickReplyListView.setVisibility(View.GONE);
        gifContainer.setVisibility(View.GONE);
        emoticonPicker.setVisibility(View.GONE);
        recordContainer.setVisibility(View.GONE);
        awakenInfoImage.setVisibility(View.GONE);
        if (keyboardVisible) {
            hideKeyboard();
            currentMode = modeHidden;
        } else {
            currentMode = modeClosed;
        }
        resetToolIcons(hideExtras);
        if (inputListener != null) {
            int totalHeight = 0;
            if (quickReplyRecycler != null && quickReplyRecycler.getVisibility() == View.VISIBLE) {
                totalHeight += CommonUtils.dpToPx(activity, 38);
            }
            inputListener.onPanelHeightChanged(totalHeight);
        }
    }


    /**
     * Does nothing for logged-out users. Panels close first unless GIF is open, because the GIF
     * search is typed into the input while its strip stays up; the keyboard is then shown after
     * the optional 200 ms.
     */
    public void showKeyboard(boolean useDelay) {
        if (!LoginHelper.isLoggedIn(activity)) {
            return;
        }
        if (currentMode != modeGif) {
            updatePanelState(false, false, false);
        }
        ApplicationManager.handler.postDelayed(() -> {
            if (!CommonUtils.isContextAlive(activity) || messageInput == null) {
                return;
            }
            CommonUtils.showKeyboard(messageInput);
            if (inputListener != null) {
                inputListener.scrollToBottom();
            }
        }, useDelay ? 200 : 0);
    }

    private void hideKeyboard() {
        try {
            CommonUtils.hideKeyboardForEdit(messageInput);
            messageInput.clearFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back closes the voice, emoji, reply or awaken panel, keeping the screen, or else dismisses
     * the red-packet popup; GIF mode is not handled here. Returns true when it consumed the press.
     */
    public boolean handleBackPress() {
        if (currentMode == modeVoice || currentMode == modeEmoji || currentMode == modeReply || currentMode == modeAwaken) {
            updatePanelState(true, false, false);
            return true;
        }
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Copies each picked image on a cached pool thread, applying its rotation, then sends each
     * resulting file on the UI thread as an image of type 0. imageLoading stays raised during the
     * copy so the picker buttons ignore taps. Null or empty input returns at once.
     */
    public void processImages(final List<String> imageUrls, final List<Integer> degrees) {
        if (imageUrls == null || imageUrls.size() <= 0) {
            return;
        }
        try {
            ApplicationManager.getInstance().executeInCachedPool(new Runnable() {
                List<String> result = new ArrayList<>();

                @Override
                public void run() {
                    if (!CommonUtils.isContextAlive(activity)) {
                        return;
                    }

                    imageLoading = true;
                    PhotoUtil photoUtil = new PhotoUtil();
                    if (result.size() > 0) {
                        result.remove(result.size() - 1);
                    }

                    // A missing rotation reuses the last one read: with three images and degrees
                    // [90], all three are rotated 90.
                    int degree = 0;
                    for (int i = 0; i < imageUrls.size(); i++) {
                        if (degrees != null && i < degrees.size()) {
                            degree = degrees.get(i);
                        }

                        String imgUrl = imageUrls.get(i);
                        // cacheNotebookPicture is called twice per image, once to test the result and
                        // once to keep it.
                        if (!TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(photoUtil.cacheNotebookPicture(imgUrl, degree, false))) {
                            String imgPath = photoUtil.cacheNotebookPicture(imgUrl, degree, false);
                            result.add(imgPath);
                        }
                    }
                    // Back on the UI thread the flag is cleared before sending, and paths whose
                    // file no longer exists are skipped.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageLoading = false;

                            for (String imgUrl : result) {
                                if (!TextUtils.isEmpty(imgUrl)) {
                                    File imgFile = new File(imgUrl);
                                    if (inputListener != null && imgFile.exists()) {
                                        inputListener.sendImage(imgFile, 0);
                                    }
                                }
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void refreshMembers(List<GroupMember> memberList, boolean addSelf) {
        updateMembers(memberList, addSelf, null, null);
    }

    /**
     * Adds members to the mention watcher's list when @ is enabled for this type. When nimId and
     * memberName are both non-empty it may also show the robot question guide.
     */
    public void updateMembers(List<GroupMember> memberList, boolean addSelf, String nimId, String memberName) {
        if (mentionWatcher != null) {
            mentionWatcher.addMembers(memberList, addSelf, TextUtils.equals(chatType, "CHAT_ROOM"));
        }
        if (!TextUtils.isEmpty(nimId) && !TextUtils.isEmpty(memberName)) {
            showRobotGuide(memberList, nimId, memberName);
        }
    }

    /**
     * Shows a random robot question under the input, at most three times in total as counted in
     * AppPreferences, and only when the member list is exactly that one member and the input holds
     * exactly one mention. The line joins the list title in grey with the question in bold blue
     * and hides itself after five seconds.
     */
    private void showRobotGuide(List<GroupMember> memberList, String nimId, String memberName) {
        boolean canGuide = isOnlyMember(nimId, memberList);
        int showCount = appSettings.getShownRobotQuestionCount();
        boolean atOnce = mentionWatcher.getMentionNames() != null && mentionWatcher.getMentionNames().size() == 1;

        if (canGuide && atOnce && showCount < 3) {
            InitRobotWrapper.InitRobotData robotData = appSettings.getInitRobotData();
            boolean hasRobotData = robotData != null && robotData.getGroup_question_list() != null
                    && robotData.getGroup_question_list().getTemplate_list() != null
                    && !robotData.getGroup_question_list().getTemplate_list().isEmpty();
            if (hasRobotData) {
                reportStat("view", -892);
                List<InitRobotWrapper.InitRobotQuestionBean> list = robotData.getGroup_question_list().getTemplate_list();
                int index = 0;
                // nextInt gives an index from 0 to size-1; with a single question it stays 0.
                if (list.size() > 1) {
                    index = new Random().nextInt(list.size());
                }
                if (index >= list.size()) {
                    index = 0;
                }
                InitRobotWrapper.InitRobotQuestionBean robotQuestion = list.get(index);
                robotGuideContainer.setVisibility(View.VISIBLE);
                SpannableStringUtils.SpannableBuilder builder = new SpannableStringUtils.SpannableBuilder();
                builder.append(robotData.getGroup_question_list().getTitle());
                builder.setForegroundColor(activity.getResources().getColor(R.color.color_666666));
                builder.append("  " + robotQuestion.getTitle());
                builder.setForegroundColor(activity.getResources().getColor(R.color.color_1e89f7));
                builder.setBold();
                robotGuideText.setText(builder.create());
                // The counter rises when the guide is shown, whether or not it is tapped.
                appSettings.setShownRobotQuestionCount(showCount + 1);
                ApplicationManager.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideRobotGuide();
                    }
                }, 5000);
                // A question with a link opens it as an app scheme, or in the web view when no
                // scheme handler takes it; without a link the question is sent as "@name question"
                // with the current mentions.
                robotGuideText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (robotGuideText == null || ClickFilter.isFastClick()) {
                            return;
                        }
                        if (!TextUtils.isEmpty(robotQuestion.getLink())) {
                            boolean isStart = CommonUtils.handleScheme(activity, robotQuestion.getLink());
                            if (!isStart) {
                                WebViewActivity.openWebView(activity, robotQuestion.getLink());
                            }
                        } else {
                            List<String> mentionList = new ArrayList<>();
                            if (mentionWatcher != null) {
                                mentionList = mentionWatcher.getMentionNames();
                            }
                            inputListener.sendText("@" + memberName + " " + robotQuestion.getTitle(), mentionList);
                        }
                        reportStat("click", -892);
                        hideRobotGuide();
                    }
                });
            }
        }
    }

    private void hideRobotGuide() {
        if (!CommonUtils.isContextAlive(activity)) {
            return;
        }
        if (robotGuideContainer != null) {
            robotGuideContainer.setVisibility(View.GONE);
        }
    }

    /**
     * True only for a one-element list whose member's nim_account_id is non-empty and equals
     * nimId.
     */
    private boolean isOnlyMember(String nimId, List<GroupMember> memberList) {
        if (memberList.size() == 1) {
            GroupMember m = memberList.get(0);
            return m != null && !TextUtils.isEmpty(m.nim_account_id) && !TextUtils.isEmpty(nimId) && TextUtils.equals(m.nim_account_id, nimId);
        }
        return false;
    }

    /**
     * Clearing the text also fires the text watchers, so the send style and GIF suggestions
     * update; mention state is reset separately.
     */
    public void clearInput() {
        if (messageInput != null) {
            messageInput.setText("");
            if (mentionWatcher != null) {
                mentionWatcher.reset();
            }
        }
    }

    /**
     * Passes no view, so the send exemption for reply-locked chats does not apply.
     */
    private boolean checkRestricted() {
        return isInputBlocked(null);
    }

    /**
     * Returns true when an action must be stopped, after showing the reason. Three checks run in
     * order: a logged-out user in CHAT_ROOM gets a login request; a logged-in private chat with
     * replyLocked allows only the send button and shows a toast otherwise; a logged-in group chat
     * that requires a bound phone and lacks one opens BindPhoneDialog. Logged-out users outside
     * CHAT_ROOM pass, since the later checks need a login.
     */
    private boolean isInputBlocked(View clickedView) {
        if (!LoginHelper.isLoggedIn(activity)) {
            if (TextUtils.equals(chatType, "CHAT_ROOM")) {
                updatePanelState(false, false, false);
                // Without a ChatModuleCallback no login can be requested, and the action is let
                // through.
                if (inputListener instanceof ChatModuleCallback) {
                    ((ChatModuleCallback) inputListener).requestLogin();
                    return true;
                }
            }
        }

        if (LoginHelper.isLoggedIn(activity)
                && TextUtils.isEmpty(chatType)
                && replyLocked) {
            boolean isSend = clickedView != null && clickedView.getId() == R.id.tv_send;
            if (!isSend) {
                CommonUtils.showToast("双方回复后才能使用");
                updatePanelState(false, false, false);
                return true;
            }
        }

        if (!TextUtils.isEmpty(chatType) && LoginHelper.isLoggedIn(activity)) {
            boolean needBind = AppPreferences.getInstance(activity).isNeedBindPhone();
            boolean boundSuccess = UserPrefs.getInstance(activity).getBindPhoneStatus() == 1;
            if (needBind && !boundSuccess) {
                updatePanelState(false, false, false);
                reportStat("view", -43070);
                new BindPhoneDialog(activity).show();
                return true;
            }
        }
        return false;
    }

    /**
     * Same payload as the -4372 entry event, sent as a click.
     */
    public void reportSendClick() {
        JSONObject object = new JSONObject();
        try {
            String type = CommonUtils.getGroupTypeCode(chatType, roomSource, roomTag);
            object.put("chat_type", type);
            if (!TextUtils.isEmpty(groupId)) {
                object.put("groupid", groupId + "");
            }
            if (memberNumber != 0) {
                object.put("membernumber", memberNumber + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.report("click", -4372L, 35, 0, "", object.toString());
    }

    /**
     * Panel buttons first run checkRestricted, so login and phone-binding rules apply to them;
     * send uses isInputBlocked with its own view, while reply, awaken info, guide close, confirm
     * and appeal skip the check.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btn_emoji:
                if (checkRestricted()) {
                    return;
                }
                switchMode(modeEmoji);
                return;
            case R.id.tv_gif_cancel:
                if (checkRestricted()) {
                    return;
                }
                // Leaves GIF mode without hiding the keyboard and restores the normal editor.
                updatePanelState(false, false, true);
                break;
            case R.id.rl_gif:
                if (checkRestricted()) {
                    return;
                }
                // The keyboard is shown right after because the GIF search is typed into the
                // input.
                switchMode(modeGif);
                showKeyboard(false);
                reportEventWithMember("click", -4348L);
                break;
            case R.id.btn_mic:
                if (checkRestricted()) {
                    return;
                }
                switchMode(modeVoice);
                EventReporter.report("click", -4345L, 35, 0, "", "");
                break;
            case R.id.btn_image:
                if (checkRestricted()) {
                    return;
                }
                if (imageLoading || !CommonUtils.isContextAlive(activity)) {
                    return;
                }
                EventReporter.report("click", -4341L, 35, 0, "", "");
                // Camera and storage permissions are both needed before the picker opens, allowing
                // up to 9 pictures; a refusal shows a dialog whose button opens the app's
                // settings.
                if (NetworkUtils.hasPermission(activity, Manifest.permission.CAMERA)
                        && NetworkUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Intent intent = new Intent(activity, DealImageActivity.class);
                    intent.putExtra("actionType", 6);
                    intent.putExtra("canselectPicNums", 9);
                    activity.startActivityForResult(intent, REQUEST_IMAGE);
                } else {
                    NetworkUtils.requestPermissions((FragmentActivity) activity, new PermissionCallback() {
                        @Override
                        public void onResult(boolean result) {
                            super.onResult(result);

                            if (result) {
                                Intent intent = new Intent(activity, DealImageActivity.class);
                                intent.putExtra("actionType", 6);
                                intent.putExtra("canselectPicNums", 9);
                                activity.startActivityForResult(intent, REQUEST_IMAGE);
                            } else {
                                NoticeDialog dialog = new NoticeDialog(activity);
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setTitleVisible(false);
                                dialog.setMessage("我们需要获取您的照相机权限,否则您可能无法正常使用星河资讯");
                                dialog.setPositiveButton("确定", R.color.blue, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        NetworkUtils.openAppSettings(activity);
                                    }
                                });
                                dialog.show();
                            }
                        }
                    }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            case R.id.btn_photo:
                if (checkRestricted()) {
                    return;
                }
                // The photo button adds a fast-click filter and passes actionType 1; otherwise it
                // matches the image button.
                if (ClickFilter.isFastClick()) {
                    return;
                }
                if (imageLoading || !CommonUtils.isContextAlive(activity)) {
                    return;
                }
                EventReporter.report("click", -4346L, 35, 0, "", "");
                if (NetworkUtils.hasPermission(activity, Manifest.permission.CAMERA)
                        && NetworkUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Intent intent = new Intent(activity, DealImageActivity.class);
                    intent.putExtra("actionType", 1);
                    intent.putExtra("canselectPicNums", 9);
                    activity.startActivityForResult(intent, REQUEST_IMAGE);
                } else {
                    NetworkUtils.requestPermissions((FragmentActivity) activity, new PermissionCallback() {
                        @Override
                        public void onResult(boolean result) {
                            super.onResult(result);

                            if (result) {
                                Intent intent = new Intent(activity, DealImageActivity.class);
                                intent.putExtra("actionType", 1);
                                intent.putExtra("canselectPicNums", 9);
                                activity.startActivityForResult(intent, REQUEST_IMAGE);
                            } else {
                                NoticeDialog dialog = new NoticeDialog(activity);
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setTitleVisible(false);
                                dialog.setMessage("我们需要获取您的照相机权限,否则您可能无法正常使用星河资讯");
                                dialog.setPositiveButton("确定", R.color.blue, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        NetworkUtils.openAppSettings(activity);
                                    }
                                });
                                dialog.show();
                            }
                        }
                    }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            case R.id.btn_redp:
                if (checkRestricted()) {
                    return;
                }
                // Red packets need a group, so without a group id nothing opens.
                if (!CommonUtils.isContextAlive(activity) || TextUtils.isEmpty(groupId)) {
                    return;
                }
                EventReporter.report("click", -4343L, 35, 0, "", "");
                SendRedPacketActivity.start(activity, groupId, chatType);
                break;
            case R.id.tv_send:
                // Send is ignored in GIF mode, where the text is a search keyword, and for empty
                // or whitespace-only text; the trimmed text goes out with the mention watcher's
                // names, or an empty list when @ is off.
                if (inputListener == null) {
                    return;
                }
                if (currentMode == modeGif) {
                    return;
                }
                if (ClickFilter.isFastClick()) {
                    return;
                }
                // The clicked view is passed so that reply-locked private chats can still send.
                if (isInputBlocked(view)) {
                    return;
                }
                String sendMsg = messageInput.getText().toString().trim();
                if (TextUtils.isEmpty(sendMsg)) {
                    return;
                }
                reportSendClick();
                List<String> mentionList = new ArrayList<>();
                if (mentionWatcher != null) {
                    mentionList = mentionWatcher.getMentionNames();
                }
                inputListener.sendText(sendMsg, mentionList);
                break;
            case R.id.iv_ait:
                if (checkRestricted()) {
                    return;
                }
                showAitPicker();
                reportStat("click", -91);
                break;
            case R.id.rl_awaken_container:
                if (checkRestricted()) {
                    return;
                }
                switchMode(modeAwaken);
                break;
            // With stored quick replies the list is refreshed and the reply panel opens; with
            // none, the tips dialog opens instead so replies can be added.
            case R.id.btn_reply:
                if (ClickFilter.isFastClick()) {
                    return;
                }
                if (hasQuickReplies()) {
                    showQuickReplyList();
                    switchMode(modeReply);
                } else {
                    toggleReplyDialog();
                }
                break;
            case R.id.iv_awaken_info:
                // The group id, or an empty string, is formatted into a fixed page address.
                // setWakeUpLaunch replaces this view's click listener, so after it runs this
                // branch no longer fires.
                String param = "https://task.example/groupRecall.html?is_full_screen=1&group_id=%1$s";
                WebViewActivity.openWebView(activity, !TextUtils.isEmpty(groupId) ? String.format(param, groupId) : String.format(param, ""));
                JSONObject object = new JSONObject();
                try {
                    if (TextUtils.equals(chatType, "FAMILY_GROUP")) {
                        object.put("awakesource", "0");
                    } else if (TextUtils.equals(chatType, "POI_GROUP")) {
                        object.put("awakesource", "1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventReporter.report("click", -4347L, 35, 0, "", object.toString());
                break;
            case R.id.iv_close_guide:
                hideRobotGuide();
                break;
            // The AitGuideDialog was built with this panel as its click listener, so its confirm
            // button lands here; outside CHAT_ROOM it opens member selection with request code
            // 3001.
            case R.id.tv_confirm:
                if (memberSelectDialog != null) {
                    if (!TextUtils.equals(chatType, "CHAT_ROOM")) {
                        SelectTeamMemberActivity.start(activity, groupId, chatType, isAdmin, true, TextUtils.equals("EE", roomSource), 3001, selectedTeamTag);
                    }
                    memberSelectDialog.dismiss();
                }
                break;
            case R.id.tv_appeal:
                if (ClickFilter.isFastClick()) {
                    return;
                }
                EventReporter.report("click", -4371L, 35, 0, "", "");
                // The dialog hands back a reason and description, which are submitted as an appeal
                // for this group; the outcome is only shown as a toast.
                AppealReasonDialog reasonDialog = new AppealReasonDialog(activity, new AppealReasonDialog.OnReasonSubmitListener() {
                    @Override
                    public void onSubmit(String reason, String desc) {
                        GroupChatApi.submitAppeal(activity, reason, desc, 1, "", "", "", groupId, chatType, new NetRequestHelper.ContextCallback<NetResponse>(activity) {
                            @Override
                            public void onSuccess(@NonNull NetResponse responseBody) {
                                CommonUtils.showToast("申诉成功");
                            }

                            @Override
                            public void onFail(@NonNull NetResponse responseBody) {
                                CommonUtils.showToast(responseBody.desc);
                            }

                            @Override
                            public void onError(VolleyError error) {
                                CommonUtils.showResToast(R.string.net_error);
                            }
                        });
                    }
                });
                reasonDialog.show();
                break;
        }
    }

    /**
     * In CHAT_ROOM the guide dialog appears every time. Elsewhere it appears on the first @ tap
     * for each group, recorded in AppPreferences, and later taps open member selection directly.
     * Panels and keyboard are closed afterwards in every case.
     */
    private void showAitPicker() {
        if (memberSelectDialog == null) {
            memberSelectDialog = new AitGuideDialog(activity, TextUtils.equals(chatType, "CHAT_ROOM"), this);
        }
        if (TextUtils.equals(chatType, "CHAT_ROOM")) {
            memberSelectDialog.show();
        } else {
            List<String> guides = appSettings.getShownAtGuideList();
            if (guides != null && guides.contains(groupId)) {
                SelectTeamMemberActivity.start(activity, groupId, chatType, isAdmin, true, TextUtils.equals("EE", roomSource), 3001, selectedTeamTag);
            } else {
                memberSelectDialog.show();
                appSettings.addShownAtGuide(groupId);
            }
        }
        updatePanelState(true, false, false);
    }

    /**
     * Called by the emoticon picker. "/DEL" becomes a delete key press so the field deletes as
     * backspace would; any other code replaces the current selection, or is inserted at the
     * cursor, and the text watcher then renders it as an emoji.
     */
    @Override
    public void onEmojiSelected(String emojiCode) {
        if (messageInput == null) {
            return;
        }
        Editable editable = messageInput.getText();
        if (emojiCode.equals("/DEL")) {
            messageInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            int start = messageInput.getSelectionStart();
            int end = messageInput.getSelectionEnd();
            start = start < 0 ? 0 : start;
            editable.replace(start, start >= 0 ? end : 0, emojiCode);
        }
    }

    /**
     * Called by the mention watcher to insert text at a given index; the keyboard is brought up
     * after 200 ms so typing can continue.
     */
    @Override
    public void replaceRange(String searchStr, int insertIndex, int replaceLength) {
        if (messageInput == null) {
            return;
        }
        showKeyboard(true);
        messageInput.getEditableText().insert(insertIndex, searchStr);
    }

    /**
     * Called by the mention watcher to delete text from deleteIndex; the end is deleteIndex +
     * replaceLength - 1, so deleteIndex 4 with replaceLength 5 removes indices 4 to 7.
     */
    @Override
    public void setSelectionRange(int deleteIndex, int replaceLength) {
        if (messageInput == null) {
            return;
        }
        showKeyboard(true);
        messageInput.getEditableText().replace(deleteIndex, deleteIndex + replaceLength - 1, "");
    }

    /**
     * Stored for member selection; if @ is enabled the watcher allows invites only for "EE" rooms
     * and the mention-all option only for admins.
     */
    public void setAdminFlag(boolean adminFlag) {
        isAdmin = adminFlag;
        if (mentionWatcher != null) {
            mentionWatcher.setAllowInvite(TextUtils.equals("EE", roomSource));
            mentionWatcher.setAllowAll(adminFlag);
        }
    }

    /**
     * A non-empty notice swaps the input row for the mute banner. The exact text "全员禁言中" is shown
     * alone; any other text gets a trailing comma and an underlined appeal link, and reports its
     * view event on every call.
     */
    public void setMuteInfo(String info) {
        if (TextUtils.isEmpty(info)) {
            muteContainer.setVisibility(View.GONE);
            messageInput.setVisibility(View.VISIBLE);
            actionList.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
        } else {
            messageInput.setVisibility(View.GONE);
            actionList.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            muteContainer.setVisibility(View.VISIBLE);
            muteText.setVisibility(View.VISIBLE);
            if (TextUtils.equals("全员禁言中", info)) {
                muteText.setText(info);
                appealText.setVisibility(View.GONE);
            } else {
                muteText.setText(info + "，");
                appealText.setVisibility(View.VISIBLE);
                EventReporter.report("view", -4371L, 35, 0, "", "");
                appealText.setText("点此申诉");
                appealText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            }
        }
    }

    /**
     * Re-runs applyChatType, which resets the whole button layout, so the effects of setOwnerMode
     * and setRedPacketHidden must be applied again after it.
     */
    public void setChatType(String cType) {
        this.chatType = cType;
        if (this.chatType == null) {
            this.chatType = "";
        }
        applyChatType(this.chatType);
        if (mentionWatcher != null) {
            mentionWatcher.setGroupId(this.chatType);
        }
    }

    /**
     * Owners get the reply button and lose the quick-reply strip; showQuickReplies also checks
     * ownerMode, so a late response does not bring the strip back.
     */
    public void setOwnerMode(boolean owner) {
        ownerMode = owner;
        if (ownerMode) {
            replyButton.setVisibility(View.VISIBLE);
            quickReplyRecycler.setVisibility(View.GONE);
        } else {
            replyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the saved list from AppPreferences; null or empty means none.
     */
    private boolean hasQuickReplies() {
        List<QuickReplyBean> list = appSettings.getQuickReplyList();
        return list != null && list.size() > 0;
    }

    private void toggleReplyDialog() {
        if (quickReplyDialog == null) {
            quickReplyDialog = new QuickReplyTipsDialog(activity);
        }
        if (quickReplyDialog.isShowing()) {
            quickReplyDialog.dismiss();
        } else {
            quickReplyDialog.show();
        }
    }

    /**
     * The adapter, footer and click handler are set up on first use, and every call reloads the
     * saved replies. The footer is added before setAdapter, which ListView requires on older
     * platforms.
     */
    private void showQuickReplyList() {
        if (quickReplyListAdapter == null) {
            quickReplyListAdapter = new QuickReplyAdapter(activity);
            quickReplyListView.addFooterView(createQuickReplyFooter());
            quickReplyListView.setAdapter(quickReplyListAdapter);
            quickReplyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions past the adapter's last item, such as the footer's, are logged
                    // instead of sent.
                    if (position >= 0 && position <= quickReplyListAdapter.getCount() - 1) {
                        if (ClickFilter.isFastClick()) {
                            return;
                        }
                        QuickReplyBean item = quickReplyListAdapter.getQuickReply(position);
                        if (item == null) {
                            return;
                        }
                        String message = item.content;
                        if (TextUtils.isEmpty(message)) {
                            CommonUtils.showToastCompat(activity, "消息不能为空");
                            return;
                        }
                        inputListener.sendText(message, null);
                    } else {
                        MLog.e("下标越界");
                    }
                }
            });
        }
        List<QuickReplyBean> replies = appSettings.getQuickReplyList();
        quickReplyListAdapter.setQuickReplies(replies);
    }

    /**
     * The footer opens the quick-reply tips dialog, so phrases can be added from the end of the
     * list.
     */
    private View createQuickReplyFooter() {
        View view = LayoutInflater.from(activity).inflate(R.layout.lv_item_layout_quick_reply, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleReplyDialog();
            }
        });
        TextView tv = view.findViewById(R.id.tv_quick_reply);
        Drawable d = activity.getResources().getDrawable(R.drawable.news_icon_write_blue);
        tv.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        tv.setCompoundDrawablePadding(CommonUtils.dpToPx(activity, 3));
        tv.setText("添加常用语句");
        tv.setTextSize(16);
        tv.setTextColor(activity.getResources().getColor(R.color.color_1e89f7));
        return view;
    }

    public void setGroupId(String gid) {
        this.groupId = gid;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Null input changes nothing. free 1 shows the awaken tag and 0 hides it, while other values
     * leave it as is. The card image and its click target come from the server data, and the new
     * listener replaces the one set in initGifPanel.
     */
    public void setWakeUpLaunch(final GroupInfo.WakeUpLaunch awaken) {
        if (awaken == null) {
            return;
        }
        if (awaken.free == 1) {
            awakenTag.setVisibility(View.VISIBLE);
        } else if (awaken.free == 0) {
            awakenTag.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(awaken.image)) {
            awakenInfoImage.setImageUrl(awaken.image, R.drawable.im_img_huanxing);
        }
        awakenInfoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isStart = CommonUtils.handleScheme(activity, awaken.url);
                if (!isStart) {
                    WebViewActivity.openWebView(activity, awaken.url);
                }
                JSONObject object = new JSONObject();
                try {
                    if (TextUtils.equals(chatType, "FAMILY_GROUP")) {
                        object.put("awakesource", "0");
                    } else if (TextUtils.equals(chatType, "POI_GROUP")) {
                        object.put("awakesource", "1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventReporter.report("click", -4347L, 35, 0, "", object.toString());
            }
        });
    }

    /**
     * Opens the voice panel only when it is not already open, since switchMode on the open mode
     * would close it.
     */
    public void showVoicePanel() {
        if (!LoginHelper.isLoggedIn(activity)) {
            return;
        }
        if (currentMode != modeVoice) {
            switchMode(modeVoice);
        }

    }

    /**
     * Opens the @ guide once per group and for at most three groups in all, as counted in
     * AppPreferences.
     */
    public void showAitGuide(String gid) {
        List<String> shownGroupList = appSettings.getShownReplyDialogList();
        boolean canShow = true;
        if (shownGroupList != null && shownGroupList.size() >= 3) {
            canShow = false;
        }
        if (canShow && (shownGroupList == null || !shownGroupList.contains(gid))) {
            showAitPicker();
            appSettings.addShownReplyDialog(gid);
        }
    }

    public void showPoiGreet(final String chatTypeArg, final String userId, final String memberName) {
        InitInfoBean.InitInfoDataBean initInfo = appSettings.getInitInfoData();
        if (initInfo == null || initInfo.poi_say_hello == null || initInfo.poi_say_hello.isEmpty()) {
            return;
        }
        // Cancels the previous row's timer so the six seconds start again for this row.
        ApplicationManager.handler.removeCallbacks(hideGreetTask);
        List<String> greetStrings = new ArrayList<>();
        greetStrings.add("@" + memberName);
        greetStrings.addAll(initInfo.poi_say_hello);
        ViewIndexListener listener = new ViewIndexListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (inputListener != null) {
                    EventReporter.report("click", -6011L, 35, 0, "", "");
                    clearInput();
                    if (mentionWatcher != null) {
                        mentionWatcher.reset();
                    }
                    List<String> mentionList = new ArrayList<>();
                    mentionList.add(userId);

                    String msg = "@" + memberName + " " + greetAdapter.getItems().get(position);
                    inputListener.sendText(msg, mentionList);
                    if (inputListener instanceof GroupMemberCallback) {
                        ((GroupMemberCallback) inputListener).onGreetSent(chatTypeArg, greetAdapter.getItems().get(position));
                    }
                    greetContainer.setVisibility(View.GONE);
                }
            }
        };
        greetAdapter = new PoiGreetAdapter(activity, listener);
        greetCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                greetContainer.setVisibility(View.GONE);
            }
        });
        greetRecycler.setAdapter(greetAdapter);
        greetContainer.setVisibility(View.VISIBLE);
        greetAdapter.setItems(greetStrings);
        ApplicationManager.handler.postDelayed(hideGreetTask, 6000);
    }

    /**
     * The new-red-packet popup shows once per panel when the count is positive. Otherwise, with
     * unread packets and no popup open, the reminder appears every time if isShowRp is set;
     * without it, only if the user has never closed a reminder and none has appeared in this panel
     * yet.
     */
    public void showRedPacketRemind(int newRedPacketCount, int unreadCount, String rpImId, String groupName, boolean isShowRp) {
        if (tipPopup == null) {
            tipPopup = new RedPacketRemindWindow(activity);
            tipPopup.setListener(ChatInputPanel.this);
        }
        if (newRedPacketCount > 0 && !emojiTipShown) {
            tipPopup.showPacket(dividerView, newRedPacketCount);
            emojiTipShown = true;
        } else if (unreadCount > 0) {
            if (tipPopup.isShowing()) {
                return;
            }
            if (isShowRp) {
                tipPopup.showRemind(dividerView, rpImId, groupName);
            } else {
                if (appSettings.getCloseRemindCount() >= 1 || tipShownLater) {
                    return;
                }
                tipPopup.showRemind(dividerView, rpImId, groupName);
                tipShownLater = true;
            }
        }
    }

    /**
     * Forwards a popup click to a GroupMemberCallback host, which handles it and hides the
     * reminder.
     */
    @Override
    public void onSendPacket() {
        if (inputListener == null) {
            return;
        }
        if (inputListener instanceof GroupMemberCallback) {
            ((GroupMemberCallback) inputListener).onRemindClick();
            ((GroupMemberCallback) inputListener).hideRemind();
        }
    }

    /**
     * Prefills the input to remind a member: panels close, the input and mentions are cleared, the
     * member is registered with the mention watcher, and teamTag is written into the emptied field
     * with the cursor at its end so the user can keep typing.
     */
    @Override
    public void onSendRemind(String nimAccountId, String memberName, String teamTag) {
        updatePanelState(false, false, false);
        if (inputListener != null && inputListener instanceof GroupMemberCallback) {
            ((GroupMemberCallback) inputListener).hideRemind();
        }
        if (inputListener != null) {
            clearInput();
            if (mentionWatcher != null) {
                mentionWatcher.reset();
            }
            List<GroupMember> list = new ArrayList<>();
            GroupMember member = new GroupMember();
            member.nim_account_id = nimAccountId;
            member.member_name = memberName;
            list.add(member);
            refreshMembers(list, true);
            String message = messageInput.getText().toString() + teamTag;
            messageInput.setText(message);
            messageInput.setSelection(message.length());
        }
    }

    public void hideRemindWindow() {
        if (tipPopup != null) {
            tipPopup.dismiss();
        }
    }

    /**
     * Loads one page of GIFs: type 1 searches for the keyword, any other type fetches the hot
     * list. It first records its arguments for paging and sets hasMoreGifs false until a response
     * says otherwise. search true marks an inline suggestion from ordinary typing, which shows no
     * spinner and hides the strip on empty results or failure; false is the GIF panel, which shows
     * a spinner and an empty or error message instead.
     */
    private void loadGifs(final int type, final int page, String keyword, final boolean search) {
        gifType = type;
        gifPage = page;
        this.gifKeyword = keyword;
        hasMoreGifs = false;
        gifSearchFlag = search;
        gifEmptyText.setVisibility(View.GONE);
        if (!search) {
            startLoading();
        }
        if (type == 1) {
            GroupChatApi.searchGifs(activity, keyword, page, new NetRequestHelper.NetCallback<GifSpaceResultBean>() {
                @Override
                public void onSuccess(GifSpaceResultBean entity) {
                    if (!search) {
                        stopLoading();
                    }
                    // Status 0 counts as success; any other status is handled like a failure.
                    if (entity.status == 0) {
                        if (searchGifList == null) {
                            searchGifList = new ArrayList<>();
                        }
                        if (gifList != null) {
                            gifList.clear();
                        }
                        if (page == 1) {
                            searchGifList.clear();
                        }
                        if (entity.pagination != null) {
                            // More pages exist while total_count exceeds count times page: with 95
                            // items at 20 per page, page 4 covers 80 and allows another load,
                            // while page 5 covers 100 and stops.
                            hasMoreGifs = entity.pagination.total_count > entity.pagination.count * page;
                        }
                        searchGifList.addAll(entity.data);
                        gifAdapter.setData(searchGifList, type);
                        if (searchGifList.isEmpty()) {
                            if (search) {
                                gifContainer.setVisibility(View.GONE);
                                gifRecycler.setVisibility(View.GONE);
                            } else {
                                gifRecycler.setVisibility(View.GONE);
                                gifEmptyText.setVisibility(View.VISIBLE);
                                gifEmptyText.setText(R.string.search_gif_empty);
                            }
                        } else {
                            gifEmptyText.setVisibility(View.GONE);
                            // A suggestion that returns after the input was cleared is not shown,
                            // and in the GIF panel results stay hidden if the container was closed
                            // meanwhile.
                            if (search) {
                                if (TextUtils.isEmpty(messageInput.getText())) {
                                    gifContainer.setVisibility(View.GONE);
                                    return;
                                }
                            } else {
                                if (gifContainer.getVisibility() == View.GONE) {
                                    return;
                                }
                            }
                            gifRecycler.setVisibility(View.VISIBLE);
                            gifContainer.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (search) {
                            gifContainer.setVisibility(View.GONE);
                            gifRecycler.setVisibility(View.GONE);
                        } else {
                            // Only a failed first page replaces the list with the empty message; a
                            // failed later page leaves the loaded items visible.
                            if (page == 1) {
                                gifRecycler.setVisibility(View.GONE);
                                gifEmptyText.setVisibility(View.VISIBLE);
                                gifEmptyText.setText(R.string.search_gif_empty);
                            }
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // Suggestion failures simply hide the strip, with no message.
                    if (search) {
                        gifContainer.setVisibility(View.GONE);
                        gifRecycler.setVisibility(View.GONE);
                    } else {
                        stopLoading();
                        if (page == 1) {
                            gifRecycler.setVisibility(View.GONE);
                            gifEmptyText.setVisibility(View.VISIBLE);
                            gifEmptyText.setText(R.string.server_error);
                        }
                    }
                }
            });
        } else {
            GroupChatApi.fetchHotGifs(activity, page, new NetRequestHelper.NetCallback<GifSpaceResultBean>() {
                @Override
                public void onSuccess(GifSpaceResultBean entity) {
                    stopLoading();
                    if (entity.status == 0) {
                        if (gifList == null) {
                            gifList = new ArrayList<>();
                        }
                        if (searchGifList != null) {
                            searchGifList.clear();
                        }
                        if (page == 1) {
                            gifList.clear();
                        }
                        if (entity.pagination != null) {
                            hasMoreGifs = entity.pagination.total_count > entity.pagination.count * page;
                        }
                        gifList.addAll(entity.data);
                        gifAdapter.setData(gifList, type);
                        // An empty hot list shows the no-data text, unlike failures, which show
                        // the server error text.
                        if (gifList.isEmpty()) {
                            gifRecycler.setVisibility(View.GONE);
                            gifEmptyText.setVisibility(View.VISIBLE);
                            gifEmptyText.setText(R.string.noData);
                        } else {
                            gifEmptyText.setVisibility(View.GONE);
                            gifRecycler.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (page == 1) {
                            gifRecycler.setVisibility(View.GONE);
                            gifEmptyText.setVisibility(View.VISIBLE);
                            gifEmptyText.setText(R.string.server_error);
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    stopLoading();
                    if (page == 1) {
                        gifRecycler.setVisibility(View.GONE);
                        gifEmptyText.setVisibility(View.VISIBLE);
                        gifEmptyText.setText(R.string.server_error);
                    }
                }
            });
        }
    }

    /**
     * The drawable is fetched again if the cached reference is missing, then animated while the
     * spinner is visible.
     */
    private void startLoading() {
        if (loadingAnimation == null) {
            loadingAnimation = (AnimationDrawable) gifLoadingImage.getDrawable();
        }
        loadingAnimation.start();
        gifLoadingImage.setVisibility(View.VISIBLE);
    }

    private void stopLoading() {
        if (loadingAnimation == null) {
            loadingAnimation = (AnimationDrawable) gifLoadingImage.getDrawable();
        }
        loadingAnimation.stop();
        gifLoadingImage.setVisibility(View.GONE);
    }

    /**
     * Locking hides the reply button and quick-reply strip; unlocking shows nothing again, and
     * showQuickReplies keeps the strip hidden while locked.
     */
    public void setReplyLocked(boolean isReplyLocked) {
        replyLocked = isReplyLocked;
        if (replyLocked) {
            replyButton.setVisibility(View.GONE);
            quickReplyRecycler.setVisibility(View.GONE);
        }

    }

    /**
     * Passed on to SelectTeamMemberActivity whenever @ opens member selection.
     */
    public void setSelectedTeamTag(String tag) {
        selectedTeamTag = tag;
    }

    /**
     * Marks the panel resumed and sends any view events held back because they arrived earlier:
     * the entry statistics once room info exists, and the quick-reply strip view once the strip is
     * visible.
     */
    public void onResume() {
        isResumed = true;
        if (!greetingSent && memberNumber != -1) {
            if (aitButton != null && aitButton.getVisibility() == View.VISIBLE) {
                reportStat("view", -91);
            }
            reportChatStats(memberNumber);
            if (TextUtils.equals(chatType, "COMMUNICATE_GROUP") || TextUtils.equals(chatType, "CHAT_ROOM")) {
                reportEventWithMember("view", -4348L);
            }
            greetingSent = true;
        }
        if (!quickReplyTracked && quickReplyRecycler != null && quickReplyRecycler.getVisibility() == View.VISIBLE) {
            JSONObject object = new JSONObject();
            try {
                String type = CommonUtils.getGroupTypeCode(chatType, roomSource, roomTag);
                object.put("chat_type", type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            EventReporter.report("view", -4354L, 35, 0, "", object.toString());
            quickReplyTracked = true;
        }
    }

    /**
     * True hides the red-packet button. False does not show it again.
     */
    public void setRedPacketHidden(boolean hidden) {
        // applyChatType makes the button visible again, so hiding it must come after any
        // setChatType call.
        redPacketHidden = hidden;
        if (redPacketHidden) {
            redPacketButton.setVisibility(View.GONE);
        }

    }
}
