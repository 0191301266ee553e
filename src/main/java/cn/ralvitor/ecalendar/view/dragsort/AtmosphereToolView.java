/*
 * A chat-room like button that counts rapid taps into a combo, plays spark, sound and vibration
 * effects when the tap count reaches one of the configured levels, and runs a per-second countdown
 * that ends the combo. Each tap restarts the countdown; when it runs out, the final tap count goes
 * to LotteryHelper and EventReporter, and reset() clears all combo state. Lottery replies handled
 * by lotteryCallback can add coins and make the view send chat text or attachments through the
 * ChatCallback proxy. The view registers with EventBus when built and unregisters on detach, so
 * other users' combo broadcasts can add avatars to the spark effect.
 */
package cn.ralvitor.ecalendar.view.dragsort;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.LotteryBean;
import cn.ralvitor.ecalendar.bean.gson.LotteryResult;
import cn.ralvitor.ecalendar.bean.gson.chat.ActivityBean;
import cn.ralvitor.ecalendar.bean.gson.chat.AdsFromBean;
import cn.ralvitor.ecalendar.bean.gson.chat.AdsPrizeAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.DoubleHitAttachmentBean;
import cn.ralvitor.ecalendar.bean.gson.chat.HotActiveAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.util.ChatCallback;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.common.netunit.ContextCallback;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.sync.account.LoginHelper;
import cn.ralvitor.ecalendar.tools.lottery.LotteryHelper;
import cn.lannenia.story.R;

import com.android.volley.VolleyError;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class AtmosphereToolView extends FrameLayout implements View.OnClickListener {

	/**
	 * Delay from the showZanTips call to hiding the tip; since the tip appears after 200 ms, it
	 * stays visible for about 2.8 seconds.
	 */
	private static final int HIDE_DELAY_MS = 3000;

	private BatterAnimalView batterAnimalView;
	private SoundPool soundPool;
	private DivergeView divergeView;
	/**
	 * Taps in the current combo; compared against levels to fire effects, sent with lottery
	 * requests and reports, and zeroed by reset().
	 */
	private int clickCount = 0;
	/**
	 * Tap counts at which a level effect fires, loaded from LotteryHelper and shared with
	 * batterAnimalView and levelView.
	 */
	private List<Integer> levels;
	/**
	 * Last entry of levels, or -1 when the list is empty; a tap beyond it ends the combo, and with
	 * -1 combos never end by count.
	 */
	private int maxLevel = -1;
	/**
	 * Stays -1 until setChatRoomInfo is called; while it is -1, level hits request no lottery,
	 * though the end of a countdown still does.
	 */
	private long chatId = -1L;
	private String chatRoomId = "";
	private boolean clicked = false;
	private LevelView levelView;
	private SparkHelper sparkHelper;

	/**
	 * Coins won in the current combo, summed from lottery replies and sent as Winning_the_prize by
	 * reportResult.
	 */
	private int prizeCoins = 0;

	@Nullable
	private Handler handler;
	/**
	 * Seconds the countdown starts from, read once from LotteryHelper; countDownRemaining is the
	 * next number to show and returns to this total on every stop.
	 */
	private int countDownTotal;
	private int countDownRemaining;
	private TextView countDownText;
	private ImageView zanTips;
	@Nullable
	private Runnable showTipsRunnable;
	@Nullable
	private Runnable hideTipsRunnable;
	private ClickInterceptor clickListener;
	private AtmosphereInterceptor interceptListener;
	private int sourceCategory;
	private int sourceType;
	/**
	 * Lottery session id taken from each successful reply and sent back with later requests;
	 * cleared by reset().
	 */
	private String uuid = "";

	/**
	 * Selects the transparent variant of both the idle drawable and the countdown drawable.
	 */
	private boolean buttonTransparent = false;

	public void setOnCLickListener(ClickInterceptor intercept) {
		clickListener = intercept;
	}

	public void setOnInterceptAtmosListener(AtmosphereInterceptor intercept) {
		interceptListener = intercept;
	}

	/**
	 * When intercept() returns true, a tap from a logged-in user is dropped before it is counted.
	 */
	public interface ClickInterceptor {
		boolean intercept();
	}

	/**
	 * When intercept() returns true, combo broadcasts from other users are ignored.
	 */
	public interface AtmosphereInterceptor {
		boolean intercept();
	}

	private ImageView clickButton;

	public AtmosphereToolView(@NonNull Context context) {
		this(context, null);
	}

	public AtmosphereToolView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AtmosphereToolView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public AtmosphereToolView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews();
	}

	/**
	 * The EventBus registration made here is undone only in onDetachedFromWindow.
	 */
	private void initViews() {
		inflate(getContext(), R.layout.layout_atmosphere_tool, this);
		EventBus.getDefault().register(this);
		clickButton = findViewById(R.id.iv_button);
		countDownText = findViewById(R.id.tv_count_down);
		zanTips = findViewById(R.id.iv_zan_tips);
		clickButton.setOnClickListener(this);
		sparkHelper = new SparkHelper(getContext());
		divergeView = findViewById(R.id.divergeView);
		sparkHelper.bindDivergeView(divergeView);
		countDownTotal = LotteryHelper.getChatRoomTimeLimit(getContext());
		countDownRemaining = countDownTotal;
		levels = LotteryHelper.getCoinLevels(getContext());
		batterAnimalView = findViewById(R.id.batterAnimalView);
		batterAnimalView.setLevels(levels);
		maxLevel = levels.size() > 0 ? levels.get(levels.size() - 1) : -1;
		levelView = findViewById(R.id.levelView);
		levelView.setLevels(levels);
	}

	/**
	 * Sets the idle drawable at once, even while a countdown shows the blank one; later
	 * setButtonStatus calls apply the flag to both states.
	 */
	public void setButtonImg(boolean isTrans) {
		buttonTransparent = isTrans;
		int resId = buttonTransparent ? R.drawable.chat_zan_drawable_trans : R.drawable.chat_zan_drawable;
		clickButton.setImageResource(resId);
	}

	public void setButtonPadding(int padding) {
		clickButton.setPadding(padding, padding, padding, padding);
	}

	public void setButtonVisible(boolean visible) {
		clickButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Returns at once when the preference records the tip as shown; otherwise the tip appears
	 * after 200 ms, the preference is set at that moment, and the tip hides at HIDE_DELAY_MS.
	 */
	public void showZanTips() {
		AppPreferences appPreferences = AppPreferences.getInstance(getContext());
		if (appPreferences.isShowAtmosTips()) {
			return;
		}
		// On KitKat and later TransitionManager animates the visibility change; older versions
		// just switch it.
		showTipsRunnable = () -> {
			if (zanTips != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					TransitionManager.beginDelayedTransition(AtmosphereToolView.this);
				}
				appPreferences.setShowAtmosTips();
				zanTips.setVisibility(VISIBLE);
			}
		};
		postDelayed(showTipsRunnable, 200);
		hideTipsRunnable = () -> {
			if (zanTips != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					TransitionManager.beginDelayedTransition(AtmosphereToolView.this);
				}
				zanTips.setVisibility(GONE);
			}
		};
		postDelayed(hideTipsRunnable, HIDE_DELAY_MS);
	}

	/**
	 * Taps from logged-out users open login instead of counting, but only when the context is an
	 * Activity.
	 */
	@Override
	public void onClick(View v) {
		if (v == clickButton) {
			if (!LoginHelper.isLoggedIn(getContext())) {
				if (getContext() instanceof Activity) {
					CommonUtils.openLoginOrRegister((Activity) getContext());
				}
				return;
			}

			if (clickListener != null && clickListener.intercept()) {
				return;
			}
			clicked = true;
			clickCount++;

			zanTips.setVisibility(GONE);

			// stopCountDown removes any pending tick and restores the full total before a new tick
			// is posted, so the combo ends countDownTotal + 1 seconds after the last tap.
			stopCountDown();
			startCountDown();

			sparkHelper.playEffect(SparkHelper.CLICK_EFFECT);
			playLevelEffect();

			// Example with levels [10, 30, 50]: tap 50 shows the last level with its own sound,
			// and tap 51 finds no level and resets the combo to zero without the end-of-countdown
			// lottery or report.
			if (maxLevel == -1 || clickCount <= maxLevel) {
				levelView.setCurrentLevel(clickCount);
			} else {
				reset();
			}
		}
	}


	/**
	 * Acts only when clickCount equals an entry in levels; that tap shows the level number, asks
	 * for a lottery if a chat is set, plays a sound and vibrates for 100 ms.
	 */
	private void playLevelEffect() {
		int level = getLevel();
		if (level == -1) {
			return;
		}
		batterAnimalView.showLevel(level);

		if (chatId != -1L) {
			LotteryHelper.requestLottery(getContext(), clickCount, chatId, uuid, sourceCategory, lotteryCallback);
		}

		try {
			AssetFileDescriptor assetFileDescriptor;
			// The final level, maxLevel, gets its own sound.
			if (level != maxLevel) {
				assetFileDescriptor = getResources().getAssets().openFd("chat_audio_lianji_normal.mp3");
			} else {
				assetFileDescriptor = getResources().getAssets().openFd("chat_audio_lianji_lastone.mp3");
			}
			// The pool is created lazily, and its load listener plays every sample as soon as it
			// finishes loading, so each load() call works as one playback.
			if (soundPool == null) {
				soundPool = new SoundPool(60, AudioManager.STREAM_MUSIC, 8);
				soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> soundPool.play(sampleId, 1, 1, 1, 0, 1));
			}
			soundPool.load(assetFileDescriptor, 1);
			assetFileDescriptor.close();

			Vibrator vibrator = ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE));
			if (null != vibrator) {
				vibrator.vibrate(100);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears all combo state and hides the level view; stopCountDown also restores the idle button
	 * and the full countdown. Here it runs when a tap passes maxLevel and when the countdown ends.
	 */
	public void reset() {
		uuid = "";
		clickCount = 0;
		prizeCoins = 0;
		levelView.resetLevel();
		clicked = false;
		levelView.setVisibility(GONE);
		stopCountDown();
	}

	/**
	 * Returns clickCount itself when it appears in levels, otherwise -1; the level is the tap
	 * count, not its index.
	 */
	private int getLevel() {
		int level = -1;
		int size = levels.size();
		for (int i = 0; i < size; i++) {
			int l = levels.get(i);
			if (l == clickCount) {
				level = levels.get(i);
				break;
			}
		}
		return level;
	}

	/**
	 * getHandler() is null while the view is not attached, and then no tick is posted and the
	 * countdown does not start.
	 */
	private void startCountDown() {
		if (handler == null) {
			handler = getHandler();
		}
		if (null != handler) {
			handler.postDelayed(countDownRunnable, 1000);
		}
	}

	/**
	 * One tick per second shows countDownRemaining and then decrements it. Example with a total of
	 * 3: ticks show 3, 2 and 1, and the fourth tick sets 0, drops the value to -1 and ends the
	 * round in the same pass, so 0 is never seen.
	 */
	private Runnable countDownRunnable = new Runnable() {
		@Override
		public void run() {
			setButtonStatus(true);
			if (null != countDownText) {
				countDownText.setVisibility(VISIBLE);
				countDownText.setText(String.valueOf(countDownRemaining));
				countDownRemaining--;
			}

			// End of round: the lottery request gets a null callback, so its reply never reaches
			// lotteryCallback; the result is reported as a click, and reset() clears the combo.
			if (countDownRemaining < 0) {
				countDownRemaining = countDownTotal;
				setButtonStatus(false);
				if (null != countDownText) {
					countDownText.setVisibility(GONE);
				}
				LotteryHelper.requestLottery(getContext(), clickCount, chatId, uuid, sourceCategory, null);
				reportResult(true);
				levelView.setVisibility(INVISIBLE);
				reset();
				return;
			}

			// Fetches the handler again if it was not available when the countdown started; each
			// tick schedules the next one.
			if (handler == null) {
				handler = getHandler();
			}
			if (null != handler) {
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Cancels a pending tick and returns the button and the remaining seconds to their idle
	 * values; with no countdown running it only does the latter.
	 */
	private void stopCountDown() {
		if (null != handler) {
			handler.removeCallbacks(countDownRunnable);
		}
		if (null != countDownText) {
			countDownText.setVisibility(GONE);
		}
		setButtonStatus(false);
		countDownRemaining = countDownTotal;
	}

	/**
	 * Blank drawable while counting down and the like drawable otherwise, each with a transparent
	 * variant chosen by buttonTransparent.
	 */
	private void setButtonStatus(boolean isRunningCount) {
		if (clickButton == null) {
			return;
		}
		int resId;
		if (isRunningCount) {
			resId = buttonTransparent ? R.drawable.chat_zan_btn_blank_trans : R.drawable.chat_zan_btn_blank;
		} else {
			resId = buttonTransparent ? R.drawable.chat_zan_drawable_trans : R.drawable.chat_zan_drawable;
		}
		clickButton.setImageResource(resId);
	}

	private ChatCallback chatProxy;

	/**
	 * Handles replies to level-hit lottery requests; only onSuccess acts, and cached data and
	 * errors are ignored.
	 */
	private ContextCallback<LotteryResult> lotteryCallback = new ContextCallback<LotteryResult>(getContext()) {
		@Override
		public void onCache(@NonNull LotteryResult data) {
		}

		@Override
		public void onSuccess(@NonNull LotteryResult data) {
			LotteryBean lotteryBean = data.data;
			if (lotteryBean == null) {
				return;
			}

			// ignore results that belong to another chat
			if (lotteryBean.chatId != chatId) {
				return;
			}
			// The reply's uuid replaces the stored one and goes with the next request in this
			// combo.
			uuid = lotteryBean.uuid;
			// Ad prizes: when is_all is 1 the prize goes to the room through chatProxy; otherwise
			// it is posted only on the local EventBus with this user's name and uid.
			if (lotteryBean.isAds()) {
				if (lotteryBean.is_all == 1) {
					sendAdsPrize(lotteryBean.ad_from_user, lotteryBean.tips);
				} else {
					UserPrefs userPrefs = UserPrefs.getInstance(getContext());
					AdsPrizeAttachmentBean bean = new AdsPrizeAttachmentBean();
					bean.setChatRoomId(String.valueOf(chatRoomId));
					bean.setName(userPrefs.getUserName());
					bean.setUid(userPrefs.getUserUid());
					bean.setAdsFrom(lotteryBean.ad_from_user);
					EventBus.getDefault().post(bean);
				}
			}
			// Coins are added to prizeCoins for the final report and trigger the reward toast, the
			// coin spark and a coin sound from the same lazily created pool.
			if (lotteryBean.coin != 0) {
				prizeCoins += lotteryBean.coin;
				CommonUtils.showStyledToast(lotteryBean.reward_text);
				sparkHelper.playEffect(SparkHelper.COIN_EFFECT);
				try {
					AssetFileDescriptor assetFileDescriptor = getResources().getAssets().
							openFd("chat_audio_lianji_jinbi.mp3");
					if (soundPool == null) {
						soundPool = new SoundPool(60, AudioManager.STREAM_MUSIC, 8);
						soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> soundPool.play(sampleId, 1, 1, 1, 0, 1));
					}
					soundPool.load(assetFileDescriptor, 1);
					assetFileDescriptor.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (!TextUtils.isEmpty(lotteryBean.chat_text)) {
				sendChatText(lotteryBean.chat_text);
			}

			// When send_commbo is 1, this user's current tap count is broadcast to the room.
			if (lotteryBean.send_commbo == 1) {
				sendDoubleHit();
			}

			// word_source becomes a hot-activity card, with the activity's nickname and avatar as
			// its sender info.
			if (lotteryBean.word_source != null) {
				ActivityBean bean = lotteryBean.word_source;
				AdsFromBean adsFrom = new AdsFromBean();
				adsFrom.setNickName(bean.nickName);
				adsFrom.setAvatar(bean.avatar);
				sendHotActive(bean.title, bean.cover, bean.link, bean.desc, adsFrom);
			}
		}

		@Override
		public void onError(VolleyError error) {
		}
	};


	/**
	 * Undoes the EventBus registration and drops every pending post so none runs after detach; the
	 * load listener is cleared before the sound pool is released.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
		if (null != handler) {
			// Clears this view's pending countdown post.
			handler.removeCallbacks(countDownRunnable);
		}
		removeCallbacks(showTipsRunnable);
		removeCallbacks(hideTipsRunnable);
		try {
			if (null != soundPool) {
				soundPool.setOnLoadCompleteListener(null);
				soundPool.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies only changes to this view itself onto divergeView, so the effect layer is GONE
	 * whenever this view is not VISIBLE; changes on ancestors leave it untouched.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (changedView instanceof AtmosphereToolView && null != divergeView) {
			divergeView.setVisibility(visibility == VISIBLE ? VISIBLE : GONE);
		}
	}

	public void setDivergeActive(boolean active) {
		if (null != divergeView) {
			divergeView.setActive(active);
		}
	}

	public boolean isClicked() {
		return clicked;
	}

	/**
	 * sourceCategory maps sourceType 1 to 1 and every other value to 0 and goes with lottery
	 * requests; the full sourceType is kept for the source name in reportResult.
	 */
	public void setChatRoomInfo(String chatRoomId, long chatId, int sourceType) {
		this.chatRoomId = chatRoomId;
		this.chatId = chatId;
		sourceCategory = sourceType == 1 ? 1 : 0;
		this.sourceType = sourceType;
	}

	/**
	 * Runs on the main thread for other users' combo broadcasts; an avatar is added to the spark
	 * effect only while the window has focus, no interceptor claims the event and the chat room id
	 * matches chatRoomId.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DoubleHitAttachmentBean data) {
		if (!hasWindowFocus()) {
			return;
		}
		if (interceptListener != null && interceptListener.intercept()) {
			return;
		}

		if (!TextUtils.equals(data.getChatRoomId(), chatRoomId)) {
			return;
		}
		if (null != sparkHelper && null != divergeView) {
			sparkHelper.addAvatar(data.getAvatar());
		}
	}

	public void setChatProxy(ChatCallback proxy) {
		chatProxy = proxy;
	}


	/**
	 * isClick picks the action id; sourceType 4 maps to short video, 1 to team, 2 to news and any
	 * other value to video. A JSONException only loses fields, and the report is still sent.
	 */
	public void reportResult(boolean isClick) {
		String actionId = isClick ? "click" : "view";

		JSONObject obj = new JSONObject();
		try {
			String source_type;
			if (sourceType == 4) {
				source_type = "short_video";
			} else if (sourceType == 1) {
				source_type = "the_team";
			} else if (sourceType == 2) {
				source_type = "the_news";
			} else {
				source_type = "the_video";
			}
			obj.put("Winning_the_prize", prizeCoins);
			obj.put("click_num", clickCount);
			obj.put("the_source", source_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		EventReporter.report(actionId, -4349L, 35, 0, "", obj.toString());
	}

	/**
	 * Builds a combo attachment from the stored uid, nickname and avatar with the current tap
	 * count; nothing is sent without a chatProxy.
	 */
	private void sendDoubleHit() {
		if (chatProxy == null) {
			return;
		}
		String uid = SettingsCache.getInstance(ApplicationManager.appContext).getUid();
		UserPrefs userPrefs = UserPrefs.getInstance(ApplicationManager.appContext);
		String nick = userPrefs.getUserNick();
		String avatarUrl = userPrefs.getUserLogo();
		DoubleHitAttachmentBean bean = new DoubleHitAttachmentBean();
		bean.setAvatar(avatarUrl);
		bean.setClickNum(String.valueOf(clickCount));
		bean.setName(nick);
		bean.setUid(uid);
		chatProxy.sendAttachment(bean);
	}

	/**
	 * Like sendDoubleHit, but carries the reply's tips text and ad sender instead of a tap count.
	 */
	private void sendAdsPrize(AdsFromBean bean, String title) {
		if (chatProxy == null) {
			return;
		}
		String uid = SettingsCache.getInstance(ApplicationManager.appContext).getUid();
		UserPrefs userPrefs = UserPrefs.getInstance(ApplicationManager.appContext);
		String nick = userPrefs.getUserNick();
		AdsPrizeAttachmentBean adsBean = new AdsPrizeAttachmentBean();
		adsBean.setUid(uid);
		adsBean.setName(nick);
		adsBean.setTips(title);
		adsBean.setAdsFrom(bean);
		chatProxy.sendAttachment(adsBean);
	}

	/**
	 * Empty text or a missing proxy sends nothing.
	 */
	private void sendChatText(String text) {
		if (chatProxy == null || TextUtils.isEmpty(text)) {
			return;
		}
		chatProxy.onAdsAttached(text, null, null);
	}

	/**
	 * Sends a card whose scheme is the activity link, with the ad sender passed alongside.
	 */
	private void sendHotActive(String title, String cover, String link, String desc, AdsFromBean bean) {
		if (chatProxy == null) {
			return;
		}

		HotActiveAttachmentBean hotActiveBean = new HotActiveAttachmentBean();
		hotActiveBean.setTitle(title);
		hotActiveBean.setImageUrl(cover);
		hotActiveBean.setScheme(link);
		hotActiveBean.setDesc(desc);
		chatProxy.onAdsAttached(null, hotActiveBean, bean);
	}
}
