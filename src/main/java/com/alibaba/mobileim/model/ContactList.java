package com.alibaba.mobileim.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.util.ContactMap;
import com.alibaba.mobileim.util.GroupMap;
import com.alibaba.mobileim.util.NotifyManager;
import com.alibaba.mobileim.util.SortedArrayList;
import com.alibaba.mobileim.xml.StatusType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ContactList {
	public List mGroupData;//大组ModelList
	public List mChildData;//联系人组ModelList
	AccountManager accountManager;
	protected static final int ADD_GROUP = 1;
	private static final int ADD_CONTACT = 2;
	private static final int ADD_BLACK_CONTACT = 3;
	private static final int REMOVE_BLACK_CONTACT = 4;
	private static final int REMOVE_CONTACT = 5;
	private static final int CHANGE_STATUS = 6;
	private static final int BLACK_TALKING_NOTIFY = 7;
	public static final int FIRST_DATA_GROP_INDEX = 2;
	Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.arg1) {
				case ADD_GROUP:
					addGroupEx((GroupModel)msg.obj);
					break;
				case ADD_CONTACT:
					addContactEx((ContactModel)msg.obj, true);
					break;
				case ADD_BLACK_CONTACT:
					addBlackContactEx((ContactModel)msg.obj, true);
					break;
				case REMOVE_BLACK_CONTACT:
					removeBlackContactEx((String)msg.obj);
					break;
				case REMOVE_CONTACT:{
					DownEventtype.DownEventStringLong obj = (DownEventtype.DownEventStringLong)msg.obj;
					removeContactEx(obj.longArg, obj.stringArg, true);
				}
				break;
				case CHANGE_STATUS:{
					DownEventtype.DownEventObject2 statusEvent =  (DownEventtype.DownEventObject2)msg.obj;
					changeContactStatusEx((ContactModel)statusEvent.obj1, (StatusType)statusEvent.obj2);
				}
				break;
				case BLACK_TALKING_NOTIFY:
					blackTalkingNotify((ContactModel)msg.obj);
					break;
				default:
					break;
			}
			return true;
		}
		
	});
	private SortedArrayList mContactGroupModels = new SortedArrayList();
	public ContactList(AccountManager accountManager){
		this.accountManager = accountManager;
		mGroupData = new ArrayList();
		mChildData = new ArrayList();
	}
	
	
	final void blackTalkingNotify(ContactModel cm){
		accountManager.mTalkingContactMgr.removeTalkingContact(cm.contact);
		if(!accountManager.notifyBlackTalkingContact(cm)){
			//移除 shouldSendMsgAfterLoginScuess 与 unSendStrangerMsgs 中该联系人的消息
			LinkedList mgoinmgMgs;
			synchronized(accountManager.shouldSendMsgAfterLoginScuess){
				mgoinmgMgs =(LinkedList)accountManager.shouldSendMsgAfterLoginScuess.remove(cm.contact);
			}
			LinkedList mUnSendStrangerMsgs;
			synchronized(accountManager.unSendStrangerMsgs){
				mUnSendStrangerMsgs =(LinkedList)accountManager.unSendStrangerMsgs.remove(cm.contact);
			}
			if((mgoinmgMgs != null && mgoinmgMgs.size() > 0)|| (mUnSendStrangerMsgs != null && mUnSendStrangerMsgs.size() > 0))
				NotifyManager.showSendErrorNotification(cm, R.string.Send_Message_Error_Black_Text);
		}
	}
	public void addBlackContact(ContactModel cm){
		Message m = mHandler.obtainMessage();
		m.arg1 = ADD_BLACK_CONTACT;
		m.obj = cm;
		mHandler.sendMessage(m);
	}
	public void addBlackContactEx(ContactModel cm, boolean isNotifyBlackTalking){
		synchronized(this){
			if(cm == null)
				return;
			cm.isBlack = true;
			boolean addContactRet = false;
			Iterator it = mContactGroupModels.iterator();
			while (it.hasNext()){
				ContactGroupModel cgm = (ContactGroupModel)it.next();
				if(cgm.getGroupMap().getGroupId() != GroupModel.BLACK_GROUP_ID){
					continue;
				}
				addContactRet = cgm.getmContactListSimpleDataModel().addContact(cm);
				break;
			}
			if(addContactRet){
				GroupModel gm = accountManager.mGroups.getGroup(GroupModel.BLACK_GROUP_ID);
				if(gm!=null){
					gm.mContactCount++;
					gm.mUnreadMsgCnt +=cm.unreadCnt;
					gm.mOnlineCount += cm.statusType.parentId == 1 ? 1 : 0;
				}
			}
		}
		if(isNotifyBlackTalking)
			blackTalkingNotify(cm);
		else{
			Message m = mHandler.obtainMessage();
			m.arg1 = BLACK_TALKING_NOTIFY;
			m.obj = cm;
			mHandler.sendMessage(m);
		}
	}
	
	public void addContact(ContactModel cm){
		Message m = mHandler.obtainMessage();
		m.arg1 = ADD_CONTACT;
		m.obj = cm;
		mHandler.sendMessage(m);
	}
	
	public void addContactEx(ContactModel cm, boolean isAddToContactList){
		synchronized(this){
		if(cm == null )
			return;
		boolean addContactRet = false;
		all:for (Iterator iterator = mContactGroupModels.iterator(); iterator.hasNext();) {
			ContactGroupModel cgm = (ContactGroupModel) iterator.next();
			if(cgm.getGroupMap().getGroupId() != cm.groupId){
				continue;
			}
			addContactRet = cgm.getmContactListSimpleDataModel().addContact(cm);
			break all;
		}
		if(addContactRet && isAddToContactList){
			GroupModel gm = accountManager.mGroups.getGroup(cm.groupId);
			if(gm!=null){
				gm.mContactCount++;
				gm.mUnreadMsgCnt +=cm.unreadCnt;
				gm.mOnlineCount += cm.statusType.parentId == 1 ? 1 : 0;
			}
		}
		}
	}
	
	public void addGroup(GroupModel gm){
		Message m = mHandler.obtainMessage();
		m.arg1 = ADD_GROUP;
		m.obj = gm;
		mHandler.sendMessage(m);
	}
	
	public void addGroupEx(GroupModel gm){
		synchronized(this){
		if(gm == null)
			return;
		GroupMap map = new GroupMap(gm.mGroupId);
		map.put("USER",gm);
		ContactGroupModel cgm = null;
		if(gm.mGroupId == GroupModel.BLACK_GROUP_ID )
			cgm = new ContactGroupModel(map, new ContactListSimpleDataModel(ContactListSimpleDataModel.CLSDModelType.Front));
		else
			cgm = new ContactGroupModel(map, new ContactListSimpleDataModel(ContactListSimpleDataModel.CLSDModelType.Sorted));
		boolean addRet = mContactGroupModels.addItem(cgm);
		if(addRet){
			int groupId = mContactGroupModels.indexOf(cgm);
			mGroupData.add(groupId, map);
			mChildData.add(groupId, cgm.getmContactListSimpleDataModel().getDatas());
		}
		}
	}
	
	public void addGroupUnreadCount(long groupId, int count){
		synchronized(this){
		GroupModel gm= accountManager.mGroups.getGroup(groupId);
		if(gm != null){
			gm.mUnreadMsgCnt +=count;
		}
		}
	}
	
	public void changeContactStatus(ContactModel cm, StatusType statusType){
		Message m = mHandler.obtainMessage();
		m.arg1 = CHANGE_STATUS;
		m.obj = new DownEventtype.DownEventObject2(cm, statusType);
		mHandler.sendMessage(m);
	}
	
	public void changeContactStatusEx(ContactModel cm, StatusType statusType){
		removeContactEx(cm.groupId, cm.contact, false);
		cm.statusType = statusType;
		addContactEx(cm, false);
	}
	
	public int getContactPositionInGroup(int groupPosition,ContactModel contact){
		synchronized(this){
			ContactGroupModel cgm = ((ContactGroupModel)mContactGroupModels.get(groupPosition));
			return cgm.getmContactListSimpleDataModel().getContactPosition(contact);
		}
	}
	
	public int getGroupPosition(long groupId, boolean addCount){
		synchronized(this){
		int i = 2;
		for (ContactGroupModel cgm : (Iterable<ContactGroupModel>) mContactGroupModels) {
			if(cgm.getGroupMap().getGroupId() == groupId)
				return i;
			i++;
		}
		if(addCount)
			return mContactGroupModels.size() + FIRST_DATA_GROP_INDEX - 1;
		return -1;
		}
	}
	
	public List getShowChildData(){
		List showChildData = new ArrayList(mChildData);
		showChildData.add(0, new ArrayList());
		showChildData.add(1, new ArrayList());
		return showChildData;
	}
	
	public List getShowGroupData(){
		List showGroupData = new ArrayList(mGroupData);
	     GroupMap grouptype = new GroupMap(0L);
	     grouptype.put("USER",new Integer(0));
	     GroupMap grouptype2 = new GroupMap(0L);
	     grouptype2.put("USER",new Boolean(true));
	     showGroupData.add(0, grouptype);
	     showGroupData.add(1, grouptype2);
	     return showGroupData;
	}
	
	public int getUnreadContactMessageCount(){
		int ret = 0;
		for (ContactGroupModel cgm : (Iterable<ContactGroupModel>) mContactGroupModels) {
			ret += ((GroupModel)cgm.getGroupMap().get("USER")).mUnreadMsgCnt;
		}
		return ret;
	}
	
	public void loadGroupContact(List listData, long groupId){
		synchronized(this){
		all:for (ContactGroupModel cgm : (Iterable<ContactGroupModel>) mContactGroupModels) {
			if(cgm.getGroupMap().getGroupId() != groupId)
				continue;
			ContactListSimpleDataModel model = cgm.getmContactListSimpleDataModel();
			model.loadDataToListView(listData);
			GroupModel gm= accountManager.mGroups.getGroup(groupId);
			gm.mContactCount = 0;
			gm.mOnlineCount  = 0;
			gm.mUnreadMsgCnt = 0;
			for (ContactMap cm : (Iterable<ContactMap>) model.mDatas) {
				gm.mContactCount ++;
				gm.mUnreadMsgCnt +=cm.contactModel.unreadCnt;
				gm.mOnlineCount+= cm.contactModel.statusType.parentId == 1 ? 1 : 0;
			}
			break all;
		}
		}
	}
	
	public void removeBlackContact(String contact){
		Message m = mHandler.obtainMessage();
		m.arg1 = REMOVE_BLACK_CONTACT;
		m.obj = contact;
		mHandler.sendMessage(m);
	}
	
	void removeBlackContactEx(String contact){
		synchronized(this){
			if(contact == null)
				return;
			boolean removeContactRet = false;
			all:for (Iterator iterator = mContactGroupModels.iterator(); iterator.hasNext();) {
				ContactGroupModel cgm = (ContactGroupModel) iterator.next();
				if(cgm.getGroupMap().getGroupId() != GroupModel.BLACK_GROUP_ID){
					continue;
				}
				removeContactRet = cgm.getmContactListSimpleDataModel().removeContact(contact);
				break all;
			}
			if(removeContactRet){
				GroupModel gm= accountManager.mGroups.getGroup(GroupModel.BLACK_GROUP_ID);
				ContactModel cm = accountManager.mUsers.getUser(contact);
				if(gm!=null&& cm != null){
					gm.mContactCount--;
					gm.mUnreadMsgCnt -=cm.unreadCnt;
					gm.mOnlineCount-= cm.statusType.parentId == 1 ? 1 : 0;
				}
			}
		}
	}
	
	public void removeContact(long groupId, String contact){
		Message m = mHandler.obtainMessage();
		m.arg1 = REMOVE_CONTACT;
		m.obj = new DownEventtype.DownEventStringLong(contact,groupId);
		mHandler.sendMessage(m);
	}
	
	public void removeContactEx(long groupId, String contact, boolean updateGroup){
		synchronized(this){
		if(contact == null)
			return;
		boolean removeContactRet = false;
		all:for (Iterator iterator = mContactGroupModels.iterator(); iterator.hasNext();) {
			ContactGroupModel cgm = (ContactGroupModel) iterator.next();
			if(cgm.getGroupMap().getGroupId() != groupId){
				continue;
			}
			removeContactRet = cgm.getmContactListSimpleDataModel().removeContact(contact);
			break all;
		}
		if(removeContactRet && updateGroup){
			GroupModel gm= accountManager.mGroups.getGroup(groupId);
			ContactModel cm = accountManager.mUsers.getUser(contact);
			if(gm!=null&& cm != null){
				gm.mContactCount--;
				gm.mUnreadMsgCnt -=cm.unreadCnt;
				gm.mOnlineCount-= cm.statusType.parentId == 1 ? 1 : 0;
			}
		}
		}
	}
	
	public void reset(){
		synchronized(this){
			mGroupData.clear();
			mChildData.clear();
		}
	}
	
	public void subtractGroupUnreadCount(long groupId, int count){
		synchronized(this){
		GroupModel gw= accountManager.mGroups.getGroup(groupId);
		if(gw != null){
			gw.mUnreadMsgCnt -=count;
		}
		}
	}
}
