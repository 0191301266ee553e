/*
 * Empty-state row for the followed-users list. bind fills in a fixed image and strings, shows the
 * button and saves the bean's subtitle as the jump target. When the bean's text is non-empty it
 * also sets up click tracking. A tap on the button reports the click and opens a web page, using a
 * built-in URL when no subtitle was given.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.item;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.TextItemBean;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.question.detail.adapter.BaseHolder;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.utils.JsonBuilder;
import cn.lannenia.story.R;

public class EmptyAttentionItem extends BaseHolder<TextItemBean> {

    /**
     * Read by clickListener at tap time, so the most recently bound bean decides where the button
     * leads.
     */
    private String jumpUrl;

    public EmptyAttentionItem(ViewGroup parent) {
        super(parent);
    }

    @Override
    public void bind(TextItemBean bean, int position) {
        jumpUrl = bean.subtitle;
        ImageView ivEmpty = findView(R.id.iv_empty);
        ivEmpty.setImageResource(R.drawable.default_img_content);
        TextView tvEmpty = findView(R.id.tv_empty);
        tvEmpty.setText(R.string.attention_none);
        TextView tvSubEmpty = findView(R.id.tv_empty_extra);
        tvSubEmpty.setText(R.string.attention_none_sub);
        tvSubEmpty.setVisibility(View.VISIBLE);
        TextView button = findView(R.id.button);
        button.setText(R.string.recom_people);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(clickListener);

        ETADLayout etadLayout = findView(R.id.et_ad);
        // Tracking is set up only when the bean's text is non-empty. The text is wrapped as JSON
        // under the key "model".
        if (!TextUtils.isEmpty(bean.text)) {
            etadLayout.setPosInfo("", "", JsonBuilder.create().put("model", bean.text).build().toString());
            etadLayout.setAdParams(-210L, 7, 0);
        }
        // Forces the row to 270 dp, converted to pixels. This relies on the item view already
        // having layout params.
        int height = CommonUtils.dpToPx(context, 270);
        getItemView().getLayoutParams().height = height;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_ad_empty_view;
    }

    /**
     * A single listener shared by every bind and set on the button each time.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ETADLayout etadLayout = findView(R.id.et_ad);
            if (etadLayout != null) {
                etadLayout.reportClick();
            }

            Context context = v.getContext();
            if (context instanceof Activity) {
                // The page opens only from an Activity context. An empty jumpUrl falls back to the
                // fixed page address.
                WebViewActivity.openWebView((Activity) context, TextUtils.isEmpty(jumpUrl) ? "https://h5.app.example/people/nearby_people.html?no_share=1" : jumpUrl);
            }
        }
    };
}
