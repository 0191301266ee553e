/*
 * Shows a consent dialog that the back key and outside taps cannot close. Its body text is grey
 * plain text with two blue, non-underlined links, and each link opens a web page in
 * WebViewActivity. The constructor inflates the layout and builds the text, and callers set the
 * agree and disagree listeners before show(). show() reports a view event for both buttons. A tap
 * on either button runs the matching listener, reports a click and then dismisses the dialog.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.utils.SpannableStringUtils;
import cn.lannenia.story.R;

public class AgreementDialog extends BaseDialog implements View.OnClickListener {
    private TextView tvContent;
    private View container;
    private TextView tvAgree;
    private TextView tvDisagree;
    /**
     * Both listeners are optional; when one is null, a tap on its button only dismisses the dialog
     * and no click event is reported.
     */
    private View.OnClickListener agreeListener = null;
    private View.OnClickListener disagreeListener = null;
    /**
     * Kept for the link spans and colour lookups that run later; the link handlers cast it to
     * Activity, so building the dialog with a non-Activity context throws ClassCastException when
     * a link is tapped.
     */
    private Context context;

    public void setDisagreeListener(View.OnClickListener disagreeListener) {
        this.disagreeListener = disagreeListener;
    }

    public void setAgreeListener(View.OnClickListener agreeListener) {
        this.agreeListener = agreeListener;
    }

    public AgreementDialog(@NonNull Context context) {
        super(context, R.style.no_background_dialog);
        // The content view must be set before initViews, because the findViewById calls there need
        // the inflated layout.
        setContentView(R.layout.dialog_agreement);
        this.context = context;
        initViews();
    }

    private void initViews() {
        container = findViewById(R.id.rl_container);
        tvContent = findViewById(R.id.tv_content);
        tvAgree = findViewById(R.id.tv_agree);
        tvDisagree = findViewById(R.id.tv_disagree);

        // In this builder, setForegroundColor and setClickSpan act on the text appended just before them.
        // Changing the order would colour or link the wrong part of the text.
        SpannableStringUtils.SpannableBuilder builder = new SpannableStringUtils.SpannableBuilder()
                .appendText("亲爱的星河阅读用户，感谢您长期以来对我们的信任！\n我们深知个人信息对您的重要性，并会尽全力保护您的个人信息安全。依据最新的监管要求，我们更新了星河阅读的")
                .setForegroundColor(context.getResources().getColor(R.color.color_666666))
                .appendText("《用户协议》")
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        WebViewActivity.openWebView((Activity) context, "https://h5.calendar-app.example/docs/agreement.html?no_share=1");
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Replaces the default link look with blue text and no underline.
                        ds.setColor(context.getResources().getColor(R.color.color_3d81d0));
                        ds.setUnderlineText(false);
                    }
                })
                .appendText("和")
                .setForegroundColor(context.getResources().getColor(R.color.color_666666))
                .appendText("《隐私权政策》")
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        WebViewActivity.openWebView((Activity) context, "https://h5.calendar-app.example/docs/privacy.html?no_share=1");
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(context.getResources().getColor(R.color.color_3d81d0));
                        ds.setUnderlineText(false);
                    }
                })
                .appendText("，请您务必充分阅读和理解，为方便您快速了解，特向您说明如下：\n1、基于您的授权，我们可能会使用您的位置信息，以便更好地为您推荐附近的群和周边信息，方便您与周边的朋友沟通交流，获取实时资讯；\n2、基于您的授权，我们可能会获取您的通讯录信息，方便您更快地联系到您的朋友；\n3、我们可能会使用Cookie和同类技术收集您的个人信息，以保证您的账户信息不会丢失，同时更精准为您推荐文章和视频，在您注销时，我们将停止使用并删除上述信息;\n4、我们在未明确获得您的同意的情况下不会向除关联公司、授权合作伙伴以外的人共享您的信息；\n5、您可以申请删除您的个人信息，但如果您未同意用户协议和隐私权协议将导致我们无法为您提供产品和服务；\n星河阅读致力于为您提供最有价值的内容服务。")
                .setForegroundColor(context.getResources().getColor(R.color.color_666666));

        tvContent.setText(builder.build());
        // Without LinkMovementMethod the ClickableSpans are drawn, but tapping them does nothing.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        tvAgree.setOnClickListener(this);
        tvDisagree.setOnClickListener(this);

        // Neither the back key nor a tap outside closes the dialog, so the user has to pick one of
        // the two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Edits the container's existing params object in place. For example, a screenWidth of
        // 1080 gives 1080 * 4 / 5 = 864 px. Multiplying before dividing means integer division
        // truncates only once.
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.width = AppConstants.screenWidth * 4 / 5;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void show() {
        // One view event is reported for each button before the window is shown.
        EventReporter.report("view", -7001L, 36, 0, "", "");
        EventReporter.report("view", -7002L, 36, 0, "", "");

        super.show();
    }

    @Override
    public void onClick(View v) {
        // Each click event is reported after its listener returns, and only when that listener was
        // set.
        switch (v.getId()) {
            case R.id.tv_agree:
                if (agreeListener != null) {
                    agreeListener.onClick(v);
                    EventReporter.report("click", -7001L, 36, 0, "", "");
                }
                break;
            case R.id.tv_disagree:
                if (disagreeListener != null) {
                    disagreeListener.onClick(v);
                    EventReporter.report("click", -7002L, 36, 0, "", "");
                }
                break;
        }
        // Dismiss runs for every tap on either button, after the listener has been called.
        dismiss();
    }

}
