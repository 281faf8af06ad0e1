/*
 * Four names for one step: each method returns AccountUtils.getShortUserID of the given id, so all
 * four behave identically.
 */
package unnamed;

import com.alibaba.mobileim.channel.util.AccountUtils;

/**
 * 账号显示：长id去掉站点前缀
 */
public class AccountFormatter {

    public static String format(String userId) {
        return AccountUtils.getShortUserID(userId);
    }

    public static String toDisplayName(String userId) {
        return AccountUtils.getShortUserID(userId);
    }

    public static String toShortId(String userId) {
        return AccountUtils.getShortUserID(userId);
    }

    public static String formatAccount(String userId) {
        return AccountUtils.getShortUserID(userId);
    }
}
