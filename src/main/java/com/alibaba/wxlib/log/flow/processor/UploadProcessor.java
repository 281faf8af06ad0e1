/*
 * Packs a folder of log files into one zip, using each file's path below the folder as its entry
 * name, and then saves or uploads that zip. process calls zip first, and an IOException there
 * fails the run with an I/O error before any upload is tried. After that, the upload address held
 * by LogUpload decides the outcome. With no address set, the run succeeds and the hint gives the
 * zip's full path. Otherwise a true from uploadFile succeeds with just the file name, and a false
 * fails with the path where the zip was left.
 */
package com.alibaba.wxlib.log.flow.processor;

import com.alibaba.mobileim.channel.flow.TaskProcessor;
import com.alibaba.wxlib.log.LogUpload;
import com.alibaba.wxlib.log.flow.ProcessResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The last step of a check run: packs the run's log folder into a zip file and sends it to the
 * log server ({@link LogUpload#sUploadUrl}); without one the zip stays on the phone and the
 * hint says where.
 */
public class UploadProcessor implements TaskProcessor {

    private final String mZipPath;
    private final String mLogFileRoot;

    public UploadProcessor(String zipPath, String logFileRoot) {
        mZipPath = zipPath;
        mLogFileRoot = logFileRoot;
    }

    @Override
    public ProcessResult process() {
        File root = new File(mLogFileRoot);
        File zip = new File(mZipPath);
        try {
            zip(root, zip);
        } catch (IOException e) {
            return ProcessResult.fail(ProcessResult.ERROR_IO, "日志打包失败", false,
                    new TipInfo("日志打包失败", String.valueOf(e.getMessage())));
        }
        if (LogUpload.sUploadUrl == null) {
            return ProcessResult.ok(new TipInfo("检测日志已保存", zip.getAbsolutePath()));
        }
        if (LogUpload.uploadFile(zip)) {
            return ProcessResult.ok(new TipInfo("检测日志已上传", zip.getName()));
        }
        return ProcessResult.fail(ProcessResult.ERROR_UPLOAD, "日志上传失败", false,
                new TipInfo("日志上传失败", "日志保存在" + zip.getAbsolutePath()));
    }

    /** packs the files under dir (with their relative paths) into zip */
    public static void zip(File dir, File zip) throws IOException {
        // Missing parent folders are created first, since FileOutputStream does not create them;
        // if that fails, it surfaces as the same IOException that process reports as a packing
        // failure.
        File parent = zip.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            // A root that is missing or is not a directory still yields a valid zip with no
            // entries, so process goes on to save or upload an empty archive.
            if (dir.isDirectory()) {
                add(out, dir, "");
            }
        } finally {
            // Closing in finally writes the zip's central directory and frees the file even when
            // adding an entry fails.
            out.close();
        }
    }

    private static void add(ZipOutputStream out, File dir, String prefix) throws IOException {
        // listFiles gives null for a folder that cannot be read, and that folder is then skipped
        // instead of failing the whole zip.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        byte[] buf = new byte[8192];
        for (File file : files) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                // Subfolders recurse with the prefix grown by the folder name and a slash, so
                // b.txt inside sub under the root becomes the entry sub/b.txt; folders get no
                // entries of their own.
                add(out, file, name + "/");
                continue;
            }
            out.putNextEntry(new ZipEntry(name));
            InputStream in = new FileInputStream(file);
            try {
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            out.closeEntry();
        }
    }

    @Override
    public String getTaskDesc() {
        return "上传日志";
    }
}
