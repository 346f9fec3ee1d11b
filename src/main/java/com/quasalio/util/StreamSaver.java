/*
 * Copies an input stream into a file in 4 KB chunks and returns whether the copy completed,
 * logging any failure through AppLogger.
 */
package com.quasalio.util;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class StreamSaver {
    public static boolean saveStream(InputStream in, String destFile) {
        // Returns false without opening the file; in that case the input stream is left open.
        if (in == null || TextUtils.isEmpty(destFile)) {
            return false;
        }
        BufferedInputStream originalStream = null;
        BufferedOutputStream destOut = null;
        byte data[] = new byte[4096];
        int count;
        try {
            originalStream = new BufferedInputStream(in);
            // FileOutputStream replaces any existing content of the file.
            destOut = new BufferedOutputStream(new FileOutputStream(destFile));
            // read returns -1 at end of stream, which ends the loop.
            while ((count = originalStream.read(data)) > 0) {
                destOut.write(data, 0, count);
            }
            destOut.flush();
            return true;
        } catch (Throwable e) {
            AppLogger.error("SaveError: " + e);
            return false;
        } finally {
            // Once past the guard, the caller's stream is closed on every path, so it cannot be
            // reused afterwards; a failed copy may leave a partial file.
            CollectionUtils.closeQuietly(originalStream);
            CollectionUtils.closeQuietly(in);
            CollectionUtils.closeQuietly(destOut);
        }
    }
}
