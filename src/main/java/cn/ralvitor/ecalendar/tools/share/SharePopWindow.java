/*
 * Bottom-anchored sharing dialog that shows up to three horizontal lists: share channels, recent
 * chat contacts and extra actions, picked by the style string given to the constructor. Callers
 * set content, stats and per-channel status values on the dialog and its public shareManager, then
 * call show(). show() registers for EventBus, builds one processor per channel from the status map
 * and refreshes the tip text. Tapping a channel dismisses the dialog, fills invite-code
 * placeholders and hands the share to shareManager or a direct helper, while chosen contacts go to
 * ShareDispatcher or a caller listener. Processor callbacks post numbered messages to uiHandler on
 * the main thread, which drives the loading dialog, toasts, the caller's ShareCallback and the
 * share-task reward request.
 */
package cn.ralvitor.ecalendar.tools.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvitor.ecalendar.bean.gson.coin.RecentContactsResultBean;
import cn.ralvitor.ecalendar.chatroom.util.ImMessageUtil;
import cn.ralvitor.ecalendar.common.AnalyticsUtils;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.SpaceItemDecoration;
import cn.ralvitor.ecalendar.common.share.activitys.RecentChatListActivity;
import cn.ralvitor.ecalendar.eventbus.event.TaskCompletedEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sign.CheckinManager;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.ViewIndexListener;
import cn.ralvitor.ecalendar.tools.coin.CoinLoginHelper;
import cn.ralvitor.ecalendar.tools.life.ContactsActivity;
import cn.ralvitor.ecalendar.tools.share.ShareActionResources.ActionClickListener;
import cn.ralvitor.ecalendar.tools.share.channel.ClipboardShare;
import cn.ralvitor.ecalendar.tools.share.channel.LifeShare;
import cn.ralvitor.ecalendar.tools.share.channel.QqAltShare;
import cn.ralvitor.ecalendar.tools.share.channel.QqShare;
import cn.ralvitor.ecalendar.tools.share.channel.QzoneShare;
import cn.ralvitor.ecalendar.tools.share.channel.ShareProcessor;
import cn.ralvitor.ecalendar.tools.share.channel.SmsShare;
import cn.ralvitor.ecalendar.tools.share.channel.SystemTextShare;
import cn.ralvitor.ecalendar.tools.share.channel.WeiboShare;
import cn.ralvitor.ecalendar.tools.share.channel.WxAltShare;
import cn.ralvitor.ecalendar.tools.share.channel.WxShare;
import cn.ralvitor.ecalendar.tools.share.contacts.ShareContactsAdapter;
import cn.ralvitor.ecalendar.tools.share.contacts.SharePlatformAdapter;
import cn.ralvitor.ecalendar.tools.share.contacts.listener.ContactSelectionListener;
import cn.lannenia.story.R;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePopWindow extends Dialog implements View.OnClickListener {
    /**
     * Style values are compared in initViews, loadRecentContacts and updateShareTips; a value
     * matching none of the six takes the default branch in initViews, which builds and shows all
     * three sections.
     */
    public static final String PLATFORM_STYLE = "PlatformStyle";
    public static final String CONTACT_STYLE = "ContactStyle";
    public static final String OTHER_STYLE = "OtherStyle";
    public static final String PLATFORM_AND_CONTACT_STYLE = "PlatformAndContactStyle";
    public static final String PLATFORM_AND_OTHER_STYLE = "PlatformAndOtherStyle";
    public static final String CONTACT_AND_OTHER_STYLE = "ContactAndOtherStyle";
    public static String sharePath;
    
    /**
     * Share categories are kept in shareCategory and passed on to ShareDispatcher,
     * ContactsActivity and RecentChatListActivity; within this class only SHARE_GROUP_INFO changes
     * how recent contacts are loaded.
     */
    public static final String SHARE_THEME = "ShareTheme";
    public static final String SHARE_COMMON = "ShareCommon";
    public static final String SHARE_URL = "ShareUrl";
    public static final String SHARE_IMAGE = "ShareImage";
    public static final String SHARE_VIDEO = "ShareVideo";
    public static final String SHARE_QUES = "ShareQues";
    public static final String SHARE_GROUP_INFO = "ShareGroupInfo";

    /**
     * Holds the include that contains the extra-actions list; it is set only when initOtherOptions
     * runs.
     */
    private View otherOptionsView;
    private RecyclerView contactsRecycler;
    private RecyclerView platformRecycler;
    private RecyclerView otherRecycler;
    private ShareContactsAdapter contactsAdapter;
    private SharePlatformAdapter platformAdapter;
    private SharePlatformAdapter otherAdapter;
    private LinearLayout layoutMain;
    private LinearLayout llMore;
    private LinearLayout llContacts;
    private LinearLayout llPlatform;
    private LinearLayout llOther;
    private LinearLayout llRoot;
    private ImageView ivShareTips;
    /**
     * When set, the OK button passes the selected contacts to this listener instead of sending
     * them through ShareDispatcher.
     */
    private ContactsSelectListener selectListener;
    private View.OnClickListener extraClickListener;
    /**
     * Only the value "home" matters: channel taps then call AnalyticsUtils.reportHome with
     * sourceId and a per-channel label such as "Sharewx".
     */
    private String sourcePage;
    private String sourceId;
	private Dialog progressDialog=null;
	/**
	 * Lets show and dismiss run any number of times; registerAndRefresh and unregisterEventBus
	 * test and flip it so registration happens at most once at a time.
	 */
	private boolean eventBusRegistered = false;
	/**
	 * One of the three conditions requestSignReward checks before it claims the share task.
	 */
	private boolean awardEnabled = false;
	/**
	 * The wx, pyq, sina, qq and qZone taps set this to true, and the sms, copyLink and other taps
	 * set it to false, so only the first group can earn the share reward; resetShareState clears
	 * it.
	 */
	private boolean shareCompleted = false;
	/**
	 * Read by initShareStrategies and by the sms tap, so it must be set before show() builds the
	 * processors.
	 */
	private boolean lifeCircleMode = false;
    /**
     * When non-empty, channel taps report a "detail" event for this id, labelled per channel.
     */
    private String detailId = "";
    private int shareMode = -1; //0:文字，1：图片，其他：链接

    /**
     * -1 means no item; submitShare and onSelectionChanged then send an empty extra string instead
     * of an item_id JSON.
     */
    private long itemId = -1;
    private String itemType = "";
    private int itemCategory = -1;
    /**
     * Passed to ShareDispatcher, ContactsActivity and RecentChatListActivity; setShareSource
     * leaves it unchanged, while setShareTypeAndRefresh replaces it.
     */
    private int sourceType = 0;
    @ShareCategory
    public String shareCategory = SHARE_COMMON;

	/**
	 * Passed to ShareManager.configureAnalytics right before the wx, pyq and sina shares.
	 */
	private String analyticsPrefix = "";
	private String analyticsSuffix = "";

    /**
     * When non-empty, most channel taps report this event with statsItemId, statsCategory and an
     * extra JSON naming the target, for example {"share_to":"weibo"}.
     */
    private String statsEventName = "";
    private int statsCategory;
    private long statsItemId;

    /**
     * Maps statsCategory to the event id used by the contact "click" and "view" reports; a
     * category with no entry reports nothing.
     */
    private Map<Integer, Integer> statsEventMap = new HashMap<>();

    //分享事件打点
    private String customEventName = "";
    /**
     * When customEventName is non-empty, submitShare reports these four values instead of the
     * map-based click event, and onSelectionChanged sends no view event.
     */
    private int customStatType;
    private long customStatId;
    private String customEventExtra = "";

    /**
     * Receives the extra-action keys as codes: jubao 1, delete 2, saveNote 3, more 10, adjustFont
     * 11.
     */
    private ActionClickListener reportListener;

    {
        // Instance initializer, so the map is filled before the constructor body runs.
        statsEventMap.put(52, -11132);
        statsEventMap.put(30, -204);
        statsEventMap.put(28, -220);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ShareCategory {}

	/**
	 * Takes the default branch in initViews, so all three sections are built and shown.
	 */
	public SharePopWindow(Activity context)
	{
		this(context, "");
	}

    public SharePopWindow(Activity context, String shareStyle) {
		// setContentView has to run before initViews, because every findViewById there looks in
		// this layout.
		super(context, R.style.no_background_dialog);
		appContext = context.getApplicationContext();
		this.activity = context;
		this.shareStyle = shareStyle;
		setContentView(R.layout.share_popwindow);
		// Makes sure the temp directory exists; the image mode of the pyq branch reads shot.jpg
		// from it.
		File file = new File(AppConstants.TEMP_DIR);
		if (!file.exists()) {
			file.mkdirs();
		}
		// shareManager is created and initialised before initViews, because later setters and
		// handleShareTo all write through it.
		shareManager =  ShareManager.getInstance(activity);
		shareManager.init();
		
		initViews();
		// Every status starts at 0 here, after the views exist; initShareStrategies reads these
		// values at each show().
		initShareStatus();
		signManager = CheckinManager.getInstance(activity);
	}

    private Context appContext;
    private Activity activity;
    private String shareStyle;

    /**
     * Only takes effect at the next show(), when initShareStrategies picks the life_circle and
     * other_share_type processors.
     */
    public void setLifeCircleMode(boolean isMode) {
		this.lifeCircleMode = isMode;
	}

    public void setSourceInfo(String sourcePage, String sourceId) {
        this.sourcePage = sourcePage;
        this.sourceId = sourceId;
    }

    /**
     * itemId goes to ShareDispatcher, ContactsActivity, RecentChatListActivity and the item_id
     * field of the stats extra.
     */
    public void setItemInfo(long itemId, String itemType, int itemCategory) {
        this.itemId = itemId;
        this.itemCategory = itemCategory;
        this.itemType = itemType;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

	
	public void enableSilentMode()
	{
		// Only sets the flag on shareManager; nothing in this class reads it.
		shareManager.silentMode = true;
	}
	
	/**
	 * Sets every channel except sms to 1. initShareStrategies turns that into WxAltShare for wx
	 * and pyq and QqAltShare for qq and qq_zone, so call it before show().
	 */
	public void setAllPlatformsEnabled()
	{
		if ( shareStatusMap == null )
			return;
		shareStatusMap.put("wx", 1);
		shareStatusMap.put("pyq", 1);
		shareStatusMap.put("qq", 1);
		shareStatusMap.put("qq_zone", 1);
		shareStatusMap.put("weibo", 1);
		shareStatusMap.put("life_circle", 1);
		shareStatusMap.put("cpty_2_clip", 1);
	}
	
	/**
	 * Turns on the share-task reward that requestSignReward claims after a wx, pyq, sina, qq or
	 * qZone share.
	 */
	public void setAwardEnabled( boolean enabled )
	{
		awardEnabled = enabled;
	}
	
	public void setAnalyticsParams(String analyticsPrefix, String analyticsSuffix )
	{
		this.analyticsPrefix = analyticsPrefix;
		this.analyticsSuffix = analyticsSuffix;
	}

	/**
	 * Used by every channel branch in handleShareTo that checks statsEventName, each adding its
	 * own share_to target.
	 */
	public void setStatsParams(String statsEventName, long statsItemId, int statsCategory) {
        this.statsEventName = statsEventName;
        this.statsItemId = statsItemId;
        this.statsCategory = statsCategory;
    }

    /**
     * eventID and eventCategory fill the id and category slots of EventReporter.report, and extra
     * is sent unchanged.
     */
    public void setCustomStats(String eventName, long eventID, int eventCategory,
                               String extra) {
        this.customEventName = eventName;
        this.customStatId = eventID;
        this.customStatType = eventCategory;
        this.customEventExtra = extra;
    }

	/**
	 * The map is created on the first call and reused afterwards. Each of the eight channel keys
	 * goes back to 0, which initShareStrategies maps to WxShare, QqShare and QzoneShare. Later
	 * code calls intValue() on these entries, so all keys must stay present.
	 */
	private void initShareStatus() {
		if (shareStatusMap == null) {
			shareStatusMap = new Hashtable<>();
		}
		shareStatusMap.put("wx", 0);
		shareStatusMap.put("pyq", 0);
		shareStatusMap.put("qq", 0);
		shareStatusMap.put("qq_zone", 0);
		shareStatusMap.put("weibo", 0);
		shareStatusMap.put("life_circle", 0);
		shareStatusMap.put("sms", 0);
		shareStatusMap.put("cpty_2_clip", 0);
	}

	/**
	 * Back to the start of a share: every channel at status 0 and no share done yet.
	 */
	public void resetShareState() {
		shareCompleted = false;
		initShareStatus();
	}

	/**
	 * Copies only the eight known keys; any other key is ignored, and a null or empty map changes
	 * nothing. Hashtable.put throws on a null value, so every known key that is given needs a
	 * non-null status.
	 */
	public void updateShareStatus(Hashtable<String, Integer> statusMap) {
		if (statusMap == null || statusMap.size() == 0) return;
		if (statusMap.containsKey("wx")) {
			shareStatusMap.put("wx", statusMap.get("wx"));
		}
		if (statusMap.containsKey("pyq")) {
			shareStatusMap.put("pyq", statusMap.get("pyq"));
		}
		if (statusMap.containsKey("qq")) {
			shareStatusMap.put("qq", statusMap.get("qq"));
		}
		if (statusMap.containsKey("qq_zone")) {
			shareStatusMap.put("qq_zone", statusMap.get("qq_zone"));
		}
		if (statusMap.containsKey("weibo")) {
			shareStatusMap.put("weibo", statusMap.get("weibo"));
		}
		if (statusMap.containsKey("life_circle")) {
			shareStatusMap.put("life_circle", statusMap.get("life_circle"));
		}
		if (statusMap.containsKey("sms")) {
			shareStatusMap.put("sms", statusMap.get("sms"));
		}
		if (statusMap.containsKey("cpty_2_clip")) {
			shareStatusMap.put("cpty_2_clip", statusMap.get("cpty_2_clip"));
		}
	}

	/**
	 * Stretches the window to the full screen width, anchors it to the bottom and applies the
	 * slide animation style; show() calls it after super.show().
	 */
	public void setWindowParams() {
		Window wm = getWindow();
		wm.setWindowAnimations(R.style.dialogWindowAnim);
		WindowManager.LayoutParams params = wm.getAttributes();
		params.width = AppConstants.screenWidth;
		params.gravity = Gravity.BOTTOM;
		wm.setAttributes(params);
	}

	/**
	 * Delivered on the main thread while the dialog is registered. When task 1 completes and
	 * neither a fetch URL nor a subtitle is set, it refreshes the tip text.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(TaskCompletedEvent event) {
		if (event.taskId == 1 && TextUtils.isEmpty(shareManager.fetchUrl) & TextUtils.isEmpty(
				shareManager.shareSubtitle)) {
			updateShareTips();
		}
	}

	/**
	 * Wires the click targets and builds only the sections the style needs; the root and main
	 * layouts and the cancel button fall through to dismiss() in onClick.
	 */
	private void initViews() {
		recentContactsHelper = new ImMessageUtil();

		layoutMain = findViewById(R.id.layout_main);
		layoutMain.setOnClickListener(this);

		llRoot = findViewById(R.id.linearLayout_root);
		llRoot.setOnClickListener(this);

		llPlatform = findViewById(R.id.ll_platform);
		shareTipsText = findViewById(R.id.tv_fetch_share_share);

		llContacts = findViewById(R.id.ll_contacts);
		okButton = findViewById(R.id.tv_ok);
		okButton.setOnClickListener(this);

		llOther = findViewById(R.id.ll_other);

		llMore = findViewById(R.id.ll_more);
		cancelButton = findViewById(R.id.tv_cancel);
		cancelButton.setOnClickListener(this);
		
		ivShareTips = findViewById(R.id.iv_share_tips);
		ivShareTips.setOnClickListener(this);

		if (PLATFORM_AND_CONTACT_STYLE.equalsIgnoreCase(shareStyle) || PLATFORM_STYLE.equalsIgnoreCase(shareStyle) ||
				PLATFORM_AND_OTHER_STYLE.equalsIgnoreCase(shareStyle)) {
			initPlatforms();
		}

		if (CONTACT_STYLE.equalsIgnoreCase(shareStyle) || CONTACT_AND_OTHER_STYLE.equalsIgnoreCase(shareStyle)) {
			initContacts();
		}

		if (OTHER_STYLE.equalsIgnoreCase(shareStyle) || CONTACT_AND_OTHER_STYLE.equalsIgnoreCase(shareStyle) ||
				PLATFORM_AND_OTHER_STYLE.equalsIgnoreCase(shareStyle)) {
			initOtherOptions();
		}

		// The switch compares shareStyle exactly, and a null style would throw here, so the
		// constructor needs a non-null value.
		switch (shareStyle) {
			case PLATFORM_STYLE:
				llPlatform.setVisibility(View.VISIBLE);
				break;
			case PLATFORM_AND_CONTACT_STYLE:
				llPlatform.setVisibility(View.VISIBLE);
				llContacts.setVisibility(View.VISIBLE);
				break;
			case PLATFORM_AND_OTHER_STYLE:
				llPlatform.setVisibility(View.VISIBLE);
				llOther.setVisibility(View.VISIBLE);
				break;
			case CONTACT_STYLE:
				llContacts.setVisibility(View.VISIBLE);
				break;
			case CONTACT_AND_OTHER_STYLE:
				llContacts.setVisibility(View.VISIBLE);
				llOther.setVisibility(View.VISIBLE);
				break;
			case OTHER_STYLE:
				llOther.setVisibility(View.VISIBLE);
				break;
			// Styles matching no case, including the one the one-argument constructor passes,
			// build and show all three sections.
			default:
				//show all
				initPlatforms();
				initContacts();
				initOtherOptions();

				llPlatform.setVisibility(View.VISIBLE);
				llContacts.setVisibility(View.VISIBLE);
				llOther.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * The list holds SharePlatformUtils' custom platforms until showOtherOptions replaces them
	 * with action items.
	 */
	private void initOtherOptions() {
		List<SharePlatformUtils.SharePlatformItem> otherPlatforms = SharePlatformUtils.getInstance(appContext).getCustomPlatforms();
		otherOptionsView = findViewById(R.id.include_other_options);
		// All three sections reuse the recycler id rv_recent_contacts inside different includes,
		// so each lookup goes through its own include view and not through the dialog.
		otherRecycler = otherOptionsView.findViewById(R.id.rv_recent_contacts);
		setupRecycler(otherRecycler);
		otherAdapter = new SharePlatformAdapter(appContext, otherPlatforms);
		otherAdapter.setOnItemClickListener(otherClickListener);
		otherRecycler.setAdapter(otherAdapter);
	}

	private View contactsSection;
	private View platformSection;

	private void initContacts() {
		// Recent contacts load right away, so loadRecentContacts may hide the section before the
		// dialog is shown.
		contactsSection = findViewById(R.id.include_recent_contacts);
		contactsRecycler = contactsSection.findViewById(R.id.rv_recent_contacts);
		setupRecycler(contactsRecycler);

		contactsAdapter = new ShareContactsAdapter(appContext);
		contactsAdapter.setListener(contactsListener);
		contactsRecycler.setAdapter(contactsAdapter);
		loadRecentContacts();
	}

	/**
	 * Turns a tapped position into the item's key for handleShareTo, and ignores a position whose
	 * item is null.
	 */
	ViewIndexListener platformClickListener = new ViewIndexListener() {
		@Override
		public void onItemClick(View v, int position) {
			SharePlatformUtils.SharePlatformItem item = platformAdapter.getItem(position);
			if (item == null)
				return;
			handleShareTo(v, item.key);
		}
	};

	ViewIndexListener otherClickListener = new ViewIndexListener() {
		@Override
		public void onItemClick(View v, int position) {
			SharePlatformUtils.SharePlatformItem item = otherAdapter.getItem(position);
			if (item == null)
				return;
			handleShareTo(v, item.key);
		}
	};

	/**
	 * Channel entries come from selectPlatforms, with whatever extra types a subclass returns from
	 * getExtraShareTypes.
	 */
	private void initPlatforms() {
		platformSection = findViewById(R.id.include_share_options);
		platformRecycler = platformSection.findViewById(R.id.rv_recent_contacts);
		List<SharePlatformUtils.SharePlatformItem> list = SharePlatformUtils.getInstance(appContext).selectPlatforms(
				getExtraShareTypes());

		setupRecycler(platformRecycler);
		platformAdapter = new SharePlatformAdapter(appContext, list);
		platformAdapter.setOnItemClickListener(platformClickListener);
		platformRecycler.setAdapter(platformAdapter);
	}

	/**
	 * Makes the list horizontal without change animations, with spacing of 7dp converted to
	 * pixels; setHasFixedSize tells RecyclerView that item changes will not resize the list.
	 */
	private void setupRecycler(RecyclerView rv) {
		rv.setItemAnimator(null);
		LinearLayoutManager layoutManager = new LinearLayoutManager(appContext,
				LinearLayoutManager.HORIZONTAL, false);
		rv.addItemDecoration(new SpaceItemDecoration(0, CommonUtils.dpToPx(appContext, 7.0f), 15, 15));
		rv.setLayoutManager(layoutManager);
		rv.setHasFixedSize(true);
	}

	/**
	 * Each branch picks a channel by key, sets shareCompleted and reports stats. The channel keys
	 * are wx, pyq, sina, qq, qZone, sms, copyLink and other, and they map to the processor keys
	 * wx, pyq, weibo, qq, qq_zone, life_circle, cpty_2_clip and other_share_type. The remaining
	 * keys are forwarded to reportListener as action codes.
	 */
	private void handleShareTo(View v, String key) {
		// dismiss() runs first, which also unregisters from EventBus, so no TaskCompletedEvent
		// reaches this dialog while the other app is open.
		dismiss();

		if (shareManager != null && !TextUtils.isEmpty(shareManager.shareContent)) {
			// Each placeholder becomes the text from getInviteCodeText, a fixed label followed by
			// the stored invite code, so "Join $invite_code$" becomes "Join " plus that label
			// plus, say, "AB12".
			if (shareManager.shareContent.contains("$invite_code$")) {
				shareManager.shareContent = shareManager.shareContent.replace("$invite_code$",
						getInviteCodeText());
			}
			if (shareManager.shareFooter.contains("$invite_code$")) {
				shareManager.shareFooter = shareManager.shareFooter.replace("$invite_code$",
						getInviteCodeText());
			}
			// A subtitle is added on a new line: content "Hello" with subtitle "World" becomes
			// "Hello\nWorld". This happens only when the content is non-empty.
			if (!TextUtils.isEmpty(shareManager.shareSubtitle)) {
				shareManager.shareContent += "\n" + shareManager.shareSubtitle;
			}
		}

		if ("wx".equals(key)) {
			shareCompleted = true;

            ShareManager.configureAnalytics(analyticsPrefix, analyticsSuffix);
            // shareMode 0 sends the text content and 1 sends the image path through
            // CoinLoginHelper; any other value goes through the wx processor that
            // initShareStrategies registered.
            if (shareMode == 0) {
				CoinLoginHelper.shareToWechat(activity, null, shareManager.shareContent);
			} else if ( shareMode == 1 ) {
				CoinLoginHelper.shareToWechat(activity, null, shareManager.shareImagePath);
			} else {
				shareManager.shareTo("wx");
			}

			if (!TextUtils.isEmpty(detailId))
				AnalyticsUtils.reportEvent(appContext, "detail", detailId, "Sharewx");
			if (!TextUtils.isEmpty(sourcePage) && sourcePage.equals("home"))
				AnalyticsUtils.reportHome(appContext, sourceId, "Sharewx");
            if (!TextUtils.isEmpty(statsEventName)) {
                JSONObject extraInfo = new JSONObject();
                try {
                    extraInfo.put("share_to", "weixin");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventReporter.report(statsEventName, statsItemId, statsCategory, 0, "",
                        extraInfo + "");
            }
        } else if ("pyq".equals(key)) {
			shareCompleted = true;
            ShareManager.configureAnalytics(analyticsPrefix, analyticsSuffix);
            // In text mode an image is first built from the cover path, subtitle and content. The
            // share happens in the builder's callback with the saved file, so it finishes after
            // this method returns.
            if (shareMode == 0) {
                if (momentsHelper == null)
                    momentsHelper = new ShareImageBuilder(appContext);
                momentsHelper.createShareImage(shareManager.coverImagePath, shareManager.shareSubtitle, shareManager.shareContent, new ShareImageBuilder.ImageCallback() {
                    @Override
                    public void onImageSaved(String path) {
                        File file = new File(path);
						CoinLoginHelper.shareToMoments(activity, file, shareManager.shareContent);
                    }
                });
			} else if ( shareMode == 1 ) {
				// Image mode shares the fixed shot.jpg in the temp directory and passes
				// shareImagePath as the text argument.
				CoinLoginHelper.shareToMoments(activity, new File(AppConstants.TEMP_DIR + "shot.jpg"), shareManager.shareImagePath);
			} else {
				shareManager.shareTo("pyq");
			}

			if (!TextUtils.isEmpty(detailId))
				AnalyticsUtils.reportEvent(appContext, "detail", detailId, "Sharepyq");
			if (!TextUtils.isEmpty(sourcePage) && sourcePage.equals("home"))
				AnalyticsUtils.reportHome(appContext, sourceId, "Sharepyq");
            if (!TextUtils.isEmpty(statsEventName)) {
                JSONObject extraInfo = new JSONObject();
                try {
                    extraInfo.put("share_to", "weixin_moments");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventReporter.report(statsEventName, statsItemId, statsCategory, 0, "",
                        extraInfo + "");
            }
        } else if ("sina".equals(key)) {
			// If the Weibo app is missing, a toast is shown and the method returns early, so
			// shareCompleted and the stats are left as they were.
			if ( !CommonUtils.isPackageInstalled(appContext, "com.sina.weibo") )
			{
				CommonUtils.showResToast(R.string.weibo_not_installed);
				return;
			}

			shareCompleted = true;
            ShareManager.configureAnalytics(analyticsPrefix, analyticsSuffix);
            shareManager.shareTo("weibo");
			if (!TextUtils.isEmpty(detailId))
				AnalyticsUtils.reportEvent(appContext, "detail", detailId, "Sharewb");
			if (!TextUtils.isEmpty(sourcePage) && sourcePage.equals("home"))
				AnalyticsUtils.reportHome(appContext, sourceId, "Sharewb");

			if (!TextUtils.isEmpty(statsEventName)) {
                JSONObject extraInfo = new JSONObject();
                try {
                    extraInfo.put("share_to", "weibo");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventReporter.report(statsEventName, statsItemId, statsCategory, 0, "",
                        extraInfo + "");
            }
        } else if ("qq".equals(key)) {
            shareCompleted = true;
            // Image mode uses the static ShareManager.shareQqImage; every other mode goes through
            // the qq processor. Unlike wx, pyq and sina, neither QQ branch calls
            // configureAnalytics.
            if ( shareMode == 1 )
			{
				ShareManager.shareQqImage(appContext, shareManager.shareImagePath);
			} else{
				shareManager.shareTo("qq");
			}

			if (!TextUtils.isEmpty(detailId))
				AnalyticsUtils.reportEvent(appContext, "detail", detailId, "Shareqqf");
			if (!TextUtils.isEmpty(sourcePage) && sourcePage.equals("home"))
				AnalyticsUtils.reportHome(appContext, sourceId, "Shareqqf");
            if (!TextUtils.isEmpty(statsEventName)) {
                JSONObject extraInfo = new JSONObject();
                try {
                    extraInfo.put("share_to", "QQ_friend");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventReporter.report(statsEventName, statsItemId, statsCategory, 0, "",
                        extraInfo + "");
            }
        } else if ("qZone".equals(key)) {
			// Goes through the qq_zone processor whatever shareMode is.
			shareCompleted = true;
			shareManager.shareTo("qq_zone");
			if (!TextUtils.isEmpty(detailId))
				AnalyticsUtils.reportEvent(appContext, "detail", detailId, "Shareqqz");
			if (!TextUtils.isEmpty(sourcePage) && sourcePage.equals("home"))
				AnalyticsUtils.reportHome(appContext, sourceId, "Shareqqz");
            if (!TextUtils.isEmpty(statsEventName)) {
                JSONObject extraInfo = new JSONObject();
                try {
                    extraInfo.put("share_to", "QQ_zone");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventReporter.report(statsEventName, statsItemId, statsCategory, 0, "",
                        extraInfo + "");
            }
        } else if ("sms".equals(key)) {
			// Shares through the life_circle key, whose processor initShareStrategies picks from
			// lifeCircleMode. Stats are reported only outside life-circle mode.
			shareCompleted = false;

			if (lifeCircleMode) {
				if (this.shareStatusMap.get("life_circle").intValue() == 1) {
					shareManager.shareTo("life_circle");
				} else {
					CommonUtils.showResToastCompat(appContext, R.string.share_not_support);
				}
			} else {
				if (this.shareStatusMap.get("sms").intValue() == 1) {
					CommonUtils.showResToastCompat(appContext, R.string.share_not_support);
				} else {
					shareManager.shareTo("life_circle");
				}
                if (!TextUtils.isEmpty(statsEventName)) {
                    JSONObject extraInfo = new JSONObject();
                    try {
                        extraInfo.put("share_to", "message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    EventReporter.report(statsEventName, statsItemId, statsCategory, 0, "",
                            extraInfo + "");
                }
            }
        } else if ("copyLink".equals(key)) {
			// The link event is reported whether or not the copy runs.
			shareCompleted = false;

			if (this.shareStatusMap.get("cpty_2_clip").intValue() == 1) {
				CommonUtils.showResToastCompat(appContext, R.string.share_not_support);
			} else {
				shareManager.shareTo("cpty_2_clip");
			}
            if (!TextUtils.isEmpty(statsEventName)) {
                JSONObject extraInfo = new JSONObject();
                try {
                    extraInfo.put("share_to", "link");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventReporter.report(statsEventName, statsItemId, statsCategory, 0, "",
                        extraInfo + "");
            }
        } else if ("other".equals(key)) {
			shareCompleted = false;
			// The processor under this key is SystemTextShare, or the SmsShare registered after it
			// in life-circle mode.
			shareManager.shareTo("other_share_type");
            if (!TextUtils.isEmpty(statsEventName)) {
                JSONObject extraInfo = new JSONObject();
                try {
                    extraInfo.put("share_to", "other");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventReporter.report(statsEventName, statsItemId, statsCategory, 0, "",
                        extraInfo + "");
            }
        } else if ("jubao".equals(key)) {
			// Action keys do nothing when showOtherOptions never set a listener.
			if (reportListener == null) return;
			reportListener.onActionClick(v, 1);
		} else if ("more".equals(key)) {
			if (reportListener == null) return;
			reportListener.onActionClick(v, 10);
		} else if ("delete".equals(key)) {
			if (reportListener == null) return;
			reportListener.onActionClick(v, 2);
		} else if ("saveNote".equals(key)) {
			if (reportListener == null) return;
			reportListener.onActionClick(v, 3);
		} else if ("adjustFont".equals(key)) {
			if (reportListener == null) return;
			reportListener.onActionClick(v, 11);
		}
	}

	/**
	 * Runs only for styles that include contacts. No style at all counts as one, since the default
	 * branch also builds the contacts section. The last argument asks for group data only when the
	 * category is SHARE_GROUP_INFO.
	 */
	private void loadRecentContacts() {
		if (TextUtils.isEmpty(shareStyle) || TextUtils.equals(CONTACT_STYLE, shareStyle) || TextUtils.equals(
				CONTACT_AND_OTHER_STYLE, shareStyle) || TextUtils.equals(PLATFORM_AND_CONTACT_STYLE, shareStyle)) {
			List<RecentContactsResultBean.RecentContactsBean> list = recentContactsHelper.getRecentContacts(10, false, SHARE_GROUP_INFO.equalsIgnoreCase(shareCategory));
			if (list != null && !list.isEmpty()) {
				if (contactsAdapter != null)
					contactsAdapter.setData(list);
			} else {
				// A null or empty result hides the whole contacts section. Nothing here shows it
				// again when a later reload returns contacts.
				llContacts.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Gives the label plus the user's invite code that replaces the $invite_code$ placeholders in
	 * handleShareTo.
	 */
	private String getInviteCodeText() {
		StringBuilder sb = new StringBuilder();
		sb.append("邀请码");
		sb.append(UserPrefs.getInstance(ApplicationManager.appContext).getInviteCode());
		return sb.toString();
	}

	/**
	 * Sends the selected contacts, the category, shareManager, sourceType and itemId to
	 * ShareDispatcher, then reports one stats event. Without a contacts adapter it does nothing,
	 * not even the report.
	 */
	private void submitShare() {
		if (contactsAdapter == null) return;
        ShareDispatcher.share(shareCategory,  contactsAdapter.getSelectedContacts(), shareManager, sourceType, itemId);
        if (TextUtils.isEmpty(customEventName)) {
            JSONObject extra = null;
            if (itemId != -1) {
                extra = new JSONObject();
                try {
                    extra.put("item_id", itemId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // For example, statsCategory 30 with itemId 88 gives report("click", -204, 30, 0, "",
            // "{\"item_id\":88}"); a category missing from the map sends nothing.
            Integer eventId = statsEventMap.get(statsCategory);
            if (eventId != null) {
                EventReporter.report("click",
                        eventId, statsCategory, 0, "", extra != null ? extra.toString() : "");
            }
        } else {
            EventReporter.report(customEventName, customStatId, customStatType, 0, "",
                    customEventExtra);
        }
	}

	public void onShareTagChanged(String tag) {
	}

	@Override
	public void show() {
        // Registration and the processor rebuild happen even when the activity is no longer alive;
        // only the actual showing is skipped then.
        registerAndRefresh();
		if (CommonUtils.isContextAlive(activity)) {
			super.show();
			setWindowParams();
			setCanceledOnTouchOutside(true);
		}
	}

    /**
     * EventBus throws if the same subscriber registers twice, so the flag guards it. Processors
     * and the tip are rebuilt only while the activity is alive, so status and mode changes made
     * since the last show apply now.
     */
    public void registerAndRefresh() {
        if (!eventBusRegistered) {
            EventBus.getDefault().register(this);
            eventBusRegistered = true;
        }
        if (CommonUtils.isContextAlive(activity)) {
            initShareStrategies();
            updateShareTips();
        }
    }

	@Override
	public void dismiss() {
		// Unregistering comes first and always runs; super.dismiss only runs when the window is
		// showing, so calling this on a hidden dialog is harmless.
		unregisterEventBus();
		if (isShowing())
			super.dismiss();
	}

	public void unregisterEventBus() {
		if (eventBusRegistered) {
			EventBus.getDefault()
					.unregister(this);
			eventBusRegistered = false;
		}
	}

	/**
	 * Keeps the current sourceType, so a value set earlier through setShareTypeAndRefresh stays in
	 * place.
	 */
	public void setShareSource(String category, String tag) {
        setShareTypeAndRefresh(category, tag, sourceType);
    }

    public void setShareTypeAndRefresh(String category, String tag, int sourceType) {
        // A null or empty tag is stored as "".
        shareManager.setShareTag(TextUtils.isEmpty(tag) ? "" : tag);
        shareCategory = category;
        this.sourceType = sourceType;
        // Clears the contact selection and reloads recent contacts, because the category decides
        // whether group contacts are fetched.
        if (contactsAdapter != null)
            contactsAdapter.reset();
        loadRecentContacts();
    }

    /**
     * shareManager.reset() runs before the new content is stored.
     */
    public void setShareContent(String content, String subtitle, String footer,
                                String extraInfo) {
        shareManager.reset();
        shareManager.setContent(content, subtitle, footer, extraInfo);
    }

    public void setShareContentWithExtra(String content, String subtitle, String footer,
                                         String extra, String webImage) {
        shareManager.reset();
        shareManager.setContentWithExtra(content, subtitle, footer, extra, webImage);
    }

    /**
     * The URL goes into the fourth argument of setContent, the footer is empty, and shareType is
     * set only after reset() has run.
     */
    public void setShareContentWithUrl(String content, String subtitle, int shareType, String url) {
        shareManager.reset();
        shareManager.setContent(content, subtitle, "", url);
        shareManager.shareType = shareType;
    }

	public void setShareExtraIds(int extraId1, int extraId2, int extraId3)
	{
		shareManager.extraId1 = extraId1;
		shareManager.extraId2 = extraId2;
		shareManager.extraId3 = extraId3;
	}
	
	public void setShareExtraId( long extraId )
	{
		shareManager.extraLongId = extraId;
	}
	
	/**
	 * Writes shareManager.shareText directly; no reset is involved.
	 */
	public void setShareText( String text )
	{
		shareManager.shareText = text;
	}

	/**
	 * The text that Weibo posts instead of the content.
	 */
	public void setWeiboText(String text)
	{
		shareManager.oneMsg = text;
	}
	
	public void setShareImage( String imagePath )
	{
		shareManager.setShareImage(imagePath);
	}

    @Deprecated
    public void setShareSubtitle(String subTitle) {
        shareManager.shareSubtitle = subTitle;
    }

    public void setShareFooter(String footer) {
        shareManager.shareFooter = footer;
    }

	/**
	 * The content is built with "" + text, so a null title is stored as the four-character string
	 * "null".
	 */
	@Override
	@Deprecated
	public void setTitle(CharSequence text) {
		shareManager.shareContent = "" + text;
	}

    private ShareCallback shareCallback = null;

    /**
     * Builds one processor per channel from shareStatusMap and registers it on shareManager by
     * key. It runs at each show(), so status values only take effect then. Callbacks only post
     * uiHandler messages, so processors can finish on any thread.
     */
    public void initShareStrategies() {
        // QQ, Qzone and Weibo use this listener. Start posts 3 to open the loading dialog, finish
        // posts 4 and then 1, an error posts 4 and then 0 for code 0 or 2 otherwise, and success
        // posts 10 with the message text as a toast.
        cn.ralvitor.ecalendar.tools.share.channel.ShareCallback progressListener = new cn.ralvitor.ecalendar.tools.share.channel.ShareCallback() {
            @Override
            public void onStart() {
                uiHandler.sendEmptyMessage(3);
            }

            @Override
            public void onFinish() {
                uiHandler.sendEmptyMessage(4);
                uiHandler.sendEmptyMessage(1);
            }

            @Override
            public void onError(int code, String msg) {
                uiHandler.sendEmptyMessage(4);
                if (code == 0) {
                    uiHandler.sendEmptyMessage(0);
                } else {
                    uiHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onSuccess(String msg) {
                Message message = uiHandler.obtainMessage(10);
                message.getData().putString("msg", msg);
                uiHandler.sendMessage(message);
            }
        };
        // WeChat processors report only finish, as 4 then 1, and errors, as a message 10 toast;
        // start and success post nothing.
        cn.ralvitor.ecalendar.tools.share.channel.ShareCallback wxListener = new cn.ralvitor.ecalendar.tools.share.channel.ShareCallback() {
            @Override
            public void onFinish() {
                uiHandler.sendEmptyMessage(4);
                uiHandler.sendEmptyMessage(1);
            }

            @Override
            public void onError(int code, String msg) {
                Message message = uiHandler.obtainMessage(10);
                message.getData().putString("msg", msg);
                uiHandler.sendMessage(message);
            }

            @Override
            public void onStart() {}

            @Override
            public void onSuccess(String msg) {}
        };

        // intValue() needs the key to be present, which initShareStatus makes sure of. Statuses: 2
        // comes from setWxShareOnly, 1 selects WxAltShare, 0 selects WxShare, and any other value
        // registers nothing for wx.
        int wxStatus = shareStatusMap.get("wx").intValue();
        ShareProcessor lifeCircleProcessor = null;
        ShareProcessor wxProcessor;
        if (wxStatus == 2) {
            wxProcessor = new WxShare(shareManager, 2).setCallback(wxListener);
        } else if (wxStatus == 1) {
            wxProcessor = new WxAltShare(shareManager, 0).setCallback(wxListener);
        } else if (wxStatus == 0) {
            wxProcessor = new WxShare(shareManager, 0).setCallback(wxListener);
        } else {
            wxProcessor = null;
        }
        if (wxProcessor != null) {
            shareManager.registerProcessor("wx", wxProcessor);
        }

        // Moments uses mode 1 of the same WeChat classes; a status other than 0 or 1 registers
        // nothing.
        int momentsStatus = shareStatusMap.get("pyq").intValue();
        ShareProcessor momentsProcessor;
        if (momentsStatus == 1) {
            momentsProcessor = new WxAltShare(shareManager, 1).setCallback(wxListener);
        } else if (momentsStatus == 0) {
            momentsProcessor = new WxShare(shareManager, 1).setCallback(wxListener);
        } else {
            momentsProcessor = null;
        }
        if (momentsProcessor != null) {
            shareManager.registerProcessor("pyq", momentsProcessor);
        }

        // For QQ, status 1 selects QqAltShare mode 0 and status 0 selects QqShare; other values
        // register nothing.
        int qqStatus = shareStatusMap.get("qq").intValue();
        ShareProcessor qqProcessor;
        if (qqStatus == 1) {
            qqProcessor = new QqAltShare(shareManager, 0).setCallback(progressListener);
        } else if (qqStatus == 0) {
            qqProcessor = new QqShare(shareManager, qqStatus).setCallback(progressListener);
        } else {
            qqProcessor = null;
        }
        if (qqProcessor != null) {
            shareManager.registerProcessor("qq", qqProcessor);
        }

        // Qzone uses QqAltShare mode 1 for status 1 and QzoneShare for status 0.
        int qzoneStatus = shareStatusMap.get("qq_zone").intValue();
        ShareProcessor qzoneProcessor;
        if (qzoneStatus == 1) {
            qzoneProcessor = new QqAltShare(shareManager, 1).setCallback(progressListener);
        } else if (qzoneStatus == 0) {
            qzoneProcessor = new QzoneShare(shareManager, qzoneStatus).setCallback(progressListener);
        } else {
            qzoneProcessor = null;
        }
        if (qzoneProcessor != null) {
            shareManager.registerProcessor("qq_zone", qzoneProcessor);
        }

        // The life_circle processor is LifeShare in life-circle mode when that status is 1,
        // SmsShare outside life-circle mode, and none in life-circle mode with any other status.
        if (shareStatusMap.get("life_circle").intValue() == 1 && lifeCircleMode) {
            lifeCircleProcessor = new LifeShare(shareManager);
        } else if (!lifeCircleMode) {
            lifeCircleProcessor = new SmsShare(shareManager);
        }
        if (qzoneProcessor != null) {
            shareManager.registerProcessor("life_circle", lifeCircleProcessor);
        }

        int weiboStatus = shareStatusMap.get("weibo").intValue();
        // Weibo always gets a processor, with the raw status passed to WeiboShare. Clipboard and
        // system-text sharing are always registered too.
        ShareProcessor weiboProcessor = new WeiboShare(shareManager, weiboStatus).setCallback(progressListener);
        shareManager.registerProcessor("weibo", weiboProcessor);
        ClipboardShare copyProcessor = new ClipboardShare(shareManager);
        shareManager.registerProcessor("cpty_2_clip", copyProcessor);
        SystemTextShare otherProcessor = new SystemTextShare(shareManager);
        shareManager.registerProcessor("other_share_type", otherProcessor);
        // In life-circle mode, SmsShare is registered under other_share_type after
        // SystemTextShare.
        if (lifeCircleMode) {
            SmsShare smsProcessor = new SmsShare(shareManager);
            shareManager.registerProcessor("other_share_type", smsProcessor);
        }
    }

	/**
	 * A null or empty array hides the llMore row and keeps the previous listener. Otherwise the
	 * action items replace the list's data. otherAdapter exists only for styles that build the
	 * other section, which are OTHER, CONTACT_AND_OTHER, PLATFORM_AND_OTHER and the default.
	 */
	public void showOtherOptions(int[] actions, ActionClickListener clickListener) {
		if (actions == null || actions.length <= 0) {
			llMore.setVisibility(View.GONE);
			return;
		}
		reportListener = clickListener;
		List<SharePlatformUtils.SharePlatformItem> platforms = SharePlatformUtils.getInstance(appContext).createActions(actions);
		otherAdapter.setData(platforms);
	}

	@Override
	public void onClick(View v) {
        // The hook sees every click, before any handling below.
        if (clickHook != null) {
            clickHook.onClick(v);
        }
		// With a selection listener, the chosen contacts go to it and the dialog closes. Otherwise
		// submitShare runs and the dialog closes at the bottom of this method.
		if (v == okButton) {
			if (selectListener != null && contactsAdapter != null) {
				selectListener.onContactsSelected(contactsAdapter.getSelectedContacts());
				dismiss();
				return;
			}

            submitShare();
        } else if (v == ivShareTips) {
			if (extraClickListener != null) {
				extraClickListener.onClick(v);
			}
			return;
		}

        dismiss();
    }

	/**
	 * Contact-only and other-only styles just hide the channel section. Otherwise the tip reads
	 * fetch_url_success when a fetch URL is set, else read_award_share_tips2, and the section is
	 * shown.
	 */
	private void updateShareTips() {
		if (TextUtils.equals(CONTACT_STYLE, shareStyle) || TextUtils.equals(CONTACT_AND_OTHER_STYLE, shareStyle) ||
				TextUtils.equals(OTHER_STYLE, shareStyle)) {
			llPlatform.setVisibility(View.GONE);
			return;
		}

		if (TextUtils.isEmpty(shareManager.fetchUrl)) {
			if (shareMode == 0) {
				shareTipsText.setText(R.string.read_award_share_tips2);
			} else {
				shareTipsText.setText(R.string.read_award_share_tips2);
			}
		} else {
			shareTipsText.setText(R.string.fetch_url_success);
		}

		llPlatform.setVisibility(View.VISIBLE);
	}

	/**
	 * Status 2 makes initShareStrategies register WxShare with mode 2 for the wx key at the next
	 * show().
	 */
	public void setWxShareOnly()
	{
		if ( shareStatusMap == null )
			return;
		shareStatusMap.put("wx", 2);
	}

	public void setShareCoverUrl(String url)
	{
		shareManager.coverUrl = url;
	}
	
	public void setShareType( int shareFlag )
	{
		shareManager.shareFlag = shareFlag;
	}

	/**
	 * Read only in handleShareTo, by the wx, pyq and qq branches.
	 */
	public void setShareMode( int shareMode )
	{
		this.shareMode = shareMode;
	}

	/**
	 * Public so callers can set fields that have no setter here. The status map it pairs with is
	 * built in the constructor and read at every show().
	 */
	public ShareManager shareManager;
	private ImMessageUtil recentContactsHelper;
    private ShareImageBuilder momentsHelper;
	private Hashtable<String, Integer> shareStatusMap;

	ContactSelectionListener contactsListener = new ContactSelectionListener() {
		@Override
		public void onOpenContacts() {
			dismiss();
			EventReporter.report("click", -693L, 35, 0, "", "");
			ContactsActivity.open(activity, true, shareCategory, sourceType, itemId);
		}

		// Selected account ids, or group ids for groups, are joined with commas. For example, "a1"
		// and "b2" become "a1,b2". The last argument is 1 when a selectListener is set.
		@Override
		public void onOpenRecentChats() {
			dismiss();
			String partner = "";
			List<RecentContactsResultBean.RecentContactsBean> selectedList = null;
			if (contactsAdapter != null && contactsAdapter.getSelectedContacts() != null) {
				selectedList = contactsAdapter.getSelectedContacts();
				for (RecentContactsResultBean.RecentContactsBean c : selectedList) {
					partner += (partner.isEmpty() ? "" : ",") + (TextUtils.isEmpty(c.im_group_id) ? c.nim_account_id : c.im_group_id);
				}
			}
			boolean hasListener = selectListener != null;
			RecentChatListActivity.openRecentChatListActivity(activity, shareCategory, partner, sourceType,
					itemId, hasListener ? 1 : 0);
		}

		// An empty or null selection disables OK. The view event is sent only when the button goes
		// from disabled to enabled, so picking a second contact does not send it again.
		@Override
		public void onSelectionChanged(List<RecentContactsResultBean.RecentContactsBean> list) {
			if (list == null || list.isEmpty()) {
				okButton.setEnabled(false);
				return;
			}

			if (!okButton.isEnabled()) {
				okButton.setEnabled(true);

				if (TextUtils.isEmpty(customEventName)) {
					JSONObject extra = null;
					if (itemId != -1) {
						extra = new JSONObject();
						try {
							extra.put("item_id", itemId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Integer eventId = statsEventMap.get(statsCategory);
					if (eventId != null) {
						EventReporter.report("view",
								eventId, statsCategory, 0, "", extra != null ? extra.toString() : "");
					}
				}
			}
		}
	};

	public TextView shareTipsText;
	public TextView cancelButton;
	public TextView okButton;

	/**
	 * The callback methods are called on the main thread from uiHandler messages 0, 1 and 2.
	 */
	public void setShareCallback(ShareCallback shareCallback) {
		this.shareCallback = shareCallback;
	}

	public interface ShareCallback {
		void onShareStart();

		void onShareSuccess();

		void onShareFailed();
	}

	public void setExtraClickListener(View.OnClickListener custom) {
		this.extraClickListener = custom;
	}

	/**
	 * Shows or hides the tips icon, whose clicks go to the listener set with
	 * setExtraClickListener.
	 */
	public void setTipsVisible(boolean isVisible) {
		ivShareTips.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Also makes onOpenRecentChats pass 1 as the last argument to RecentChatListActivity.
	 */
	public void setContactsSelectListener(ContactsSelectListener listener) {
		this.selectListener = listener;
	}

	/**
	 * Posts message 4, so the loading dialog closes on the main thread even when this is called
	 * from elsewhere.
	 */
	public void dismissProgress() {
		uiHandler.sendEmptyMessage(4);
	}

	/**
	 * Runs on the main looper, so processor callbacks from any thread can safely touch views,
	 * toasts and dialogs here.
	 */
	Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if (shareCallback != null)
						shareCallback.onShareSuccess();
					break;
				// Message 1 calls onShareStart and then tries to claim the share-task reward.
				case 1:
					if (shareCallback != null) {
						shareCallback.onShareStart();
					}

					requestSignReward();
					break;
				case 2:
					CommonUtils.showToast(appContext.getResources().getString(R.string.share_fail));
					if (shareCallback != null) {
						shareCallback.onShareFailed();
					}
					break;
				// A new loading dialog is created for each message 3. It is shown only while the
				// activity is alive and this popup is showing.
				case 3:
					progressDialog = CommonUtils.createLoadingDialog(SharePopWindow.this.activity, appContext.getResources()
							.getString(R.string.share_now), true);
					progressDialog.setCanceledOnTouchOutside(true);
					// Cancelling the loading dialog releases shareManager and clears its callback.
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (shareManager != null) {
								CommonUtils.noOpStringD("share progress cancel");
								shareManager.release();
								shareManager.callback = null;
							}
						}
					});
					if (CommonUtils.isContextAlive(activity) && SharePopWindow.this
							.isShowing()) {
						progressDialog.show();
					}
					break;
				case 4:
					// The loading dialog is closed only while this popup is showing too.
					if (progressDialog != null && progressDialog.isShowing()) {
						if (SharePopWindow.this.isShowing()) {
							progressDialog.dismiss();
						}
					}
					break;
				case 6:
					Toast.makeText(appContext,
							appContext.getResources().getString(R.string.more_share_23),
							Toast.LENGTH_SHORT)
							.show();
					break;
				case 8:
					CommonUtils.showResToastCompat(appContext, R.string.no_app_can_use);
				case 10:
					Bundle bd = msg.getData();
					String toastString = bd.getString("msg");
					if (!TextUtils.isEmpty(toastString)) {
						CommonUtils.showToast(toastString);
					}
					break;
				// The toast puts together the task name from obj, a fixed string, the credits from
				// arg1 and the coin suffix; for example, name "Share" with 5 credits gives "Share"
				// + completion text + "5" + coin text.
				case 11:
					String t = msg.obj + appContext.getString(R.string.sign_task_complete) + msg.arg1 + appContext.getString(
							R.string.sign_coins);
					CommonUtils.showToast(t);
					break;
				case SUCCESS_WHAT:
					CommonUtils.showToast(appContext.getResources()
													.getString(R.string.share_success));
					break;
				default:
					break;
			}
		}
	};

	/**
	 * A compile-time constant, which the case label in uiHandler requires.
	 */
	private final int SUCCESS_WHAT = 12;
	private CheckinManager signManager;

	/**
	 * Claims the share task only after a completed channel share, with rewards turned on and the
	 * task still open; otherwise it only shows the plain success toast. For the response
	 * {"status":1000,"data":{"credits":5,"task_name":"Share"}} it posts message 11 with 5 in arg1
	 * and arg2 and records the task with the current time.
	 */
	private void requestSignReward() {
		if (shareCompleted && awardEnabled
				&& signManager.canDoTask("ZHWNL_SHARE")) {
			signManager.upTask("ZHWNL_SHARE", new CheckinManager.TaskCallback() {
				@Override
				public void onTask(String response, boolean success) {
					if (success) {
						JSONObject json = null;
						try {
							json = new JSONObject(response);
							JSONObject data = json.optJSONObject("data");
							if (data != null) {
								int credits = data.optInt("credits");
								String name = data.optString("task_name");
								// A missing or zero credits value, which optInt reads as 0, gets
								// the plain success toast instead of the credits toast.
								if (credits > 0) {
									uiHandler.obtainMessage(11, credits, credits, name)
											 .sendToTarget();
								} else {//积分=0的时候也当作是成功
									uiHandler.sendEmptyMessage(SUCCESS_WHAT);
								}
							}
							// The completion is recorded only for status 1000, apart from the
							// toast decision above; a response without data records it but shows
							// no toast.
							if (json.optInt("status") == 1000) {
								signManager.recordTask("ZHWNL_SHARE", System.currentTimeMillis());//记录分享任务完成状态
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return;
					} else {
						// A failed request still shows the plain success toast.
						uiHandler.sendEmptyMessage(SUCCESS_WHAT);
					}
				}
			}, "");
		} else {
			uiHandler.sendEmptyMessage(SUCCESS_WHAT);
		}
	}

	/**
	 * Set through setContactsSelectListener; onClick calls it with the adapter's current selection
	 * when OK is tapped.
	 */
	public interface ContactsSelectListener {
		void onContactsSelected(List<RecentContactsResultBean.RecentContactsBean> contacts);
	}

    public TextView getShareTipsText() {
        return shareTipsText;
    }

    /**
     * Removes the first " " + label + code from the footer, for example "Join me" followed by that
     * text becomes "Join me". replaceFirst treats the text as a regular expression.
     */
    public void removeInviteCode() {
        StringBuilder sb = new StringBuilder();
        sb.append(" 邀请码");
        sb.append(UserPrefs.getInstance(appContext).getInviteCode());
        shareManager.shareFooter = shareManager.shareFooter.replaceFirst(sb.toString(), "");
    }

    public void setClickHook(View.OnClickListener clickHook) {
        this.clickHook = clickHook;
    }

    private View.OnClickListener clickHook;

    /**
     * Subclasses can override this to add share types to the channel list built in initPlatforms;
     * this class adds none.
     */
    protected String[] getExtraShareTypes() {
        return null;
    }
}
