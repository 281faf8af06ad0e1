/*
 * Classifies conversations: a non-null conversation counts as a tribe when its type value matches
 * either Tribe or HJTribe.
 */
package com.alibaba.mobileim.utility;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;

public class IMConvUtil {
	public static boolean isTribeConversation(YWConversation conversation) {
		return conversation != null && ((conversation.getConversationType().getValue() == YWConversationType.Tribe.getValue())||conversation.getConversationType().getValue() == YWConversationType.HJTribe.getValue());
	}
	/**
	 * True only for a tribe conversation with a non-null context; the context is not otherwise
	 * used.
	 */
	public static boolean isTribeConvAndXIntergreted(YWConversation conversation,Object context) {
		return isTribeConversation(conversation) && context!=null;
	}
}
