/*
 * Extracts a zip archive into a base directory. unzip walks the entries and first checks each with
 * isInsideBaseDir that its canonical target stays under the base. Directory entries are then
 * created directly, and file entries are copied to a path from prepareOutputFile, which makes
 * parent folders. An entry that resolves outside the base closes the archive and aborts with
 * IOException, and entries already extracted stay on disk.
 */
package com.nortetia.flyme.common.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

	/**
	 * 解压缩zipfile文件到targetBaseDir文件夹下
	 * 
	 */
	public static int unzip(File zipfile, String targetBaseDir) throws IOException {
		ZipFile zf = new ZipFile(zipfile);
		Enumeration entries = zf.entries();
		byte[] buffer = new byte[1024];

		InputStream is;
		OutputStream os;

		while (entries.hasMoreElements()) {
			ZipEntry zipEntry = (ZipEntry) entries.nextElement();
			// Checked before anything is written for this entry, so a name like "../x", which
			// resolves above the base, stops the extraction.
			if (!isInsideBaseDir(targetBaseDir, zipEntry.getName())) {
				zf.close();
				throw new IOException("Zip entry outside target directory: " + zipEntry.getName());
			}
			if (zipEntry.isDirectory()) {
				// 创建文件夹
				String outpath = targetBaseDir + "/" + zipEntry.getName();
				File file = new File(outpath);
				// mkdir creates only the last level; file entries create their own parents through
				// prepareOutputFile.
				file.mkdir();
				continue; 
			}

			os = new BufferedOutputStream(new FileOutputStream(prepareOutputFile(targetBaseDir,
					zipEntry.getName())));
			is = new BufferedInputStream(zf.getInputStream(zipEntry));
			int readlen;
			while ((readlen = is.read(buffer, 0, 1024)) != -1) {
				os.write(buffer, 0, readlen);
			}
			is.close();
			os.close();
		}

		zf.close();
		// Always 0 when it returns; every failure arrives as an IOException instead.
		return 0;
	}

	private static boolean isInsideBaseDir(String baseDir, String entryName) throws IOException {
		// Canonical paths resolve ".." and symbolic links. The separator-terminated prefix keeps a
		// sibling such as "/outside/x" from matching base "/out".
		String base = new File(baseDir, "").getCanonicalPath();
		String target = new File(baseDir, entryName).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/*
	 * 准备填充解压的zip文件
	 */
	/**
	 * 
	 * @param baseDir 基目录
	 * @param filepath 相对路径
	 */
	public static File prepareOutputFile(String baseDir, String filepath) {
		File target = new File(baseDir, filepath);

		File dir = target.getParentFile();

		if (!dir.exists()) {
			dir.mkdirs();
		}
		return target;
	}

}
