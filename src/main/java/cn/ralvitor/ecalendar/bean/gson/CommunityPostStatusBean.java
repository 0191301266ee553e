package cn.ralvitor.ecalendar.bean.gson;

/**
 * Flags for a post; int fields stay 0 when absent, but share_status defaults to 1 (normal).
 */
public class  CommunityPostStatusBean{

    public int attention;
    public int is_my_post;
    public int is_same_poi_team;

    public int has_tip;

    public int status;
    //如果帖子被删除，返回原因
    public String reason = "";


    public int is_hot;
    //该帖子是否被打赏过，0 未被打赏，1 已经被打赏,-1 不是你问我答等帖子形式
    public int is_tip;

    //3.分享功能权限状态 （1.正常（右下角有分享按钮） 2.不展示 3.展示（未发表） 4.展示（已发表））
    public int share_status = 1;

    public int is_chosen;

}
