package com.alibaba.mobileim.ui.chathead;

import android.content.Context;

import com.alibaba.mobileim.R;

/**
 * Sizes shared by the chat head views.
 */
public class ChatHeadUtils {

	/**
	 * The height of one chat head with its bottom padding, in pixels.
	 */
	public static int getChildHeight(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.chat_head_size)
				+ context.getResources().getDimensionPixelSize(R.dimen.chat_head_padding_bottom);
	}
}
