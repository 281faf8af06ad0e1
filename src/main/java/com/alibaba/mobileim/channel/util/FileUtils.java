/*
 * File helpers for copying files, and for deleting and measuring the storage base directory.
 * clearCache and getCacheSize hand their work to WXThreadPoolMgr.doAsyncRun and report through the
 * callback from inside that Runnable. They rely on the recursive deleteFile and getDirSize.
 * Deletion goes through deleteFileSafely, which renames each entry before deleting it.
 */
package com.alibaba.mobileim.channel.util;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils
{
  private static final String TAG = "FileUtils";

  /**
   * Creates dst if it is absent, then copies in 1 KB chunks, overwriting any existing content. Any
   * IOException makes the result false, and both streams are closed in finally.
   */
  public static boolean copyFile(File src, File dst)
  {
    boolean ret = true;
    FileInputStream in = null;
    FileOutputStream out = null;
    try
    {
      dst.createNewFile();
      in = new FileInputStream(src);
      if (in != null) {
        out = new FileOutputStream(dst);
        int c;
        byte[] b = new byte[1024];
        while ((c = in.read(b)) != -1) {
          out.write(b, 0, c);
        }
        out.flush();
      }else {
         ret = false;
      }
    }
    catch (IOException e)
    {
      ret = false;
      WxLog.e("WxException", e.getMessage(), e);
    } finally {
      if (in != null) {
        try {
           in.close();
        } catch (IOException e) {
           WxLog.e("WxException", e.getMessage(), e);
        }
      }
      if (out != null)
        try {
           out.close();
        } catch (IOException e) {
           WxLog.e("WxException", e.getMessage(), e);
        }
    }
    return ret;
  }

  public static void clearCache(final IWxCallback callback)
  {
    final File file = new File(StorageConstant.getBasePath());
    WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable()
    {
      public void run() {
         FileUtils.deleteFile(file);
         // onSuccess is called with no arguments, whatever deleteFile returned.
         if (callback != null)
           callback.onSuccess(new Object[0]);
      }
     });
  }

 /**
  * Children are deleted recursively but their results are ignored; the return value says whether
  * dir itself was removed.
  */
 @Deprecated
  public static boolean deleteDir(File dir)
  {
    boolean flag = false;
    if (dir.isDirectory())
    {
      String[] children = dir.list();
      if ((children == null) || (children.length == 0)) {
         dir.delete();
         flag = true;
      }else {
         for (int i = 0; i < children.length; ++i) {
           deleteDir(new File(dir, children[i]));
         }
         flag = dir.delete();
      }
    }
    else {
       flag = dir.delete();
    }
    return flag;
  }

  /**
   * Returns true for a path that is neither a file nor a directory, such as one that does not
   * exist. Child results are ignored, so only the top entry's deletion is reported.
   */
  public static boolean deleteFile(File file)
  {
    boolean delete = true;
    if (file.isFile()) {
       delete = deleteFileSafely(file);
    }else if (file.isDirectory()) {
      File[] allFiles = file.listFiles();
      if ((allFiles == null) || (allFiles.length == 0)) {
         delete = deleteFileSafely(file);
      }else {
         for (int i = 0; i < allFiles.length; ++i) {
           deleteFile(allFiles[i]);
         }
         delete = deleteFileSafely(file);
      }
    }
    return delete;
  }

  public static boolean deleteFileSafely(File file)
  {
    boolean isSucceed = false;
    if (file != null) {
      // The entry is first renamed to a sibling named by the current time in milliseconds. Success
      // is whatever deleting that renamed path returns.
      String tmpPath = file.getParent() + File.separator + System.currentTimeMillis();
      File tmp = new File(tmpPath);
      file.renameTo(tmp);
      isSucceed = tmp.delete();
    }
    return isSucceed;
  }

  public static void getCacheSize(final IWxCallback callback)
  {
    final File file = new File(StorageConstant.getBasePath());
    WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable()
    {
      public void run() {
         double cacheSize = FileUtils.getDirSize(file);
         // The size is sent as a Double holding the total bytes.
         if (callback != null)
           callback.onSuccess(new Object[] { Double.valueOf(cacheSize) });
      }
     });
  }

  /**
   * Sums file lengths recursively. A missing path is logged and counts as zero, and a directory
   * whose listing is null adds nothing.
   */
  private static double getDirSize(File file)
  {
    double size = 0.0D;
    if (file.exists())
    {
      if (file.isDirectory())
      {
        File[] children = file.listFiles();
        if (children != null)
          for (File f : children)
            size += getDirSize(f);
      }
      else
      {
        size = file.length();
      }
    } else {
       WxLog.v("FileUtils", "文件或者文件夹不存在，请检查路径是否正确！");
      size = 0.0D;
    }

    return size;
  }
}
