/*
 * Shows the signed-in account's detailed profile as a list of read-only text rows. onCreate builds
 * the list, then onOffline shows cached detail info at once if there is any, or a progress dialog
 * if not. In both cases it registers as the contact-info listener and asks the service for a fresh
 * profile. Each callback dismisses the dialog and rebuilds the rows from the cache. onDestroy
 * clears the listener only if this activity still holds it.
 */
package com.alibaba.mobileim.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.listener.ContactInfoListener;
import com.alibaba.mobileim.model.Account;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.model.ContactDetailInfo;
import com.alibaba.mobileim.util.AliActivityEx;
import com.alibaba.mobileim.util.ContactInfoListItemAdapter;
import com.alibaba.mobileim.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyMoreInfoActivity extends AliActivityEx implements ContactInfoListener {
	private ListView listView;
	private ContactInfoListItemAdapter adapter;
	/**
	 * Each row is a HashMap built by addInfoItem, with "text" and a false "flag".
	 */
	private List infoItems;

	private Account account;

	ProgressDialog progressDialog = null;

	/**
	 * Null info leaves the current rows untouched. Otherwise all rows are replaced, so five
	 * display strings produce exactly five rows.
	 */
	private void showDetailInfo(ContactDetailInfo contactDetailInfo) {
		if (contactDetailInfo == null) {
			return;
		}

		infoItems.clear();

		List<CharSequence> infos = contactDetailInfo.getShowInfos();
		for (CharSequence info : infos) {
			addInfoItem(info);
		}
		adapter.notifyDataSetChanged();
	}

	private void onOffline() {
		// A cache hit is displayed right away, but the profile request below is still sent.
		ContactDetailInfo contactDetailInfo = ContactDetailInfo.getContactDetailInfo(account.contact);

		if (contactDetailInfo != null) {
			showDetailInfo(contactDetailInfo);
		} else {
			// Any earlier dialog is dismissed first, so only one progress dialog is ever showing.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.Get_Self_Info_Progress));
			progressDialog.setButton(getString(R.string.CCancle), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}

			});
			progressDialog.show();
		}

		// The listener is set before the request is sent, so the reply reaches this activity.
		if (AppManager.aliwwInstance != null) {
			AppManager.aliwwInstance.setmContactInfoListener(this);
			AppManager.aliwwInstance.mAliwwServiceUtil.getContactProfile(account.contact);
		}
	}

	void addInfoItem(CharSequence text) {
		HashMap map = new HashMap();
		map.put("text", text);
		map.put("flag", false);
		infoItems.add(map);
	}

	@Override
	public void onContactInfo(String contact) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Data is re-read from the cache by the account's contact, not taken from the callback
		// argument.
		showDetailInfo(ContactDetailInfo.getContactDetailInfo(account.contact));

	}

	@Override
	public void onContactInfoWithCode(String contact, int resultCode) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		ContactDetailInfo contactDetailInfo = ContactDetailInfo.getContactDetailInfo(this.account.contact);
		if (contactDetailInfo != null) {
			// The result code is stored as the cached info's liveness value before the rows are
			// rebuilt.
			contactDetailInfo.ContactInfo_Liveness = resultCode;
		}

		showDetailInfo(contactDetailInfo);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (restartPending) {
			return;
		}
		setContentView(R.layout.list_sub_menu);
		initTitleBar();
		account = AppManager.aliwwInstance.getmCurrentAccount();
		titleText.setText(getText(R.string.MyMoreInfoActivityTitle));
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		rightButton.setVisibility(View.GONE);

		listView = (ListView) findViewById(R.id.list_sub_menu_listview);
		infoItems = new ArrayList();

		adapter = new ContactInfoListItemAdapter(this, infoItems);
		listView.setAdapter(adapter);
		// A transparent cache color hint keeps the list from drawing a solid background while it
		// scrolls.
		listView.setCacheColorHint(0);
		listView.setDivider(getResources().getDrawable(R.drawable.singleline));
		listView.setSelector(R.drawable.list_selector_background);

		onOffline();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before destruction so its window does not outlive the activity.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Only unregister if this activity is still the registered listener
		if (AppManager.aliwwInstance != null && this == AppManager.aliwwInstance.getmContactInfoListener()) {
			AppManager.aliwwInstance.setmContactInfoListener(null);
		}
		super.onDestroy();
	}

}
