/*
 * Opens the SMS composer with no recipient. The body is the content, a newline, the URL, two
 * spaces and the title. It then sends the "SMS" stats report. Both steps run on the handler's
 * thread, and this channel raises no callback events.
 */
package cn.ralvitor.ecalendar.tools.share.channel;

import android.content.Intent;
import android.net.Uri;

import cn.ralvitor.ecalendar.tools.share.ShareManager;

public class SmsShare extends ShareProcessor {

    public SmsShare(ShareManager constructor) {
        super(constructor, 0);
    }

    @Override
    public void doShare() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Uri smsToUri = Uri.parse("smsto:");
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("sms_body", contentBody + "\n" + contentUrl + "  " + contentTitle);
                context.startActivity(intent);
                reportShare("SMS");
            }
        });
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
