/*
 * Caches web resources as files named by the MD5 of their URL, under one singleton that must be
 * initialised once before any lookup, write or path query does anything. init picks storage and a
 * mode, isCacheEnabled decides which URLs qualify, and getCacheFile or getWrapperCacheFile serve
 * hits or start a background ResDownloader. The downloader reports back through callback, which
 * stamps an expiry and version and hands the bytes to writeToFile, the same path unPackRes uses to
 * seed the cache from a packaged zip. In online mode the rules come from a CacheRuleParser that
 * updateConfig refreshes over the network, and isTrustedUrl also consults it.
 */
package android.taobao.windvane.cache;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.taobao.windvane.cache.config.CacheRule;
import android.taobao.windvane.cache.config.CacheRuleParser;
import android.taobao.windvane.connect.ConnResult;
import android.taobao.windvane.connect.ConnectManager;
import com.alibaba.mobileim.xblink.connect.HttpConnectListener;
import android.taobao.windvane.connect.ResDownloader;
import android.taobao.windvane.connect.WebListenerEx;
import android.taobao.windvane.connect.mtop.ApiUrlManager;
import android.taobao.windvane.file.FileManager;
import com.alibaba.mobileim.xblink.thread.WVThreadPool;
import android.taobao.windvane.util.DigestUtils;
import com.alibaba.mobileim.xblink.util.StorageMgr;
import com.alibaba.mobileim.xblink.util.TaoLog;
import android.taobao.windvane.util.WVUrlUtil;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview缓存模块
 *
 */
public class CacheManager implements WebListenerEx {

    /**
     * Set to false by init when internal storage is chosen; read back through isSDCard().
     */
    private boolean isSDCard = true;

    /**
     * Lazily created by getInstance; the constructor is private, so this is the only instance.
     */
    private static CacheManager cacheManager = null;
    private FileCache fileCache = null;
    /**
     * Holds either one Mode constant or an OR of the three bit flags, and is matched exactly in
     * isCacheEnabled.
     */
    private int mode;
    private CacheRuleParser cacheRuleParser;
    private static final String TAG = "CacheManager";
    /**
     * Capacity handed to FileCache on creation; what it counts is decided inside FileCache.
     */
    private static final int DEFAULT_CACHE_CAPACITY = 150;
    /**
     * 30 days in milliseconds: 30 * 24 * 3600 * 1000 = 2,592,000,000.
     */
    private static final long DEFAULT_LONG_EXPIRE_TIME = 2592000000L;//30天缓存
    private static final String WEBCACHE_FOLDER = "wvcache";//webview缓存目录名称
    /**
     * A URL containing this marker is treated as cacheable in every mode once the manager is
     * initialised.
     */
    public static final String LOCAL_CACHE_TAG = "_wvcrc=";//本地缓存资源标记

    /**
     * assets离线包中的资源索引文件
     */
    private static final String RESOURCE_INFO = "yyz.config";

    /**
     * Guards every public operation; until init has run, lookups return null or false and writes
     * are skipped.
     */
    private boolean isInit = false;
    /**
     * Keeps updateConfig from starting a second rule download while one is still in flight; the
     * callback clears it.
     */
    private boolean isDownRunning = false;

    /**
     * Compiled on first use by isTrustedUrl and reused afterwards.
     */
    private Pattern pattern = null;

    /**
     * MODE_JS_AND_CSS, MODE_IMG and MODE_HTML are bit flags that may be ORed; MODE_ALL and
     * MODE_ONLINE are standalone values.
     */
    public class Mode {
        public static final int MODE_NONE = 0;
        public static final int MODE_JS_AND_CSS = 1;
        public static final int MODE_IMG = 1 << 1;
        public static final int MODE_HTML = 1 << 2;
        /**
         * 9 equals none of the ORed flag combinations, which reach at most 7, so the switch can
         * tell it apart.
         */
        public static final int MODE_ALL = 9;
        //配置缓存
        public static final int MODE_ONLINE = 10;
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized CacheManager getInstance() {
        if (cacheManager == null) {
            cacheManager = new CacheManager();
        }
        return cacheManager;
    }

    private CacheManager() {

    }

    /**
     * Shorthand for online mode, no package name and external storage when a card is present.
     */
    public void init(Context context) {
        init(context, null, Mode.MODE_ONLINE);
    }

    public void init(Context context, String packageName, int cacheMode) {
        init(context, packageName, cacheMode, false);
    }

    /**
     * useInnerStorage为true或无SD卡时，缓存存放在内部存储
     */
    public synchronized void init(Context context, String packageName, int cacheMode,
                                  boolean useInnerStorage) {
        TaoLog.d(TAG, "start init.");
        long begin = System.currentTimeMillis();
        // Only the first call builds the cache; later calls, even with another mode or storage
        // choice, change nothing.
        if (fileCache == null) {
            this.mode = cacheMode;
            cacheRuleParser = new CacheRuleParser((Application) context.getApplicationContext());
            // Falls back to internal storage when the caller asks for it or no SD card is
            // available.
            if (useInnerStorage || !StorageMgr.checkSDCard()) {
                //本地存储
                this.isSDCard = false;
                String targetPath = FileManager.createInnerStorage(
                        (Application) context.getApplicationContext(), packageName,
                        WEBCACHE_FOLDER);
                fileCache = new FileCache(targetPath, DEFAULT_CACHE_CAPACITY, true);
            } else {
                //SD卡存储
                this.isSDCard = true;
                String targetPath = FileManager.createBaseDir((Application) context.getApplicationContext(), packageName, WEBCACHE_FOLDER, true);
                fileCache = new FileCache(targetPath, DEFAULT_CACHE_CAPACITY,
                        false);
            }
            // The FileCache must be initialised before isInit is set, because other methods use it
            // as soon as the flag is true.
            fileCache.init();
            isInit = true;
        }
        if (TaoLog.getLogStatus()) {
            TaoLog.d(TAG, "init finish. "
                    + " cost time: " + (System.currentTimeMillis() - begin));
        }
    }

    /**
     * Changes only the matching policy; storage and the rule parser stay as they were set by init.
     */
    public void setMode(int m) {
        mode = m;
    }

    /**
     * Returns false before init or for a null URL, and also for any mode value the switch does not
     * list.
     */
    public boolean isCacheEnabled(String url) {
        boolean ret = false;
        if (isInit && url != null) {
            if (url.contains(LOCAL_CACHE_TAG)) {
                return true;
            }

            // Example: mode 5 (JS_AND_CSS | HTML) accepts a URL that WVUrlUtil classes as a
            // resource or as HTML, but not images.
            switch (mode) {
            case Mode.MODE_NONE:
                ret = false;
                break;
            case Mode.MODE_JS_AND_CSS:
                ret = WVUrlUtil.isRes(url);
                break;
            case Mode.MODE_IMG:
                ret = WVUrlUtil.isImg(url);
                break;
            case Mode.MODE_HTML:
                ret = WVUrlUtil.isHtml(url);
                break;
            case Mode.MODE_JS_AND_CSS | Mode.MODE_IMG:
                ret = WVUrlUtil.isRes(url) || WVUrlUtil.isImg(url);
                break;
            case Mode.MODE_JS_AND_CSS | Mode.MODE_HTML:
                ret = WVUrlUtil.isRes(url) || WVUrlUtil.isHtml(url);
                break;
            case Mode.MODE_IMG | Mode.MODE_HTML:
                ret = WVUrlUtil.isImg(url) || WVUrlUtil.isHtml(url);
                break;
            case Mode.MODE_JS_AND_CSS | Mode.MODE_IMG | Mode.MODE_HTML:
                ret = WVUrlUtil.isRes(url) || WVUrlUtil.isImg(url) || WVUrlUtil.isHtml(url);
                break;
            // Every URL is cached regardless of its type.
            case Mode.MODE_ALL:
                ret = true;
                break;
            case Mode.MODE_ONLINE:
                CacheRule rule;
                rule = cacheRuleParser.getCacheRule();
                // A missing or locked rule set disables caching, so online mode caches nothing
                // until a usable rule is loaded.
                if (rule != null && !rule.isLock()) {
                    ret = cacheRuleParser.isMatched(url);
                }
                break;
            }
        }
        return ret;
    }

    /**
     * 在线模式下按需下载缓存规则配置
     *
     */
    public void updateConfig() {
        // Runs only after init and on API level 11 or higher, and only in online mode when the
        // parser says the rules are stale.
        if (isInit && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            if ((mode == Mode.MODE_ONLINE) && cacheRuleParser.isNeedUpdate() && !isDownRunning) {
                if (TaoLog.getLogStatus()) {
                    TaoLog.d(TAG, "doUpdateConfig");
                }
                // Set before the asynchronous connect, so a second call made before the callback
                // runs sees it and returns.
                isDownRunning = true;
                ConnectManager.getInstance().connect(ApiUrlManager.getCacheConfigUrl(),
                        new HttpConnectListener<ConnResult>() {
                            @Override
                            public void onFinish(ConnResult result, int id) {
                                if ((result != null) && (result.getByteData() != null)) {
                                    try {
                                        String response = new String(result.getByteData(),
                                                "utf-8");
                                        if (TaoLog.getLogStatus()) {
                                            TaoLog.d(
                                                    TAG,
                                                    "callback: Download cache rule. content="
                                                            + response);
                                        }
                                        cacheRuleParser.setConfigData(response);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    } finally {
                                        // Cleared in finally so that an encoding error does not
                                        // leave further updates blocked.
                                        isDownRunning = false;
                                    }
                                } else {
                                    // An empty or missing response also releases the guard; the
                                    // existing rules stay in place.
                                    isDownRunning = false;
                                }
                            }
                        });
            }
        }
    }

    /**
     * Returns null before init, when nothing is cached under the URL's hash, or when FileInfo
     * reports the entry invalid.
     */
    public FileInfo getFileInfo(String url) {
        FileInfo result = null;
        if (isInit) {
            // The URL's MD5 is the file key; callback, unPackRes and getFilePath derive names the
            // same way, so they must stay in step.
            String name = DigestUtils.md5(url);
            FileInfo info = fileCache.getFileInfo(name);
            if ((info != null) && info.isValid()) {
                result = info;
            }
        }
        return result;
    }

    /**
     * Returns null when there is no valid entry or its file has gone from disk; otherwise the
     * caller owns the opened stream.
     */
    public WrapFileInfo getWrapFileInfo(String url, String referer) {
        WrapFileInfo result = null;
        FileInfo info = getFileInfo(url);
        if (info != null) {
            WrapFileInfo wrapFileInfo = new WrapFileInfo();
            wrapFileInfo.setMimeType(FileInfoParser.getMIMEType(info.getType()));
            // Built from the cache directory and the stored file name, which is the URL's MD5.
            wrapFileInfo.setAbsolutePath(getCacheDir() + File.separator
                    + info.getFileName());
            try {
                // Opening the stream here doubles as a check that the file still exists.
                wrapFileInfo.setFileStream(new CacheFileInputStream(
                        wrapFileInfo.getAbsolutePath(), url, referer));
                result = wrapFileInfo;
            } catch (FileNotFoundException e) {
                //文件不存在
                TaoLog.e(TAG, "getWrapFileInfo file not exist, file: " + info.getFileName());
            }
        }
        return result;
    }

    /**
     * Returns a cached file only on a hit with a matching version; on a miss or stale version it
     * returns null and refreshes in the background.
     */
    public WrapFileInfo getCacheFile(String url, String referer) {
        WrapFileInfo result = null;
        WrapFileInfo wrapFileInfo = getWrapFileInfo(url, referer);
        CacheRule.RuleData ruleData;
        String newVersion = null;//不比较版本
        // Only online mode has a rule to compare against; elsewhere the version stays null and any
        // cached copy is accepted.
        if ((mode == Mode.MODE_ONLINE)
                && (ruleData = cacheRuleParser.getRuleData(url)) != null) {
            newVersion = ruleData.v;
        }
        if (wrapFileInfo != null) {
            // An empty rule version means no comparison, so any cached copy is served.
            if (TextUtils.isEmpty(newVersion) || newVersion.equals(wrapFileInfo.getVersion())) {
                result = wrapFileInfo; //文件存在并且版本一致
            } else {
                //文件存在但版本不同
                try {
                    // The stale copy's stream was already opened by getWrapFileInfo and is not
                    // returned, so it is closed here.
                    wrapFileInfo.getFileStream().close();
                } catch (IOException e) {
                    TaoLog.e(TAG, "getCacheFile close stream error: " + e.getMessage());
                }
                ResDownloader rd = new ResDownloader(url, newVersion, this, null, referer);
                WVThreadPool.getInstance().execute(rd);
            }
        } else {
            //文件不存在
            ResDownloader rd = new ResDownloader(url, newVersion, this, null, referer);
            // Fetches a resource that is not cached; the result arrives later through callback and
            // is served on a later request.
            WVThreadPool.getInstance().execute(rd);
        }
        return result;
    }

    /**
     * 返回包装流，资源在后台下载
     */
    public WrapFileInfo getWrapperCacheFile(String url, String referer) {
        // The lock ties the stream returned here to the download; callback releases it when the
        // data is written or the download fails.
        LockObject lockObject = new LockObject(url);
        String mimetype = WVUrlUtil.getMimeType(url);
        CacheWrapperStream stream = new CacheWrapperStream(url, mimetype, lockObject);

        //cache miss
        WrapFileInfo info = new WrapFileInfo();
        info.setMimeType(mimetype);
        info.setFileStream(stream);

        // An empty version means the downloaded entry is stored with no version, so getCacheFile
        // will later accept it under any empty rule.
        ResDownloader rd = new ResDownloader(url, "", this, lockObject, referer);
        WVThreadPool.getInstance().execute(rd);
        // Returned at once, before the download has finished; the wrapper stream waits on the lock
        // object.
        return info;
    }

    /**
     * Entry point without a lock, used by downloads started from getCacheFile.
     */
    @Override
    public void callback(byte[] data, Map<String, String> headers, int rcode) {
        callback(data, headers, rcode, null);
    }

    /**
     * Stores downloaded data and wakes any stream waiting on the lock object.
     */
    @Override
    public void callback(byte[] data, Map<String, String> headers, int rcode, LockObject lockObject) {
        // A failed download still calls lnotify, so a waiting CacheWrapperStream is released
        // instead of blocking.
        if (data == null || data.length == 0 || headers == null) {
            if(TaoLog.getLogStatus()){
                TaoLog.d(TAG, "callback null notify: " + lockObject);
            }
            //下载失败
            if (lockObject != null) {
                lockObject.lnotify();
            }
            return;
        }
        // Only result code 1 leads to a write.
        if (rcode == 1) {
            String url = headers.get("url");
            String newVersion = headers.get("version");
            String contentType = headers.get("content-type");
            FileInfo currentInfo = new FileInfo();
            // The headers carry the request URL and version back from the downloader; the file key
            // is the URL's MD5.
            currentInfo.setFileName(DigestUtils.md5(url));
            currentInfo.setVersion(newVersion);
            String mimeType = WVUrlUtil.parseMimeType(contentType);
            String type = FileInfoParser.getTypeCode(mimeType);
            currentInfo.setType(type);

            //设置缓存时间
            long curTime = System.currentTimeMillis();
            // A query string earns 30 days, otherwise 20 minutes (1,200,000 ms). "x.js?v=2" finds
            // '?' preceded by 's', giving 30 days; "x.js" gives index -1, and "x.js??a" has '?'
            // before its last '?', so both get 20 minutes.
            int index = url.lastIndexOf("?");
            if (index > 0 && (url.charAt(index - 1) != '?')) {
                //缓存有效期30天
                currentInfo.setExpireTime(curTime + DEFAULT_LONG_EXPIRE_TIME);
            } else {
                //缓存有效期20m
                currentInfo.setExpireTime(curTime + 1 * 20 * 60 * 1000);
            }

            //写入文件
            this.writeToFile(currentInfo, data);
            // The notify comes after writeToFile so the waiting stream can find the file already
            // on disk.
            if(lockObject != null){
                lockObject.lnotify();
            }
        }
    }

    /**
     * 按yyz.config将assets压缩包中的资源写入缓存
     *
     * @param assetsPackage 相对路径 ,相对于assets而言
     */
    public void unPackRes(Context context, String assetsPackage) {
        // Does nothing below API level 11 or without a package name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || assetsPackage == null) {
            return;
        }

        // Uses the default online init, so unpacking can run before the caller has set anything
        // up.
        if (!isInit) {
            init(context);
        }
        String zipPath = getCacheDir();
        // A marker file in the cache directory records that unpacking already succeeded, so the
        // zip is processed once.
        File oldAsset = new File(zipPath, "webres_exist2.7.0");
        if (!oldAsset.exists()) {
            InputStream in = null;
            ZipFile zipFile = null;
            File tmpZipFile = null;
            ByteArrayOutputStream osf = null;
            try {
                // The asset is copied into the cache directory first because ZipFile needs a real
                // file path.
                tmpZipFile = new File(zipPath, assetsPackage);
                in = context.getAssets().open(assetsPackage);
                if (TaoLog.getLogStatus()) {
                    TaoLog.d(TAG, "unPackRes tmpZipFile:" + tmpZipFile.getAbsolutePath());
                }
                FileManager.copyFile(in, tmpZipFile);
                if (in != null) {
                    in.close();
                    in = null;
                }
                zipFile = new ZipFile(tmpZipFile);
                in = zipFile.getInputStream(zipFile.getEntry(RESOURCE_INFO));
                // Holds the index entry first and is then reset and reused for each resource, so
                // only one entry's bytes are buffered at a time.
                osf = new ByteArrayOutputStream();
                final byte[] buffer = new byte[2048];
                int __idx;
                if (in != null) {
                    while ((__idx = in.read(buffer, 0, buffer.length)) != -1) {
                        osf.write(buffer, 0, __idx);
                    }
                    in.close();
                    in = null;
                }
                // The index is UTF-8 JSON whose "urlcache" object maps each URL to an object with
                // a "name" entry in the zip and an optional "v" version.
                String json = new String(osf.toByteArray(), "utf-8");
                try {
                    JSONObject urlcacheJson = new JSONObject(json).getJSONObject("urlcache");
                    Iterator iterator = urlcacheJson.keys();
                    String tmpKey = null;
                    String tmpFileName = null;
                    String tmpFileVersion = null;
                    while (iterator.hasNext()) {
                        tmpKey = (String) iterator.next();
                        // A value that is not a JSON object throws ClassCastException, which
                        // neither handler here catches.
                        JSONObject eachJO = (JSONObject) urlcacheJson.get(tmpKey);
                        tmpFileName = eachJO.getString("name");
                        tmpFileVersion = eachJO
                                .optString("v");

                        FileInfo rfi = new FileInfo();
                        String url = tmpKey;
                        rfi.setFileName(DigestUtils.md5(url));
                        // Packaged resources always get the 30-day lifetime, whatever their URL
                        // looks like.
                        rfi.setExpireTime(System.currentTimeMillis() + DEFAULT_LONG_EXPIRE_TIME);
                        rfi.setVersion(tmpFileVersion);

                        FileInfo fileInfo = getFileInfo(tmpKey);
                        // A resource is written only when none is cached or the cached one expires
                        // sooner, so fresher downloads are kept.
                        if (fileInfo == null || fileInfo.getExpireTime() < rfi.getExpireTime()) {
                            ZipEntry zEntry = zipFile.getEntry(tmpFileName);
                            if (zEntry != null) {
                                in = null;
                                // Without the reset, this entry's bytes would be appended to the
                                // previous resource's.
                                osf.reset();
                                in = zipFile.getInputStream(zEntry);
                                if (in != null) {
                                    while ((__idx = in.read(buffer, 0, buffer.length)) != -1) {
                                        osf.write(buffer, 0, __idx);
                                    }
                                    in.close();
                                    in = null;
                                }
                                // Stored under the MD5 of the key URL, so later lookups by that
                                // URL find it.
                                writeToFile(rfi, osf.toByteArray());
                            } else {
                                if (TaoLog.getLogStatus()) {
                                    TaoLog.d(TAG, "unPackRes file not exist:" + rfi.getFileName());
                                }
                            }
                        }
                    }
                    // 写入标志文件
                    oldAsset.createNewFile();
                } catch (JSONException e) {
                    TaoLog.e(TAG, "unPackRes file JSONException:" + e.getMessage());
                } finally {
                    // The temporary copy of the zip is deleted whether or not parsing succeeded;
                    // the marker is written only when the whole index loop completes.
                    if (tmpZipFile != null) {
                        tmpZipFile.delete();
                    }
                    if (zipFile != null) {
                        zipFile.close();
                    }
                }
            } catch (IOException e) {
                TaoLog.e(TAG, "unPackRes file IOException:" + e.getMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (osf != null) {
                    try {
                        osf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * 清除缓存
     */
    public void clearCache(Context context) {
        // Clearing runs on the thread pool, so the cache may still hold files when this returns.
        if (isInit) {
            try {
                WVThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        fileCache.clear();
                    }
                });
            } catch (Exception e) {
                TaoLog.e(TAG, "WebView.clearCache :" + e.getMessage());
            }
        }
    }

    /**
     * Logging is a rule-set switch and is only available in online mode after init.
     */
    public boolean isLogEnabled() {
        if (!isInit || mode != Mode.MODE_ONLINE) {
            return false;
        }
        return cacheRuleParser.isLogOpen();
    }

    /**
     * Only an http or https URL whose host matches the parser's rules or the built-in host list is
     * trusted; empty input is false.
     */
    public boolean isTrustedUrl(String origin) {
        if (!TextUtils.isEmpty(origin)) {
            if (isInit) {
                // The parser answers 1 for trusted and 0 for untrusted; a negative value means no
                // decision and falls through to the built-in list.
                int isTruestUrl = cacheRuleParser.isTrustedUrl(origin);
                if (isTruestUrl >= 0) {
                    return isTruestUrl == 1;
                }
            }
            // The built-in pattern is compiled once; a compile failure makes this call return
            // false.
            if (pattern == null) {
                try {
                    // The optional "(.*\.)?" prefix lets any subdomain of a listed host match as
                    // well as the bare domain.
                    String defaultStr = "(.*\\.)?((taobao|tmall|juhuasuan|hitao|taobaocdn|alipay|etao|alibaba|aliyun|alimama|weibo|tanx|laiwang|alicdn|mmstat)\\.com|(tb|tbcdn)\\.cn)";
                    pattern = Pattern.compile(defaultStr);
                } catch (PatternSyntaxException e) {
                    TaoLog.e(TAG,
                            "compile default pattern error, (.*\\.)?((taobao|tmall|juhuasuan|hitao|taobaocdn|alipay|etao|alibaba|aliyun|alimama|weibo|tanx|laiwang|alicdn|mmstat)\\.com|(tb|tbcdn)\\.cn)");
                    return false;
                }
            }

            // Only the host is tested, so the path and query of the origin play no part.
            Uri uri = Uri.parse(origin);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            // matches() requires the whole host to fit the pattern, so a host that only contains a
            // listed name elsewhere does not pass.
            if (pattern != null && (("http".equals(scheme)) || ("https".equals(scheme)))
                    && host != null && pattern.matcher(host).matches()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 返回缓存文件夹
     */
    public String getCacheDir() {
        // Null before init; callers building paths from it get a "null" prefix.
        if (!isInit) {
            return null;
        }
        return fileCache.getDirPath();
    }

    /**
     * Returns false before init; otherwise returns whatever FileCache.write reports.
     */
    public boolean writeToFile(FileInfo info, byte[] data) {
        boolean res = false;
        if (isInit) {
            // Wraps the array without copying, so the caller must not change it during the write.
            res = fileCache.write(info, ByteBuffer.wrap(data));
        }
        return res;
    }

    /**
     * Builds the expected location from the URL's MD5 without checking whether such a file exists.
     */
    public String getFilePath(String url) {
        if (!isInit) {
            return null;
        }
        return getCacheDir() + File.separator + DigestUtils.md5(url);
    }

    /**
     * Reflects the storage choice made by init; before init it stays at its default of true.
     */
    public boolean isSDCard() {
        return isSDCard;
    }
}
