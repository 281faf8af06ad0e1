/*
 * Shows the detail lines of one contact, picked by the "user" intent extra, in a single list.
 * onCreate finishes at once if the app instance, the extra or the contact model is missing;
 * otherwise it builds the title bar and list and calls onOffline. onOffline shows any cached
 * details at once, or a progress dialog when none are cached. It then registers this activity as
 * the contact-info listener and asks the service for the profile. Replies arrive through
 * onContactInfo or onContactInfoWithCode, which rebuild the list from the cache; onDestroy
 * unregisters and dismisses the dialog.
 */
package com.alibaba.mobileim.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.content.DialogInterface;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.listener.ContactInfoListener;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.model.ContactDetailInfo;
import com.alibaba.mobileim.model.ContactModel;
import com.alibaba.mobileim.util.AliActivityEx;
import com.alibaba.mobileim.util.ContactInfoListItemAdapter;
import com.alibaba.mobileim.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactMoreInfoActivity extends AliActivityEx implements
		                                                 ContactInfoListener {
	public static final String EXTRA_USER = "user";
	String userId;
	ContactModel contactModel;

	private ListView listView;
	private ContactInfoListItemAdapter adapter;
	/**
	 * Row maps with "text" and "flag" keys; the adapter holds this same list, so it is changed in
	 * place and the adapter is then notified.
	 */
	private List infoItems;

	ProgressDialog progressDialog = null;

	/**
	 * Rebuilds every row from info's show lines; a null info leaves the current rows as they are.
	 */
	private void showContactInfos(ContactDetailInfo info) {

		if (info != null) {
			// Clearing first means repeated replies replace the rows instead of appending
			// duplicates.
			infoItems.clear();
            for(CharSequence sequence : (List<CharSequence>)info.getShowInfos()){
            	addInfoItem(sequence);
            }
			
			adapter.notifyDataSetChanged();
		}
	}

	private void onOffline() {
		// A null result means nothing is cached yet for this contact.
		ContactDetailInfo info = ContactDetailInfo.getContactDetailInfo(userId);
		if (info == null) {

			// An earlier dialog is dismissed first so only one is ever on screen.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage((CharSequence) getString(R.string.Get_Contact_Info_Progress));
			// The Cancel listener runs no code of its own.
			progressDialog.setButton(getString(R.string.CCancle),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}

					});
			progressDialog.show();
		} else {
			showContactInfos(info);

		}

		// The profile is requested even when cached details were shown, so a later reply can
		// refresh them.
		if (AppManager.aliwwInstance != null) {
			AppManager.aliwwInstance.setmContactInfoListener(this);
			AppManager.aliwwInstance.mAliwwServiceUtil.getContactProfile(userId);
		}
	}

	/**
	 * Every row built here has "flag" set to false.
	 */
	void addInfoItem(CharSequence infoText) {
		Map item = new HashMap();
		item.put("text", infoText);
		item.put("flag", false);
		infoItems.add(item);

	}

	@Override
	public void onContactInfo(String contactId) {

		// Reads the details for userId, and acts only on replies for userId. It refreshes only if a
		// progress dialog was ever created, which happens only when nothing was cached on open.
		ContactDetailInfo info = ContactDetailInfo.getContactDetailInfo(userId);
		if (progressDialog != null && userId.equals(contactId)) {
			progressDialog.dismiss();
			showContactInfos(info);
		}
	}

	@Override
	public void onContactInfoWithCode(String contact, int retCode) {
		// Unlike onContactInfo, this refreshes whenever the contact matches, whether or not a
		// dialog exists, and it leaves any dialog open.
		if (userId.equals(contact)) {
			showContactInfos(ContactDetailInfo.getContactDetailInfo(contact));
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With a restart pending, no view or field is set up, so every field stays null.
		if (restartPending) {
			return;
		}
		setContentView(R.layout.list_sub_menu);
		// Each early finish also leaves the list and adapter null.
		if (AppManager.aliwwInstance == null) {
			finish();
			return;
		}

		userId = getIntent().getStringExtra(EXTRA_USER);
		if (userId == null) {
			finish();
		} else {
			contactModel = AppManager.aliwwInstance.mUsers.getUser(userId);
			if (contactModel == null) {
				finish();
			} else {

				initTitleBar();
				titleText
						.setText(getText(R.string.MyMoreInfoActivityTitle));
				leftButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

				rightButton.setVisibility(View.GONE);
				listView = (ListView) this
						.findViewById(R.id.list_sub_menu_listview);

				// The adapter is bound to the empty list before onOffline fills it.
				infoItems = new ArrayList();
                adapter = new ContactInfoListItemAdapter(this, infoItems);
				listView.setAdapter(adapter);
				// A cache colour hint of 0 draws the scrolling list without a solid background
				// colour.
				listView.setCacheColorHint(0);
				listView.setDivider(getResources().getDrawable(R.drawable.singleline));
				listView.setSelector(R.drawable.list_selector_background);

				onOffline();
			}

		}

	}

	@Override
	protected void onDestroy() {
		// unregister only if this activity is still the current listener
		if (AppManager.aliwwInstance != null
				&& this == AppManager.aliwwInstance.getmContactInfoListener())
			AppManager.aliwwInstance.setmContactInfoListener(null);
		// Dismissing here keeps the dialog from outliving the activity's window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

}
