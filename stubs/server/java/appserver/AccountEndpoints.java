package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The accounts: codes sent to a phone (the text message is the server's log line, and a test reads it
 * through sentCode), registering a phone with a password, logging in with a password, with a phone
 * and its code or with a third-party open id, logging out (the session token is renewed), the
 * profile and its changes with the labels shown on one's card, binding a phone, and setting, changing
 * and resetting the password; the IM account, the teenager mode, pay accounts bound for withdrawals and
 * the asking to close the account, a third-party login replaced or merged into it, and the feedback
 * posts that a user sends from the settings. Beside
 * them, a plain stand-in for WeChat's sign-in service (which isn't rebuilt): its code-for-token call
 * answers any non-empty code with a token and the open id "o" + code, so that the code names the user.
 */
public final class AccountEndpoints {
    static final int STATUS_NO_ACCOUNT = 1002, STATUS_WRONG = 1005, STATUS_TAKEN = 1009;

    /** phone -> the last code sent to it */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountEndpoints() {
    }

    static void register() {
        AppServer.route("/api/verify_code/v2", AccountEndpoints::sendCode);
        AppServer.route("/api/verify_code", AccountEndpoints::checkCode);
        AppServer.route("/api/coin/auth/register", AccountEndpoints::registerPhone);
        AppServer.route("/api/coin/auth/login", AccountEndpoints::login);
        AppServer.route("/api/coin/auth/login/verify_code", AccountEndpoints::codeLogin);
        AppServer.route("/api/coin/auth/oauth/login", AccountEndpoints::openLogin);
        AppServer.route("/api/coin/auth/logout", AccountEndpoints::logout);
        AppServer.route("/api/coin/auth/userinfo", AccountEndpoints::updateProfile);
        AppServer.route("/api/coin/auth/userinfo/ip", call -> Store.caller(call) == null ? Store.relogin() : AppServer.ok(null));
        AppServer.route("/tasks/api/coin/auth/user/info", AccountEndpoints::profile);
        AppServer.route("/api/coin/auth/bind/phone", AccountEndpoints::bindPhone);
        AppServer.route("/api/coin/auth/password/set", AccountEndpoints::setPassword);
        AppServer.route("/api/coin/auth/password/modify", AccountEndpoints::changePassword);
        AppServer.route("/api/coin/common/resetpwd", AccountEndpoints::resetPassword);
        AppServer.route("/api/coin/auth/oauth/bind", AccountEndpoints::bindPayAccount);
        AppServer.route("/api/coin/auth/oauth/replace", AccountEndpoints::replaceOpenId);
        AppServer.route("/api/auth/oauth/merge", AccountEndpoints::mergeOpenId);
        AppServer.route("/api/coin/auth/cancel/check", call -> cancellation(call, false));
        AppServer.route("/api/coin/auth/cancel/application", call -> cancellation(call, true));
        AppServer.route("/wltask/api/coin/auth/nim/account", AccountEndpoints::imAccount);
        AppServer.route("/wltask/api/coin/auth/nim/refresh", AccountEndpoints::imAccount);
        AppServer.route("/wltask/api/coin/common/nim/account", AccountEndpoints::visitorImAccount);
        AppServer.route("/task/api/coin/auth/user/profile/tag", AccountEndpoints::profileTags);
        AppServer.route("/task/api/coin/auth/user/profile/cus", AccountEndpoints::saveProfileTags);
        AppServer.route("/task/api/coin/auth/teenager/cfg/illustrate", AccountEndpoints::teenagerRules);
        AppServer.route("/task/api/coin/auth/teenager/cfg/setPassword", AccountEndpoints::teenagerOn);
        AppServer.route("/task/api/coin/auth/teenager/cfg/closeTeenagerMode", AccountEndpoints::teenagerOff);
        AppServer.route("/task/api/coin/auth/teenager/cfg/sendResetSms", AccountEndpoints::teenagerResetCode);
        AppServer.route("/task/api/coin/auth/teenager/cfg/resetPassAndClose", AccountEndpoints::teenagerReset);
        AppServer.route("/app/api/feedback/publish", AccountEndpoints::publishFeedback);
        AppServer.route("/app/api/feedback/list", AccountEndpoints::feedbackList);
        AppServer.route("api.weixin.qq.com/sns/oauth2/access_token", AccountEndpoints::weChatToken);
    }

    /** WeChat's answer to a code: its own JSON form, not the app server's status form. */
    private static JsonElement weChatToken(AppServer.Call call) {
        String code = call.param("code", "");
        JsonObject answer = new JsonObject();
        if (code.isEmpty()) {
            answer.addProperty("errcode", 40029);
            answer.addProperty("errmsg", "invalid code");
            return answer;
        }
        answer.addProperty("access_token", UUID.randomUUID().toString().replace("-", ""));
        answer.addProperty("expires_in", 7200);
        answer.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        answer.addProperty("openid", "o" + code);
        answer.addProperty("scope", "snsapi_userinfo");
        return answer;
    }

    /** The code that the server last sent to a phone, as its owner would read it; null if none. */
    public static String sentCode(String phone) {
        return CODES.get(phone);
    }

    private static JsonElement sendCode(AppServer.Call call) {
        return sendCode(Store.plain(call.param("phone")));
    }

    private static JsonElement sendCode(String phone) {
        if (!phone.matches("1\\d{10}")) {
            return AppServer.fail(STATUS_NO_ACCOUNT, "手机号格式不正确");
        }
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        CODES.put(phone, code);
        System.out.println("appserver: text to " + phone + ": code " + code);
        return AppServer.ok(null);
    }

    private static boolean codeMatches(String phone, String code) {
        return code != null && !code.isEmpty() && code.equals(CODES.get(phone));
    }

    private static JsonElement checkCode(AppServer.Call call) {
        String phone = Store.plain(call.param("usr", call.param("phone", "")));
        return codeMatches(phone, call.param("key")) ? AppServer.ok(null) : AppServer.fail(STATUS_WRONG, "验证码错误");
    }

    /** The answer of a login: the session of the account (LoginResult's keys). */
    private static JsonObject session(Store.Account account, boolean registered) {
        if (account.acctk.isEmpty()) {
            account.acctk = UUID.randomUUID().toString().replace("-", "");
        }
        JsonObject data = new JsonObject();
        data.addProperty("uid", String.valueOf(account.uid));
        data.addProperty("acctk", account.acctk);
        data.addProperty("is_ssy_binding", account.phone.isEmpty() ? "0" : "1");
        data.addProperty("openId", "open" + account.uid);
        data.addProperty("avatar", account.avatar());
        data.addProperty("nk_name", account.nick());
        data.addProperty("is_register", registered ? 1 : 0);
        data.addProperty("is_teenager", !account.teenagerPassword.isEmpty());
        return AppServer.ok(data);
    }

    private static synchronized JsonElement registerPhone(AppServer.Call call) {
        String phone = Store.plain(call.param("phone")), password = Store.plain(call.param("pwd"));
        if (!codeMatches(phone, call.param("key"))) {
            return AppServer.fail(STATUS_WRONG, "验证码错误");
        }
        if (Store.byPhone(phone) != null) {
            return AppServer.fail(STATUS_TAKEN, "该手机号已注册");
        }
        if (password.isEmpty()) {
            return AppServer.fail(STATUS_WRONG, "请输入密码");
        }
        CODES.remove(phone);
        Store.Account account = Store.newAccount();
        account.phone = phone;
        account.password = password;
        return session(account, true);
    }

    private static synchronized JsonElement login(AppServer.Call call) {
        String user = Store.plain(call.param("usr")), password = Store.plain(call.param("pwd"));
        Store.Account account = Store.byPhone(user);
        if (account == null && user.matches("\\d+")) {
            account = Store.ACCOUNTS.get(Long.parseLong(user));
        }
        if (account == null) {
            return AppServer.fail(STATUS_NO_ACCOUNT, "账号不存在");
        }
        if (account.password.isEmpty() || !account.password.equals(password)) {
            return AppServer.fail(STATUS_WRONG, "密码错误");
        }
        return session(account, false);
    }

    /** A phone that has no account yet gets one. */
    private static synchronized JsonElement codeLogin(AppServer.Call call) {
        String phone = Store.plain(call.param("phone"));
        if (!codeMatches(phone, call.param("key"))) {
            return AppServer.fail(STATUS_WRONG, "验证码错误");
        }
        CODES.remove(phone);
        Store.Account account = Store.byPhone(phone);
        boolean registered = account == null;
        if (registered) {
            account = Store.newAccount();
            account.phone = phone;
        }
        return session(account, registered);
    }

    /** The sign-in service itself isn't rebuilt: the open id it gave the app names the account. */
    private static synchronized JsonElement openLogin(AppServer.Call call) {
        // Login type 5 is WeChat, the account that the replace and bind calls name WEIXIN.
        String type = call.param("type", "").equals("5") ? "WEIXIN" : call.param("type", ""), openId = call.param("openid", "");
        if (openId.isEmpty()) {
            return AppServer.fail(STATUS_NO_ACCOUNT, "授权失败");
        }
        for (Store.Account account : Store.ACCOUNTS.values()) {
            if (openId.equals(account.openIds.get(type))) {
                return session(account, false);
            }
        }
        Store.Account account = Store.newAccount();
        account.openIds.put(type, openId);
        String phone = Store.plain(call.param("mobile", ""));
        if (phone.matches("1\\d{10}") && Store.byPhone(phone) == null) {
            account.phone = phone;
        }
        return session(account, true);
    }

    private static JsonElement logout(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        account.acctk = UUID.randomUUID().toString().replace("-", "");
        return AppServer.ok(null);
    }

    /** The fields of info_json that a user may change (the VIP and expert states are the server's). */
    private static final String[] OWN_FIELDS = {"nk_name", "mobile_phone", "email", "sex", "avatar", "birth", "is_normal",
            "birth_time", "address", "birth_address", "real_name", "personal_sign"};

    private static synchronized JsonElement updateProfile(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        JsonObject info;
        try {
            info = JsonParser.parseString(call.param("info_json", "{}")).getAsJsonObject();
        } catch (RuntimeException e) {
            return AppServer.fail(1007, "资料格式不正确");
        }
        for (String field : OWN_FIELDS) {
            if (info.has(field)) {
                account.profile.add(field, info.get(field));
            }
        }
        return AppServer.ok(null);
    }

    /** UserProfile.parseProfile's keys. */
    private static synchronized JsonElement profile(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        JsonObject data = account.profile.deepCopy();
        data.addProperty("mobile_phone", account.phone);
        data.addProperty("mobile_phone_verified", account.phone.isEmpty() ? 0 : 1);
        data.addProperty("pwdExists", account.password.isEmpty() ? 0 : 1);
        data.addProperty("openId", "open" + account.uid);
        data.addProperty("accounts_type", 1);
        data.addProperty("is_teenager_mode", !account.teenagerPassword.isEmpty());
        data.add("im_account", imAccountOf(account));
        JsonObject open = new JsonObject();
        JsonArray accounts = new JsonArray();
        for (Map.Entry<String, String> entry : account.openIds.entrySet()) {
            open.addProperty(entry.getKey(), entry.getValue());
            JsonObject bound = new JsonObject();
            bound.addProperty("account_name", entry.getValue());
            bound.addProperty("account_type", entry.getKey());
            bound.addProperty("nick_name", account.nick());
            accounts.add(bound);
        }
        for (Map.Entry<String, JsonObject> entry : account.payAccounts.entrySet()) {
            JsonObject bound = entry.getValue().deepCopy();
            bound.addProperty("account_type", entry.getKey());
            accounts.add(bound);
        }
        data.add("open_accounts", open);
        data.add("accounts", accounts);
        return AppServer.ok(data);
    }

    private static synchronized JsonElement bindPhone(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        String phone = Store.plain(call.param("phone"));
        if (!codeMatches(phone, call.param("key"))) {
            return AppServer.fail(STATUS_WRONG, "验证码错误");
        }
        Store.Account other = Store.byPhone(phone);
        if (other != null && other != account) {
            return AppServer.fail(STATUS_TAKEN, "该手机号已绑定其他账号");
        }
        CODES.remove(phone);
        account.phone = phone;
        String password = Store.plain(call.param("pwd", ""));
        if (!password.isEmpty()) {
            account.password = password;
        }
        return AppServer.ok(null);
    }

    private static synchronized JsonElement setPassword(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        String password = Store.plain(call.param("password", ""));
        if (password.isEmpty()) {
            return AppServer.fail(STATUS_WRONG, "请输入密码");
        }
        account.password = password;
        return AppServer.ok(null);
    }

    private static synchronized JsonElement changePassword(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        String password = Store.plain(call.param("newpassword", ""));
        if (!account.password.equals(Store.plain(call.param("oldpassword", "")))) {
            return AppServer.fail(STATUS_WRONG, "原密码错误");
        }
        if (password.isEmpty()) {
            return AppServer.fail(STATUS_WRONG, "请输入新密码");
        }
        account.password = password;
        return AppServer.ok(null);
    }

    private static synchronized JsonElement resetPassword(AppServer.Call call) {
        String phone = Store.plain(call.param("phone"));
        Store.Account account = Store.byPhone(phone);
        if (account == null) {
            return AppServer.fail(STATUS_NO_ACCOUNT, "账号不存在");
        }
        if (!codeMatches(phone, call.param("key"))) {
            return AppServer.fail(STATUS_WRONG, "验证码错误");
        }
        String password = Store.plain(call.param("pwd", ""));
        if (password.isEmpty()) {
            return AppServer.fail(STATUS_WRONG, "请输入密码");
        }
        CODES.remove(phone);
        account.password = password;
        return AppServer.ok(null);
    }

    private static JsonObject imAccountOf(Store.Account account) {
        JsonObject im = new JsonObject();
        im.addProperty("nim_account_id", "nim" + account.uid);
        im.addProperty("nim_account_token", account.nimToken);
        return im;
    }

    /** The caller's IM account (ImAccountBean); the chat logs in with it. */
    private static JsonElement imAccount(AppServer.Call call) {
        Store.Account account = Store.caller(call);
        return account == null ? Store.relogin() : AppServer.ok(imAccountOf(account));
    }

    /** One who hasn't logged in chats as the visitor of the device. */
    static JsonElement visitorImAccount(AppServer.Call call) {
        String device = call.param("devid", call.param("device", ""));
        if (device.isEmpty()) {
            return AppServer.fail(STATUS_NO_ACCOUNT, "缺少设备号");
        }
        JsonObject im = new JsonObject();
        im.addProperty("nim_account_id", "visitor" + Integer.toHexString(device.hashCode()));
        im.addProperty("nim_account_token", UUID.nameUUIDFromBytes(device.getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString());
        return AppServer.ok(im);
    }

    private static String masked(String idCard) {
        return idCard.length() <= 4 ? idCard : "*".repeat(idCard.length() - 4) + idCard.substring(idCard.length() - 4);
    }

    /**
     * Binds a WeChat or Alipay account to take out money (the pay service itself isn't rebuilt: the
     * account it named is kept); the binding comes back in the keys the bind pages read.
     */
    private static synchronized JsonElement bindPayAccount(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        String type = call.param("type", ""), openId = call.param("open_id", ""), realName = call.param("real_name", "");
        String idCard = Store.plain(call.param("id_card", ""));
        if (!type.equals("WEIXIN") && !type.equals("ALIPAY") || openId.isEmpty()) {
            return AppServer.fail(STATUS_NO_ACCOUNT, "授权失败");
        }
        if (realName.isEmpty() || idCard.length() < 15) {
            return AppServer.fail(STATUS_WRONG, "请填写真实姓名和身份证号");
        }
        String accountName = type.equals("ALIPAY") ? call.param("access_token", openId) : openId;
        JsonObject bound = new JsonObject();
        bound.addProperty("account_name", accountName);
        bound.addProperty("nick_name", type.equals("WEIXIN") ? account.nick() : accountName);
        bound.addProperty("real_name", realName);
        bound.addProperty("id_card", masked(idCard));
        account.payAccounts.put(type, bound);
        JsonObject data = new JsonObject();
        data.addProperty("accountName", accountName);
        data.addProperty("nickName", bound.get("nick_name").getAsString());
        data.addProperty("realName", realName);
        data.addProperty("idCard", masked(idCard));
        return AppServer.ok(data);
    }

    /** Puts another third-party account of the type in place of the one bound. */
    private static synchronized JsonElement replaceOpenId(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        String type = call.param("type", ""), openId = call.param("open_id", "");
        if (type.isEmpty() || openId.isEmpty()) {
            return AppServer.fail(STATUS_NO_ACCOUNT, "授权失败");
        }
        for (Store.Account other : Store.ACCOUNTS.values()) {
            if (other != account && openId.equals(other.openIds.get(type))) {
                return AppServer.fail(STATUS_TAKEN, "该账号已绑定其他用户");
            }
        }
        account.openIds.put(type, openId);
        JsonObject data = new JsonObject();
        data.addProperty("nickName", account.nick());
        return AppServer.ok(data);
    }

    /** Moves the third-party login of the type named ("name", its open id) from its account to the caller's. */
    private static synchronized JsonElement mergeOpenId(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        String type = call.param("type", ""), openId = call.param("name", "");
        Store.Account other = null;
        for (Store.Account candidate : Store.ACCOUNTS.values()) {
            if (!openId.isEmpty() && openId.equals(candidate.openIds.get(type))) {
                other = candidate;
            }
        }
        if (other == null) {
            return AppServer.fail(STATUS_NO_ACCOUNT, "账号不存在");
        }
        other.openIds.remove(type);
        account.openIds.put(type, openId);
        JsonObject data = new JsonObject();
        data.addProperty("nickName", other.nick());
        return AppServer.ok(data);
    }

    /**
     * Whether the account has asked to be closed, and the asking (a phone account names the code
     * sent to its phone as the ticket). The account stays usable until the server closes it.
     */
    private static synchronized JsonElement cancellation(AppServer.Call call, boolean apply) {
        Store.Account account = Store.signedIn(call);
        if (apply) {
            if ("ETOUCH".equals(call.param("account_type")) && !codeMatches(account.phone, call.param("ticket"))) {
                return AppServer.fail(STATUS_WRONG, "验证码错误");
            }
            CODES.remove(account.phone);
            account.cancelApplied = true;
        }
        JsonObject data = new JsonObject();
        data.addProperty("title", account.cancelApplied ? "注销申请已提交" : "注销账号");
        data.addProperty("content", account.cancelApplied ? "账号将在审核后注销" : "注销后账号的资料和金币将无法找回");
        data.addProperty("button", account.cancelApplied ? "知道了" : "申请注销");
        // The rules that the closing screen shows; the app turns each "\\n" into a line break.
        data.addProperty("warn_desc", "注销账号是不可恢复的操作，请在注销前确认：\\n1. 账号的资料、发布的内容、关注和粉丝将被删除，无法找回；"
                + "\\n2. 账号中的金币和未提现的收入将被清空；\\n3. 账号绑定的手机号和微信将被解除绑定；"
                + "\\n4. 提交申请后，账号将在审核后注销，审核期间仍可正常使用。");
        data.addProperty("has_application", account.cancelApplied);
        return AppServer.ok(data);
    }

    private static JsonElement teenagerRules(AppServer.Call call) {
        JsonObject answer = AppServer.ok(null);
        answer.add("data", teenagerRuleList());
        return answer;
    }

    /** What teenager mode does, line by line; the app's settings (init info) carry them too. */
    static JsonArray teenagerRuleList() {
        JsonArray rules = new JsonArray();
        rules.add("开启后只能浏览适合青少年的内容");
        rules.add("关闭需要输入开启时设置的密码");
        return rules;
    }

    private static synchronized JsonElement teenagerOn(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        String password = call.param("password", "");
        if (!password.matches("\\d{4}")) {
            return AppServer.fail(STATUS_WRONG, "请设置4位数字密码");
        }
        account.teenagerPassword = password;
        return AppServer.ok(null);
    }

    private static synchronized JsonElement teenagerOff(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        if (account.teenagerPassword.isEmpty() || !account.teenagerPassword.equals(call.param("password", ""))) {
            return AppServer.fail(STATUS_WRONG, "密码错误");
        }
        account.teenagerPassword = "";
        return AppServer.ok(null);
    }

    /** The code that resets the mode's password goes to the account's own phone only. */
    private static JsonElement teenagerResetCode(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        String phone = Store.plain(call.param("mobile", ""));
        if (account.phone.isEmpty() || !account.phone.equals(phone)) {
            return AppServer.fail(STATUS_NO_ACCOUNT, "请输入绑定的手机号");
        }
        return sendCode(phone);
    }

    private static synchronized JsonElement teenagerReset(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        String phone = Store.plain(call.param("mobile", ""));
        if (account.phone.isEmpty() || !account.phone.equals(phone) || !codeMatches(phone, call.param("sms_code"))) {
            return AppServer.fail(STATUS_WRONG, "验证码错误");
        }
        CODES.remove(phone);
        account.teenagerPassword = "";
        return AppServer.ok(null);
    }

    /** uid -> the feedback posts it sent, newest first */
    private static final Map<Long, List<JsonObject>> FEEDBACK = new ConcurrentHashMap<>();
    private static final AtomicInteger FEEDBACK_IDS = new AtomicInteger(1);
    static final int FEEDBACK_PAGE_SIZE = 20;

    /** A feedback post: its text and pictures (attachment_address, {"img": [...]}) become a photo post. */
    private static synchronized JsonElement publishFeedback(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        String content = call.param("content", "").trim();
        if (content.isEmpty()) {
            return AppServer.fail(STATUS_WRONG, "内容不能为空");
        }
        JsonObject post = new JsonObject();
        post.addProperty("id", FEEDBACK_IDS.getAndIncrement());
        post.addProperty("type", "PHOTO");
        post.addProperty("content", content);
        post.addProperty("attachment_address", call.param("attachment_address", ""));
        JsonObject cover = new JsonObject();
        cover.addProperty("url", call.param("cover", ""));
        post.add("cover", cover);
        JsonObject user = new JsonObject();
        user.addProperty("nick", account.nick());
        user.addProperty("avatar", account.avatar());
        post.add("user", user);
        post.addProperty("create_time", String.valueOf(System.currentTimeMillis()));
        JsonObject stats = new JsonObject();
        stats.addProperty("comments", 0);
        post.add("stats", stats);
        post.addProperty("is_my_post", 1);
        FEEDBACK.computeIfAbsent(account.uid, uid -> new ArrayList<>()).add(0, post);
        return AppServer.ok(null);
    }

    /** One page of the caller's feedback posts, with the page and the number of pages. */
    private static synchronized JsonElement feedbackList(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        List<JsonObject> posts = FEEDBACK.getOrDefault(account.uid, new ArrayList<>());
        int page = Math.max(1, Integer.parseInt(call.param("page", "1")));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * FEEDBACK_PAGE_SIZE; i < Math.min(posts.size(), page * FEEDBACK_PAGE_SIZE); i++) {
            data.add(posts.get(i));
        }
        JsonObject answer = AppServer.ok(data);
        answer.addProperty("page", page);
        answer.addProperty("total", Math.max(1, (posts.size() + FEEDBACK_PAGE_SIZE - 1) / FEEDBACK_PAGE_SIZE));
        return answer;
    }

    /** The labels a user may show on their card, by category, and how many at most. */
    private static final String PROFILE_TAGS = "{\"兴趣\":[\"美食\",\"旅行\",\"运动\",\"读书\",\"电影\"],"
            + "\"生活\":[\"宝妈\",\"上班族\",\"学生\",\"退休\"]}";
    static final int MAX_PROFILE_TAGS = 5;

    private static JsonElement profileTags(AppServer.Call call) {
        JsonObject data = new JsonObject();
        data.addProperty("tags", PROFILE_TAGS);
        data.addProperty("max_num", MAX_PROFILE_TAGS);
        return AppServer.ok(data);
    }

    /**
     * What the user shows on their card, as the body's JSON: "tags" ({category: [label, ...]}, labels of
     * the list only, at most MAX_PROFILE_TAGS), or "hidden_age".
     */
    private static synchronized JsonElement saveProfileTags(AppServer.Call call) {
        Store.Account account = Store.signedIn(call);
        JsonObject body;
        try {
            body = JsonParser.parseString(call.body).getAsJsonObject();
        } catch (RuntimeException e) {
            return AppServer.fail(STATUS_WRONG, "资料格式不正确");
        }
        if (body.has("hidden_age")) {
            account.profile.addProperty("hidden_age", body.get("hidden_age").getAsBoolean());
        }
        if (body.has("tags")) {
            JsonObject allowed = JsonParser.parseString(PROFILE_TAGS).getAsJsonObject();
            int count = 0;
            for (Map.Entry<String, JsonElement> category : body.getAsJsonObject("tags").entrySet()) {
                for (JsonElement label : category.getValue().getAsJsonArray()) {
                    count++;
                    if (!allowed.has(category.getKey()) || !allowed.getAsJsonArray(category.getKey()).contains(label)) {
                        return AppServer.fail(STATUS_WRONG, "标签不存在：" + label.getAsString());
                    }
                }
            }
            if (count > MAX_PROFILE_TAGS) {
                return AppServer.fail(STATUS_WRONG, "最多选择" + MAX_PROFILE_TAGS + "个标签");
            }
            account.profile.addProperty("tags", body.getAsJsonObject("tags").toString());
        }
        return AppServer.ok(null);
    }
}
