/*
 * Shows the phone's address-book contacts as a searchable list and lets the user invite or add
 * them. On start it needs an account. It then either asks the user to bind a phone number or to
 * allow reading contacts, or it loads the phone contacts at once. Loaded contacts are sorted into
 * mAllContactList, which holds the full list, and copied into mContactList, which backs the
 * adapter. After that an upload call replaces the list with its own result. Searching, adding a
 * friend and returning from other screens all rewrite mContactList and then notify the adapter.
 */
package com.alibaba.mobileim.ui.contact;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.view.WxEditText;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.model.contact.WxPhoneContact;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.contact.adapter.ContactUserColumnAdapter;
import com.alibaba.mobileim.ui.contact.adapter.PhoneContactsFilter;
import com.alibaba.mobileim.ui.contact.presenter.PresenterUtil;
import com.alibaba.mobileim.ui.setting.BindPhoneActivity;
import com.alibaba.mobileim.utility.MediaTools;
import com.alibaba.mobileim.utility.PrefsTools;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

public class ContactsActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private ListView listview;
	private ContactUserColumnAdapter mAdapter;
	private IWangXinAccount mAccount;
	private IContactManager mContactManager;
	private WxEditText searchKey;
	private Context context;
	private ProgressDialog mLoadingDialog;
	/**
	 * Backs the adapter. It is refilled from mAllContactList by initContacts, or written by the
	 * search filter.
	 */
	private List<IContact> mContactList = new ArrayList<IContact>();
	/**
	 * The full sorted list. It is only cleared and refilled, never reassigned, so the filter built
	 * from it keeps seeing the current contents.
	 */
	private List<IContact> mAllContactList = new ArrayList<IContact>();
	private PhoneContactsFilter mContactFilter;

	/**
	 * The largest visibleItemCount seen so far. It only grows, and it is handed to the adapter on
	 * every scroll.
	 */
	private int max_visible_item_count = 0;
	private static final int REQUEST_CODE_SEND = 1;
	private static final int REQUEST_BIND_PHONE = 2;

	/**
	 * Created while the activity is constructed on the main thread. Contact callbacks post to it
	 * so that list and dialog changes run on that thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Page tracking runs only when the channel is not in debug mode.
		if(!IMChannel.DEBUG){
			setNeedTBS(true);
			createPage("Addresslist");
		}
		setContentView(R.layout.base_listview);
		context = this;
		init();
	}

	private void init() {
		mAccount = WangXinApi.getInstance().getAccount();
		// Without an account the activity closes, and nothing below runs.
		if(mAccount == null){
			finish();
			return;
		}
		mContactManager = mAccount.getContactManager();
		setTitle(R.string.contacts);
		listview = (ListView) this.findViewById(R.id.listview);
		final View searcView = findViewById(R.id.search_text);
		searcView.setVisibility(View.VISIBLE);
		View emptyView = this.findViewById(R.id.list_empty_view);
		TextView emptyTxt = (TextView) emptyView.findViewById(R.id.empty_text);
		emptyTxt.setText(R.string.empty_contact_text);
		listview.setEmptyView(emptyView);
		searchKey = (WxEditText) searcView.findViewById(R.id.search_key);
		// Every edit of the search box reruns searchFriends.
		searchKey.addTextChangedListener(new MyTextWatcher());

		// The adapter gets mContactList itself, so changes to that list show after a notify call.
		// The activity is also passed as the click listener that handles btn_accept.
		mAdapter = new ContactUserColumnAdapter(this,
				mContactList, this);
		listview.setAdapter(mAdapter);

		listview.setOnItemClickListener(this);
		listview.setOnScrollListener(this);

		setBackListener();
		setBackToListTop(listview, R.id.title);
		loadInfo();
	}

	private class MyTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			searchFriends();
		}
	}
	
	/**
	 * Picks one of three paths. The bind-phone dialog shows if the account has no phone and the
	 * "DisableBindPhone" pref is not 1. Otherwise, if the upload state is 1, contacts load
	 * directly. Otherwise the permission dialog shows. For example, with no phone and the pref set
	 * to 1, the bind dialog is skipped and the upload state decides.
	 */
	private void loadInfo(){
		final int contactState = PrefsTools.getContactUploadState(context);
		if (TextUtils.isEmpty(mAccount.getPhone()) && 
				mAccount.getInternalConfig().getCommonIntPrefs(ContactsActivity.this, "DisableBindPhone") != 1) {
			showBindPhoneDialog();
		} else if (contactState == 1) {
			onProcess();
			mContactManager.getPhoneContacts(new IWxCallback() {
				@Override
				public void onSuccess(Object... arg0) {
					// Results that arrive after the activity starts finishing are dropped.
					if(arg0 == null || arg0.length != 1 || isFinishing())
						return;
					List<IContact> contacts = (List<IContact>)arg0[0];
					// Sorting runs on the callback's thread; only the list changes are posted to
					// mHandler.
					final List<IContact> allList = sortContacts(contacts);
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							mAllContactList.clear();
							mAllContactList.addAll(allList);
							// If no local contacts came back, the progress dialog stays up until
							// startUploadContact's callback calls finishProcess.
							if(mAllContactList.size() > 0){
								initContacts();
								finishProcess();
							}
							// The upload runs whether or not the local list was empty.
							startUploadContact();
						}
					});
				}
				@Override
				public void onProgress(int arg0) {
				}
				@Override
				public void onError(int code, String info) {
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							finishProcess();
						}
					});
				}
			});
		} else {
			showContactAllowDialog(); // 允许读取联系人提示框
		}
	}

	/**
	 * On a one-element result, the sorted contacts replace mAllContactList and the display resets
	 * to the full list. A malformed result leaves the lists unchanged. finishProcess runs on
	 * success and on error.
	 */
	private void startUploadContact(){
		mContactManager.updatePhoneContacts(new IWxCallback() {
			@Override
			public void onSuccess(Object... arg0) {
				if(arg0 != null && arg0.length == 1){
					List<IContact> contacts = (List<IContact>)arg0[0];
					contacts = sortContacts(contacts);
					mAllContactList.clear();
					mAllContactList.addAll(contacts);
					initContacts();
				}
				finishProcess();
			}
			@Override
			public void onProgress(int arg0) {
			}
			@Override
			public void onError(int code, String info) {
				finishProcess();
			}
		}, true);
	}
	
	/**
	 * Does nothing until contacts have loaded. The filter is created once from both lists and
	 * reused. When it completes with an empty search word, initContacts restores the full list
	 * before the adapter refreshes.
	 */
	private void searchFriends() {
		if (searchKey == null){
			return;
		}
		final String searchWord = searchKey.getText().toString();
		if(mAllContactList.size() == 0)
			return;
		if(mContactFilter == null)
			mContactFilter = new PhoneContactsFilter(mAllContactList, mContactList);
		mContactFilter.filter(searchWord, new Filter.FilterListener() {
			
			@Override
			public void onFilterComplete(int arg0) {
				if (TextUtils.isEmpty(searchWord)) {
					initContacts();
				}
				mAdapter.notifyDataSetChangedWithAsyncLoad();
			}
		});
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		max_visible_item_count = visibleItemCount <= max_visible_item_count ? max_visible_item_count
				: visibleItemCount;
		if (mAdapter != null)
			mAdapter.setMaxVisibleItem(max_visible_item_count);
	}
	
	/**
	 * Copies the full list into the displayed list, which drops any filtering or added entries.
	 */
	private void initContacts(){
		mContactList.clear();
		mContactList.addAll(mAllContactList);
		mAdapter.notifyDataSetChangedWithAsyncLoad();
	}
	
	/**
	 * Returns a new list ordered type 0, then type 2, then type 1, each group in input order.
	 * Other types are dropped, and null input gives an empty list. Trace of [1a, 2b, 0c, 2d]:
	 * [1a]; 2b at index 0 gives [2b,1a]; 0c at index 0 gives [0c,2b,1a]; 2d at index 2 gives
	 * [0c,2b,2d,1a].
	 */
	private List<IContact> sortContacts(List<IContact> contact){
		List<IContact> tempList = new ArrayList<IContact>();
		if(contact != null){
			int yw_index = 0;//排序: 类型0在前, 其次类型2, 类型1在最后
			int system_index = 0;
			for(IContact contactUser : contact){
				if (contactUser.getType()==1) {
					tempList.add(contactUser);
				} else if(contactUser.getType()==2){
					tempList.add(yw_index, contactUser);
					yw_index++;
				}else if(contactUser.getType()==0){
					tempList.add(system_index, contactUser);	
					system_index++;
					// Inserting a type-0 entry shifts the type-2 block one place right, so its
					// insertion point moves too.
					yw_index++;
				}
			}
		}
		return tempList;
	}
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The adapter's async loading waits until scrolling stops.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& mAdapter != null)
			mAdapter.loadAsyncTask();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed so it does not outlive the activity's window.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// ListView positions count header views, so they are subtracted before indexing
		// mContactList.
		int p = position - listview.getHeaderViewsCount();
		if (mContactList == null || p < 0 || p >= mContactList.size()) {
			return;
		}

		IContact contact = mContactList.get(p);
		if (contact == null)
			return;

		// Opens an SMS composer for the contact's number with the invite text prefilled. If no app
		// handles it, the exception is only printed, and the click is still tracked.
		if (contact.getType() == 2
				&& contact instanceof WxPhoneContact) {
            String tel = ((WxPhoneContact)contact).getPhoneNum();
			StringBuilder sb = new StringBuilder(64);
			sb.append("smsto:");
			sb.append(tel);
			try {
				Uri getMsgAddrUri = Uri.parse(sb.toString());
				Intent mIntent = new Intent(Intent.ACTION_SENDTO,
						getMsgAddrUri);
				String content = context.getResources().getString(R.string.invite_contacttoyiliao);
				mIntent.putExtra("sms_body", content);
				context.startActivity(mIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			String type = "Invite";
			TBS.Adv.ctrlClicked("Addresslist", CT.Button, type);
		} else if (contact.getType() == 1){
			// The cast requires type-1 entries to implement IWxContact.
			PresenterUtil.startFriendInfo(this, (IWxContact)contact);
		}
	}

	/**
	 * 好友请求或验证通过页面返回
	 */
	private void onAddOk(String userId, String phoneNum) {
		// Removes the first displayed entry whose getMd5Phone equals phoneNum, then appends the
		// manager's contact for userId to the end. Only mContactList changes, so a later
		// initContacts brings back the full list as it was.
		if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(phoneNum))
			return;
		for (IContact c : mContactList) {
			if (phoneNum.equals(c.getMd5Phone())) {
				mContactList.remove(c);
				// Stopping right after the removal keeps the for-each loop from iterating a list
				// it has just changed.
				break;
			}
		}
		AbstractContact contact = mContactManager.getContact(userId);
		if (contact != null)
			mContactList.add(contact);
		mAdapter.notifyDataSetChangedWithAsyncLoad();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// With RESULT_OK: code 291 adds the friend, REQUEST_CODE_SEND is ignored, a bind-phone
		// return reruns loadInfo, and any other code goes to onFriendInfoActivityResult. A
		// cancelled bind closes the screen. Other result codes only reach super.
		if (resultCode == RESULT_OK) {
			if (requestCode == 291) {
				onAddOk(data.getStringExtra("userId"), data.getStringExtra("phoneNum"));
			} else if (requestCode == REQUEST_CODE_SEND) {
			} else if (requestCode == REQUEST_BIND_PHONE) {
				loadInfo();
			} else {
                onFriendInfoActivityResult(data);
            }
		} else if (resultCode == RESULT_CANCELED) {
			if (requestCode == REQUEST_BIND_PHONE) {
				finish();
			} else {
				onFriendInfoActivityResult(data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Looks up the returned user. If the contact is not isCnhhupanFriend, it is removed, and
     * unless it is blocked it is re-added at the top. The adapter is notified whenever a user id
     * came back, even if no contact was found.
     */
    private void onFriendInfoActivityResult(Intent data) {
        if (data != null) {
            String uid = data.getStringExtra("userId");
            if (!TextUtils.isEmpty(uid)) {
                IWxContact tempContact = mContactManager
                        .getContact(uid);
                if (tempContact != null && !tempContact.isCnhhupanFriend()) {
                    if (tempContact.isBlocked()) {
	                    mContactList.remove(tempContact);
                    } else {
	                    mContactList.remove(tempContact);
	                    mContactList.add(0, tempContact);
                    }
                }
                mAdapter.notifyDataSetChangedWithAsyncLoad();
            }
        }
    }

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * 允许读取联系人提示框
	 */
	public void showContactAllowDialog() {
		// The dialog cannot be dismissed without a choice. Allow stores upload state 1, so later
		// opens of this screen load directly, and then runs the same load sequence as loadInfo.
		// Cancel closes the activity.
		WxAlertDialog.Builder builder = new WxAlertDialog.Builder(context);
		builder.setMessage(context.getResources().getString(R.string.contact_upload_hint))
		.setTitle(getResources().getString(R.string.contact_upload_title))
		.setCancelable(false)
		.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface diaog, int id) {
				String viewName = "WangXin_Contacts";
			    String optType = "On";
			    TBS.Adv.ctrlClicked(viewName, CT.Button, optType);
				PrefsTools.setContactUploadState(ContactsActivity.this, 1);
				onProcess();
				mContactManager.getPhoneContacts(new IWxCallback() {
					@Override
					public void onSuccess(Object... arg0) {
						if(arg0 == null || arg0.length != 1 || isFinishing())
							return;
						List<IContact> contacts = (List<IContact>)arg0[0];
						final List<IContact> allList = sortContacts(contacts);
						mHandler.post(new Runnable(){
							@Override
							public void run() {
								mAllContactList.clear();
								mAllContactList.addAll(allList);
								if(mAllContactList.size() > 0){
									initContacts();
									finishProcess();
								}
								startUploadContact();
							}
						});
					}
					@Override
					public void onProgress(int arg0) {
					}
					@Override
					public void onError(int code, String info) {
						mHandler.post(new Runnable(){
							@Override
							public void run() {
								finishProcess();
							}
						});
					}
				});
			}

		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String viewName = "WangXin_Contacts";
			    String optType = "Off";
			    TBS.Adv.ctrlClicked(viewName, CT.Button, optType);
				finish();
			}
		});
		builder.create().show();
	}

	/**
	 * 同步通讯录的progressDialog
	 */
	public void onProcess() {
		// The dialog is built once and reused on later calls. It is not shown while the activity
		// is finishing.
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(context);
			mLoadingDialog.setMessage(context.getResources().getString(R.string.loading_local_contact));
			mLoadingDialog.setIndeterminate(true);
			mLoadingDialog.setCancelable(true);
			mLoadingDialog.setCanceledOnTouchOutside(false);
		}
		if(!isFinishing())
			mLoadingDialog.show();
	}

	public void finishProcess() {
		// The dialog is cancelled only if it is showing. The adapter is refreshed in every case,
		// so this also acts as a list refresh.
		if (mLoadingDialog != null && !isFinishing()) {
			if(mLoadingDialog.isShowing())
				mLoadingDialog.cancel();	
		}
		mAdapter.notifyDataSetChangedWithAsyncLoad();
	}

	/**
	 * 显示绑定手机号的提示框
	 */
	public void showBindPhoneDialog() {
		// Launches binding for a result; onActivityResult then reloads on success or closes the
		// screen on cancel. Declining the dialog closes the screen at once.
		DialogInterface.OnClickListener positiveLis = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(context, BindPhoneActivity.class);
				intent.setAction("action_bind_phone");
				startActivityForResult(intent, REQUEST_BIND_PHONE);
			}
		};
		DialogInterface.OnClickListener cancelLis = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		};
		MediaTools.getBindPhoneDilDialog(
				context, positiveLis, cancelLis).show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The title button has no action here.
		case R.id.title_button:
			break;
		case R.id.btn_accept:
			String type = "Add";
			TBS.Adv.ctrlClicked("Addresslist", CT.Button, type);
			// Nothing is added unless the button's tag is an IContact. On success, onAddOk
			// replaces the contact's entry on the main thread using its lid and MD5 phone. Errors
			// are ignored.
			final Object tag = view.getTag();
			if (tag instanceof IContact) {
				final IContact contact = (IContact) tag;
				new AddFriendHelper(this, mContactManager).addContact(contact, new IWxCallback() {

							@Override
							public void onSuccess(Object... arg) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										onAddOk(contact.getLid(),
												contact.getMd5Phone());
									}
								});
							}

							@Override
							public void onProgress(int progress) {

							}

							@Override
							public void onError(int errCode, String info) {

							}
						}, null);
			}
			break;
			
		}
		
	}

}
