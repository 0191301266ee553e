/*
 * Shows a post's pre-parsed text fragments in a TextView, optionally led by tag images, and cuts
 * the text to ownMaxLine lines with a trailing "..." and a clickable "全文" span. setTextWithTags
 * joins the fragments and sets the text directly or through setTextWithImages. It then posts
 * appendFullTextLink so the trimming runs after layout has measured the lines. Unless
 * defaultTouchEnabled is set, onTouchEvent handles touches itself: ACTION_DOWN finds and
 * highlights a LinkSpan, TopicClickSpan or FullTextSpan, ACTION_MOVE drops it if the finger
 * leaves, and ACTION_UP fires its onClick. clickedSpan and touchHandled carry that state between
 * the events of one gesture.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.image.ImageLoader;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.life.bean.LifePost;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

public class TopicAndUrlTextView extends AppCompatTextView {
    /**
     * Span pressed on ACTION_DOWN; it stays set until UP or CANCEL, or until a MOVE leaves it, and
     * only a span still set at UP is clicked.
     */
    public ClickableSpan clickedSpan;
    /**
     * Assigned only on ACTION_DOWN and returned for every event, so the rest of a gesture is
     * consumed only when its DOWN landed on a span.
     */
    private boolean touchHandled = false;
    /**
     * Handed to a TopicClickSpan through setCurrentTag each time one is pressed.
     */
    private String topicName = "";
    private boolean defaultTouchEnabled = false;
    private Context context;
    private LinkSpan.OnLinkClickListener customClickListener;
    /**
     * Post from the latest setTextWithTags call; image callbacks read this field, so a late image
     * trims against the current post rather than the one it was loaded for.
     */
    private LifePost tagPost;
    /**
     * 最多显示的行数
     */
    public int ownMaxLine = 0;
    /**
     * Pixel width of "...全文" in this view's paint, used to test whether the last kept line has
     * room for it.
     */
    private int ellipsisWidth;

    public TopicAndUrlTextView(Context context) {
        super(context);
        initView(context);
    }

    public TopicAndUrlTextView(Context context, AttributeSet set) {
        super(context, set);
        initView(context);
    }

    public TopicAndUrlTextView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        initView(context);
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    /**
     * The typeface is applied before ellipsisWidth is measured, so the width reflects the font the
     * text is actually drawn in; devices of one brand keep their default font.
     */
    private void initView(Context context) {
        this.context = context;
        if (!Build.BRAND.toLowerCase().equals("smartisan"))
            setTypeface(Typeface.createFromAsset(getResources().getAssets(), "icomoon.ttf"));
        ellipsisWidth = CommonUtils.measureTextWidth(getPaint(), "...全文");
    }

    /**
     * 设置自己的最大行数，传小于等于0的值时不设置最大行数
     */
    public void setOwnMaxLine(int ownMaxLine) {
        // The value is stored even when it is 0 or negative, and appendFullTextLink only trims
        // while it is positive.
        this.ownMaxLine = ownMaxLine;
        if (ownMaxLine > 0) {
            setMaxLines(ownMaxLine);
        }
    }

    /**
     * 传递参数，生成对应视图
     *
     * @param list 已经解析好的文本片段
     */
    public void setText(ArrayList<CharSequence> list) {
        setTextWithTags(list, null);
    }

    /**
     * 传递参数，生成对应视图；lifePost 带有标签图片时在文本前显示图片
     *
     * @param list 已经解析好的文本片段
     */
    public void setTextWithTags(ArrayList<CharSequence> list, final LifePost lifePost) {
        // Clears the previous content before the new text or image placeholders are built.
        setText("");
        StringBuffer sb = new StringBuffer();
        // A null list counts as zero fragments and gives empty text.
        int len = list == null ? 0 : list.size();
        for (int i = 0; i < len; i++) {
            sb.append(list.get(i));
        }
        String str = sb.toString();
        tagPost = lifePost;
        // Image placeholders are used only when the post has at least one tag image.
        if (lifePost != null && lifePost.tag_images != null && lifePost.tag_images.size() > 0) {
            setTextWithImages(lifePost.tag_images, str);
        } else {
            setText(str);
        }
        // Deferred to the view's message queue so getLineCount and getLayout describe the new
        // text; the call does nothing for a null post.
        post(new Runnable() {
            @Override
            public void run() {
                appendFullTextLink(lifePost);
            }
        });
    }

    /**
     * Cuts the text at the end of line ownMaxLine and appends "...全文". When the line's right edge
     * plus ellipsisWidth reaches the layout width, 3 more characters are dropped, then a further
     * cut to 2 characters before the new line end if it still does not fit. Example: line right
     * 300 px, ellipsisWidth 60, width 340, so 360 >= 340 and the line is shortened. Any exception
     * stops the trimming at whatever step it had reached.
     */
    private void appendFullTextLink(LifePost lifePost) {
        if (ownMaxLine > 0 && lifePost != null && getLineCount() > ownMaxLine) {
            try {
                if (getLayout().getLineRight(ownMaxLine - 1) + ellipsisWidth >= getLayout().getWidth()) {
                    setText(getText().subSequence(0, getLayout().getLineEnd(ownMaxLine - 1) - 3));
                    if (getLayout().getLineRight(ownMaxLine - 1) + ellipsisWidth >= getLayout().getWidth())
                        setText(getText().subSequence(0, getLayout().getLineEnd(ownMaxLine - 1) - 2));
                } else {
                    setText(getText().subSequence(0, getLayout().getLineEnd(ownMaxLine - 1)));
                }
                // A trailing newline would push "..." onto a new line, so it is removed first.
                if (getText().toString().endsWith("\n") && getText().length() >= 1) {
                    setText(getText().subSequence(0,getText().length()-1));
                }
                append("...");
                // The FullTextSpan carries the post and covers exactly "全文", which lets
                // findClickableSpan report it as the touched span.
                SpannableString tagStr = new SpannableString("全文");
                tagStr.setSpan(new FullTextSpan(getContext(), lifePost),
                        0, tagStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                append(tagStr);
            }catch (Exception e){}
        }
    }

    /**
     * enabled 为 true 时触摸事件交给系统默认处理
     */
    public void setTextAndTouchMode(ArrayList<CharSequence> list, boolean enabled) {
        // The text is set first and the touch mode flag afterwards.
        setText(list);
        defaultTouchEnabled = enabled;
    }

    /**
     * Returning super's result hands the gesture to TextView; otherwise span hits decide what is
     * consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (defaultTouchEnabled)
            return super.onTouchEvent(event);

        CharSequence content = this.getText();
        // Spans and selection are read from a Spannable wrapper over the current text.
        Spannable spanText = Spannable.Factory.getInstance().newSpannable(content);
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                clickedSpan = findClickableSpan(this, spanText, event);

                if (clickedSpan != null) {
                    // Only the three known span types get highlighted; a TopicClickSpan first
                    // receives the current topic name.
                    if (clickedSpan instanceof LinkSpan)
                        ((LinkSpan) clickedSpan).setHighlighted(true);
                    else if (clickedSpan instanceof TopicClickSpan) {
                        ((TopicClickSpan) clickedSpan).setCurrentTag(topicName);
                        ((TopicClickSpan) clickedSpan).setHighlighted(true);
                    } else if (clickedSpan instanceof FullTextSpan) {
                        ((FullTextSpan) clickedSpan).setHighlighted(true);
                    }

                    // The selection covers the whole pressed span.
                    Selection.setSelection(spanText,
                            spanText.getSpanStart(clickedSpan),
                            spanText.getSpanEnd(clickedSpan));
                    touchHandled = true;
                } else {
                    touchHandled = false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // CANCEL only clears the highlight, while UP also fires the click.
                if (clickedSpan != null) {
                    if (clickedSpan instanceof LinkSpan)
                        ((LinkSpan) clickedSpan).setHighlighted(false);
                    else if (clickedSpan instanceof TopicClickSpan)
                        ((TopicClickSpan) clickedSpan).setHighlighted(false);
                    else if (clickedSpan instanceof FullTextSpan) {
                        ((FullTextSpan) clickedSpan).setHighlighted(false);
                    }
                    if (action == MotionEvent.ACTION_UP) {
                        if (clickedSpan instanceof LinkSpan)
                            ((LinkSpan) clickedSpan).setListener(customClickListener);
                        clickedSpan.onClick(this);
                    }
                }
                // Reset for both UP and CANCEL so the next gesture starts clean.
                clickedSpan = null;
                Selection.removeSelection(spanText);
                break;
            case MotionEvent.ACTION_MOVE:
                // Sliding off the pressed span clears it so the later UP does not click, while
                // touchHandled stays true and the gesture is still consumed.
                ClickableSpan curSpan = findClickableSpan(this, spanText, event);
                if (clickedSpan != null && curSpan != clickedSpan) {
                    if (clickedSpan instanceof LinkSpan)
                        ((LinkSpan) clickedSpan).setHighlighted(false);
                    else if (clickedSpan instanceof TopicClickSpan)
                        ((TopicClickSpan) clickedSpan).setHighlighted(false);
                    else if (clickedSpan instanceof FullTextSpan) {
                        ((FullTextSpan) clickedSpan).setHighlighted(false);
                    }
                    clickedSpan = null;
                    Selection.removeSelection(spanText);
                }
                break;
        }
        return touchHandled;
    }

    // 查找触摸位置上的可点击片段
    private ClickableSpan findClickableSpan(TextView textView,
                                            Spannable spanText, MotionEvent event) {
        // Converts the touch point to layout coordinates by removing the total padding and adding
        // the scroll offset. Example: x 50, padding left 10, scrollX 0 gives 40.
        int x = (int) event.getX();
        int y = (int) event.getY();
        x -= textView.getTotalPaddingLeft();
        y -= textView.getTotalPaddingTop();
        x += textView.getScrollX();
        y += textView.getScrollY();
        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical(y);
        // The character offset nearest the touch on the line found from y.
        int off = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] link;
        ClickableSpan span = null;
        // LinkSpan is checked before TopicClickSpan and FullTextSpan, and the first span of a
        // matching type wins.
        link = spanText.getSpans(off, off, LinkSpan.class);
        if (link.length > 0) {
            span = link[0];
        } else {
            link = spanText.getSpans(off, off, TopicClickSpan.class);
            if (link.length > 0) {
                span = link[0];
            } else {
                link = spanText.getSpans(off, off, FullTextSpan.class);
                if (link.length > 0) {
                    span = link[0];
                }
            }
        }
        return span;
    }

    // 用作实现自定义响应事件的控制段
    public void setCustomClickListener(LinkSpan.OnLinkClickListener l) {
        customClickListener = l;
    }


    /**
     * Plain text is shown right away. Then one "* " is prepended per image and each loaded bitmap
     * replaces its own '*' at index * 2. Example: two images give "* * text", and the second image
     * covers characters 2 to 3. Because index is captured, images that load out of order still
     * land in their own slot.
     */
    public void setTextWithImages(List<String> images, String str) {
        setText(str);
        final StringBuffer sb = new StringBuffer();
        for (String image : images) {
            sb.append("* ");
        }
        sb.append(str);
        final SpannableString spannable = new SpannableString(sb);

        for (int i = 0; i < images.size(); i++) {
            String image = images.get(i);
            final int index = i;
            ImageLoader.getInstance().loadBitmap(getContext(), image, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    Drawable bmpDraw = new BitmapDrawable(bitmap);
                    int y = 0;
                    try {
                        // Images are shifted down 7 dp except on one device brand, where the
                        // offset stays 0.
                        if (!Build.BRAND.toLowerCase().equals("smartisan")) {
                            y = CommonUtils.dpToPx(context, 7.0f);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int height = CommonUtils.dpToPx(context, 14.0f);
                    // Width is scaled to keep the bitmap's aspect ratio at a 14 dp height; for
                    // example, a 60 by 30 bitmap at a 42 px height becomes 84 px wide.
                    int width = bitmap.getWidth() * height / bitmap.getHeight();
                    bmpDraw.setBounds(0, y, width, y + height);
                    CenteredImageSpan span = new CenteredImageSpan(bmpDraw);
                    spannable.setSpan(span, index * 2, index * 2 + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    // Called once per loaded image with the same spannable, so images that load
                    // later add to earlier ones. The trimming by appendFullTextLink is run again
                    // on this text.
                    TopicAndUrlTextView.this.setText(spannable);
                    // Trimming waits for the layout of the spannable text, the same as in
                    // setTextWithTags.
                    TopicAndUrlTextView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            appendFullTextLink(tagPost);
                        }
                    });
                }
            });
        }
    }

    /**
     * Measures the view with no size limit, lays it out at its measured size and returns its
     * drawing cache.
     */
    private static Bitmap viewToBitmap(View v) {
        v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache();
        return v.getDrawingCache();
    }

}
