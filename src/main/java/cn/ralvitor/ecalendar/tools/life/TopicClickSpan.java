/*
 * Draws a topic tag inside text as a clickable span in a fixed link color, with an optional gray
 * background highlight, and opens the topic detail screen when tapped. The '#' characters are
 * stripped from the tag to form a key, and that key selects the screen's parameter from the
 * supplied map.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.ralvitor.ecalendar.tools.life.topic.TopicDetailActivity;
import cn.lannenia.story.R;

import java.util.HashMap;
import java.util.Map;

public class TopicClickSpan extends ClickableSpan implements View.OnClickListener {
    String topicTag;
    Context context;
    private boolean highlighted = false;
    private Map<String, String> params = new HashMap<>();
    private String currentTag = "";
    private String extra = "";

    public TopicClickSpan(Context context, String topicTag, Map<String, String> params, String extra) {
        this.topicTag = topicTag;
        this.context = context;
        this.params = params;
        this.extra = extra;
    }

    /**
     * Takes effect at the next redraw, when updateDrawState reads it.
     */
    public void setHighlighted(boolean isHighlighted) {
        this.highlighted = isHighlighted;
    }

    public void setCurrentTag(String currentTag) {
        this.currentTag = currentTag;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (highlighted) {
            ds.bgColor = context.getResources().getColor(R.color.trans_gray);
        } else {
            ds.bgColor = context.getResources().getColor(R.color.trans);
        }
        ds.setColor(context.getResources().getColor(R.color.color_596ba0));
        ds.setUnderlineText(false);
    }

    /**
     * Tapping the tag of the topic already being viewed does nothing. For example, topicTag
     * "#run#" becomes the key "run", which matches currentTag "run". NEW_TASK lets a non-activity
     * context start the screen. A missing or empty map entry is passed as "".
     */
    @Override
    public void onClick(View widget) {
        if (!TextUtils.isEmpty(topicTag)) {
            String key = topicTag.replaceAll("#", "");
            if (currentTag != null && currentTag.equals(key)) return;
            Intent intent = new Intent(context, TopicDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String param = "";
            if (params != null && params.containsKey(key)) {
                param = params.get(key);
                if (TextUtils.isEmpty(param)) {
                    param = "";
                }
            }
            TopicDetailActivity.setIntentData(intent, param, key);
            context.startActivity(intent);
        }
    }
}
