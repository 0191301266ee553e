/*
 * Publishes a community post: it uploads local images, or a video cover and then the video, and
 * sends a signed form to the posting endpoint. Each upload entry point is chained asynchronously,
 * and its upload callback's onComplete calls publishPostFull with the uploaded image list. Upload
 * failures reach the constructor's callback through onSuccess, as a response with status -1 and a
 * message. publishPostFull assembles authentication, content, images, groups, location and
 * optional fields. It reads activeId and majorTagId from the instance and overwrites the cover
 * field from the first image. uploadVideoCover is separate: it reports to its own
 * VideoUploadCallback and does not publish.
 */
package cn.ralvitor.ecalendar.tools.life.fishpool.post2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.UploadedImage;
import cn.ralvitor.ecalendar.bean.gson.CommunityPostCoverBean;
import cn.ralvitor.ecalendar.bean.gson.LabelListBean;
import cn.ralvitor.ecalendar.bean.gson.UploadVideoResult;
import cn.ralvitor.ecalendar.bean.net.PublishPostRespBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EncryptUtil;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ImageUploader;
import cn.ralvitor.ecalendar.manager.VideoUploader;
import cn.ralvitor.ecalendar.sync.SettingsCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostPublisher {

    private Context context;
    private NetRequestHelper.NetCallback<PublishPostRespBean> callback;
    private ImageUploader imageUploader;

    /**
     * Sent as active_id only when positive, so the default -1 leaves it out.
     */
    public long activeId = -1;
    /**
     * Sent as major_tag_id only when positive and only when no circle id is given.
     */
    public int majorTagId = -1;

    /**
     * 封面
     */
    public CommunityPostCoverBean cover;

    /**
     * Bundle of post fields used by publishParams and uploadVideoAndPublish instead of the long
     * parameter lists. An empty shareJson, label, labelId or storeId is treated as absent by
     * publishPostFull.
     */
    public static class PostParams {
        /**
         * Local image paths handed to the image uploader.
         */
        public List<String> images;
    public long[] groupIds;
    public String content = "";
    public String latitude = "";
    public String longitude = "";
    public String address = "";
    public String displayAddress = "";
    public String cityKey = "";
    public String topicId = "";
    public String shareJson = "";
    public String label = "";
    public String labelId = "";
    public int openChat = 0;
    public String storeId = "";
    public VideoInfo video = new VideoInfo();


    /**
     * Video metadata. url stays empty until the video upload succeeds, and publishPostFull adds a
     * video object only when url is non-empty. uploadVideoAndPublish passes note as the second
     * argument of VideoUploader.upload.
     */
    public static class VideoInfo {
        public String url = "";
        public int width;
        public int height;
        public long time;
        public String note = "";
    }
}

    public PostPublisher(Context context, NetRequestHelper.NetCallback<PublishPostRespBean> callback) {
        this.context = context;
        this.callback = callback;
        imageUploader = new ImageUploader(context);
    }

    public void setActiveId(long activeId) {
        this.activeId = activeId;
    }

    public void setMajorTagId(int majorTagId) {this.majorTagId = majorTagId;}

    /**
     * Creates the cover on first use, parses the size strings and always replaces the url. A parse
     * failure is swallowed: setCover("300", "abc", u) throws on the height, so neither the width
     * nor the height changes.
     */
    public void setCover(String width, String height, String url) {
        if (cover == null) {
            cover = new CommunityPostCoverBean();
        }
        try {
            cover.height = Integer.valueOf(height);
            cover.width = Integer.valueOf(width);
        } catch (Exception e) {
        }
        cover.url = url;
    }

    /**
     * Uploads the image paths and then publishes with no item id, store id, video or open chat.
     * Unlike publishParams, it passes circleId and circleCityKey through.
     */
    public void uploadImagesAndPublish(@Nullable List<String> images, @Nullable final long[] groupIds,
                                       final String content, String latitude, String longitude, String address,
                                       String displayAddress, String cityKey, String topicId, final String circleId,
                                       final String circleCityKey, final String shareJson, final String label, final String labelId) {
        imageUploader.upload(images, new ImageUploader.ImageUploadCallback() {
            @Override
            public void onProgress(ArrayList<UploadedImage> list, int i) {
                MLog.d("已经上传:" + list.size() + " 剩余:" + i);
            }

            @Override
            public void onComplete(ArrayList<UploadedImage> list) {
                publishPostFull(list, groupIds, content, latitude, longitude, address,
                        displayAddress, cityKey, topicId, circleId, circleCityKey, shareJson, -1, label, labelId, "", null, 0);
            }

            @Override
            public void onFailure(ArrayList<UploadedImage> list, int i) {
                // Upload failure is delivered through callback.onSuccess with status -1, so
                // callers must check the status. The message names the failing image's 1-based
                // position: after 2 images have uploaded, it names the third.
                PublishPostRespBean respBean = new PublishPostRespBean();
                respBean.status = -1;
                respBean.desc = "上传第" + (list.size() + 1) + "张图片失败";
                MLog.e(respBean.desc);
                callback.onSuccess(respBean);
            }
        });
    }

    /**
     * Publishes images that are already uploaded, skipping the upload step. It sends the given
     * item id but no label, label id, store id or video.
     */
    public void publishPost(@Nullable List<UploadedImage> images, @Nullable long[] groupIds, String content, String latitude,
                            String longitude, String address, String displayAddress, String cityKey, String topicId,
                            String circleId, String circleCityKey, String shareJson, long itemId) {
        publishPostFull(images, groupIds, content, latitude, longitude, address,
                displayAddress, cityKey, topicId, circleId, circleCityKey, shareJson, itemId, "", "", "", null, 0);
    }

    public void publishPostFull(@Nullable List<UploadedImage> images, @Nullable long[] groupIds, String content,
                                String latitude, String longitude, String address,
                                String displayAddress, String cityKey, String topicId,
                                String circleId, String circleCityKey, String shareJson,
                                long itemId, String label, String labelId, String storeId,
                                PostParams.VideoInfo video, int openChat) {

        // Supplies the access token, device and uid used for authentication.
        SettingsCache cache = SettingsCache.getInstance(context.getApplicationContext());
        PackageManager manager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Package info supplies the version code sent as local_svc_version.
            packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            JSONObject json = new JSONObject();
            json.put("acctk", cache.getAccessToken());
            json.put("up", "ANDROID");
            json.put("device", cache.getDevice());
            // The access token, platform and device are serialized to JSON and encoded into
            // auth_token.
            String auth_token = EncryptUtil.encode(json.toString().getBytes());
            String app_key = "YOUR_APP_KEY";
            String app_ts = System.currentTimeMillis() + "";
            String devid = CommonUtils.deviceMd5Full();

            HashMap<String, String> map = new HashMap<>();
            map.put("app_key", app_key);
            map.put("app_ts", app_ts);
            map.put("devid", devid);
            map.put("auth_token", auth_token);

            String uid = cache.getUid();
            String thread_type = "PHOTO";
            String type = "1";

            map.put("uid", uid);
            map.put("thread_type", thread_type);
            map.put("type", type);

            map.put("content", content);

            // item_id is sent only for positive ids; the upload paths pass -1, so it is left out
            // there.
            if (itemId > 0) {
                map.put("item_id", String.valueOf(itemId));
            }

            String cover = "";
            String coverWidth = "";
            String coverHeight = "";

            JSONArray imageArray = new JSONArray();
            // The first uploaded image becomes the cover and is also stored in the public cover
            // field through setCover. Without images, the cover fields are sent as empty strings.
            if (images != null && images.size() > 0) {
                UploadedImage uploadedImage = images.get(0);
                cover = uploadedImage.url;
                coverWidth = uploadedImage.width;
                coverHeight = uploadedImage.height;

                setCover(coverWidth, coverHeight, cover);

                // Each image is written as an object with url, width and height; with no images,
                // the images field is an empty JSON array.
                for (UploadedImage image : images) {
                    JSONObject object = new JSONObject();
                    object.put("url", image.url);
                    object.put("width", image.width);
                    object.put("height", image.height);
                    imageArray.put(object);
                }
            }


            String imagesJson = imageArray.toString();

            JSONArray groupIdArray = new JSONArray();
            if (groupIds != null && groupIds.length > 0) {
                for (long id : groupIds) {
                    groupIdArray.put(id);
                }
            }

            // Groups are wrapped in an object: ids 3 and 7 give {"groupIds":[3,7]}, and null or
            // empty ids give {"groupIds":[]}.
            JSONObject groupObject = new JSONObject();
            groupObject.put("groupIds", groupIdArray);

            String groupJsonStr = groupObject.toString();

            map.put("groups", groupJsonStr);
            map.put("cover", cover);
            map.put("cover_width", coverWidth);
            map.put("cover_height", coverHeight);

            map.put("images", imagesJson);
            map.put("tags", "");

            map.put("lat", latitude);
            map.put("lon", longitude);

            map.put("citykey", cityKey);

            map.put("address", address);
            map.put("display_address", displayAddress);

            map.put("locale", "zh_CN");
            map.put("local_svc_version", packageInfo.versionCode + "");
            map.put("topic_id", topicId);

            if (activeId > 0) {
                map.put("active_id", String.valueOf(activeId));
                MLog.e("参与活动：" + activeId);

            }

            // circle_id takes precedence: major_tag_id is sent only when circleId is empty and
            // majorTagId is positive.
            if (!TextUtils.isEmpty(circleId)) {
                map.put("circle_id", circleId);
            } else if (majorTagId > 0) {

                map.put("major_tag_id", String.valueOf(majorTagId));
            }

            if (!TextUtils.isEmpty(circleCityKey)) {
                map.put("circle_city_key", circleCityKey);
            }

            if (!TextUtils.isEmpty(shareJson)) {
                map.put("share_json", shareJson);
            }

            if (!TextUtils.isEmpty(label)) {
                map.put("label", label);
            }

            if (!TextUtils.isEmpty(labelId)) {
                map.put("label_id", labelId);
            }

            if (!TextUtils.isEmpty(storeId)) {
                map.put("store_id", storeId);
            }

            // The video is attached only once it has a url, so image posts (null or empty url)
            // send no video field. The note is never sent.
            if (video != null && !TextUtils.isEmpty(video.url)) {
                JSONObject object = new JSONObject();
                object.put("url", video.url);
                object.put("width", video.width);
                object.put("height", video.height);
                object.put("time", video.time);
                map.put("video", object.toString());
            }

            map.put("open_chat", String.valueOf(openChat));

            // Common parameters are added before signing so the signature is computed with them in
            // the map; app_sign is the last entry put in.
            CommonParams.addCommonParams(ApplicationManager.appContext, map);
            map.put("app_sign", CommonUtils.signParamsMap(map));

            // The posting response is delivered to the callback given to the constructor.
            NetRequestHelper.postObject(null, context, "https://api.example/lizhi/api/post/posting", map,
                    PublishPostRespBean.class, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the label list with only the common parameters and a signature, using the
     * application context so that no instance is needed.
     */
    public static void fetchLabels(NetRequestHelper.Callback<LabelListBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        CommonParams.addCommonParams(ApplicationManager.appContext, params);
        params.put("app_sign", CommonUtils.signParamsMap(params));
        NetRequestHelper.getObject(null, ApplicationManager.appContext, "https://api.example/lizhi/api/label/list", params, LabelListBean.class, callback);
    }

    /**
     * Uploads params.images and publishes the bundle's fields; circle id and circle city key are
     * sent empty and the item id as -1.
     */
    public void publishParams(final PostParams params) {
        imageUploader.upload(params.images, new ImageUploader.ImageUploadCallback() {
            @Override
            public void onProgress(ArrayList<UploadedImage> list, int progress) {
                MLog.d("已经上传:" + list.size() + " 剩余:" + progress);
            }

            @Override
            public void onFailure(ArrayList<UploadedImage> list, int i) {
                PublishPostRespBean respBean = new PublishPostRespBean();
                respBean.status = -1;
                respBean.desc = "上传第" + (list.size() + 1) + "张图片失败";
                MLog.e(respBean.desc);
                callback.onSuccess(respBean);
            }

            @Override
            public void onComplete(ArrayList<UploadedImage> list) {
                publishPostFull(list, params.groupIds, params.content, params.latitude, params.longitude,
                        params.address, params.displayAddress, params.cityKey, params.topicId, "", "",
                        params.shareJson, -1, params.label, params.labelId, params.storeId, params.video, params.openChat);
            }
        });
    }

    /**
     * Uploads the cover image, then the video, then publishes with the uploaded cover as the
     * post's only image. The cover therefore fills both the images entry and the cover fields.
     */
    public void uploadVideoAndPublish(final Context context, String coverPath, final PostParams params) {
        List<String> coverImgs = new ArrayList<>(1);
        coverImgs.add(coverPath);
        imageUploader.upload(coverImgs, new ImageUploader.ImageUploadCallback() {
            @Override
            public void onProgress(ArrayList<UploadedImage> list, int i) {

            }

            @Override
            public void onFailure(ArrayList<UploadedImage> list, int i) {
                PublishPostRespBean respBean = new PublishPostRespBean();
                respBean.status = -1;
                respBean.desc = "视频预览图 上传失败";
                MLog.e(respBean.desc);
                callback.onSuccess(respBean);
            }

            @Override
            public void onComplete(final ArrayList<UploadedImage> cover) {
                VideoUploader.upload(context, params.video.note, new VideoUploader.UploadCallback() {
                    @Override
                    public void onSuccess(UploadVideoResult result) {
                        // Setting video.url is what makes publishPostFull include the video
                        // object.
                        params.video.url = result.videoUrl;
                        publishPostFull(cover, params.groupIds, params.content, params.latitude, params.longitude,
                                params.address, params.displayAddress, params.cityKey, params.topicId, "", "", params.shareJson, -1,
                                params.label, params.labelId, params.storeId, params.video, params.openChat);
                    }

                    @Override
                    public void onError(Exception e) {
                        // Both video failure paths report status -1 and the exception message
                        // through onSuccess, the same way image failures are reported.
                        PublishPostRespBean respBean = new PublishPostRespBean();
                        respBean.status = -1;
                        respBean.desc = e.getMessage();
                        MLog.e(respBean.desc);
                        callback.onSuccess(respBean);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        PublishPostRespBean respBean = new PublishPostRespBean();
                        respBean.status = -1;
                        respBean.desc = e.getMessage();
                        MLog.e(respBean.desc);
                        callback.onSuccess(respBean);
                    }
                });
            }
        });
    }

    /**
     * Result callback for uploadVideoCover, which reports the video url or an error without
     * publishing.
     */
    public interface VideoUploadCallback {

        void onSuccess(String videoUrl);

        void onError(Exception e);
    }

    /**
     * Uploads the cover, then the video at videoPath, using the instance's context. Only the video
     * url is passed on, not the uploaded cover. A null callback is allowed, and then every
     * notification is skipped.
     */
    public void uploadVideoCover(String coverPath, final String videoPath, final VideoUploadCallback callback) {
        List<String> coverImgs = new ArrayList<>(1);
        coverImgs.add(coverPath);
        imageUploader.upload(coverImgs, new ImageUploader.ImageUploadCallback() {
            @Override
            public void onProgress(ArrayList<UploadedImage> list, int i) {

            }

            @Override
            public void onFailure(ArrayList<UploadedImage> list, int i) {
                if (callback != null) {
                    callback.onError(new Exception("视频缩略图上传失败"));
                }
            }

            @Override
            public void onComplete(final ArrayList<UploadedImage> cover) {
                VideoUploader.upload(context, videoPath, new VideoUploader.UploadCallback() {
                    @Override
                    public void onSuccess(UploadVideoResult result) {
                        if (callback != null) {
                            callback.onSuccess(result.videoUrl);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                });
            }
        });
    }


}
