/*
 * Sends the question feature's requests through NetRequestHelper: publishing or editing a
 * question, answering, and loading reward info, the home list, a user's list and the ranking list.
 * Every call fills the shared common parameters, adds app_sign from the filled map, and hands the
 * typed callback to the helper, so results arrive only through that callback. Publish and answer
 * send a JSON body through requestWithBody, while the others use getObject with the parameter map
 * alone. Nothing is stored between calls.
 */
package cn.ralvitor.ecalendar.question;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.UploadedImage;
import cn.ralvitor.ecalendar.bean.gson.ImageBean;
import cn.ralvitor.ecalendar.bean.net.QuestionContent;
import cn.ralvitor.ecalendar.bean.net.QuestionMainPageBean;
import cn.ralvitor.ecalendar.bean.net.QuestionRewardList;
import cn.ralvitor.ecalendar.bean.net.QuestionTopListBean;
import cn.ralvitor.ecalendar.bean.net.StringResponse;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionApi {

    public static String SORT_TIME = "TIME";

    public static String SORT_HOT = "HOT";

    /**
     * isEdit picks the edit endpoint over the publish one. The whole QuestionContent goes as the
     * JSON body, while the map carries only the common parameters and the signature.
     */
    public static void publishOrEditQuestion(Context context, boolean isEdit, QuestionContent content, NetRequestHelper.Callback<StringResponse> callback) {
        HashMap<String, String> params = new HashMap<>();
        String json = JsonUtils.toJson(content);
        CommonParams.fillCommonParams(context, params);
        // signParamsMap receives the map once every other entry is in, so anything put afterwards
        // would not be part of what it was given.
        params.put("app_sign", CommonUtils.signParamsMap(params));
        String url = isEdit ? "https://api.example/task/api/coin/auth/qa/question/edit" :
            "https://api.example/task/api/coin/auth/qa/question/publish";
        NetRequestHelper.requestWithBody("", context, com.android.volley.Request.Method.POST, url, params, json, false, StringResponse.class, callback);
    }

    public static void getRewardInfo(Context context, NetRequestHelper.Callback<QuestionRewardList> callback) {
        HashMap<String, String> params = new HashMap<>();
        CommonParams.fillCommonParams(context, params);
        params.put("app_sign", CommonUtils.signParamsMap(params));
        NetRequestHelper.getObject("", context, "https://api.example/task/api/coin/auth/qa/question/reward/info", params, QuestionRewardList.class, callback);
    }

    public static void answerQuestion(Context context, String quesId, List<UploadedImage> pictureList, String content, int isAnonymous,
        NetRequestHelper.Callback<NetResponse> callback) {
        HashMap<String, String> params = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("question_id", quesId);
            // The images field holds the picture list already serialized to a JSON string, so it
            // sits in the body as a string value rather than a nested array. It is left out when
            // there are no pictures.
            String imgStr = toImageJson(pictureList);
            if (!TextUtils.isEmpty(imgStr)) {
                jsonObject.put("images", imgStr);
            }
            jsonObject.put("content", content);
            // is_anonymous is sent as text; for example, 1 becomes "1".
            jsonObject.put("is_anonymous", String.valueOf(isAnonymous));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonParams.fillCommonParams(context, params);
        params.put("app_sign", CommonUtils.signParamsMap(params));
        String url = "https://api.example/task/api/coin/auth/qa/answer";
        NetRequestHelper.requestWithBody("", context, com.android.volley.Request.Method.POST, url, params, jsonObject.toString(), false, NetResponse.class, callback);
    }

    public static void getHomeList(Context context, int page, int pageSize, String sortType, long timestamp,
        NetRequestHelper.NetCallback<QuestionMainPageBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        // The timestamp is the one the previous page's response returned, or 0 for a first page,
        // and sortType is SORT_TIME or SORT_HOT.
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(pageSize));
        String city = getCityKey(context);
        // city_key is sent only when the location helper knows a city.
        if (!TextUtils.isEmpty(city)) {
            params.put("city_key", city);
        }
        params.put("sort", sortType);
        params.put("timestamp", timestamp + "");
        CommonParams.fillCommonParams(context, params);
        params.put("app_sign", CommonUtils.signParamsMap(params));
        NetRequestHelper.getObject("", context, "https://api.example/task/api/coin/common/qa/question/home/list", params,
            QuestionMainPageBean.class, callback);
    }

    /**
     * Returns an empty string for a null or empty list, which answerQuestion treats as no images.
     * Otherwise each UploadedImage is wrapped in an ImageBean and the list is serialized.
     */
    private static String toImageJson(List<UploadedImage> pictures) {
        if (pictures == null || pictures.size() == 0) {
            return "";
        }
        List<ImageBean> imageBeanList = new ArrayList<>();
        for (UploadedImage uploadedImage : pictures) {
            ImageBean imageBean = new ImageBean();
            imageBean.setUploadImage(uploadedImage);
            imageBeanList.add(imageBean);
        }
        return JsonUtils.toJson(imageBeanList);
    }

    private static String getCityKey(Context context) {
        // Starts empty, so a missing city JSON, a missing cityKey2 field or any exception all give
        // an empty key.
        String cityKey = "";
        try {
            JSONObject json = LocationHelper.getInstance(context).getCityJson();
            if (json != null) {
                cityKey = json.optString("cityKey2", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cityKey;
    }

    public static void getUserList(Context context,int page, int pageSize, String toUid, long ts,
        NetRequestHelper.NetCallback<QuestionMainPageBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        // to_uid picks whose questions are listed. Paging works as in getHomeList, but without
        // city or sort.
        params.put("to_uid", toUid);
        params.put("timestamp", String.valueOf(ts));
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(pageSize));
        CommonParams.fillCommonParams(context, params);
        params.put("app_sign", CommonUtils.signParamsMap(params));
        NetRequestHelper.getObject("", context, "https://api.example/task/api/coin/common/qa/question/user/list", params,
            QuestionMainPageBean.class, callback);
    }

    /**
     * Takes no paging; only the common parameters and the signature are sent.
     */
    public static void getRankingList(Context context, NetRequestHelper.NetCallback<QuestionTopListBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        CommonParams.fillCommonParams(context, params);
        params.put("app_sign", CommonUtils.signParamsMap(params));
        NetRequestHelper.getObject("", context, "https://api.example/task/api/coin/qa/ranking/list", params,
            QuestionTopListBean.class, callback);
    }

}
