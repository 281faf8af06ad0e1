package com.alibaba.mobileim.ui.chat;

import android.content.Context;
import android.view.View;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.utility.UserContext;

import java.util.List;

/**
 * Draws the rows of a chat list that show custom messages: its own view types next to those of
 * the list.
 */
public interface ChattingCustomMsgHandler {

	void init(UserContext userContext, Context context, List<YWMessage> list, View.OnLongClickListener longClickListener,
			View.OnClickListener onClickListener);

	int getViewTypeCount();

	/**
	 * The view type of the message's row.
	 */
	int getItemViewType(YWMessage message);

	boolean isCustomViewType(int viewType);

	View createConvertView(int viewType);

	/**
	 * Fills the row at position.
	 *
	 * @return whether the row was handled here
	 */
	boolean handleCustomView(View convertView, int position, ContactHeadParser contactHeadParser, int viewType);
}
