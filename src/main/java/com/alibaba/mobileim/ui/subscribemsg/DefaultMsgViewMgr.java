/*
 * Fills a template-style row for a message that no known template can show. The row first goes
 * through handleView with no template. Its content line is then overwritten with the message's
 * degrade text. A fixed upgrade notice is used instead when that text is empty or the message is
 * not a TemplateMessage.
 */
package com.alibaba.mobileim.ui.subscribemsg;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;

import java.util.List;

/**
 * The row of a template message that this version cannot show: the message's own stand-in text,
 * else a hint to upgrade.
 */
public class DefaultMsgViewMgr extends TextViewManager {

    private static final String DEFAULT_DEGRADE_TEXT = "当前版本暂不支持查看此消息，请升级到最新版本";

    /**
     * Template type passed to handleView when no template applies.
     */
    private static final int NO_TEMPLATE = -1;

    public DefaultMsgViewMgr(Context context, List<IMessage> list, View.OnLongClickListener onItemLongClickListener) {
        super(context, list, onItemLongClickListener);
    }

    public View getDegradeView(int position, View convertView, ContactHeadLoadHelper contactHeadLoadHelper) {
        // A recycled view is reused only if its tag is a ViewHolder, since the holder is read
        // below.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = createTemplateConvertView();
        }
        handleView(convertView, position, NO_TEMPLATE, contactHeadLoadHelper);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        String text = null;
        // The bounds and type checks leave a bad position, or another kind of message, on the
        // fixed notice.
        if (mMsgList != null && position < mMsgList.size() && mMsgList.get(position) instanceof TemplateMessage) {
            text = ((TemplateMessage) mMsgList.get(position)).getDegreeText();
        }
        holder.content.setText(TextUtils.isEmpty(text) ? DEFAULT_DEGRADE_TEXT : text);
        holder.content.setVisibility(View.VISIBLE);
        return convertView;
    }
}
