package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.ralvitor.ecalendar.tools.life.bean.LifePost;
import cn.lannenia.story.R;

/**
 * The "全文" link after a trimmed post text: a tap opens the post's details.
 */
public class FullTextSpan extends ClickableSpan {
    private Context context;
    private LifePost post;
    private boolean highlighted = false;

    public FullTextSpan(Context context, LifePost post) {
        this.context = context;
        this.post = post;
    }

    public void setHighlighted(boolean isHighlighted) {
        this.highlighted = isHighlighted;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.bgColor = context.getResources().getColor(highlighted ? R.color.trans_gray : R.color.trans);
        ds.setColor(context.getResources().getColor(R.color.color_596ba0));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if (post == null) {
            return;
        }
        Intent intent = new Intent(context, LifeDetailsActivity.class);
        // NEW_TASK is set because the context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("tid", post.tid + "");
        context.startActivity(intent);
    }
}
