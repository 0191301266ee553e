/*
 * Clickable text span that opens its URL and draws in one of two color pairs. A click first offers
 * the URL to CommonUtils.handleScheme; only when that returns false and the URL is non-empty does
 * it start WebViewActivity and notify the optional listener. setHighlighted picks the pair that
 * updateDrawState applies.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.manager.CommonUtils;

public class LinkSpan extends ClickableSpan implements View.OnClickListener
{
    private Context context;
    private String url;
    private String title;

    public interface OnLinkClickListener
    {
        void onLinkClicked();
    }

    private boolean highlighted = false;
    /**
     * The defaults are light blue when highlighted and white otherwise; the five-argument
     * constructor replaces both.
     */
    private int highlightTextColor = Color.rgb(92, 184, 230);
    private int normalTextColor = Color.rgb(255, 255, 255);
    private OnLinkClickListener listener;

    public LinkSpan(Context context, String url)
    {
        super();
        this.context = context;
        this.url = url;
    }

    public LinkSpan(Context context, String url, String title)
    {
        this(context, url);
        this.title = title;
    }

    public LinkSpan(Context context, String url, String title, int highlightTextColor, int normalTextColor)
    {
        this(context, url, title);
        this.highlightTextColor = highlightTextColor;
        this.normalTextColor = normalTextColor;
    }

    @Override
    public void onClick(View widget)
    {

        if (!CommonUtils.handleScheme(context,url) && !TextUtils.isEmpty(url))
        {
            Intent web = new Intent(context, WebViewActivity.class);
            // Needed because the context may not be an Activity.
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            web.putExtra("webUrl", url);
            context.startActivity(web);

            // The listener fires only on the web-page path, not when handleScheme handled the URL.
            if (listener != null)
            {
                listener.onLinkClicked();
            }
        }
    }

    /**
     * Only stores the flag, so the change shows after the text is redrawn.
     */
    public void setHighlighted(boolean highlighted)
    {
        this.highlighted = highlighted;

    }

    @Override
    public void updateDrawState(TextPaint ds)
    {

        if (highlighted)
        {
            // Alpha 100 of 255 gives a see-through gray behind the text; the else branch makes it
            // fully transparent.
            ds.bgColor = Color.argb(100, 204, 204, 204);
            ds.setColor(highlightTextColor);
        } else
        {
            ds.bgColor = 0x00000000;
            ds.setColor(normalTextColor);

        }

        ds.setUnderlineText(false);
    }

    public void setListener(OnLinkClickListener listener)
    {
        this.listener = listener;
    }
}
