/*
 * Holds the logged-in account in one static volatile field, so every thread reads the latest value
 * written.
 */
package unnamed;

import com.alibaba.mobileim.model.MySelf;

/**
 * 当前已登录成功的账号，登录页打开时清空
 */
public class CurrentAccount {

    private static volatile MySelf sAccount;

    public static void setAccount(MySelf account) {
        sAccount = account;
    }

    /**
     * Same effect as setAccount; both overwrite the one shared field.
     */
    public static void setCurrent(MySelf account) {
        sAccount = account;
    }

    public static MySelf get() {
        return sAccount;
    }
}
