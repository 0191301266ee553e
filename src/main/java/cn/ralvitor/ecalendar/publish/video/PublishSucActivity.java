/*
 * Shows a publish success dialog in its own activity, only while the stored preference allows it.
 * Cancel, outside taps and back are all blocked, so the confirm button is the one way to close it.
 */
package cn.ralvitor.ecalendar.publish.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.dialog.PublishSuccessDialog;

/**
 *
 * 帖子（发布视频）提示
 */

public class PublishSucActivity extends EFragmentActivity {

    public static void open(Context context) {
        // When the preference is off, open does nothing and no activity starts.
        if (AppPreferences.getInstance(context).isPublishSucAlert()) {
            context.startActivity(new Intent(context, PublishSucActivity.class));
        }
    }

    @Override
    public boolean useGestureView() {
        return false;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        PublishSuccessDialog dialog = new PublishSuccessDialog(this);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm ends the activity, which takes the dialog away with it.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is ignored; the dialog has to be confirmed.
    }
}
