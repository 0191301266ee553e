/*
 * Shows a product card with a title and image and two buttons that open the product's inner or
 * outer link. showProduct stores the bean that onClick later reads; each jump button first offers
 * its URL to CommonUtils.handleScheme, falls back to WebViewActivity when that returns false, and
 * then closes the dialog.
 */
package cn.ralvitor.ecalendar.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.ProductInfoBean;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.dialog.base.BaseDialog;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.lannenia.story.R;

public class ProductInfoDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private View rootView;

    private ImageView closeButton;
    private ETNetworkImageView productImage;
    private TextView titleText;
    private TextView detailButton;
    private TextView outsideButton;

    /**
     * Set only by showProduct; the jump buttons do nothing while it is null.
     */
    private ProductInfoBean productInfo;

    public ProductInfoDialog(@NonNull Activity activity) {
        super(activity, R.style.no_background_dialog);
        this.activity = activity;
        this.rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_product_info, null);
        closeButton = rootView.findViewById(R.id.iv_close);
        productImage = rootView.findViewById(R.id.iv_product_image);
        titleText = rootView.findViewById(R.id.tv_product_title);
        detailButton = rootView.findViewById(R.id.tv_jump_detail);
        outsideButton = rootView.findViewById(R.id.tv_jump_outside);
        closeButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        outsideButton.setOnClickListener(this);
        // Outside taps do not close it, so it is closed through the close button or a jump button.
        setCanceledOnTouchOutside(false);
        setContentView(rootView);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = AppConstants.dialogWidth;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
    }

    public void showProduct(ProductInfoBean productInfo) {
        // A null bean is ignored: the dialog is not shown and any earlier productInfo is kept.
        if (productInfo == null) {
            return;
        }
        this.productInfo = productInfo;
        titleText.setText(productInfo.title);
        productImage.setImageUrl(productInfo.pic);
        show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.tv_jump_detail) {
            if (productInfo == null) {
                return;
            }

            // When handleScheme returns false, the same URL is opened in the in-app web view.
            if (!CommonUtils.handleScheme(activity, productInfo.inner_url)) {
                WebViewActivity.openWebView(activity, productInfo.inner_url);
            }

            dismiss();
        } else if (id == R.id.tv_jump_outside) {
            if (productInfo == null) {
                return;
            }

            // Same fallback as the detail button, using the outer link.
            if (!CommonUtils.handleScheme(activity, productInfo.outer_url)) {
                WebViewActivity.openWebView(activity, productInfo.outer_url);
            }

            dismiss();
        }
    }
}
