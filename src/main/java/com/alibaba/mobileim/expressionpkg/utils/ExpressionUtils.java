/*
 * Resolves, checks and unpacks downloaded expression packages on external app storage, laid out as
 * expression/<uid>/<shopId>/ with preview and dynamic subfolders and a JSON config file. The path
 * helpers chain: getDownloadCacheDirectory gives the per-user base, getExpressionPkgDir appends
 * the shop id, and the preview and dynamic helpers append subfolder and file id, then probe a
 * fixed list of image extensions. getLocalExpressions parses the config into Expression objects
 * and returns them only when every named entry has both images on disk. unzip extracts an archive
 * into a directory and refuses entries that resolve outside it.
 */
package com.alibaba.mobileim.expressionpkg.utils;

import android.text.TextUtils;

import com.alibaba.mobileim.expressionpkg.base.domain.model.Expression;
import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.WXFileTools;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表情包工具类
 * 
 */
public class ExpressionUtils {

  /** 表情包根目录 ../expression/ */
  public static final String EXPRESSION_DIR = "expression";

  /** 表情包根目录下动态表情所在目录 ../this/dynamic/ */
  public static final String EXPRESSION_DYNAMIC_DIR = "dynamic";

  /** 表情包根目录下预览图所在目录 ../this/preview/ */
  public static final String EXPRESSION_PREVIEW_DIR = "preview";

  /** 表情包根目录下的表情包信息配置文件../this/predynmap.txt **/
  public static final String EXPRESSION_CONFIG_FILE = "predynmap.txt";

  /**
   * 表情包是否已就绪（表情包所在目录是否存在）
   * 
   * @param expressionPkg
   *          表情包
   */
  public static boolean isPkgDone(ExpressionPkg expressionPkg) {
    // getExpressionPkgDir returns null when the package fails check or external storage is
    // unavailable. It also creates the per-user folder as a side effect, so only the shop-id
    // folder is really tested here.
    String exPkgDir = getExpressionPkgDir(expressionPkg);
    return exPkgDir != null && new File(exPkgDir).exists();
  }

  /**
   * 解压文件到指定目录下
   * 
   * @param zipFile
   * @param directoryTo
   * @return
   */
  public static boolean unzip(ZipFile zipFile, String directoryTo) {
    // A null or empty archive, or an empty target, returns false without touching disk.
    if (zipFile != null && zipFile.size() != 0 && !TextUtils.isEmpty(directoryTo)) {
      if (!mkDirsIfNotExists(directoryTo)) {
        return false;
      }
      boolean bSuccess = false;
      try {
        Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zipFile.entries();
        if (entries == null) {
          return false;
        }
        // The target is resolved once so each entry can be compared against it. Canonical
        // resolution removes "." and ".." segments.
        String canonicalDir = new File(directoryTo).getCanonicalPath();
        while (entries.hasMoreElements()) {
          ZipEntry zipEntry = entries.nextElement();
          if (zipEntry == null)
            continue;

          // 防止压缩条目通过 "../" 等路径写到目标目录之外
          String canonicalEntry = new File(directoryTo, zipEntry.getName()).getCanonicalPath();
          // Example with target /a/b: entry "../c" resolves to /a/c and aborts, while "x/y" gives
          // /a/b/x/y and passes. Requiring a separator after the prefix also rejects a sibling
          // such as /a/bc. Files written before an abort stay on disk.
          if (!canonicalEntry.equals(canonicalDir)
              && !canonicalEntry.startsWith(canonicalDir + File.separator)) {
            return false;
          }

          if (zipEntry.isDirectory()) {
            if (mkDirsIfNotExists(directoryTo + File.separator + zipEntry.getName()) == false)
              return false;
          } else {
            // Built from the raw entry name, which the check above has just confirmed stays inside
            // the target.
            String fileName = directoryTo + File.separator + zipEntry.getName();
            InputStream is = zipFile.getInputStream(zipEntry);
            bSuccess = WXFileTools.saveFile(is, fileName);
            // The stream is closed whether or not the save worked, and close errors are ignored so
            // a save result is not masked.
            try {
              if (is != null)
                is.close();
            } catch (Exception ex) {
            }
            if (bSuccess == false)
              return false;
          }
        }
        // Reached only after every entry was written or created.
        return true;
      } catch (Exception ex) {
      }
    }
    // Reached for invalid arguments or any exception, including canonical path or I/O failures.
    return false;
  }

  /**
   * 文件是否存在
   * 
   * @param file
   * @return
   */
  public static boolean fileExist(String file) {
    return file == null ? false : new File(file).exists();
  }

  /**
   * 删除目表下所有文件
   * 
   * @param dir
   * @return
   */
  public static boolean delDir(String dir) {
    if (dir != null) {
      File file = new File(dir);
      if (file.exists()) {
        return WXFileTools.deleteFile(file);
      }
    }
    // A null or absent directory counts as deleted, so a second call on the same path still
    // reports success.
    return true;
  }

  /**
   * 创建目录，会创建目录的各级上级目录
   * 
   * @param dir
   * @return
   */
  public static boolean mkDirsIfNotExists(String dir) {
    if (dir != null) {
      File file = new File(dir);
      // Any existing path returns true, whether it is a directory or a regular file.
      return file.exists() ? true : file.mkdirs();
    }
    return false;
  }

  /**
   * 获取表情包存放目录
   * 
   * @param expressionPkg
   * @return
   */
  public static String getExpressionPkgDir(ExpressionPkg expressionPkg) {
    if (!check(expressionPkg)) {
      return null;
    }
    return getExpressionPkgDir(expressionPkg.getShopId(), expressionPkg.getUserId());
  }

  /**
   * 获取表情包存放目录
   * 
   * @param shopId
   * @param uid
   * @return
   */
  public static String getExpressionPkgDir(long shopId, String uid) {
    // A non-positive shopId gives null. Example: shopId 123 and uid "u1" give
    // <externalFiles>/expression/u1/123.
    if (shopId > 0) {
      String expBase = getDownloadCacheDirectory(uid);
      if (!TextUtils.isEmpty(expBase)) {
        return expBase + File.separator + shopId;
      }
    }
    return null;
  }

  /**
   * 获取表情预览图的全路径
   * 
   * @param shopId
   * @param uid
   * @param fileId
   * @return
   */
  public static String getExpressionPreviewPath(long shopId, String uid, String fileId) {
    if (shopId > 0 && !TextUtils.isEmpty(fileId)) {
      String expPkgDir = getExpressionPkgDir(shopId, uid);
      if (expPkgDir != null) {
        // Example: fileId "smile" probes .../123/preview/smile.jpg, then .jpeg, .png and .webp.
        return getPreviewPathByName(expPkgDir + File.separator + EXPRESSION_PREVIEW_DIR
            + File.separator + fileId);
      }
    }
    return null;
  }

  /**
   * 获取动态表情的全路径
   * 
   * @param shopId
   * @param uid
   * @param fileId
   * @return
   */
  public static String getExpressionDynamicPath(long shopId, String uid, String fileId) {
    if (shopId > 0 && !TextUtils.isEmpty(fileId)) {
      String expPkgDir = getExpressionPkgDir(shopId, uid);
      if (expPkgDir != null) {
        return getDynamicPathByName(expPkgDir + File.separator + EXPRESSION_DYNAMIC_DIR
            + File.separator + fileId);
      }
    }
    return null;
  }

  /**
   * 由于动态表情不同的文件有不同的后缀，所以需要在动态表情的全路径确定之后查找到同名文件（除后缀外）的全路径
   * 
   * @param dynamicBase
   *          动态表情目录全路径（包含目录路径和文件名字，不包含后缀）
   * @return 查找到的动态文件的全路径
   */
  public static String getDynamicPathByName(String dynamicBase) {
    if (dynamicBase != null) {
      String tempFile = null;
      // Probe order decides ties: if both smile.gif and smile.png exist, the gif is returned. The
      // default branch is never reached for i in 0..4.
      for (int i = 0; i < 5; i++) {
        switch (i) {
        case 0:
          tempFile = dynamicBase + ".gif";
          break;
        case 1:
          tempFile = dynamicBase + ".jpg";
          break;
        case 2:
          tempFile = dynamicBase + ".png";
          break;
        case 3:
          tempFile = dynamicBase + ".jpeg";
          break;
        case 4:
          tempFile = dynamicBase + ".webp";
          break;
        default:
          tempFile = null;
          break;
        }
        if (tempFile != null && new File(tempFile).exists()) {
          return tempFile;
        }
      }
    }
    return null;
  }

  /**
   * 由于预览图不同的文件有不同的后缀，所以需要在预览图的全路径确定之后查找到同名文件（除后缀外）的全路径
   * 
   * @param previewBase
   *          预览图目录全路径（包含目录路径和文件名字等，不包含后缀）
   * @return 查找到的预览图文件的全路径
   */
  public static String getPreviewPathByName(String previewBase) {
    if (previewBase != null) {
      String tempFile = null;
      // The preview list has no gif and tries jpg first, so a preview stored only as gif is never
      // found.
      for (int i = 0; i < 4; i++) {
        switch (i) {
        case 0:
          tempFile = previewBase + ".jpg";
          break;
        case 1:
          tempFile = previewBase + ".jpeg";
          break;
        case 2:
          tempFile = previewBase + ".png";
          break;
        case 3:
          tempFile = previewBase + ".webp";
          break;
        default:
          tempFile = null;
          break;
        }
        if (tempFile != null && new File(tempFile).exists()) {
          return tempFile;
        }
      }
    }
    return null;
  }

  /**
   * 获取本地可用的表情（完整可用）
   * 
   * @param shopId
   * @param uid
   * @return
   */
  public static List<Expression> getLocalExpressions(long shopId, String uid) {
    String resourceBase = getExpressionPkgDir(shopId, uid);
    if (resourceBase == null)
      return null;
    String configFile = resourceBase + File.separator + EXPRESSION_CONFIG_FILE;
    // A missing or empty config returns null.
    String configContent = WXFileTools.readTextFile(configFile);
    if (TextUtils.isEmpty(configContent)) {
      return null;
    }
    List<Expression> expressions = new ArrayList<Expression>();
    try {
      // The config must be a JSON array of objects. A non-object element makes getJSONObject
      // throw, which discards the whole list.
      JSONArray configEls = new JSONArray(configContent);
      if (configEls != null && configEls.length() != 0) {
        JSONObject o;
        Expression expression;
        for (int i = 0, len = configEls.length(); i < len; i++) {
          expression = new Expression();
          o = configEls.getJSONObject(i);
          String dynamicUrl = o.optString("dynamic_url");
          // Type, md5, height and width are all derived from dynamic_url by the Utils helpers, not
          // read from the config.
          expression.setMineType(Utils.safeGetSuffix(dynamicUrl));
          expression.setMd5(Utils.safeGetMd5(dynamicUrl));
          expression.setHeight(Utils.safeGetHeight(dynamicUrl));
          expression.setWidth(Utils.safeGetWidth(dynamicUrl));
          // The modify time is the load time, so it changes on every call.
          expression.setModifyTime(System.currentTimeMillis());
          expression.setRoamStatus(2);
          expression.setName(o.optString("name"));
          expression.setDescription(o.optString("desc"));
          expression.setPreviewPath(o.optString("preview_url"));
          expression.setDynamicPath(dynamicUrl);

          expressions.add(expression);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
      // On a JSON error, the package is treated as unusable and no list is returned.
      return null;
    }
    // 检查每个表情的预览图和动态图是否都存在，缺少任何一个则认为表情包未就绪
    if (expressions != null && expressions.size() != 0) {
      for (Expression expression : expressions) {
        // Entries without a name skip the file check yet stay in the returned list, with no pid
        // set.
        if (expression == null || TextUtils.isEmpty(expression.getName()))
          continue;
        String previewPath = getPreviewPathByName(resourceBase + File.separator
            + EXPRESSION_PREVIEW_DIR + File.separator + expression.getName());
        String dynamicPath = getDynamicPathByName(resourceBase + File.separator
            + EXPRESSION_DYNAMIC_DIR + File.separator + expression.getName());
        // One missing image makes the whole package count as not ready.
        if ((previewPath == null) || (dynamicPath == null)) {
          return null;
        }
        expression.setPid(shopId);
      }
      return expressions;
    } else {
      // An empty config array also yields null, the same as a missing file.
      return null;
    }
  }

  /**
   * 获取表情存放目录
   * 
   * @param uid
   * @return
   */
  public static String getDownloadCacheDirectory(String uid) {
    // getExternalFilesDir returns null when shared storage is unavailable.
    File parentDir = SysUtil.getApplication().getExternalFilesDir("");
    if (parentDir == null) {
      return null;
    }
    File downloadFilesDir = new File(parentDir, EXPRESSION_DIR);
    File uidDir = new File(downloadFilesDir, uid);
    // A mkdirs failure is ignored and the path is returned anyway. Later existence checks on
    // derived paths then fail instead.
    if (!uidDir.exists()) {
      if (!uidDir.mkdirs()) {
        // failed
      }
    }
    return uidDir.getAbsolutePath();
  }

  /**
   * 校验表情包数据完整
   * 
   * @param expressionPkg
   * @return
   */
  public static boolean check(ExpressionPkg expressionPkg) {
    // Valid means a non-null package, a non-empty user id, and a shopId that is positive and not
    // Integer.MAX_VALUE.
    return !(expressionPkg == null || TextUtils.isEmpty(expressionPkg.getUserId())
        || expressionPkg.getShopId() == Integer.MAX_VALUE || expressionPkg.getShopId() <= 0);
  }

}
