/*
 * Response model for a list of comments: data holds the top-level comments, and each CommentItem
 * carries its author, gift, image list and nested replies of the same type. Every field starts
 * with a non-null default, so a freshly built item never has null strings, lists or nested
 * objects.
 */
package cn.ralvitor.ecalendar.tools.life.detail.bean;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.util.ArrayList;
import java.util.List;

public class LifeCommentResponseBean extends NetResponse {
    public List<CommentItem> data = new ArrayList<>();

    public static class CommentItem {
        public String commentId = "";
        public String content = "";
        public long createTime = 0;
        public String location = "";
        public int likeCount = 0;
        public int replyCount = 0;
        public int floor = 0;
        public boolean liked = false;
        public int status = 0;
        public int type = 0;
        public int score = 0;
        public long updateTime = 0;
        public long parentId = 0;
        /**
         * Replies use the CommentItem type themselves, so a reply can in turn hold its own replies
         * list.
         */
        public List<CommentItem> replies = new ArrayList<>();
        public int gold = 0;
        public String title = "";
        public String link = "";
        /**
         * Author and gift start as empty objects rather than null, so reading author.uid or
         * gift.count on a new item does not throw.
         */
        public CommentUser author = new CommentUser();
        public CommentGift gift = new CommentGift();
        public List<String> images = new ArrayList<>();

        public static class CommentUser {
            public String uid = "";
            public String nickname = "";
            public String avatarUrl = "";
        }

        public static class CommentGift {
            public String name = "";
            public int count = 0;
        }
    }
}
