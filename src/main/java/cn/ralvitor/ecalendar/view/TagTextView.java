/*
 * Shows text preceded by coloured tag labels inside one TextView. setTextWithTags writes the tag
 * strings followed by the text. Then, for each tag, it builds a styled TextView, renders it to a
 * bitmap and lays that bitmap as an image span over exactly that tag's characters. setTagStyle
 * supplies the colour, padding, margin and radius and must be called first; otherwise every value
 * is zero.
 */
package cn.ralvitor.ecalendar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.CenteredImageSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述 在文本前面显示标签的TextView
 */
public class TagTextView extends AppCompatTextView {
    private @ColorInt int bgColor;//标签背景颜色
    /**
     * Padding and margin are raw pixels, passed directly to setPadding and the layout params.
     */
    private int cornerRadius, horizontalPadding, tagMargin;////标签的圆角半径，水平Padding，标签之间的Margin
    private Context context;//上下文
    /**
     * Rebuilt on every setTextWithTags call and used only while the span is being built.
     */
    private StringBuffer textBuffer;//设置TextView的文本的Buffer


    public TagTextView(Context context) {
        super(context);
        this.context = context;
    }

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TagTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public TagTextView setTagStyle(@ColorInt int bgColor, int horizontalPadding, int tagMargin, int cornerRadius) {
        this.bgColor = bgColor;
        this.horizontalPadding = horizontalPadding;
        this.tagMargin = tagMargin;
        this.cornerRadius = cornerRadius;
        return this;
    }

    public void setTextWithTag(String text, String tag) {
        List<String> tagList = new ArrayList<>(1);
        tagList.add(tag);
        setTextWithTags(text, tagList);
    }

    /**
     * 设置文本，前面显示带标签的文本
     *
     * @param text    实际文本
     * @param tagList 标签列表
     */
    public void setTextWithTags(String text, List<String> tagList) {
        // A null list means no tags, which leaves just the plain text.
        if (tagList == null)
            tagList = new ArrayList<>();
        try {
            /*先写入各标签的文字，再写入实际文本
             *此时创建的TextView的文本相当于：
             *标签1标签2标签3实际文本（在SpannableString中，标签文字需要被标签图片覆盖）
             */
            textBuffer = new StringBuffer();
            for (String tagText : tagList) {
                textBuffer.append(tagText);
            }
            textBuffer.append(text);
            //将StringBuffer设置到SpannableString中
            SpannableString spanStr = new SpannableString(textBuffer);
            for (int i = 0; i < tagList.size(); i++) {
                String tagStr = tagList.get(i);
                //创建每个标签视图
                View tagView = createTagView(tagStr);
                //将标签视图转换成Bitmap
                Bitmap tagBitmap = viewToBitmap(tagView);
                //生成BitmapDrawable图片
                Drawable tagBitmapDrawable = new BitmapDrawable(tagBitmap);
                //设置Drawable图片的显示范围
                tagBitmapDrawable.setBounds(0, 0, tagView.getWidth(), tagView.getHeight());
                //用ImageSpan对象封装，这样就能生成字符串相对应的图片
                CenteredImageSpan image = new CenteredImageSpan(tagBitmapDrawable);
                //标签文字用标签图片覆盖
                int begin = textLengthBefore(tagList, i);
                int end = begin + tagStr.length();
                // Exclusive at both ends, so characters later inserted next to a tag do not join
                // its image span.
                spanStr.setSpan(image, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            //设置文本到TextView上
            setText(spanStr);
            setGravity(Gravity.CENTER_VERTICAL);//垂直居中
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建一个带背景颜色的标签
     */
    private View createTagView(String tagStr) {
        TextView view = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = tagMargin;
        view.setLayoutParams(params);//标签view边距
        view.setGravity(Gravity.CENTER);
        view.setPadding(horizontalPadding, 0, horizontalPadding, 0);//标签水平padding
        CommonUtils.setRoundedStateBackground(view, cornerRadius, bgColor, bgColor);//标签背景颜色和圆角半径
        view.setTextColor(Color.WHITE);
        // The size is in scaled pixels, the unit setTextSize(float) uses.
        view.setTextSize(12);
        view.setGravity(Gravity.CENTER);
        view.setText(tagStr);
        return view;
    }

    /**
     * 将View转换成Bitmap
     */
    private static Bitmap viewToBitmap(View view) {
        // UNSPECIFIED lets the label take its natural size with no width limit, so a long tag is
        // never wrapped.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Layout is needed so that getWidth and getHeight return the measured size, which
        // createBitmap and setBounds read.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // createBitmap throws if either dimension is zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * @param tagList  标签列表
     * @param position 标签的位置（下标）
     * @return 当前标签前标签的总长度
     */
    private int textLengthBefore(List<String> tagList, int position) {
        // The sum is this tag's start index in the combined string. It is recomputed for each tag,
        // so the work grows with the square of the tag count.
        int length = 0;
        for (int i = 0; i < position; i++) {
            length += tagList.get(i).length();
        }
        return length;
    }
}
