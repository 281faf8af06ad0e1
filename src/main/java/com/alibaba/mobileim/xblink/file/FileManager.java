/*
 * Provides the file operations of the offline packages. copyFile is the primitive: copyDir and
 * unzip both write through it. unzipAppByDir builds on unzip to turn an app folder's package zip
 * into a folder named after it. getAppDirs lists candidate app folders, and deleteDir removes
 * trees. Failures are reported as false or null rather than thrown.
 */
package com.alibaba.mobileim.xblink.file;

import com.alibaba.mobileim.xblink.offlinepackage.zipapp.utils.ZipAppConstants;
import com.alibaba.mobileim.xblink.util.TaoLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File work of the offline packages: copying, unzipping and finding package folders.
 */
public class FileManager {

    private static final String TAG = "FileManager";

    /**
     * The input stream is left open, because unzip passes its ZipInputStream and must go on
     * reading later entries. Closing it is the caller's job.
     */
    public static boolean copyFile(InputStream in, File target) {
        if (in == null || target == null) {
            return false;
        }
        File dir = target.getParentFile();
        // Missing parent folders are created first, so a target deep inside a new tree can be
        // written.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // True means every byte read was written. A failed write leaves a partial file at
            // target.
            return true;
        } catch (IOException e) {
            TaoLog.e(TAG, "copyFile " + target + ": " + e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // written already
                }
            }
        }
    }

    /**
     * Copies from into to recursively. The first failure returns false at once, and anything
     * already copied stays. A from that is not a readable folder gives false before anything is
     * created.
     */
    public static boolean copyDir(File from, File to) {
        File[] files = from.listFiles();
        if (files == null) {
            return false;
        }
        to.mkdirs();
        for (File f : files) {
            File target = new File(to, f.getName());
            if (f.isDirectory()) {
                if (!copyDir(f, target)) {
                    return false;
                }
            } else {
                java.io.FileInputStream in = null;
                try {
                    in = new java.io.FileInputStream(f);
                    if (!copyFile(in, target)) {
                        return false;
                    }
                } catch (IOException e) {
                    return false;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            // read already
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Unzips the stream into dir; entries that would leave dir are refused.
     */
    public static boolean unzip(InputStream in, String dir) {
        if (in == null || dir == null) {
            return false;
        }
        File root = new File(dir);
        root.mkdirs();
        ZipInputStream zin = new ZipInputStream(in);
        try {
            // The separator is appended so that a sibling folder sharing the prefix cannot pass.
            // For example, with root /a/app, the path /a/app2/x does not start with "/a/app/".
            String rootPath = root.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                // An entry such as "../x" resolves outside root and stops the whole unzip with
                // false. Entries extracted before it stay on disk.
                if (!target.getCanonicalPath().startsWith(rootPath)) {
                    TaoLog.w(TAG, "zip entry outside target: " + entry.getName());
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else if (!copyFile(zin, target)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            TaoLog.e(TAG, "unzip: " + e);
            return false;
        } finally {
            try {
                // Closing the ZipInputStream also closes the stream passed in.
                zin.close();
            } catch (IOException e) {
                // read already
            }
        }
    }

    /**
     * The app folders under the apps root.
     */
    public static List<File> getAppDirs(String rootPath) {
        // A root that is missing or not a folder yields an empty list, not null.
        List<File> dirs = new ArrayList<File>();
        File[] files = new File(rootPath).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    dirs.add(f);
                }
            }
        }
        return dirs;
    }

    /**
     * Unzips the package zip of an app folder (named after its version) into a folder of that
     * name and returns it; a folder that already holds its app.config is returned as it is.
     */
    public static String unzipAppByDir(File appDir) {
        File[] files = appDir.listFiles();
        if (files == null) {
            return null;
        }
        // Only the first .zip found is used. For example, "1.0.3.zip" is unzipped into the folder
        // "1.0.3" beside it.
        for (File f : files) {
            if (f.isFile() && f.getName().endsWith(".zip")) {
                String name = f.getName().substring(0, f.getName().length() - 4);
                File target = new File(appDir, name);
                java.io.FileInputStream in = null;
                try {
                    in = new java.io.FileInputStream(f);
                    if (!unzip(in, target.getAbsolutePath())) {
                        return null;
                    }
                } catch (IOException e) {
                    return null;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            // read already
                        }
                    }
                }
                // The zip is deleted only after a successful unzip, so a failed one can be
                // retried. The deletion result is not checked.
                f.delete();
                return target.getAbsolutePath();
            }
        }
        // With no zip present, the folder itself counts as unpacked when
        // ZipAppConstants.APP_CONFIG is a file directly inside it.
        if (new File(appDir, ZipAppConstants.APP_CONFIG).isFile()) {
            return appDir.getAbsolutePath();
        }
        return null;
    }

    /**
     * Deletes children depth first, because a folder can only be removed once it is empty. With
     * deleteSelf false, dir is emptied but kept. Delete results are ignored.
     */
    public static void deleteDir(File dir, boolean deleteSelf) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDir(f, true);
                } else {
                    f.delete();
                }
            }
        }
        if (deleteSelf) {
            dir.delete();
        }
    }
}
