/*
 * Small menu of three entries: system setting, change account and exit. Each entry is a map
 * holding its text, a "flag" and its action code. Picking system setting opens the settings
 * screen; picking either other entry returns its action code as the result code. The page finishes
 * after any valid pick.
 */
package com.alibaba.mobileim.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.util.AliActivityEx;
import com.alibaba.mobileim.util.ContactInfoListItemAdapter;
import com.alibaba.mobileim.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListRightMenuActivity extends AliActivityEx implements
		AdapterView.OnItemClickListener {
	public static final int ACTION_SYSTEM_SETTING = 1;
	public static final int ACTION_CHANGE_ACCOUNT = 2;
	public static final int ACTION_EXIT = 3;

	private ListView menuListView;
	private ContactInfoListItemAdapter adapter;
	private List menuItems;

	/**
	 * An unknown action returns without adding a row; "flag" is true for the first two actions and
	 * false for exit.
	 */
	private void addMenuItem(int action) {
		int resOfText = -1;
		boolean next = true;
		switch (action) {
		case ACTION_SYSTEM_SETTING:
			resOfText = R.string.List_Right_Menu_System_Setting;
			next = true;
			break;
		case ACTION_CHANGE_ACCOUNT:
			resOfText = R.string.List_Right_Menu_Change_Account;
			next = true;
			break;
		case ACTION_EXIT:
			resOfText = R.string.List_Right_Menu_Exit;
			next = false;
			break;
		default:
			return;
		}
		Map item = new HashMap();
		// The text is read through the application context, not this activity.
		item.put("text", AppManager.appContext.getString(resOfText));
		item.put("flag", next);
		item.put("action", action);
		menuItems.add(item);

	}

	private void onOffline() {
		this.addMenuItem(ACTION_SYSTEM_SETTING);
		this.addMenuItem(ACTION_CHANGE_ACCOUNT);
		this.addMenuItem(ACTION_EXIT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (restartPending) {
			return;
		}
		setContentView(R.layout.list_sub_menu);
		this.initTitleBar();
		titleText
				.setText(this.getText(R.string.List_Right_Menu_Title_Text));
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightButton.setVisibility(View.GONE);
		menuListView = (ListView) this.findViewById(R.id.list_sub_menu_listview);

		menuItems = new ArrayList();
		adapter = new ContactInfoListItemAdapter(this, menuItems);
		// The rows are added before the adapter is set on the list.
		onOffline();
		menuListView.setAdapter(adapter);
		menuListView.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position < 0 || position >= menuItems.size()) {
			return;
		}
		HashMap hashMap = (HashMap) menuItems.get(position);
		// The Integer stored by addMenuItem is unboxed here.
		int action = (Integer) hashMap.get("action");
		if (action == ACTION_SYSTEM_SETTING) {
			UIHelper.startSetting(this, false);
		} else {
			// The caller receives 2 for change account or 3 for exit as the result code.
			setResult(action);
		}
		finish();
	}

}
