package cn.ralvitor.ecalendar.search;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.ralvitor.ecalendar.MainActivity;

public class SearchScheme {

    public final static String SEARCH = "search";
    public final static String CHECK_IN = "checkin";
    public final static String REFRESH_GOLD = "refreshgold";
    public final static String ALERT_LOGIN = "alertlogin";
    public final static String TASK_DETAIL = "taskdetail";
    public final static String MINE = "mine";
    public final static String VIDEO = "video";
    public final static String MAIN = "main";
    public final static String SHARE = "share";
    public final static String BACK = "back";
    public final static String BACK_TO_MAIN = "backtomain";
    public final static String RECOMMEND = "recommend";


    /**
     * The only scheme handleSchemeUri accepts, compared case-sensitively with Uri.getScheme().
     */
    public static final String KMB_SCHEME = "kmb";

    public static final String INVITE_CODE = "invitecode";//登录时启动邀请码界面
    public static final String BIND_WX = "bindwx";
    public static final String EVENT = "event";//活动消息
    public static final String COMMENT = "comment";//评论消息
    public static final String QQ = "QQ";
    public static final String ARTICLE = "article";//文章
    public static final String INVITE = "invite";//邀请好友
    public static final String INVITED = "invited";//被哪个好友邀请
    public static final String MY_INCOME = "myincome";
    public static final String INCOME_SHOW = "incomeshow";
    public static final String WORTH_READING = "worthreading";
    public static final String HOT_SEARCH = "hotsearch";

    public static final String SYS_NOTIFICATION_SETTING = "sysnotificationsetting";//打开系统通知设置
    public static final String WORTH_READING_REPORT = "worthreadingreport";
    public static final String WORTH_READING_TAB = "worthreadingtab";
    public static final String WORTH_READING_IMG = "worthreadingimg";
    public static final String WORTH_READING_RESOURCE = "worthreadingresource";
    public static final String APPLY_WORTH_READING = "applyworthreading";//申请值得阅读号
    public static final String DUIBA_LINK = "duibalink";
    public static final String MSG_CENTER = "msgcenter";//开启消息中心页面
    public static final String OPEN_DUIBA = "openduiba";//打开兑吧
    public static final String NEWBIE = "newbie";//新手引导
    public static final String LOGIN_AND_RELOAD = "loginandreload";//登录后刷新WebView页面
    public static final String SHARE_TASK = "sharetask";
    public static final String OPEN_GROUP_INVITE = "opengroupinvite";//打开组队邀请界面
    public static final String TEAM_MYSELF = "team_myself";//我的车队
    public static final String TEAM_INVITE = "team_invite";//我邀请的队员列表
    public static final String TEAM_INVITE_RECEIVE = "team_invite_receive";
    public static final String TEAM_NO_CONTRIBUTE = "team_no_contribute";//尚未为我产金的列表
    public static final String NEWS_DETAIL = "newsdetail";//新闻详情
    public static final String OPEN_BY_MC = "openbymc";//渠道打开
    public static final String TASK_CENTER = "taskcenter";//金币任务界面

    //我的提现
    public static final String ANIM_GUIDER = "animguider";
    public static final String WITHDRAW_DETAIL = "withdrawdetail";
    public static final String BIND_ALIPAY = "bindalipay";



    //群发
    public static final String QUN_FA = "qunfa";//群发

    //分享邀请码
    public static final String SHARE_INVITE_IMG = "shareinviteimg";

    //通用链接
    public static final String COMMON_LINK = "commonlink";


    public static boolean handleSchemeUri(Activity context, String url) {
        Intent intent = null;
        try {
            Uri uri = Uri.parse(url);
            if (!KMB_SCHEME.equals(uri.getScheme())) {
                return false;
            }

            if (url.startsWith("kmb://QQ=")) {
                try {
                    String[] qqs = uri.getHost().split("=");
                    String qq = qqs[1];
                    ClipboardManager clipboardManager = (ClipboardManager) context.getApplicationContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setText(qq);
                    Toast.makeText(context.getApplicationContext(), "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            final String host = uri.getHost();
            // A null host, as for an opaque link like kmb:search, makes the String switch throw
            // NullPointerException, which the outer catch turns into a false return.
            switch (host) {
                case SearchScheme.SEARCH:
                    String keyword = uri.getQueryParameter("keyword");
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("scheme", SearchScheme.SEARCH);
                    // A missing keyword parameter becomes an empty string, so the extra is never
                    // null.
                    intent.putExtra("keyword", keyword != null ? keyword : "");
                    break;
                default:
                    return false;
            }
            // Only the SEARCH case reaches this line, so intent is set; if startActivity throws,
            // the catch below returns false.
            context.startActivity(intent);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isBackScheme(String url) {
        return "kmb://back".equals(url);
    }

    public static boolean isLoginAndReloadScheme(String url) {
        return "kmb://loginandreload".equals(url);
    }
}
