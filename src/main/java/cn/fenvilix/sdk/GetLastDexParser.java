package cn.fenvilix.sdk;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the SDK's server (SysParams.PEACOCK_DEX_UPDATE_URL) for the newest ad engine.
 */
public class GetLastDexParser {
    private final Context context;

    public GetLastDexParser(Context context) {
        this.context = context;
    }

    /** The engine offered, or null when the answer holds none. */
    public LastDexBean getDexFromNetwork(Map<String, String> params) throws Exception {
        String response = NetManagerApache.getInstance(context).doGetAsString(SysParams.PEACOCK_DEX_UPDATE_URL, params);
        JSONObject json = new JSONObject(response);
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            data = json;
        }
        if (!data.has("vercode")) {
            return null;
        }
        LastDexBean bean = new LastDexBean();
        bean.id = data.optInt("id");
        bean.vercode = data.optInt("vercode");
        bean.fileUrl = data.optString("url");
        return bean;
    }
}
