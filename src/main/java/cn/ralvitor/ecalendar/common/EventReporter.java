/*
 * Forwards analytics calls to two trackers and defines the constant tables that callers pass along
 * with them. Every report overload fetches getPeacockTracker() and then getWeliTracker() from
 * TrackerFactory and hands each one the same arguments, so both trackers receive matching data.
 * The short UGC overloads fill in defaults and chain down to the nine-argument form. The JSON
 * overloads choose trackEvent, trackEventAndFlush or setCommonData based on their parameter types.
 * The nested interfaces hold the event-name strings and the int codes used with those calls; the
 * class keeps no state between calls.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;

import cn.ralvitor.ecalendar.common.analytics.TrackerFactory;

import org.json.JSONObject;

/**
 * All members are static and no field is stored, so the trackers are looked up from TrackerFactory
 * again on every call.
 */
public class EventReporter {

    /**
     * Adds extra = "" and chains to the seven-argument overload, which adds the rest. For example,
     * report("like", 42, 1, 3, "lbl", "a") reaches trackUgcEvent with ("like", 42, 1, 3, "lbl",
     * "a", "", 0, "").
     */
    public static void report(String event, long id, int type, int position, String label, String args) {
        report(event, id, type, position, label, args, "");
    }

    /**
     * Supplies extraType = 0 and extraValue = "" so that every shorter UGC overload ends in the
     * nine-argument form below.
     */
    public static void report(String event, long id, int type, int position, String label, String args, String extra) {
        report(event, id, type, position, label, args, extra, 0, "");
    }

    /**
     * Both trackers get identical arguments and the application context from ApplicationManager,
     * not a caller context. The calls run in sequence, so if the first tracker call throws, the
     * second is never reached.
     */
    public static void report(String event, long id, int type, int position, String label, String args, String extra, int extraType, String extraValue) {
        TrackerFactory.getPeacockTracker().trackUgcEvent(ApplicationManager.getAppContext(), event, id, type, position, label, args, extra, extraType, extraValue);
        TrackerFactory.getWeliTracker().trackUgcEvent(ApplicationManager.getAppContext(), event, id, type, position, label, args, extra, extraType, extraValue);
    }

    /**
     * Plain event without a flush. The same JSONObject instance is passed to both trackers.
     */
    public static void report(String event, JSONObject params) {
        TrackerFactory.getPeacockTracker().trackEvent(ApplicationManager.getAppContext(), event, params);
        TrackerFactory.getWeliTracker().trackEvent(ApplicationManager.getAppContext(), event, params);
    }

    /**
     * Same as the two-argument form but routes to trackEventAndFlush. The type value is forwarded
     * unchanged, and ReportType lists the values defined for it.
     */
    public static void report(String event, JSONObject params, int type) {
        TrackerFactory.getPeacockTracker().trackEventAndFlush(ApplicationManager.getAppContext(), event, params, type);
        TrackerFactory.getWeliTracker().trackEventAndFlush(ApplicationManager.getAppContext(), event, params, type);
    }

    /**
     * Despite the shared name, this overload records no event; it passes params to setCommonData
     * on both trackers, using the caller's context. A call written as report(null, params) does
     * not compile, because both this overload and report(String, JSONObject) accept it and neither
     * is more specific.
     */
    public static void report(Context context, JSONObject params) {
        TrackerFactory.getPeacockTracker().setCommonData(context, params);
        TrackerFactory.getWeliTracker().setCommonData(context, params);
    }

    /**
     * Interface fields are implicitly public static final, so these strings are compile-time
     * constants and are inlined into callers. The separators are not uniform (hyphen in
     * "push-auth-check", underscore in "pull_alive_click", none in "likeclick"), so values must be
     * copied exactly rather than rebuilt from the field names.
     */
    public interface EventName2 {
        /**
         * Pairs with skinThemeReport at the end of the interface; both use the underscore form.
         */
        String skinAdReport = "skin_ad_report";//皮肤广告
        String hijacked = "hijacked";
        String close = "close";
        String play = "play";//播放
        String channelExit = "channel_exit";//退出频道
        String exit = "exit";//退出
        String pushAuthCheck = "push-auth-check";//检测通知开关

        String like = "like";//点赞
        /**
         * likeClick and likeButton are the two values here written with no separator at all.
         */
        String likeClick = "likeclick";//点赞按钮点击
        String likeButton = "likebutton";
        /**
         * Hyphenated, like the other location and activity names such as date-select.
         */
        String geoLocationFix = "geo-location-fix";//定位
        String pullAliveClick = "pull_alive_click";
        String chatClick = "chat_click";//聊天按钮
        String shopClick = "shop_click";//商城按钮
        String comment = "comment";//评论
        String commentAdd = "comment_add";

        /**
         * Uses a hyphen, while the three article and video load names after it use underscores.
         */
        String articleDetail = "article-detail";//文章详情
        String articleLoadSuccess = "article_load_success";
        String articleLoadFail = "article_load_fail";
        String videoLoadFail = "video_load_fail";

        /**
         * Bare single-word names such as view, click, close, play and change carry no prefix, so
         * the same string can come from different screens.
         */
        String view = "view";

        String click = "click";
        /**
         * The card pair uses the underscore form, unlike article-detail above.
         */
        String cardView = "card_view";//card展示
        String cardClick = "card_click";
        String partake = "partake";
        String getMore = "get_more";
        String subscribe = "subscribe";//订阅
        String topicView = "topic_view";//专题-详情查看
        String topicMore = "topic_more";//专题-更多查看
        String imageClick = "image_click";//图集点击

        /**
         * This group of three is hyphenated throughout.
         */
        String actAccess = "act-access";//进入活动
        String dateSelect = "date-select";//选择日期
        String adSkip = "ad-skip";//广告跳过

        /**
         * Hyphenated, like the act-access group above.
         */
        String scrSwipe = "scr-swipe";//滑动屏幕

        String change = "change";
        String share = "share";//分享
        /**
         * Underscore form, unlike share and change above it, which have no separator.
         */
        String tabChange = "tab_change";//切换标签

        /**
         * Hyphenated while the two click names after it use underscores.
         */
        String remindSearch = "remind-search";
        String iconClick = "icon_click";
        String waterClick = "water_click";

        /**
         * The push names and app-wake all use the hyphenated form.
         */
        String pushMessageAck = "push-message-ack";
        String pushMessageView = "push-message-view";
        String pushMessageClick = "push-message-click";
        String pushRegister = "push-register";
        String appWake = "app-wake";
        /**
         * Last entry; new names added below should follow whichever separator style the receiving
         * side expects, since nothing here normalizes them.
         */
        String skinThemeReport = "skin_theme_report";
    }

    /**
     * Type values passed to report(event, params, type). Only 1 to 4 are defined here.
     */
    public interface ReportType {
        /**
         * The values run 1 to 4 with no zero entry. Each name only repeats its number, so the
         * meaning of a type lives in the tracker that receives it.
         */
        int TYPE_1 = 1;
        int TYPE_2 = 2;
        int TYPE_3 = 3;
        int TYPE_4 = 4;
    }

    /**
     * Positive values in ascending order with gaps (for example, nothing between 1 and 4). Values
     * 1 and 4 also appear in ReportType, so a bare int cannot tell which table it came from;
     * callers must pair each value with the right parameter.
     */
    public interface StatusCode2 {
        /**
         * Each name repeats its own value, so changing a number means renaming the field as well,
         * or the name will misstate it.
         */
        int STATUS_CODE_1 = 1;
        int STATUS_CODE_4 = 4;
        int STATUS_CODE_7 = 7;
        int STATUS_CODE_12 = 12;
        int STATUS_CODE_15 = 15;
        int STATUS_CODE_18 = 18;
        int STATUS_CODE_22 = 22;
        int STATUS_CODE_24 = 24;
        int STATUS_CODE_25 = 25;
        int STATUS_CODE_26 = 26;
        int STATUS_CODE_27 = 27;
        int STATUS_CODE_28 = 28;
        int STATUS_CODE_29 = 29;
        int STATUS_CODE_30 = 30;
        int STATUS_CODE_32 = 32;
        int STATUS_CODE_34 = 34;
        int STATUS_CODE_35 = 35;
        int STATUS_CODE_36 = 36;
        int STATUS_CODE_39 = 39;

        /**
         * A blank line sets 52 and 53 apart from the run of 1 to 39 above.
         */
        int STATUS_CODE_52 = 52;
        int STATUS_CODE_53 = 53;
    }

    /**
     * Every value is negative, and each name is ERROR_CODE_NEG_ followed by its magnitude. Entries
     * are sorted by magnitude and have gaps (for example, -13 is absent between -12 and -14), so
     * code must not loop over a numeric range expecting every value to exist. Because these are
     * compile-time constants, changing one requires recompiling every class that uses it.
     */
    public interface ErrorCode {
        /**
         * The smallest magnitude starts the list; -1 through -12 form the only run that is nearly
         * unbroken.
         */
        int ERROR_CODE_NEG_1 = -1;
        int ERROR_CODE_NEG_2 = -2;
        int ERROR_CODE_NEG_3 = -3;
        int ERROR_CODE_NEG_4 = -4;
        int ERROR_CODE_NEG_5 = -5;
        int ERROR_CODE_NEG_6 = -6;
        int ERROR_CODE_NEG_7 = -7;
        int ERROR_CODE_NEG_8 = -8;
        int ERROR_CODE_NEG_9 = -9;
        int ERROR_CODE_NEG_10 = -10;
        int ERROR_CODE_NEG_11 = -11;
        int ERROR_CODE_NEG_12 = -12;
        int ERROR_CODE_NEG_14 = -14;
        int ERROR_CODE_NEG_20 = -20;
        int ERROR_CODE_NEG_21 = -21;
        int ERROR_CODE_NEG_31 = -31;
        int ERROR_CODE_NEG_32 = -32;
        int ERROR_CODE_NEG_36 = -36;
        int ERROR_CODE_NEG_37 = -37;
        int ERROR_CODE_NEG_38 = -38;
        int ERROR_CODE_NEG_43 = -43;
        int ERROR_CODE_NEG_45 = -45;
        int ERROR_CODE_NEG_46 = -46;
        int ERROR_CODE_NEG_50 = -50;
        int ERROR_CODE_NEG_58 = -58;
        int ERROR_CODE_NEG_59 = -59;
        int ERROR_CODE_NEG_60 = -60;
        int ERROR_CODE_NEG_61 = -61;
        int ERROR_CODE_NEG_62 = -62;
        int ERROR_CODE_NEG_70 = -70;
        int ERROR_CODE_NEG_71 = -71;
        int ERROR_CODE_NEG_72 = -72;
        int ERROR_CODE_NEG_75 = -75;
        int ERROR_CODE_NEG_80 = -80;
        int ERROR_CODE_NEG_81 = -81;
        int ERROR_CODE_NEG_82 = -82;
        int ERROR_CODE_NEG_84 = -84;
        int ERROR_CODE_NEG_88 = -88;
        int ERROR_CODE_NEG_89 = -89;
        int ERROR_CODE_NEG_90 = -90;
        int ERROR_CODE_NEG_91 = -91;
        int ERROR_CODE_NEG_92 = -92;
        int ERROR_CODE_NEG_93 = -93;
        int ERROR_CODE_NEG_94 = -94;
        /**
         * Magnitudes jump from two digits to the hundreds here; sort order is kept by magnitude.
         */
        int ERROR_CODE_NEG_101 = -101;
        int ERROR_CODE_NEG_102 = -102;
        int ERROR_CODE_NEG_103 = -103;
        int ERROR_CODE_NEG_104 = -104;
        int ERROR_CODE_NEG_105 = -105;
        int ERROR_CODE_NEG_106 = -106;
        int ERROR_CODE_NEG_107 = -107;
        int ERROR_CODE_NEG_108 = -108;
        int ERROR_CODE_NEG_109 = -109;
        int ERROR_CODE_NEG_111 = -111;
        int ERROR_CODE_NEG_112 = -112;
        int ERROR_CODE_NEG_113 = -113;
        int ERROR_CODE_NEG_115 = -115;
        int ERROR_CODE_NEG_116 = -116;
        int ERROR_CODE_NEG_121 = -121;
        int ERROR_CODE_NEG_130 = -130;
        int ERROR_CODE_NEG_131 = -131;
        int ERROR_CODE_NEG_201 = -201;
        int ERROR_CODE_NEG_202 = -202;
        int ERROR_CODE_NEG_203 = -203;
        int ERROR_CODE_NEG_204 = -204;
        int ERROR_CODE_NEG_205 = -205;
        int ERROR_CODE_NEG_206 = -206;
        int ERROR_CODE_NEG_207 = -207;
        int ERROR_CODE_NEG_208 = -208;
        int ERROR_CODE_NEG_209 = -209;
        int ERROR_CODE_NEG_210 = -210;
        int ERROR_CODE_NEG_220 = -220;
        int ERROR_CODE_NEG_224 = -224;
        int ERROR_CODE_NEG_230 = -230;
        int ERROR_CODE_NEG_231 = -231;
        int ERROR_CODE_NEG_240 = -240;
        int ERROR_CODE_NEG_241 = -241;
        int ERROR_CODE_NEG_301 = -301;
        int ERROR_CODE_NEG_302 = -302;
        int ERROR_CODE_NEG_303 = -303;
        int ERROR_CODE_NEG_304 = -304;
        int ERROR_CODE_NEG_305 = -305;
        int ERROR_CODE_NEG_306 = -306;
        int ERROR_CODE_NEG_307 = -307;
        int ERROR_CODE_NEG_308 = -308;
        int ERROR_CODE_NEG_311 = -311;
        int ERROR_CODE_NEG_314 = -314;
        int ERROR_CODE_NEG_320 = -320;
        int ERROR_CODE_NEG_321 = -321;
        int ERROR_CODE_NEG_361 = -361;
        int ERROR_CODE_NEG_371 = -371;
        int ERROR_CODE_NEG_381 = -381;
        int ERROR_CODE_NEG_401 = -401;
        int ERROR_CODE_NEG_402 = -402;
        int ERROR_CODE_NEG_403 = -403;
        int ERROR_CODE_NEG_404 = -404;
        int ERROR_CODE_NEG_405 = -405;
        int ERROR_CODE_NEG_406 = -406;
        int ERROR_CODE_NEG_407 = -407;
        int ERROR_CODE_NEG_408 = -408;
        int ERROR_CODE_NEG_409 = -409;
        int ERROR_CODE_NEG_410 = -410;
        int ERROR_CODE_NEG_501 = -501;
        int ERROR_CODE_NEG_510 = -510;
        int ERROR_CODE_NEG_520 = -520;
        int ERROR_CODE_NEG_530 = -530;
        int ERROR_CODE_NEG_600 = -600;
        int ERROR_CODE_NEG_601 = -601;
        int ERROR_CODE_NEG_602 = -602;
        int ERROR_CODE_NEG_603 = -603;
        int ERROR_CODE_NEG_604 = -604;
        int ERROR_CODE_NEG_605 = -605;
        int ERROR_CODE_NEG_606 = -606;
        int ERROR_CODE_NEG_608 = -608;
        int ERROR_CODE_NEG_610 = -610;
        int ERROR_CODE_NEG_622 = -622;
        int ERROR_CODE_NEG_630 = -630;
        int ERROR_CODE_NEG_631 = -631;
        int ERROR_CODE_NEG_632 = -632;
        int ERROR_CODE_NEG_633 = -633;
        int ERROR_CODE_NEG_650 = -650;
        int ERROR_CODE_NEG_651 = -651;
        int ERROR_CODE_NEG_652 = -652;
        int ERROR_CODE_NEG_655 = -655;
        int ERROR_CODE_NEG_670 = -670;
        int ERROR_CODE_NEG_693 = -693;
        int ERROR_CODE_NEG_694 = -694;
        int ERROR_CODE_NEG_695 = -695;
        int ERROR_CODE_NEG_799 = -799;
        int ERROR_CODE_NEG_808 = -808;
        int ERROR_CODE_NEG_810 = -810;
        int ERROR_CODE_NEG_811 = -811;
        int ERROR_CODE_NEG_812 = -812;
        int ERROR_CODE_NEG_830 = -830;
        int ERROR_CODE_NEG_831 = -831;
        int ERROR_CODE_NEG_833 = -833;
        int ERROR_CODE_NEG_834 = -834;
        int ERROR_CODE_NEG_835 = -835;
        int ERROR_CODE_NEG_836 = -836;
        int ERROR_CODE_NEG_840 = -840;
        int ERROR_CODE_NEG_870 = -870;
        int ERROR_CODE_NEG_871 = -871;
        int ERROR_CODE_NEG_872 = -872;
        int ERROR_CODE_NEG_880 = -880;
        int ERROR_CODE_NEG_890 = -890;
        int ERROR_CODE_NEG_891 = -891;
        int ERROR_CODE_NEG_892 = -892;
        int ERROR_CODE_NEG_893 = -893;
        int ERROR_CODE_NEG_900 = -900;
        int ERROR_CODE_NEG_901 = -901;
        int ERROR_CODE_NEG_902 = -902;
        int ERROR_CODE_NEG_903 = -903;
        int ERROR_CODE_NEG_904 = -904;
        int ERROR_CODE_NEG_905 = -905;
        int ERROR_CODE_NEG_911 = -911;
        int ERROR_CODE_NEG_930 = -930;
        int ERROR_CODE_NEG_931 = -931;
        int ERROR_CODE_NEG_932 = -932;
        int ERROR_CODE_NEG_998 = -998;
        int ERROR_CODE_NEG_999 = -999;
        /**
         * Four-digit magnitudes start at -1001 and continue up to -9998.
         */
        int ERROR_CODE_NEG_1001 = -1001;
        int ERROR_CODE_NEG_1002 = -1002;
        int ERROR_CODE_NEG_1003 = -1003;
        int ERROR_CODE_NEG_1004 = -1004;
        int ERROR_CODE_NEG_1005 = -1005;
        int ERROR_CODE_NEG_1008 = -1008;
        int ERROR_CODE_NEG_1011 = -1011;
        int ERROR_CODE_NEG_1012 = -1012;
        int ERROR_CODE_NEG_1013 = -1013;
        int ERROR_CODE_NEG_1024 = -1024;
        int ERROR_CODE_NEG_1025 = -1025;
        int ERROR_CODE_NEG_1026 = -1026;
        int ERROR_CODE_NEG_1028 = -1028;
        int ERROR_CODE_NEG_1031 = -1031;
        int ERROR_CODE_NEG_1032 = -1032;
        int ERROR_CODE_NEG_1033 = -1033;
        int ERROR_CODE_NEG_1034 = -1034;
        int ERROR_CODE_NEG_1035 = -1035;
        int ERROR_CODE_NEG_1041 = -1041;
        int ERROR_CODE_NEG_1050 = -1050;
        int ERROR_CODE_NEG_1051 = -1051;
        int ERROR_CODE_NEG_1071 = -1071;
        int ERROR_CODE_NEG_1072 = -1072;
        int ERROR_CODE_NEG_1073 = -1073;
        int ERROR_CODE_NEG_1074 = -1074;
        int ERROR_CODE_NEG_1075 = -1075;
        int ERROR_CODE_NEG_1076 = -1076;
        int ERROR_CODE_NEG_1077 = -1077;
        int ERROR_CODE_NEG_1078 = -1078;
        int ERROR_CODE_NEG_1079 = -1079;
        int ERROR_CODE_NEG_1081 = -1081;
        int ERROR_CODE_NEG_1082 = -1082;
        int ERROR_CODE_NEG_1083 = -1083;
        int ERROR_CODE_NEG_1091 = -1091;
        int ERROR_CODE_NEG_1092 = -1092;
        int ERROR_CODE_NEG_1100 = -1100;
        int ERROR_CODE_NEG_1101 = -1101;
        int ERROR_CODE_NEG_1102 = -1102;
        int ERROR_CODE_NEG_1103 = -1103;
        int ERROR_CODE_NEG_1104 = -1104;
        int ERROR_CODE_NEG_1105 = -1105;
        int ERROR_CODE_NEG_1106 = -1106;
        int ERROR_CODE_NEG_1107 = -1107;
        int ERROR_CODE_NEG_1108 = -1108;
        int ERROR_CODE_NEG_1109 = -1109;
        int ERROR_CODE_NEG_1111 = -1111;
        int ERROR_CODE_NEG_1112 = -1112;
        int ERROR_CODE_NEG_1113 = -1113;
        int ERROR_CODE_NEG_1115 = -1115;
        int ERROR_CODE_NEG_1116 = -1116;
        int ERROR_CODE_NEG_1117 = -1117;
        int ERROR_CODE_NEG_1118 = -1118;
        int ERROR_CODE_NEG_1119 = -1119;
        int ERROR_CODE_NEG_1120 = -1120;
        int ERROR_CODE_NEG_1122 = -1122;
        int ERROR_CODE_NEG_1157 = -1157;
        int ERROR_CODE_NEG_1201 = -1201;
        int ERROR_CODE_NEG_1202 = -1202;
        int ERROR_CODE_NEG_1203 = -1203;
        int ERROR_CODE_NEG_1204 = -1204;
        int ERROR_CODE_NEG_1205 = -1205;
        int ERROR_CODE_NEG_1206 = -1206;
        int ERROR_CODE_NEG_1209 = -1209;
        int ERROR_CODE_NEG_1211 = -1211;
        int ERROR_CODE_NEG_1241 = -1241;
        int ERROR_CODE_NEG_1242 = -1242;
        int ERROR_CODE_NEG_1243 = -1243;
        int ERROR_CODE_NEG_1244 = -1244;
        int ERROR_CODE_NEG_1302 = -1302;
        int ERROR_CODE_NEG_1401 = -1401;
        int ERROR_CODE_NEG_1430 = -1430;
        int ERROR_CODE_NEG_1440 = -1440;
        int ERROR_CODE_NEG_1512 = -1512;
        int ERROR_CODE_NEG_1601 = -1601;
        int ERROR_CODE_NEG_1602 = -1602;
        int ERROR_CODE_NEG_1603 = -1603;
        int ERROR_CODE_NEG_2001 = -2001;
        int ERROR_CODE_NEG_2002 = -2002;
        int ERROR_CODE_NEG_2003 = -2003;
        int ERROR_CODE_NEG_2004 = -2004;
        int ERROR_CODE_NEG_2010 = -2010;
        int ERROR_CODE_NEG_2011 = -2011;
        int ERROR_CODE_NEG_2012 = -2012;
        int ERROR_CODE_NEG_2018 = -2018;
        int ERROR_CODE_NEG_2020 = -2020;
        int ERROR_CODE_NEG_2021 = -2021;
        int ERROR_CODE_NEG_2022 = -2022;
        int ERROR_CODE_NEG_2023 = -2023;
        int ERROR_CODE_NEG_2030 = -2030;
        int ERROR_CODE_NEG_2031 = -2031;
        int ERROR_CODE_NEG_2040 = -2040;
        int ERROR_CODE_NEG_2041 = -2041;
        int ERROR_CODE_NEG_2042 = -2042;
        int ERROR_CODE_NEG_2043 = -2043;
        int ERROR_CODE_NEG_2050 = -2050;
        int ERROR_CODE_NEG_2051 = -2051;
        int ERROR_CODE_NEG_2052 = -2052;
        int ERROR_CODE_NEG_2053 = -2053;
        int ERROR_CODE_NEG_2054 = -2054;
        int ERROR_CODE_NEG_2055 = -2055;
        int ERROR_CODE_NEG_2240 = -2240;
        int ERROR_CODE_NEG_3001 = -3001;
        int ERROR_CODE_NEG_3002 = -3002;
        int ERROR_CODE_NEG_3051 = -3051;
        int ERROR_CODE_NEG_3052 = -3052;
        int ERROR_CODE_NEG_4001 = -4001;
        int ERROR_CODE_NEG_4002 = -4002;
        int ERROR_CODE_NEG_4003 = -4003;
        int ERROR_CODE_NEG_4004 = -4004;
        int ERROR_CODE_NEG_4121 = -4121;
        int ERROR_CODE_NEG_4122 = -4122;
        int ERROR_CODE_NEG_4306 = -4306;
        int ERROR_CODE_NEG_4343 = -4343;
        int ERROR_CODE_NEG_4344 = -4344;
        int ERROR_CODE_NEG_4345 = -4345;
        int ERROR_CODE_NEG_4346 = -4346;
        int ERROR_CODE_NEG_4347 = -4347;
        int ERROR_CODE_NEG_4348 = -4348;
        int ERROR_CODE_NEG_4349 = -4349;
        int ERROR_CODE_NEG_4354 = -4354;
        int ERROR_CODE_NEG_4364 = -4364;
        int ERROR_CODE_NEG_4366 = -4366;
        int ERROR_CODE_NEG_4367 = -4367;
        int ERROR_CODE_NEG_4368 = -4368;
        int ERROR_CODE_NEG_4369 = -4369;
        int ERROR_CODE_NEG_4370 = -4370;
        int ERROR_CODE_NEG_4371 = -4371;
        int ERROR_CODE_NEG_4372 = -4372;
        int ERROR_CODE_NEG_4373 = -4373;
        int ERROR_CODE_NEG_4374 = -4374;
        int ERROR_CODE_NEG_4375 = -4375;
        int ERROR_CODE_NEG_4376 = -4376;
        int ERROR_CODE_NEG_4377 = -4377;
        /**
         * The -5000 entries come in smaller runs, such as -5100 to -5108, with gaps between them.
         */
        int ERROR_CODE_NEG_5001 = -5001;
        int ERROR_CODE_NEG_5002 = -5002;
        int ERROR_CODE_NEG_5100 = -5100;
        int ERROR_CODE_NEG_5101 = -5101;
        int ERROR_CODE_NEG_5102 = -5102;
        int ERROR_CODE_NEG_5103 = -5103;
        int ERROR_CODE_NEG_5104 = -5104;
        int ERROR_CODE_NEG_5105 = -5105;
        int ERROR_CODE_NEG_5106 = -5106;
        int ERROR_CODE_NEG_5107 = -5107;
        int ERROR_CODE_NEG_5108 = -5108;
        int ERROR_CODE_NEG_5201 = -5201;
        int ERROR_CODE_NEG_5203 = -5203;
        int ERROR_CODE_NEG_5301 = -5301;
        int ERROR_CODE_NEG_5302 = -5302;
        int ERROR_CODE_NEG_5303 = -5303;
        int ERROR_CODE_NEG_6000 = -6000;
        int ERROR_CODE_NEG_6001 = -6001;
        int ERROR_CODE_NEG_6002 = -6002;
        int ERROR_CODE_NEG_6003 = -6003;
        int ERROR_CODE_NEG_6004 = -6004;
        int ERROR_CODE_NEG_6005 = -6005;
        int ERROR_CODE_NEG_6006 = -6006;
        int ERROR_CODE_NEG_6007 = -6007;
        int ERROR_CODE_NEG_6008 = -6008;
        int ERROR_CODE_NEG_6010 = -6010;
        int ERROR_CODE_NEG_6011 = -6011;
        int ERROR_CODE_NEG_6012 = -6012;
        int ERROR_CODE_NEG_6020 = -6020;
        int ERROR_CODE_NEG_6031 = -6031;
        int ERROR_CODE_NEG_6032 = -6032;
        int ERROR_CODE_NEG_6033 = -6033;
        int ERROR_CODE_NEG_6102 = -6102;
        int ERROR_CODE_NEG_6103 = -6103;
        int ERROR_CODE_NEG_6104 = -6104;
        int ERROR_CODE_NEG_6105 = -6105;
        int ERROR_CODE_NEG_6106 = -6106;
        int ERROR_CODE_NEG_6201 = -6201;
        int ERROR_CODE_NEG_6211 = -6211;
        int ERROR_CODE_NEG_6220 = -6220;
        int ERROR_CODE_NEG_6221 = -6221;
        int ERROR_CODE_NEG_6222 = -6222;
        int ERROR_CODE_NEG_6223 = -6223;
        int ERROR_CODE_NEG_6520 = -6520;
        int ERROR_CODE_NEG_6521 = -6521;
        int ERROR_CODE_NEG_6522 = -6522;
        int ERROR_CODE_NEG_6523 = -6523;
        int ERROR_CODE_NEG_6524 = -6524;
        int ERROR_CODE_NEG_6525 = -6525;
        int ERROR_CODE_NEG_6526 = -6526;
        int ERROR_CODE_NEG_6550 = -6550;
        int ERROR_CODE_NEG_6551 = -6551;
        int ERROR_CODE_NEG_6552 = -6552;
        int ERROR_CODE_NEG_6553 = -6553;
        int ERROR_CODE_NEG_6554 = -6554;
        int ERROR_CODE_NEG_6560 = -6560;
        int ERROR_CODE_NEG_6570 = -6570;
        int ERROR_CODE_NEG_6571 = -6571;
        int ERROR_CODE_NEG_6572 = -6572;
        int ERROR_CODE_NEG_6573 = -6573;
        int ERROR_CODE_NEG_6576 = -6576;
        int ERROR_CODE_NEG_6577 = -6577;
        int ERROR_CODE_NEG_6578 = -6578;
        int ERROR_CODE_NEG_6700 = -6700;
        int ERROR_CODE_NEG_6999 = -6999;
        int ERROR_CODE_NEG_7001 = -7001;
        int ERROR_CODE_NEG_7002 = -7002;
        int ERROR_CODE_NEG_7003 = -7003;
        int ERROR_CODE_NEG_7004 = -7004;
        int ERROR_CODE_NEG_7005 = -7005;
        int ERROR_CODE_NEG_7006 = -7006;
        int ERROR_CODE_NEG_7007 = -7007;
        int ERROR_CODE_NEG_7101 = -7101;
        int ERROR_CODE_NEG_7102 = -7102;
        int ERROR_CODE_NEG_7103 = -7103;
        int ERROR_CODE_NEG_7104 = -7104;
        int ERROR_CODE_NEG_7105 = -7105;
        int ERROR_CODE_NEG_7106 = -7106;
        int ERROR_CODE_NEG_8000 = -8000;
        int ERROR_CODE_NEG_8001 = -8001;
        int ERROR_CODE_NEG_8201 = -8201;
        int ERROR_CODE_NEG_8202 = -8202;
        int ERROR_CODE_NEG_8203 = -8203;
        int ERROR_CODE_NEG_8701 = -8701;
        int ERROR_CODE_NEG_8702 = -8702;
        int ERROR_CODE_NEG_8710 = -8710;
        int ERROR_CODE_NEG_8711 = -8711;
        int ERROR_CODE_NEG_8720 = -8720;
        int ERROR_CODE_NEG_8721 = -8721;
        int ERROR_CODE_NEG_9000 = -9000;
        int ERROR_CODE_NEG_9001 = -9001;
        int ERROR_CODE_NEG_9030 = -9030;
        int ERROR_CODE_NEG_9031 = -9031;
        int ERROR_CODE_NEG_9032 = -9032;
        int ERROR_CODE_NEG_9033 = -9033;
        int ERROR_CODE_NEG_9050 = -9050;
        int ERROR_CODE_NEG_9051 = -9051;
        int ERROR_CODE_NEG_9052 = -9052;
        int ERROR_CODE_NEG_9053 = -9053;
        int ERROR_CODE_NEG_9054 = -9054;
        int ERROR_CODE_NEG_9300 = -9300;
        int ERROR_CODE_NEG_9998 = -9998;
        /**
         * Five-digit magnitudes begin here. Every value so far still fits easily within the int
         * range.
         */
        int ERROR_CODE_NEG_10000 = -10000;
        int ERROR_CODE_NEG_10001 = -10001;
        int ERROR_CODE_NEG_10002 = -10002;
        int ERROR_CODE_NEG_10003 = -10003;
        int ERROR_CODE_NEG_10004 = -10004;
        int ERROR_CODE_NEG_10005 = -10005;
        int ERROR_CODE_NEG_10006 = -10006;
        int ERROR_CODE_NEG_10311 = -10311;
        int ERROR_CODE_NEG_10312 = -10312;
        int ERROR_CODE_NEG_10321 = -10321;
        int ERROR_CODE_NEG_10322 = -10322;
        int ERROR_CODE_NEG_10323 = -10323;
        int ERROR_CODE_NEG_10324 = -10324;
        int ERROR_CODE_NEG_10325 = -10325;
        int ERROR_CODE_NEG_10326 = -10326;
        int ERROR_CODE_NEG_10327 = -10327;
        int ERROR_CODE_NEG_10328 = -10328;
        int ERROR_CODE_NEG_10340 = -10340;
        int ERROR_CODE_NEG_10341 = -10341;
        int ERROR_CODE_NEG_10342 = -10342;
        int ERROR_CODE_NEG_10343 = -10343;
        int ERROR_CODE_NEG_10344 = -10344;
        int ERROR_CODE_NEG_10345 = -10345;
        int ERROR_CODE_NEG_11000 = -11000;
        int ERROR_CODE_NEG_11001 = -11001;
        int ERROR_CODE_NEG_11002 = -11002;
        int ERROR_CODE_NEG_11003 = -11003;
        int ERROR_CODE_NEG_11010 = -11010;
        int ERROR_CODE_NEG_11011 = -11011;
        int ERROR_CODE_NEG_11012 = -11012;
        int ERROR_CODE_NEG_11013 = -11013;
        int ERROR_CODE_NEG_11014 = -11014;
        int ERROR_CODE_NEG_11015 = -11015;
        int ERROR_CODE_NEG_11016 = -11016;
        int ERROR_CODE_NEG_11030 = -11030;
        int ERROR_CODE_NEG_11031 = -11031;
        int ERROR_CODE_NEG_11032 = -11032;
        int ERROR_CODE_NEG_11033 = -11033;
        int ERROR_CODE_NEG_11110 = -11110;
        int ERROR_CODE_NEG_11111 = -11111;
        int ERROR_CODE_NEG_11112 = -11112;
        int ERROR_CODE_NEG_11113 = -11113;
        int ERROR_CODE_NEG_11114 = -11114;
        int ERROR_CODE_NEG_11115 = -11115;
        int ERROR_CODE_NEG_11116 = -11116;
        int ERROR_CODE_NEG_11120 = -11120;
        int ERROR_CODE_NEG_11121 = -11121;
        int ERROR_CODE_NEG_11131 = -11131;
        int ERROR_CODE_NEG_11132 = -11132;
        int ERROR_CODE_NEG_11133 = -11133;
        int ERROR_CODE_NEG_11134 = -11134;
        int ERROR_CODE_NEG_11571 = -11571;
        int ERROR_CODE_NEG_20511 = -20511;
        int ERROR_CODE_NEG_21010 = -21010;
        int ERROR_CODE_NEG_22200 = -22200;
        int ERROR_CODE_NEG_22201 = -22201;
        int ERROR_CODE_NEG_40210 = -40210;
        int ERROR_CODE_NEG_40211 = -40211;
        int ERROR_CODE_NEG_40212 = -40212;
        int ERROR_CODE_NEG_40213 = -40213;
        int ERROR_CODE_NEG_40214 = -40214;
        int ERROR_CODE_NEG_40215 = -40215;
        int ERROR_CODE_NEG_40300 = -40300;
        int ERROR_CODE_NEG_40301 = -40301;
        int ERROR_CODE_NEG_40302 = -40302;
        int ERROR_CODE_NEG_40310 = -40310;
        int ERROR_CODE_NEG_40311 = -40311;
        int ERROR_CODE_NEG_40312 = -40312;
        int ERROR_CODE_NEG_40313 = -40313;
        int ERROR_CODE_NEG_40314 = -40314;
        int ERROR_CODE_NEG_41200 = -41200;
        int ERROR_CODE_NEG_41201 = -41201;
        int ERROR_CODE_NEG_41202 = -41202;
        int ERROR_CODE_NEG_41300 = -41300;
        int ERROR_CODE_NEG_41301 = -41301;
        int ERROR_CODE_NEG_41302 = -41302;
        int ERROR_CODE_NEG_43060 = -43060;
        int ERROR_CODE_NEG_43061 = -43061;
        int ERROR_CODE_NEG_43070 = -43070;
        int ERROR_CODE_NEG_43430 = -43430;
        int ERROR_CODE_NEG_43431 = -43431;
        int ERROR_CODE_NEG_43432 = -43432;
        int ERROR_CODE_NEG_43450 = -43450;
        int ERROR_CODE_NEG_43451 = -43451;
        int ERROR_CODE_NEG_43541 = -43541;
        int ERROR_CODE_NEG_51010 = -51010;
        int ERROR_CODE_NEG_51011 = -51011;
        int ERROR_CODE_NEG_51040 = -51040;
        int ERROR_CODE_NEG_51041 = -51041;
        int ERROR_CODE_NEG_51049 = -51049;
        int ERROR_CODE_NEG_51050 = -51050;
        int ERROR_CODE_NEG_51051 = -51051;
        int ERROR_CODE_NEG_51052 = -51052;
        int ERROR_CODE_NEG_51053 = -51053;
        int ERROR_CODE_NEG_51060 = -51060;
        int ERROR_CODE_NEG_51061 = -51061;
        int ERROR_CODE_NEG_51062 = -51062;
        int ERROR_CODE_NEG_51063 = -51063;
        int ERROR_CODE_NEG_51080 = -51080;
        int ERROR_CODE_NEG_51081 = -51081;
        int ERROR_CODE_NEG_51082 = -51082;
        int ERROR_CODE_NEG_52061 = -52061;
        int ERROR_CODE_NEG_52062 = -52062;
        int ERROR_CODE_NEG_52063 = -52063;
        int ERROR_CODE_NEG_52064 = -52064;
        int ERROR_CODE_NEG_52081 = -52081;
        int ERROR_CODE_NEG_52101 = -52101;
        int ERROR_CODE_NEG_53020 = -53020;
        int ERROR_CODE_NEG_53021 = -53021;
        int ERROR_CODE_NEG_53022 = -53022;
        int ERROR_CODE_NEG_70010 = -70010;
        int ERROR_CODE_NEG_70011 = -70011;
        int ERROR_CODE_NEG_70012 = -70012;
        int ERROR_CODE_NEG_70013 = -70013;
        int ERROR_CODE_NEG_70014 = -70014;
        int ERROR_CODE_NEG_70015 = -70015;
        /**
         * Six-digit magnitudes begin here. The largest magnitude in the table is -530220, far from
         * Integer.MIN_VALUE, so negating any value cannot overflow.
         */
        int ERROR_CODE_NEG_100031 = -100031;
        int ERROR_CODE_NEG_100032 = -100032;
        int ERROR_CODE_NEG_100033 = -100033;
        int ERROR_CODE_NEG_100034 = -100034;
        int ERROR_CODE_NEG_100035 = -100035;
        int ERROR_CODE_NEG_100036 = -100036;
        int ERROR_CODE_NEG_100037 = -100037;
        int ERROR_CODE_NEG_100038 = -100038;
        int ERROR_CODE_NEG_100039 = -100039;
        int ERROR_CODE_NEG_100040 = -100040;
        int ERROR_CODE_NEG_103250 = -103250;
        int ERROR_CODE_NEG_103251 = -103251;
        int ERROR_CODE_NEG_103281 = -103281;
        int ERROR_CODE_NEG_103282 = -103282;
        int ERROR_CODE_NEG_110020 = -110020;
        int ERROR_CODE_NEG_110021 = -110021;
        int ERROR_CODE_NEG_110022 = -110022;
        int ERROR_CODE_NEG_110120 = -110120;
        int ERROR_CODE_NEG_110150 = -110150;
        int ERROR_CODE_NEG_115711 = -115711;
        int ERROR_CODE_NEG_510400 = -510400;
        int ERROR_CODE_NEG_510401 = -510401;
        int ERROR_CODE_NEG_510402 = -510402;
        int ERROR_CODE_NEG_510405 = -510405;
        int ERROR_CODE_NEG_510410 = -510410;
        int ERROR_CODE_NEG_510412 = -510412;
        int ERROR_CODE_NEG_520811 = -520811;
        int ERROR_CODE_NEG_520812 = -520812;
        int ERROR_CODE_NEG_520813 = -520813;
        int ERROR_CODE_NEG_520814 = -520814;
        int ERROR_CODE_NEG_521012 = -521012;
        int ERROR_CODE_NEG_530210 = -530210;
        /**
         * Last and largest-magnitude entry; new codes appended below keep the list sorted only if
         * their magnitude exceeds 530220.
         */
        int ERROR_CODE_NEG_530220 = -530220;
    }

}
