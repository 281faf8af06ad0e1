/*
 * Shows the phone contact list under a search box and hands loading, item taps and invites to a
 * ContactsPresenter, which calls back through the ContactsView methods here for the upload
 * permission dialog, the loading spinner and the phone-binding dialog. The presenter's ContactList
 * feeds a ContactUserColumnAdapter that is registered on the list, so list changes reach the rows.
 * Scroll events tell the adapter how many rows fit on screen and ask it to load rows when the end
 * is reached or scrolling stops. onDestroy releases the adapter, spinner and presenter and
 * unregisters the adapter from the list.
 */
package com.alibaba.mobileim;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.alibaba.mobileim.adapter.ContactUserColumnAdapter;
import com.alibaba.mobileim.view.WxEditText;

import unnamed.AllowClickListener;
import unnamed.AppConfig;
import unnamed.BindPhoneCancelListener;
import unnamed.BindPhoneDialogs;
import unnamed.BindPhoneSuccessListener;
import unnamed.ContactCancelClickListener;
import unnamed.ContactList;
import unnamed.ContactsPresenter;
import unnamed.ContactsView;
import unnamed.SearchTextWatcher;

public class ContactsActivity extends BaseActivity implements
		View.OnClickListener, OnScrollListener, OnItemClickListener, ContactsView {

	/**
	 * Request codes compared in onActivityResult: a profile result updates friend state, and a
	 * bind-phone result reloads on OK or closes this screen on cancel.
	 */
	private static final int REQUEST_CODE_PROFILE = 0;
	private static final int REQUEST_CODE_SEND = 1;
	private static final int REQUEST_BIND_PHONE = 2;
	private ListView listview;
	public ContactUserColumnAdapter adapter;
	/**
	 * Largest visibleItemCount seen so far; it only grows and is passed to the adapter on every
	 * scroll.
	 */
	private int max_visible_item_count = 0;
	/**
	 * Created on the first onProcess call, reused afterwards and dismissed in onDestroy.
	 */
	private ProgressDialog dialog;
	public Context context;
	public ContactsPresenter presenter;
	private ContactList list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!AppConfig.isDebug) {
			setNeedTBS(true);
			createPage("手机通讯录");
		}

		setContentView(R.layout.base_listview);
		context = this;
		this.init();

	}

	/**
	 * Order matters: the presenter must exist before its list is fetched, and the adapter is
	 * registered and attached before loadData starts, so the first results reach the rows.
	 */
	private void init() {
		presenter = new ContactsPresenter(this, this);
		this.setTitle(R.string.contacts);
		listview = (ListView) this.findViewById(R.id.listview);
		View head = View.inflate(this, R.layout.search_text, null);
		WxEditText text = (WxEditText) head.findViewById(R.id.search_key);
		text.addTextChangedListener(new SearchTextWatcher(this, null));
		// The header goes in before setAdapter, since older Android versions reject addHeaderView
		// after an adapter is set.
		listview.addHeaderView(head);
		list = presenter.getContactList();
		adapter = new ContactUserColumnAdapter(context, list);
		list.register(adapter);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		listview.setOnScrollListener(this);
		this.setBackListener();
		this.setButtonListener(this, getResources().getString(R.string.invite_friend));
		presenter.loadData();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Keeps the running maximum, e.g. counts of 8, then 10, then 9 leave it at 10.
		max_visible_item_count = visibleItemCount > max_visible_item_count ? visibleItemCount
				: max_visible_item_count;

		if (adapter != null)
			adapter.setMaxVisibleItem(max_visible_item_count);
		// Reached the end when the last visible row is the last item, e.g. first 20 plus 10
		// visible against 30 in total; the total includes the search header.
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			if (adapter != null)
				adapter.loadAsyncTask();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (adapter != null)
				adapter.loadAsyncTask();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null)
			adapter.recycle();
		if (dialog != null) {
			dialog.dismiss();
		}
		presenter.onDestroy();
		if (list != null)
			list.unregister(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// ListView positions count the search header, so subtracting the header count makes 0 the
		// first contact (one header, position 3 gives index 2); the filtered list is used because
		// search can narrow the rows.
		presenter.onItemClick(position - listview.getHeaderViewsCount(), adapter.getFiltedList());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_PROFILE) {
				String userID = data.getStringExtra("userId");
				// isFriend defaults to 0 when the result carries no such extra.
				int isFriend = data.getIntExtra("isFriend", 0);
				presenter.onFriendResult(userID, isFriend);
			} else if (requestCode == REQUEST_CODE_SEND) {

			} else if (requestCode == REQUEST_BIND_PHONE) {
				presenter.loadData();
			}

		} else if (resultCode == RESULT_CANCELED) {
			if (requestCode == REQUEST_BIND_PHONE) {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
	public void showContactAllowDialog() {

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
		builder.setMessage(context.getResources().getString(R.string.contact_upload_hint))
				.setCancelable(false)
				.setPositiveButton(R.string.allow, new AllowClickListener(this))
				.setNegativeButton(R.string.cancel, new ContactCancelClickListener(this));
		android.app.AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onProcess() {
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setMessage(context.getResources().getString(R.string.loading_local_contact));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
		}
		// The spinner is not shown once the activity is finishing, because showing a window for a
		// finishing activity can fail.
		if (!this.isFinishing()){
			dialog.show();
		}
	}

	@Override
	public void finishProcess() {
		// Cancelled only when it exists, is on screen and the activity is still alive.
		if (dialog != null&&!isFinishing()&&dialog.isShowing()) {
			dialog.cancel();
		}
	}

	@Override
	public void showBindPhoneDialog() {
		BindPhoneDialogs.create(context, new BindPhoneSuccessListener(this),
				new BindPhoneCancelListener(this)).show();
	}

    @Override
    public void onClick(View view) {
        // Every click delivered here, including the invite-friend title button set up in init,
        // goes to the presenter's invite handling.
        presenter.onInviteClick();
    }
}
