/*
 * Extracts a zip archive entry by entry into an output directory, creating directories as needed,
 * and returns that directory's path. Entries whose name contains a ".." segment are skipped and
 * not written.
 */
package jallalor.mobi.market.download;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
	public static String unzip(String path, String outputDir) throws Exception {
		File zipFile = new File(path);
		if (!zipFile.exists()) {
			// A missing archive is reported by returning "-1" instead of throwing.
			return "-1";
		}
		FileInputStream fis = new FileInputStream(zipFile);
		ZipInputStream zis = new ZipInputStream(fis);
		File dir = new File(outputDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		while (true) {
			ZipEntry entry = zis.getNextEntry();
			if (entry == null) {
				break;
			}
			// For example, "a/../b.txt" is skipped, while "..a/b.txt" is kept because none of its
			// segments equals "..".
			if (hasParentReference(entry.getName())) {
				zis.closeEntry();
				continue;
			}
			if (entry.isDirectory()) {
				File createFile1 = new File(outputDir, entry.getName());
				if (!createFile1.exists() && !createFile1.mkdirs()) {
					// If a directory cannot be created, an exception is thrown to the caller.
					throw new Exception("Cannot create directory " + createFile1.getPath());
				}
				zis.closeEntry();
			}
			if (!entry.isDirectory()) {
				File createFile = new File(outputDir, entry.getName());
				// The entry name is resolved under outputDir, and missing parent folders are created.
				File parent = createFile.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				// An existing file with the same name is overwritten.
				FileOutputStream fos = new FileOutputStream(createFile);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				byte[] buffer = new byte[1024];
				int len = 0;
				// zis.read returns -1 at the end of the current entry, not of the whole archive,
				// so each file receives only its own bytes.
				while ((len = zis.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				bos.close();
				fos.close();
				zis.closeEntry();
			}
		}
		if (fis != null) {
			fis.close();
		}
		if (zis != null) {
			zis.close();
		}
		return outputDir;
	}

	private static boolean hasParentReference(String name) {
		// Splits on both forward slashes and backslashes, so Windows-style names are checked too.
		for (String part : name.split("[/\\\\]")) {
			if ("..".equals(part)) {
				return true;
			}
		}
		return false;
	}
}
