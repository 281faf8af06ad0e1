/*
 * Lets request parameter classes turn their own fields into parameters by reflection. Subclasses
 * declare plain instance fields; getParams and getJsonParams walk every non-static field of the
 * runtime class and all its superclasses, skip fields marked ExcludeParam or holding null, and
 * emit the rest either as a name-to-string map or as a JSON object string.
 */
package com.alibaba.mobileim.gingko.model.base;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobileim.channel.util.WxLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseHttpParam implements IBaseHttpParam, IKeepClassForProguard {
    private static final String TAG = "BaseHttpParam";

    @Override
    public Map<String, String> getParams() {
        // getClass gives the runtime subclass, so the subclass's own fields are included.
        Class<?> cls = getClass();
        return getParamsImpl(cls);
    }

    @Override
    public String getJsonParams(){
    	Class<?> cls = getClass();
    	return getJsonParamsImpl(cls);
    }
    
    /**
     * Unlike the map form, values are put into the JSON object as objects, so fastjson serializes
     * numbers and nested objects in their own form.
     */
    private String getJsonParamsImpl(Class<?> cls){
    	List<Field> fieldList = new ArrayList<Field>();
    	fieldList = getAllFields(fieldList, cls);
    	JSONObject obj = new JSONObject();
    	if (fieldList != null) {
            for (Field field : fieldList) {
                // Needed so private fields of subclasses can be read.
                field.setAccessible(true);
                try {
                    ExcludeParam exclude = field.getAnnotation(ExcludeParam.class);
                    if (exclude == null) {
                        Object value = field.get(this);
                        if (value != null) {
                            obj.put(field.getName(), value);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    WxLog.w(TAG, "getJsonParamsImpl", e);
                } catch (IllegalAccessException e) {
                    WxLog.w(TAG, "getJsonParamsImpl", e);
                } catch (Exception e) {
					// ignore
				}
            }
        }
    	// Yields an empty string rather than an empty JSON object when no field contributed, for
    	// example when every field is null.
    	return obj.isEmpty()?"":obj.toJSONString();
    }

    /**
     * Values become strings through String.valueOf, so a long field holding 20 becomes "20".
     */
    private Map<String, String> getParamsImpl(Class<?> cls) {
        Map<String, String> params = new HashMap<String, String>();
        // getClass never returns null, so this check only matters for other callers.
        if (cls == null) {
            throw new IllegalArgumentException("cls is null");
        }
        List<Field> fieldList = new ArrayList<Field>();
        fieldList = getAllFields(fieldList, cls);
        if (fieldList != null) {
            for (Field field : fieldList) {
                field.setAccessible(true);
                try {
                    ExcludeParam exclude = field.getAnnotation(ExcludeParam.class);
                    if (exclude == null) {
                        Object value = field.get(this);
                        if (value != null) {
                            params.put(field.getName(), String.valueOf(value));
                        }
                    }
                } catch (IllegalArgumentException e) {
                    WxLog.w(TAG, "getParamsImpl", e);
                } catch (IllegalAccessException e) {
                    WxLog.w(TAG, "getParamsImpl", e);
                }
            }
        }
        return params;
    }

    /**
     * Collects the class's declared fields first, then recurses into each superclass until Object,
     * whose superclass is null. If a subclass and superclass both declare a field with the same
     * name, both are collected, and since the superclass field comes later, its value overwrites
     * the subclass's in the map or JSON.
     */
    private static List<Field> getAllFields(List<Field> fieldList, Class<?> cls) {
        Field[] fs = cls.getDeclaredFields();
        for (Field f : fs) {
            // Static fields such as TAG are skipped, so constants never become parameters.
            if (!Modifier.isStatic(f.getModifiers())) {
                fieldList.add(f);
            }
        }
        if (cls.getSuperclass() != null) {
            return getAllFields(fieldList, cls.getSuperclass());
        } else {
            return fieldList;
        }
    }
}
