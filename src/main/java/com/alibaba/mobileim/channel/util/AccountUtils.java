/*
 * Utilities for account ids made of a site prefix, mostly eight characters such as cntaobao or
 * cnhhupan, followed by the short user id. They test and swap prefixes, compare ids across the
 * taobao and hupan sites, and split colon-separated main and child accounts. They also map numeric
 * app ids to prefixes and version suffixes. Some results depend on IMChannel.getAppId and
 * IMChannel.DEBUG. isAliGroupAppId keeps a static cache keyed by app id, filled through
 * getPrefixFromAppid.
 */
package com.alibaba.mobileim.channel.util;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.B2BConstant;
import com.alibaba.mobileim.channel.constant.WXConstant;
import com.alibaba.wxlib.exception.WXRuntimeException;

import java.util.HashMap;
import java.util.regex.Pattern;

public class AccountUtils
{
    public static final String SITE_CNALIBIZ = "cnalibiz";
    public static final String SITE_CNALICNH = "cnalichn";
    public static final String SITE_CNANONYM = "cnanonym";
    public static final String SITE_CNHHUPAN = "cnhhupan";
    public static final String SITE_CNHPHONE = "cnhphone";
    public static final String SITE_CNNOTIFY = "cnnotify";
    public static final String SITE_CNPUBLIC = "cnpublic";
    public static final String SITE_CNSUBMSG = "cnsubmsg";
    public static final String SITE_CNSYSMSG = "cnsysmsg";
    public static final String SITE_CNTAOBAO = "cntaobao";
    public static final String SITE_ENALIINT = "enaliint";
    public static final String SITE_ENANONYM = "enanonym";
    public static final String SITE_OPENIM_CAS = "openim";
    @Deprecated
    public static final String SITE_OPENIM_DEMO = "openim";
    public static final String SITE_ROBOT = "cnbotbot";
    private static final String TAG = "AccountUtils";
    public static final boolean isTCMSChannel = false;
    /**
     * Cache for isAliGroupAppId, mapping an app id to whether its prefix is a taobao, hupan,
     * alichn or aliint one. Entries are added on first lookup and never removed.
     */
    private static HashMap<Integer, Boolean> mAliGroupAppIdMap = new HashMap();
    private static final Pattern regex1 = Pattern.compile("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+");
    /**
     * Phone form: exactly eleven digits, the first being 1.
     */
    private static final Pattern regex2 = Pattern.compile("^(1)\\d{10}$");

    /**
     * Only a leading cntaobao is replaced, so "cntaobaoalice" becomes "cnhhupanalice". Null, empty
     * or other ids come back unchanged.
     */
    public static String tbIdToHupanId(String accountId)
    {
        if ((!TextUtils.isEmpty(accountId)) && (accountId.startsWith("cntaobao")))
            return accountId.replaceFirst("cntaobao", "cnhhupan");
        return accountId;
    }

    public static String hupanIdToTbId(String accountId)
    {
        if ((!TextUtils.isEmpty(accountId)) && (accountId.startsWith("cnhhupan")))
            return accountId.replaceFirst("cnhhupan", "cntaobao");
        return accountId;
    }

    public static boolean isCnhHupanUserId(String userId)
    {
        return (!TextUtils.isEmpty(userId)) && (userId.startsWith("cnhhupan"));
    }

    public static boolean isCnTaobaoUserId(String userId)
    {
        return (!TextUtils.isEmpty(userId)) && (userId.startsWith("cntaobao"));
    }

    public static boolean isCnanonym(String userId)
    {
        return (!TextUtils.isEmpty(userId)) && (userId.startsWith("cnanonym"));
    }

    public static boolean isEnanonym(String userId)
    {
        return (!TextUtils.isEmpty(userId)) && (userId.startsWith("enanonym"));
    }

    public static boolean isCnAliChnUserId(String userId)
    {
        return (!TextUtils.isEmpty(userId)) && (userId.startsWith("cnalichn"));
    }

    public static boolean isEnAliIntUserId(String userId)
    {
        return (!TextUtils.isEmpty(userId)) && (userId.startsWith("enaliint"));
    }

    public static boolean isCnPublicUserId(String userId)
    {
        return (!TextUtils.isEmpty(userId)) && (userId.startsWith("cnpublic"));
    }

    public static boolean isCnhPhoneUserId(String userId)
    {
        return (!TextUtils.isEmpty(userId)) && (userId.startsWith("cnhphone"));
    }

    public static boolean isCnSysMsgUserId(String userId)
    {
        return (!TextUtils.isEmpty(userId)) && (userId.startsWith("cnsysmsg"));
    }

    public static final boolean isCnBotbotUserId(String userId) {
        return (!TextUtils.isEmpty(userId)) && (userId.startsWith("cnbotbot"));
    }

    /**
     * Needs more than eight characters: "cntaobaoalice" gives "cntaobao", while "cntaobao" alone,
     * null or empty gives null.
     */
    public static String getPrefixFromUserId(String userId)
    {
        return (!TextUtils.isEmpty(userId)) && (userId.length() > 8) ? 
                userId.substring(0, 8) : null;
    }

    /**
     * Strips the eight-character prefix, so "cnhhupanalice" gives "alice". All-digit ids, ids of
     * eight characters or fewer, and null or empty ids are returned as they are.
     */
    public static String getShortUserID(String userId)
    {
        return (!TextUtils.isEmpty(userId)) && (!TextUtils.isDigitsOnly(userId)) && (userId.length() > 8) ? 
                userId.substring(8) : userId;
    }

    /**
     * fromId must be non-null. A cnsubmsg prefix is removed. Any other id throws in debug builds;
     * otherwise it loses its first eight characters if it is longer than eight.
     */
    public static String getSubMsgID(String fromId) {
        if (fromId.startsWith("cnsubmsg")) {
            fromId = fromId.replaceFirst("cnsubmsg", "");
        } else {
            if (IMChannel.DEBUG)
                throw new IllegalArgumentException("getSubMsgId fromId == " + fromId);
            if (fromId.length() > 8)
                fromId = fromId.substring(8);
        }
        return fromId;
    }

    /**
     * Applies the same eight-character strip as getShortUserID, but without the empty or
     * digits-only checks; fromId must be non-null.
     */
    public static String getTemplateMsgID(String fromId) {
        return fromId.length() > 8 ? fromId.substring(8) : fromId;
    }

    /**
     * Prefixes are prepended without checking whether one is already there. Null or empty ids are
     * returned unchanged.
     */
    public static String addCnPublicPrefix(String userId)
    {
        return (!TextUtils.isEmpty(userId)) ? "cnpublic" + userId : userId;
    }

    public static String addCnhHupanPrefix(String userId) {
        return (!TextUtils.isEmpty(userId)) ? "cnhhupan" + userId : userId;
    }

    public static String addCnTaobaoPrefix(String userId) {
        return (!TextUtils.isEmpty(userId)) ? "cntaobao" + userId : userId;
    }

    public static String addCnBotBotPrefix(String userId) {
        return (!TextUtils.isEmpty(userId)) ? "cnbotbot" + userId : userId;
    }

    /**
     * True when both ids are longer than eight characters and share the same first eight. It is
     * also true when each id is either cnhhupan or cntaobao, so those two sites count as one.
     */
    private static boolean equalAccoutPrefix(String userIdOne, String userIdTwo)
    {
        if ((TextUtils.isEmpty(userIdOne)) || (userIdOne.length() <= 8) || (TextUtils.isEmpty(userIdTwo)) || (userIdTwo.length() <= 8))
            return false;
        if (userIdOne.substring(0, 8).equals(userIdTwo.substring(0, 8)))
            return true;

        return ((isCnhHupanUserId(userIdOne)) || (isCnTaobaoUserId(userIdOne))) && 
                ((isCnhHupanUserId(userIdTwo)) || (isCnTaobaoUserId(userIdTwo)));
    }

    /**
     * Compares the parts after the prefix once the prefixes match. "cntaobaoalice" and
     * "cnhhupanalice" are equal, but "cntaobaoalice" and "cnalichnalice" are not, and ids of eight
     * characters or fewer never are.
     */
    public static boolean equalAccount(String userIdOne, String userIdTwo)
    {
        if (equalAccoutPrefix(userIdOne, userIdTwo))
            return getShortUserID(userIdOne).equals(getShortUserID(userIdTwo));

        return false;
    }

    /**
     * Under the OpenIM app id every non-empty id is accepted; other apps accept only the listed
     * site prefixes.
     */
    public static boolean isSupportP2PImAccount(String userId)
    {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }

        boolean isTCMSSupportImAccount = false;
        int appId = IMChannel.getAppId();
        if (appId == WXConstant.APPID.APPID_OPENIM)
            isTCMSSupportImAccount = true;
        else {
            isTCMSSupportImAccount = (isCnhHupanUserId(userId)) || (isCnTaobaoUserId(userId)) || 
                                     (isEnAliIntUserId(userId)) || (isCnAliChnUserId(userId)) || 
                                     (isCnanonym(userId)) || (isEnanonym(userId)) || 
                                     (isCnPublicUserId(userId)) || (isCnSysMsgUserId(userId)) || 
                                     (isCnhPhoneUserId(userId)) || (isCnBotbotUserId(userId));
        }
        return isTCMSSupportImAccount;
    }

    /**
     * Normalises an id for the app. App ids 1 and 2 turn a cntaobao prefix into cnhhupan, while 3,
     * 8, 36 and 100 do the reverse. 6, 31, 32, 33 and any other app id leave it unchanged. App id
     * 0 and the OpenIM app id return before the verbose log.
     */
    public static String getLAccountOrId(String accountOrId, int appId)
    {
        switch (appId) {
        case 0:
            return accountOrId;
        case 1:
        case 2:
            accountOrId = tbIdToHupanId(accountOrId);
            break;
        case 3:
        case 8:
        case 36:
        case 100:
            accountOrId = hupanIdToTbId(accountOrId);
            break;
        case 6:
        case 31:
        case 32:
        case 33:
            break;
        default:
            if (appId == WXConstant.APPID.APPID_OPENIM) {
                return accountOrId;
            }
            break;
        }
        WxLog.v("AccountUtils", "getLAccountOrId:" + accountOrId);
        return accountOrId;
    }

    /**
     * Returns the text before the first colon, so "shop:staff" gives "shop". Ids without a colon,
     * and null or empty ids, come back unchanged.
     */
    public static String getMainAccouintId(String accountOrId)
    {
        if (!TextUtils.isEmpty(accountOrId)) {
            int index = accountOrId.indexOf(":");
            if (index != -1) {
                accountOrId = accountOrId.substring(0, index);
            }
        }
        return accountOrId;
    }

    /**
     * Returns the text after the first colon, so "shop:staff" gives "staff"; without a colon the
     * whole id is returned.
     */
    public static String getChildAccountId(String accountId)
    {
        if (!TextUtils.isEmpty(accountId)) {
            int index = accountId.indexOf(":");
            if (index != -1) {
                accountId = accountId.substring(index + 1, accountId.length());
            }
        }
        return accountId;
    }

    /**
     * accountId must be non-null, since it goes straight to the matchers. The mail pattern is
     * tried before the phone pattern, and each outcome is debug-logged.
     */
    public static boolean isTelOrMailAccount(String accountId)
    {
        boolean isTelOrMailAccount = true;
        if (regex1.matcher(accountId).matches()) {
            WxLog.d("devuser", accountId + " is mail account.");
        } else if (regex2.matcher(accountId).matches()) {
            WxLog.d("devuser", accountId + " is tel account.");
        } else {
            WxLog.d("devuser", accountId + " is not tel or mail account.");
            isTelOrMailAccount = false;
        }
        return isTelOrMailAccount;
    }

    /**
     * Returns the text after a cnsysmsg prefix, or an empty string for any other id; fromId must
     * be non-null.
     */
    public static String getPluginMsgID(String fromId) {
        String msgId = "";
        if (fromId.startsWith("cnsysmsg")) {
            msgId = fromId.substring("cnsysmsg".length());
        }
        return msgId;
    }

    public static String getHupanPrefix() {
        return "cnhhupan";
    }

    /**
     * B2BConstant is consulted first. The local table applies only when that gives null or empty,
     * and its default branch gives cntaobao for any unlisted app id.
     */
    public static String getPrefixFromAppid(int appId)
    {
        String prefix = B2BConstant.getPrefixFromAppId(appId);
        if (TextUtils.isEmpty(prefix)) {
            switch (appId)
            {
            case 1:
            case 2:
                prefix = "cnhhupan";
                break;
            case 3:
                prefix = "cntaobao";
                break;
            case 7:
                prefix = "cntaobao";
                break;
            case 8:
                prefix = "cntaobao";
                break;
            case 31:
                prefix = "enaliint";
                break;
            case 32:
                prefix = "cnalichn";
                break;
            case 65:
                prefix = "openim";
                break;
            default:
                prefix = "cntaobao";
            }

            if ((prefix == null) && 
                    (IMChannel.DEBUG)) {
                WxLog.w("AccountUtils", "Unknown Supported Appid,Add a new one!");
                throw new WXRuntimeException("Unknown Supported Appid");
            }
        }

        return prefix;
    }

    public static boolean isAliGroupAccount(String userId) {
        return (isCnTaobaoUserId(userId)) || (isCnhHupanUserId(userId)) || (isCnAliChnUserId(userId)) || 
                (isEnAliIntUserId(userId));
    }

    /**
     * On a cache miss the app's bare prefix is passed to isAliGroupAccount, which works because
     * each check is a startsWith on that prefix. For example, app 65 with no B2B prefix resolves
     * to openim, so false is cached.
     */
    public static boolean isAliGroupAppId(int appId) {
        Boolean isGroup = (Boolean)mAliGroupAppIdMap.get(new Integer(appId));
        if (isGroup != null)
            return isGroup.booleanValue();
        isGroup = Boolean.valueOf(isAliGroupAccount(getPrefixFromAppid(appId)));
        mAliGroupAppIdMap.put(new Integer(appId), isGroup);
        return isGroup.booleanValue();
    }

    /**
     * Unlisted app ids, such as 0 or 65, fall back to OPENIM.
     */
    public static String getVersionSuffixFromAppId(int appId) {
        String subVersion = "OPENIM";
        switch (appId) {
        case 1:
            subVersion = "TMS";
            break;
        case 2:
            subVersion = "WW";
            break;
        case 3:
            subVersion = "TB";
            break;
        case 8:
            subVersion = "TM";
            break;
        case 12:
            subVersion = "DGB";
            break;
        case 31:
            subVersion = "ATM";
            break;
        case 32:
            subVersion = "MYT";
            break;
        case 35:
            subVersion = "SWP";
            break;
        case 36:
            subVersion = "CT";
            break;
        default:
            break;
        }
        return subVersion;
    }
}
