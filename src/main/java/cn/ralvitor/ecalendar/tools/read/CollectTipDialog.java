/*
 * Shows a tip after an article is collected, with a subtitle built from a string resource in which
 * the quoted collection label is highlighted. The confirm button only dismisses the dialog, and
 * show() clears the preference flag that marks this tip as still needing to be shown.
 */
package cn.ralvitor.ecalendar.tools.read;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.dialog2.BaseDialog;
import cn.ralvitor.ecalendar.manager.DateUtil;
import cn.lannenia.story.R;

public class CollectTipDialog extends BaseDialog implements View.OnClickListener {
    
    private Button 		btnKnow;
    private TextView 	tvSubTitle;
    
    public CollectTipDialog(@NonNull Activity activity) {
        super(activity);
        init();
    }

    @Override
    protected void initViews() {
        
        btnKnow = findViewById(R.id.btn_know);
        btnKnow.setOnClickListener(this);

        tvSubTitle = findViewById(R.id.tv_sub_title);
        // The same label is both the format argument and the text to highlight, so the highlighted
        // span is exactly the part substituted into the resource string.
        SpannableStringBuilder stt = DateUtil.highlightText(String.format(activity.getResources().getString(R.string.tips_collect_succuss), "“我的收藏”"), "“我的收藏”");
        tvSubTitle.setText(stt);
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.btn_know:
            dismiss();
            break;
        }
    }

    @Override
    public void show() {
        // The flag is cleared before super.show(), so callers that check it will not show this tip
        // again.
        AppPreferences.getInstance(getContext()).setNeedShowCollectSuccessDialog(false);
        super.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_collect_item;
    }
    
}
