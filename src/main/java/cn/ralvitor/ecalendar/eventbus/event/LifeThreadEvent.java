package cn.ralvitor.ecalendar.eventbus.event;

import cn.ralvitor.ecalendar.tools.life.bean.PraiseBean;

import java.util.ArrayList;

/**
 * A post or article changed in one screen (liked, collected, commented, deleted); the lists that
 * show it update their copy. type and action say what happened, tid, threadId, postId or id which
 * post it was, and the other fields carry its new counts and states.
 */
public class LifeThreadEvent {

    public int type;
    public int action;
    public long tid;
    public long threadId;
    public long postId;
    public long id;
    public String extra;

    public int isLiked;
    public int isUnliked;
    public int likeCount;
    public int unlikeCount;
    public int commentCount;
    public int collectCount;
    public int isCollect;
    public ArrayList<PraiseBean> praiseList;

    public int like;
    public int unlike;
    public int isLike;
    public int comments;
    public int collect;
    public int likeNum;
    public int unlikeNum;
    public int commentNum;
    public int collectNum;

    public int collectStatus;
    public int praiseCount;
    public int praiseStatus;
    public int replyCount;
    public int treadCount;
    public int treadStatus;
}
