/*
 * Drives press-and-hold voice recording for a chat input. Touching the record button checks the
 * microphone permission, lazily creates an AAC recorder limited to 60 seconds, and shows an
 * overlay with a timer and an amplitude icon. Moving the finger above or beside the button
 * switches the overlay to a cancel state, and lifting it there cancels the recording. A
 * main-thread Handler message repeats every 100 ms to refresh the amplitude icon. The recorder
 * callbacks hand finished audio to the ChatCallback, hide the overlay, clear the keep-screen-on
 * flag and report an analytics event with the result and group details.
 */
package cn.ralvitor.ecalendar.chatroom.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.NoticeDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.utils.NetworkUtils;
import cn.ralvitor.ecalendar.utils.PermissionCallback;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceRecordController implements Handler.Callback, View.OnClickListener, IAudioRecordCallback {
    /**
     * What value this message id has does not matter, but the same id must be used for every send
     * and removal so that stopRecording can cancel the whole 100 ms amplitude loop with one call.
     */
    private final int updateMessageId = 1000;

    /**
     * The window's root view. For room tag 0 the overlay is attached here so that it covers the
     * whole screen.
     */
    private ViewGroup decorView;

    // 录音相关
    private boolean pressed; // 按住的录音按钮
    /**
     * Created on the first ACTION_DOWN by prepareRecorder and then reused for every later
     * recording.
     */
    private AudioRecorder audioRecorder;
    private boolean recording; // 正在录音
    private RelativeLayout cancelTipLayout;// 上滑提示布局
    private ImageView recordButton;
    private LinearLayout recordLayout;
    private Chronometer timer;
    private ImageView recordAnimator;
    /**
     * Five frames chosen by getAmplitudeLevel, whose result is always 0 to 4, so each index it
     * returns is valid here.
     */
    private int[] amplitudeIcons = new int[] { R.drawable.icon_sound_ing_1, R.drawable.icon_sound_ing_2,
        R.drawable.icon_sound_ing_3, R.drawable.icon_sound_ing_4, R.drawable.icon_sound_ing_5, };
    private ImageView cancelIcon;
    private TextView cancelTipText;
    private TextView lastTipText;
    private Handler handler;
    /**
     * True while the finger is outside the record area. This flag both selects the cancel UI and
     * pauses the amplitude refresh loop.
     */
    private boolean inCancelArea;
    /**
     * Set by the chronometer tick during the final ten seconds, so that switchCancelUi can restore
     * the countdown tip when the finger moves back out of the cancel area.
     */
    private boolean inLastSeconds;
    /**
     * Supplies the group id, member count, chat type, room source and room tag used for overlay
     * placement and analytics. Only some reads check it for null.
     */
    private ChatInputPanel groupInfo;
    private Activity activity;
    /**
     * Full-screen centred wrapper created once and reused; the overlay is placed in it when the
     * room tag is 0.
     */
    private LinearLayout recordContainer;
    /**
     * Receives the audio file and its duration once a recording of at least one second succeeds.
     */
    private ChatCallback sender;

    public VoiceRecordController(Activity activity, ChatInputPanel groupInfo, ChatCallback sender,
        View recordLayout) {
        this.sender = sender;
        this.activity = activity;
        // The decor view is captured once here; the overlay is later added to it and removed from
        // it.
        decorView = (ViewGroup) activity.getWindow().getDecorView();
        this.groupInfo = groupInfo;
        initViews(recordLayout);
    }

    private void initViews(View recordLayout) {
        this.recordLayout = recordLayout.findViewById(R.id.layout_record);
        cancelTipLayout = recordLayout.findViewById(R.id.rl_cancel_tip);
        cancelTipText = recordLayout.findViewById(R.id.tv_cancel_tip);
        lastTipText = recordLayout.findViewById(R.id.tv_record_last_tip);
        recordButton = recordLayout.findViewById(R.id.iv_record);
        cancelIcon = recordLayout.findViewById(R.id.iv_record_cancel);
        recordAnimator = recordLayout.findViewById(R.id.iv_record_animator);
        timer = recordLayout.findViewById(R.id.chronometer_view);
        // The chronometer counts up from the moment recording starts, and its displayed text is
        // parsed back into seconds. For example, "00:52" gives 52 seconds, so 8 remain and the red
        // countdown tip replaces the timer text.
        timer.setOnChronometerTickListener(chronometer -> {
            int elapsedSeconds = getElapsedSeconds(chronometer);
            int time = 60 - elapsedSeconds;
            // The lower bound keeps the tip from showing after 60 seconds have passed, when the
            // remaining time would be negative.
            if (time >= 0 && time <= 10) {
                inLastSeconds = true;
                timer.setTextColor(Color.TRANSPARENT);
                lastTipText.setVisibility(View.VISIBLE);
                String s = "还可以说 <font color='#FF4343'>" + time + "</font> 秒";
                lastTipText.setText(Html.fromHtml(s));
            } else {
                inLastSeconds = false;
                lastTipText.setVisibility(View.GONE);
                timer.setTextColor(Color.WHITE);
            }
        });

        // voice
        recordButton.setOnClickListener(this);
        // Bound to the main looper so that handleMessage can update views no matter which thread
        // posted the message.
        handler = new Handler(Looper.getMainLooper(), this);
        setupTouchListener();
    }

    /**
     * Leaving the screen mid-recording is treated as a cancel, so a half-finished clip is never
     * sent. pressed is cleared first so that late touch events are ignored.
     */
    public void onPause() {
        if (recording) {
            pressed = false;
            stopRecording(true);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListener() {
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The record button is used only through touch events. Its click listener does
                // nothing.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    EventReporter.report("click", -43450L, 35, 0, "", "");
                    VoiceRecordController.this.pressed = true;
                    // The recorder must exist before startRecording is called, because
                    // startRecording uses audioRecorder without a null check.
                    prepareRecorder();
                    try {
                        if (!NetworkUtils.hasPermission(activity, android.Manifest.permission.RECORD_AUDIO)) {
                            // When permission is missing, this press does not start a recording. A
                            // denial shows a dialog that cannot be dismissed and whose button
                            // opens the app's permission settings.
                            NetworkUtils.requestPermission((FragmentActivity) activity, new PermissionCallback() {
                                @Override
                                public void onResult(boolean granted) {
                                    super.onResult(granted);
                                    MLog.d("onResult", granted);
                                    if (!granted) {
                                        NoticeDialog noticeDialog = new NoticeDialog(activity);
                                        noticeDialog.setCancelable(false);
                                        noticeDialog.setCanceledOnTouchOutside(false);
                                        noticeDialog.setTouchDismissEnabled(false);
                                        noticeDialog.setMessage("我们需要获取您的录音权限,否则您可能无法正常使用微鲤看看");
                                        noticeDialog.setPositiveButtonColorRes("确定", R.color.blue,
                                            new View.OnClickListener() {
                                                @Override public void onClick(View view) {
                                                    NetworkUtils.openPermissionSettings(activity);
                                                }
                                            });
                                        noticeDialog.show();
                                    }
                                }
                            }, android.Manifest.permission.RECORD_AUDIO);
                        } else {
                            startRecording();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning true for ACTION_DOWN is what makes the view deliver the MOVE, UP
                    // and CANCEL events that follow.
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The pressed check makes UP, CANCEL and MOVE act only on a press that this
                    // listener saw start. onPause and onRecordSuccess clear pressed to end that
                    // press early.
                    if (pressed) {
                        pressed = false;
                        // Lifting the finger outside the record area cancels the recording;
                        // lifting inside finishes it.
                        stopRecording(isTouchOutside(v, event));
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (pressed) {
                        pressed = false;
                        stopRecording(true);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (pressed) {
                        pressed = true;
                        // Re-evaluated on every move, but updateCancelState only redraws when the
                        // inside or outside state actually changes.
                        updateCancelState(isTouchOutside(v, event));
                    }
                }

                return false;
            }
        });
    }

    private void onRecordIdle() {

    }

    private void onRecordDone() {

    }

    /**
     * Lazy creation: the recorder is built with a 60 second limit and with this object as its
     * callback, matching the 60 used by the countdown.
     */
    private void prepareRecorder() {
        if (audioRecorder == null) {
            audioRecorder = new AudioRecorder(activity, RecordType.AAC, 60, this);
        }
    }

    // 开始录音
    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {
        // The recorder may start after the finger has already lifted. In that case the screen is
        // not kept on.
        if (!pressed) {
            return;
        }
        keepScreenOn();
    }

    // 结束录音，录音成功并且有时长回调
    @Override
    public void onRecordSuccess(File audioFile, long duration, RecordType recordType) {
        try {
            clearScreenOn();
            // Clips shorter than 1000 ms are dropped with a toast and reported with result "1",
            // the same code used for failure. Longer clips are sent and reported with "0".
            if (duration < 1000) {
                showAudioTooShort();
                JSONObject data = new JSONObject();
                try {
                    data.put("voiceresult", "1");
                    if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getGroupId())) {
                        data.put("voicegroupid", groupInfo.getGroupId());
                    }
                    if (groupInfo != null && groupInfo.getMemberNumber() > 0) {
                        data.put("membernumber", groupInfo.getMemberNumber() + "");
                    }
                    data.put("voicetype", getVoiceType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventReporter.report("click", -43451L, 35, 0, "", data.toString());
            } else {
                // Clearing pressed stops further touch events for this press from calling
                // stopRecording again after the audio has been handed off.
                pressed = false;
                sender.sendAudio(audioFile, duration);
                hideRecordLayout();
                JSONObject data = new JSONObject();
                try {
                    data.put("voiceresult", "0");
                    if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getGroupId())) {
                        data.put("voicegroupid", groupInfo.getGroupId());
                    }
                    if (groupInfo != null && groupInfo.getMemberNumber() > 0) {
                        data.put("membernumber", groupInfo.getMemberNumber() + "");
                    }
                    data.put("voicetype", getVoiceType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventReporter.report("click", -43451L, 35, 0, "", data.toString());
            }
            onRecordDone();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 结束录音，录音失败时的回调
    @Override
    public void onRecordFail() {
        // Failure and cancel share one cleanup: clear the screen flag, hide the overlay, then
        // report. They differ only in the result code, "1" for failure and "2" for cancel.
        clearScreenOn();
        onRecordDone();
        hideRecordLayout();
        JSONObject data = new JSONObject();
        try {
            data.put("voiceresult", "1");
            if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getGroupId())) {
                data.put("voicegroupid", groupInfo.getGroupId());
            }
            if (groupInfo != null && groupInfo.getMemberNumber() > 0) {
                data.put("membernumber", groupInfo.getMemberNumber() + "");
            }
            data.put("voicetype", getVoiceType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.report("click", -43451L, 35, 0, "", data.toString());
    }

    // 结束录音，取消录音时的回调
    @Override
    public void onRecordCancel() {
        clearScreenOn();
        onRecordDone();
        hideRecordLayout();
        JSONObject data = new JSONObject();
        try {
            data.put("voiceresult", "2");
            if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getGroupId())) {
                data.put("voicegroupid", groupInfo.getGroupId());
            }
            if (groupInfo != null && groupInfo.getMemberNumber() > 0) {
                data.put("membernumber", groupInfo.getMemberNumber() + "");
            }
            data.put("voicetype", getVoiceType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.report("click", -43451L, 35, 0, "", data.toString());
    }

    // 录音达到最长时间
    @Override
    public void onRecordReachedMaxTime(int maxTime) {
        // The timer is reset before the recorder ends the recording, so the countdown stops at the
        // limit. The final outcome arrives through the recorder's other callbacks.
        clearScreenOn();
        resetTimer();
        onRecordDone();
        audioRecorder.handleEndRecord(true, maxTime);
    }

    /**
     * If the activity is no longer alive, this returns before any view or recorder is touched.
     */
    private void startRecording() {
        if (!CommonUtils.isContextAlive(activity)) return;
        recordButton.setImageResource(R.drawable.chat_btn_voice_pressed);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            // For room tag 0 the overlay layout is detached from its current parent, which can be
            // the container from a previous recording, and re-added inside a full-screen container
            // on the decor view. Other tags keep the layout where it already is.
            if (groupInfo.getRoomTag() == 0) {
                if (recordLayout.getParent() != null) {
                    ((ViewGroup) recordLayout.getParent()).removeView(recordLayout);
                }
                if (recordContainer == null) {
                    recordContainer = new LinearLayout(activity);
                    recordContainer.setGravity(Gravity.CENTER);
                    // A 40 dp bottom padding lifts the centred overlay slightly above the screen's
                    // middle.
                    recordContainer.setPadding(0, 0, 0, CommonUtils.dpToPx(activity, 40.0F));
                }
                recordContainer.addView(recordLayout);
                decorView.addView(recordContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        recordLayout.setVisibility(View.VISIBLE);
        // The recording UI is shown right after starting. The first amplitude refresh is scheduled
        // 100 ms later and then repeats itself through handleMessage.
        audioRecorder.startRecord();
        showRecordingUi();
        handler.sendEmptyMessageDelayed(updateMessageId, 100);
        inCancelArea = false;
        recording = true;
    }

    private void showRecordingUi() {
        recordAnimator.setImageResource(R.drawable.icon_sound_ing_1);
        recordAnimator.setVisibility(View.VISIBLE);
        timer.setVisibility(View.VISIBLE);
        lastTipText.setVisibility(View.GONE);
        cancelIcon.setVisibility(View.GONE);
        timer.setTextColor(Color.WHITE);
        // Resetting the base to now makes the chronometer show "00:00", which getElapsedSeconds
        // depends on to count from zero.
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
        inLastSeconds = false;
    }

    /**
     * cancel is passed to the recorder, which decides whether the clip ends as a cancel or goes on
     * to the success or too-short path. Removing the update messages stops the amplitude loop
     * first.
     */
    private void stopRecording(boolean cancel) {
        if (!CommonUtils.isContextAlive(activity)) return;
        recordButton.setImageResource(R.drawable.chat_btn_voice);
        recording = false;
        clearScreenOn();
        handler.removeMessages(updateMessageId);
        audioRecorder.completeRecord(cancel);
        resetTimer();
        onRecordDone();
    }

    /**
     * Clears inLastSeconds so that a later switchCancelUi does not bring back the countdown tip
     * after the recording has ended.
     */
    private void resetTimer() {
        inLastSeconds = false;
        timer.stop();
        timer.setBase(SystemClock.elapsedRealtime());
    }

    private void updateCancelState(boolean cancel) {
        if (!CommonUtils.isContextAlive(activity)) return;
        // The button image is reset on every call, including when no recording is running.
        recordButton.setImageResource(R.drawable.chat_btn_voice);
        if (!recording) {
            return;
        }

        // Returning when the state is unchanged avoids rebuilding the UI and queueing extra update
        // messages on every small finger move.
        if (inCancelArea == cancel) {
            return;
        }

        inCancelArea = cancel;

        switchCancelUi(inCancelArea);

        // handleMessage stops rescheduling itself while the finger is in the cancel area, so
        // leaving the area must restart the loop here.
        if (!inCancelArea) {
            handler.sendEmptyMessageDelayed(updateMessageId, 100);
        }
    }

    /**
     * Shows either the cancel look (a red tip background, the cancel icon, and the timer and
     * animation hidden) or the recording look. The recording look is rebuilt from inLastSeconds so
     * that the countdown survives a trip into the cancel area.
     */
    private void switchCancelUi(boolean cancel) {
        if (cancel) {
            cancelTipText.setText(R.string.record_cancel_tip);
            recordAnimator.setVisibility(View.GONE);
            lastTipText.setVisibility(View.GONE);
            timer.setVisibility(View.GONE);
            cancelIcon.setVisibility(View.VISIBLE);
            cancelTipLayout.setBackgroundResource(R.drawable.shape_recording_bottom_ff465f);
        } else {
            recordAnimator.setVisibility(View.VISIBLE);
            cancelIcon.setVisibility(View.GONE);
            timer.setVisibility(View.VISIBLE);
            // During the last seconds the timer text is made transparent rather than hidden, so
            // the chronometer keeps ticking while only the countdown tip is visible.
            if (inLastSeconds) {
                lastTipText.setVisibility(View.VISIBLE);
                timer.setTextColor(Color.TRANSPARENT);
            } else {
                lastTipText.setVisibility(View.GONE);
                timer.setTextColor(Color.WHITE);
            }
            cancelTipText.setText(R.string.record_cancel);
            cancelTipLayout.setBackgroundResource(R.color.trans);
        }
    }

    private static boolean isTouchOutside(View view, MotionEvent event) {
        return isOutsideRecordArea(view, event);
    }

    /**
     * Uses screen coordinates. The left bound is the view's left edge minus 20 dp, x2 works out to
     * the view's own left edge, so the right bound is that edge plus the width, and the top bound
     * is 20 dp above the view. No bottom bound is checked, so moving down never counts as outside.
     */
    private static boolean isOutsideRecordArea(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        int x1 = location[0];

        int buffer = CommonUtils.dpToPx(ApplicationManager.appContext, 20.0F);
        x1 -= buffer;
        int x2 = x1 + buffer;

        int y1 = location[1];

        buffer = CommonUtils.dpToPx(ApplicationManager.appContext, 20.0F);
        y1 -= buffer;

        // Example: with the view at x 100, y 800, width 200 and 20 dp equal to 60 px, a touch
        // counts as outside when rawX < 40, rawX > 300 or rawY < 740.
        return event.getRawX() < x1 || event.getRawX() > x2 + view.getWidth() || event.getRawY() < y1;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The overlay is hidden here because too-short clips never reach the hide call in the send
     * branch of onRecordSuccess.
     */
    private void showAudioTooShort() {
        CommonUtils.showResToast(R.string.audio_too_short);
        hideRecordLayout();
    }

    private void hideRecordLayout() {
        try {
            if (recordLayout != null) {
                recordLayout.setVisibility(View.GONE);
                // The container is removed only for room tag 0, mirroring where startRecording
                // added it.
                if (recordContainer != null && groupInfo.getRoomTag() == 0) {
                    decorView.removeView(recordContainer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the recorder's peak amplitude to an icon level from 0 to 4. The square root is clamped
     * to 160 and divided into steps of 40: amplitude 10000 gives 100, which is level 2, and any
     * amplitude of 25600 or more gives level 4. Negative input counts as 0.
     */
    public static int getAmplitudeLevel(int currentAmplitude) {
        final int MAX_LEVEL = 4;
        final int MAX_VALUE = 160;
        int db = (int) Math.sqrt(currentAmplitude >= 0 ? currentAmplitude : 0);
        if (db < 0) {
            db = 0;
        } else if (db > MAX_VALUE) {
            db = MAX_VALUE;
        }
        return db / (MAX_VALUE / MAX_LEVEL);
    }

    private void keepScreenOn() {
        try {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearScreenOn() {
        try {
            // Passing 0 as the value with FLAG_KEEP_SCREEN_ON as the mask clears only that flag
            // and leaves the window's other flags unchanged.
            activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 录音振幅更新消息处理
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Runs every 100 ms while recording. It reapplies the current UI state, and only outside
        // the cancel area does it read the amplitude and schedule the next run.
        if (msg.what == updateMessageId) {
            switchCancelUi(inCancelArea);
            if (!inCancelArea) {
                int currentAmplitude = audioRecorder.getCurrentRecordMaxAmplitude();
                int index = getAmplitudeLevel(currentAmplitude);
                recordAnimator.setImageResource(amplitudeIcons[index]);
                handler.sendEmptyMessageDelayed(updateMessageId, 100);
            }
        }
        return false;
    }

    @Override
    public void onRecordReady() {

    }

    /**
     * Parses only the "MM:SS" form of the chronometer text. Any other length, empty text or a null
     * chronometer gives 0, as does text that cannot be parsed.
     */
    public int getElapsedSeconds(Chronometer chronometer) {
        if (chronometer == null) {
            return 0;
        }
        try {
            String recordTime = chronometer.getText().toString();
            if (TextUtils.isEmpty(recordTime)) {
                return 0;
            }
            int elapsedSeconds = 0;
            if (recordTime.length() == 5) {
                String[] split = recordTime.split(":");
                elapsedSeconds = Integer.parseInt(split[0]) * 60 + Integer.parseInt(split[1]);
            }
            return elapsedSeconds;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Maps the chat type to the analytics voicetype code. The result is "0" when groupInfo is null
     * or the type matches no case, and some cases split further by room source or room tag.
     */
    private String getVoiceType() {
        String type = "0";
        if (this.groupInfo != null) {
            switch (groupInfo.getChatType()) {
                case "FAMILY_GROUP":
                    type = "1";
                    break;
                case "POI_GROUP":
                    type = "2";
                    break;
                case "GIS_GROUP":
                    type = "3";
                    break;
                case "COMMUNICATE_GROUP":
                    if ("EE".equals(groupInfo.getRoomSource())) {
                        type = "6";
                    } else {
                        type = "4";
                    }
                    break;
                case "CHAT_ROOM":
                    if (groupInfo.getRoomTag() == 0) {
                        type = "7";
                    } else {
                        type = "5";
                    }
                    break;
            }
        }
        return type;
    }
}
