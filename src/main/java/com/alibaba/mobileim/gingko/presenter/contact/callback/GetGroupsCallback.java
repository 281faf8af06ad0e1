/*
 * Receives the server's group list, records success or failure for its owner and, when asked,
 * rebuilds the local group list and table from it. onSuccess or onError notifies the
 * CompleteCallBack listener. The owner checks getState and then calls dealWithGroupRsp, which
 * changes nothing stored unless the response timestamp differs from the account's. When they
 * differ, the caller's list is refilled, all stored group rows for the account are deleted, and
 * the new groups are inserted. A default group is added when the server sent none.
 */
package com.alibaba.mobileim.gingko.presenter.contact.callback;

import android.content.ContentValues;
import android.content.Context;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspGetWwGroup;
import com.alibaba.mobileim.itfpack.MimscPacker.UserGroup;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.lib.model.contact.Group;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;

import java.util.ArrayList;
import java.util.List;

public class GetGroupsCallback implements IWxCallback {
	private static final String TAG="GetGroupsCallback";
	private ImRspGetWwGroup mGroups;
	private CompleteCallBack mListener;
	private CONTACTS_STATE mState = CONTACTS_STATE.STATE_INIT;

	public GetGroupsCallback(CompleteCallBack listener) {
		mListener = listener;
		
	}

	public CONTACTS_STATE getState() {
		return mState;
	}

	public void setState(CONTACTS_STATE state) {
		mState = state;
	}

	@Override
	public void onSuccess(Object... results) {
		if (results != null && results.length == 1) {
			ImRspGetWwGroup groupsRsp = (ImRspGetWwGroup) results[0];
			// Only a retcode of 0 keeps the response for dealWithGroupRsp.
			if (groupsRsp != null && groupsRsp.getRetcode() == 0) {
				mGroups = groupsRsp;
				mState = CONTACTS_STATE.STATE_SUCCESS;
				mListener.onFinish();
			} else {
				mState = CONTACTS_STATE.STATE_FAILED;
				mListener.onFinish();
				if (IMChannel.DEBUG)
					WxLog.d(TAG, (groupsRsp != null ? "getGroups failed  retCode ="
										+ groupsRsp.getRetcode()
										: "getGroups failed "));
			}
		} else {
			mState = CONTACTS_STATE.STATE_FAILED;
			mListener.onFinish();
			if (IMChannel.DEBUG)
				WxLog.d(TAG, "failed");
		}

	}
	/**
	 * Needs a prior successful onSuccess. Returns true whenever the timestamps differ, even if the
	 * response carried no group list.
	 */
	public boolean dealWithGroupRsp(List<IGroup> groups, WangXinAccount account){
		boolean change=false;
		Context context = WangXinApi.getApplication().getApplicationContext();
		int groupsTimeStamp = mGroups.getTimestamp();
		int mPreWwContactTs;

		// With the same stamp and an empty list, the stored stamp drops by one so the next call
		// rebuilds. For example, 50 becomes 49, and a later response of 50 no longer matches.
		if (groupsTimeStamp == account.getWwGroupTimeStamp()) {
			if(groups!=null&&groups.size()==0){
				groupsTimeStamp--;
				account.setWwGroupTimeStamp(groupsTimeStamp);
			}
		} else {
			ArrayList<UserGroup> groupList = mGroups.getGroupList();
			if (groupList != null) {
				// An empty server list keeps the old stamp, so it is compared again on the next
				// fetch.
				if (groupList.size() > 0) {
					mPreWwContactTs = groupsTimeStamp;
					account.setWwGroupTimeStamp(mPreWwContactTs);
				}
				
				// The caller's list is emptied and refilled in place, so its owner sees the new
				// groups.
				groups.clear();
				for (UserGroup g : groupList) {
					if (g == null)
						continue;
					Group group = new Group();
					group.setId(g.getGroupId());
					group.setName(g.getGroupName());
					group.setParentId(g.getParentId());
					groups.add(group);
				}
				
				
				// A null selection deletes every group row for this account before the insert, so
				// the table matches the rebuilt list.
				DataBaseUtils.deleteValue(context, ContactsConstract.Groups.CONTENT_URI, account.getWXContext().getID(), null, null);
				
				if(groups.size()==0){
					//如果自己没有好友分组，就创建一个“未分组联系人”
					Group group =new Group();
					group.setId(0L);
					group.setName("未分组联系人");
					group.setParentId(0L);
					groups.add(group);
				}
				
				ContentValues[] values=new ContentValues[groups.size()];
				for(int indx=0,size=groups.size();indx<size;indx++){
					// Every element is a Group built just above, which makes the cast hold.
					values[indx]=((Group) groups.get(indx)).getContentValues();
				}
				DataBaseUtils.insertValue(context, ContactsConstract.Groups.CONTENT_URI, account.getWXContext().getID(), values);
			}
			change=true;
		}
		return change;
	}
	

	@Override
	public void onError(int errCode, String info) {
		// The state is not changed here; only the listener is notified.
		mListener.onFinish();
		if (IMChannel.DEBUG)
			WxLog.d(TAG, "onError code=" + errCode + " info=" + info);
	}

	@Override
	public void onProgress(int progress) {
		
	}
}
