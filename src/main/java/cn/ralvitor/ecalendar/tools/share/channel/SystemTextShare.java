/*
 * Sends the share as plain text through an ACTION_SEND intent, with the app_name3 string as
 * subject. doShare builds and starts the intent on the calling thread without posting to the
 * handler, and it does not call reportShare.
 */
package cn.ralvitor.ecalendar.tools.share.channel;

import android.content.Intent;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.tools.share.ShareManager;
import cn.lannenia.story.R;

import java.nio.charset.Charset;

public class SystemTextShare extends ShareProcessor {
    public SystemTextShare(ShareManager constructor) {
        super(constructor, 0);
        shareType = 4;
    }

    @Override
    public void doShare() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String text = "";
        // With a URL, the text is the body, a label and the URL; without one, it is just the body,
        // and if both are empty it stays empty. The byte round trip uses the default charset,
        // UTF-8 on Android, so the text is unchanged.
        if (!TextUtils.isEmpty(contentUrl)) {
            text += new String((contentBody + " 链接：").getBytes(), Charset.forName("UTF-8"));
            text += contentUrl;
        } else if (!TextUtils.isEmpty(contentBody)) {
            text += new String(contentBody.getBytes(), Charset.forName("UTF-8"));
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name3));
        shareIntent.setType("text/plain");
        context.startActivity(shareIntent);
    }

    @Override
    public void reportShare(String channel) {
        super.reportShare(channel);
    }

    @Override
    public void onFailure(int error) {
    }

    @Override
    public boolean canShare() {
        return true;
    }
}
