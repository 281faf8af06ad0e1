/*
 * Table of file kinds, each with a numeric type, an extension and a hex signature, plus lookups by
 * any of the three. getFileHeadInfo turns up to the first 8 bytes into an uppercase hex string.
 * getFileTypeEnum reads a file's first bytes and prefix-matches that string against each signature
 * in declaration order. isImg checks whether a signature or a type code maps to one of the four
 * image constants.
 */
package com.alibaba.sdk.android.media.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum FileTypeEnum {
    TYPE_JPG(0, "jpg", "FFD8"),
    TYPE_GIF(1, "gif", "47494638"),
    TYPE_PNG(2, "png", "89504E47"),
    TYPE_BMP(3, "bmp", "424D"),
    TYPE_WEBP(35, "webp", "52494646"),
    TYPE_JS(4, "js", "FFFFFFFF"),
    TYPE_CSS(5, "css", "FFFFFFFF"),
    TYPE_DOC(6, "doc", "D0CF11E0"),
    TYPE_DOCX(7, "docx", "504B0304"),
    TYPE_XLS(8, "xls", "D0CF11E0"),
    TYPE_XLSX(9, "xlsx", "504B0304"),
    TYPE_PPT(10, "ppt", "D0CF11E0"),
    TYPE_PPTX(11, "pptx", "504B0304"),
    TYPE_HTML(12, "html", "FFFFFFFF"),
    TYPE_MP3(15, "mp3", "FFFFFFFF"),
    TYPE_AMR(28, "amr", "FFFFFFFF"),
    TYPE_MEDIA(14, "flv", "FFFFFFFF"),
    TYPE_OTHER(30, "zip", "FFFFFFFF"),
    TYPE_ZIP(16, "zip", "FFFFFFFF"),
    TYPE_RAR(17, "rar", "FFFFFFFF"),
    TYPE_PSD(18, "psd", "FFFFFFFF"),
    TYPE_AI(19, "ai", "FFFFFFFF"),
    TYPE_FLA(20, "fla", "FFFFFFFF"),
    TYPE_TXT(21, "txt", "FFFFFFFF"),
    TYPE_MAX(22, "max", "FFFFFFFF"),
    TYPE_WMV(27, "wmv", "FFFFFFFF"),
    TYPE_AVI(23, "avi", "FFFFFFFF"),
    TYPE_MP4(24, "mp4", "FFFFFFFF"),
    TYPE_APK(33, "apk", "FFFFFFFF"),
    TYPE_IPA(24, "ipa", "FFFFFFFF"),
    TYPE_RMVB(26, "rmvb", "FFFFFFFF"),
    TYPE_SWF(29, "swf", "4657"),
    TYPE_SWF_CMS(29, "swf", "4357"),
    TYPE_EXE(32, "exe", "FFFFFFFF"),
    TYPE_MP3_CHECK(15, "mp3", "4944"),
    TYPE_PDF(13, "pdf", "255044462D312E");

    /**
     * Enum constants are single shared instances, so the setters below change these values for
     * every caller in the process.
     */
    private int type;
    private String format;
    private String headInfo;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getHeadInfo() {
        return headInfo;
    }

    public void setHeadInfo(String headInfo) {
        this.headInfo = headInfo;
    }

    FileTypeEnum(int type, String format, String headInfo) {
        this.type = type;
        this.format = format;
        this.headInfo = headInfo;
    }

    public Map<String, String> getFormatMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put(format, headInfo);
        return map;
    }

    public boolean isPlainTxt() {
        return headInfo.equals("FFFFFFFF");
    }

    public static FileTypeEnum getByType(int type) {
        // Returns the first constant in declaration order with this type, so shared codes resolve
        // to the earlier one: 24 gives TYPE_MP4 rather than TYPE_IPA, and 29 gives TYPE_SWF.
        for (FileTypeEnum obj : values()) {
            if (obj.getType() == type) {
                return obj;
            }
        }
        return null;
    }

    public static List<FileTypeEnum> getByFormat(String format) {
        // Unlike getByHeadInfo, a null format yields null rather than an empty list; matching
        // ignores case, and "zip" returns both TYPE_OTHER and TYPE_ZIP.
        if (format == null) {
            return null;
        }

        List<FileTypeEnum> result = new ArrayList<FileTypeEnum>();
        for (FileTypeEnum obj : values()) {
            if (obj.getFormat().equalsIgnoreCase(format)) {
                result.add(obj);
            }
        }
        return result;
    }

    public static List<FileTypeEnum> getByHeadInfo(String headInfo) {
        if (headInfo == null) {
            return Collections.emptyList();
        }

        List<FileTypeEnum> result = new ArrayList<FileTypeEnum>();
        for (FileTypeEnum obj : values()) {
            // This is a prefix match, so one header can hit several constants, such as TYPE_DOC,
            // TYPE_XLS and TYPE_PPT, which share a signature.
            if (headInfo.startsWith(obj.headInfo)) {
                result.add(obj);
            }
        }
        return result;
    }

    public static FileTypeEnum getFileTypeByHeadInfo(String headInfo) {
        if (headInfo != null) {
            // Takes the first prefix match in declaration order, so among constants that share a
            // signature only the earliest is ever returned, for example TYPE_DOC over TYPE_XLS and
            // TYPE_PPT.
            for (FileTypeEnum type : FileTypeEnum.values()) {
                if (headInfo.startsWith(type.getHeadInfo())) {
                    return type;
                }
            }
        }
        return null;
    }

    public static boolean isImg(String headInfo) {
        List<FileTypeEnum> fileTypeEnums = getByHeadInfo(headInfo);
        if (fileTypeEnums != null) {
            // Returns true if any constant matching the header is one of the four image types.
            for (FileTypeEnum fileTypeEnum : fileTypeEnums) {
                switch (fileTypeEnum) {
                    case TYPE_JPG:
                    case TYPE_GIF:
                    case TYPE_PNG:
                    case TYPE_BMP:
                        return true;
                }
            }
        }
        return false;
    }

    public static boolean isImg(int type) {
        FileTypeEnum fileTypeEnum = getByType(type);
        if (fileTypeEnum != null) {
            switch (fileTypeEnum) {
                case TYPE_JPG:
                case TYPE_GIF:
                case TYPE_PNG:
                case TYPE_BMP:
                    return true;
            }
        }
        return false;
    }

    @SuppressLint("DefaultLocale")
    public static String getFileHeadInfo(byte[] bytes) {

        byte[] b;
        // Takes at most 8 bytes; a shorter array is used whole, and an empty one yields an empty
        // string.
        if (bytes.length >= 8) {
            b = new byte[8];
        } else {
            b = new byte[bytes.length];
        }
        System.arraycopy(bytes, 0, b, 0, b.length);
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            int v = b[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Single-digit bytes get a leading zero so each byte is two characters: 0x0A becomes
            // 0A, and 0x0A 0xFF gives 0AFF.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString().toUpperCase();
    }

    public static FileTypeEnum getFileTypeEnum(File file) {
        FileInputStream is = null;
        // The buffer is always 8 bytes; bytes the read does not fill stay zero and are still
        // included in the hex string.
        byte[] b = new byte[8];
        FileTypeEnum fileType = null;
        // Any exception, including a missing file, is logged and yields null.
        try {
            is = new FileInputStream(file);
            is.read(b);
            fileType = getFileTypeByHeadInfo(getFileHeadInfo(b));
        } catch (Exception e) {
            Log.e("FileTypeEnum", "getFileType---exception:" + e.getMessage());

        } finally {

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return fileType;
    }
}
