/*
 * Shows a reading reward with a description, next-step text, a coin count and one button whose
 * label and click handler the caller supplies. The view is inflated once in the constructor and
 * its children are cached. The setters then update those cached views, and the two button setters
 * return the dialog so calls can be chained.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.lannenia.story.R;

public class ReadRewardDialog extends BaseDialog {

    private View view;
    private TextView descText;
    private TextView nextText;
    private Button okButton;
    private TextView coinsText;
    private Context dialogContext;

    public ReadRewardDialog(Context context) {
        super(context, R.style.no_background_dialog);
        dialogContext = context;
        // Inflated without a parent, so the root layout params from the XML are not applied.
        view = LayoutInflater.from(context).inflate(R.layout.read_reward_dialog, null);
        setContentView(view);
        setCanceledOnTouchOutside(false);
        descText = view.findViewById(R.id.tv_desc);
        nextText = view.findViewById(R.id.tv_next);
        okButton = view.findViewById(R.id.bt_ok);
        coinsText = view.findViewById(R.id.tv_coins);
    }

    public void setTexts(String desc, String next) {
        // Empty or null strings are skipped, leaving the layout's default text.
        if (!TextUtils.isEmpty(desc)) {
            descText.setText(desc);
        }
        if (!TextUtils.isEmpty(next)) {
            nextText.setText(next);
        }
    }

    public void setCoins(int coins) {
        // Counts of 100 and up, three digits or more, use 24 dp; 99 and below, negatives included,
        // use 28 dp.
        if (coins > 99) {
            coinsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        } else {
            coinsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        }
        coinsText.setText(coins + "");
    }

    public ReadRewardDialog setOkButton(String text, View.OnClickListener listener) {
        okButton.setText(text);
        okButton.setOnClickListener(listener);
        return this;
    }

    /**
     * Takes a string resource id, which setText(int) resolves.
     */
    public ReadRewardDialog setOkButtonRes(int text, View.OnClickListener listener) {
        okButton.setText(text);
        okButton.setOnClickListener(listener);
        return this;
    }
}
