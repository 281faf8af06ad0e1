/*
 * Classifies mtop ret lists by looking for known codes inside each entry. Exact checks require the
 * found code to be followed by "::", so SUCCESS does not match a longer code that begins with the
 * same text. Prefix checks accept the code anywhere. Every public check goes through has, so a
 * null list always gives false.
 */
package unnamed;

import java.util.List;

/**
 * mtop返回的ret，每项为"错误码::说明"
 */
public class RetCodes {

    public static final String SUCCESS = "SUCCESS";
    public static final String SESSION_EXPIRED = "FAIL_SYS_SESSION_EXPIRED";
    public static final String TOKEN_INVALID = "ERR_SID_INVALID";
    public static final String PASSWORD_WRONG = "ERR_PASSWORD_WRONG";
    public static final String NEED_CHECK_CODE = "ERR_NEED_CHECKCODE";
    public static final String CHECK_CODE_ERROR = "ERR_CHECKCODE_WRONG";
    public static final String REFRESH_REJECTED = "ERR_AUTOLOGIN_REJECTED";
    /**
     * 签名、时间或appKey不对，重新初始化环境后可重试
     */
    public static final String ENV_PREFIX = "FAIL_SYS_";
    /**
     * 业务错误，重试没有用
     */
    public static final String BIZ_PREFIX = "FAIL_BIZ_";

    /**
     * Returns true when any non-null entry contains code. A null list, or a list whose entries are
     * all null, gives false. The code may sit anywhere in the entry, not only at its start.
     */
    private static boolean has(List<String> ret, String code, boolean prefix) {
        if (ret == null) {
            return false;
        }
        for (String item : ret) {
            if (item == null) {
                continue;
            }
            // an entry may hold the whole ret array text, as TopApiResponse.edcode keeps it
            int at = item.indexOf(code);
            // Example: the entry "FAIL_SYS_SESSION_EXPIRED::x" with code SESSION_EXPIRED gives at
            // = 0, and "::" follows, so it matches. The entry "SUCCESS_X::ok" with code SUCCESS
            // fails the "::" check. Prefix codes skip that check.
            if (at >= 0 && (prefix || item.startsWith("::", at + code.length()))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSuccess(List<String> ret) {
        return has(ret, SUCCESS, false);
    }

    public static boolean isSessionExpired(List<String> ret) {
        return has(ret, SESSION_EXPIRED, false);
    }

    public static boolean isTokenInvalid(List<String> ret) {
        return has(ret, TOKEN_INVALID, false);
    }

    public static boolean isPasswordWrong(List<String> ret) {
        return has(ret, PASSWORD_WRONG, false);
    }

    public static boolean isNeedCheckCode(List<String> ret) {
        return has(ret, NEED_CHECK_CODE, false);
    }

    public static boolean isCheckCodeError(List<String> ret) {
        return has(ret, CHECK_CODE_ERROR, false);
    }

    public static boolean isRefreshRejected(List<String> ret) {
        return has(ret, REFRESH_REJECTED, false);
    }

    public static boolean isEnvironmentError(List<String> ret) {
        // A ret holding FAIL_SYS_SESSION_EXPIRED also matches the FAIL_SYS_ prefix, but it yields
        // false here.
        return has(ret, ENV_PREFIX, true) && !isSessionExpired(ret);
    }

    public static boolean isNoRetryError(List<String> ret) {
        return has(ret, BIZ_PREFIX, true);
    }
}
