package com.prilalia.library.inf;

import com.prilalia.library.inf.noop.NoOpPrilaLia;

public class PrilaLiaFactory {
    private static IPrilaLia instance = null;

    public static IPrilaLia getPrilaLia() {
        // Created on first call, then reused for every later call.
        if (instance == null) {
            instance = createPrilaLia();
        }
        return instance;
    }

    // Uses the real implementation only when its class is on the classpath.
    private static IPrilaLia createPrilaLia() {
        // Must name the same class as PrilaLiaDelegate.CLASS_NAME; the delegate refers to that
        // class directly, so it is built only after the lookup succeeds.
        if (isClassAvailable("com.example.pengfeiwei.viewcheater.ViewCheater")) {
            return new PrilaLiaDelegate();
        }
        return new NoOpPrilaLia();
    }

    private static boolean isClassAvailable(String className) {
        boolean result = false;
        try {
            Class.forName(className);
            result = true;
        } catch (ClassNotFoundException e) {
            // A missing class is the expected case: the trace is printed and false is returned.
            e.printStackTrace();
        }
        return result;
    }
}
