/*
 * Resolves Android resource ids, strings and styleable attribute arrays by resource type and name,
 * handing each lookup to YWChannel's id-by-name resolution and its resources. The styleable lookup
 * first reads the generated R$styleable class of YWChannel's resource package by reflection, and
 * it consults the resource table only when that reflection throws.
 */
package com.alibaba.mobileim.utility;

import android.content.Context;

import com.alibaba.mobileim.YWChannel;

import java.lang.reflect.Field;

public class ResourceLoader {

	private static final String TAG = "ResourceLoader";

    public static int getIdByName(Context context, String className, String name) {
        return YWChannel.getIdByName(className, name);
    }

    public static int getIdByName(String className, String name) {
        return YWChannel.getIdByName(className, name);
    }

    public static int getLayoutIdByName(String name){
        return YWChannel.getIdByName("layout", name);
    }

    public static String getStringByName(String name){
        // The string id is resolved first and then read from YWChannel's resources, so the result
        // depends on what the id lookup returns for the name.
        return YWChannel.getResources().getString(YWChannel.getIdByName("string", name));
    }

    public static int getDrawableIdByName(String name){
        return YWChannel.getIdByName("drawable", name);
    }

    /**
     * 先从R$styleable中取styleable的IDs，反射失败时再从资源中获取
     *
     * @param context
     * @param styleName
     * @return 找不到对应字段时返回null
     */
    public static final int[] getResourceDeclareStyleableIntArray(Context context, String styleName) {
        try {
            // If the class loads but no public field matches styleName, the loop ends and null is
            // returned without trying the resource fallback.
            Class<?> styleableClass = Class.forName(YWChannel.getResourcesPackageName() + ".R$styleable");
            Field[] fields = styleableClass.getFields();

            for (Field field : fields) {
                if (field.getName().equals(styleName)) {
                    return (int[]) field.get(null);
                }
            }
        } catch (Exception e) {
            // Reached only when reflection throws, for example when the class cannot be found. An
            // id of 0 is treated as not found and yields null.
            int id = getIdByName("styleable", styleName);
            return id != 0 ? YWChannel.getResources().getIntArray(id) : null;
        }
        return null;
    }
}
