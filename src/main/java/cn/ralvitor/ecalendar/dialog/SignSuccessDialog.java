/*
 * Shows a full-screen, dimmed card after a sign-in, filled from a SignInfo by bind and answering
 * taps through a SignClickListener. The constructor inflates the layout and sizes the window. bind
 * must run before any tap, because onClick reads mSignInfo and mListener and only bind sets them.
 * The coinReward value sets the label of the second button and also picks which listener method
 * that button calls: a positive reward means watch-video, and zero or less means share. Every
 * handled tap ends in dismiss.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

public class SignSuccessDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Plain data holder read by bind and onClick. date is an integer whose decimal digits hold
     * year, month and day. linkUrl, when non-empty, replaces the share action of the main button.
     */
    public static class SignInfo {
        public int date;
        public String title;
        public String desc;
        public String imageUrl;
        public int coinReward;
        public String coinText;
        public String linkUrl;
    }

    private View rootView;
    private ETNetworkImageView image;
    private TextView tvDesc;
    private TextView tvMonth;
    private TextView tvDate;
    private TextView tvSign;
    private LinearLayout llBtn;

    private TextView tvCoin1;
    private TextView tvCoin2;

    private ImageView imgType;
    private ImageView imgClose;

    private Context mContext;
    private SignClickListener mListener;
    private SignInfo mSignInfo;

    public SignSuccessDialog(Context context) {
        super(context, R.style.no_background_dialog);
        mContext = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_sign_success, null);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        initViews();

        final Window window = getWindow();
        // Decor padding is dropped and the window takes the screen size stored in AppConstants, so
        // the inflated root fills the whole dialog and its content sits centered over a 0.6 dim.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setDimAmount(0.6f);
        }
        lp.width = AppConstants.screenWidth;
        lp.height = AppConstants.screenHeight;
        window.setAttributes(lp);
        this.setCanceledOnTouchOutside(true);
        this.setContentView(rootView);
    }

    private void initViews() {
        image = rootView.findViewById(R.id.image);
        image.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED_OTHER);
        // 10dp is converted to pixels for the current screen density. Only the first four of the
        // eight radius entries get it; the last four are zero.
        float size = CommonUtils.dpToPx(mContext, 10);
        float[] radii = {size, size, size, size, 0, 0, 0, 0};
        image.setImageRoundedPixel(radii);
        tvDesc = rootView.findViewById(R.id.tv_desc);
        tvMonth = rootView.findViewById(R.id.tv_month);
        tvDate = rootView.findViewById(R.id.tv_date);
        tvSign = rootView.findViewById(R.id.tv_sign);
        llBtn = rootView.findViewById(R.id.ll_btn);
        imgType = rootView.findViewById(R.id.img_type);
        imgClose = rootView.findViewById(R.id.img_close);
        tvCoin1 = rootView.findViewById(R.id.tv_coin_1);
        tvCoin2 = rootView.findViewById(R.id.tv_coin_2);


        imgClose.setOnClickListener(this);
        tvCoin2.setOnClickListener(this);
        llBtn.setOnClickListener(this);
    }

    /**
     * Stores the info and listener, fills the labels and reports view events. Any exception is
     * printed and swallowed, so a failing step leaves the later labels unset instead of crashing
     * the caller.
     */
    public void bind(SignInfo signInfo, SignClickListener listener) {
        try {
            mSignInfo = signInfo;
            mListener = listener;
            image.setImageUrl(signInfo.imageUrl);
            tvDesc.setText(signInfo.desc);
            tvSign.setText(signInfo.title);
            tvCoin1.setText(signInfo.coinText);
            EventReporter.report("view", -307L, 54, 0, "", "");
            // A reward above zero shows the video label with the amount appended; for example,
            // coinReward 20 gives a label ending in "+20". Zero or a negative value shows the
            // share label instead.
            tvCoin2.setText(signInfo.coinReward > 0 ? "看视频拿金币+" + signInfo.coinReward : "分享日签美图到朋友圈");
            if (signInfo.coinReward > 0) {
                EventReporter.report("view", -306L, 54, 0, "", "");
                // With a reward, the scheme string for the sign position goes to handleScheme at
                // once, before the user taps the coin button.
                CommonUtils.handleScheme(mContext, "wl://reward/videoad/load?position=sign");
            } else {
                EventReporter.report("view", -308L, 54, 0, "", "");
            }

            // The inner try keeps a malformed date from skipping the rest of bind. For eight
            // digits laid out as year, month, day, characters 4–5 are the month ("07" parses to 7)
            // and characters from 6 on are the day. A value shorter than six digits throws here
            // and leaves both labels as they were.
            try {
                String mTime = "" + signInfo.date;
                int month = Integer.parseInt(mTime.substring(4, 6));
                tvMonth.setText(getChineseMonth(month));
                tvDate.setText(mTime.substring(6));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        if (v == imgClose) {
            dismiss();
        } else if (v == llBtn) {
            EventReporter.report("click", -307L, 54, 0, "", "");
            // With no link, the main button falls back to the share callback. With a link,
            // handleScheme tries it first, and WebViewActivity opens only when that call returns
            // false.
            if (TextUtils.isEmpty(mSignInfo.linkUrl)) {
                if (mListener != null) mListener.onShare();
            } else {
                if (!CommonUtils.handleScheme(mContext, mSignInfo.linkUrl)) {
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("webUrl", mSignInfo.linkUrl);
                    // NEW_TASK is needed because mContext may be a non-Activity context, and
                    // Android refuses to start an activity from one without this flag.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }
            dismiss();
        } else if (v == tvCoin2) {
            // This uses the same coinReward test as bind, so the action matches the label. Events
            // are reported only when a listener is present, but the dialog is dismissed either
            // way.
            if (mSignInfo.coinReward > 0) {
                if (mListener != null) {
                    EventReporter.report("click", -306L, 54, 0, "", "");
                    mListener.onWatchVideo();
                }
            } else {
                if (mListener != null) {
                    EventReporter.report("click", -308L, 54, 0, "", "");
                    mListener.onShare();
                }
            }
            dismiss();
        }
    }


    /**
     * 根据月份算出该月是中文的几月
     */
    private String getChineseMonth(int month) {
        // Returns the Chinese name for months 1 to 12. Any other value falls through every case
        // and yields an empty string, so the month label goes blank.
        String mMonth = "";
        switch (month) {
            case 1:
                mMonth = "一月";
                break;
            case 2:
                mMonth = "二月";
                break;
            case 3:
                mMonth = "三月";
                break;
            case 4:
                mMonth = "四月";
                break;
            case 5:
                mMonth = "五月";
                break;
            case 6:
                mMonth = "六月";
                break;
            case 7:
                mMonth = "七月";
                break;
            case 8:
                mMonth = "八月";
                break;
            case 9:
                mMonth = "九月";
                break;
            case 10:
                mMonth = "十月";
                break;
            case 11:
                mMonth = "十一月";
                break;
            case 12:
                mMonth = "十二月";
                break;
        }
        return mMonth;
    }

    /**
     * onShare is reached from two places: the main button when linkUrl is empty, and the coin
     * button when coinReward is zero or less. onWatchVideo is reached only from the coin button
     * with a positive reward.
     */
    public interface SignClickListener {
        void onShare();

        void onWatchVideo();
    }

}
