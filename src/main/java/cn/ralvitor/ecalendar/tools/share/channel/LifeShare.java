/*
 * Hands a local image to LifePublishActivity for publishing, then sends the "LIFE" stats report,
 * with both steps in one runnable posted to the handler. openPublish needs the file at
 * request.getImagePath() to exist. If it does not, no activity starts, but the report still
 * follows. Before launching, the image is cached at a thumbnail width and at full screen width.
 */
package cn.ralvitor.ecalendar.tools.share.channel;

import android.content.Intent;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ImageLoaderManager;
import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;
import cn.ralvitor.ecalendar.tools.share.ShareManager;

import java.io.File;

public class LifeShare extends ShareProcessor {

    public LifeShare(ShareManager constructor) {
        super(constructor, 1);
        shareType= 2;
    }

    @Override
    public void doShare() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                openPublish(request.getImagePath());
                reportShare("LIFE");
            }
        });
    }

    private void openPublish(String path) {
        File file = new File(path);
        // mkdirs is called on the parent directory, so a missing parent is created and the exists
        // check below still requires the image file itself.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (!file.exists()) {

            return;
        }

        // The thumbnail width is the screen width minus 24dp and 40px, split into five. On a
        // 1080px screen at density 3 (24dp = 72px) this is (1080 - 72 - 40) / 5 = 193 after
        // integer division.
        int zoomImageSize = (AppConstants.screenWidth -
                CommonUtils.dpToPx(context, 24) - 40) / 5;
        ImageLoaderManager.getInstance(context).cacheImage(path, zoomImageSize);
        ImageLoaderManager.getInstance(context).cacheImage(path, AppConstants.screenWidth);
        Intent intent = new Intent(context, LifePublishActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("shareImgPath", path);
        intent.putExtra("flag", 0);
        intent.putExtra("isLifeShare", true);
        intent.putExtra("shareContent", contentBody);
        context.startActivity(intent);
    }

    @Override
    public void reportShare(String channel) {
        super.reportShare(channel);
    }

    /**
     * This channel sends the callback no error or finish events.
     */
    @Override
    public void onFailure(int error) {

    }

    @Override
    public boolean canShare() {
        return true;
    }
}
