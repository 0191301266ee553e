/*
 * Shows a refresh banner with how many new posts arrived, keeps it visible for 1.2 s, then shrinks
 * it to zero height over 100 ms. Near the end of the shrink, it removes its own feed item from a
 * CommunityFeedAdapter and refreshes that list. The host places getContentView in the feed, then
 * calls setItem, which sets the text and starts the timer. The height, the layout params object
 * and the feed item are shared by the timer and the animation callbacks.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItemBean;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.CommunityFeedAdapter;
import cn.lannenia.story.R;

import com.nineoldandroids.animation.ValueAnimator;

public class RefreshTipView {

    private Context context;
    private View contentView;
    private TextView refreshText;
    /**
     * This is 35 dp in pixels, used both as the shown height and as the animation's start value.
     */
    private int tipHeight;
    private ViewGroup.LayoutParams layoutParams;
    private RecyclerView.Adapter adapter;
    private FeedItemBean feedItem;

    public RefreshTipView(Context context, RecyclerView.Adapter adapter) {
        // The layout is inflated with no parent, so the root's XML layout params are not applied;
        // the code below sets width and height explicitly.
        contentView = LayoutInflater.from(context).inflate(R.layout.include_new_post,null);
        refreshText = contentView.findViewById(R.id.tv_refresh);
        this.context = context;
        this.adapter = adapter;
        tipHeight = CommonUtils.dpToPx(this.context, 35.0F);
        // The same params object is reused later: setItem and the animation only change its
        // height.
        layoutParams = new ViewGroup.LayoutParams(AppConstants.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        refreshText.setLayoutParams(layoutParams);
    }

    public View getContentView(){
        return contentView;
    }

    public void setItem(FeedItemBean item){
        this.feedItem = item;
        if(refreshText!=null){
            // The value is the new-post count: 3 gives the formatted count string, while a null
            // item or a count of 0 or less gives the fallback text.
            if(item!=null && item.getValue() >0){
                refreshText.setText(context.getResources().getString(R.string.str_refresh_num,item.getValue()));
            }else{
                refreshText.setText(R.string.zan_wu_rest);
            }
            layoutParams.height = tipHeight;
            refreshText.setLayoutParams(layoutParams);
            refreshText.requestLayout();
            // new Handler() binds to the calling thread's Looper, so setItem must run on a thread
            // that has one, normally the main thread. Each call schedules another collapse.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    collapseAndRemove();
                }
            }, 1200);
        }
    }

    // Shrinks the tip to zero height, then drops its item from a community feed adapter.
    private void collapseAndRemove(){
        if(refreshText!=null){
            ValueAnimator animator = ValueAnimator.ofInt(tipHeight, 0);
            animator.setDuration(100);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int h = ((Integer) animation.getAnimatedValue()).intValue();
                    refreshText.getLayoutParams().height = h ;
                    refreshText.requestLayout();
                    // Removal starts once the height reaches 10 px or less, not 0. With tipHeight
                    // 105 px, the last few frames all qualify, so the contains check below makes
                    // sure the item is removed and the list refreshed only once.
                    if(refreshText.getLayoutParams().height <=10){
                        if(adapter instanceof CommunityFeedAdapter ){
                            // Matching uses the list's equals-based contains and remove, and
                            // feedItem is whatever the last setItem stored.
                            if(((CommunityFeedAdapter)adapter).getItems().contains(feedItem)){
                                ((CommunityFeedAdapter)adapter).getItems().remove(feedItem);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
            animator.start();
        }
    }
}
