/*
 * Collects helpers for a camera and recording feature: readable byte sizes, flash and
 * camera-facing checks, building and rasterizing views, and checking whether the APK ships a
 * native library for the device's CPU ABI. getCpuType reduces the device's ABI lists to one of
 * five fixed ABI names. hasFileSo scans the APK's zip entries under lib/<abi>/ for the requested
 * library, and hasMediaEncodeSo applies this check to the MediaEncode library. isTest caches the
 * package name in a static field the first time it is called.
 */
package com.im.av.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.im.Config;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Util {

    private static String TAG = Util.class.getSimpleName();

    /**
     * Divides with truncation, not rounding. For 1572864 bytes with nbyteM 2, 1572864/1048576
     * gives 1.50, so the result is "1.5MB". For 1048575 bytes the MB value truncates to 0.99, so
     * it falls to KB: with nbyteK 1 it gives "1023.9KB".
     */
    public static String bytes2KOrM(long bytes, int nbyteM, int nbyteK) {
        BigDecimal bytesBD = new BigDecimal(bytes);
        float mbytes = bytesBD.divide(new BigDecimal(1024 * 1024), nbyteM, BigDecimal.ROUND_DOWN).floatValue();
        if (mbytes >= 1.0) {
            return mbytes + "MB";
        } else {
            float kbytes = bytesBD.divide(new BigDecimal(1024), nbyteK, BigDecimal.ROUND_DOWN).floatValue();
            return kbytes + "KB";
        }
    }

    /**
     * Reports a flash only when the camera is non-null, has a current flash mode, and supports at
     * least one mode other than just FLASH_MODE_OFF.
     */
    public static boolean hasFlash(Camera camera) {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();

        if (parameters.getFlashMode() == null) {
            return false;
        }

        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        if (supportedFlashModes == null || supportedFlashModes.isEmpty() || (supportedFlashModes.size() == 1 && supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF))) {
            return false;
        }

        return true;
    }

    /**
     * For models in this set, the back and front facing constants are swapped by the two methods
     * below. For example, "MI 2S" asking for the back camera gets CAMERA_FACING_FRONT.
     */
    public static HashSet<String> CAMERA_FACING_OPPOSITE_MODELS = new HashSet<String>(Arrays.asList("MI 2S"));

    public static int getCameraFacingBack(String MODEL) {
        return CAMERA_FACING_OPPOSITE_MODELS.contains(MODEL) ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public static int getCameraFacingFront(String MODEL) {
        return CAMERA_FACING_OPPOSITE_MODELS.contains(MODEL) ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     *
     * @param width TextView宽度，px单位
     * @param height TextView高度，px单位
     * @param marginLeft TextView左内边距增量，px单位
     * @param marginRight TextView右内边距增量，px单位
     * @param seleDrawableRes 背景资源id
     * @param textSize 字体大小，sp单位
     * @param textColor 字体颜色，注意要经过Color.rgb转换后传入
     * @param gravity 文字对齐方式
     * @param text 字体内容
     */
    public static TextView createTextViewWithBackgroud(Context context, int width, int height, int marginLeft, int marginRight,
                                                       int seleDrawableRes, int textSize, int textColor, int gravity, String text) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        // A textSize of zero or less keeps the TextView's default size.
        if (textSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setBackgroundResource(seleDrawableRes);
        textView.setGravity(gravity);
        // marginLeft and marginRight are added to the existing left and right padding, so they act
        // as padding increments, not layout margins.
        textView.setPadding(textView.getPaddingLeft() + marginLeft, textView.getPaddingTop(), textView.getPaddingRight()
                + marginRight, textView.getPaddingBottom());
        return textView;
    }

    public static Bitmap convertViewToBitmap(View view) {
        // UNSPECIFIED specs let the view take its own preferred size, which then becomes its
        // layout bounds. Without measure and layout, an unattached view would have zero size and
        // no drawing cache content.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    private static final String ARMEABI_V7A = "armeabi-v7a";
    private static final String ARMEABI = "armeabi";
    private static final String ARM64_V8A = "arm64-v8a";
    private static final String X86 = "x86";
    private static final String X86_64 = "x86_64";

    /**
     * Returns an empty string when no known ABI matches.
     */
    private static String getCpuType() {
        String cpuType = "";
        // On API 21 and above, 64-bit ABIs are checked first, in the device's listed order. Only
        // if none matches, any 32-bit ABI containing "armeabi" maps to ARMEABI, or an exact "x86"
        // maps to X86.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            String[] supportedAbis = android.os.Build.SUPPORTED_64_BIT_ABIS;
            for (String s : supportedAbis) {
                if (s.equals(ARM64_V8A)) {
                    cpuType = ARM64_V8A;
                    break;
                } else if (s.equals(X86_64)) {
                    cpuType = X86_64;
                    break;
                }
            }
            if (cpuType.equals("")) {
                String[] supportedAbis2 = android.os.Build.SUPPORTED_32_BIT_ABIS;
                for (String s : supportedAbis2) {
                    if (s.contains(ARMEABI)) {
                        cpuType = ARMEABI;
                        break;
                    } else if (s.equals(X86)) {
                        cpuType = X86;
                        break;
                    }
                }
            }
        } else {
            // Before API 21, the primary and secondary ABI strings are tested in this order:
            // armeabi containment, then armeabi-v7a, arm64-v8a, x86_64 and x86.
            if (android.os.Build.CPU_ABI.contains(ARMEABI) || android.os.Build.CPU_ABI2.contains(ARMEABI)) {
                cpuType = ARMEABI;
            } else if (android.os.Build.CPU_ABI.contains(ARMEABI_V7A) || android.os.Build.CPU_ABI2.contains(ARMEABI_V7A)) {
                cpuType = ARMEABI_V7A;
            } else if (android.os.Build.CPU_ABI.equals(ARM64_V8A) || android.os.Build.CPU_ABI2.equals(ARM64_V8A)) {
                cpuType = ARM64_V8A;
            } else if (android.os.Build.CPU_ABI.equals(X86_64) || android.os.Build.CPU_ABI2.equals(X86_64)) {
                cpuType = X86_64;
            } else if (android.os.Build.CPU_ABI.equals(X86) || android.os.Build.CPU_ABI2.equals(X86)) {
                cpuType = X86;
            }
        }
        return cpuType;
    }

    public static boolean hasFileSo(Context context, String name) {
        String cpuType = getCpuType();
        // For cpuType "arm64-v8a" and name "MediaEncode", this gives the prefix "lib/arm64-v8a/"
        // and the target "lib/arm64-v8a/libMediaEncode.so".
        String matchCpuTypeLib = "lib" + "/" + cpuType + "/";
        String matchCpuTypeSo = matchCpuTypeLib + "lib" + name + ".so";
        boolean existMatchCpuTypeSoLib = false;//cpu架构类型存放
        boolean existMatchCpuTypeSo = false;//cpu架构类型存放匹配的so
        ZipFile zipFile = null;
        try {
            //存放该apk的路径
            String packageSource = context.getApplicationInfo().sourceDir;
            //开启ZIP文件输入流
            zipFile = new ZipFile(packageSource);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.getName().startsWith(matchCpuTypeLib)) {
                    existMatchCpuTypeSoLib = true;
                    if (Config.IS_DEBUG) Log.d(TAG, "existMatchCpuTypeSoLib:" + entry.getName());
                }
                // A matching library entry also starts with the directory prefix, so both flags
                // are already true when the loop breaks here.
                if (entry.getName().startsWith(matchCpuTypeSo)) {
                    existMatchCpuTypeSo = true;
                    if (Config.IS_DEBUG) Log.d(TAG, "existMatchCpuTypeSo:" + entry.getName());
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An APK that cannot be opened or read counts as the library being absent.
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // If the ABI folder exists without the library, the result is false. x86 and x86_64 need
        // the library itself to be present. Any other ABI, including one with no folder in the
        // APK, returns true.
        if (existMatchCpuTypeSoLib && !existMatchCpuTypeSo) {
            return false;
        } else {
            if (cpuType.equals("x86") || cpuType.equals("x86_64")) {
                if (existMatchCpuTypeSo) {
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    public static boolean hasMediaEncodeSo(Context context) {
        // armeabi-v7a is accepted without scanning the APK. Every other ABI goes through the zip
        // check.
        if (getCpuType().equals(ARMEABI_V7A)) {
            return true;
        } else {
            return hasFileSo(context, "MediaEncode");
        }
    }

    private static String packageName;

    public static boolean isTest(Context context) {
        // Only the first call's context sets the cached name. Later calls ignore their context
        // argument.
        if (packageName == null) {
            packageName = context.getPackageName();
        }
        return packageName != null && packageName.equals("com.alibaba.openIMUIDemo");
    }

    public Util() {

    }
}
