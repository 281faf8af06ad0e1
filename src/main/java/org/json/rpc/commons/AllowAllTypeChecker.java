/*
 * A TypeChecker that accepts every type, method and interface, whether or not the debug flag is
 * set, and names a type by its Class.getName result.
 */
package org.json.rpc.commons;

import java.lang.reflect.Method;

public class AllowAllTypeChecker extends TypeChecker {

    public boolean isValidType(Class<?> type) {
        return true;
    }

    public boolean isValidType(Class<?> type, boolean debug) {
        return true;
    }

    /**
     * Calls getName on the argument directly, so a null type throws NullPointerException.
     */
    public String getTypeName(Class<?> type) {
        return type.getName();
    }

    public boolean isValidMethod(Method method) {
        return true;
    }

    public boolean isValidInterface(Class<?> interf) {
        return true;
    }

    public boolean isValidMethod(Method method, boolean debug) {
        return true;
    }

    public boolean isValidInterface(Class<?> interf, boolean debug) {
        return true;
    }

}
