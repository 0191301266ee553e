/*
 * Picks the content view for a news detail: type 3 gets the video layout, every other type the
 * picture layout.
 */
package cn.ralvitor.ecalendar.publish.newsdetail;

import android.content.Context;

public class BrokeNewsContentFactory {
    public static BrokeNewsContentView create(Context ctx, int type) {
        if (type == 3) {
            return new VideoHeaderView(ctx);
        } else {
            return new PicHeaderView(ctx);
        }
    }
}
