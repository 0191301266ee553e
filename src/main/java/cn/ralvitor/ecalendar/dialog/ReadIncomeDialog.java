/*
 * Shows a reading-income reward. showIncome fills in the title, the coin amount, the multiplier
 * text and an optional reward-video prompt. It also stores the reward type that show() uses to
 * pick its view event, so it belongs before show(). A static flag is set in show() and cleared in
 * dismiss(). Tapping the OK area calls the confirm listener and then closes the dialog, while the
 * close icon only closes it. Dismissing a type-2 reward posts the income value on the default
 * EventBus.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.adapter.TipsAdapter;
import cn.ralvitor.ecalendar.dialog2.BaseDialog;
import cn.ralvitor.ecalendar.eventbus.event.IntValueEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

public class ReadIncomeDialog extends BaseDialog implements View.OnClickListener {

  /**
   * Shared by all instances, so it reflects whichever dialog was shown or dismissed last.
   */
  public static boolean isReadIncomeShowing;

  private Activity hostActivity;
  private TextView privilegeView;
  private TextView privilegeCoinView;
  private TextView coinsView;
  private TextView titleView;
  private LinearLayout containerLayout;
  private ImageView videoPlayIcon;
  private TextView videoNoticeView;
  private TextView okView;
  private ImageView closeIcon;
  private OnConfirmListener confirmListener;
  /**
   * Values 0, 1 and 2 each map to one view event in show(); 2 also triggers the EventBus post on
   * dismiss.
   */
  private int rewardType = 0;
  private int incomeValue;
  private ListView listView;
  private TipsAdapter adapter;

  public ReadIncomeDialog(@NonNull Activity context) {
    super(context);
    hostActivity = context;
    init();
  }

  @Override
  protected void initViews() {
    okView = (TextView) findView(R.id.tv_ok);
    privilegeCoinView = (TextView) findView(R.id.tv_privilege_coin);
    privilegeView = (TextView) findView(R.id.tv_privilege);
    coinsView = (TextView) findView(R.id.tv_coins);
    titleView = (TextView) findView(R.id.tv_title);
    containerLayout = (LinearLayout) findView(R.id.ll_ok);
    videoPlayIcon = (ImageView) findView(R.id.iv_video_play);
    videoNoticeView = (TextView) findView(R.id.tv_video_notice);
    containerLayout.setOnClickListener(this);

    closeIcon = findViewById(R.id.iv_close);
    closeIcon.setOnClickListener(v -> dismiss());

    listView = (ListView) findView(R.id.listView);
    adapter = new TipsAdapter(activity);
    listView.setAdapter(adapter);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.dialog_read_income;
  }

  @Override
  public void onPostInit() {
    // Loads the list with the coin_popup_faq entries from the init data held in prefs.
    adapter.updateData(prefs.getInitInfoData().coin_popup_faq);
  }

  @Override
  public void onClick(View view) {
    // Only the OK container is registered with this listener, so the confirm callback runs on that
    // tap, and the dialog then closes whether or not a listener is set.
    if (view == containerLayout && confirmListener != null) {
      confirmListener.onConfirm();
    }
    dismiss();
  }

  public void showIncome(int incomeValue, int times, String title, int type, int videoTime) {
    this.incomeValue = incomeValue;
    rewardType = type;
    titleView.setText(title);
    // A multiplier above 1 shows the total, e.g. income 50 with times 3 displays 150 plus the
    // per-time breakdown; with zero income a fixed text is shown instead.
    if (times > 1) {
      privilegeView.setVisibility(View.VISIBLE);
      if (incomeValue != 0) {
        coinsView.setText("" + (incomeValue * times));
        privilegeCoinView.setVisibility(View.VISIBLE);
        privilegeCoinView.setText(
            hostActivity.getString(R.string.gain_coins, incomeValue, times));
      } else {
        coinsView.setText("60");
      }
    } else {
      privilegeCoinView.setVisibility(View.GONE);
      privilegeView.setVisibility(View.GONE);
      // With times of 1 or less and zero income, the coin text keeps whatever it held before.
      if (incomeValue != 0) {
        coinsView.setText("" + incomeValue);
      }
    }

    // Three or more characters shrink the text from 28 to 24 dp, so 150 gets 24 and 60 gets 28.
    if (coinsView.getText().length() > 2) {
      coinsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
    } else {
      coinsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
    }
    // A positive video time shows the close and play icons and asks the scheme handler to load the
    // reward video ad for the gift position.
    if (videoTime > 0) {
      EventReporter.report("view", -75, 28, 0, "", "");
      closeIcon.setVisibility(View.VISIBLE);
      videoPlayIcon.setVisibility(View.VISIBLE);
      videoNoticeView.setVisibility(View.VISIBLE);
      okView.setText(
          hostActivity.getString(R.string.reward_video_notice, videoTime));
      CommonUtils.handleScheme(hostActivity,
          "wl://reward/videoad/load?position=gift");
    } else {
      closeIcon.setVisibility(View.GONE);
      videoPlayIcon.setVisibility(View.GONE);
      videoNoticeView.setVisibility(View.GONE);
      okView.setText("知道了");
    }
  }

  @Override
  public void show() {
    super.show();
    isReadIncomeShowing = true;
    switch (rewardType) {
      case 0:
        EventReporter.report("view", -6011, 18, 0, "", "");
        break;
      case 1:
        EventReporter.report("view", -81, 28, 0, "", "");
        break;
      case 2:
        EventReporter.report("view", -82, 28, 0, "", "");
        break;
      default:
        break;
    }
  }

  @Override
  public void dismiss() {
    super.dismiss();
    isReadIncomeShowing = false;
    if (rewardType == 2) {
      org.greenrobot.eventbus.EventBus.getDefault().post(new IntValueEvent(incomeValue));
    }
  }

  public void setOnConfirmListener(OnConfirmListener confirmListener) {
    this.confirmListener = confirmListener;
  }

  public interface OnConfirmListener {

    void onConfirm();
  }
}
