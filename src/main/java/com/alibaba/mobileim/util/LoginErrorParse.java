/*
 * Turns numeric results from login and add-contact attempts into text shown to the user.
 * mapErrorCode collapses a (from, reason) pair into a single code. getAddErrorMessage picks one of
 * the fixed strings declared here for an add-contact result. getLoginErrorMessage builds login
 * failure text, first from a server-supplied remark fetched through AppManager's service
 * connection and otherwise from Android string resources. All methods are static and keep no state
 * of their own.
 */
package com.alibaba.mobileim.util;

import android.os.RemoteException;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.model.AppManager;

import java.io.UnsupportedEncodingException;

/**
 * 此类存放登录、加好友错误对应的消息文案
 *
 */
public class LoginErrorParse {
    /**
     * Only from values 1, 4 and 6 are mapped, and any other from yields -1. For from 4 the reason
     * passes through unchanged, so mapErrorCode(4, 2) is 2. from 1 always becomes 10, the same
     * number getLoginErrorMessage treats as the no-network reason.
     */
    public static int mapErrorCode(int from, int reason) {
        int ret = -1;
        switch (from) {
        case 1:
            ret = 10;
            break;
        case 4:
            ret = reason;
            break;
        case 6:
            ret = 0;
            break;
        }

        return ret;
    }

    /**
     * Message texts returned by getAddErrorMessage, selected there by result codes 0 to 10 and 12.
     */
    public static final String addSuccessMessage = "添加成功";
    public static final String alreadyFriendMessage = "该联系人已经是你的好友，不能再次添加";
    public static final String contactIdNotExistMessage = "联系人ID不存在";
    public static final String maxContactsReachedMessage = "您的联系人已经达到了最大人数，不能再添加新的联系人了";
    public static final String dailyAddLimitMessage = "今日添加联系人数目已满";
    public static final String needVerifyMessage = "对方需要验证";
    public static final String accountNotActivatedMessage = "您的帐号未激活，不能添加联系人，请先激活";
    public static final String otherNotActivatedMessage = "对方未激活";
    public static final String waitingVerifyMessage = "等待验证";
    public static final String userRejectedMessage = "该用户拒绝被任何人添加为好友";
    public static final String tooFrequentMessage = "操作太频繁,请稍后再试";
    public static final String customerServiceMessage = "E客服相关";
    public static final String unknownErrorMessage = "未知错误";

    /**
     * Codes outside 0 to 10 and 12, including 11 and negative values, fall to the unknown-error
     * text, so the result is never null.
     */
    public static String getAddErrorMessage(int errorcode) {
        String message = null;
        switch (errorcode) {
        case 0:
       	 	message = LoginErrorParse.addSuccessMessage;
            break;
        case 1:
        	message = LoginErrorParse.alreadyFriendMessage;
            break;
        case 2:
        	message = LoginErrorParse.contactIdNotExistMessage;
            break;
        case 3:
        	message = LoginErrorParse.maxContactsReachedMessage;
            break;
        case 4:
        	message = LoginErrorParse.dailyAddLimitMessage;
            break;
        case 5:
        	message = LoginErrorParse.needVerifyMessage;
            break;
        case 6:
            message = "您的帐号未激活，不能添加联系人，请先激活";
            break;
        case 7:
        	message = LoginErrorParse.otherNotActivatedMessage;
            break;
        case 8:
        	message = LoginErrorParse.waitingVerifyMessage;
            break;
        case 9:
        	message = LoginErrorParse.userRejectedMessage;
            break;
        case 10:
        	message = LoginErrorParse.tooFrequentMessage;
            break;
        case 12:
        	message = LoginErrorParse.customerServiceMessage;
            break;
        default:
        	message = LoginErrorParse.unknownErrorMessage;
            break;
        }
        return message;
    }

    /**
     * Returns null when from is 6, or any value other than 1 and 4, so callers must handle a null
     * message. For from 4 a server remark takes priority over the reason-based text.
     */
    public static String getLoginErrorMessage(int from, int reason) {
        String message = null;
        switch (from) {
        case 4: {
            // 优先使用服务端返回的提示信息
            byte[] remarkMsg = null;
            // Each link of the service chain is checked because any of them may not be set. If one
            // is missing, or the remote call throws RemoteException, remarkMsg stays null and the
            // reason code decides the text.
            if (AppManager.aliwwInstance != null && AppManager.aliwwInstance.mAliwwServiceUtil != null
                    && AppManager.aliwwInstance.mAliwwServiceUtil.connection != null) {
                try {
                    remarkMsg = AppManager.aliwwInstance.mAliwwServiceUtil.connection.getRemarkMsg();
                } catch (RemoteException e) {
                }
            }
            if (remarkMsg != null && remarkMsg.length > 0) {
                try {
                    // The remark is decoded as GBK. UTF-8 is tried only if the platform rejects
                    // the GBK charset name, not when the bytes themselves are malformed.
                    message = new String(remarkMsg, "GBK");
                } catch (UnsupportedEncodingException e) {
                    try {
                        message = new String(remarkMsg, "UTF-8");
                    } catch (UnsupportedEncodingException e1) {
                        message = null;
                    }
                }
                if (message != null) {
                    // This break leaves the outer switch, so a decoded remark is returned as is
                    // and the reason lookup below is skipped.
                    break;
                }
            }
            // Reason codes 11 to 13 and any unlisted value fall to the generic login-error string.
            switch (reason) {
            case 1:
                message = AppManager.appContext.getString(R.string.LErrorInvalidUser);
                break;
            case 2:
                message = AppManager.appContext.getString(R.string.LErrorPassword);
                break;
            case 3:
                message = AppManager.appContext.getString(R.string.LErrorBlackUser);
                break;
            case 4:
                message = AppManager.appContext.getString(R.string.LErrorAuthorizationLimit);
                break;
            case 5:
                message = AppManager.appContext.getString(R.string.LErrorAccountCountLimit);
                break;
            case 6:
                // 不在同一个服务器
                message = AppManager.appContext.getString(R.string.IErrorNeedOtherServer);
                break;
            case 8:
                // 不能登录
                message = AppManager.appContext.getString(R.string.IErrorCannotLogin);
                break;
            case 7:
                // 服务端告诉你不能登录你看着办把
                message = AppManager.appContext.getString(R.string.IErrorWangCannotLogin);
                break;
            case 9:
                // 连接失败
                message = AppManager.appContext.getString(R.string.LErrorConnectError);
                break;
            case 10:
                // 无网络连接
                message = AppManager.appContext.getString(R.string.LErrorNoNetwork);
                break;
            case 14:
                message = AppManager.getAppContext().getString(R.string.LErrorAccountNotActivation);
                break;
            case 15:
                message = AppManager.getAppContext().getString(R.string.LErrorAccountWrongPhone);
                break;
            case 16:
                message = AppManager.getAppContext().getString(R.string.LErrorLoginDoubleCheck);
                break;
            default:
                // 未知错误
                message = AppManager.getAppContext().getString(R.string.LErrorLoginError);
                break;
            }
            break;
        }
        // from 1 means no network, whatever the reason.
        case 1:
            // 无网络连接
            message = AppManager.appContext.getString(R.string.LErrorNoNetwork);
            break;
        case 6:
            message = null;
            break;
        }
        return message;
    }
}
