package cn.fenvilix.sdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the ad engine's package into a folder, as jallalor_exitpage.zip.
 */
public class Download {
    private final String url;
    private final String folder;

    public Download(String url, String folder) {
        this.url = url;
        this.folder = folder;
    }

    /** True when the whole file arrived. */
    public boolean download() {
        HttpURLConnection connection = null;
        File target = new File(folder, "jallalor_exitpage.zip");
        File part = new File(folder, "jallalor_exitpage.zip.part");
        try {
            new File(folder).mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() / 100 != 2) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return part.renameTo(target);
        } catch (Exception e) {
            part.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
