/*
 * Asks the user whether to merge a third-party login into the current account, then calls the
 * merge endpoint and reports the result through a callback. showMergeDialog picks the dialog text
 * from mergeType, and its confirm button runs mergeAccount on a new thread. mergeAccount builds a
 * signed parameter table from the cached device id and access token and makes a blocking request.
 * It then maps the reply to onSuccess with the nickname, or to onFailure. Because the dialog path
 * runs the merge on a worker thread, callback methods run on that thread rather than the UI
 * thread.
 */
package cn.ralvitor.ecalendar.sync;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.ralvitor.ecalendar.dialog.AccountMergeDialog;
import cn.ralvitor.ecalendar.manager.CommonParams;
import cn.ralvitor.ecalendar.manager.CommonUtils;
import cn.lannenia.story.R;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountMerger {
    public static final boolean DEBUG = false;
    private Context context;
    /**
     * Shared settings cache; each merge request reads the device id and access token from it at
     * call time, so a token changed between dialog and click is the one sent.
     */
    private SettingsCache accountInfo;

    /**
     * onSuccess receives the returned nickname as a String, or "" when the reply's data object has
     * no nickName.
     */
    public interface MergeCallback<T> {
        void onSuccess(T data);

        void onFailure();

        void onCancel();
    }

    public AccountMerger(Context context) {
        this.context = context;
        accountInfo = SettingsCache.getInstance(context);
    }

    /**
     * Blocks until the network request returns, so it must not be called on the UI thread; the
     * dialog path calls it through startMergeInBackground.
     */
    public void mergeAccount(MergeCallback callback, String type, String name) {
        Hashtable<String, String> hashparams = new Hashtable<>();
        hashparams.put("name", name);
        hashparams.put("type", type);
        hashparams.put("device", accountInfo.getDeviceId());
        hashparams.put("acctk", accountInfo.getAccessToken());
        hashparams.put("up", "ANDROID");
        // Common parameters are added before signing so the signature covers them; app_sign is put
        // in only after signParams, so it is not part of its own input.
        CommonParams.addCommonParams(context, hashparams);
        String sign = CommonUtils.signParams(hashparams);
        hashparams.put("app_sign", sign);
        String result = CommonParams.getInstance().request("https://api.example/api/auth/oauth/merge", hashparams);
        CommonUtils.debugLog("marege--result--->" + result);
        // The request is sent and logged even when callback is null; only the result handling is
        // skipped.
        if (callback == null) {
            return;
        }
        try {
            if (TextUtils.isEmpty(result)) {
                callback.onFailure();

                return;
            }
            JSONObject obj = new JSONObject(result);
            // optInt also accepts a numeric string, so "status":"1000" counts as success, and a
            // missing status falls back to -1 and reaches onFailure.
            if (obj.optInt("status", -1) == 1000) {
                // A status-1000 reply with no "data" object throws JSONException and so goes to
                // onFailure.
                String respType = obj.getJSONObject("data").optString("nickName", "");
                callback.onSuccess(respType);

            } else {
                callback.onFailure();

            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFailure();

        }
    }

    /**
     * mergeType 1 selects the "_2" title, message and change-button strings; any other value, such
     * as 0 or 2, selects the "_1" set. Both confirm buttons start the same merge.
     */
    public void showMergeDialog(final MergeCallback callback, final String type, final String name, int mergeType) {
        final AccountMergeDialog dialog = new AccountMergeDialog(context);
        if (mergeType == 1) {
            dialog.setTitleText(context.getResources().getString(R.string.oauth_merge_title_2));
            dialog.setMessageText(context.getResources().getString(R.string.oauth_merge_msg_2));
            dialog.setPositiveButton(context.getResources().getString(R.string.oauth_merge_btn),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The merge runs off the UI thread; the dialog's own dismissal is left
                            // to AccountMergeDialog.
                            startMergeInBackground(callback, type, name);
                        }
                    });
            dialog.setNegativeButton(context.getResources().getString(R.string.oauth_change_btn_2),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });
        } else {
            dialog.setTitleText(context.getResources().getString(R.string.oauth_merge_title_1));
            dialog.setMessageText(context.getResources().getString(R.string.oauth_merge_msg_1));
            dialog.setPositiveButton(context.getResources().getString(R.string.oauth_merge_btn),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startMergeInBackground(callback, type, name);
                        }
                    });
            dialog.setNegativeButton(context.getResources().getString(R.string.oauth_change_btn_1),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });
        }

        dialog.show();
    }

    /**
     * Spawns a plain thread per tap, so two quick taps send two merge requests.
     */
    private void startMergeInBackground(final MergeCallback callback, final String type, final String name) {
        new Thread() {
            @Override
            public void run() {
                mergeAccount(callback, type, name);
            }
        }.start();
    }

}
