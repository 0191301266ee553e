/*
 * Mutable request event naming an article by list position and id, which screen asked for it, and
 * whether to refresh.
 */
package cn.ralvitor.ecalendar.eventbus.event;

/**
 * 文章请求回调
 */

public class ArticleRequestEvent {
    public static String fromMainData = "From_MainData";
    public static String fromMainBigAd = "From_Main_Big_Ad";
    public static String fromReadCollect = "From_Read_collect";
    public static String fromReadHistory = "From_Read_history";
    public static String fromCollect = "From_collect";
    public static String fromFootVideoTab = "From_Foot_Video_Tab";
    /**
     * -1 marks position and article id as unset until a sender assigns them.
     */
    public int position = -1;
    public long articleId = -1;
    // 请求源
    public String source = "";
    public boolean needRefresh = true;
}
