/*
 * Keeps a per-user list of quick reply texts in memory, loaded once on the first request and
 * written back on a pool thread after each change. Loading tries a serialized list first, then
 * parses a binary layout at the same path, then falls back to five built-in replies. Add and
 * remove edit the same list and then save it, with capacity capped at MAXCOUNT.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.message.FastReplyMessage;
import com.alibaba.mobileim.gingko.model.message.IFastReplyManager;
import com.alibaba.mobileim.gingko.model.message.IFastReplyMessage;
import com.alibaba.mobileim.gingko.model.message.MessageType;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.WXFileTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FastReplyManager implements IFastReplyManager {

	private static final String TAG = "FastReplyManager";
	private String mUserId;
	/**
	 * Every method shares this list; emptying it through removals makes the next getFastReplyList
	 * load again.
	 */
	private List<IFastReplyMessage> mList = new ArrayList<IFastReplyMessage>();

	public static final String FASTREPLYFILE = "/fastreply";
	private static final int MAXCOUNT = 20;
	private static final String FASTREPLY_DEFAULT1 = "你好！在吗？";
	private static final String FASTREPLY_DEFAULT2 = "您好，请问有什么可以帮您？";
	private static final String FASTREPLY_DEFAULT3 = "亲，请稍等。";
	private static final String FASTREPLY_DEFAULT4 = "掌柜，这个宝贝有货么？";
	private static final String FASTREPLY_DEFAULT5 = "邮费怎么算？";

	public FastReplyManager(String parameter) {
		this.mUserId = parameter;
	}

	@Override
	public void setSortType(MessageType.SortType[] mTypes) {

	}

	@Override
	public List<IFastReplyMessage> getFastReplyList() {
		// Loads only while the list is empty and a user id is set; otherwise the current list,
		// possibly empty, is returned as it is.
		if (mList.size() == 0 && !TextUtils.isEmpty(mUserId)) {
			String fileName = WXFileTools.getAppPath(IMChannel.getApplication()) + FASTREPLYFILE + File.separator + mUserId;
			// 先尝试从老的缓存中读
			List<FastReplyMessage> fastReplyMsg = (List<FastReplyMessage>) WXFileTools.readObject(fileName);
			if (fastReplyMsg != null) {
				mList.addAll(fastReplyMsg);
			} else {
				// 没有序列化的缓存时，按旧的二进制格式解析文件
				InputStream is = WXFileTools.readFile(fileName);
				// Any exception, such as an offset past the end of the buffer, stops parsing;
				// entries added before it stay in the list.
				try {
					if (is != null) {
						// The value from available() is used as the whole file length, and a
						// single read fills the buffer.
						byte[] Data = new byte[is.available()];
						is.read(Data);
						// The count is a signed byte, so a stored value above 127 is negative and
						// no entries are read.
						byte fastreplysize = Data[46];
						int position = 142;
						for (int i = 0; i < fastreplysize; i++) {
							FastReplyMessage frMsg = new FastReplyMessage("");
							frMsg.setFrequency(0);
							// Worked example: the first entry moves from 142 to 147, reads its
							// length from bytes 147 and 148, takes its text from 149, and the next
							// entry starts at 149 + length + 6.
							position += 5;
							// two-byte big-endian length, followed by the text
							int length = Util.toUnsigned(Data[position]) * 256
									+ Util.toUnsigned(Data[position + 1]);
							int start = position + 2;
							// Uses the platform default charset.
							String content = new String(Data, start, length);
							frMsg.setMessage(content);
							position = start + length + 6;
							mList.add(frMsg);
						}
					}
				} catch (Exception e) {
					// 出错了就不去读了
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							WxLog.w(TAG, "getFastReplyList", e);
						}
					}
				}
			}
			// 如果缓存中还是没有，就拿默认的
			if (mList.size() == 0) {
				// Defaults are used only when both sources gave nothing, and they are not saved
				// here.
				mList.add(new FastReplyMessage(FASTREPLY_DEFAULT1));
				mList.add(new FastReplyMessage(FASTREPLY_DEFAULT2));
				mList.add(new FastReplyMessage(FASTREPLY_DEFAULT3));
				mList.add(new FastReplyMessage(FASTREPLY_DEFAULT4));
				mList.add(new FastReplyMessage(FASTREPLY_DEFAULT5));
			}
		}
		return mList;
	}

	@Override
	public void removeFastReply(IFastReplyMessage msg) {
		int len = mList.size();
		for (int i = 0; i < len; i++) {
			// Matches by text, removes only the first match, then saves; with no match the list
			// and the file stay as they were.
			if (mList.get(i).getMessage().equals(msg.getMessage())) {
				mList.remove(i);
				save();
				return;
			}
		}
	}

	private void save(){
		// Writes a copy of mList taken now on a pool thread, so later edits do not touch it.
		final ArrayList<IFastReplyMessage> snapshot = new ArrayList<IFastReplyMessage>(mList);
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			@Override
			public void run() {
				if(!TextUtils.isEmpty(mUserId)){
					String fileName = WXFileTools.getAppPath(IMChannel.getApplication()) + FASTREPLYFILE;
					WXFileTools.writeObject(fileName, mUserId, snapshot);
				}
			}
		});
	}
	@Override
	public void addFastReply(String msg) {
		// Duplicate text returns without saving; at MAXCOUNT the text is dropped, but the current
		// list is still saved.
		if(mList != null && mList.size() < MAXCOUNT){
			for (IFastReplyMessage replyMsg : mList) {
				if (TextUtils.equals(replyMsg.getMessage(), msg)) {
					return;
				}
			}
			mList.add(new FastReplyMessage(msg));
			save();
			return;
		}
		save();
	}

	@Override
	public boolean isCapacityFull() {
		// Before getFastReplyList has loaded anything, the list is empty and this returns false.
		return mList.size() >= MAXCOUNT;
	}
}
