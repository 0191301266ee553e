/*
 * Displays a single QR-code drawable in an ImageView as the whole content of a dialog that closes
 * when the user taps outside it.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;
import android.widget.ImageView;

import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.lannenia.story.R;

public class QrCodeDialog extends BaseDialog {

    public QrCodeDialog(Context context) {
        super(context, R.style.no_background_dialog);
        setCanceledOnTouchOutside(true);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.qr_download_app);

        setContentView(imageView);
    }


}
