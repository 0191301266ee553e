/*
 * Wraps one feed post as a FishPoolItem made of a type string, the CommunityFeedBean payload and a
 * local expand flag. Most getters reach into the nested payload inside a try block. When any link
 * in the chain is missing they return a fixed fallback (empty string, 0, false or null), so
 * callers get a value without null checks. getItemViewType and getUrls both branch on type, and
 * the image count from getUrls picks the layout for posts that are neither video nor image.
 * updateAppreciate and updateComment change the payload in place, so the next read shows the new
 * counts.
 */
package cn.ralvitor.ecalendar.bean.gson;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.sync.SettingsCache;
import cn.ralvitor.ecalendar.sync.UserPrefs;
import cn.ralvitor.ecalendar.tools.life.fishpool.adapter.FishPoolItem;

import java.util.ArrayList;

/**
 * 描述：鱼塘帖子列表bean
 */

public class CommunityFeedContentBean implements FishPoolItem {

    public String type = "";
    public CommunityFeedBean item = new CommunityFeedBean();
    /**
     * Local display state, read and written only through getExpand and setExpand.
     */
    public boolean mExpand = false;

    /**
     * Parses post_id as a number; an empty or non-numeric id gives 0, so several such posts would
     * share id 0.
     */
    @Override
    public long getId() {
        try {
            return Long.parseLong(item.post_id);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Chooses the row layout. VIDEO gives 11 when the frame is taller than it is wide (for example
     * 720 by 1280) and 10 otherwise, and IMAGE gives 1000. Any other type gives its image count
     * capped at 9, so 12 images give 9 and none give 0.
     */
    @Override
    public int getItemViewType() {
        if (TextUtils.equals(type, "VIDEO")) {
            // 竖屏视频
            if (item.base.video.width < item.base.video.height)
                return 11;
            return 10;
        }
        if (TextUtils.equals(type, "IMAGE")) {
            return 1000;
        }
        // type is not VIDEO here, so getUrls returns one entry per image and size is the image
        // count.
        int size = getUrls().size();
        return size > 9 ? 9 : size;
    }

    /**
     * Here and in most getters below, any exception from a missing link, such as a null user, is
     * printed and the fallback is returned.
     */
    @Override
    public String getAvatar() {
        try {
            return item.user.avatar;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public int getSex() {
        try {
            return item.user.sex;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public String getName() {
        try {
            return item.user.nick;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * For VIDEO the list holds exactly three entries in order: video url, cover url and duration
     * as text. Otherwise it holds one url per image, or none if base or images is null. An
     * exception partway returns whatever was collected so far.
     */
    @Override
    public ArrayList<String> getUrls() {
        ArrayList<String> urls = new ArrayList<>();
        try {
            if (TextUtils.equals(type, "VIDEO")) {
                urls.add(item.base.video.url);
                urls.add(item.base.cover.url);
                urls.add(item.base.video.time + "");
            } else if (item.base != null && item.base.images != null) {
                for (int i = 0; i < item.base.images.size(); i++) {
                    urls.add(item.base.images.get(i).url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urls;
    }

    @Override
    public String getTitle() {
        try {
            return item.base.content;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public long getUId() {
        try {
            return item.user.uid;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public long getSsyUId() {
        try {
            return item.user.ssy_uid;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public String getUserKey() {
        try {
            return item.user.user_key;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String getUserNid() {
        try {
            return item.user.nim_id;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * When shop is null, this getter and the three shop getters below return an empty string
     * without printing the error.
     */
    @Override
    public String getShopAvatar() {
        try {
            return item.shop.image;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String getShopName() {
        try {
            return item.shop.title;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String getShopDesc() {
        try {
            return item.shop.desc;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String getShopId() {
        try {
            return item.shop.id;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public long getTime() {
        try {
            return item.base.create_time;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Parses the post's lat and lon strings and passes them to CommonUtils for the distance text;
     * a null or non-numeric coordinate gives an empty string.
     */
    @Override
    public String getDistance() {
        try {

            return CommonUtils.distanceFromCurrentDefault(Double.parseDouble(item.base.lat),Double.parseDouble(item.base.lon));
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public int getSeeNum() {
        try {
            return item.stats.browse_count;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public ArrayList<String> getAppreciateUrls() {
        ArrayList<String> avatars = new ArrayList<>();
        try {
            for (int i = 0; i < item.tip_users.size(); i++) {
                avatars.add(item.tip_users.get(i).avatar);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return avatars;
    }

    @Override
    public int getAppreciateNum() {
        try {
            return item.stats.tip_gold_count;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int getCommentCount() {
        try {
            return item.stats.comment_count;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns true when item or post_status is null, as well as when is_my_post is 1.
     */
    @Override
    public boolean selfPost() {
        return item == null || item.post_status == null || item.post_status.is_my_post == 1;
    }

    /**
     * Both conditions must hold: open_chat equal to 1 and a non-empty nim id from getUserNid.
     */
    @Override
    public boolean canChat() {
        try {
            if (item.open_chat == 1 && !TextUtils.isEmpty(getUserNid())) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean canShare() {
        try {
            if (item.post_status.share_status == 1) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String getShareLink() {
        try {
            return item.share_link.share_link;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Fixed at 0; the tip total comes from getAppreciateNum.
     */
    @Override
    public int getAppreciateCount() {
        return 0;
    }

    /**
     * Adds count to tip_gold_count, then appends the current user to tip_users unless an entry
     * with the same uid is already there, taking the uid from SettingsCache and the logo from
     * UserPrefs. Example: count 5 on a total of 20 gives 25, and the user is appended only once
     * however many times this runs.
     */
    @Override
    public void updateAppreciate(int count) {
        try {
            item.stats.tip_gold_count = item.stats.tip_gold_count + count;
            String userKey = SettingsCache.getInstance(ApplicationManager.context).getUid();
            String url = UserPrefs.getInstance(ApplicationManager.context).getUserLogo();
            boolean isHas = false;
            for (int i = 0; i < item.tip_users.size(); i++) {
                // Matches by turning the stored numeric uid into text and comparing it with the
                // cached uid string.
                if (TextUtils.equals(userKey,String.valueOf(item.tip_users.get(i).uid))) {
                    isHas = true;
                    break;
                }
            }
            // 当前用户不在打赏列表中时追加
            if (!isHas) {
                CommunityPostUserBean avatarBean = new CommunityPostUserBean();
                // If the cached uid is not numeric this throws after the total was already raised,
                // so the total changes but no avatar is added.
                avatarBean.uid = Long.parseLong(userKey);
                avatarBean.avatar = url;
                item.tip_users.add(avatarBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets comment_count to count rather than adding to it, unlike updateAppreciate.
     */
    @Override
    public void updateComment(int count) {
        try {
            item.stats.comment_count = count;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getPostStatus() {
        try {
            return item.post_status.status;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns the payload's own list, so changes made by the caller alter the post.
     */
    @Override
    public ArrayList<CommunityFeedBean.StatsInfo> getPostStatsInfo() {
        try {
            return item.stats_info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean getExpand() {
        return mExpand;
    }

    @Override
    public void setExpand(boolean expand) {
        mExpand = expand;
    }

    @Override
    public String getContentModel() {
        try {
            return item.content_model;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String getPostReason() {
        try {
            return item.post_status.reason;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public CommunityFeedBean.RevenueInfo getRevenurInfo() {
        try {
            return item.total_revenue_info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getGolds() {
        try {
            return item.golds;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
