/*
 * Recent-contacts page inside a ListTab. initViews styles the title bar, refreshes the
 * recent-contact manager and binds the list to the manager's data list. The right button clears
 * all recents after a confirmation dialog. onResume and onDataRefresh refresh the manager, notify
 * the adapter and toggle the empty text and the clear button. Tapping a row opens a conversation
 * unless that contact is blacklisted.
 */
package com.alibaba.mobileim.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.listener.DataRefreshListener;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.model.ContactModel;
import com.alibaba.mobileim.util.AliActivity;
import com.alibaba.mobileim.util.ContactListItemAdapter;
import com.alibaba.mobileim.util.ContactMap;
import com.alibaba.mobileim.util.NotifyManager;
import com.alibaba.mobileim.util.UIHelper;
import com.alibaba.mobileim.widget.AlertDialog;

import java.util.List;

public class ListRecentActivity extends AliActivity implements
		AdapterView.OnItemClickListener, DataRefreshListener {

	ListView recentListView;
	TextView emptyTextView;
	List recentContacts;
	ContactListItemAdapter adapter;

	private void initViews() {
		if (AppManager.aliwwInstance == null) {
			return;
		}

		titleLayout.setBackgroundResource(R.drawable.list_contact_title_back);
		titleImage.setVisibility(View.GONE);
		titleText.setText(R.string.Recent_Contact_Title_Text);
		rightButton.setBackgroundResource(R.drawable.btn_clear);
		rightButton.setText(R.string.CClear);
		leftButton.setVisibility(View.GONE);
		// The clear button stays hidden until updateEmptyView finds at least one recent contact.
		rightButton.setVisibility(View.INVISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onOffline only asks for confirmation; clearing happens in its Yes handler.
				onOffline();
			}
		});

		recentListView = (ListView) this
				.findViewById(R.id.list_talkingrecent_list);
		emptyTextView = (TextView) this
				.findViewById(R.id.list_talkingrecent_default_text);
		emptyTextView.setText(R.string.Recent_List_Info_Text);
		AppManager.aliwwInstance.mRecentContactMgr.RefershData();
		// The field is read only here; later refreshes call RefershData and notify the adapter
		// without reading mDatas again.
		recentContacts = AppManager.aliwwInstance.mRecentContactMgr.mContactListSimpleDataModel.mDatas;
		adapter = new ContactListItemAdapter(this, recentContacts, 3);
		recentListView.setAdapter(adapter);
		recentListView.setOnItemClickListener(this);
		updateEmptyView();

	}

	private void updateEmptyView() {
		// Null or empty hides the clear button and shows the empty text; any entry reverses both.
		if (recentContacts == null || recentContacts.size() <= 0) {
			rightButton.setVisibility(View.INVISIBLE);
			emptyTextView.setVisibility(View.VISIBLE);
		} else {
			rightButton.setVisibility(View.VISIBLE);
			emptyTextView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean interceptBack() {
		Activity activity = getParent();
		if (activity instanceof ListTab) {
			return ((ListTab) activity).handleBack();
		} else {
			return false;
		}
	}

	@Override
	public void onDataRefresh() {
		if (AppManager.aliwwInstance != null) {
			AppManager.aliwwInstance.mRecentContactMgr.RefershData();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			updateEmptyView();
		}
	}

	protected void onOffline() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Yes clears every recent contact and refreshes at once; the cancel button has no
		// listener.
		builder.setMessage(R.string.LClearAllRecents).setCancelable(true)
				.setPositiveButton(R.string.CYes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (AppManager.aliwwInstance != null) {
							AppManager.aliwwInstance.mRecentContactMgr
									.ClearAll();
							onDataRefresh();
						}
					}
				});
		builder.setNegativeButton(R.string.CCancle, null);
		builder.create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (restartPending) {
			return;
		}
		this.setContentView(R.layout.list_talking_and_recent);
		initTitleBar();
		// initViews runs before the instance check, and returns early when the instance is
		// missing, leaving the views unset.
		initViews();
		if (AppManager.aliwwInstance == null) {
			UIHelper.startLauncher(this, true);
		} else {
			// Slot 2 is this page's registration; onDestroy clears the same slot.
			AppManager.aliwwInstance.setDataRefreshListener(this, 2);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		if (AppManager.aliwwInstance != null)
			AppManager.aliwwInstance.setDataRefreshListener(null, 2);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Positions outside the list are ignored.
		if (position >= 0 && position < recentContacts.size()) {
			ContactMap map = (ContactMap) recentContacts.get(position);
			ContactModel user = (ContactModel) map.get("USER");

			// A blacklisted contact gets a short toast instead of a conversation.
			if (user.isBlack) {
				NotifyManager.showShortToast(this
						.getString(R.string.TErrorForTalkWithBlack));
			} else {
				if (AppManager.aliwwInstance != null) {
					UIHelper.startTalking(this, false, 0,
							AppManager.aliwwInstance.getmCurrentAccount().contact,
							user.contact);
				}
			}
		}
	}
	@Override
	protected void onResume() {
		// The data is refreshed each time the page comes back, before super.onResume runs.
		onDataRefresh();
		super.onResume();
	}

}
