/*
 * Reads one text file out of a zip archive. It opens the archive at the given path and walks its
 * entries in order. Each entry whose name contains the mask and whose declared size is positive is
 * read into a string, and a later match replaces an earlier one. On an I/O error it logs and
 * returns whatever result it had, starting from the empty string.
 */
package com.norletor.homescreen.utils;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class ZipUtils {
    private static final String TAG = "ZipUtils";

    private ZipUtils() {
    }

    static String getUnzippedStringFile(String zipFile, String fileMask) {
        String result = "";
        InputStream zis = null;
        try {
            zis = new ZipInputStream(new FileInputStream(zipFile));
            ZipInputStream zin = (ZipInputStream) zis;
            for (ZipEntry ze = zin.getNextEntry();
                 ze != null;
                 ze = zin.getNextEntry()) {
                // getSize() returns -1 when the size is not stored in the entry header, so such
                // entries are skipped even if their name matches.
                if ((ze.getName().contains(fileMask)) && (ze.getSize() > 0)) {
                    StringBuilder sb = new StringBuilder();
                    int c;
                    while ((c = zin.read()) != -1) {
                        // Each byte becomes one char with no charset decoding.
                        sb.append((char) c);
                    }
                    result = sb.toString();
                }
            }
            zin.closeEntry();
        } catch (IOException e) {
            Log.e(TAG, "getUnzippedStringFileException: " + e);
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

}
