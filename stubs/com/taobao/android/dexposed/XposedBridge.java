// Stand-in for the Dexposed method-hooking library: finds the method to hook; the hooking itself needs the library's native part, which is not
// in this build, so no hook is ever installed and each attempt fails with an exception.
package com.taobao.android.dexposed;

import java.lang.reflect.Member;
import java.util.Arrays;

public class XposedBridge {

    /**
     * The last argument is the callback, the others are the parameter types.
     */
    public static XC_MethodHook.Unhook findAndHookMethod(Class<?> clazz, String methodName, Object... parameterTypesAndCallback) {
        if (parameterTypesAndCallback.length == 0
                || !(parameterTypesAndCallback[parameterTypesAndCallback.length - 1] instanceof XC_MethodHook)) {
            throw new IllegalArgumentException("no callback given");
        }
        Object[] types = Arrays.copyOf(parameterTypesAndCallback, parameterTypesAndCallback.length - 1);
        Class<?>[] parameterTypes = new Class<?>[types.length];
        for (int i = 0; i < types.length; i++) {
            parameterTypes[i] = (Class<?>) types[i];
        }
        Member method;
        try {
            method = clazz.getDeclaredMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(clazz.getName() + "#" + methodName);
        }
        return hookMethod(method, (XC_MethodHook) parameterTypesAndCallback[parameterTypesAndCallback.length - 1]);
    }

    public static void hookAllConstructors(Class<?> clazz, XC_MethodHook callback) {
        for (Member constructor : clazz.getDeclaredConstructors()) {
            hookMethod(constructor, callback);
        }
    }

    public static XC_MethodHook.Unhook hookMethod(Member method, XC_MethodHook callback) {
        throw new UnsupportedOperationException("cannot hook " + method + ": no dexposed native library");
    }

    public static void unhookMethod(Member method, XC_MethodHook callback) {
    }

    /** No hook is ever installed, so there is none to remove. */
    public static void unhookAllMethods() {
    }
}
