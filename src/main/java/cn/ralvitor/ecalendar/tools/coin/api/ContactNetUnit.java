/*
 * Sends the user's contacts to the coin service through NetRequestHelper.requestWithBody, giving
 * both requests the same derived tag. Both overloads wrap the caller's NetCallback so that a
 * network error is reported as onSuccess with a null bean. Callers must therefore null-check the
 * result instead of relying on onError.
 */
package cn.ralvitor.ecalendar.tools.coin.api;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.gson.coin.ContactResultBean;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;

import com.android.volley.Request;
import com.android.volley.VolleyError;

/**
 * 上传通讯录相关
 *
 */
public class ContactNetUnit {
    /**
     * Prefix for the request tag; both overloads append the same suffix, so they share one tag.
     */
    public static final String CONTACT_TAG = "ContactNetUnit";

    public static void uploadContacts(Context context, NetRequestHelper.NetCallback<ContactResultBean> listener) {
        String url = "https://coin-task.example/wltask/api/coin/auth/contact";
        // This overload issues a GET with an empty body, no extra headers and no common params.
        NetRequestHelper.requestWithBody(CONTACT_TAG + "_uploadContactUrl", context, Request.Method.GET, url, null, "", false, ContactResultBean.class, new NetRequestHelper.NetCallback<ContactResultBean>() {
            @Override
            public void onSuccess(ContactResultBean d) {
                // super.onSuccess runs first, so the base callback's own handling happens even
                // when the listener is null.
                super.onSuccess(d);
                if (listener == null) return;
                listener.onSuccess(d);
            }

            @Override
            public void onError(VolleyError error) {
                // Errors are turned into onSuccess(null), and the VolleyError is discarded here.
                if (listener != null) listener.onSuccess(null);
            }

            @Override
            public void onCache(ContactResultBean d) {

            }
        });
    }

    /**
     * 自定义通讯录内容
     */
    public static void uploadContacts(Context context, String body, NetRequestHelper.NetCallback<ContactResultBean> listener) {
        String url = "https://coin-task.example/wltask/api/coin/auth/contact";
        // A POST that carries the caller-built body string unchanged, so the body format is
        // entirely up to the caller.
        NetRequestHelper.requestWithBody(CONTACT_TAG + "_uploadContactUrl", context, Request.Method.POST, url, null,
                body, false, ContactResultBean.class, new NetRequestHelper.NetCallback<ContactResultBean>() {
                    @Override
                    public void onSuccess(ContactResultBean d) {
                        super.onSuccess(d);
                        if (listener == null) return;
                        listener.onSuccess(d);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (listener != null) {
                            listener.onSuccess(null);
                            // The stack trace is printed only when a listener exists.
                            error.printStackTrace();
                        }
                    }

                    @Override
                    public void onCache(ContactResultBean d) {

                    }
                });
    }
}
