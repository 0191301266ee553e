/*
 * Assigns integer ids 1 to 12 to share-menu actions and pairs each id with a drawable and a string
 * resource through two static maps filled once when the class loads.
 * SharePlatformUtils.createActions looks an id up in both maps to build a menu item.
 * ActionClickListener hands the chosen id back to the caller along with the clicked view.
 */
package cn.ralvitor.ecalendar.tools.share;

import android.view.View;

import cn.lannenia.story.R;

import java.util.HashMap;

/**
 * 分享操作资源
 */
public class ShareActionResources {
    /**
     * The ids run consecutively from 1, and each one is a key in both maps below, so a new action
     * needs an id here plus an entry in each map.
     */
    public static final int ACTION_REPORT = 1;
    public static final int ACTION_DELETE = 2;
    public static final int ACTION_SAVE = 3;
    public static final int ACTION_MOVE_GROUP = 4;
    public static final int ACTION_NOTE_SEND = 5;
    /**
     * 置顶
     */
    public static final int ACTION_TOP = 6;
    /**
     * 取消置顶
     */
    public static final int ACTION_CANCEL_TOP = 7;
    /**
     * 下载
     */
    public static final int ACTION_DOWNLOAD = 8;
    /**
     * 进入相册
     */
    public static final int ACTION_GALLERY = 9;
    /**
     * 更多
     */
    public static final int ACTION_OTHER = 10;
    public static final int ACTION_ADJUST_FONT = 11;
    public static final int ACTION_COPY_LINK = 12;

    /**
     * Both maps are public and mutable, and every id from 1 to 12 has exactly one entry in each; a
     * lookup for any other id returns null.
     */
    public static HashMap<Integer, Integer> iconByAction = new HashMap<>();
    public static HashMap<Integer, Integer> textByAction = new HashMap<>();

    static {
        iconByAction.put(ACTION_REPORT, R.drawable.icon_share_report);
        iconByAction.put(ACTION_DELETE, R.drawable.icon_share_delete);
        iconByAction.put(ACTION_SAVE, R.drawable.icon_share_save);
        iconByAction.put(ACTION_MOVE_GROUP, R.drawable.icon_share_packet);
        iconByAction.put(ACTION_NOTE_SEND, R.drawable.icon_share_add);
        iconByAction.put(ACTION_TOP, R.drawable.icon_share_top);
        iconByAction.put(ACTION_CANCEL_TOP, R.drawable.icon_share_cancel_top);
        iconByAction.put(ACTION_DOWNLOAD, R.drawable.icon_share_download);
        iconByAction.put(ACTION_GALLERY, R.drawable.icon_share_shiguangtuce);
        iconByAction.put(ACTION_OTHER, R.drawable.share_icon_other);
        iconByAction.put(ACTION_ADJUST_FONT, R.drawable.share_icon_adjust_font);
        iconByAction.put(ACTION_COPY_LINK, R.drawable.share_icon_copy);


        textByAction.put(ACTION_REPORT, R.string.jubao);
        textByAction.put(ACTION_DELETE, R.string.delete);
        textByAction.put(ACTION_SAVE, R.string.life_save);
        textByAction.put(ACTION_MOVE_GROUP, R.string.move_group);
        textByAction.put(ACTION_NOTE_SEND, R.string.note_send);
        textByAction.put(ACTION_TOP, R.string.festival_zhiding);
        textByAction.put(ACTION_CANCEL_TOP, R.string.festival_zhiding_cancle);
        textByAction.put(ACTION_DOWNLOAD, R.string.app_download);
        textByAction.put(ACTION_GALLERY, R.string.time_gallery);
        textByAction.put(ACTION_OTHER, R.string.other);
        textByAction.put(ACTION_ADJUST_FONT, R.string.adjust_font);
        textByAction.put(ACTION_COPY_LINK, R.string.copy_link);
    }



    /**
     * Reports the clicked view together with one of the ACTION_ ids above.
     */
    public interface ActionClickListener {
        void onActionClick(View view, int actionId);
    }
}
