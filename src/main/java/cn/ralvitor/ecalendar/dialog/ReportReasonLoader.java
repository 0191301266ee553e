/*
 * Loads refuse reasons from FeedApi once per loader and opens a ReportReasonDialog in unrecommend
 * mode with them. After the first answer, success or not, later calls skip the request and reuse
 * whatever items were stored, which may be null.
 */
package cn.ralvitor.ecalendar.dialog;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.gson.RefuseResponse;
import cn.ralvitor.ecalendar.common.netunit.NetRequestHelper;
import cn.ralvitor.ecalendar.tools.life.fishpool.post2.FeedApi;

import com.android.volley.VolleyError;

import java.util.List;

public class ReportReasonLoader {
    private Context context;
    /**
     * Set in both callbacks, so a failed or rejected request is not retried by this loader.
     */
    private boolean refuseLoaded = false;
    private List<RefuseResponse.RefuseItem> refuseItems;

    public ReportReasonLoader(Context context) {
        this.context = context;
    }

    // The reasons are requested only once; the dialog is shown even if the request fails
    public void requestAndShow(final ReportReasonDialog.ReportListener listener) {
        if (!refuseLoaded) {
            FeedApi.loadRefuseReasons(context, new NetRequestHelper.NetCallback<RefuseResponse>() {
                @Override
                public void onError(VolleyError error) {
                    refuseLoaded = true;
                    showDialog(listener);
                }

                @Override
                public void onSuccess(RefuseResponse object) {
                    refuseLoaded = true;
                    if (object != null && object.status == 1000) {
                        // Items are kept only for status 1000; otherwise refuseItems stays null,
                        // setRefuseItems ignores it, and the dialog shows its three built-in
                        // unrecommend reasons.
                        refuseItems = object.data;
                        showDialog(listener);
                    } else {
                        showDialog(listener);
                    }
                }
            });
        } else {
            showDialog(listener);
        }
    }

    /**
     * Builds a new dialog on each call; type and items are set before show so onCreate sees them.
     */
    private void showDialog(ReportReasonDialog.ReportListener listener) {
        ReportReasonDialog dialog = new ReportReasonDialog(context, listener);
        dialog.setReasonType(ReportReasonDialog.TYPE_UNRECOMMEND);
        dialog.setRefuseItems(refuseItems);
        dialog.show();
    }
}
