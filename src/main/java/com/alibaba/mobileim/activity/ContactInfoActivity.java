/*
 * Shows a contact's status icon, display text and signature above a list of actions. Which actions
 * appear depends on the contact's group, its black-list flag, the caller-supplied type and the
 * current account. onCreate reads the extras, looks the contact up, adds the signature header and
 * posts MSG_INIT_MENU, and handleMessage then builds menuItems and sets the adapter. onItemClick
 * maps a tapped row back to its item's action and either calls the service helper or opens another
 * screen. While open, the activity is the status listener, so changes for this contact refresh the
 * header, and onDestroy unregisters it.
 */
package com.alibaba.mobileim.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.listener.StatusNotifyListener;
import com.alibaba.mobileim.model.Account;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.model.ContactModel;
import com.alibaba.mobileim.model.GroupModel;
import com.alibaba.mobileim.model.SubscribeMsgModel;
import com.alibaba.mobileim.util.AliActivityEx;
import com.alibaba.mobileim.util.ContactInfoListItemAdapter;
import com.alibaba.mobileim.util.UIHelper;
import com.alibaba.mobileim.widget.AlertDialog;
import com.alibaba.mobileim.xml.StatusType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人信息窗口
 */
public class ContactInfoActivity extends AliActivityEx implements Handler.Callback,
    OnItemClickListener, StatusNotifyListener
{
	/**
	 * Message code kept in Message.arg1. It shares the value 1 with ACTION_HISTORY, but the two
	 * are read in different places: message handling versus menu items.
	 */
	private static final int MSG_INIT_MENU = 1;
	/**
	 * Action codes stored under the "action" key of each menu item and dispatched in onItemClick.
	 */
	private static final int ACTION_HISTORY = 1;
	private static final int ACTION_ADD_BLACK = 2;
	private static final int ACTION_REMOVE_BLACK = 3;
	private static final int ACTION_DELETE_USER = 4;
	private static final int ACTION_CLOSE_TALKING = 5;
	private static final int ACTION_REMOVE_AND_BLACK = 6;
	private static final int ACTION_DELETE_RECENT = 7;
	private static final int ACTION_VIEW_INFO = 8;
	private static final int ACTION_ADD_FRIEND = 9;
	private static final int ACTION_REMOVE_STRANGER = 10;
	
	/**
	 * Intent extra keys for the user id, a nonzero contact type (1, 2 or 3 add specific menu rows)
	 * and the open mode.
	 */
	public static final String EXTRA_USER = "user";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_OPEN_MODE = "open_mode";
	
	/**
	 * With MODE_NONE, closing a talk is done here; any other mode returns RESULT_OK to the caller
	 * instead.
	 */
	public static final int MODE_NONE = 0;
	public static final int MODE_DEFAULT = 1;
	
	private ListView listView;
	private ImageView statusIcon;
	private TextView mainText;
	private TextView subText;
	private View signHeader;
	private ContactInfoListItemAdapter menuAdapter;
	/**
	 * Row maps with keys "text", "flag" and "action", in the order the rows appear below the
	 * header.
	 */
	private List menuItems;
	Handler uiHandler;	
	
	ContactModel contact;
	String userId;
	private int contactType;
	private int openMode = MODE_NONE;
	
    public static final int MENU_VIEW_INFO = 1;
    public static final int MENU_TALK = 2;
    public static final int MENU_ADD_BLACK = 3;
	
	/**
	 * Asks for confirmation, with the contact's display text formatted into the message. Cancel
	 * keeps the screen open.
	 */
	private void showConfirmDialog(final boolean blackGroup)
	{
		String msg;
		if (blackGroup)
			msg = getString(R.string.DDInfoPixAndAddBlack);
		else
			msg = getString(R.string.DDInfoPix);
		msg = String.format(msg, contact.getShowText());
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(msg);
        builder.setPositiveButton(R.string.CYes, new DialogInterface.OnClickListener()
	    	{
	    		public void onClick(DialogInterface arg0, int arg1)
				{
	    			if (AppManager.aliwwInstance != null)
	    			{
	                    // The conditions are checked again when Yes is pressed. If they fail
	                    // nothing is sent, but the screen still closes.
	                    if(blackGroup)
	                    {
							if (!contact.isBlack && GroupModel.isFriendGroup(contact.groupId))
							{
								AppManager.aliwwInstance.mAliwwServiceUtil.addBlack(userId);
								AppManager.aliwwInstance.mAliwwServiceUtil.removeContact(userId);
							}	                    	
	                    }
	                    else
	                    {
	                		if (GroupModel.isFriendGroup(contact.groupId))
	                		{
	                			// The unread count is cleared before the contact is removed from
	                			// friends.
	                			AppManager.aliwwInstance.resetUnreadForContact(userId);
	                			AppManager.aliwwInstance.mAliwwServiceUtil.removeContact(userId);
							}	                    
						}
						finish();
	    				
	    			}
				}
	    	});
        builder.setNegativeButton(R.string.CCancle, null);
        builder.create().show();
	}
	
	/**
	 * Passes the code in arg1, which handleMessage switches on. Nothing is sent if the handler is
	 * missing.
	 */
	private void sendUiMessage(int action)
	{
		if (uiHandler != null)
		{
			Message msg = uiHandler.obtainMessage();
			msg.arg1 = action;
			uiHandler.sendMessage(msg);
		}		
	}
	
	/**
	 * Maps an action code to its label string and appends a row. An unknown code leaves id at -1
	 * and adds nothing, and nothing is added when no instance exists.
	 */
	private void addMenuItem(int action)
	{
		int id = -1;
		if (AppManager.aliwwInstance == null)
			return;
		
		switch (action)
		{
		case ACTION_HISTORY:
			id = R.string.LTalkingHistory;
			break;
		case ACTION_ADD_BLACK:
			id = R.string.LAddToBlack;
			break;
		case ACTION_REMOVE_BLACK:
			id = R.string.LRemoveFromBlack;
			break;
		case ACTION_DELETE_USER:
			id = R.string.LDeleteUser;
			break;
		case ACTION_CLOSE_TALKING:
			id = R.string.LCloseTalking;
			break;
		case ACTION_REMOVE_AND_BLACK:
			id = R.string.LRemoveAndInsertIntoBlack;
			break;
		case ACTION_DELETE_RECENT:
			id = R.string.LDeleteRecentUser;
			break;
		case ACTION_VIEW_INFO:
			id = R.string.LViewContactInfo;
			break;
		case ACTION_ADD_FRIEND:
			id = R.string.TAddFriend;
			break;
		case ACTION_REMOVE_STRANGER:
			id = R.string.LRemoveStranger;
			break;
		}
		
		if (id < 0)
			return;

		HashMap item = new HashMap();
		item.put("text", AppManager.appContext.getString(id));
		item.put("flag", true);
		item.put("action", action);
		menuItems.add(item);
	}

	@Override
    public void onStatusCodeChanged(int statusCode)
    {
    }

	@Override
    public void onStatusTypeChanged(StatusType statusType, StatusType statusType2)
    {
    }

	@Override
    public void onSubscribeMessage(SubscribeMsgModel msg)
    {
    }

	@Override
    public void onContactStatusChanged(String contact, int status)
    {
    }

	@Override
    public void onContactStatusTypeChanged(String userId, StatusType status, StatusType status2)
    {
		// Only the contact shown here is handled. The icon is read from the contact model, not
		// from the passed status.
		if (!userId.equals(contact.contact))
			return;
		if (status == status2)
			return;
		statusIcon.setBackgroundResource(contact.statusType.iconId);
    }

	@Override
    public void onStatusWithSource(String uri, String verify, int type)
    {
    }

	@Override
    public void onStatusWithText(String userId, String text, String extraInfo)
    {
		// The signature is rebuilt from contact.accountRemark rather than from the text argument.
		if (contact.contact.equals(userId))
		{
			subText.setText(UIHelper.buildSignatureText(contact.accountRemark));
		}
    }

	@Override
    public void onStatusFlagChanged(boolean onlineFlag, int count)
    {
    }

	@Override
    public void onStatusNotify(String userId, int statusCode)
    {
    }

	@Override
    public void onStatusUpdate(String userId, int statusCode)
    {
    }
    
	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.arg1)
		{
			case MSG_INIT_MENU:
			// Returning false leaves the list without an adapter when no instance exists; every
			// other path returns true.
			if (AppManager.aliwwInstance == null)
				return false;
			
			Account account = AppManager.aliwwInstance.getmCurrentAccount();
			menuItems = new ArrayList();
			menuAdapter = new ContactInfoListItemAdapter(this, menuItems);	
				
			// Row order is fixed: view info, the type-specific row, history, delete or add friend,
			// then add or remove black. Example: type 1 with a non-black friend, and an account
			// that is not an E-account, gives view info, history, delete user and add to black.
			addMenuItem(ACTION_VIEW_INFO);
			
			// contactType is the value passed in EXTRA_TYPE
            switch(contactType)
			{
			// Type 1 offers removing a stranger only when the contact is outside the friend group.
			// Types 2 and 3 always add close talking or delete recent.
			case 1:
				if (!GroupModel.isFriendGroup(contact.groupId))
					addMenuItem(ACTION_REMOVE_STRANGER);
			    break;
			case 2:
				addMenuItem(ACTION_CLOSE_TALKING);
				break;				
			case 3:
				addMenuItem(ACTION_DELETE_RECENT);
				break;
			}
			
			if (!contact.isBlack)
				addMenuItem(ACTION_HISTORY);
			
			if (GroupModel.isFriendGroup(contact.groupId))
			{
				// Deleting a friend needs type 1 and is hidden when the current account is an
				// E-account sharing the contact's account prefix. The same pair of conditions
				// hides adding to the black list below.
				if (contactType == 1 &&
					!(account.isEAccount && UIHelper.isSameAccountPrefix(account.contact, contact.contact)))
					addMenuItem(ACTION_DELETE_USER);
			}
			else
			{
				addMenuItem(ACTION_ADD_FRIEND);
			}
			
			if (!contact.isBlack)
			{
				if (!(account.isEAccount && UIHelper.isSameAccountPrefix(account.contact, contact.contact)))
					addMenuItem(ACTION_ADD_BLACK);
			}
			else
			{
				addMenuItem(ACTION_REMOVE_BLACK);
			}
			
			// This runs from the posted message after onCreate returns, so the header is already
			// added when the adapter is set.
			listView.setAdapter(menuAdapter);			
			
				break;
		}
		
		return true;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (restartPending)
            return;
        
		this.setContentView(R.layout.list_sub_menu2);
		
		initTitleBar();
		
		uiHandler = new Handler(this);
		
		Intent intent = this.getIntent();
		userId = intent.getStringExtra(EXTRA_USER);
		// A missing type defaults to 0, which closes the screen below. A missing instance, a
		// missing user id or an unknown contact does the same.
		contactType = intent.getIntExtra(EXTRA_TYPE, 0);
		openMode = intent.getIntExtra(EXTRA_OPEN_MODE, 0);
		
		if (AppManager.aliwwInstance == null || userId == null || contactType == 0)
		{
			finish();
			return;
		}
		
		contact = AppManager.aliwwInstance.mUsers.getUser(userId);
		if (contact == null)
		{
			finish();
			return;
		}
		
		listView = (ListView)this.findViewById(R.id.list_sub_menu_listview);
		listView.setOnItemClickListener(this);
		
		// The message is queued, so the menu is built only after the rest of onCreate, including
		// the header view.
		sendUiMessage(MSG_INIT_MENU);
		
		final LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		signHeader = layoutInflater.inflate(R.layout.contact_info_sign, listView, false);
		listView.addHeaderView(signHeader);
		
		titleText.setText(R.string.Contact_Info_Title_Text);
		leftButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}          
        });		
		
		statusIcon = (ImageView)this.findViewById(R.id.contact_info_title_main_image);
		statusIcon.setBackgroundResource(contact.statusType.iconId);
		
		mainText = (TextView)this.findViewById(R.id.contact_info_title_main_text);
		mainText.setText(contact.getShowText());
		
		subText = (TextView)this.findViewById(R.id.contact_info_title_sub_text);
		subText.setText(UIHelper.buildSignatureText(contact.accountRemark));
		
		RelativeLayout layout = (RelativeLayout)this.findViewById(R.id.Relative_contact_info_title_sub);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)layout.getLayoutParams();
		// Build.VERSION.SDK is a string and is parsed. Below API level 5 the sub-title layout gets
		// a fixed height of 46.
		if (Integer.parseInt(Build.VERSION.SDK) < 5)
		{
			param.height = 46;
			layout.setLayoutParams(param);
		}
		
		// Registered last, after the fields the callbacks read have been set.
		AppManager.aliwwInstance.setStatusNotifyListener(this);
    }
    
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the listener only if this screen still holds it, so a listener set by another
		// screen is kept.
		if (AppManager.aliwwInstance != null && AppManager.aliwwInstance.getStatusNotifyListener() == this)
			AppManager.aliwwInstance.setStatusNotifyListener(null);
	}
	
	@Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id)
    {
		if (AppManager.aliwwInstance == null || AppManager.aliwwInstance.mAliwwServiceUtil == null)
			return;
		// Position 0 is the header, so valid rows run from 1 to menuItems.size(). For example, pos
		// 1 maps to menuItems index 0, the view-info row.
		if (pos <= 0 || pos >= menuItems.size() + 1)
			return;
		pos--;
		HashMap<String, Object> item = (HashMap<String, Object>)menuItems.get(pos);
		int action = (Integer)item.get("action");
		switch (action)
		{
		// View info and history open another screen and leave this one open. Every other action
		// either finishes at once or shows the confirmation dialog, which finishes on Yes.
		case ACTION_VIEW_INFO:
			UIHelper.startContactMoreInfo(this, userId, false);
			break;
		// Each action checks the contact's state again before calling the service, then closes
		// even if nothing was sent.
		case ACTION_ADD_FRIEND:
			if (!GroupModel.isFriendGroup(contact.groupId))
				AppManager.aliwwInstance.mAliwwServiceUtil.addContact(userId);
			finish();
			break;
		case ACTION_ADD_BLACK:
			if (!contact.isBlack)
				AppManager.aliwwInstance.mAliwwServiceUtil.addBlack(userId);
			finish();
			break;
		case ACTION_REMOVE_AND_BLACK:
			if (!contact.isBlack && GroupModel.isFriendGroup(contact.groupId))
				showConfirmDialog(true);
			else
				finish();			
			break;
		case ACTION_REMOVE_BLACK:
			if (contact.isBlack)
				AppManager.aliwwInstance.mAliwwServiceUtil.removeBlack(userId);
			finish();			
			break;
		case ACTION_DELETE_USER:
			if (GroupModel.isFriendGroup(contact.groupId))
				showConfirmDialog(false);
			else
				finish();			
			break;
		case ACTION_CLOSE_TALKING:
			// MODE_NONE clears the unread count and removes the talking entry here. Other modes
			// change nothing here and return RESULT_OK with an empty intent.
			if (openMode == MODE_NONE)
			{
				AppManager.aliwwInstance.resetUnreadForContact(userId);
				AppManager.aliwwInstance.mTalkingContactMgr.removeTalkingContact(userId);
			}
			else
			{
				setResult(RESULT_OK, new Intent());
			}
			finish();
			break;
		case ACTION_DELETE_RECENT:
			AppManager.aliwwInstance.mRecentContactMgr.removeRecentContact(userId);
			finish();
			break;
		case ACTION_REMOVE_STRANGER:
			if (!GroupModel.isFriendGroup(contact.groupId))
			{
				AppManager.aliwwInstance.resetUnreadForContact(userId);
				AppManager.aliwwInstance.mAliwwServiceUtil.removeStranger(userId);
			}
			finish();			
			break;
		case ACTION_HISTORY:
			UIHelper.startTalkMessageHistory(this, userId, false);
			break;
		}
    }
}
