/*
 * Network response for an activity detail view: data pairs the activity description with a paged
 * post list. PostListBean takes in another page in one of two ways: copy2Self replaces its items
 * and append2Self extends them. Both copy the paging fields through copyInfo and differ only in
 * whether the item list is cleared first. The content_type field is limited at compile time to the
 * two string constants through the ContentType annotation.
 */
package cn.ralvitor.ecalendar.bean.net;

import android.support.annotation.StringDef;

import cn.ralvitor.ecalendar.common.netunit.NetResponse;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class FishActiveDetailsResBean extends NetResponse {
    public static final String RTEXT = "RTEXT";
    public static final String URL = "URL";

    public Data data = new Data();

    /**
     * Paged post list; hasNext starts at 0 and page at 1 before any response is applied.
     */
    public static class PostListBean {
        public int hasNext = 0;
        public long total;
        public int page = 1;
        public String desc = "";
        public long timestamp;
        /**
         * Holds items of mixed types, so readers must check each element's class.
         */
        public ArrayList<Object> data = new ArrayList<>();

        /**
         * 将 PostListBean copy 给自己
         * @param postListBean
         */
        public void copy2Self(PostListBean postListBean) {
            if (postListBean != null) {
                copyInfo(postListBean);
                // Clearing before addAll makes this a replacement: a list of 5 items copied from a
                // page of 3 ends with 3 items.
                data.clear();
                data.addAll(postListBean.data);
            }
        }

        /**
         * Copies every paging field except the item list, leaving the caller to decide whether
         * items replace or extend the current ones.
         */
        private void copyInfo(PostListBean postListBean) {
            if (postListBean != null) {
                total = postListBean.total;
                hasNext = postListBean.hasNext;
                page = postListBean.page;
                desc = postListBean.desc;
                timestamp = postListBean.timestamp;
            }
        }

        /**
         * 追加 PostListBean
         * @param postListBean
         */
        public void append2Self(PostListBean postListBean) {
            if (postListBean != null) {
                copyInfo(postListBean);
                // Without a clear, items pile up: 10 existing items plus a page of 10 gives 20,
                // while page and hasNext now describe only the latest page.
                data.addAll(postListBean.data);
            }
        }
    }

    /**
     * Source-retention StringDef that limits annotated values to RTEXT or URL for lint checks. It
     * has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({RTEXT, URL})
    @interface ContentType {

    }

    public static class ActiveBean {
        /**
         * content字段是个json,对象可能为 FishHtmlActiveContentBean 或者 PureTextContentBean
         */
        public String content;
        @ContentType
        public String content_type = RTEXT;
        public String link;
        public String title;
        public String desc;
        public String image;/*活动tab图片*/
        public long id;
        public long create_time;
        public int join_count;
        public int post_count;
        public int user_count;
        public String status;
        /**
         * 活动所属小圈的信息
         */
        public String circle_name;
        public String circle_id;
    }

    /**
     * Both parts are created up front, so data.active and data.post are not null by default.
     */
    public static class Data {
        public ActiveBean active = new ActiveBean();
        public PostListBean post = new PostListBean();
    }
}
