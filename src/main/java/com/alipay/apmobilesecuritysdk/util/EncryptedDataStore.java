package com.alipay.apmobilesecuritysdk.util;

import android.content.Context;

import com.alipay.security.mobile.module.commonutils.CommonUtils;
import com.alipay.security.mobile.module.commonutils.crypto.SecurityUtils;
import com.alipay.security.mobile.module.localstorage.PublicStorage;
import com.alipay.security.mobile.module.localstorage.SharePreferenceStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A helper used to read and write encrypted data in shared preferences and the public storage area.
 */
public class EncryptedDataStore {
    /**
     * Get data from shared preferences.

     * @param context the context.
     * @param preferenceName preference name.
     * @param key the key.
     * @return the value if found,otherwise null.
     */
    public static String getPrivateData(Context context, String preferenceName, String key) {
        // A missing context, name or key gives null without touching storage.
        if (context == null || CommonUtils.isBlank(preferenceName) || CommonUtils.isBlank(key)) {
            return null;
        }

        try {
            // An absent key reads as the "" default, which is blank and so gives null.
            String encryptedData = SharePreferenceStorage.getDataFromSharePreference(context, preferenceName, key, "");
            if (!CommonUtils.isBlank(encryptedData)) {
                // Decrypts with the same seed that the write methods use to encrypt.
                String ret = SecurityUtils.decrypt(SecurityUtils.getSeed(), encryptedData);
                return ret;
            } else {
                return null;
            }
        } catch (Exception e) {
            // A decrypt or read failure also gives null, so callers cannot tell it apart from a
            // missing value.
            return null;
        }
    }

    /**
     * Write data to shared preferences.
     * @param context the context.
     * @param preferenceName preference name.
     * @param key the key need to write.
     * @param value key's value need to write.
     */
    public static void writePrivateData(Context context, String preferenceName, String key, String value) {
        // 入参检查处理
        if (CommonUtils.isBlank(preferenceName) || CommonUtils.isBlank(key) || context == null) {
            // 入参异常返回
            return;
        }

        try {
            // 加密
            String encryptValue = SecurityUtils.encrypt(SecurityUtils.getSeed(), value);
            // Only the given key is passed to the write, as a one-entry map.
            Map<String, String> datas = new HashMap<String, String>();
            datas.put(key, encryptValue);
            // 保存结果到安全缓冲区
            SharePreferenceStorage.writeDataToSharePreference(context, preferenceName, datas);
        } catch (Exception e) {
            // 写安全缓冲区内容失败返回
            return;
        }
    }

    /**
     *  Write data to the public storage area as JSON.
     * @param preferenceName storage name.
     * @param key the key need to write.
     * @param value key's value need to write.
     */
    public static void writeDataToPublic(String preferenceName, String key, String value) {
        // 入参检查处理
        if (CommonUtils.isBlank(preferenceName) || CommonUtils.isBlank(key)) {
            // 入参异常返回
            return;
        }

        try {
            // 加密
            String encryptValue = SecurityUtils.encrypt(SecurityUtils.getSeed(), value);
            // 保存结果到公共存储区
            JSONObject json = new JSONObject();
            // The stored JSON holds just this one key with its encrypted value.
            json.put(key, encryptValue);
            PublicStorage.writeDataToPublicArea(preferenceName, json.toString());
        } catch (Exception e) {
            // 保存结果到公共存储区失败返回
            return;
        }
    }

    /**
     * Get data from the public storage area as JSON.

     * @param preferenceName storage name.
     * @param key the key.
     * @return the value if found,otherwise null.
     */
    public static String getDataFromPublic(String preferenceName, String key) {
        // 入参检查处理
        if (CommonUtils.isBlank(preferenceName) || CommonUtils.isBlank(key)) {
            // 入参异常返回null
            return null;
        }

        // The stored text is a JSON object whose values are encrypted strings.
        try {
            String value = PublicStorage.readDataFromPublicArea(preferenceName);
            if (CommonUtils.isBlank(value)) {
                // 待读取的key-value值为空返回
                return null;
            }

            // 解析key获取value
            JSONObject json = new JSONObject(value);
            // getString throws when the key is absent, and the catch below turns that into null.
            String data = json.getString(key);

            // A blank stored value is treated as not found rather than decrypted.
            if (!CommonUtils.isBlank(data)) {
                // 解密
                String decryptValue = SecurityUtils.decrypt(SecurityUtils.getSeed(), data);
                return decryptValue;
            }
        } catch (Exception e) {
            // 读取公共存储区失败返回null
            return null;
        }

        return null;
    }
}
