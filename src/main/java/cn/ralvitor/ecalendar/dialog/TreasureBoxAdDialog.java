/*
 * Shows a treasure-box reward together with an ad image. The constructor builds a full-screen
 * window holding a card four fifths of the screen wide. bindData fills the title, the coin count
 * and the image, and reports a view event. Tapping the image hands the ad URL to
 * CommonUtils.handleScheme and, when that returns false, reports a click and opens the URL in
 * WebViewActivity. The static flag showing is shared by every instance; it is set in show and
 * cleared in dismiss, and onClick relies on bindData having run first.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.coin.TreasureBoxResultBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TreasureBoxAdDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private RelativeLayout rootLayout;
    private ETNetworkImageView adImage;
    private ImageView closeView;
    private TextView coinsView, titleView;
    private TreasureBoxResultBean.TreasureBoxData treasureData;

    /**
     * Shared across all instances, not per dialog. It becomes true only after show passes its
     * context check, and false only after a dismiss that really closes the dialog.
     */
    public static boolean showing = false;

    public TreasureBoxAdDialog(Activity context) {
        super(context, R.style.no_background_dialog);
        this.activity = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.dialog_treasure_box_ad, null);
        rootLayout = contentView.findViewById(R.id.rl_dialog);
        adImage = contentView.findViewById(R.id.imageView);
        closeView = contentView.findViewById(R.id.ic_close);
        coinsView = contentView.findViewById(R.id.tv_coins);
        titleView = contentView.findViewById(R.id.tv_title);
        closeView.setOnClickListener(this);
        adImage.setOnClickListener(this);
        // The root view gets the full screen width and its height wraps the content.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(AppConstants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        // Removing the decor padding lets the window content reach the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // The 0.6 dim is applied only at or above ICE_CREAM_SANDWICH.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setDimAmount(0.6f);
        }
        lp.width = AppConstants.screenWidth;
        // The window covers the whole screen, while the card inside is narrower.
        lp.height = AppConstants.screenHeight;

        LinearLayout.LayoutParams rootLayoutLP = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
        // For example, a 1080 px screen gives an 864 px card.
        rootLayoutLP.width = AppConstants.screenWidth * 4 / 5;
        rootLayout.setLayoutParams(rootLayoutLP);

        RelativeLayout.LayoutParams imgLP = (RelativeLayout.LayoutParams) adImage.getLayoutParams();
        imgLP.width = AppConstants.screenWidth * 4 / 5;
        // The image keeps a 2:1 shape at the card width; with 1080 px that is 864 by 432 px.
        imgLP.height = imgLP.width / 2;
        adImage.setLayoutParams(imgLP);
        adImage.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED_OTHER);
        // The 6 dp radius is converted to pixels for the device before it is passed to the image
        // view.
        float round = CommonUtils.dpToPx(activity, 6);
        adImage.setImageRoundedPixel(new float[]{0, 0, 0, 0, round, round, round, round});


        window.setAttributes(lp);
        // Unlike the teenager dialogs, tapping outside closes this one.
        setCanceledOnTouchOutside(true);
        setContentView(contentView);
    }


    /**
     * A null or empty open_box_toast uses the time_award string. Otherwise titles longer than four
     * characters get 20 dip and shorter ones 30 dip, so a six-character title gets 20. The outer
     * catch covers every step, so a null ad stops the image load and the view report after the
     * title and coins are already set.
     */
    public void bindData(TreasureBoxResultBean.TreasureBoxData treasureData) {
        try {
            this.treasureData = treasureData;
            if (TextUtils.isEmpty(treasureData.open_box_toast)) {
                titleView.setText(activity.getResources().getString(R.string.time_award));
            } else {
                if (treasureData.open_box_toast.length() > 4) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                } else {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                }
                titleView.setText(treasureData.open_box_toast);
            }
            coinsView.setText(treasureData.reward_coin + "");
            adImage.loadImage(treasureData.ad.img, -1);

            // The inner try means a failed put still lets the view event be reported, only without
            // the ad id.
            JSONObject object = new JSONObject();
            try {
                object.put("adid", treasureData.ad.id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Uses the same arguments as the click report in onClick, apart from the event name.
            EventReporter.report("view", -1023L, 28, 0, "", object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        // When CommonUtils.isContextAlive says the activity is gone, nothing is shown and the
        // shared flag is left unchanged.
        if (!CommonUtils.isContextAlive(activity)) {
            return;
        }
        super.show();
        showing = true;
    }


    @Override
    public void onClick(View v) {
        if (v == closeView) {
            dismiss();
            return;
        }

        if (v == adImage) {
            try {
                // Only when handleScheme returns false is the click reported, the URL opened in
                // WebViewActivity under the key webUrl, and the dialog closed. When it returns
                // true, the dialog stays open and no click is reported. Any exception, such as a
                // tap before bindData, is caught and printed.
                if (!CommonUtils.handleScheme(activity, treasureData.ad.url)) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("adid", treasureData.ad.id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    EventReporter.report("click", -1023L, 28, 0, "", object.toString());
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("webUrl", treasureData.ad.url);
                    activity.startActivity(intent);
                    dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void dismiss() {
        // This reads the inherited context field. It returns early when that context is not alive
        // or the dialog is not showing, so a repeated dismiss does nothing and the shared flag is
        // cleared only on a real close.
        if (!CommonUtils.isContextAlive(context) || !isShowing()) {
            return;
        }
        super.dismiss();
        showing = false;
    }
}
