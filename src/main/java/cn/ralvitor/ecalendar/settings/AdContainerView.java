/*
 * Hosts one centre-cropped network image inside an ETADLayout that fills this frame. buildViews
 * creates both views, so it must run before loadImage or getAdLayout can return anything useful.
 * Until a URL is set, the image shows a blank drawable.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.bean.AppItemBean;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.lannenia.story.R;

import java.util.concurrent.ExecutorService;

public class AdContainerView extends FrameLayout {

    private ETNetworkImageView adImage;
    private ETADLayout adLayout;
    private AppItemBean adBean = null;
    private boolean imageLocked = false;
    private Context context = null;

    public AdContainerView(Context context) {
        super(context);
        this.context = context;
    }

    public void loadImage(String url, ExecutorService es) {
        // The URL is applied only while imageLocked is false; otherwise the call leaves the image
        // as it is.
        if (!this.imageLocked) {
            adImage.setImageUrl(url);
        }
    }

    /**
     * The image is added to the ad layout with match-parent params, and the ad layout then fills
     * this frame. The blank drawable is set last, so the image has content before any URL loads.
     */
    public void buildViews() {
        adLayout = new ETADLayout(context);
        adImage = new ETNetworkImageView(context);
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        adImage.setLayoutParams(rlp1);
        adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        adLayout.addView(adImage, rlp1);
        addView(adLayout, fParams);
        adImage.setImageResource(R.drawable.blank);
    }

    public ETADLayout getAdLayout() {
        return adLayout;
    }

    public void recycle() {
        // Frees the icon of adBean only when a bean is held.
        if (adBean != null) {
            adBean.recycleIcon();
        }
    }
}
