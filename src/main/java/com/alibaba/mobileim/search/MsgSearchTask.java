/*
 * Searches message text. doSearchImpl returns null when there is no parameter or the keyword is
 * empty, and throws for any content type other than the message type. Otherwise it queries the
 * current user's messages through the content provider.
 */
package com.alibaba.mobileim.search;

import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.wxlib.exception.WXRuntimeException;

import java.util.ArrayList;
import java.util.List;

public class MsgSearchTask extends 	BaseSearchTask {
	private static final String TAG = "MsgSearchTask";
	@Override
	public List<Object> doSearchImpl() {
		SearchParam con = getSearchParam();
		List<Object> result = null;
		if(con != null && !TextUtils.isEmpty(con.getKeyword())){
			// 2: 消息搜索类型
			if(con.getContentType() == 2){
				result = doSearch(con);
			}else{
				throw new WXRuntimeException("MsgSearchTask illegal type="+con.getContentType());
			}			
		}
		return result;
	}
	private List<Object> doSearch(SearchParam param){
		WxLog.d(TAG, "doSearch param:"+param.toString());
		final List<Object> conversations = new ArrayList<Object>();
		String currentUserid = getCurrentUserid();
		// Without a user id no query runs, and an empty list, not null, is returned.
		if(!TextUtils.isEmpty(currentUserid)){
			Cursor cursor = DataBaseUtils.doContentResolverQueryWrapper(IMChannel.getApplication(), Constract.Messages.CONTENT_URI, 
					currentUserid, null, "content like ? and mimeType =? and deleted =?", new String[] {"%" + param.getKeyword() + "%","0" ,"0" },
					 "time desc");
			try {
				if (cursor != null && cursor.moveToFirst()) {
					do {
						conversations.add(new Message(cursor));
					} while (cursor.moveToNext());
				}
			}finally{
				// The finally block closes the cursor even when building a Message from a row
				// throws.
				if(cursor != null) cursor.close();
			}
		}		
		return conversations;
	}
}
