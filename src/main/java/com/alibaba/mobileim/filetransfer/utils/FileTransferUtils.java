/*
 * Helpers for file-transfer downloads. They build a download's local path as filetransfer/dir/cnt
 * under the app storage directory and keep the file name inside it. They also derive a download's
 * state from whether the file and its companion ".finished" marker exist. The path helpers chain:
 * getFileDownloadStatus calls getFileTransferFilePath, which calls getDownloadFileDirectory, so
 * even asking for a status can create directories.
 */
package com.alibaba.mobileim.filetransfer.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.itf.mimsc.FileTransferMsg;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.sdk.android.filetransfer.R;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.util.WXFileTools;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

public class FileTransferUtils {
    public static final String FILE_TRANSFER_DIR = "filetransfer";

    /**
     * 2:文件未下载状态;3：下载完成状态;4:下载新建文件状态
     *
     * @param filename 文件名
     */
    public static int getFileDownloadStatus(String filename,String cnt,String dir) {
        String filePath = getFileTransferFilePath(filename,cnt,dir);
        String destFileDownloadSuccessTagFile = getDestFileDownloadSuccessTagFile(filePath);
        // A null path (empty name or a name leaving the directory) falls through to 2, as does a
        // missing file. Only the marker file separates a finished download (3) from one still
        // being written (4).
        if (filePath != null && new File(filePath).exists() && destFileDownloadSuccessTagFile != null && new File(destFileDownloadSuccessTagFile).exists()) {//3：下载完成状态
            return 3;
        } else if (filePath != null && new File(filePath).exists() && destFileDownloadSuccessTagFile != null && !new File(destFileDownloadSuccessTagFile).exists()) {//4:下载新建文件状态
            return 4;
        } else {
            return 2;
        }
    }
    /**
     * The marker sits beside the download, e.g. /x/a.pdf gets /x/a.pdf.finished; null in gives
     * null out.
     */
    public static String getDestFileDownloadSuccessTagFile(String destFile) {
        return destFile != null ? destFile + ".finished" : null;

    }
    public static boolean fileExist(String filePath) {
        if (filePath == null) {
            return false;
        }
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Nothing to delete (null or absent path) counts as success; false comes only from a failed
     * WXFileTools.deleteFile.
     */
    public static boolean delDir(String dirPath) {
        if (dirPath != null) {
            File dirFile = new File(dirPath);
            if (dirFile.exists()) {
                if (!WXFileTools.deleteFile(dirFile)) {
                    return false;
                }
            }
        }
        return true;
    }
    public static boolean mkDirsIfNotExists(String dirPath) {
        if (dirPath != null) {
            File dirFile = new File(dirPath);
            if (dirFile.exists()) {
                return true;
            }
            if (dirFile.mkdirs()) {
                return true;
            }
        }
        return false;
    }
    public static String getFileTransferFilePath(String fileName,String cnt,String dir) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        String parentDir = getDownloadFileDirectory(cnt,dir);
        if (!TextUtils.isEmpty(parentDir)) {
            // Canonical resolution rejects names that climb out of the directory, e.g. "../x"
            // resolves outside it and yields null.
            if (!isInsideDirectory(new File(parentDir), new File(parentDir, fileName))) {
                return null;
            }
            return parentDir + File.separator + fileName;
        }
        return null;
    }

    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // The trailing separator stops a sibling with the same prefix from matching, e.g.
            // /a/b2/f is not inside /a/b. An IOException counts as outside.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Missing directories along the path are created, but the absolute path is returned whether or
     * not creation succeeded.
     */
    public static String getDownloadFileDirectory(String cnt,String dir) {
        File storgeFilePath = new File(StorageConstant.getFilePath());
        if (storgeFilePath == null) {
            return null;
        } else {

            File ftParentPath = new File(storgeFilePath, FILE_TRANSFER_DIR);
             File cntParentPath = new File(ftParentPath,dir);
            if (!cntParentPath.exists()) {
                if (!cntParentPath.mkdirs()) {

                }
            }
            File downloadPath = new File(cntParentPath, cnt);
            if (!downloadPath.exists()) {
                if (!downloadPath.mkdirs()) {

                }
            }
            return downloadPath.getAbsolutePath();
        }
    }

    public static boolean check(FileTransferMsg msg) {
        return msg != null && !TextUtils.isEmpty(msg.getLongUserId()) && msg.getNodeId() > 0;
    }

    /**
     * Picks the largest unit reaching 1, each with its own decimal scale. GB and MB truncate,
     * while KB rounds up so a tiny nonzero size still shows a KB value. E.g. 1536 bytes with
     * numberOfKB 1 is under 1 MB, then 1.5 gives "1.5KB".
     */
    public static String bytes2KOrM(long size, int numberOfKB, int numberOfMB, int numberOfGB) {
        String result = "";
        BigDecimal sizeBD = new BigDecimal(size);
        BigDecimal GB = new BigDecimal(1024 * 1024 * 1024);
        float p1 = sizeBD.divide(GB, numberOfGB, BigDecimal.ROUND_DOWN)
                .floatValue();

        if (p1 >= 1) {
            result = p1 + "GB";
        } else {
            BigDecimal MB = new BigDecimal(1024 * 1024);
            float p2 = sizeBD.divide(MB, numberOfMB, BigDecimal.ROUND_DOWN)
                    .floatValue();
            if (p2 >= 1) {
                result = p2 + "MB";
            } else {
                BigDecimal KB = new BigDecimal(1024);
                float p3 = sizeBD.divide(KB, numberOfKB,
                        BigDecimal.ROUND_UP).floatValue();

                result = p3 + "KB";
            }
        }
        return result;
    }

    public static String getDownloadKey(String conversationCode, String  dowloadUrl) {
        // Plain concatenation with no separator; a null part becomes the text "null".
        return conversationCode + dowloadUrl;
    }

    /**
     * 返回true表示空间不够，返回false表示空间足够
     */
    public static boolean noSpace(Context context) {
        // Without a context no toast can be shown, so the check is skipped and space is reported
        // as enough.
        if (context == null) {
            return false;
        }
        long leftSpace = IMUtil.getSDFreeSize();
        // Negative free sizes count as enough; only 0 up to below 2 shows the toast and returns
        // true.
        if (leftSpace >= 0 && leftSpace < 2) {
            IMNotificationUtils.getInstance().showToast(R.string.ft_space_not_enough_clear_and_re_download, context);

            return true;
        } else {
            return false;
        }
    }
}
