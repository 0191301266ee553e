/*
 * Shows a notice with a title, tips, an image and one action button over a rotating light image.
 * The constructor sizes the window to 80% of the screen width, starts the rotation and reports a
 * view event right away. showUpdate fills the texts, and the dialog is shown from the image-load
 * callback. The action button dismisses the dialog and opens the target through
 * CommonUtils.handleScheme or a web view. When no target is given, it falls back to a fixed page.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.common.EventReporter;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.eloader.image.ETNetImageView;
import cn.lannenia.story.R;

public class StarUpdateDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Shadows the inherited context; used for the animation, scheme handling and activity
     * launches.
     */
    private Context context;
    private TextView titleText;
    private TextView tipsText;
    private TextView okText;
    private ETNetworkImageView image;
    private ImageView lightImage;
    private String targetUrl;

    public StarUpdateDialog(@NonNull Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_star_update);
        initViews();
    }

    /**
     * title, tips, okTxt and imageUrl must all be non-empty, or the call returns without loading
     * or showing anything; targetUrl may be empty.
     */
    public void showUpdate(String title,String tips,String imageUrl,String okTxt,final String targetUrl) {
        if (TextUtils.isEmpty(title)
                || TextUtils.isEmpty(tips)
                || TextUtils.isEmpty(okTxt)
                || TextUtils.isEmpty(imageUrl)) {
            return;
        }
        titleText.setText(title);
        tipsText.setText(tips);
        okText.setText(okTxt);
        // Stored before loading, so the OK handler acts on the target from the latest call.
        this.targetUrl = targetUrl;
        // the dialog is shown only once the image has loaded
        image.loadImageWithListener(imageUrl, -1, new ETNetImageView.ImageLoadListener() {
            @Override
            public void onLoadSuccess(ETNetImageView netImageView) {
                StarUpdateDialog.this.show();
            }

            // On a failed load nothing happens and the dialog stays hidden.
            @Override
            public void onLoadFailed(ETNetImageView netImageView, String failedInfo) {

            }
        });
    }

    private void initViews() {
        okText = findViewById(R.id.tv_ok);
        tipsText = findViewById(R.id.tv_tips);
        titleText = findViewById(R.id.tv_title);
        image = findViewById(R.id.iv_img);
        lightImage = findViewById(R.id.iv_light);
        okText.setOnClickListener(this);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 80% of the recorded screen width, truncated; for example, 1080 gives 864 px.
        lp.width = (int) (AppConstants.screenWidth * 0.8);
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        startLightAnimation();
        // Reported on construction, even if showUpdate later returns early or the image never
        // loads.
        EventReporter.report("view",-808L, 32,0,"","");
    }


    private void startLightAnimation() {
        if (lightImage != null) {
            // The rotation starts at construction, before the dialog is visible.
            Animation rA = AnimationUtils.loadAnimation(context, R.anim.rotate_100s);
            lightImage.startAnimation(rA);
        }
    }


    @Override
    public void onClick(View view) {
        dismiss();
        switch (view.getId()) {
            case R.id.tv_ok:
                if (!TextUtils.isEmpty(targetUrl)) {
                    // When handleScheme returns false, the target opens in WebViewActivity
                    // instead.
                    if (!CommonUtils.handleScheme(context,targetUrl)){
                        WebViewActivity.launch(context, targetUrl);
                    }
                } else if (context instanceof Activity){
                    WebViewActivity.openWebView((Activity)context, "https://h5.host.example/app/honor.html?color=1&no_share=1");
                }
                // Reported on both paths, after the dismiss at the top of onClick.
                EventReporter.report("click",-808L, 32,0,"","");
                break;
        }
    }
}
