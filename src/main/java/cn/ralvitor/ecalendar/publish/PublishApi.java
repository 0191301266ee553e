/*
 * Builds and sends a post: the chosen media are uploaded first, and their results are written into
 * the PublishParams passed in. Only then are those params serialized to JSON and POSTed. publish
 * picks the image or video branch by mediaType, and each branch calls submit from its upload
 * success callback, which goes through requestPublish. Both network requests add the common params
 * and sign them before sending. The same PublishParams instance is mutated across the asynchronous
 * callbacks, so its images and video fields are complete only once submit runs.
 */
package cn.ralvitor.ecalendar.publish;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.UploadedImage;
import cn.ralvitor.ecalendar.bean.gson.PublishInfoBean;
import cn.ralvitor.ecalendar.bean.gson.PublishParams;
import cn.ralvitor.ecalendar.bean.gson.PublishResult;
import cn.ralvitor.ecalendar.bean.gson.UploadVideoResult;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.ralvitor.ecalendar.manager.ImageUploader;
import cn.ralvitor.ecalendar.manager.VideoUploader;
import cn.ralvitor.ecalendar.utils.JsonUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PublishApi {

    /**
     * Three outcomes: onSuccess carries the server result, onFailed is used when image upload
     * fails (after a toast), and onError carries an exception from the video path or from the
     * network request.
     */
    public interface PublishCallback<T> {
        void onSuccess(T data);

        void onFailed();

        void onError(Exception e);
    }

    /**
     * 请求可见范围
     */
    public static void requestGroups(NetRequestHelper.Callback<PublishInfoBean> response) {
        HashMap<String, String> params = new HashMap<>();
        CommonParams.addCommonParams(ApplicationManager.appContext, params);
        // The signature is computed over the map as it stands, so it is put last, after the common
        // params; any param put afterwards would not be covered by it.
        params.put("app_sign", CommonUtils.signParamsMap(params));
        NetRequestHelper.getObject(null, ApplicationManager.appContext, "https://api.example/app/api/posts/groups", params, PublishInfoBean.class, response);
    }

    /**
     * 请求发帖
     */
    public static void requestPublish(String json, NetRequestHelper.NetCallback<PublishResult> callback) {
        HashMap<String, String> params = new HashMap<>();
        CommonParams.addCommonParams(ApplicationManager.appContext, params);
        params.put("app_sign", CommonUtils.signParamsMap(params));
        // The post JSON travels as the request body, separate from the signed params map.
        NetRequestHelper.requestWithBody(null, ApplicationManager.appContext, Request.Method.POST, "https://api.example/app/api/auth/posts", params, json, false, PublishResult.class, callback);
    }

    /**
     * 生成发帖json串
     */
    public static void publish(Context context, final PublishInfoBean.Media inMedia, final PublishParams inParams, final ArrayMap<String, UploadedImage> historyMedias, final PublishCallback<PublishResult> callback) {
        // mediaType 1 selects the video branch; any other value is treated as an image post.
        if ((inMedia.mediaType == 1)) {
            uploadVideo(context, inMedia, inParams, historyMedias, callback);
        } else {
            uploadImages(context, inMedia, inParams, historyMedias, callback);
        }
    }


    /**
     * 图片上传，并生成发帖json串
     */
    private static void uploadImages(Context context, final PublishInfoBean.Media inMedia, final PublishParams inParams, final ArrayMap<String, UploadedImage> historyMedias, final PublishCallback<PublishResult> callback) {
        // With no images the method returns without calling the callback, so no request is sent
        // and the caller hears nothing.
        if (inMedia.images == null || inMedia.images.size() == 0) {
            return;
        }
        final List<String> newImagePaths = inMedia.images;
        new ImageUploader(context).upload(newImagePaths, new ImageUploader.ImageUploadCallback() {
            @Override
            public void onProgress(ArrayList<UploadedImage> uploadImages, int total) {
                MLog.d("已经上传:" + uploadImages.size() + " 剩余:" + total);
            }

            @Override
            public void onSuccess(ArrayList<UploadedImage> uploadImages) {
                // Combines the fresh upload results with cached sizes from historyMedias before
                // submitting.
                inParams.images = toMediaList(uploadImages, historyMedias);
                submit(inParams, callback);
            }

            @Override
            public void onFailure(ArrayList<UploadedImage> uploadImages, int failTotal) {
                CommonUtils.showToast("图片上传失败");
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * 视频上传，并生成发帖json串
     */
    private static void uploadVideo(final Context context, final PublishInfoBean.Media inMedia, final PublishParams inParams, final ArrayMap<String, UploadedImage> historyMedias, final PublishCallback<PublishResult> callback) {
        // Both the video file and its frame image are required; if either path is empty the method
        // returns without calling the callback.
        if (TextUtils.isEmpty(inMedia.videoPath) || TextUtils.isEmpty(inMedia.videoFramePath)) {
            return;
        }

        // 先上传图片(1张)，再上传视频文件。
        List<String> toUploadImages = new ArrayList<>(1);
        toUploadImages.add(inMedia.videoFramePath);
        new ImageUploader(context).upload(toUploadImages, new ImageUploader.ImageUploadCallback() {
            @Override
            public void onProgress(ArrayList<UploadedImage> uploadImages, int total) {
            }

            @Override
            public void onSuccess(final ArrayList<UploadedImage> result) {
                // The frame image result is stored as the post's images before the video upload
                // starts, so the later submit sends both.
                inParams.images = toMediaList(result, historyMedias);
                VideoUploader.upload(context, inMedia.videoPath, new VideoUploader.UploadCallback() {
                    @Override
                    public void onSuccess(UploadVideoResult videoResult) {
                        inParams.video = new PublishParams.Media();
                        inParams.video.url = videoResult.videoUrl;
                        // The URL comes from the upload result, but the dimensions come from the
                        // local media info and are sent as strings, e.g. width 720 becomes "720".
                        inParams.video.width = String.valueOf(inMedia.width);
                        inParams.video.height = String.valueOf(inMedia.height);
                        inParams.video.time = inMedia.time;

                        submit(inParams, callback);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // Both video failure paths are reported through onError, not onFailed.
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                });
            }

            @Override
            public void onFailure(ArrayList<UploadedImage> uploadImages, int failTotal) {
                if (callback != null) {
                    callback.onError(new Exception("视频预览图 上传失败"));
                }
            }
        });
    }

    /**
     * 请求发帖
     */
    public static void submit(PublishParams inParams, final PublishCallback<PublishResult> callback) {
        // Serializes the params as they are at call time, so the upload steps must have filled
        // images and video before this runs.
        String json = JsonUtils.toJson(inParams);
        requestPublish(json, new NetRequestHelper.NetCallback<PublishResult>() {
            @Override
            public void onError(VolleyError error) {
                if (callback != null) {
                    // VolleyError is an Exception, so it is passed straight to onError.
                    callback.onError(error);
                }
            }

            @Override
            public void onSuccess(PublishResult data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        });
    }

    /**
     * 转成成发帖接口需要的格式
     *
     * @param uploadImages  上传成功的图片
     * @param historyImages 历史（过往）上传成功的图片
     */
    public static List<PublishParams.Media> toMediaList(List<UploadedImage> uploadImages, ArrayMap<String, UploadedImage> historyImages) {
        // Produces one Media per uploaded image, in the same order. If an upload result has a
        // width or a height, its own url and sizes are used; otherwise its url is looked up in
        // historyImages to reuse earlier size data.
        List<PublishParams.Media> result = new ArrayList<>(uploadImages.size());

        for (int i = 0; i < uploadImages.size(); i++) {
            UploadedImage srcNew = uploadImages.get(i);

            PublishParams.Media media = new PublishParams.Media();
            // Either field being non-empty is enough; e.g. an entry with url "a.jpg" and empty
            // width and height instead takes url, width and height from
            // historyImages.get("a.jpg").
            if (!TextUtils.isEmpty(srcNew.height) || !TextUtils.isEmpty(srcNew.width)) {
                media.url = srcNew.url;
                media.height = srcNew.height;
                media.width = srcNew.width;
            } else {
                // 从历史图片中，获取
                UploadedImage srcHistory = historyImages.get(srcNew.url);
                // When the url is not in the history either, the Media is still added with all
                // fields unset, so the output size always equals the input size.
                if (srcHistory != null) {
                    media.url = srcHistory.url;
                    media.height = srcHistory.height;
                    media.width = srcHistory.width;
                }

            }
            result.add(media);

        }
        return result;
    }

}
