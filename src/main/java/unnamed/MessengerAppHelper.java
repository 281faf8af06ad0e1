/*
 * Static helpers for app-wide state and small utilities. Lifecycle hooks keep weak references to
 * the latest resumed and created activities, so tracking them does not keep finished screens
 * alive. The other methods compute an MD5 hex digest, add the current user id to a URL, normalize
 * phone numbers and look up pinyin.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.alibaba.mobileim.model.MySelf;
import com.alibaba.mobileim.utility.PinYinUtil;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 应用级的界面状态
 */
public class MessengerAppHelper {

    private static WeakReference<Activity> sResumedActivity;

    private static WeakReference<Activity> sCreatedActivity;

    private static Context sAppContext;

    /**
     * 记下当前在前台的界面
     */
    public static void onActivityResumed(Activity activity) {
        sResumedActivity = new WeakReference<Activity>(activity);
    }

    /**
     * Alias of onActivityResumed, as is trackResume.
     */
    public static void onActivityResume(Activity activity) {
        onActivityResumed(activity);
    }

    public static void trackResume(Activity activity) {
        onActivityResumed(activity);
    }

    /**
     * 记下最近创建的界面
     */
    public static void onActivityCreate(Activity activity) {
        sCreatedActivity = new WeakReference<Activity>(activity);
    }

    /**
     * Alias of onActivityCreate.
     */
    public static void trackCreate(Activity activity) {
        onActivityCreate(activity);
    }

    public static void initialize(Context context) {
        sAppContext = context.getApplicationContext();
    }

    /**
     * @return 当前登录成功的账号，没有时为null
     */
    public static MySelf getActiveAccount(Context context) {
        // Reads CurrentAccount, so the result is whatever was last set there.
        return CurrentAccount.get();
    }

    /**
     * MD5，小写十六进制
     */
    public static String digest(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Each byte gives two hex digits, high nibble first; masking with 0xf drops sign
                // extension, so byte -1 becomes "ff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 must exist on every Java platform, so these catches are not expected
            // to run; they rethrow unchecked.
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 页面地址加上当前登录的账号（uid参数）
     */
    public static String buildUrl(String url) {
        String uid = SessionManager.getCurrentUserId();
        if (uid == null || uid.length() == 0) {
            return url;
        }
        // Example: "a.html" with uid u1 becomes "a.html?uid=u1", and "a.html?x=1" becomes
        // "a.html?x=1&uid=u1".
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + "uid=" + android.net.Uri.encode(uid);
    }

    /**
     * 号码中的数字，去掉中国的国家码（86）
     */
    public static String extractPhoneNumber(String phone) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < phone.length(); i++) {
            if (phone.charAt(i) >= '0' && phone.charAt(i) <= '9') {
                sb.append(phone.charAt(i));
            }
        }
        String digits = sb.toString();
        // Only a 13-digit result starting with 86 is trimmed: "+86 123 4567 8901" gives
        // "12345678901", while an 11-digit number stays unchanged.
        return digits.length() == 13 && digits.startsWith("86") ? digits.substring(2) : digits;
    }

    /**
     * 加盐后的MD5
     */
    public static String md5WithSalt(String text, String salt) {
        // The salt is appended after the text before hashing.
        return digest(text + salt);
    }

    /**
     * 一个字的全部拼音
     */
    public static List<String> getSpellList(char c) {
        return PinYinUtil.findPinyin(c);
    }

    /**
     * Same lookup as getSpellList, returned as a raw List.
     */
    public static List getSpellings(char c) {
        return PinYinUtil.findPinyin(c);
    }
}
