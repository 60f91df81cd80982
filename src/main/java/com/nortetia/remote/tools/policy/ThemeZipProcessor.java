/*
 * Rewrites the desc.txt entry of a theme zip in place with zip4j. When the descriptor contains no
 * '#', a colour is taken from the top-left pixel of the first image entry, defaulting to #000000.
 * Every line starting with "p" or "c" becomes a "c" line with that colour appended. The result is
 * written to the cache directory and replaces the old entry, stored uncompressed. Returns true
 * whenever desc.txt exists, and false when it is absent or a zip or I/O error occurs.
 */
package com.nortetia.remote.tools.policy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nortetia.flyme.common.utils.ColorUtils;
import com.nortetia.flyme.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;

public class ThemeZipProcessor {
    private File zipFile;
    private Context context;

    public ThemeZipProcessor(Context context, File zipFile) {
        this.zipFile = zipFile;
        this.context = context;
    }

    public boolean rewriteDescriptor() {
        try {
            final ZipFile zip = new ZipFile(zipFile);
            FileHeader header = zip.getFileHeader("desc.txt");
            if (header != null) {
                InputStream is = zip.getInputStream(header);
                String desc = FileUtils.readStreamText(is);
                is.close();
                String color = "#000000";
                boolean hasColor = false;
                // Any '#' anywhere in the text counts as a colour already present, and the entry
                // is then left unchanged.
                if (!desc.contains("#")) {
                    List<FileHeader> fileHeaders = zip.getFileHeaders();
                    // Only the first image entry is used to pick the colour
                    for (FileHeader entry : fileHeaders) {
                        if (!entry.isDirectory()) {
                            String fileExtName = entry.getFileName().toLowerCase();
                            if ((fileExtName.endsWith(".png") || fileExtName.endsWith("jpg") || fileExtName.endsWith("bmp"))) {
                                Bitmap wallpaper = BitmapFactory.decodeStream(zip.getInputStream(entry));
                                if (wallpaper != null) {
                                    // If the image fails to decode, the default colour is kept,
                                    // and the loop still stops at this first image.
                                    color = ColorUtils.colorToHex(wallpaper.getPixel(0, 0), false);
                                }
                                break;
                            }
                        }
                    }
                } else {
                    hasColor = true;
                }

                if (!hasColor) {
                    // Splits on LF or CRLF, drops empty lines and rebuilds with CRLF. With the
                    // default colour, "p 12" becomes "c 12 #000000".
                    String[] lines = desc.split("[\r]?\n");
                    desc = "";
                    for (String line : lines) {
                        if (line.length() > 0) {
                            String value = line.substring(0, 1);
                            if (value.equals("p") || value.equals("c")) {
                                desc += ("c" + line.substring(1) + " " + color + "\r\n");
                            } else {
                                desc += (line + "\r\n");
                            }
                        }
                    }
                    // A fixed cache file is reused and overwritten on each call.
                    FileUtils.writeText(new File(context.getCacheDir(), "desc.txt"), desc);
                    zip.removeFile(header);
                    ZipParameters zipParameters = new ZipParameters();
                    zipParameters.setCompressionLevel(1);
                    // Method 0 is zip4j's stored, uncompressed mode, and the entry keeps the name
                    // desc.txt.
                    zipParameters.setCompressionMethod(0);
                    zipParameters.setFileNameInZip("desc.txt");
                    zip.addFile(new File(context.getCacheDir(), "desc.txt"), zipParameters);
                }
                // True is returned whether or not a rewrite happened, as long as desc.txt was
                // found.
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ZipException e) {
            e.printStackTrace();
        }
        return false;
    }
}
