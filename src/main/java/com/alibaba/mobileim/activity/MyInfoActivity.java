/*
 * Shows the signed-in account's own profile: a title area with status icon, "nickname(status)" and
 * signature, and a menu of actions under a clickable signature header. Menu rows are HashMaps
 * collected in menuItems by addMenuItem. onItemClick maps a list position back to a row and
 * switches on its "action" value to change status, open more info, or toggle hang-up. onResume
 * rewrites the signature text so an edit made in the change-signature screen shows on return.
 */
package com.alibaba.mobileim.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.model.Account;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.util.AliActivityEx;
import com.alibaba.mobileim.util.ContactInfoListItemAdapter;
import com.alibaba.mobileim.util.UIHelper;
import com.alibaba.mobileim.widget.AlertDialog;
import com.alibaba.mobileim.xml.StatusType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyInfoActivity extends AliActivityEx implements AdapterView.OnItemClickListener 
{

	private View headerView;
	private ListView listView;
	private List menuItems;

	private ContactInfoListItemAdapter adapter;
	ImageButton rightButton2;

	public static final String KEY_USER = "user";

	/**
	 * These codes are stored under the "action" key of each menu map and read back in onItemClick.
	 */
	private static final int MENU_CHANGE_STATUS 	= 1;
	private static final int MENU_VIEW_CONTACT_INFO = 2;
	private static final int MENU_HANG_UP			= 3;
	private static final int MENU_CANCEL_HANG_UP	= 4;

	/**
	 * Each action code maps to a label resource, and any other code returns without adding a row.
	 * Each row holds "text", "flag" and "action".
	 */
	private void addMenuItem(int action) {
		int resId = 0;
	    switch (action) {
	    case MENU_CHANGE_STATUS:
	    	resId = R.string.FChangeStatus;
	    	break;
	    case MENU_VIEW_CONTACT_INFO:
	    	resId = R.string.LViewContactInfo;
	    	break;
	    case MENU_HANG_UP:
	    	resId = R.string.LHangUp;
	    	break;
	    case MENU_CANCEL_HANG_UP:
	    	resId = R.string.LCancleHangUp;
	    	break;
	    default:
	    	return;
	    }

		HashMap map = new HashMap();
		map.put("text", AppManager.appContext.getString(resId));
		// The flag is true here, whereas the info rows in MyMoreInfoActivity use false; how it is
		// used lies in ContactInfoListItemAdapter.
		map.put("flag", true);
		map.put("action", action);
		menuItems.add(map);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (restartPending) {
			return;
		}
		setContentView(R.layout.list_sub_menu2);
		initTitleBar();
		titleText.setText(R.string.My_Info_Title_Text);

		// Without an app instance there is no account to show, so the screen closes at once.
		if (AppManager.aliwwInstance == null) {
			finish();
			return;
		}

		Account account = AppManager.aliwwInstance.getmCurrentAccount();

		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		leftButton.setBackgroundResource(R.drawable.btn_back_s);

		listView = (ListView)findViewById(R.id.list_sub_menu_listview);
		listView.setOnItemClickListener(this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with the list as parent but not attached gives the header proper layout
		// params. addHeaderView then puts it at list position 0.
		headerView = inflater.inflate(R.layout.contact_info_sign, listView, false);
		listView.addHeaderView(headerView);

		menuItems = new ArrayList();
		adapter	= new ContactInfoListItemAdapter(this, menuItems);

		// The order is fixed: change status, view info, then for E accounts one hang-up entry
		// chosen by the current state. That gives two or three rows.
		addMenuItem(MENU_CHANGE_STATUS);
		addMenuItem(MENU_VIEW_CONTACT_INFO);
		if (account.isEAccount) {
			if (account.isHangup) {
				addMenuItem(MENU_CANCEL_HANG_UP);
			} else {
				addMenuItem(MENU_HANG_UP);
			}
		}

		listView.setAdapter(adapter);

		rightButton2 = (ImageButton)findViewById(R.id.contact_info_title_sub_rightbutton);
		rightButton2.setVisibility(View.VISIBLE);
		// The second right button is shown but made unclickable.
		rightButton2.setClickable(false);

		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UIHelper.startChangeSignature(MyInfoActivity.this, false);
			}
		});

		ImageView imageView = (ImageView)findViewById(R.id.contact_info_title_main_image);
		imageView.setBackgroundResource(account.statusType.iconId);
		TextView textView = (TextView)findViewById(R.id.contact_info_title_main_text);
		// The title reads as the nickname followed by the status text in parentheses.
		textView.setText(account.getNickName() + "(" + account.statusType.info + ")");

		textView = (TextView)findViewById(R.id.contact_info_title_sub_text);
		textView.setText(UIHelper.buildSignatureText(account.accountRemark));

		RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.Relative_contact_info_title_sub);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)relativeLayout.getLayoutParams();

		// Build.VERSION.SDK is a string, so it is parsed first. On API levels below 5 the
		// sub-title row is forced to a height of 46 pixels.
		if (Integer.parseInt(Build.VERSION.SDK) < 5) {
			params.height = 46;
			relativeLayout.setLayoutParams(params);
		} 
	}

	public void onItemClick(AdapterView adapterView, View view, int index, long id) {
		// Position 0 is the header view, menu items start at 1
		if (index <= 0 || index >= menuItems.size() + 1) {
			return;
		}

		// The header shifts rows by one. With three items the valid indices are 1 to 3, and index
		// 2 reads menuItems[1].
		HashMap map = (HashMap) menuItems.get(index - 1);
		int action = (Integer) map.get("action");

		switch (action) {
		case MENU_CHANGE_STATUS:
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Choices come from StatusType.secondaryTypes, and the current status is preselected
			// through indexOfSecondary.
			ArrayAdapter adapter = new ArrayAdapter(this, R.layout.select_dialog_singlechoice, StatusType.secondaryTypes);
			builder.setTitle(R.string.My_Info_Status_Change_Title_Text);
			// The positive button carries the cancel label and only closes the dialog.
			builder.setPositiveButton(R.string.CCancle, null);
			builder.setSingleChoiceItems(adapter,
					StatusType.indexOfSecondary(AppManager.aliwwInstance.getmCurrentAccount().statusType),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int index) {
							// Picking the status already in use does nothing and leaves the dialog
							// open.
							if (AppManager.aliwwInstance.getmCurrentAccount().statusType.statusId == StatusType.secondaryTypes[index].statusId) {
								return;
							}
	
							dialog.dismiss();
	
							// The status change is requested, and then this screen closes.
							AppManager.aliwwInstance.ChangeStatus(StatusType.secondaryTypes[index].statusId);
							finish();
						}
					});
	
			builder.create().show();
		}
		break;

		case MENU_VIEW_CONTACT_INFO:
			UIHelper.startMyMoreInfo(this, false);
			break;

		case MENU_HANG_UP:
			// The account state is checked again so a stale menu entry sends no redundant request.
			// The service util may also be null.
			if (AppManager.aliwwInstance.getmCurrentAccount().isEAccount
					&& !AppManager.aliwwInstance.getmCurrentAccount().isHangup
					&& AppManager.aliwwInstance.mAliwwServiceUtil != null) {
				AppManager.aliwwInstance.mAliwwServiceUtil.setHangup(true);
			}
			finish();
			break;

		case MENU_CANCEL_HANG_UP:
			// The same check as hang-up, mirrored: the request goes out only while currently hung
			// up.
			if (AppManager.aliwwInstance.getmCurrentAccount().isEAccount
					&& AppManager.aliwwInstance.getmCurrentAccount().isHangup
					&& AppManager.aliwwInstance.mAliwwServiceUtil != null) {
				AppManager.aliwwInstance.mAliwwServiceUtil.setHangup(false);
			}
			finish();
			break;
		}
	}

	/**
	 * The signature is re-read each time the screen returns, because the header click opens a
	 * screen that can change it.
	 */
	protected void onResume() {
		super.onResume();
		Account account = AppManager.aliwwInstance.getmCurrentAccount();
		TextView textView = (TextView)findViewById(R.id.contact_info_title_sub_text);
		textView.setText(UIHelper.buildSignatureText(account.accountRemark));
	}

}
