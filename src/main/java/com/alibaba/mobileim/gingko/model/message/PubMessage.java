/*
 * A public-platform message that carries a list of item messages and a usertrack string. For sub
 * types 13 and 14, getContentValues packs the message through PubMessagePacker into the content
 * column; other sub types keep the base row unchanged.
 */
package com.alibaba.mobileim.gingko.model.message;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.mobileim.channel.message.pub.IPubPackerMessage;
import com.alibaba.mobileim.channel.message.pub.IPublicPlatItemMsg;
import com.alibaba.mobileim.channel.message.pub.PubMessagePacker;

import java.util.List;

public class PubMessage extends Message implements IPubPackerMessage, IPublicPlatMessage {

    private static final long serialVersionUID = -3107305200780747151L;
    /**
     * Both setMessages and setPubItems assign this reference directly; the list is not copied.
     */
    private List<IPublicPlatItemMsg> listItems;
    private String mUsertrack;

    @Override
    public List<IPublicPlatItemMsg> getPubMessages() {
        return listItems;
    }

    public PubMessage(Cursor c) {
        super(c);
    }

    public PubMessage() {
        super();
    }

    /**
     * @param listItems the listItems to set
     */
    public void setMessages(List<IPublicPlatItemMsg> listItems) {
        this.listItems = listItems;
    }

    public ContentValues getContentValues() {
        ContentValues cv = super.getContentValues();
        // only news sub types carry packed item content
        if (mSubType == 13 || mSubType == 14) {
            PubMessagePacker packers = new PubMessagePacker(this);
            cv.put("content", packers.packData());
        }
        return cv;
    }

    @Override
    public void setPubItems(List<IPublicPlatItemMsg> itemList) {
        listItems = itemList;
    }

    @Override
    public void setImagePreviewUrl(String url) {
        // Writes the preview URL field inherited from Message.
        this.mPreviewUrl = url;
    }

    @Override
    public String getUsertrack() {
        return mUsertrack;
    }

    @Override
    public void setUsertrack(String usertrack) {
        mUsertrack = usertrack;
    }
}
