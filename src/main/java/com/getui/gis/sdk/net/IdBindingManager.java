/*
 * Process-wide singleton that prepares uploads and hands them to HttpTask on TaskExecutor. For
 * bind-user data it wraps the action name and JSON in an envelope and encrypts it with cipher "0"
 * from ConfigProvider. It then sends the cipher body and headers to the binding URL with decrypt
 * set, so the reply is decrypted through ChannelRegistry. Plain text is encoded with ByteCodec and
 * posted to the data URL, and a file is read whole and posted to a URL the caller gives. Both URLs
 * are fixed once in init() from DeviceIdHolder values.
 */
package com.getui.gis.sdk.net;

import android.text.TextUtils;

import com.getui.gis.sdk.a.binding.BindUserPayload;
import com.getui.gis.sdk.net.crypto.AesCipher;
import com.getui.gis.sdk.net.crypto.ChannelRegistry;
import com.getui.gis.sdk.net.crypto.CipherResult;
import com.getui.gis.sdk.net.crypto.ConfigProvider;
import com.getui.gis.sdk.net.protocol.action.ActionData;
import com.getui.gis.sdk.core.DeviceIdHolder;
import com.getui.gis.sdk.util.ByteCodec;
import com.getui.gis.sdk.util.LogUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

public class IdBindingManager {

    private static volatile IdBindingManager instance;

    private ConfigProvider configProvider;

    /**
     * Public so that HttpTask.decrypt can reach the channel used for replies.
     */
    public ChannelRegistry channelRegistry;

    private String dataUrl;

    private String bindingUrl;

    /**
     * Returns null at any failed step: an empty action, null data, failed serialization, no
     * cipher, or a result missing its headers or body. Callers then send nothing. The plaintext
     * has the shape {"action":"bind_user","data":{...}}.
     */
    private CipherResult encodeBindUser(ActionData actionData) {
        if (TextUtils.isEmpty(actionData.getAction())) {
            return null;
        }
        JSONObject data = null;
        try {
            data = actionData.getData();
        } catch (Throwable t) {
            LogUtil.logError(t);
        }
        if (null == data) {
            return null;
        }

        JSONObject payload = new JSONObject();
        String dataString = null;
        try {
            payload.put("action", actionData.getAction());
            payload.put("data", data);
            // dataString stays null if put or toString throws, and the check below turns that into
            // a null result.
            dataString = payload.toString();
            LogUtil.logDebug("request bindUser data = " + dataString);
        } catch (Throwable t) {
            LogUtil.logError(t);
        }
        if (dataString == null) {
            return null;
        }

        // 加密
        CipherResult cipherResult = null;
        AesCipher cipher = configProvider.getCipher("0");
        if (null == cipher) return null;
        try {
            cipherResult = cipher.encrypt(dataString.getBytes());
        } catch (Throwable t) {
            LogUtil.logError(t);
        }
        if (null == cipherResult || null == cipherResult.getHeaders()) {
            return null;
        }
        if (null == cipherResult.getBody()) {
            return null;
        }
        return cipherResult;
    }
    /**
     * Double-checked locking on a volatile field; init runs before instance is assigned, so other
     * threads only see a fully set up instance.
     */
    public static IdBindingManager getInstance() {
        if (instance == null) {
            synchronized (IdBindingManager.class) {
                if (instance == null) {
                    IdBindingManager manager = new IdBindingManager();
                    manager.init();
                    instance = manager;
                }
            }
        }

        return instance;
    }

    /**
     * Runs once, under the getInstance lock, before the instance is published.
     */
    private void init() {
        this.configProvider = ConfigProvider.getInstance();
        this.channelRegistry = ChannelRegistry.getInstance();

        initUrls();
    }

    /**
     * The URLs are read once here, so later changes to the DeviceIdHolder values do not update
     * them.
     */
    private void initUrls() {
        this.dataUrl = DeviceIdHolder.getInstance().getGicid();
        this.bindingUrl = DeviceIdHolder.getInstance().getAdvertisingId()+ "/uploadIdBinding";
    }

    /**
     * 上报用户绑定数据
     */
    public void uploadBindUser(BindUserPayload payload, HttpCallback callback) {

        // When encoding fails nothing is queued and no callback hook runs.
        CipherResult cipherResult = encodeBindUser(payload);
        if (null != cipherResult) {
            try {
                // Set before queuing so that HttpTask decrypts a 200 reply through channel "0".
                callback.decrypt = true;
                callback.setUrl(bindingUrl);
                callback.setBody(cipherResult.getBody());
                callback.setHeaders(cipherResult.getHeaders());
                HttpTask task = new HttpTask(callback);
                TaskExecutor.getInstance().execute(task);
            } catch (Throwable e) {
                LogUtil.logError(e);
            }
        }
    }

    /**
     * 上报普通文本数据
     */
    public void uploadEncrypted(String data, HttpCallback callback) {
        // A null string returns at once, without calling any callback hook.
        if (data == null) {
            return;
        }
        byte[] encrypted = null;
        try {
            encrypted = ByteCodec.encode(data.getBytes());
        } catch (Exception e) {
            LogUtil.logError(e);
        }
        try {
            // decrypt is not touched here, so the reply is decrypted only if the callback's flag
            // is already true.
            callback.setUrl(dataUrl);
            callback.setBody(encrypted);

            HttpTask task = new HttpTask(callback);
            TaskExecutor.getInstance().execute(task);
        } catch (Throwable e) {
            LogUtil.logError(e);
        }
    }

    /**
     * The file contents are the body, so HttpTask POSTs them to url; a file that can't be read
     * sends nothing.
     */
    public void uploadFile(String url, File file, HttpCallback callback) {
        if (file == null || !file.exists()) {
            return;
        }
        if (!file.isFile()) {
            return;
        }

        // try-with-resources closes the file before the queued task runs; the task works only on
        // the copied byte array.
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // The whole file is held in memory, and the int cast assumes its length fits in an
            // int. If the file shrinks before reading ends, readFully throws and the error is
            // logged.
            byte[] content = new byte[(int) file.length()];
            in.readFully(content);
            callback.setUrl(url);
            callback.setBody(content);
            HttpTask task = new HttpTask(callback);
            TaskExecutor.getInstance().execute(task);
        } catch (Throwable e) {
            LogUtil.logError(e);
        }
    }

}
