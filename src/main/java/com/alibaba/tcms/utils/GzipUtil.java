/*
 * Helpers that gzip or gunzip whole files or in-memory arrays through one shared 8 KB copy loop.
 * The file methods log and return false on failure, while the array methods throw IOException to
 * the caller.
 */
package com.alibaba.tcms.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip for files and byte arrays.
 */
public class GzipUtil {

    private static final String TAG = "GzipUtil";

    /** writes source gzipped into target; false (and no target) on failure */
    public static boolean compress(File source, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new GZIPOutputStream(new FileOutputStream(target));
            copy(in, out);
            // Closing inside the try writes the gzip trailer, and a close failure lands in the
            // catch. Nulling out keeps finally from closing it again.
            out.close();
            out = null;
            return true;
        } catch (IOException e) {
            PushLog.e(TAG, "compress " + source, e);
            // The half-written stream is closed before the target is deleted.
            close(out);
            out = null;
            target.delete();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /** writes the gzipped source back as target; false on failure */
    public static boolean decompress(File source, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new GZIPInputStream(new FileInputStream(source));
            out = new FileOutputStream(target);
            copy(in, out);
            return true;
        } catch (IOException e) {
            PushLog.e(TAG, "decompress " + source, e);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(bos);
        out.write(data);
        // The trailer is written only on close, so it must come before toByteArray.
        out.close();
        return bos.toByteArray();
    }

    public static byte[] decompress(byte[] data) throws IOException {
        // Throws IOException when data lacks a gzip header.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        copy(in, bos);
        in.close();
        return bos.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // Copies until read returns -1 at end of stream.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    /**
     * Close errors are ignored so that cleanup never hides the original result.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
