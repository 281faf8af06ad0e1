/*
 * Caches web resources for interception: it decides which URLs should be served from cache, looks
 * them up in a memory cache and then in two disk stores, and downloads missing or stale ones in
 * the background. Most methods do nothing or return null/false until init has created the two
 * FileCache stores, one for images and one for everything else. Cache keys are the MD5 hex of the
 * URL, or of the URL with its parameters filtered when the matched rule has isExpirePage set and f
 * equal to 0. Downloads go through ResDownloader, which reports back to callback; callback stores
 * 200 bodies, refreshes expiry on 304, and releases any waiting LockObject. Non-image entries
 * carry a SHA-256 that is checked on every disk read.
 */
package com.alibaba.mobileim.xblink.cache;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.mobileim.xblink.cache.config.CacheRule;
import com.alibaba.mobileim.xblink.cache.config.CacheRuleParser;
import com.alibaba.mobileim.xblink.config.GlobalConfig;
import com.alibaba.mobileim.xblink.config.WVServerConfig;
import com.alibaba.mobileim.xblink.connect.ConnectManager;
import com.alibaba.mobileim.xblink.connect.HttpConnectListener;
import com.alibaba.mobileim.xblink.connect.HttpResponse;
import com.alibaba.mobileim.xblink.connect.ResDownloader;
import com.alibaba.mobileim.xblink.connect.WebListenerEx;
import com.alibaba.mobileim.xblink.connect.api.ApiUrlManager;
import com.alibaba.mobileim.xblink.debug.DebugToolsHelper;
import com.alibaba.mobileim.xblink.file.FileManager;
import com.alibaba.mobileim.xblink.offlinepackage.zipapp.data.AppInfo;
import com.alibaba.mobileim.xblink.thread.LockObject;
import com.alibaba.mobileim.xblink.thread.WVThreadPool;
import com.alibaba.mobileim.xblink.util.CommonUtils;
import com.alibaba.mobileim.xblink.util.DigestUtils;
import com.alibaba.mobileim.xblink.util.TaoLog;
import com.alibaba.mobileim.xblink.util.WVUrlUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  缓存管理模块
 *  支持静态资源, 图片，HTML内容缓存
 *  根据 etag, Last_Modified 字段实现本地缓存的验证和过期时间控制，实现本地和服务端资源更新的同步
 */

public class CacheManager implements WebListenerEx {

    private static final String TAG = "CacheManager";
    /**
     * Capacities passed to the factory when init creates the non-image and image stores.
     */
    private static final int DEFAULT_CACHE_CAPACITY = 150;
    private static final int DEFAULT_IMAGE_CACHE_CAPACITY = 200;
    /**
     * Name of the zip entry that unPackRes reads as a JSON index of the bundled resources.
     */
    private static final String RESOURCE_INFO = "yyz.config";
    /**
     * Marker file in the cache directory; once unPackRes has finished a full pass it creates this
     * file, and its presence makes later calls skip unpacking.
     */
    private static final String ZIP_RES = "webres_exist4.5.1";
    private static CacheManager cacheManager;
    /**
     * Non-image store; while it is null the manager counts as not initialized, and most methods
     * return early.
     */
    private FileCache fileCache;
    /**
     * Image store, created in the same init step as fileCache; disk lookups fall back to it when
     * fileCache has no entry.
     */
    private FileCache imagePool;
    private CacheRuleParser cacheRuleParser;
    /**
     * Set only on the first init; later init calls with another mode leave it unchanged.
     */
    private int mode;

    /**
     * Any URL containing this marker makes isCacheEnabled return true, whatever the mode.
     */
    public static final String LOCAL_CACHE_TAG = "_wvcrc=";

    /**
     * Set before a config download starts and cleared when it finishes, so overlapping calls to
     * updateConfig do not start a second request.
     */
    private boolean isDownRunning = false;//防止重复请求

    /**
     * JS/CSS, image and HTML are bit flags 1, 2 and 4 that isCacheEnabled matches in combinations
     * such as 3, 5, 6 and 7. MODE_ONLINE (10) is matched only as an exact value, not as a
     * combination of flags.
     */
    public class Mode {
        /**
         * 1. js, css 资源
         */
        public static final int MODE_JS_AND_CSS = 1;

        /**
         * 2.所有image*
         */
        public static final int MODE_IMG = 2;

        /**
         * 4.所有html
         */
        public static final int MODE_HTML = 4;

        public static final int MODE_NONE = 0;


        /**
         * 10. 联网模式
         */
        public static final int MODE_ONLINE = 10;
    }

    private CacheManager() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized CacheManager getInstance() {
        if (cacheManager == null) {
            cacheManager = new CacheManager();
        }
        return cacheManager;
    }


    /**
     * 初始化
     * @param context
     */
    public void init(Context context) {
        // Uses a null cache directory and online mode, which also enables rule-based interception.
        init(context,null, Mode.MODE_ONLINE);
    }

    /**
     * 初始化
     * @param context  不能为空
     * @param cacheDir 缓存目录
     * @param mode     mode=10,在线包拦截,缓存文件url
     */
    public synchronized void init(Context context,String cacheDir, int mode) {
        if (context == null) {
            throw new NullPointerException("CacheManager init error, context is null");
        }
        // Only ever clears the global switch; no code path in this class sets it back to true.
        if (mode != Mode.MODE_ONLINE) {//非在线包不做拦截缓存策略
            GlobalConfig.GLOBAL_ENABLE_CACHE = false;
        }
        TaoLog.d(TAG, "start init.");
        long start = System.currentTimeMillis();
        // Only the first call creates the stores and the parser and sets the mode; repeated calls
        // just log.
        if (fileCache == null) {
            setMode(mode);
            cacheRuleParser = new CacheRuleParser();
            // Both stores are created with the final argument true, under two sibling
            // subdirectories of cacheDir.
            fileCache = FileCacheFactory.getInstance().createFileCache(cacheDir,"XBlinkCacheStore/filecache",
                    DEFAULT_CACHE_CAPACITY, true);
            imagePool = FileCacheFactory.getInstance().createFileCache(cacheDir,"XBlinkCacheStore/imagecache",
                    DEFAULT_IMAGE_CACHE_CAPACITY, true);
        }
        if (TaoLog.getLogStatus()) {
            TaoLog.d(TAG, "init finish.  cost time: " + (System.currentTimeMillis() - start));
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }


    /**
     * 检查当前 URL 是否在缓存列表中，是否需要做拦截处理
     *
     * @param appId
     * @param targetUrl
     * @param key
     * @return
     */
    public boolean isAppCacheEnabled(String appId, String targetUrl, String key) {
        if (key == null || key.startsWith("data:")) {// data URL need not to download
            return false;
        }
        // Gives true only when an appId is given, the mode is online, and the parser finds a rule
        // for the app, page and key; any other case gives false.
        if (!TextUtils.isEmpty(appId) && mode == Mode.MODE_ONLINE && cacheRuleParser != null) {//在线包拦截
            return cacheRuleParser.isMatched(appId, targetUrl, key) != null ? true : false;
        }

        return false;
    }


    /**
     * 检查当前 URL 是否在缓存列表中，是否需要做拦截处理
     *
     * @param appPageUrl
     * @param url
     * @return
     */
    public boolean isCacheEnabled(String appPageUrl, String url) {
        if (url == null || url.startsWith("data:")) {// data URL need not to download
            return false;
        }

        /**
         * 指定资源url带特殊参数，强制缓存
         */
        if (url.contains(LOCAL_CACHE_TAG)) {
            return true;
        }

        boolean enabled = false;
        // The mode must equal one of these values exactly. For example, mode 3 enables resource or
        // image URLs, while a value not listed, such as 8, leaves enabled false.
        switch (mode) {
            case Mode.MODE_NONE:
                enabled = false;
                break;
            case Mode.MODE_JS_AND_CSS:
                enabled = WVUrlUtil.isRes(url);
                break;
            case Mode.MODE_IMG:
                enabled = WVUrlUtil.isImg(url);
                break;
            case Mode.MODE_JS_AND_CSS | Mode.MODE_IMG:
                enabled = WVUrlUtil.isRes(url) || WVUrlUtil.isImg(url);
                break;
            case Mode.MODE_HTML:
                enabled = WVUrlUtil.isHtml(url);
                break;
            case Mode.MODE_JS_AND_CSS | Mode.MODE_HTML:
                enabled = WVUrlUtil.isRes(url) || WVUrlUtil.isHtml(url);
                break;
            case Mode.MODE_HTML | Mode.MODE_IMG:
                enabled = WVUrlUtil.isImg(url) || WVUrlUtil.isHtml(url);
                break;
            case Mode.MODE_IMG | Mode.MODE_HTML | Mode.MODE_JS_AND_CSS:
                enabled = WVUrlUtil.isRes(url) || WVUrlUtil.isImg(url) || WVUrlUtil.isHtml(url);
                break;
            case Mode.MODE_ONLINE:
                // In online mode the rules are consulted only while WVServerConfig.CACHE is on;
                // otherwise nothing is cached.
                if (cacheRuleParser != null && WVServerConfig.CACHE) {
                    enabled = cacheRuleParser.isMatched(appPageUrl, url) != null ? true : false;
                }
                break;
        }

        return enabled;
    }

    /**
     * 获取缓存文件信息
     * @param key
     * @return
     */
    public WrapFileInfo getFromCache(String key) {
        if (fileCache == null) {
            return null;
        }

        WrapFileInfo wrapFileInfo = null;
        String pageUrl = "";
        // The matched rule decides which key the entry was stored under; callback uses the same
        // choice, so lookups and writes agree.
        CacheRule.RuleData ruleData = getRuleData(key);

        //md5处理
        if (ruleData != null && ruleData.isExpirePage && ruleData.f == 0) {
            // With filtering, URLs that differ only in their parameters share one entry. If
            // filtering yields an empty string, pageUrl stays empty and the method returns null.
            String filterUrl = WVUrlUtil.filterParam(key);
            if (!TextUtils.isEmpty(filterUrl)) {
                pageUrl = DigestUtils.md5ToHex(filterUrl);
            }
        } else {
            pageUrl = DigestUtils.md5ToHex(key);
        }
        if (TextUtils.isEmpty(pageUrl)) {
            return null;
        }
        //get from memory
        wrapFileInfo = WVMemoryCache.getInstance().get(pageUrl);
        // A memory hit is returned as is, with no SHA-256 check and no disk access.
        if (wrapFileInfo != null) {
            if (TaoLog.getLogStatus()) {
                TaoLog.d(TAG, "get cache from memory, url: " + key);
            }
            return wrapFileInfo;
        }
        boolean isImage = false;
        String cachePath = null;

        // fileCache is tried first; on a miss the entry is looked up in imagePool, and cachePath
        // is switched to match, so the file is opened in the right directory.
        FileInfo fileInfo = fileCache.getFileInfo(pageUrl);
        cachePath = fileCache.getDirPath();

        if (fileInfo == null) {
            isImage = true;
            fileInfo = imagePool.getFileInfo(pageUrl);
            cachePath = imagePool.getDirPath();
        }

        if (fileInfo != null) {
            wrapFileInfo = WrapFileInfo.wrap(fileInfo);
            String fileSha256 = fileInfo.sha256ToHex;

            // Images and entries without a stored hash are streamed straight from the file. If the
            // file is missing, the wrapper is still returned, but without a stream or size.
            if (isImage || TextUtils.isEmpty(fileSha256)) {
                try {
                    File file = new File(cachePath + File.separator + pageUrl);
                    wrapFileInfo.size = file.length();
                    wrapFileInfo.inputStream = new CacheFileInputStream(file);
                } catch (FileNotFoundException fe) {
                    TaoLog.e(TAG, "getWrapFileInfo file not exist, file: " + pageUrl);
                }
            } else {
                // Other entries are read fully into memory and their SHA-256 compared with the one
                // writeToFile saved; an unreadable or mismatched entry is deleted and null is
                // returned.
                byte[] contents = fileCache.read(pageUrl);
                if (contents != null && fileSha256.equals(DigestUtils.sha256ToHex(contents))) {
                    wrapFileInfo.size = contents.length;
                    wrapFileInfo.inputStream = new ByteArrayInputStream(contents);
                } else {
                    // 完整性校验失败，删除缓存
                    fileCache.delete(pageUrl);
                    wrapFileInfo = null;
                }
            }
        }

        return wrapFileInfo;
    }

    /**
     * 删除指定缓存文件
     * @param key
     */
    public void removeCache(final String key) {
        // Does nothing before init or for a null key. Deletion runs on the thread pool, so it may
        // not have happened yet when this method returns.
        if (fileCache != null && key != null) {
            WVThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Removes the raw-URL key and, if the rule applies, the filtered key from
                    // memory and both stores, since an entry may exist under either key.
                    String pageUrl = DigestUtils.md5ToHex(key);
                    WVMemoryCache.getInstance().remove(pageUrl);
                    fileCache.delete(pageUrl);
                    imagePool.delete(pageUrl);
                    CacheRule.RuleData ruleData = getRuleData(key);
                    if (ruleData != null && ruleData.isExpirePage && ruleData.f == 0) {
                        String filterUrl = WVUrlUtil.filterParam(key);
                        if (!TextUtils.isEmpty(filterUrl)) {
                            String filterPageUrl = DigestUtils.md5ToHex(filterUrl);
                            WVMemoryCache.getInstance().remove(filterPageUrl);
                            fileCache.delete(filterPageUrl);
                            imagePool.delete(filterPageUrl);
                        }
                    }
                }
            });
        }
    }

    /**
     * 下载指定资源文件
     *
     * @param url
     * @param wrapFileInfo
     * @param appId
     */
    public void downloadResource(String url, WrapFileInfo wrapFileInfo, String appId) {
        // Fire-and-forget: no LockObject is passed, so callback only stores the result. A null
        // wrapFileInfo produces no conditional headers.
        Map<String, String> requestMap = getRequestHeaders(wrapFileInfo);
        WVThreadPool.getInstance().execute(new ResDownloader(url, requestMap, this, null, appId));
    }

    /**
     * 同步接口
     *
     * @param url
     * @param downloadWrapFileInfo
     * @param appId
     * @param handler
     * @return WrapFileInfo
     */
    public WrapFileInfo syncGetFromCache(String url, WrapFileInfo downloadWrapFileInfo, String appId, Handler handler) {
        // Returns at once with a stream that shares lockObject with the downloader. Each return
        // path of callback calls lnotify on that lock once the response has been handled.
        LockObject lockObject = new LockObject();
        String mimeType = WVUrlUtil.getMimeType(url);
        if (TextUtils.isEmpty(mimeType) && TaoLog.getLogStatus()) {
            TaoLog.d(TAG, url + " mimeType no find ");
        }

        CacheWrapperStream inputStream = new CacheWrapperStream(url, lockObject, appId, handler);
        WrapFileInfo wrapFileInfo = new WrapFileInfo();
        wrapFileInfo.mimeType = mimeType;
        // The encoding is fixed to utf-8 here rather than taken from the response.
        wrapFileInfo.encoding = "utf-8";
        wrapFileInfo.inputStream = inputStream;
        Map<String, String> requestMap = getRequestHeaders(downloadWrapFileInfo);
        WVThreadPool.getInstance().execute(new ResDownloader(url, requestMap, this, lockObject, appId));
        return wrapFileInfo;
    }

    /**
     * 设置网络缓存header信息
     *
     * @param wrapFileInfo
     * @return
     */
    private Map<String, String> getRequestHeaders(WrapFileInfo wrapFileInfo) {
        // Returns null when there is no earlier copy, so the request is unconditional. An etag
        // becomes If-None-Match and a positive lastModified becomes If-Modified-Since, which lets
        // the server answer 304.
        Map<String, String> requestMap = null;
        if (wrapFileInfo != null) {
            requestMap = new HashMap<String, String>();

            if (!TextUtils.isEmpty(wrapFileInfo.etag)) {
                requestMap.put("If-None-Match", wrapFileInfo.etag);
            }

            if (wrapFileInfo.lastModified > 0) {
                requestMap.put("If-Modified-Since", CommonUtils.formatDate(wrapFileInfo.lastModified));
            }
        }
        return requestMap;
    }

    /**
     * 写文件
     *
     * @param fileInfo 文件信息
     * @param buff     文件内容
     */
    public boolean writeToFile(FileInfo fileInfo, byte[] buff) {
        // Returns false before init. Images go to imagePool without a hash. Other content gets its
        // SHA-256 stored in fileInfo before writing, so getFromCache can verify it later; if
        // hashing yields null, nothing is written.
        boolean writeStatus = false;
        if (fileCache != null) {
            ByteBuffer byteByffer = ByteBuffer.wrap(buff);
            if (CommonUtils.isImage(fileInfo.mimeType)) {
                writeStatus = imagePool.write(fileInfo, byteByffer);
            } else {
                String encrypt = DigestUtils.sha256ToHex(buff);
                if (encrypt != null) {
                    fileInfo.sha256ToHex = encrypt;
                    writeStatus = fileCache.write(fileInfo, byteByffer);
                }
            }
        }

        return writeStatus;
    }

    /**
     * 根据 fileinfo, 更新缓存文件信息
     *
     * @param fileInfo
     */
    private void updateFileInfo(FileInfo fileInfo) {
        // Routes by MIME type the same way as writeToFile, so the metadata is updated in the store
        // that holds the file.
        if (fileCache != null) {
            if (CommonUtils.isImage(fileInfo.mimeType)) {
                imagePool.updateFileInfo(fileInfo);
            } else {
                fileCache.updateFileInfo(fileInfo);
            }
        }
    }

    /**
     * 根据资源版本信息和response header , 判断是否需要更新，200 或者 304 返回时候的缓存读取与更新策略
     * @param data
     * @param result
     * @param type
     * @param lockObject
     */
    @Override
    public void callback(byte[] data, Map<String, String> result, int type, LockObject lockObject) {
        // Only type 1 with a result map is processed; anything else just releases the waiter.
        if (result != null && type == 1) {
            String url = result.get("url");
            String statusCode = result.get("response-code");
            String cacheControl = result.get("cache-control");
            long maxAge = CommonUtils.parseMaxAge(cacheControl);

            // The max-age is added to currentTimeMillis, so it counts in milliseconds. A missing
            // or non-positive value falls back to 300,000 ms, which is five minutes.
            if (maxAge <= 0) {
                maxAge = 5 * 60 * 1000L;
            }

            long expireTime = maxAge + System.currentTimeMillis();

            String pageUrl = DigestUtils.md5ToHex(url);

            //自定义缓存开关
            CacheRule.RuleData ruleData = getRuleData(url);

            //自定义缓存控制开关打开，优先以配置文件expireTime为准
            if (ruleData != null && ruleData.isExpirePage && ruleData.e > 0) {
                // A matched rule with isExpirePage and a positive e overrides the header: e is
                // multiplied by 1000. For example, e = 7200 gives 7,200,000 ms, which is capped to
                // 3,600,000 for HTML.
                String contentType = result.get("content-type");
                String mimeType = CommonUtils.parseMimeType(contentType);
                maxAge = ruleData.e * 1000L;

                //HTML 最大过期时间为1小时
                if (maxAge > 60 * 60 * 1000L && CommonUtils.isHtml(mimeType)) {
                    maxAge = 60 * 60 * 1000L;
                }

                expireTime = maxAge + System.currentTimeMillis();
                if (TaoLog.getLogStatus()) {
                    TaoLog.d(TAG, url + " custom expireTime :" + new Date(expireTime).toLocaleString());
                }
            }

            // Same key choice as in getFromCache and removeCache, so the response is stored where
            // lookups will search.
            if (ruleData != null && ruleData.isExpirePage && ruleData.f == 0) {
                String filterUrl = WVUrlUtil.filterParam(url);
                if (!TextUtils.isEmpty(filterUrl)) {
                    pageUrl = DigestUtils.md5ToHex(filterUrl);
                }
            }

            // For a 304 no body is stored; only the expiry time is refreshed, in memory and in
            // whichever disk store holds the entry.
            if ("304".equals(statusCode)) {//304情况
                WrapFileInfo wrapFileInfo = WVMemoryCache.getInstance().get(pageUrl);
                if (wrapFileInfo != null) {
                    wrapFileInfo.expireTime = expireTime;
                    WVMemoryCache.getInstance().put(pageUrl, wrapFileInfo);
                }

                FileInfo fileInfo = fileCache.getFileInfo(pageUrl);
                if (fileInfo == null) {
                    fileInfo = imagePool.getFileInfo(pageUrl);
                }
                if (fileInfo != null) {
                    fileInfo.expireTime = expireTime;
                    updateFileInfo(fileInfo);
                }
            } else if ("200".equals(statusCode)) {

                // An empty 200 body stores nothing but still releases the waiter before returning.
                if (data == null || data.length <= 0) {
                    if (lockObject != null) {
                        lockObject.lnotify();
                    }
                    return;
                }

                String contentType = result.get("content-type");
                String lastModify = result.get("last-modified");
                String etag = result.get("etag");

                String mimeType = CommonUtils.parseMimeType(contentType);
                String encoding = CommonUtils.parseCharset(contentType);
                // A charset missing from content-type defaults to utf-8.
                if (TextUtils.isEmpty(encoding)) {
                    encoding = "utf-8";
                }
                // Kept so that a later request can send If-Modified-Since.
                long lastModified = CommonUtils.parseDate(lastModify);

                WrapFileInfo wrapFileInfo = new WrapFileInfo();
                // The hashed key, under which getFromCache will look the entry up.
                wrapFileInfo.fileName = pageUrl;
                wrapFileInfo.mimeType = mimeType;
                wrapFileInfo.etag = etag;
                wrapFileInfo.encoding = encoding;
                wrapFileInfo.lastModified = lastModified;
                wrapFileInfo.expireTime = expireTime;
                wrapFileInfo.size = data.length;
                wrapFileInfo.inputStream = new ByteArrayInputStream(data);

                // The memory entry is added and the waiter released before the slower disk write,
                // so a synchronous reader does not wait for the disk.
                if (WVMemoryCache.getInstance().isEnabled()) {
                    WVMemoryCache.getInstance().put(pageUrl, wrapFileInfo);
                    if (lockObject != null) {
                        lockObject.lnotify();
                    }
                }
                // The bytes are written even when the memory cache is disabled; writeToFile picks
                // the store by MIME type.
                writeToFile(wrapFileInfo, data);
                //记录网络资源流量
                DebugToolsHelper.putCacheCounter("network_flow_cost",wrapFileInfo.size);
            }

            if (lockObject != null) {
                lockObject.lnotify();
            }
        } else {
            if (lockObject != null) {
                lockObject.lnotify();
            }
        }
    }


    /**
     * 从 assets 中的资源包解压预置缓存文件
     *
     * @param context
     * @param resFile
     */
    public void unPackRes(Context context, String resFile) {
        // Requires init, API level 11 or higher, and a resource name.
        if (fileCache == null || Build.VERSION.SDK_INT < 11 || resFile == null) {
            return;
        }
        String path = fileCache.getDirPath();
        // Unpacking runs only while the marker file is absent.
        File resFlagFile = new File(path, ZIP_RES);
        if (!resFlagFile.exists()) {
            // The asset is copied to a real file because ZipFile needs one; the finally block
            // deletes it.
            File tmpZipFile = new File(path, resFile);
            ZipFile zipFile = null;
            ByteArrayOutputStream byteArrayOutputStream = null;
            InputStream inputStream = null;

            try {
                inputStream = context.getAssets().open(resFile);

                if (TaoLog.getLogStatus()) {
                    TaoLog.d(TAG, "unPackRes tmpZipFile:" + tmpZipFile.getAbsolutePath());
                }
                FileManager.copyFile(inputStream, tmpZipFile);

                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }

                zipFile = new ZipFile(tmpZipFile);
                // This entry holds JSON whose "urlcache" object maps each URL to an object with a
                // zip entry "name" and an "encoding".
                ZipEntry zipEntry = zipFile.getEntry(RESOURCE_INFO);
                inputStream = zipFile.getInputStream(zipEntry);
                byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buff = new byte[2048];
                int rc = 0;
                if (inputStream != null) {
                    while ((rc = inputStream.read(buff, 0, buff.length)) != -1) {
                        byteArrayOutputStream.write(buff, 0, rc);
                    }
                    inputStream.close();
                    inputStream = null;
                }

                String content = new String(byteArrayOutputStream.toByteArray(), "utf-8");
                try {
                    try {
                        JSONObject urlcache = (new JSONObject(content)).getJSONObject("urlcache");
                        for (Iterator iterator = urlcache.keys(); iterator.hasNext(); ) {
                            String key = (String) iterator.next();
                            JSONObject obj = (JSONObject) urlcache.get(key);
                            boolean zipEntrySuccess = true;
                            FileInfo fileInfo = new FileInfo();
                            //解压固定链接期限加30天
                            fileInfo.fileName = DigestUtils.md5ToHex(key);
                            // Bundled entries expire 30 days from now, which is 2,592,000,000 ms;
                            // the 1000L keeps the product in long range.
                            fileInfo.expireTime = System.currentTimeMillis() + 30 * 24 * 60 * 60 * 1000L;
                            fileInfo.encoding = obj.optString("encoding");
                            // Only fileCache is checked, under the MD5 of the raw URL; an existing
                            // entry that expires no earlier is kept as it is.
                            FileInfo info = fileCache.getFileInfo(fileInfo.fileName);
                            //已经有一样位置的文件，不需要再导入
                            if (info != null && info.expireTime >= fileInfo.expireTime) {
                                continue;
                            }
                            // A listed resource missing from the zip is logged and skipped, and
                            // the loop goes on.
                            ZipEntry resZipEntry = zipFile.getEntry(obj.getString("name"));
                            if (resZipEntry != null) {
                                // The buffer is reused for each resource, so it must be reset
                                // before it is filled.
                                byteArrayOutputStream.reset();
                                inputStream = zipFile.getInputStream(resZipEntry);
                                if (inputStream != null) {
                                    while ((rc = inputStream.read(buff, 0, buff.length)) != -1) {
                                        byteArrayOutputStream.write(buff, 0, rc);
                                    }
                                    inputStream.close();
                                    inputStream = null;
                                }
                            } else {
                                zipEntrySuccess = false;
                                if (TaoLog.getLogStatus()) {
                                    TaoLog.d(TAG, "unPackRes file not exist:" + fileInfo.fileName);
                                }
                            }

                            if (zipEntrySuccess) {
                                writeToFile(fileInfo, byteArrayOutputStream.toByteArray());
                            }
                        }
                        // The marker is created only after the whole index has been processed; a
                        // JSONException skips it, so the next call retries the unpack.
                        resFlagFile.createNewFile();

                    } catch (JSONException e) {
                        TaoLog.e(TAG, "unPackRes file JSONException:" + e.getMessage());
                    }
                } finally {
                    zipFile.close();
                    tmpZipFile.delete();
                }

            } catch (IOException e) {
                TaoLog.e(TAG, "unPackRes file IOException:" + e.getMessage());
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        TaoLog.e(TAG, "" + e);
                    }
                }
                if (byteArrayOutputStream != null) {
                    try {
                        byteArrayOutputStream.close();
                    } catch (IOException e) {
                        TaoLog.e(TAG, "" + e);
                    }
                }
            }
        }
    }


    /**
     * 远端更新配置文件
     */
    public void updateConfig(boolean force) {
        // Runs only after init, in online mode, when the parser reports that an update is due
        // (force is passed to it), and when no download is in flight.
        if (cacheRuleParser != null && mode == Mode.MODE_ONLINE && cacheRuleParser.isNeedUpdate(force) && !isDownRunning) {
            if (TaoLog.getLogStatus()) {
                TaoLog.d(TAG, "doUpdateConfig");
            }
            // Set before connecting so that calls made while the request is pending return at
            // once.
            isDownRunning = true;

            String url = ApiUrlManager.getCacheConfigUrl();
            ConnectManager.getInstance().connect(url,new HttpConnectListener<HttpResponse>() {

                @Override
                public void onFinish(HttpResponse data, int id) {
                    // Clears the flag on an empty response so that a later call can retry.
                    if (data == null || data.getData() == null) {
                        isDownRunning = false;
                        return;
                    }
                    try {
                        String rule = new String(data.getData(), "utf-8");
                        if (TaoLog.getLogStatus()) {
                            TaoLog.d(TAG, "callback: Download cache rule. content=" + rule);
                        }
                        // The body is decoded as UTF-8 and handed to the parser; the finally block
                        // clears the flag on both the success and the error path.
                        cacheRuleParser.saveConfigData(rule);
                    } catch (UnsupportedEncodingException e) {
                        TaoLog.e(TAG, "" + e);
                    } finally {
                        isDownRunning = false;
                    }
                }
            });
        }
    }

    /**
     * 清除所有缓存文件
     */
    public void clearCache(Context context) {
        // The memory cache is cleared at once; both disk stores are cleared later on the thread
        // pool.
        if (fileCache != null) {
            try {
                WVMemoryCache.getInstance().evictAll();

                WVThreadPool.getInstance().execute(new Runnable() {
                    public void run() {
                        fileCache.clear();
                        imagePool.clear();
                    }
                });
            } catch (Exception e) {
                TaoLog.e(TAG, "WebView.clearCache :" + e.getMessage());
            }
        }
    }

    /**
     * 获取缓存目录
     */
    public String getCacheDir(boolean isImage) {
        // Null before init; otherwise the image or non-image directory.
        return fileCache == null ? null : isImage ? imagePool.getDirPath() : fileCache.getDirPath();
    }

    /**
     * 获取临时目录
     */
    public File getTempDir(boolean isImage) {
        if (fileCache == null) {
            return null;
        }
        // A "temp" subdirectory of the chosen store, created on first use with mkdir.
        String tempDir = isImage ? imagePool.getDirPath() + File.separator + "temp" : fileCache.getDirPath() +
                File.separator + "temp";
        File file = new File(tempDir);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    /**
     * CacheDir是否为SDCard
     *
     * @return boolean
     */
    public boolean isSDCard() {
        // Reports true before init.
        return fileCache == null ? true : fileCache.isSdcard();
    }

    /**
     * 缓存大小
     *
     * @return int
     */
    public int cacheSize() {
        // Sum of both stores' sizes; 0 before init.
        int ret = 0;
        if (fileCache != null) {
            ret = fileCache.size();
        }
        if (imagePool != null) {
            ret += imagePool.size();
        }
        return ret;
    }

    public String getRuleConfig() {
        // The parser exists only after init, so this must not be called before it.
        return cacheRuleParser.getRuleConfig();
    }

    /**
     * 拦截配置文件导入
     * @param context
     * @param resFile
     */
    public void updateConfigFromLocal(Context context, String resFile) {
        if (fileCache == null) {
            return;
        }

        String path = fileCache.getDirPath();
        // A separate marker that records that the bundled rule config has been imported, so it is
        // read only once.
        File resFlagFile = new File(path, "configres_exist0.2.0");

        if (!resFlagFile.exists() && cacheRuleParser != null && mode == Mode.MODE_ONLINE) {
            InputStreamReader isr = null;
            BufferedReader br = null;
            try {
                isr = new InputStreamReader(context.getAssets().open(resFile));
                br = new BufferedReader(isr);
                String line = null;
                String content = "";
                // Lines are joined without separators.
                while ((line = br.readLine()) != null) {
                    content += line;
                }

                // Empty content is not saved and leaves the marker absent, so the import is
                // retried next time.
                if (!TextUtils.isEmpty(content)) {
                    cacheRuleParser.saveConfigData(content);
                    resFlagFile.createNewFile();
                }

            } catch (Exception e) {
                // Any failure, including a missing asset, is only logged; the marker is not
                // created, so the import is retried.
                TaoLog.e(TAG, "updateConfigFromLocal error!");
            } finally {
                try {
                    if (isr != null) {
                        isr.close();
                    }
                    if (br != null) {
                        br.close();
                    }

                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns the matched rule, or null when the manager is not initialized or
     * WVServerConfig.CACHE is off; callers treat null as meaning default behaviour.
     */
    public CacheRule.RuleData getRuleData(String key) {
        if (cacheRuleParser != null && WVServerConfig.CACHE) {
            return cacheRuleParser.isMatched(key);
        }

        return null;
    }

    public void iniAppCacheRule(AppInfo appInfo) {
        // Does nothing before init.
        if (cacheRuleParser != null) {
            cacheRuleParser.initAppCacheRule(appInfo);
        }
    }
}
