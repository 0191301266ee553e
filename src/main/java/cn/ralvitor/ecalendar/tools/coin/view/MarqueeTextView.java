/*
 * Cycles a list of strings through a two-page ViewFlipper, sliding each new line in from the
 * bottom while the old one leaves at the top. Two item views tagged 0 and 1 are created once. Each
 * flip writes the next string into whichever TextView is hidden and then calls showNext, so the
 * two pages alternate. A Handler drives the loop by re-posting MSG_SCROLL every flipInterval
 * milliseconds. setShowContentArr, onAttachedToWindow and the handler share the showContents list
 * and the nextIndex cursor, and release stops the loop and removes both pages.
 */
package cn.ralvitor.ecalendar.tools.coin.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AnimRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.ralvitor.ecalendar.common.MLog;
import cn.lannenia.story.R;

import java.util.ArrayList;

public class MarqueeTextView extends ViewFlipper {
    public static final int MSG_SCROLL = 111;
    private int textSize = 14;
    private int textColor = Color.BLACK;
    private int textGravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;//水平 居左，垂直居中
    /**
     * Applied in setFlipAnimations after loading, so it overrides any duration declared in the
     * animation resources.
     */
    private long  animDuration = 600;//进入退出动画时长 单位毫秒
    private long flipInterval = 5000;//视图自动翻页(循环显示)的 间隔时长 单位毫秒

    @AnimRes
    private int inAnimRes = R.anim.anim_bottom_in; //默认进入动画
    @AnimRes
    private int outAnimRes = R.anim.anim_top_out; //默认退出动画
    /**
     * Filled by createItemView. Slot i holds the TextView of the child tagged i, which is how
     * setNextItem and setCurrentItem find the hidden page.
     */
    private TextView[] textViews = new TextView[2];//中间显示的前一个和后一个 两个TextView

    private ArrayList<String> showContents = new ArrayList<>();//所有显示的内容

    /**
     * -1 means no rotation has been set up yet, and the handler ignores MSG_SCROLL while it stays
     * negative.
     */
    private int nextIndex = -1;//自动翻页的时候 下一个 显示内容的 index

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Set before createItemView runs so both item views get this colour instead of the field
        // default.
        textColor = 0xFFDCD6D1; //文字的颜色
        inAnimRes = R.anim.anim_bottom_in;
        outAnimRes = R.anim.anim_top_out;
        setFlipAnimations(inAnimRes, outAnimRes);
        addView(createItemView(0));
        addView(createItemView(1));
        // Flipping is driven by the handler below, not by ViewFlipper's own timer.
        setAutoStart(false);
    }

    /**
     * Appends to the existing list rather than replacing it. The first new string is shown on both
     * pages at once, and when the combined list holds more than one entry the rotation starts from
     * index 1. Pending scroll messages are removed first, so repeated calls leave a single loop.
     */
    public void setShowContentArr(ArrayList<String> arrayList) {
        handler.removeMessages(MSG_SCROLL);
        if (showContents != null) {
            showContents.addAll(arrayList);
            if(arrayList.size() >= 1) setCurrentItem(arrayList.get(0));
            if(showContents.size() > 1) {
                nextIndex = 1;
                handler.sendEmptyMessageDelayed(MSG_SCROLL, flipInterval);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeMessages(MSG_SCROLL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The handler returns early while fewer than two strings are loaded or nextIndex is still
        // -1, so posting before content exists has no effect.
        handler.sendEmptyMessageDelayed(MSG_SCROLL, flipInterval);
    }

    /**
     * 为视图设置进入和外出动画
     * @param inAnimResId 进入动画资源id
     * @param outAnimResId 外出动画资源id
     */
    private void setFlipAnimations(@AnimRes int inAnimResId, @AnimRes int outAnimResId) {
        Animation inAnim = AnimationUtils.loadAnimation(getContext(), inAnimResId);
        inAnim.setDuration(animDuration);
        setInAnimation(inAnim);

        Animation outAnim = AnimationUtils.loadAnimation(getContext(), outAnimResId);
        outAnim.setDuration(animDuration);
        setOutAnimation(outAnim);
    }

    private void setNextItem(String text) {
        if(getCurrentView() != null) {
            // The tag is the Integer set in createItemView. It tells which page is on screen, and
            // 1 - index picks the other one.
            int index = (int) getCurrentView().getTag();
            if (index == 0 || index == 1) {
                TextView v = textViews[1 - index];
                v.setText(text);
                // Clears any X offset left on the recycled page before it is animated in.
                v.setX(0);//复位其坐标
                showNext();
            } else {
                MLog.e("index 异常" + index);
            }
        }
    }

    public String getCurrentShowText(){
        if(getCurrentView() != null) {
            TextView tvPlayMessage = getCurrentView().findViewById(R.id.tv_play_message);
            return tvPlayMessage.getText().toString();
        }
        return "";
    }

    private void setCurrentItem(String text) {
        int index = 0;
        if(getCurrentView() != null){
            index = (int) getCurrentView().getTag();
        }
        if(index == 0 || index==1) {
            textViews[index].setText(text);
            // Writing both pages means the first flip cannot reveal stale text.
            textViews[1 - index].setText(text);// 非当前item 也设置为text
        }else{
            MLog.e("index 异常" + index);
        }
    }

    /**
     * 创建一个视图
     */
    private View createItemView(int index) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_current_play_tip , null);
        TextView tvPlayMessage = itemView.findViewById(R.id.tv_play_message);
        tvPlayMessage.setGravity(textGravity);
        tvPlayMessage.setTextColor(textColor);
        tvPlayMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        tvPlayMessage.setMaxLines(1);
        itemView.setTag(index);
        textViews[index] = tvPlayMessage;
        return itemView;
    }

    /**
     * 释放资源
     */
    public void release(){
        try {
            handler.removeCallbacksAndMessages(null);
            stopFlipping();
            removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == MSG_SCROLL) {
                if(showContents == null || showContents.size() <= 1) return;
                if(nextIndex < 0)return;
                //也许中间有移除操作，控制其范围
                int index = nextIndex % showContents.size();

                setNextItem(showContents.get(index));

                nextIndex = index + 1;

                // Removing first keeps at most one pending tick even if another path posted one
                // meanwhile.
                handler.removeMessages(MSG_SCROLL);
                handler.sendEmptyMessageDelayed(MSG_SCROLL, flipInterval);
            }
        }
    };
}
