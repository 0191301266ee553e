/*
 * Fetches one page of either the accounts a user follows or that user's fans, and hands the parsed
 * LifeFocusOrFansBean to a FullListener. The caller sets the listener first, then calls
 * loadFollowList or loadFansList. Both pass a mode to requestPage, which builds and signs the
 * parameter map, picks the endpoint from the mode, and issues an object request under the
 * inherited requestTag. A status 1000 reply reaches onSuccess with the requested page number
 * stamped on the bean. Other statuses and network errors reach onError.
 */
package cn.ralvitor.ecalendar.tools.life.net;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.net.LifeFocusOrFansBean;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.RequestCollector;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class FocusOrFansRequest extends RequestCollector {
    /**
     * Public, so it can be assigned directly as well as through setListener. While it is null,
     * requestPage sends nothing and fires no callback.
     */
    public FullListener listener;
    /**
     * Mode values compared only inside requestPage. Any other value falls back to the follow-list
     * endpoint, the same one listMode uses.
     */
    private final int listMode = 0;
    private final int fansMode = 1;

    public FocusOrFansRequest() {

    }

    public void setListener(FullListener listener) {
        this.listener = listener;
    }

    public void loadFollowList(Context context, int page, String userKey) {
        requestPage(context, page, listMode, userKey);
    }

    public void loadFansList(Context context, int page, String userKey) {
        requestPage(context, page, fansMode, userKey);
    }

    /**
     * Calls onStart before the request is queued, so the listener sees onStart even when the reply
     * later fails.
     */
    private void requestPage(final Context context, final int page, int mode, String userKey) {
        if (listener == null) {
            return;
        }
        listener.onStart();

        HashMap<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        // Common parameters go in before userKey and the signature. The signed map therefore
        // covers them.
        CommonParams.addCommonParams(context, params);

        // A null or empty userKey leaves the parameter out entirely rather than sending an empty
        // value.
        if (!TextUtils.isEmpty(userKey)) {
            params.put("userKey", userKey);

        }
        // The signature is computed over the map as it stands at this point, so a parameter added
        // after this line is not covered by app_sign.
        params.put("app_sign", CommonUtils.signParamsMap(params));

        String url;
        final Class<LifeFocusOrFansBean> clazz = LifeFocusOrFansBean.class;

        if (mode == listMode) {
            url = "https://client.example/api/attention/list";
        } else if (mode == fansMode) {
            url = "https://client.example/api/attention/fans";
        } else {
            url = "https://client.example/api/attention/list";
        }
        NetRequestHelper.getObject(requestTag, context,
                url,
                params, clazz,
                new NetRequestHelper.NetCallback<LifeFocusOrFansBean>() {
                    @Override
                    public void onError(VolleyError error) {
                        if (page == 1) {
                            listener.onError(error);
                        } else {
                            listener.onError(error);
                        }
                    }

                    @Override
                    public void onSuccess(LifeFocusOrFansBean focusOrFansBean) {
                        super.onSuccess(focusOrFansBean);
                        // Stamps the page from the call onto the bean, so the listener can tell
                        // which page a reply belongs to.
                        focusOrFansBean.page = page;
                        if (focusOrFansBean.status == 1000) {
                            // An empty array still ends in onSuccess. The caller must check the
                            // list size itself to detect the end of the list.
                            if (focusOrFansBean.data.array.size() > 0) {
                                if (page == 1) {
                                    listener.onSuccess(focusOrFansBean);
                                } else {
                                    listener.onSuccess(focusOrFansBean);
                                }
                            } else {
                                if (page == 1) {
                                    listener.onSuccess(focusOrFansBean);
                                } else {
                                    listener.onSuccess(focusOrFansBean);
                                }
                            }
                        } else {
                            if (page == 1) {
                                // A non-1000 status passes the response bean to onError, whereas
                                // the network path passes a VolleyError. The listener's error
                                // argument can therefore be either type.
                                listener.onError(focusOrFansBean);
                            } else {
                                listener.onError(focusOrFansBean);
                            }
                        }
                    }

                    // Cached responses are ignored, so only live replies reach the listener.
                    @Override
                    public void onCache(LifeFocusOrFansBean bean) {

                    }
                });
    }
}
