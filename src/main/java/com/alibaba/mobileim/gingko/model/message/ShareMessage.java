/*
 * Message subclass for shared content (subType 55 in MessageFactory.copyMessage). The title,
 * image, text, link, item list, feed and sns ids and original type live in its own fields, while
 * the image width and height reuse the base class's mWidth and mHeight. When it is saved,
 * getContentValues swaps the base content column for the data that ShareMsgPacker packs from this
 * object.
 */
package com.alibaba.mobileim.gingko.model.message;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.mobileim.channel.message.share.IShareMsgItem;
import com.alibaba.mobileim.channel.message.share.ISharePackerMsg;
import com.alibaba.mobileim.channel.message.share.ShareMsgPacker;

import java.util.List;

public class ShareMessage extends Message implements ISharePackerMsg {
	private static final long serialVersionUID = 4282493185879694086L;
	private String title;
	private String image;
	private String text;
	private String link;
	private int shareMsgSubtype;
	private List<IShareMsgItem> shareMsgItems;
	private long feedId;
	private long snsId;
	private int originalType;
	public ShareMessage(){
		
	}

	
	public ShareMessage(Cursor cusor){
		super(cusor);
	}
	
	@Override
	public ContentValues getContentValues() {
		// The base values are kept and only content is replaced, so the share fields must be
		// filled before saving.
		ContentValues values = super.getContentValues();
		values.put("content", new ShareMsgPacker(this).packData());
		return values;
	}

	@Override
	public String getTitle() {
		return this.title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getImage() {
		return this.image;
	}

	@Override
	public void setImage(String image) {
		this.image = image;
	}

	@Override
	public String getText() {
		return this.text;
	}

	@Override
	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String getLink() {
		return this.link;
	}

	@Override
	public void setLink(String link) {
		this.link = link;
	}

	@Override
	public List<IShareMsgItem> getShareMsgItems() {
		return this.shareMsgItems;
	}

	@Override
	public void setShareMsgItems(List<IShareMsgItem> items) {
		// Stores the caller's list itself, not a copy, so later changes to that list show here.
		this.shareMsgItems = items;
	}

	@Override
	public int getShareMsgSubtype() {
		return this.shareMsgSubtype;
	}

	@Override
	public void setShareMsgSubtype(int shareMsgSubType) {
		this.shareMsgSubtype = shareMsgSubType;
	}

	/**
	 * Left empty: the share type passed in is dropped, and nothing here returns it.
	 */
	@Override
	public void setShareMsgType(int shareMsgType) {
		// This type does not need to implement
	}
	
	@Override
	public long getFeedId() {
		return this.feedId;
	}
	
	@Override
	public void setFeedId(long id) {
		this.feedId = id;
	}

	@Override
	public long getSnsId() {
		return this.snsId;
	}

	@Override
	public void setSnsId(long id) {
		this.snsId = id;
	}
	
	@Override
	public void setImgWidth(int width) {
		// Writes the inherited mWidth, so this image width and the base message's width are one
		// value.
		this.mWidth = width;
	}
	
	@Override
	public void setImgHeight(int height) {
		this.mHeight = height;
	}

	@Override
	public int getImgWidth() {
		return this.mWidth;
	}
	
	@Override
	public int getImgHeight() {
		return this.mHeight;
	}
	
	@Override
	public void setOriginalType(int type) {
		this.originalType = type;
	}
	
	@Override
	public int getOriginalType() {
		return this.originalType;
	}
}
