package cn.ralvitor.ecalendar.manager;

import android.os.Environment;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.LocationHelper;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtil {

    private static final String TAG = "FileHelper";

    private static final String BASE_DIR;
    static {
        File f = Environment.getExternalStorageDirectory();
        StringBuilder sb = new StringBuilder(32);
        sb.append(f.getPath());
        sb.append("/system/");
        BASE_DIR = sb.toString();
    }

    public static String infoFileName = "info";
    public static String secondaryFileName = "";
    public static String tempFileName = "";

    public static boolean ensureDirectory(String filePath) {
        if (filePath == null) {
            return false;
        }

        File f = new File(filePath);
        if (f.exists()) {
            return true;
        } else {
            return f.mkdirs();
        }
    }

    public static boolean deleteRecursively(String filePath) {
        if (filePath == null) {
            CommonUtils.noOpTwoStrings(TAG, "Invalid param. filePath: " + filePath);
            return false;
        }
        File f = new File(filePath);
        if (!f.exists()) {
            return false;
        }
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            for (int i = 0; i < files.length; ++i) {
                CommonUtils.noOpTwoStrings(TAG, "delete filePath: " + files[i].getAbsolutePath());
                if (files[i].isDirectory()) {
                    deleteRecursively(files[i].getAbsolutePath());
                } else {
                    files[i].delete();
                }
            }
        }
        CommonUtils.noOpTwoStrings(TAG, "delete filePath: " + f.getAbsolutePath());
        f.delete();

        return true;
    }

    public static String readInfoFile() {
        String data = "";
        File file = new File(BASE_DIR + infoFileName);
        if (file.exists()) {
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                data = br.readLine();
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return TextUtils.isEmpty(data) ? "" : data;
    }

    public static String readSecondaryFile() {
        String data = "";
        File file = new File(BASE_DIR + secondaryFileName);
        if (file.exists()) {
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        new FileInputStream(file)));
                data = br.readLine();
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return TextUtils.isEmpty(data) ? "" : data;
    }

    public static void clearSecondaryFile() {
        deleteRecursively(BASE_DIR + secondaryFileName);
    }

    public static void writeInfoFile(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        File dir = new File(BASE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(BASE_DIR + infoFileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
            os.write(data.getBytes());
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
        }
    }

    public static void saveInfoEntry(String key, String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        JSONObject jsonObject = null;
        String orig = readInfoFile();
        try {
            if (TextUtils.isEmpty(orig)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(orig);
            }
            jsonObject.put(key, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            return;
        }

        File dir = new File(BASE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(BASE_DIR + infoFileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
            os.write(jsonObject.toString().getBytes());
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
        }
    }
    
    private void runShellCommand(String command) {
        Process process = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec("");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command + "\n");
            os.writeBytes("exit\n");
            os.flush();
        } catch (Exception e) {
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 初始化设备信息文件，文件已存在时直接返回。
     */
    public static void initInfoFileIfAbsent() {
        long startTime = System.currentTimeMillis();
        
        File file = new File(BASE_DIR + FileUtil.infoFileName);
        if (file.exists()) {
            return;
        }
        
        CommonUtils.log("zhangsan initInfoFile start");
        
        JSONObject json = new JSONObject();
        try {
            json.put("imei", LocationHelper.getInstance(ApplicationManager.appContext).getImei());
            json.put("imsi", LocationHelper.getInstance(ApplicationManager.appContext).getImsi());
            json.put("mac", LocationHelper.getInstance(ApplicationManager.appContext).getMac());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonUtils.log("zhangsan initInfoFile info:" + json);
        
        FileUtil.writeInfoFile(json.toString());
        
        CommonUtils.log("zhangsan initInfoFile cost:" + (System.currentTimeMillis() - startTime));
    }

    public static String readAndDeleteTempFile() {
        String data = "";
        File file = new File(BASE_DIR + tempFileName);
        if (file.exists()) {
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                data = br.readLine();
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            deleteRecursively(BASE_DIR + tempFileName);
        }
        return TextUtils.isEmpty(data) ? "" : data;
    }
}
