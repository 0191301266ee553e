/*
 * Renders an "AdsTemplate" command message in the chat list as a card with up to two images and
 * one line of text. bindContent narrows the item to an AdsTemplateAttachmentBean and then takes
 * one of two paths. With no item bean it shows the template's own images and title and opens the
 * template's scheme on click. With an item bean it reads the AdData extra, shows the SDK logo
 * through bindImage, and sets up the ETADLayout for reporting, click rendering and exposure checks
 * through the AdLoader singleton. Both paths use bindImages, which picks either one large image or
 * two small ones, and every step relies on the views looked up in initContentView.
 */
package cn.ralvitor.ecalendar.chatroom.adapter.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.chat.AdsTemplateAttachmentBean;
import cn.ralvitor.ecalendar.chatroom.adapter.BaseMessageListAdapter;
import cn.ralvitor.ecalendar.chatroom.helper.CommandAttachment;
import cn.ralvitor.ecalendar.chatroom.module.interfaces.IAttachmentBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ad.AdLoader;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;
import cn.ralvitor.ecalendar.tools.life.bean.AdData;
import cn.lannenia.story.R;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsTemplateHolder extends BaseMessageHolder {

    private View rootView;

    private ETADLayout adLayout;
    private RelativeLayout imageContainer;//图片容器
    private ETNetworkImageView bigImage;//大图
    private ETNetworkImageView smallLeftImage;//左侧小图
    private ETNetworkImageView smallRightImage;//右侧小图
    private ETNetworkImageView gdtImage;//广告logo
    private TextView contentText;//内容
    /**
     * Rebuilt on every bind, so the listener always uses the current message's bean or ad data and
     * a recycled holder never keeps the previous row's click target.
     */
    private View.OnClickListener clickListener;

    public AdsTemplateHolder(Activity context, View itemView, BaseMessageListAdapter adapter) {
        super(context, itemView, adapter);
    }

    @Override
    protected void initContentView() {
        rootView = findView(R.id.ll_root_view);
        adLayout = (ETADLayout) findView(R.id.rl_ad_layout);
        imageContainer = (RelativeLayout) findView(R.id.rl_image);
        bigImage = (ETNetworkImageView) findView(R.id.iv_image_big);
        smallLeftImage = (ETNetworkImageView) findView(R.id.iv_image_small_left);
        smallRightImage = (ETNetworkImageView) findView(R.id.iv_image_small_right);
        gdtImage = (ETNetworkImageView) findView(R.id.img_gdt);
        contentText = (TextView) findView(R.id.tv_content);
        // Both helpers take only the root view, so they run once per holder instead of on every
        // bind.
        setBackground(rootView);
        setContentWidth(rootView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_item_ads_template;
    }

    @Override
    protected void bindContent(Object item, final int position) {
        // Each guard returns without touching any view, so a rejected item leaves whatever the
        // holder showed for its previous row.
        if (!(item instanceof IMMessage)) {
            return;
        }
        final IMMessage message = (IMMessage) item;
        MsgAttachment attachment = message.getAttachment();

        if (!(attachment instanceof CommandAttachment)) {
            return;
        }

        IAttachmentBean attachmentBean = ((CommandAttachment) attachment).getAttachmentBean();

        if (attachmentBean == null || !"AdsTemplate".equals(attachmentBean.getType())) {
            return;
        }

        // The cast relies on the type string check above: any bean reporting "AdsTemplate" must be
        // of this class.
        final AdsTemplateAttachmentBean adsTemplateAttachmentBean = (AdsTemplateAttachmentBean) attachmentBean;
        bindMessage(message);
        // Own messages lay the body out with left gravity and other users' messages with right
        // gravity.
        if (isSelfMessage()) {
            setGravity(bodyLayout, Gravity.LEFT);
        } else {
            setGravity(bodyLayout, Gravity.RIGHT);
        }
        //没有广告数据时直接展示模板内容
        if (adsTemplateAttachmentBean.getItemBean() == null) {
            gdtImage.setVisibility(View.GONE);
            bindImages(adsTemplateAttachmentBean.getImages());
            contentText.setText(adsTemplateAttachmentBean.getTitle() == null ?
                    "" : adsTemplateAttachmentBean.getTitle());
            //点击跳转链接
            clickListener = v -> {
                String scheme = adsTemplateAttachmentBean.getScheme();
                if (!TextUtils.isEmpty(scheme) && !CommonUtils.handleScheme(context, scheme)) {
                    WebViewActivity.openWebView((Activity) context, scheme);
                }
            };
            adLayout.setOnClickListener(clickListener);
        } else {
            bindImage(gdtImage, adsTemplateAttachmentBean.getItemBean());
            final AdData adData = adsTemplateAttachmentBean.getItemBean().extra;
            // The main image goes first and the list follows, so one imgUrl plus one list entry
            // already makes two images and switches bindImages to the side-by-side layout.
            List<String> mImages = new ArrayList<>();
            if (!TextUtils.isEmpty(adData.getImgUrl())) {
                mImages.add(adData.getImgUrl());
            }
            if (adData.getImgList() != null && !adData.getImgList().isEmpty()) {
                mImages.addAll(adData.getImgList());
            }
            bindImages(mImages);
            // The description is preferred; an empty description falls back to the title, and a
            // null result shows as an empty string.
            String mContent = adData.getDesc();
            if (TextUtils.isEmpty(mContent)) {
                mContent = adData.getTitle();
            }
            contentText.setText(mContent == null ? "" : mContent);
            adLayout.setAdParams(adsTemplateAttachmentBean.getItemBean().itemId, 35, adsTemplateAttachmentBean.getItemBean().isAnchor);
            adLayout.setReportUrls(adsTemplateAttachmentBean.getItemBean().thirdStatsView, adsTemplateAttachmentBean.getItemBean().thirdStatsClick);
            // Position info is sent as a JSON string with the group id, chat type and source. A
            // JSONException is only logged, and any keys already put are still sent.
            JSONObject object = new JSONObject();
            try {
                object.put("group_id", adsTemplateAttachmentBean.getGroupId());
                object.put("chat_type", adsTemplateAttachmentBean.getGroupType());
                object.put("the_source", adsTemplateAttachmentBean.getAdsSource());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adLayout.setPosInfo("", "", object.toString());

            // Clicks go to AdLoader together with the layout; nothing is opened directly here.
            clickListener = v -> AdLoader.getInstance(activity).renderAd(adData, adLayout);
            adLayout.setOnClickListener(clickListener);

            // The visible window runs from the status bar height plus 86dp down to the screen
            // height. bindLayout and the delayed exposure check both get these same bounds, so
            // they judge visibility against one region.
            int visibleTop = CommonUtils.getStatusBarHeight(ApplicationManager.appContext) + CommonUtils.dpToPx(ApplicationManager.appContext, 86.0F);
            int visibleBottom = AppConstants.screenHeight;
            AdLoader.getInstance(activity).bindLayout(adData, adLayout, visibleTop, visibleBottom);
            // Exposure is checked again 300ms later, after the row has been laid out, so the check
            // sees the row's placed position and not its state at bind time.
            adLayout.postDelayed(() -> {
                if (adLayout != null) {
                    adLayout.checkExposure(visibleTop, visibleBottom);
                }
            }, 300L);

        }

    }

    /**
     * Sets the small logo next to an ad. Each of the two recognised third-party SDK values ("gdt"
     * and the other literal) shows its own bundled logo drawable. Any other value loads extra's
     * icon URL, or hides the view when that URL is empty. A null view or bean does nothing, and
     * any exception while reading extra, such as a null extra, hides the view.
     */
    protected void bindImage(ETNetworkImageView imageView, Life_ItemBean bean) {

        if (imageView == null || bean == null) {
            return;
        }

        try {
            if (TextUtils.equals(bean.extra.getThirdSdk(), "gdt")) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.gdt_logo);
            } else if (TextUtils.equals(bean.extra.getThirdSdk(), "baidu")) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.baidu_logo);
            } else {
                if (TextUtils.isEmpty(bean.extra.getIconUrl())) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.loadImage(bean.extra.getIconUrl(), 0);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定图片
     */
    private void bindImages(List<String> images) {
        // A null or empty list hides the whole image container.
        if (images == null || images.isEmpty()) {
            //没有图片，隐藏图片容器
            imageContainer.setVisibility(View.GONE);
        } else {
            imageContainer.setVisibility(View.VISIBLE);
            // Example for two or more images, with a 1080px screen at density 3: 56dp is 168px and
            // 8dp is 24px. Each small image is then (1080 − 336 − 24) / 2 = 360px wide and 360 ×
            // 167 / 255 = 235px tall after integer division. Only the first two URLs are shown.
            if (images.size() >= 2) {
                //2张及以上，进行多图处理
                bigImage.setVisibility(View.GONE);
                smallLeftImage.setVisibility(View.VISIBLE);
                smallRightImage.setVisibility(View.VISIBLE);

                smallLeftImage.setImageUrl(images.get(0));
                smallRightImage.setImageUrl(images.get(1));

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageContainer.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                }
                int imageW = (AppConstants.screenWidth - CommonUtils.dpToPx(context, 56) * 2 - CommonUtils.dpToPx(context, 8)) / 2;
                int imageH = imageW * 167 / 255;//设置图片高度
                layoutParams.height = imageH;
            } else {
                // Exactly one image: the big view gets the width left after subtracting twice 56dp
                // and then 5dp. At 1080px and density 3 that is 1080 − 336 − 15 = 729px, which
                // gives a height of 729 × 9 / 16 = 410px.
                bigImage.setVisibility(View.VISIBLE);
                smallLeftImage.setVisibility(View.GONE);
                smallRightImage.setVisibility(View.GONE);

                bigImage.loadImage(images.get(0), -3);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageContainer.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                }
                int imageW = AppConstants.screenWidth - CommonUtils.dpToPx(context, 56) * 2 - CommonUtils.dpToPx(context, 5);
                int imageH = imageW * 9 / 16;//设置图片高度
                layoutParams.height = imageH;
            }
        }
    }
}
