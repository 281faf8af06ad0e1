package com.taobao.taopassword.config;

import com.taobao.taopassword.check.ITPChecker;
import com.taobao.taopassword.check.TPPasswordChecker;
import com.taobao.taopassword.check.TPUrlChecker;

import java.util.ArrayList;

/**
 * How a text is read for a password: the checkers, in the order they are asked, and whether the
 * user's own password is shown too.
 */
public class TPGetConfig {
    private static boolean showSelf = false;
    private static final ArrayList<ITPChecker> checkers = new ArrayList<ITPChecker>();

    static {
        checkers.add(new TPPasswordChecker());
        checkers.add(new TPUrlChecker());
    }

    public static boolean getShowSelf() {
        return showSelf;
    }

    public static ArrayList<ITPChecker> getCheckers() {
        return checkers;
    }
}
