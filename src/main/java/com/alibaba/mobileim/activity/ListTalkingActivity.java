/*
 * Shows the recent-talking contact list kept by the app instance's talking-contact manager. Users
 * can clear the whole list after a confirmation dialog, or tap a contact to open a chat, which is
 * refused with a toast for blacklisted contacts. onCreate builds the layout and title bar, and
 * onOffline wires the list to the manager's data. The activity then registers as a data-refresh
 * listener, so onDataRefresh can redraw the adapter and toggle the clear button and the empty-list
 * text.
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

public class ListTalkingActivity extends AliActivity implements AdapterView.OnItemClickListener, DataRefreshListener {
	ListView listView;
	TextView emptyTextView;
	List contacts;
	ContactListItemAdapter adapter;

	/**
	 * With no app instance this returns before any wiring, so listView, emptyTextView, contacts
	 * and adapter all stay null.
	 */
	private void onOffline() {
		if (AppManager.aliwwInstance == null) {
			return;
		}

		titleLayout.setBackgroundResource(R.drawable.list_contact_title_back);
		titleImage.setVisibility(View.GONE);
		titleText.setText(R.string.Talking_Contact_Title_Text);

		rightButton.setBackgroundResource(R.drawable.btn_clear);
		rightButton.setText(R.string.CClear);

		leftButton.setVisibility(View.GONE);
		// The clear button starts hidden; updateEmptyState shows it only once the list has at
		// least one contact.
		rightButton.setVisibility(View.INVISIBLE);

		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ListTalkingActivity.this);
				builder.setMessage(R.string.Clear_All_Talking_Verify_Text);

				builder.setCancelable(true);
				builder.setPositiveButton(R.string.CYes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dlg, int val) {
						// The instance is checked again because it may be gone by the time the
						// user confirms the dialog.
						if (AppManager.aliwwInstance != null) {
							AppManager.aliwwInstance.mTalkingContactMgr.clear();
							// Refreshing right after the clear updates the list and hides the
							// clear button again.
							onDataRefresh();
						}
					}

				});

				builder.setNegativeButton(R.string.CCancle, null);
				builder.create().show();
			}

		});

		listView = (ListView) findViewById(R.id.list_talkingrecent_list);
		emptyTextView = (TextView) findViewById(R.id.list_talkingrecent_default_text);
		emptyTextView.setText(R.string.Recent_Talk_List_Info_Text);

		// The field keeps the manager's own list reference, so updateEmptyState and onItemClick
		// read the same data as the manager.
		contacts = AppManager.aliwwInstance.mTalkingContactMgr.mContactListSimpleDataModel.mDatas;
		adapter = new ContactListItemAdapter(this, contacts, 2);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		updateEmptyState();
	}

	/**
	 * A null or empty list makes the clear button INVISIBLE, which keeps its space, and shows the
	 * hint text. For example, three contacts show the button and hide the hint.
	 */
	private void updateEmptyState() {
		if (contacts != null && contacts.size() > 0) {
			rightButton.setVisibility(View.VISIBLE);
			emptyTextView.setVisibility(View.GONE);
		} else {
			rightButton.setVisibility(View.INVISIBLE);
			emptyTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean interceptBack() {
		// Back is consumed only if the parent is a ListTab and its handleBack returns true.
		Activity activity = getParent();
		if (activity != null && activity instanceof ListTab)
			if (((ListTab) activity).handleBack())
				return true;

		return false;
	}

	@Override
	public void onDataRefresh() {
		// The adapter is null when onOffline returned early for lack of an app instance.
		if (adapter != null)
			adapter.notifyDataSetChanged();
		updateEmptyState();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The restartPending flag comes from the base activity, and while it is set the rest of
		// the setup is skipped.
		if (restartPending) {
			return;
		}
		setContentView(R.layout.list_talking_and_recent);
		initTitleBar();
		onOffline();

		if (AppManager.aliwwInstance == null) {
			UIHelper.startLauncher(this, true);
		} else {
			// The activity registers under the value 1, and onDestroy clears the same slot with
			// null.
			AppManager.aliwwInstance.setDataRefreshListener(this, 1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (AppManager.aliwwInstance != null) {
			AppManager.aliwwInstance.setDataRefreshListener(null, 1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions outside the list are ignored, for example a click that arrives after the list
		// was cleared.
		if (position < 0 || position >= contacts.size()) {
			return;
		}
		ContactMap map = (ContactMap) contacts.get(position);
		// Each entry is a ContactMap whose "USER" key holds the ContactModel.
		ContactModel contact = (ContactModel) map.get("USER");
		if (contact.isBlack) {
			NotifyManager.showShortToast(getString(R.string.TErrorForTalkWithBlack));
		} else {
			if (AppManager.aliwwInstance != null) {
				UIHelper.startTalking(
						this, false, 0, AppManager.aliwwInstance.getmCurrentAccount().contact, contact.contact);
			}
		}
	}

	@Override
	protected void onResume() {
		// Refreshing before super.onResume picks up changes the manager made while this screen was
		// paused.
		onDataRefresh();
		super.onResume();
	}

}
