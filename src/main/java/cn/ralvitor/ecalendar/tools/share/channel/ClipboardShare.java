/*
 * Copies share text to the system clipboard on the handler's thread. The text is request.copyText
 * when it is non-empty, and contentUrl otherwise. If both are empty, a not-supported toast is
 * shown and onFailure passes error 0 with an empty message to the callback. After copying, a
 * success toast is shown, and reportShare sends the "ZHWNL" stats report and then calls onFinish.
 */
package cn.ralvitor.ecalendar.tools.share.channel;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.tools.share.ShareManager;
import cn.lannenia.story.R;

public class ClipboardShare extends ShareProcessor {

    public ClipboardShare(ShareManager constructor) {
        super(constructor, 0);
    }

    @Override
    public void doShare() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(contentUrl) && TextUtils.isEmpty(request.copyText)) {
                    CommonUtils.showResToastCompat(context, R.string.share_not_support);
                    onFailure(0);
                    return;
                }
                String content = contentUrl;
                if (!TextUtils.isEmpty(request.copyText)) {
                    content = request.copyText;
                }
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm != null) {
                    cm.setPrimaryClip(ClipData.newPlainText("", content));
                }
                CommonUtils.showResToastCompat(context, R.string.copy_succuss);
                reportShare("ZHWNL");
            }
        });
    }

    @Override
    public void reportShare(String channel) {
        super.reportShare(channel);
        if (callback != null) {
            callback.onFinish();
        }
    }

    @Override
    public void onFailure(int error) {
        if (callback != null) {
            callback.onError(0, "");
        }
    }

    /**
     * There is no precondition here, so every request reaches doShare, which handles the empty
     * case itself.
     */
    @Override
    public boolean canShare() {
        return true;
    }

}
