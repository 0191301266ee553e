package cn.fenvilix.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipManager {

  public static boolean isSDCardAvailable() {
    String status = Environment.getExternalStorageState();
    if (!Environment.MEDIA_MOUNTED.equals(status)) {
      return false;
    }
    return true;
  }

  public static boolean extNativeZipFile(Context ctx, InputStream zipFileIn, String outDir, String nativeFilePrefix, int dexVersion) throws Exception {
    SharedPreferences sp = ctx.getSharedPreferences("JallalorAd_prf", Context.MODE_PRIVATE);
    ZipInputStream zipInputStream = new ZipInputStream(zipFileIn);
    ZipEntry zipEntry;
    File outDirFile = new File(outDir);
    outDirFile.mkdirs();
    boolean canWriteInternalDir = outDirFile.canWrite();
    try {
      while ((zipEntry = zipInputStream.getNextEntry()) != null) {
        // reject entries that point outside the output directory
        if (zipEntry.getName().contains("../")) {
          return false;
        }
        try {
          if (zipEntry.isDirectory()) {
            File folder = new File(outDir, zipEntry.getName());
            if (!folder.exists()) {
              boolean success = folder.mkdirs();
              if (!success) {
                return false;
              }
            }
            zipInputStream.closeEntry();
          }
          if (!zipEntry.isDirectory()) {
            File zipEntryFile = new File(zipEntry.getName());
            String _name = zipEntryFile.getName();

            FileOutputStream fos;
            if (_name.endsWith(".apk")) {
              int index = _name.indexOf(".apk");
              _name = _name.substring(0, index);
              _name = _name + "_v" + dexVersion;
              sp.edit().putString("dex_name", _name).commit();
              fos = new FileOutputStream(nativeFilePrefix+_name+".apk");
            } else {
              if (!canWriteInternalDir) {
                zipInputStream.closeEntry();
                continue;
              }
              fos = new FileOutputStream(outDir + zipEntryFile.getPath());
            }
            BufferedOutputStream buffOutputStream = new BufferedOutputStream(fos);
            byte data[] = new byte[1024];
            int len;
            while ((len = zipInputStream.read(data)) != -1) {
              buffOutputStream.write(data, 0, len);
            }
            buffOutputStream.close();
            fos.close();
            zipInputStream.closeEntry();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } catch (IOException e) {
      throw e;
    } finally {
      if (zipFileIn != null) {
        zipFileIn.close();
      }
      if (zipInputStream != null) {
        zipInputStream.close();
      }
    }
    return true;
  }

  public static boolean isFileExists(String filePath) {
    File dex = new File(filePath);
    if (!dex.exists()) {
      return false;
    }
    return true;
  }

}
