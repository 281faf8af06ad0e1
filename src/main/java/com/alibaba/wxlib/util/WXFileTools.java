/*
 * Byte transfers between streams go through the private copy loop with an 8 KB buffer. Streams
 * opened here are released in finally blocks through the private close, which ignores close
 * errors. Write helpers create missing parent folders first, and any existing target file is
 * replaced. Most failures come back as false or null instead of exceptions; unZipFile throws
 * IOException and checkEntryName throws SecurityException. Streams the caller passes in are read
 * but not closed here.
 */
package com.alibaba.wxlib.util;

import android.content.Context;
import android.os.Environment;

import com.alibaba.mobileim.channel.util.WxLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers: reading and writing files and objects, copying, unzipping.
 */
public class WXFileTools {

    private static final String TAG = "WXFileTools";

    /**
     * True only when the external storage state is MEDIA_MOUNTED, meaning it is readable and
     * writable; a read-only mount counts as unavailable.
     */
    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getAppPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Uses megabytes from 1 MiB up and kilobytes below, with one decimal and a dot separator from
     * Locale.US: 1572864 gives "1.5M", 1536 gives "1.5K" and 500 gives "0.5K".
     */
    public static String bytes2KOrM(long bytes) {
        if (bytes >= 1024 * 1024) {
            return String.format(Locale.US, "%.1fM", bytes / (1024f * 1024f));
        }
        return String.format(Locale.US, "%.1fK", bytes / 1024f);
    }

    /**
     * Returns an open stream that the caller must close, or null when the file is missing or can't
     * be opened.
     */
    public static InputStream readFile(String path) {
        try {
            return new FileInputStream(path);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Reads the whole file into memory and decodes it as UTF-8. Returns null when the file can't
     * be opened or reading fails, and closes the stream in both cases.
     */
    public static String readTextFile(String path) {
        InputStream in = readFile(path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            WxLog.w(TAG, e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Deserializes the first object in the file. Any failure gives null without logging, including
     * a missing file, a bad stream header or an unknown class.
     */
    public static Object readObject(String path) {
        ObjectInputStream in = null;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(path);
            in = new ObjectInputStream(fin);
            return in.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            // The object stream is closed first. Closing fin afterwards also covers the case where
            // the ObjectInputStream constructor threw and in stayed null.
            close(in);
            close(fin);
        }
    }

    /**
     * Serializes object into dir/fileName. An object that isn't Serializable raises
     * NotSerializableException, which is an IOException, so the method returns false.
     */
    public static boolean writeObject(String dir, String fileName, Object object) {
        new File(dir).mkdirs();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(new File(dir, fileName)));
            out.writeObject(object);
            return true;
        } catch (IOException e) {
            WxLog.w(TAG, e);
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Writes data as the whole content of dir/fileName.
     */
    public static boolean writeFile(String dir, String fileName, byte[] data) {
        new File(dir).mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, fileName));
            out.write(data);
            return true;
        } catch (IOException e) {
            WxLog.w(TAG, e);
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Copies in to path until the end of the stream; the caller keeps ownership of in. A bare file
     * name has no parent, so no folders are created and the path resolves against the working
     * directory.
     */
    public static boolean saveFile(InputStream in, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            copy(in, out);
            return true;
        } catch (IOException e) {
            WxLog.w(TAG, e);
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Returns the File even when createNewFile failed or found the file already there, so the
     * result doesn't show whether the file exists.
     */
    public static File createSDFile(String path) {
        File file = new File(path);
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
        } catch (IOException e) {
            WxLog.w(TAG, e);
        }
        return file;
    }

    /**
     * Creates path and an empty path/fileName, then fills it from input. Returns null when the
     * copy fails; the file created first may remain.
     */
    public static File write2SDFromInput(String path, String fileName, InputStream input) {
        new File(path).mkdirs();
        File file = createSDFile(path + File.separator + fileName);
        return saveFile(input, file.getAbsolutePath()) ? file : null;
    }

    /**
     * Copies the bytes of src to dst and creates dst's parent folders. Returns false on any
     * IOException, such as a missing src.
     */
    public static boolean copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            if (dst.getParentFile() != null) {
                dst.getParentFile().mkdirs();
            }
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            copy(in, out);
            return true;
        } catch (IOException e) {
            WxLog.w(TAG, e);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Recursively copies the contents of src into dst. Returns false at once when src can't be
     * listed, for example when it is not a directory.
     */
    public static boolean copyDirectory(File src, File dst) {
        File[] files = src.listFiles();
        if (files == null) {
            return false;
        }
        dst.mkdirs();
        boolean ok = true;
        for (File file : files) {
            File target = new File(dst, file.getName());
            // &= does not short-circuit, so a failed entry doesn't stop the rest. The result is
            // true only if every entry copied.
            ok &= file.isDirectory() ? copyDirectory(file, target) : copyFile(file, target);
        }
        return ok;
    }

    /**
     * Deletes depth-first, because File.delete removes only empty directories. The result reflects
     * only the top entry: it is false for null, for a missing file, or when that entry still can't
     * be deleted.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static String checkDirectoryPath(String path) {
        // Adds the platform separator once: "a/b" becomes "a/b/", and "a/b/" is returned
        // unchanged.
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    /**
     * A zip entry may not climb out of the target folder.
     */
    public static String checkEntryName(String entry) {
        // Throws for a name that contains "../" or "..\\"; every other name is returned as it is.
        if (entry.contains("../") || entry.contains("..\\")) {
            throw new SecurityException("bad zip entry: " + entry);
        }
        return entry;
    }

    /**
     * Extracts every entry under dir and returns the regular files written, in archive order;
     * directory entries are created but not listed. Files already written stay in place when an
     * exception stops the loop.
     */
    public static ArrayList<File> unZipFile(File zip, String dir) throws IOException {
        ArrayList<File> files = new ArrayList<File>();
        String base = checkDirectoryPath(dir);
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // base already ends with a separator, so the entry name is appended directly.
                File file = new File(base + checkEntryName(entry.getName()));
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created here as well because an archive need not list a
                // directory entry before the files inside it.
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                OutputStream out = new FileOutputStream(file);
                try {
                    // copy stops at the end of the current entry, since ZipInputStream.read
                    // returns -1 there. getNextEntry then moves on, so only the per-entry output
                    // is closed inside the loop.
                    copy(in, out);
                } finally {
                    out.close();
                }
                files.add(file);
            }
        } finally {
            in.close();
        }
        return files;
    }

    /**
     * Moves bytes until read returns -1 at the end of the stream. Neither stream is flushed or
     * closed here.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    /**
     * A close that accepts null and ignores IOException, so a finally block can release several
     * streams without one failure skipping the rest.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
