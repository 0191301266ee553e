package cn.fenvilix.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad or content event handed to the ad engine: what happened, when, to which content, where.
 */
public class ADEventBean {
    public String event_type;
    public long time;
    public long c_id;
    public int md;
    public int depth;
    public String c_m = "";
    public String pos = "";
    public String args = "";
    public int tongji_type;
    public String tongji_url = "";

    public ADEventBean(String event_type, long time, long c_id, int md, int depth) {
        this.event_type = event_type;
        this.time = time;
        this.c_id = c_id;
        this.md = md;
        this.depth = depth;
    }

    /** The event as the engine takes it: a JSON object. */
    public String beanToString() {
        JSONObject json = new JSONObject();
        try {
            json.put("event_type", event_type);
            json.put("time", time);
            json.put("c_id", c_id);
            json.put("md", md);
            json.put("depth", depth);
            json.put("c_m", c_m);
            json.put("pos", pos);
            json.put("args", args);
            json.put("tongji_type", tongji_type);
            json.put("tongji_url", tongji_url);
        } catch (JSONException e) {
            return "{}";
        }
        return json.toString();
    }
}
