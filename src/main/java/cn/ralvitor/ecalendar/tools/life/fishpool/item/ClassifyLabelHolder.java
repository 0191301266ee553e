/*
 * Shows up to ten category labels in a wrapping flex row; each label is an inflated item with an
 * ad-tracking layout, a picture and a title, and tapping it opens its url. The constructor builds
 * the FlexboxLayout that getFlexLayout hands to the caller to place, and bindLabels refills it.
 * Taps go to onClick, which needs CityHelper to report a city change first. It then reports the
 * click on the item's ETADLayout and lets CommonUtils.handleScheme or WebViewActivity open the
 * label's url.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.item;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.gson.FindLabelResult;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.fishpool.CityHelper;
import cn.lannenia.story.R;

import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

public class ClassifyLabelHolder implements View.OnClickListener{
    private FlexboxLayout flexLayout;
    private Context context;


    public ClassifyLabelHolder(Context context) {
        this.context = context;
        flexLayout = new FlexboxLayout(context);
        // 4: SPACE_AROUND, 1: WRAP, 0: FLEX_START
        flexLayout.setJustifyContent(4);
        flexLayout.setFlexWrap(1);
        flexLayout.setAlignContent(0);
        flexLayout.setAlignItems(0);
    }

    public View getFlexLayout() {
        return flexLayout;
    }

    /**
     * Holds the last list passed to bindLabels and is compared by reference. The same list
     * instance is not rebound even if its contents changed, but a new list with equal contents is.
     */
    private Object boundLabels;
    /**
     * 数量太多，只显示十个
     * 第六个另起一行
     */
    public void bindLabels(@Nullable List<FindLabelResult> data){
        if(flexLayout == null)
            return;
        // Null or empty data clears the row without touching boundLabels.
        if(data == null || data.size() == 0){
            flexLayout.removeAllViews();
            return;
        }
        // 同一个数据不再重复绑定
        if(boundLabels == data)
            return;
        boundLabels = data;
        flexLayout.removeAllViews();
        List<FindLabelResult> array = data;
        if(data.size() > 10){
            array = data.subList(0,10);
        }
        int len = array.size();
        for (int i = 0; i < len; i++) {
            FindLabelResult result = array.get(i);
            View view = View.inflate(context, R.layout.layout_classify_item,null);
            ETADLayout adLayout = view.findViewById(R.id.et_ad);
            // The position string ends with the 1-based index, so the third label gets "-1.7.3".
            adLayout.setAdParams(result.id,7,0);
            adLayout.setPosInfo(result.content_model,"-1.7."+(i+1),"");
            view.setTag(result);
            view.setOnClickListener(this);
            ETNetworkImageView imageView = view.findViewById(R.id.iv_pic);
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            // Pictures are 40dp wide when five or more labels are bound, otherwise 50dp, so more
            // items fit on a row.
            if(lp instanceof ConstraintLayout.LayoutParams){
                ((ConstraintLayout.LayoutParams) lp).width = context.getResources().getDimensionPixelSize((len >= 5) ? R.dimen.dimen_40_dp : R.dimen.dimen_50_dp);
            }
            TextView content = view.findViewById(R.id.tv_title);
            imageView.loadImage(result.image,R.drawable.life_classify_holder);
            content.setText(result.name);
            // The sixth label (index 5) forces a new row through setWrapBefore, so the rows split
            // into five and up to five.
            if(i == 5){
                FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setWrapBefore(true);
                flexLayout.addView(view,i,params);
            }else {
                flexLayout.addView(view);
            }

        }

        // With six to nine labels, invisible copies of the item pad the row up to ten views, so
        // the second row has five slots spaced like the first. For example, seven labels add three
        // placeholders. INVISIBLE keeps their size, which GONE would not.
        if(len < 10 && len > 5){
            // 添加空的占位控件
            int emptyCount = 10 - len;
            for (int i = 0; i < emptyCount; i++) {
                View view = View.inflate(context,R.layout.layout_classify_item,null);
                view.setVisibility(View.INVISIBLE);
                flexLayout.addView(view);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Until CityHelper reports a city change, a tap only posts the city-changed event; the
        // click is not even reported.
        if(!CityHelper.isCityChanged()){
            CityHelper.postCityChangedEvent();
            return;
        }

        final ETADLayout adLayout = v.findViewById(R.id.et_ad);
        if (null != adLayout) {
            adLayout.reportClick();
        }

        Object tag = v.getTag();
        if(tag instanceof FindLabelResult){
            FindLabelResult result = (FindLabelResult) tag;
            Context cxt = v.getContext();
            // A url that handleScheme handles is not also opened in the web view. Otherwise the
            // web view opens only when the view's context is an Activity.
            if (CommonUtils.handleScheme(cxt,result.url)){
                return;
            }

            if (cxt instanceof Activity){
                WebViewActivity.openWebView((Activity) cxt, result.url);
            }
        }
    }
}
