/*
 * Turns a byte array into lowercase hex text, two digits per byte; null or empty input yields
 * null, not an empty string.
 */
package com.alibaba.mobileim.filetransfer.utils;

public class HexUtil {

    // 字节bytes转换成16进制的String
    public static String bytesToHexString(byte[] bytes) {
        String resultStr = null;
        if (bytes != null && bytes.length > 0) {
            StringBuilder stringBuilder = new StringBuilder("");
            for (int i = 0; i < bytes.length; i++) {
                // Masking makes bytes unsigned, e.g. -1 becomes ff, and values below 16 get a
                // leading 0, so 10 becomes 0a.
                int v = bytes[i] & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv);
            }
            resultStr = stringBuilder.toString();
        }
        return resultStr;
    }
}
