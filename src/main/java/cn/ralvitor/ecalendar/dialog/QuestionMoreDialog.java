package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.lannenia.story.R;

/**
 * The "more" sheet of a question: a report entry and cancel, at the bottom of the screen.
 */
public class QuestionMoreDialog extends BaseDialog {

    private View.OnClickListener reportListener;

    public QuestionMoreDialog(Activity activity) {
        super(activity, R.style.no_background_dialog);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_question_more, null);
        contentView.findViewById(R.id.tv_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (reportListener != null) {
                    reportListener.onClick(v);
                }
            }
        });
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setOnReportClickListener(View.OnClickListener listener) {
        this.reportListener = listener;
    }
}
