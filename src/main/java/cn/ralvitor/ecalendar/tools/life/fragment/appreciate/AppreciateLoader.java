/*
 * Fetches appreciation pages of 20 entries for one post and hands each result to an
 * AppreciateView. The loading and hasNext flags allow one request at a time and none after the
 * last page. page goes up before each request and is rolled back on any failure, so the next call
 * retries the same page, and the view is told which page failed.
 */
package cn.ralvitor.ecalendar.tools.life.fragment.appreciate;

import android.app.Activity;
import android.support.annotation.NonNull;

import cn.ralvitor.ecalendar.bean.gson.community.AppreciateListData;
import cn.ralvitor.ecalendar.bean.gson.community.AppreciateListWrapper;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.common.netunit.NetResponse;
import cn.ralvitor.ecalendar.tools.life.net.AppreciateApi;

import com.android.volley.VolleyError;

public class AppreciateLoader {
    private AppreciateApi api;
    private AppreciateView view;

    /**
     * Number of the last page requested; 0 means none yet, so the first call asks for page 1.
     */
    private int page = 0;
    private boolean hasNext = true;
    private boolean loading = false;

    public AppreciateLoader(AppreciateView view) {
        this.view = view;
        api = new AppreciateApi();
    }

    public void loadPage(Activity activity, String postId) {
        if (loading) return;
        if (!hasNext) return;

        page++;
        loading = true;
        api.getAppreciateList(postId, page, 20, new NetRequestHelper.ContextCallback(activity) {

            @Override
            public void onFail(@NonNull NetResponse result) {
                handleFailure((AppreciateListWrapper) result);
            }

            @Override
            public void onSuccess(@NonNull NetResponse result) {
                handleResult((AppreciateListWrapper) result);
            }

            public void handleResult(@NonNull AppreciateListWrapper response) {
                loading = false;
                // Any status other than 1000, or a response with no data or no content, is handled
                // like a failed request.
                if (response.status != 1000 ||
                        response.getData() == null ||
                        response.getData().getContent() == null) {
                    // Example: page 3 fails, page returns to 2, the view is told 3, and the next
                    // loadPage asks for 3 again.
                    page--;
                    view.onLoadError(page + 1);
                } else {
                    AppreciateListData data = response.getData();
                    // hasNext changes only on success; once false, loadPage returns without a
                    // request.
                    hasNext = data.isHas_next();
                    view.onDataLoaded(data.getContent(), hasNext);
                }
            }

            public void handleFailure(@NonNull AppreciateListWrapper errResponse) {
                loading = false;
                page--;
                view.onLoadError(page + 1);
            }

            @Override
            public void onError(VolleyError volleyError) {
                // Network errors use the same rollback as failed responses.
                loading = false;
                page--;
                view.onLoadError(page + 1);
            }
        });
    }
}
