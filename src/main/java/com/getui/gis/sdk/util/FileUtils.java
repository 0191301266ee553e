package com.getui.gis.sdk.util;

import java.io.File;

/** Deletes what a folder holds, the folder itself staying. */
public class FileUtils {

    public static void deleteFiles(String path) {
        if (path == null) {
            return;
        }
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFiles(file.getPath());
            }
            if (!file.delete()) {
                LogUtil.log("could not delete " + file);
            }
        }
    }
}
