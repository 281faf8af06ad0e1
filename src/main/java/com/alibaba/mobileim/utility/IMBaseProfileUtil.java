/*
 * Fetches a contact profile through the IM contact service, but only when that service is the
 * YWContactManagerImpl implementation; in every other case the result is null. The
 * getCustomProfileInfo overloads build a YWProfileCallbackParam from an author id and app key,
 * optionally set its profile type flag, and pass it through the IM core of the host user context.
 */
package com.alibaba.mobileim.utility;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.callback.YWProfileCallbackParam;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.presenter.contact.YWContactManagerImpl;

public class IMBaseProfileUtil {
	/**
	 * Returns null when imCore is null or when its contact service is null or a different
	 * implementation, so callers must handle a missing profile.
	 */
	public static IYWContact getContactProfileInfoEx(YWIMCore imCore,
			YWProfileCallbackParam cbParam) {
		IYWContact result = null;
		if (imCore != null) {
			IYWContactService service = imCore.getContactService();
			if (service != null && service instanceof YWContactManagerImpl) {
				YWContactManagerImpl impl = (YWContactManagerImpl) service;
				result = impl.getContactProfileInfoEx(cbParam);
			}
		}
		return result;
	}

	public static IYWContact getContactProfileInfoEx(IYWContactService service,
			YWProfileCallbackParam cbParam) {
		IYWContact result = null;
		// Same lookup for callers that already hold the service; any service that is not a
		// YWContactManagerImpl gives null.
		if (service != null && service != null && service instanceof YWContactManagerImpl) {
			YWContactManagerImpl impl = (YWContactManagerImpl) service;
			result = impl.getContactProfileInfoEx(cbParam);
		}
		return result;
	}

	public static IYWContact getCustomProfileInfo(UserContext hostUserContext, YWMessage message, YWProfileCallbackParam.ProfileType profileType) {
		// The user id comes from getAuthorUserId while the app key is derived from getAuthorId; a
		// null message or context throws NullPointerException.
		YWProfileCallbackParam cbParam = new YWProfileCallbackParam(message.getAuthorUserId(),
				AccountInfoTools.getAppkeyFromUserId(message.getAuthorId()));
		cbParam.flag = profileType;
		return getContactProfileInfoEx(hostUserContext.getIMCore(), cbParam);
	}
	/**
	 * 用户头如果需要透传，需要调用这个接口进行获取
	 */
	public static IYWContact getCustomProfileInfo(UserContext hostUserContext, String authorUserId, String appKey) {
		// Unlike the other two overloads, this one leaves cbParam.flag as the constructor set it.
		YWProfileCallbackParam cbParam = new YWProfileCallbackParam(authorUserId, appKey);
		return getContactProfileInfoEx(hostUserContext.getIMCore(), cbParam);
	}

	public static IYWContact getCustomProfileInfo(UserContext hostUserContext, String authorUserId, String appKey, YWProfileCallbackParam.ProfileType profileType) {
		YWProfileCallbackParam cbParam = new YWProfileCallbackParam(authorUserId, appKey);
		cbParam.flag = profileType;
		return getContactProfileInfoEx(hostUserContext.getIMCore(), cbParam);
	}
}
