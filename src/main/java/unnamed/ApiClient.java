/*
 * Sends HTTP GET requests, each on its own new background thread, and delivers the outcome on the
 * main thread. The base URL comes from preferences, and checkVersion appends the app's version
 * name as a query parameter before going through request. A body reaches onSuccess only for HTTP
 * 200; any other status reaches onError with that code, and an I/O failure reaches it with -1.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.utility.PrefsTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 对web接口的GET请求，在后台线程执行
 */
public class ApiClient {

    /**
     * Preference key under which the base URL is stored, not a URL itself.
     */
    private static final String BASE_URL = "api_base_url";

    private static final ApiClient sInstance = new ApiClient();

    /**
     * Bound to the main looper so callbacks run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static ApiClient getInstance() {
        return sInstance;
    }

    /**
     * web接口地址，取设置，默认本机
     */
    public static String getBaseUrl() {
        // Falls back to the loopback address when the preference is unset.
        return PrefsTools.getStringPrefs(SessionManager.getContext(), BASE_URL, "http://127.0.0.1");
    }

    /**
     * 带上本机版本号查询最新版本
     */
    public void checkVersion(String url, RequestCallback callback) {
        Context context = SessionManager.getContext();
        String version = "";
        try {
            // If the package lookup fails version stays empty; if encoding fails it keeps the raw,
            // unencoded name.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            version = URLEncoder.encode(version, "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
        } catch (IOException e) {
        }
        // Joins with & when the url already has a query, else with ?; e.g. host/check?a=1 becomes
        // host/check?a=1&version=1.0.
        request(url + (url.indexOf('?') >= 0 ? "&" : "?") + "version=" + version, callback);
    }

    public void request(final String url, final RequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // -1 marks a failure that produced no HTTP status.
                int code = -1;
                String body = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    code = conn.getResponseCode();
                    // Only a 200 body is read; other statuses leave body null, so the callback
                    // gets onError with that status.
                    if (code == HttpURLConnection.HTTP_OK) {
                        body = read(conn.getInputStream());
                    }
                } catch (IOException e) {
                    code = -1;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // With no callback the request still runs, but nothing is posted.
                if (callback == null) {
                    return;
                }
                final int result = code;
                final String text = body;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A 200 with an empty body still counts as success, since read returns an
                        // empty string rather than null.
                        if (text != null) {
                            callback.onSuccess(text);
                        } else {
                            callback.onError(result);
                        }
                    }
                });
            }
        }, "ApiClient").start();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies in 4096-byte chunks until the stream ends.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Closes the stream even when reading throws.
            in.close();
        }
    }
}
