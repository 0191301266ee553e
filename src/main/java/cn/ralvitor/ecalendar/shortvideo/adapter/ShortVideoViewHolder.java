package cn.ralvitor.ecalendar.shortvideo.adapter;

import android.support.v7.widget.RecyclerView;

import cn.ralvitor.ecalendar.media.PlayInfo;
import cn.ralvitor.ecalendar.shortvideo.ShortVideoPage;
import cn.ralvitor.ecalendar.shortvideo.ShortVideoPlayable;
import cn.ralvitor.ecalendar.shortvideo.model.VideoDataHolder;
import cn.ralvitor.ecalendar.tools.life.bean.Life_ItemBean;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import java.util.List;

/**
 * One page of the short-video list: holds the ShortVideoPage that shows and plays its video.
 */
public class ShortVideoViewHolder extends RecyclerView.ViewHolder implements ShortVideoPlayable {
    private final ShortVideoPage page;
    private Life_ItemBean itemBean;
    private int index;

    public ShortVideoViewHolder(ShortVideoPage page) {
        super(page.getView());
        this.page = page;
    }

    public void bind(Life_ItemBean bean, int position) {
        this.itemBean = bean;
        this.index = position;
        page.bindItem(bean, position);
    }

    public Life_ItemBean getItemBean() {
        return itemBean;
    }

    public VideoDataHolder getVideoData() {
        return page.buildVideoModel();
    }

    public PlayInfo getPlayInfo() {
        return page.getPlayInfo();
    }

    public void updateOnlineUsers(List<String> avatars, String totalNum) {
        page.setChatAvatars(avatars, totalNum);
    }

    public void addMessages(boolean insertToTop, List<ChatRoomMessage> messages) {
        page.addChatMessages(insertToTop, messages);
    }

    /** In list mode the title, praise and share overlay shows; in detail mode it hides. */
    public void setListMode(boolean listMode) {
        page.setContentVisible(listMode);
    }

    /** Shows the video as liked or not, with the count changed by one. */
    public void toggleLike(boolean like) {
        page.toggleLike(like);
    }

    /** Called when this page became the current one. */
    public void onSelected() {
        page.startPlay();
    }

    public void resumePlayback() {
        page.startPlay();
    }

    /** Pauses in place, so that a later start resumes at the same position. */
    public void pausePlay() {
        page.pausePlay();
    }

    /** Stops the player; the page plays again only through a new start. */
    public void destroyPlayer() {
        page.stopPlay();
    }

    @Override
    public void startPlayback() {
        page.startPlay();
    }

    /** The page is left: its video stops. */
    @Override
    public void pausePlayback() {
        page.stopPlay();
    }

    @Override
    public int getVideoId() {
        return itemBean == null ? 0 : (int) itemBean.itemId;
    }

    @Override
    public void releasePlayer() {
        page.release();
    }

    @Override
    public int getIndex() {
        return index;
    }
}
