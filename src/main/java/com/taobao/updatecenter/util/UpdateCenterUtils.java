/*
 * Validates downloaded hot-patch APK files against the running host app and reports patch
 * outcomes. isValidPatch runs its checks in order: the file exists, its lowercase hex MD5 equals
 * the expected string, the security component accepts the package, and the signer of its entries
 * matches the host's first signature. The host Application is found by reflection on
 * ActivityThread and cached. getApkSign shares one weakly held 8 KB read buffer with later calls,
 * guarded by mSync. Preference flags gate whether hot patching is enabled and limit crash
 * reporting.
 */
package com.taobao.updatecenter.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.hotpatch.patch.PatchResult;
import com.taobao.hotpatch.util.HotPatchUtils;
import com.taobao.statistic.TBS;
import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.pkgvaliditycheck.IPkgValidityCheckComponent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class UpdateCenterUtils {
    private static final String TAG = "hotpatch";
    /**
     * Indexed by nibble value 0–15 to produce lowercase hex.
     */
    private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    /**
     * Filled lazily by getApplication; stays null while reflection fails, so each later call
     * retries.
     */
    private static Application sApplication = null;
    public static final String IS_ENABLE_HOTPATCH_KEY = "is_enable_hotpatch";
    private static final String IS_TRACE_DVM_CRASH = "is_trace_dvm_crash";

    /**
     * Synchronized so concurrent first callers run the reflective lookup once and see the same
     * cached instance.
     */
    public static synchronized Application getApplication() {
        if (sApplication == null) {
            sApplication = getSystemApp();
        }
        return sApplication;
    }

    /**
     * Reads the hidden mInitialApplication field of the current ActivityThread; any failure
     * (missing class, method or field, or a wrong type) is printed and yields null.
     */
    private static Application getSystemApp() {
        Application app = null;
        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz
                    .getDeclaredMethod("currentActivityThread");
            Field mInitialApplication = clazz
                    .getDeclaredField("mInitialApplication");
            mInitialApplication.setAccessible(true);
            Object obj = currentActivityThread.invoke(null);
            app = (Application) mInitialApplication.get(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return app;
    }

    /**
     * Converts exactly the first 16 bytes into 32 chars, high nibble first, so byte 0xA3 becomes
     * "a3"; a shorter array throws, but an MD5 digest is always 16 bytes.
     */
    private static final String byteToHexString(byte[] bytes) {
        char[] cs = new char[32];
        int k = 0;
        for (int i = 0; i < 16; i++) {
            byte byte0 = bytes[i];
            // The byte is sign-extended to int before the shift, so the mask is needed: 0xA3 (-93)
            // >>> 4 leaves high one bits, and & 15 keeps only 10, giving 'a'.
            cs[k] = hexDigits[15 & byte0 >>> 4];
            cs[k + 1] = hexDigits[byte0 & 0xf];
            k = k + 2;
        }
        return new String(cs);
    }

    /**
     * Hashes the file in 1 KB chunks; returns null for a null path or on any failure, including a
     * missing file or an interrupted sleep.
     */
    private final static String getMD5(String path) {
        String md5Result = null;
        FileChannel channel = null;
        FileInputStream fis = null;
        if (path != null) {
            try {
                MessageDigest MD5 = MessageDigest.getInstance("MD5");
                fis = new FileInputStream(path);
                channel = fis.getChannel();
                ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
                int len = -1;
                while (true) {
                    len = channel.read(byteBuffer);
                    if (len != -1) {
                        MD5.update(byteBuffer.array(), 0, len);
                        // The buffer is never flipped, so its limit stays at capacity; resetting
                        // position lets the next read refill from the start, and without it a full
                        // buffer makes read return 0 forever.
                        byteBuffer.position(0);
                        // Pause briefly between reads
                        Thread.sleep(1);
                    } else {
                        break;
                    }
                }
                md5Result = byteToHexString(MD5.digest());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (channel != null) {
                    try {
                        channel.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return md5Result;
    }

    private static boolean isEnableHotPatch(Application application) {
        SharedPreferences mPrefs = PreferenceManager
                .getDefaultSharedPreferences(application);
        // Hot patching counts as enabled until the flag is explicitly stored as false.
        return mPrefs.getBoolean(IS_ENABLE_HOTPATCH_KEY, true);
    }

    private static PackageInfo getPakageInfoByAtlas(Context context,
            String file) {
        return parsePackageInfo(context, file);
    }

    /**
     * Returns 1 when the path is empty or the file cannot be parsed, otherwise the patch's
     * versionCode.
     */
    public static int getHotPatchCode(Application application, String pathFile) {
        if (TextUtils.isEmpty(pathFile)) {
            return 1;
        }
        PackageInfo info = getPakageInfoByAtlas(application, pathFile);
        if (info == null) {
            return 1;
        }
        return getPakageInfoByAtlas(application, pathFile).versionCode;
    }

    /**
     * The patch matches only when its first certificate's char string equals the host's first
     * signature; a null patch signature means no match.
     */
    private static boolean isPublicKeyMatch(Application application,
            String hotpatchFile) {
        String containerSignature = getContainerSign(application);
        String PatchSignature = getApkSign(hotpatchFile);
        boolean isMatched = false;
        if (PatchSignature != null
                && containerSignature.equals(PatchSignature)) {
            Log.d(TAG, "sign is match");
            isMatched = true;
        } else {
            Log.d(TAG, "sign is not match");
        }
        return isMatched;
    }

    /**
     * Only signatures[0] is used; if the package lookup fails the result is null.
     */
    private static String getContainerSign(Application application) {
        PackageManager packageManager = application.getPackageManager();
        String publickey = null;
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(
                    application.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            publickey = packageInfo.signatures[0].toCharsString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return publickey;
    }

    /**
     * Logs the path and stack trace, then reports an event; a LOAD_SO_CRASHED result is reported
     * only while the persisted IS_TRACE_DVM_CRASH flag is unset, other results on every call.
     */
    public static void logAndUsertrack(Context context, boolean isSuccess,
            int resultCode, String path, Throwable e) {
        Log.d(TAG, path + (e == null ? "" : Log.getStackTraceString(e)));
        if (resultCode == PatchResult.LOAD_SO_CRASHED) {
            SharedPreferences mPrefs = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = mPrefs.edit();
            if (!mPrefs.getBoolean(IS_TRACE_DVM_CRASH, false)) {
                try {
                    // Throwable is caught so a missing statistics library, which surfaces as an
                    // Error, only logs "no ut" instead of crashing.
                    TBS.Ext.commitEvent(22064, "", "", isSuccess ? 1 : 0,
                            path, Build.MANUFACTURER, Build.MODEL);
                } catch (Throwable e1) {
                    Log.e(TAG, "no ut");
                }
                // The flag is stored even if the report threw, so a crash report that failed is
                // never retried.
                editor.putBoolean(IS_TRACE_DVM_CRASH, true);
                editor.apply();
            }
        } else {
            try {
                TBS.Ext.commitEvent(22064, "", "", isSuccess ? 1 : 0,
                        "desc=" + path);
            } catch (Throwable e1) {
                Log.e(TAG, "no ut");
            }
        }
    }

    /**
     * Accepts the patch when its metadata has no match_version_regex; otherwise the regex must be
     * found anywhere in the current version, e.g. "5\.2" found in "15.2.0" passes. A null package,
     * disabled application, missing metadata or bad regex gives false.
     */
    private static boolean versionMatch(Context context, String file,
            String currentContainerVersion) {
        {
            PackageInfo apkPackageInfo = getPakageInfoByAtlas(context, file);
            if (apkPackageInfo != null
                    && apkPackageInfo.applicationInfo.enabled
                    && apkPackageInfo.applicationInfo.metaData != null) {
                String versionRegex = (String) apkPackageInfo.applicationInfo.metaData
                        .get("match_version_regex");
                if (TextUtils.isEmpty(versionRegex)) {
                    return true;
                }
                try {
                    Pattern pattern = Pattern.compile(versionRegex);
                    Matcher matcher = pattern
                            .matcher(currentContainerVersion);
                    boolean result = matcher.find();
                    if (result) {
                        return true;
                    }
                } catch (PatternSyntaxException e) {
                }
            }
            return false;
        }
    }

    public static boolean isSupportPatch(Application application) {
        // Both the stored preference and device support must hold.
        return isEnableHotPatch(application)
                && HotPatchUtils.isDeviceSupport(application);
    }

    /**
     * The cheap MD5 comparison runs first; the security check and signature extraction only run
     * once the digest matches. The expected md5 is compared case-sensitively against lowercase
     * hex.
     */
    public static boolean isValidPatch(Application application,
            String result, String md5) {
        boolean completed = false;
        File implodeFile = null;
        if (!TextUtils.isEmpty(result)) {
            implodeFile = new File(result);
            if (implodeFile.exists()) {
                String listItemMD5 = getMD5(result);
                if (!TextUtils.isEmpty(md5) && !TextUtils.isEmpty(listItemMD5)
                        && md5.equals(listItemMD5)) {
                    if (isPackageValid(application, result)
                            && isPublicKeyMatch(application, result)) {
                        completed = true;
                    }
                }
            }
        }
        return completed;
    }

    /**
     * Builds a minimal PackageInfo carrying only name, version and metadata; other fields keep
     * their defaults. Exceptions are printed, so a file that fails to parse yields null.
     */
    private final static PackageInfo parsePackageInfo(Context context, String apkfile) {
    	PackageInfo info=null;
    	PackageLite lite=null;
		try {
			File file=new File(apkfile);
			lite=PackageLite.parse(file);
			
			info=new PackageInfo();
			info.packageName=lite.packageName;
			info.versionCode=lite.versionCode;
			info.versionName=lite.versionName;
			info.applicationInfo=new ApplicationInfo();
			info.applicationInfo.metaData=lite.metaData;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
    }
    
    /**
     * Held weakly so the garbage collector can reclaim the 8 KB buffer between calls.
     */
    private static WeakReference<byte[]> mReadBuffer;
    
    /**
     * Returns the char string of the first certificate that signs every non-directory entry
     * outside META-INF; null if any such entry is unsigned, any two entries have different
     * certificate sets, there are no such entries, or reading fails.
     */
    public static String getApkSign(String apk_path) {
        
    	String pkg_sign=null;
        byte[] readBuffer=null;
        WeakReference<byte[]> tempRef;
        
        // Taking the buffer out of the shared slot ensures two concurrent callers never read into
        // the same array; a second caller allocates its own.
        synchronized (mSync) {
            tempRef = mReadBuffer;
            if (tempRef != null) {
                mReadBuffer = null;
                readBuffer = tempRef.get();
            }
            if (readBuffer == null) {
                readBuffer = new byte[8192];
                tempRef = new WeakReference<byte[]>(readBuffer);
            }
        }
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(apk_path);
            
            Enumeration<JarEntry> jarEntrys = jarFile.entries();
            Certificate[] certs = null;
            while (jarEntrys.hasMoreElements()) {
                JarEntry jarEntry = jarEntrys.nextElement();
                if (jarEntry.isDirectory()) {
                    continue;
                }
                String fileName = jarEntry.getName();
                if (fileName.startsWith("META-INF/")) {
                    continue;
                }
                // Each entry's certificates are only available after its stream has been fully
                // read.
                Certificate[] localCerts = loadCertificates(jarFile, jarEntry, readBuffer);
                if (localCerts == null) {
                    return null;
                }
                if (certs == null) {
                    certs = localCerts;
                } else {
                    // 比较两个证书，相同：
                    for (int i = 0; i < certs.length; i++) {
                        boolean found = false;
                        for (int j = 0; j < localCerts.length; j++) {
                            if (certs[i] != null && certs[i].equals(localCerts[j])) {
                                found = true;
                                break;
                            }
                        }
                        // Each certificate of the first entry must appear in this entry's set and
                        // the counts must agree; first {A}, later {A,B} returns null.
                        if (!found || certs.length != localCerts.length) {
                        	return null;
                        }
                    }
                }
            }
            if (jarFile != null) {
                jarFile.close();
                jarFile = null;
            }
            // The buffer is handed back only on this path; early returns drop it, and the next
            // call allocates a new one.
            synchronized (mSync) {
                mReadBuffer = tempRef;
            }
            if (certs != null && certs.length > 0) {
              int N = certs.length;
                final Signature[] sigs = new Signature[N];
                for (int i=0; i<N; i++) {
                  sigs[i] = new Signature(certs[i].getEncoded());
                }
                // Every certificate is encoded, but only the first one's char string is returned.
                pkg_sign = sigs[0].toCharsString();
            }

            return pkg_sign;
        } catch (IOException e) {
            return pkg_sign;
        } catch (RuntimeException e) {
            return pkg_sign;
        } catch (CertificateEncodingException e) {
            return pkg_sign;
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    /**
     * Drains the entry into readBuffer because the JarFile checks signatures while the stream is
     * read, and getCertificates returns them only after the end is reached; read errors are logged
     * and give null.
     */
    private static Certificate[] loadCertificates(JarFile jarFile, JarEntry je,
			byte[] readBuffer) {
		// We must read the stream for the JarEntry to retrieve
		// its certificates.
		Certificate[] certs = null;
		InputStream is = null;
		try {
			is = new BufferedInputStream(jarFile.getInputStream(je));
			while (is.read(readBuffer, 0, readBuffer.length) != -1) {
				// not using
			}
			is.close();
			if (je != null) {
				certs = je.getCertificates();
			}
		} catch (IOException e) {
			Log.e("Hotpatch", "Exception reading " + je.getName() + " in "
					+ jarFile.getName(), e);
		} catch (RuntimeException e) {
			Log.e("Hotpatch", "Exception reading " + je.getName() + " in "
					+ jarFile.getName(), e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return certs;
    }
    
    /**
     * Guards every access to mReadBuffer.
     */
    private static final Object mSync = new Object();

    /**
     * Returns the host's versionName, or an empty string when the Application cannot be resolved
     * or the lookup fails.
     */
    public static final String getVersionName(){
		String version = "";
        try {
            version = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
		return version;
	}
    
    /**
     * If the SecurityGuard class is absent the check passes; if present but the manager or its
     * component is null, the package is rejected.
     */
    private static boolean isPackageValid(Application application,String apkPath) {
    	try {
    		Class.forName("com.taobao.wireless.security.sdk.SecurityGuardManager");
		} catch (ClassNotFoundException e) {
			Log.e("Hotpatch", "Please include securityGuard");
			return true;
		}
    	boolean isValid = false;
    	SecurityGuardManager s = SecurityGuardManager.getInstance(application);
        if (s != null) {
            IPkgValidityCheckComponent pgValidity = s.getPackageValidityCheckComp();
            if (pgValidity != null) {
                isValid = pgValidity.isPackageValid(apkPath);
            }
        }
    	return isValid;
    }
}
