/*
 * Reuses TextViewManager to show auto-reply messages as rows. The convert view is the template
 * one, and each row is filled through handleView with the subscription text template type.
 */
package com.alibaba.mobileim.ui.subscribemsg;

import android.content.Context;
import android.view.View;

import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;

import java.util.List;

/**
 * The rows of the replies that the cloud sends in the account's name: a text template.
 */
public class AutoReplyViewManager extends TextViewManager {

    public AutoReplyViewManager(Context context, List<IMessage> list, View.OnLongClickListener onItemLongClickListener) {
        super(context, list, onItemLongClickListener);
    }

    /**
     * Also takes the head and resend click handlers, passing all three listeners on to the parent.
     */
    public AutoReplyViewManager(Context context, List<IMessage> list, View.OnLongClickListener onLongClickListener,
            View.OnClickListener onHeadClickListener, View.OnClickListener onResendMsgClickListener) {
        super(context, list, onLongClickListener, onHeadClickListener, onResendMsgClickListener);
    }

    public View createConvertView() {
        return createTemplateConvertView();
    }

    /**
     * Returns whatever handleView returns for the row at this position.
     */
    public boolean handleAutoReplyView(View convertView, int position, ContactHeadLoadHelper contactHeadLoadHelper) {
        return handleView(convertView, position, TemplateType.submsg_text.getValue(), contactHeadLoadHelper);
    }
}
