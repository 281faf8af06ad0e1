// Stand-in for the JSON-RPC library's check of which types, methods and interfaces may cross the
// wire.
package org.json.rpc.commons;

import java.lang.reflect.Method;

public abstract class TypeChecker {

    public abstract boolean isValidType(Class<?> type);

    public abstract boolean isValidType(Class<?> type, boolean debug);

    public abstract String getTypeName(Class<?> type);

    public abstract boolean isValidMethod(Method method);

    public abstract boolean isValidMethod(Method method, boolean debug);

    public abstract boolean isValidInterface(Class<?> interf);

    public abstract boolean isValidInterface(Class<?> interf, boolean debug);
}
