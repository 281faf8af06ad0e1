/*
 * Turns values seen at hooked methods into string maps for reporting, and decides whether this
 * device can hook methods at all. Each getter handles one shape of value: arrays, collections and
 * maps, plain objects read by reflection, or boxed primitives. They return null for null or
 * unsuitable input. isSupportAOP combines three runtime probes: a VM version check, a CPU ABI read
 * from a spawned getprop process, and a reflective read of system properties.
 */
package com.taobao.tao.log.aop;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * AOP解析工具
 * 
 */
public class AOPUtils {

    /**
     * Byte arrays longer than this are cut to this many bytes before decoding.
     */
    private static final int MAX_BYTE_LENGTH = 1024;

    /**
     * 获取数组信息
     * 
     * @param object
     * @return
     */
    public static Map<String, String> getArrayElement(Object object) {
        // Null and non-array input give null rather than an empty map.
        if (object == null || !object.getClass().isArray()) {
            return null;
        }
        try {
            Map<String, String> map = new HashMap<String, String>();
            // Only byte[] takes this branch; other primitive arrays go through Array reflection
            // below.
            if (object.getClass().getName().equals(byte[].class.getName())) {
                byte[] data = (byte[])object;
                if (data.length > MAX_BYTE_LENGTH) {
                    // Example: a 3000-byte array keeps its first 1024 bytes, decoded as UTF-8
                    // under "byte[]:cut". Arrays of 1024 bytes or fewer are decoded whole with the
                    // default charset under "byte[]".
                    map.put("byte[]:cut", new String(data, 0, MAX_BYTE_LENGTH, "utf-8"));
                } else {
                    map.put("byte[]", new String(data));
                }
            } else {
                // Keys are indexes as strings, e.g. {7, 9} gives {"0":"7", "1":"9"}; null elements
                // become "null".
                int length = Array.getLength(object);
                for (int i = 0; i < length; i++) {
                    Object o = Array.get(object, i);
                    map.put(i + "", String.valueOf(o));
                }
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取集合信息
     * 
     * @param object
     * @return
     */
    public static Map<String, String> getCollectionElement(Object object) {
        if (object == null) {
            return null;
        }
        try {
            Map<String, String> map = new HashMap<String, String>();
            // Lists are keyed by index, and sets and queues are numbered in iterator order. A
            // Collection that is none of these yields an empty map.
            if (object instanceof Collection<?>) {
                if (object instanceof List<?>) {
                    List<?> list = (List<?>)object;
                    int length = list.size();
                    for (int i = 0; i < length; i++) {
                        Object o = list.get(i);
                        map.put(i + "", String.valueOf(o));
                    }

                } else if (object instanceof Set<?>) {
                    Set<?> set = (Set<?>)object;
                    int i = 0;
                    Iterator<?> iter = set.iterator();
                    while (iter.hasNext()) {
                        map.put(i + "", String.valueOf(iter.next()));
                        i++;
                    }
                } else if (object instanceof Queue<?>) {
                    Queue<?> queue = (Queue<?>)object;
                    int i = 0;
                    Iterator<?> iter = queue.iterator();
                    while (iter.hasNext()) {
                        map.put(i + "", String.valueOf(iter.next()));
                        i++;
                    }
                }
            } else if (object instanceof Map<?, ?>) {
                Map<?, ?> mapE = (Map<?, ?>)object;
                // Keys and values are both stringified, so two keys with the same string form
                // overwrite each other.
                for (Object key : mapE.keySet()) {
                    Object obj = mapE.get(key);
                    map.put(String.valueOf(key), String.valueOf(obj));
                }
            } else {
                // Input that is neither a collection nor a map gives null.
                return null;
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取对象里面的属性的值
     * 
     * @param object
     * @return
     */
    public static Map<String, String> getObjectAttr(Object object) {
        if (object == null) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        // Strings return at once under "String", so their internal fields are not reflected.
        if (object instanceof java.lang.String) {
            map.put("String", object.toString());
            return map;
        }
        // Enums get an entry keyed by their class name; their fields are then read like any
        // object's.
        if (object instanceof Enum<?>) {
            map.put(object.getClass().getName(), object.toString());
        }

        // Only fields declared by the object's own class are read, not inherited ones.
        Field[] fields = object.getClass().getDeclaredFields();
        // A class with no declared fields yields null, even when an enum entry was added.
        if (fields != null && fields.length > 0) {
            try {
                for (Field f : fields) {
                    // setAccessible lets private fields be read. Static fields are read with a
                    // null receiver, and null values are omitted.
                    f.setAccessible(true);
                    String name = f.getName();
                    Object o = null;
                    if (Modifier.isStatic(f.getModifiers())) {
                        o = f.get(null);
                    } else {
                        o = f.get(object);
                    }
                    if (o != null) {
                        map.put(name, o.toString());
                    }
                }
            } catch (Exception e) {
                // Any reflection failure discards the whole map.
                return null;
            }
            if (map.size() > 0) {
                return map;
            }
        }
        return null;
    }

    /**
     * 获取基本类型的值
     * 
     * @param object
     * @return
     */
    public static Map<String, String> getBaseTypeValue(Object object) {
        if (object == null) {
            return null;
        }
        try {
            Map<String, String> map = new HashMap<String, String>();
            // Keys name the value type, e.g. Integer 5 gives {"int":"5"}. Other types are keyed by
            // their simple class name with their toString.
            if (object.getClass() == Boolean.TYPE || object.getClass() == Boolean.class) {
                map.put("boolean", object.toString());
            } else if (object.getClass() == Byte.class || object.getClass() == Byte.TYPE) {
                map.put("byte", object.toString());
            } else if (object.getClass() == Character.class || object.getClass() == Character.TYPE) {
                map.put("char", object.toString());
            } else if (object.getClass() == Short.TYPE || object.getClass() == Short.class) {
                map.put("short", object.toString());
            } else if (object.getClass() == Integer.TYPE || object.getClass() == Integer.class) {
                map.put("int", object.toString());
            } else if (object.getClass() == Long.TYPE || object.getClass() == Long.class) {
                map.put("long", object.toString());
            } else if (object.getClass() == Float.TYPE || object.getClass() == Float.class) {
                map.put("float", object.toString());
            } else if (object.getClass() == Double.TYPE || object.getClass() == Double.class) {
                map.put("double", object.toString());
            } else {
                map.put(object.getClass().getSimpleName(), object.toString());
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 确定当前的Android系统是否为Davlik模式
     * 
     * @return
     */
    private static boolean isDalvikMode() {
        // Example: "1.6.0" gives true, "2.1.0" gives false, and a missing property gives false.
        String vmVersion = System.getProperty("java.vm.version");
        boolean isDalvik = false;
        if (vmVersion != null && vmVersion.startsWith("1")) {
            isDalvik = true;
        }
        return isDalvik;
    }

    /**
     * 确定当前的Android系统是否为X86架构，目前不支持X86架构
     * 
     * @return
     */
    private static boolean isX86CPU() {
        Process process = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;

        try {
            // Reads the first line of getprop output; any ABI containing "x86", e.g. "x86_64",
            // gives true. Any failure, including an empty output where readLine returns null,
            // gives false.
            process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
            inputStreamReader = new InputStreamReader(process.getInputStream());
            reader = new BufferedReader(inputStreamReader);
            String abi = reader.readLine();
            if (abi.contains("x86")) {
                return true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            // The readers are closed and the process destroyed whether or not the probe succeeded;
            // errors on close are ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception e) {
                }
            }
            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * 确定当前的Android 系统是否为yunOS
     * 
     * @return
     */
    private static boolean isYunOS() {
        String yunOSVersion = null;
        String vmName = null;
        try {
            // Reads android.os.SystemProperties through reflection. A reflective failure leaves
            // both values null, which gives false.
            Method method = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            yunOSVersion = (String)method.invoke(null, "ro.yunos.version");
            vmName = (String)method.invoke(null, "java.vm.name");
        } catch (NoSuchMethodException | ClassNotFoundException | IllegalAccessException | InvocationTargetException e) {

        }
        // True when the VM name contains "lemur" in any case, or when the version property is
        // non-blank.
        return (vmName != null && vmName.toLowerCase().contains("lemur")) || (yunOSVersion != null && yunOSVersion.trim().length() > 0);
    }

    /**
     * 判断当前运行的设备是否支持AOP
     * 
     * @return
     */
    public static boolean isSupportAOP() {
        // Short-circuits, so the process-spawning ABI probe runs only when the VM check passes.
        // Nothing is cached, so every call repeats the probes.
        return isDalvikMode() && !isX86CPU() && !isYunOS();
    }
}
