/*
 * Looks up a class and its checkProguard method by name and throws RuntimeException if either is
 * missing. A static flag skips the lookups after the first success.
 */
package com.alibaba.mobileim;

public class ProguardCheck {
    private static boolean checked = false;

    public void checkProguard() {
    }

    public static void check() {
        if (!checked) {
            try {
                Class<?> clazz = Class.forName("com.openim.hotpatch.ProguardCheck");
                clazz.getDeclaredMethod("checkProguard");
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("class is proguard, pls do not proguard IMLib!");
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("method is proguard, pls do not proguard IMLib!");
            }
            // Set only after both lookups succeed, so a failed check runs again on the next call.
            checked = true;
        }
    }

}
