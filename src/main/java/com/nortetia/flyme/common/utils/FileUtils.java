/*
 * Static helpers for the app's storage layout and for file I/O. Path builders compose locations
 * under the data directory or external storage from dataDirName plus fixed subfolders.
 * copyDirectory and syncDirectory walk directories and pass each file to copyFile, which reaches
 * copyStream through copyStreamToFile. redirectPrefsDir swaps a context's preferences directory by
 * reflection and remembers the first original in originalPrefsDir. copyFile and copyStream let
 * stream errors escape unchecked through sneakyThrow, while the text writers and readLines print
 * and swallow IOExceptions.
 */
package com.nortetia.flyme.common.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.nortetia.xzgzs.tools.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileUtils {	
	public static String dataDirName = MainActivity.packageName;
	/**
	 * Set on the first redirectPrefsDir call that reaches the field read, to the directory the
	 * context held then; later calls leave it alone.
	 */
	public static File originalPrefsDir = null;
	/**
	 * Passed both to getSharedPreferences in getDefaultPrefs and to getDir in getContextDirFull.
	 */
	public static int modeFlags = Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS;
	
	public static File changeFileExtension(File file, String extension) {
		String fname = file.getName();
		String ext = extension.startsWith(".") ? extension : ("." + extension);
		// The name must contain a dot, or lastIndexOf gives -1 and substring throws. For example,
		// "a.b.txt" with "png" becomes "a.b.png".
		String newName = fname.substring(0, fname.lastIndexOf(".")) + ext;
		return new File(file.getParent(), newName);
	}
	public static File getSharedPrefsFile(String pkgName) {
		// With package name "x" the path is data/<dataDirName>/<APPS_PREFS>/x/<SHARED_PREFS> under
		// the data directory. Without one it is the same folder getPrefsFile returns.
		String sub = "data/" + dataDirName;
		if (StringUtils.isNotEmpty(pkgName)) {
			sub = sub + "/" + ConstUtils.APPS_PREFS +"/"+ pkgName +"/"+ ConstUtils.SHARED_PREFS;
		} else {
			sub = sub + "/"+ ConstUtils.SHARED_PREFS;
		}
		return new File(Environment.getDataDirectory(), sub);
	}
	
	public static SharedPreferences getDefaultPrefs(Context ctx) {
		// The file name is the context's package name followed by DEF_PREFERENCES.
		final String defPrefsName = ctx.getPackageName() + ConstUtils.DEF_PREFERENCES;
		return ctx.getSharedPreferences(defPrefsName, modeFlags);
	}
	
	public static File getPrefsFile() {
		String sub = "data/" + dataDirName +"/"+ ConstUtils.SHARED_PREFS;
		return new File(Environment.getDataDirectory(), sub);
	}
	
	public static File getContextDir(Context ctx, String name) {
		return getContextDirPrefixed(ctx, name, true);
	}
	
	public static File getContextDirPrefixed(Context ctx, String name, boolean prefixed) {
		return getContextDirFull(ctx, name, prefixed, true);
	}
	
	public static File getContextDirFull(Context ctx, String name, boolean prefixed, boolean create) {
		File dir = null;
		if (ctx != null) {
			dir = ctx.getDir(name, modeFlags);
		} else {
			// fallback when no context is given
			String path = "data/" + dataDirName + (prefixed ? "/app_" : "/") + name;
			dir = new File(Environment.getDataDirectory(), path);
		}
		// Only a directory that was missing gets created and marked executable for all users; an
		// existing one is returned untouched.
		if (!dir.exists() && create) {
			dir.mkdirs();
			dir.setExecutable(true, false);
			dir.setExecutable(true, false);
		}
		return dir;
	}
	
	public static File getAppDir(String name) {
		return getExternalAppDir(name, true);
	}
	
	public static File getExternalAppDir(String name, boolean addPrefix) {
		// Mirrors the internal layout on external storage: getAppDir("icons") gives
		// <external>/data/<dataDirName>/app_icons.
		String path = "data/"+ dataDirName + (addPrefix ? "/app_" : "/") + name;
		return new File(Environment.getExternalStorageDirectory(), path);
	}
	
	public static File getBackgroundImage(String pkgName, boolean thumb, boolean force) {
		File f = new File(getAppDir("background"), pkgName + pngSuffix);
		if (thumb) {
			// The thumbnail is a hidden file, a dot plus the package name, beside the full image.
			// It is generated at 128x128 only when force is set, the full image exists and no
			// thumbnail exists yet. Either way the path is returned whether or not the file
			// exists.
			File th = new File(getAppDir("background"), "." + pkgName + pngSuffix);
			if (f.exists() && !th.exists() && force) {
				BitmapUtils.saveBitmapAsPng(BitmapUtils.decodeScaledBitmapFile(f, 128, 128), th);
			}
			return th;
		} else {
			return f;
		}
	}
	public static String pngSuffix = ".png";
    public static File getIconFile(String pkgName) {
    	return new File(getAppDir("icons"), pkgName + pngSuffix);
    }

	public static File getNotificationIcon(String pkgName) {
		return new File(getAppDir("notification"), pkgName + pngSuffix);
	}
	
    public static File getNotificationBackground(Context ctx, boolean landscape) {
    	return landscape ? new File(getExternalAppDir("notification", false), "notification_background_h.png") 
    		     : new File(getExternalAppDir("notification", false), "notification_background.png");
    }
    
    public static File getOperatorIcon(String op) {
    	// A null or empty operator name falls back to "operator.png"; any other value is used
    	// verbatim as the file name, with no extension added.
    	String fname = (null == op || op.length() == 0) ? "operator.png" : op;
    	return new File(getExternalAppDir("status_bar/operator", false), fname);
    }
	
	// redirect SharedPreferences dir path of context
	public static boolean redirectPrefsDir(Context ctx, File newDir) {
		try {
			// ctx is expected to be a ContextWrapper. The method reads its private mBase, then the
			// private mPreferencesDir field declared on that base object's concrete class.
			Field finfo = ContextWrapper.class.getDeclaredField("mBase");
			finfo.setAccessible(true);
			Object info = finfo.get(ctx);
			
			Field pf = info.getClass().getDeclaredField("mPreferencesDir");
			pf.setAccessible(true);
			
			// Only the first call records the original, so repeated redirects still keep the
			// pre-redirect directory.
			if (originalPrefsDir == null) {
				originalPrefsDir = (File)pf.get(info);
			}
			
			// ensure dir exists
			ensureDir(newDir, true);
			
			// Swapped only after the new directory and all its ancestors exist and are executable.
			pf.set(info, newDir);
			return true;
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// A missing or inaccessible field ends here with false, and the context's directory is
		// left unchanged.
		return false;
	}
	
	/**
	 * Replaces the external storage path prefix with a display label.
	 */
	public static String toDisplayPath(String path) {
		String stdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Prepending "@" anchors the match to the start of the path. With a storage root of
		// /sdcard, "/sdcard/a" becomes "@/sdcard/a" and then the label followed by "/a".
		return ("@" + path).replace("@" + stdPath, "存储盘");
	}
	
	// reverses toDisplayPath
	public static String restoreStoragePath(String path) {
		String stdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Matches the label only when a slash follows it, so "label/a" becomes "/sdcard/a" again
		// under the same "@" anchoring.
		return ("@" + path).replace("@存储盘/", stdPath + "/" );
	}
	
	public static void ensureDir(File dir, boolean includeParents) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (includeParents) {
        	// Climbs to the filesystem root and sets the execute (search) bit for all users on
        	// each ancestor, so the directory can be reached by path.
        	while (dir != null) {
        		dir.setExecutable(true, false);
        		dir = dir.getParentFile();
        	}
        }
	}
	
	public static void writeStringArray(File f, String[] lines) {
		try {
			BufferedWriter bw = new BufferedWriter
					(new FileWriter(f, false));
			// Every line, including the last, ends with "\n". append is false, so the file is
			// replaced.
			for (String line : lines) {
				bw.write(line+"\n");
			}
			bw.flush();
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void writeLines(File f, Iterable< String > lines) {
		try {
			BufferedWriter bw = new BufferedWriter
					(new FileWriter(f, false));
			Iterator<String> iter = lines.iterator();
			while (iter.hasNext()) {
				String line = iter.next();
				bw.write(line+"\n");
			}
			bw.flush();
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	public static void writeText(File f, String content) {
		try {
			BufferedWriter bw = new BufferedWriter
					(new FileWriter(f, false));
			bw.write(content);
			bw.flush();
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static List< String > readLines(File f) {
		BufferedReader br = null;
		try {
			List< String > lines = new ArrayList<String>();
			br = new BufferedReader
					(new FileReader(f));
			String line;
			// readLine strips line terminators, so text written by writeLines reads back as the
			// same strings. A read failure returns null rather than a partial list.
			while ((line=br.readLine())!=null) {
				lines.add(line);
			}
			br.close();
			return lines;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	public static String replaceExtension(String file, String extName) {
		String ext = extName.startsWith(".") ? extName : ("." + extName);
		String base = file.substring(0, file.lastIndexOf("."));
		return base + ext;
	}
	
	public static String readFileText(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		return readStreamText(is);
	}
	
	public static void copyFile(File src, File dest) throws IOException {
		try {
			InputStream in =new FileInputStream(src);
			copyStreamToFile(in, dest);
		} catch (FileNotFoundException e) {
			// The rethrown exception is still an IOException, which matches this method's throws
			// clause, so callers' IOException catches such as copyDirectory's still see it.
			throw FileUtils.<RuntimeException>sneakyThrow(e);
		}
	}
	
	public static void copyDirectory(File fromDir, File toDir, boolean delete, boolean chmod) {
		if (toDir.exists() && delete) {
			toDir.delete();
		}
		
		// mkdirs returns true only when it creates the directory, so permissions are set only on a
		// directory created by this call.
		if (toDir.mkdirs() && chmod) {
			toDir.setReadable(true, false);
			toDir.setExecutable(true, false);
		}
		
		if (fromDir.exists()) {
			File[] files = fromDir.listFiles();
			if (files != null && files.length > 0) {
				for (File file : files) {
					File dest = new File(toDir, file.getName());
					if (file.isFile()) {
						try {
							copyFile(file, dest);
							if (chmod) {
								dest.setReadable(true, false);
								dest.setExecutable(true, false);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						// Recursion passes delete as false, so only the top-level target is ever
						// removed first.
						copyDirectory(file, dest, false, chmod);
					}
				}
			}
		}
	}
	
	/**
	 * Syncs the files directly inside srcDir to toDir. Files inside subdirectories are not synced.
	 * @param srcDir
	 * @param toDir
	 * @param filter
	 * @param delete
	 * @param chmod
	 */
	public static void syncDirectory(File srcDir, File toDir, FilenameFilter filter, boolean delete, boolean chmod) {
		if (srcDir == null || toDir == null) return;
		if (srcDir.exists()) {
			if (!toDir.exists()) {
				toDir.mkdirs();
			}
			if (chmod) {
				toDir.setReadable(true, false);
				toDir.setExecutable(true, false);
			}
			
			File[] files = srcDir.listFiles(filter);
			for (File from : files) {
				File to = new File(toDir, from.getName());
				// A file is copied only when the target is absent or differs in length; a
				// same-size file with different content is left as it is.
				if (!to.exists() || to.length() != from.length()) {
					try {
						copyFile(from, to);
						if (chmod) {
							to.setReadable(true, false);
							to.setExecutable(true, false);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			// delete extra
			if (delete) {
				// The cleanup listing uses the same filter, so target files the filter rejects are
				// never deleted or chmodded.
				File[] toFiles = toDir.listFiles(filter);
				for (File file : toFiles) {
					if (!new File(srcDir, file.getName()).exists()) {
						file.delete();
					} else if (chmod) {
						file.setReadable(true, false);
						file.setExecutable(true, false);
					}
				}
			}
		} else {
			// A missing source makes the target directory go away as well.
			if (toDir.exists()) {
				toDir.delete();
			}
		}
	}
	
	public static String readStreamText(InputStream is) throws IOException {
		ByteArrayOutputStream sb = new ByteArrayOutputStream();
		byte[] bytes = new byte[4096];
		int len = 0;
		while ((len = is.read(bytes)) != -1) {
			sb.write(bytes, 0, len);
		}
		// Bytes are collected before decoding, so a multibyte character split across two 4096-byte
		// reads stays intact. toString decodes with the platform default charset.
		return sb.toString();
	}
	public static void copyStreamToFile(InputStream is, File dest) throws FileNotFoundException {
		if(!dest.getParentFile().exists()) {   
		   dest.getParentFile().mkdirs();
		}  
		// copyStream closes both streams, including this FileOutputStream and the caller's input,
		// so `is` must not be reused afterwards.
		copyStream(is, new FileOutputStream(dest));
	}
	
	public static void copyStream(InputStream is, OutputStream os) {
		BufferedInputStream bis = new BufferedInputStream(is);
		BufferedOutputStream bos = new BufferedOutputStream(os);
		byte[] buffer = new byte[5*1024];
		int bytes = 0;
		try {
			while ((bytes=bis.read(buffer)) != -1) {
				bos.write(buffer, 0, bytes);
			}
			bos.flush();
			bis.close();
			bos.close();
			// The raw streams are closed after their buffered wrappers; the caller's streams are
			// finished once this returns.
			os.close();
			is.close();
		} catch (IOException e) {
			throw FileUtils.<RuntimeException>sneakyThrow(e);
		}
	}

	public static void openInFileManager(Context ctx, String path) {
		try {
			// Throws when the file manager package is not installed, which jumps to the catch
			// before any intent is built.
			ctx.getPackageManager().getPackageInfo("com.meizu.filemanager", 0);
			Context filemgr = ctx.createPackageContext("com.meizu.filemanager", 
					Context.CONTEXT_IGNORE_SECURITY);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClassName(filemgr, "com.meizu.filemanager.managefile.FileManagerActivity");
			
			File f = new File(path);
			// The folder is created if missing, then passed as the init_directory extra.
			if (!f.exists()) f.mkdirs();
			intent.putExtra("init_directory", path);
			filemgr.startActivity(intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static String stripExtension(String filename) {
		if (filename != null && filename.length() > 0) {
			int pos = filename.lastIndexOf('.');
			// A found dot is always below the length, so any dot cuts there. "a.tar.gz" gives
			// "a.tar", ".bashrc" gives "", and a name without a dot comes back unchanged.
			if (pos > -1 && pos < filename.length()) {
				filename = filename.substring(0, pos);
			}
		}
		return filename;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
