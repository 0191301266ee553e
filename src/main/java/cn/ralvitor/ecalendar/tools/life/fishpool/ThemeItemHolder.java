/*
 * Builds one topic row from `adapter_fish_pool_theme_item` and fills it from a `CycleItemBean` in
 * `bind`. When the item has no reminder title or description, fixed text is shown instead. `bind`
 * also sets the `ETADLayout` parameters and a position string built from the row index. A click on
 * the content area opens `LifeCycleDetailsActivity` for the bound topic and then reports the click
 * through the same layout. The holder keeps only the last bound item, which `onClick` reads, so
 * clicks before any bind, or after binding null, are ignored.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.bean.pure.CycleItemBean;
import cn.ralvitor.ecalendar.tools.life.cycle.LifeCycleDetailsActivity;
import cn.ralvitor.eloader.image.ETImageView;
import cn.lannenia.story.R;

/**
 * des: 处理鱼塘中主题的展示  注意主题的关注 取消关注还是点赞评论，个人中心的处理的等同为主题相关的处理，此处只做展示
 */
public class ThemeItemHolder implements View.OnClickListener {
    private View rootView;
    private ETADLayout adLayout;
    private ETNetworkImageView coverImage;
    private TextView nameText;
    private TextView updateText;
    private TextView descText;

    /**
     * Set by `bind` and read by `onClick`; null until the first bind.
     */
    private CycleItemBean cycleItem;
    private Activity activity;

    public ThemeItemHolder(Activity activity) {
        this.activity = activity;
        initView();
    }


    private void initView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.adapter_fish_pool_theme_item, null);
        adLayout = rootView.findViewById(R.id.et_layout);
        ((LinearLayout) rootView.findViewById(R.id.ll_content)).setOnClickListener(this);
        coverImage = rootView.findViewById(R.id.iv_cover);
        coverImage.setDisplayMode(ETImageView.DISPLAYMODE.ROUNDED);
        coverImage.setImageRoundedPixel(CommonUtils.dpToPx(activity, 3));
        nameText = rootView.findViewById(R.id.tv_name);
        updateText = rootView.findViewById(R.id.tv_update);
        descText = rootView.findViewById(R.id.tv_desc);
    }

    public View getView() {
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_content) {
            if (cycleItem == null)
                return;
            Intent intent = new Intent(activity, LifeCycleDetailsActivity.class);
            intent.putExtra("circle_id", cycleItem.id);
            intent.putExtra("is_city_circle", cycleItem.is_city_circle);
            intent.putExtra("circle_name", cycleItem.name);//话题的名字
            activity.startActivity(intent);
            // The click is reported after the activity is started, only for rows with a bound
            // item.
            adLayout.reportClick();
        }
    }


    /**
     * @param cycleItem 当前话题的item信息
     * @param position  当前话题列表条目所处的位置
     */
    public void bind(CycleItemBean cycleItem, int position) {
        // The item is stored before the null check, so binding null turns off clicks but leaves
        // the old text and image on screen.
        this.cycleItem = cycleItem;
        if (this.cycleItem == null)
            return;

        // `parseInt` throws for a non-numeric id; the empty catch then skips both the ad params
        // and `setPosInfo`. The position is 1-based: position 0 gives "-2.1.1".
        try {
            adLayout.setAdParams(Integer.parseInt(cycleItem.id), 7, 0);
            adLayout.setPosInfo("", "-2.1." + (position + 1), "{\"d_f\":28,\"content-Type\":\"theme\"}");
        } catch (Exception e) {
        }

        // The cover is only loaded when the item has an image.
        if (cycleItem.image != null) {
            coverImage.loadImage(cycleItem.image.url, -1);
        }

        nameText.setText(cycleItem.name);
        if (!TextUtils.isEmpty(cycleItem.remind_title)) {
            updateText.setText(cycleItem.remind_title);
        } else {
            updateText.setText("话题更新");
        }
        if (!TextUtils.isEmpty(cycleItem.remind_desc)) {
            descText.setText(cycleItem.remind_desc);
        } else {
            descText.setText("有新帖子更新哦,请注意查看");
        }

    }

}
