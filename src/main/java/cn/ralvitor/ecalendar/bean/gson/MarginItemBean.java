/*
 * Feed item whose only change from CommunityFeedContentBean is reporting view type 12.
 */
package cn.ralvitor.ecalendar.bean.gson;

public class MarginItemBean extends CommunityFeedContentBean{

    @Override
    public int getItemViewType() {
        return 12;
    }
}
