package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * What several areas of the server share: the accounts (a uid with its session token, phone,
 * password and profile, in UserProfile's JSON keys). A uid that the app sends
 * without having registered it here (a test that sets one) counts as a user with a default profile.
 */
final class Store {
    static final int STATUS_RELOGIN = 1004;

    static final class Account {
        final long uid;
        /** The session token; empty until a login hands one out or the uid first calls with one. */
        volatile String acctk = "";
        volatile String phone = "", password = "";
        /** The profile as the account server hands it out ("data" of user/info). */
        final JsonObject profile = new JsonObject();
        /** Third-party logins bound to it: type -> open id. */
        final Map<String, String> openIds = new ConcurrentHashMap<>();
        /** Pay accounts bound to it: type (WEIXIN, ALIPAY) -> {account_name, nick_name, real_name, id_card}. */
        final Map<String, JsonObject> payAccounts = new ConcurrentHashMap<>();
        final String nimToken = UUID.randomUUID().toString().replace("-", "");
        /** The teenager mode's password; empty while the mode is off. */
        volatile String teenagerPassword = "";
        volatile boolean cancelApplied;
        final long created = System.currentTimeMillis();

        Account(long uid) {
            this.uid = uid;
            profile.addProperty("uid", String.valueOf(uid));
            profile.addProperty("nk_name", "用户" + uid);
            profile.addProperty("avatar", "");
            profile.addProperty("sex", 0);
            profile.addProperty("personal_sign", "");
            profile.addProperty("invite_code", Long.toString(uid, 36).toUpperCase());
        }

        String nick() {
            return profile.get("nk_name").getAsString();
        }

        String avatar() {
            return profile.get("avatar").getAsString();
        }
    }

    static final Map<Long, Account> ACCOUNTS = new ConcurrentHashMap<>();
    private static final AtomicLong UIDS = new AtomicLong(10000);

    private Store() {
    }

    static synchronized Account newAccount() {
        long uid;
        do {
            uid = UIDS.incrementAndGet();
        } while (ACCOUNTS.containsKey(uid));
        Account account = new Account(uid);
        account.acctk = UUID.randomUUID().toString().replace("-", "");
        ACCOUNTS.put(uid, account);
        return account;
    }

    static synchronized Account byPhone(String phone) {
        for (Account account : ACCOUNTS.values()) {
            if (!phone.isEmpty() && phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    /** The account of a uid, made with a default profile the first time an unknown uid shows. */
    static synchronized Account account(long uid) {
        return ACCOUNTS.computeIfAbsent(uid, Account::new);
    }

    /** The caller's uid, or 0 when it sent none. */
    static long uid(AppServer.Call call) {
        return longParam(call, "uid", 0);
    }

    /**
     * The caller's account; null when it sent no uid, or a token that isn't this account's. An account
     * that has no token yet takes the first one it is called with.
     */
    static synchronized Account caller(AppServer.Call call) {
        long uid = uid(call);
        if (uid <= 0) {
            return null;
        }
        Account account = account(uid);
        String acctk = call.param("acctk", "");
        if (account.acctk.isEmpty()) {
            account.acctk = acctk;
        } else if (!acctk.isEmpty() && !acctk.equals(account.acctk)) {
            return null;
        }
        return account;
    }

    /** Where each device (devid) was last located, {lat, lon}, as the app tells the city lookup. */
    private static final Map<String, double[]> PLACES = new ConcurrentHashMap<>();

    static void located(AppServer.Call call, double lat, double lon) {
        PLACES.put(call.param("devid", ""), new double[]{lat, lon});
    }

    /** Where the caller's device was last located, {lat, lon}; null when the app hasn't said. */
    static double[] place(AppServer.Call call) {
        return PLACES.get(call.param("devid", ""));
    }

    /** Metres between two points, on a flat earth: near enough to tell and order places. */
    static long metres(double lat1, double lon1, double lat2, double lon2) {
        return Math.round(111000 * Math.hypot(lat2 - lat1, (lon2 - lon1) * Math.cos(Math.toRadians(lat1))));
    }

    static JsonObject relogin() {
        return AppServer.fail(STATUS_RELOGIN, "请重新登录");
    }

    /** The caller's account; the call is refused (sign in again) when there is none. */
    static Account signedIn(AppServer.Call call) {
        Account account = caller(call);
        if (account == null) {
            throw new AppServer.Refusal(relogin());
        }
        return account;
    }

    /** A user as the community beans read one (CommunityPostUserBean). */
    static JsonObject user(long uid) {
        Account account = account(uid);
        JsonObject user = new JsonObject();
        user.addProperty("uid", uid);
        user.addProperty("ssy_uid", uid);
        user.addProperty("nim_id", "nim" + uid);
        user.addProperty("nick", account.nick());
        user.addProperty("avatar", account.avatar());
        user.addProperty("sex", account.profile.get("sex").getAsInt());
        user.addProperty("user_key", "user" + uid);
        return user;
    }

    /** The uid in a user key ("user" + uid) or a plain uid. */
    static long uidOfKey(String key) {
        try {
            return Long.parseLong(key == null ? "" : key.replaceFirst("^user", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A value that the app sends encrypted (phone numbers, passwords: EcalendarLib's AES with the key
     * of mode 1, as Base64), read back; a value that isn't such text comes back as it is.
     */
    static String plain(String value) {
        if (value == null) {
            return "";
        }
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest("ecalendar-1".getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(value.trim().replace(' ', '+'))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return value;
        }
    }

    static long longParam(AppServer.Call call, String name, long fallback) {
        try {
            return Long.parseLong(call.param(name, String.valueOf(fallback)).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static int intParam(AppServer.Call call, String name, int fallback) {
        return (int) longParam(call, name, fallback);
    }

    /** Page `page` (from 1) of `size` items of the list, as a JSON array. */
    static JsonArray page(List<JsonObject> all, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(all.size(), page * size); i++) {
            out.add(all.get(i));
        }
        return out;
    }
}
