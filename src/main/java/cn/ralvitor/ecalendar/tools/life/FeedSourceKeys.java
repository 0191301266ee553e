package cn.ralvitor.ecalendar.tools.life;

/**
 * Source identifiers for feed entry points; the values are the strings other code compares
 * against.
 */
public interface FeedSourceKeys {

    // 瀑布流
    String waterfall = "waterfall";
    // 2N瀑布流帖子
    String waterfall2n = "2n_waterfall";
    // 关注
    String follow = "follow";
    // 个人中心
    String profile = "profile";
    // 店铺
    String shop = "shop";
    // 聊天室
    String chatroom = "chatroom";
    // 内容详情
    String content = "content";
    // 聊天界面
    String chatView = "chat_view";

}
