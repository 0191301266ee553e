/*
 * Shows a treasure-box reward together with a promotion text and an action button. The constructor
 * sizes a full-screen window around a card four fifths of the screen wide. bindData fills the
 * title, the coins and the optional group texts. The close button dismisses and posts an
 * IntValueEvent carrying the reward coins on the default EventBus. The action button tries the
 * group URL and otherwise opens main tab 2. A static showing flag, shared by every instance, is
 * set in show and cleared in dismiss.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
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

import cn.ralvitor.ecalendar.bean.gson.coin.TreasureBoxResultBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.eventbus.event.IntValueEvent;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

public class TreasureBoxGroupDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private RelativeLayout rootLayout;
    private ImageView closeView;
    private TextView coinsView, titleView, contentView, positiveView;

    private TreasureBoxResultBean.TreasureBoxData treasureData;

    public static boolean showing = false;

    public TreasureBoxGroupDialog(Activity context) {
        super(context, R.style.no_background_dialog);
        this.activity = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // This local shadows the TextView field of the same name. The field is assigned through
        // this.contentView, and the unqualified contentView in the rest of the constructor means
        // this LinearLayout.
        LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.dialog_treasure_box_group, null);
        rootLayout = contentView.findViewById(R.id.rl_dialog);
        closeView = contentView.findViewById(R.id.ic_close);
        coinsView = contentView.findViewById(R.id.tv_coins);
        titleView = contentView.findViewById(R.id.tv_title);
        this.contentView = contentView.findViewById(R.id.tv_content);
        this.positiveView = contentView.findViewById(R.id.tv_positive);

        closeView.setOnClickListener(this);
        positiveView.setOnClickListener(this);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(AppConstants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setDimAmount(0.6f);
        }
        lp.width = AppConstants.screenWidth;
        lp.height = AppConstants.screenHeight;

        LinearLayout.LayoutParams rootLayoutLP = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
        // For example, a 1080 px screen gives an 864 px card.
        rootLayoutLP.width = AppConstants.screenWidth * 4 / 5;
        rootLayout.setLayoutParams(rootLayoutLP);


        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        setContentView(contentView);
    }


    public void bindData(TreasureBoxResultBean.TreasureBoxData treasureData) {
        try {
            this.treasureData = treasureData;
            if (TextUtils.isEmpty(treasureData.open_box_toast)) {
                titleView.setText(activity.getResources().getString(R.string.time_award));
            } else {
                // Titles longer than four characters get 20 dip and shorter ones 30 dip; a null or
                // empty title uses the time_award string.
                if (treasureData.open_box_toast.length() > 4) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                } else {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                }
                titleView.setText(treasureData.open_box_toast);
            }
            // Counts above 99 (three or more digits) use 24 dip and smaller ones 28 dip, so 100
            // gets 24 and 99 gets 28.
            if (treasureData.reward_coin > 99) {
                coinsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            } else {
                coinsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
            }
            coinsView.setText(treasureData.reward_coin + "");

            // An empty text keeps the layout's default. A null group throws here, and the catch
            // leaves the content and button texts at their defaults while the title and coins are
            // already set.
            if (!TextUtils.isEmpty(treasureData.group.content)) {
                contentView.setText(treasureData.group.content);
            }

            if (!TextUtils.isEmpty(treasureData.group.btn_text)) {
                positiveView.setText(treasureData.group.btn_text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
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
            // The event is posted after the dialog closes, and every EventBus subscriber to
            // IntValueEvent receives the reward amount.
            org.greenrobot.eventbus.EventBus.getDefault().post(new IntValueEvent(treasureData.reward_coin));
            return;
        }
        if (v == positiveView) {
            // The checks short-circuit in order, so main tab 2 opens when the data, the group or
            // the URL is missing, or when handleScheme returns false. The dialog closes in every
            // case.
            if (treasureData == null || treasureData.group == null || TextUtils.isEmpty(treasureData.group.btn_url) || !CommonUtils.handleScheme(activity, treasureData.group.btn_url)) {
                CommonUtils.startMainTab(activity, 2);
            }
            dismiss();
        }
    }


    @Override
    public void dismiss() {
        // There is no context or showing check here, so super.dismiss runs and the flag is cleared
        // on every call.
        super.dismiss();
        showing = false;
    }
}
