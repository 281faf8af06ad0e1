/*
 * Resolves the classes named in hook parameters, either from the app's class loader or from a
 * bundle loaded through the Atlas framework. When a named bundle is not installed yet, the
 * requesting MethodManager is recorded in bundles under that name and a single bundle listener is
 * registered. When a recorded bundle reports STARTED, its managers are hooked again so they can
 * resolve their classes. AOPManager clears the recorded map when it stops hooking.
 */
package com.taobao.tao.log.aop;

import android.content.Context;
import android.taobao.atlas.framework.Atlas;
import android.taobao.atlas.framework.BundleImpl;
import android.taobao.atlas.runtime.BundleLifecycleHandler;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.osgi.framework.BundleEvent;

/**
 * ClassLoader辅助类，为宿主以及插件的ClassLoader提供转载
 * 
 * 
 */
public class ClassLoaderHelper {

    private static final String TAG                  = "aop_online.ClassLoaderHelper";
    /**
     * Set once the bundle listener is registered, so later missing bundles reuse it instead of
     * adding another.
     */
    private static boolean      isBundleMonitor      = false;
    /**
     * Maps a bundle name to the managers waiting for it; a set, so repeated requests from one
     * manager are stored once.
     */
    static Map<String, Set<MethodManager>> bundles = new HashMap<String, Set<MethodManager>>();

    /**
     * 返回Class对象
     * 
     * @param context
     * @param param
     * @return
     */
    public static Class<?> getClass(Context context, MethodManager.MethodParam param, MethodManager methodManager) {
        Class<?> clazz = null;
        if (param != null) {
            // Array parameters resolve the element class and then its array class; basic, object
            // and collection types resolve by name. A null parameter or any other type gives null.
            switch (param.paramsType) {
                case BASICTYPE:
                    clazz = getClass(context, param.className, param.bundleName, methodManager);
                    break;
                case ARRAYTYPE:
                    clazz = getArrayClass(context, param.className, param.bundleName, methodManager);
                    break;
                case OBJECTTYPE:
                    clazz = getClass(context, param.className, param.bundleName, methodManager);
                    break;
                case COLLECTIONTYPE:
                    clazz = getClass(context, param.className, param.bundleName, methodManager);
                    break;
                default:
                    break;
            }
        }

        return clazz;
    }

    /**
     * 根据类名返回Class对象，如果是boolean/byte/char/short/int/long/float/double，将其转换成Class
     * 
     * @param context
     * @param className
     * @param bundleName
     * @return
     */
    public static Class<?> getClass(Context context, String className, String bundleName, MethodManager methodManager) {
        Class<?> clazz = null;
        // Primitive names map to primitive Class objects, which a class loader cannot load, e.g.
        // "int" gives int.class.
        if ("boolean".equals(className)) {
            clazz = boolean.class;
        } else if ("byte".equals(className)) {
            clazz = byte.class;
        } else if ("char".equals(className)) {
            clazz = char.class;
        } else if ("short".equals(className)) {
            clazz = short.class;
        } else if ("int".equals(className)) {
            clazz = int.class;
        } else if ("long".equals(className)) {
            clazz = long.class;
        } else if ("float".equals(className)) {
            clazz = float.class;
        } else if ("double".equals(className)) {
            clazz = double.class;
            // 对象
        } else {
            // 判断bundle
            if (TextUtils.isEmpty(bundleName)) {
                try {
                    clazz = context.getClassLoader().loadClass(className);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            } else {// bundle
                BundleImpl bundle = (BundleImpl) Atlas.getInstance().getBundle(bundleName);
                // Uninstalled bundle: the manager is remembered and null is returned, so the class
                // is resolved only on a later hook attempt.
                if (null == bundle) {
                    if (!bundles.containsKey(bundleName)) {
                        bundles.put(bundleName, new HashSet<MethodManager>());
                    }
                    bundles.get(bundleName).add(methodManager);
                    Log.d(TAG, bundleName + " is not installed");
                    if (!isBundleMonitor) {
                        if (null == mBundleLifecycleHandler) {
                            mBundleLifecycleHandler = new BundleLifecycleHandler() {
                                public void bundleChanged(BundleEvent event) {
                                    if (event.getType() == BundleEvent.STARTED) {
                                        // The started bundle's location must equal the recorded
                                        // bundle name to trigger its hooks.
                                        String bundleName = event.getBundle().getLocation();
                                        if (bundles.containsKey(bundleName)) {
                                            for (MethodManager manager : bundles.get(bundleName)) {
                                                manager.hookMethod();
                                            }
                                        }
                                    }
                                }
                            };
                        }
                        Atlas.getInstance().addBundleListener(mBundleLifecycleHandler);
                        isBundleMonitor = true;
                    }
                } else {
                    try {
                        // An installed bundle resolves through its own class loader.
                        clazz = bundle.getClassLoader().loadClass(className);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return clazz;
    }

    /**
     * 根据类名返回对应的数组对应的Class对象
     * 
     * @param className
     * @param bundleName
     * @return
     */
    public static Class<?> getArrayClass(Context context, String className, String bundleName, MethodManager methodManager) {
        return getArrayClass(getClass(context, className, bundleName, methodManager));
    }

    /**
     * 返回对应Class的数组类型
     * 
     * @param clazz
     * @return
     */
    public static Class<?> getArrayClass(Class<?> clazz) {
        // Example: int.class gives int[].class and String.class gives String[].class; null stays
        // null.
        return clazz == null ? null : Array.newInstance(clazz, 0).getClass();
    }

    /**
     * Bundle生命周期管理，插件启动时回调Hook
     */
    static BundleLifecycleHandler mBundleLifecycleHandler;
    
}
