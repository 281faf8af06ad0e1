/*
 * Shows the members of one tribe, named by an intent extra, and lets the login user search them,
 * open a profile, invite people, and, as owner or manager, promote, demote or expel members.
 * Loading starts in init. A non-empty TribeMemberListCache list is used directly. Otherwise
 * mLocalCallback receives local members and then asks the server, whose answer reaches mCallback.
 * Every load ends in a main-thread runnable that calls buildContactList to refill mContactList,
 * the list shared with the adapter and the search filter, and then runs setTitleText and
 * updateTitle to set the title and the manage action. A background pass fills mContactMap and
 * pinyin spellings for search. Tribe-change and profile listeners registered in init keep the list
 * current until onDestroy removes them.
 */
package com.alibaba.mobileim.tribeinfo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.TribeBaseActivity;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.WxThreadHandler;
import com.alibaba.mobileim.channel.account.IProfileAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspTribe;
import com.alibaba.mobileim.channel.itf.tribe.TribeMember;
import com.alibaba.mobileim.itfpack.Tribe.TribeMembersPacker;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IContactProfileUpdateListener;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.contact.UserInfoDisplayManager;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.tribe.WXTribeMember;
import com.alibaba.mobileim.tribeinfo.TribeErrorToast;
import com.alibaba.mobileim.tribeinfo.ui.contact.TribeMemberListCache;
import com.alibaba.mobileim.tribeinfo.ui.util.ComparatorUtils;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.utility.YWTitleViewTool;
import com.alibaba.mobileim.ui.systemmsg.view.IProcessView;
import com.alibaba.mobileim.xplugin.support.SupportPluginKitFactoryMgr;
import com.alibaba.mobileim.xplugin.support.interfacex.IXSupportContactsSearchAdapter;
import com.alibaba.mobileim.xplugin.support.interfacex.IXSupportPluginKitFactory;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeManager;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeMember;
import com.alibaba.sdk.android.tribe.R;
import com.alibaba.wxlib.util.Base64Util;
import com.taobao.qui.component.listitem.CoSingleLineItemView;
import com.taobao.qui.component.titlebar.CoTitleBar;
import com.taobao.qui.component.titlebar.TextAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * One instance serves as click, scroll, item-click and long-click listener for both the member
 * list and the search list, and as the IProcessView that shows and hides the loading dialog.
 */
public class TribeMemberActivity extends TribeBaseActivity
		implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, IProcessView {
	/**
	 * Read as a long in init; 0, whether given or missing, makes the activity finish at once.
	 */
	public static final String EXTRA_ID = "extra_id";// 群Id
	/**
	 * When present, this string becomes the title, but only until the first list load, when
	 * setTitleText overwrites it.
	 */
	public static final String SET_ACTIVITY_TITLE = "setActivityTitle";
	public static final String MEMBER_SELECT = "MEMBER_SELECT";
	/**
	 * Int extra taking NORMAL, ADD or REMOVE, stored in mAddRemoveNormalMode; it defaults to
	 * NORMAL.
	 */
	public static final String EXTRA_ADD_REMOVE_NORMAL = "EXTRA_ADD_REMOVE_NORMAL";// 状态码，是群成员still是可管理的
	/**
	 * NORMAL keeps every member in mContactList and hides the enterprise title action.
	 */
	public static final int NORMAL = 0;
	/**
	 * For enterprise tribes, ADD turns the title action into an add button that opens a staff
	 * selector.
	 */
	public static final int ADD = 1;
	/**
	 * REMOVE moves the owner and the login user into mUnRemovableContactList; for enterprise
	 * tribes it also enters manage mode with checkboxes.
	 */
	public static final int REMOVE = 2;
	/**
	 * Boolean extra; when true, the server refresh after the local load unpacks the raw tribe
	 * response here instead of passing mCallback straight through.
	 */
	public static final String FROM_LIGHT_SERVICE_CHATTING_GROUP = "fromLightServiceChattingGroup";// 客服在线聊天页面发起的群聊
	private TribeMemberColumnAdapter mAdapter;
	private ListView listView;
	private CoTitleBar coTitleBar;
	/**
	 * The one right-hand title action shared by setTitleText and updateTitle; each call rewrites
	 * its text and listener for the current mode.
	 */
	private TextAction textAction = new TextAction("");
	/**
	 * Cleared and refilled in place, never reassigned, because init hands this same object to the
	 * adapter and the search filter; callbacks and tribe events also add to it and remove from it.
	 */
	private List<IWxContact> mContactList = new ArrayList<IWxContact>();
	private long mTribeId;
	private YWTribe mTribe;
	private IYWTribeService mTribeService;
	/**
	 * Set by buildContactList to the first entry whose lid matches the login user's long id; it
	 * stays null until a loaded list contains that user, and it keeps its old value if a later
	 * list lacks them.
	 */
	private IWxContact mLoginUser;
	/**
	 * Built with the no-argument constructor during field setup, so it posts to the looper of the
	 * thread creating the activity; callbacks use it to reach the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Switched by the manage/finish title action, and forced on by enterprise REMOVE mode; item
	 * clicks select members instead of opening profiles while it is set.
	 */
	private boolean mIsManageMode = false;
	/**
	 * Member picked in manage mode; the set, cancel and expel buttons in the bottom bar act on it,
	 * and it becomes null when the same row is unselected.
	 */
	private IWxContact mSelectedMember;
	private CoSingleLineItemView mAddTribeMemberView;
	private TextView mSetTribeManagerView;
	private TextView mCancelTribeManagerView;
	private TextView mExpelTribeMemberView;
	/**
	 * Largest visibleItemCount reported so far by either list; it only grows, and it is handed to
	 * the adapter.
	 */
	private int maxVisibleCount;
	private UserContext mUserContext;

	/* 底部布局 */
	private LinearLayout mTribeMemberManageView;
	/**
	 * Loading dialog created lazily by onProcess and reused on later calls.
	 */
	private Dialog dialog;
	/**
	 * Receives the members stored locally, shows them at once, and then always asks the server for
	 * a fresh list, even when the local read fails.
	 */
	private IWxCallback mLocalCallback = new IWxCallback() {
		@Override
		public void onSuccess(Object... result) {
			// Only a single-element result is read as the member list; any other shape skips the
			// local display but still starts the server request.
			if (result != null && result.length == 1) {
				List<IYWContact> list = (List<IYWContact>) result[0];
				initMember(list);
			}

			// 从客服在线聊天页面发起的群聊
			if (getIntent().hasExtra(FROM_LIGHT_SERVICE_CHATTING_GROUP)
					&& getIntent().getBooleanExtra(FROM_LIGHT_SERVICE_CHATTING_GROUP, false)) {
				// Server data decoded here goes through mCallback, so it reaches the screen by the
				// same initMember path as an ordinary server reply.
				try {
					mTribeService.getMembersFromServer(new IWxCallback() {
						@Override
						public void onSuccess(Object... response) {
							// A reply that is not exactly one object is ignored, and mCallback is
							// not called.
							if (response == null || response.length != 1) {
								return;
							}
							// Only an ImRspTribe reply is unpacked; a reply of any other type
							// produces no list.
							List<WXTribeMember> conList = new ArrayList<WXTribeMember>();
							if (response[0] instanceof ImRspTribe) {
								ImRspTribe rspTribe = (ImRspTribe) response[0];
								TribeMembersPacker packer = new TribeMembersPacker();
								// TribeMembersPacker turns the reply payload into TribeMember
								// records.
								packer.unpackData(rspTribe.getRspData());
								List<TribeMember> members = packer.getMembers();
								if (members != null && members.size() > 0) {
									for (TribeMember member : members) {
										// Null entries are skipped; each remaining one becomes a
										// WXTribeMember keyed by the long id that Base64Util
										// derives from its uid.
										String userId = "";
										if (member != null) {
											userId = member.getUid();
											WXTribeMember con = new WXTribeMember(Base64Util.fetchDecodeLongUserId(userId));
											// The nickname is Base64-decoded only when the uid
											// starts with "u"; otherwise it is stored as received.
											con.setTribeNick(userId != null && userId.startsWith("u")
													? Base64Util.decode(member.getNick()) : member.getNick());
											con.setRole(member.getRole());
											conList.add(con);
										}
									}
								} else {
									// An empty or missing member list returns without calling
									// mCallback, so the local list stays on screen.
									return;
								}
								if (mCallback != null) {
									mCallback.onSuccess(conList);
								}
							}
						}

						@Override
						public void onProgress(int progress) {

						}

						@Override
						public void onError(int code, String info) {
							if (mCallback != null) {
								mCallback.onError(code, info);
							}
						}
					}, mTribeId);
				} catch (Exception e) {
					// An exception thrown while sending the request is only logged; the local list
					// stays on screen.
					WxLog.e("WxRuntimeException", e.getMessage(), e);
				}

			} else {
				// Ordinary path: the server reply goes straight to mCallback.
				mTribeService.getMembersFromServer(mCallback, mTribeId);
			}
		}

		@Override
		public void onProgress(int progress) {
		}

		@Override
		public void onError(int code, String info) {
			// A failed local read still falls back to a server fetch.
			mTribeService.getMembersFromServer(mCallback, mTribeId);
		}
	};
	/**
	 * Handles the server member list. On success it passes the list to initMember; on error it
	 * only dismisses the loading dialog on the UI thread, and whatever list is showing stays.
	 */
	private IWxCallback mCallback = new IWxCallback() {
		@Override
		public void onSuccess(Object... result) {
			if (result == null || result.length != 1) {
				return;
			}
			// The single element is cast to a list and its size is logged, so a null element would
			// throw here.
			List<IYWContact> contactList = (List<IYWContact>) result[0];
			WxLog.d("TribeMember", "getMembers size:" +contactList.size());
			initMember(contactList);
		}

		@Override
		public void onProgress(int progress) {
		}

		@Override
		public void onError(int code, String info) {
			// The dialog is dismissed through mHandler because this callback may arrive off the UI
			// thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					finishProcess();
				}
			});
		}
	};

	/**
	 * Converts the IYWContact list to sorted IWxContacts on the calling thread, posts the UI
	 * refresh, and then rebuilds mContactMap and search spellings on the WxThreadHandler thread.
	 * For a null or empty list an empty list is posted, so mContactList is cleared and the title
	 * falls back to the tribe's stored member count.
	 */
	private void initMember(List<IYWContact> list) {
		WxLog.d("TribeMember", "start initMember");
		IXTribeManager tribeManager = getIMKit().getIMCore().getWXTribeManager();
		final List<IWxContact> localContactList = new ArrayList<IWxContact>();
		long curTime = System.currentTimeMillis();
		if(list != null && list.size()>0){
			// With no tribe manager, localContactList stays empty and the screen shows no members.
			if (tribeManager != null) {
				for (IYWContact mem : list) {
					localContactList.add(tribeManager.IYWContact2IWxContact(mTribeId, mem));
				}
			}
			WxLog.d("TribeMemberActivity", "IYWContact2IWxContact time:" + (System.currentTimeMillis() - curTime));
			curTime = System.currentTimeMillis();
			// The list is sorted with ComparatorUtils.tribeMemberComparator before it reaches the
			// UI, so this order is the display order; for a REMOVE-mode split it also holds within
			// each part.
			Collections.sort(localContactList, ComparatorUtils.tribeMemberComparator);
			WxLog.d("TribeMemberActivity", "IYWContact2IWxContact sort time:" + (System.currentTimeMillis() - curTime));
		}
		

		// All view and list changes happen in this posted runnable, so mContactList is changed on
		// the UI thread here; order matters, because the title helpers read the list that
		// buildContactList has just filled.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				buildContactList(localContactList);
				mAdapter.notifyDataSetChangedWithAsyncLoad();
				finishProcess();
				setTitleText();
				updateTitle();
			}
		});

		// The map and spelling pass converts each member again and runs on the WxThreadHandler
		// thread to keep that work off the UI thread.
		if (list != null && list.size() > 0) {
			if (tribeManager != null) {

				WxThreadHandler.getInstance().getHandler().post(new Runnable() {
					@Override
					public void run() {
						// Cleared first so the map holds only members of the latest list.
						mContactMap.clear();
						for (IYWContact con : list) {
							IWxContact iwxContact = tribeManager.IYWContact2IWxContact(mTribeId, con);
							// Keyed by lid, the same long user id that the profile listener builds
							// from appKey and userId to find the entry again.
							mContactMap.put(iwxContact.getLid(), (Contact) iwxContact);

							// The display name used in the tribe, when one exists, is turned into
							// a pure spelling that lets the search filter match by pinyin.
							String value = UserInfoDisplayManager.getInstance().getTribeShowNameWhenTribeNickAvaliable(mUserContext,
									iwxContact.getUserId(), iwxContact.getAppKey(), iwxContact.getTribeNick(), false);
							if (!TextUtils.isEmpty(value)&&iwxContact instanceof Contact) {
								((Contact) iwxContact).generatePureSpell(value);
							}
						}

					}
				});
			}
		}
	}

	/**
	 * Splits the sorted list for the current mode and records the login user. Example in REMOVE
	 * mode: 10 members, one owner with idTag 4, and the login user as a plain member give 8
	 * entries in mContactList and 2 in mUnRemovableContactList, and the title shows 10.
	 */
	private void buildContactList(List<IWxContact> list) {
		// Only REMOVE mode fills mUnRemovableContactList; other modes leave it as it was.
		if (mAddRemoveNormalMode == REMOVE) {
			mContactList.clear();
			mUnRemovableContactList.clear();
			boolean haveAddLoginUser = false;
			// The owner (idTag 4) and the login user are kept out of the removable list.
			for (int i = 0; i < list.size(); i++) {
				IWxContact imContact = list.get(i);
				// 群主和自己不可移除
				if (imContact.getIdTag() == 4
						|| imContact.getLid().equals(mUserContext.getLongUserId())) {
					// haveAddLoginUser makes the first matching entry win if the login user
					// appears twice.
					if (!haveAddLoginUser && imContact.getLid().equals(mUserContext.getLongUserId())) {
						mLoginUser = imContact;
						haveAddLoginUser = true;
					}
					mUnRemovableContactList.add(imContact);
				} else {
					mContactList.add(imContact);
				}
			}
		} else {
			// In NORMAL and ADD modes every member is listed, including the owner and the login
			// user.
			mContactList.clear();
			boolean haveAddLoginUser = false;
			for (int i = 0; i < list.size(); i++) {
				IWxContact imContact = list.get(i);
				mContactList.add(imContact);
				if (!haveAddLoginUser && imContact.getLid().equals(mUserContext.getLongUserId())) {
					mLoginUser = imContact;
					haveAddLoginUser = true;
				}
			}
		}

	}

	// UI线程Handler
	private Handler mUIHandler = new Handler(Looper.myLooper());

	/**
	 * Filled by mFilter and shown by mSearchAdapter; onItemClick indexes it directly because the
	 * search list has no header.
	 */
	private List<ISearchable> mSearchContactList = new ArrayList<ISearchable>();
	/**
	 * Filled only in REMOVE mode; setTitleText adds its size to the shown member count.
	 */
	private List<IWxContact> mUnRemovableContactList = new ArrayList<IWxContact>();
	private TribeContactSearchFilter mFilter;
	private EditText mSearchText;
	private Button mCancelBtn;
	private View mSearchContactsLayout;
	private ListView mSearchListView;
	private IXSupportContactsSearchAdapter mSearchAdapter;
	private View mSearchView;
	private View mHeaderView;
	/**
	 * 45 dp in pixels, set by setTabBarHeight and used to scroll the list when search opens.
	 */
	private int tabBarHeight;
	/**
	 * Long ids of members expelled on this screen; onBackPressed returns them, and a member who
	 * rejoins is taken out again.
	 */
	private ArrayList<String> mRemovedMembers = new ArrayList<String>();

	private IYWTribeChangeListener mTribeChangeListener;
	/**
	 * Set from the account profile fetched in isAliXiaoEr.
	 */
	private boolean isAliRen = false;
	private IContactProfileUpdateListener mProfileListener;
	private YWIMKit mIMKit;
	/**
	 * Tribe type from the "tribe_type" extra, compared against YWTribeType .type ints;
	 * isEnterpriseTribe and isWorkTribe check mTribe instead.
	 */
	private int tribeType = YWTribeType.CHATTING_TRIBE.type;
	/**
	 * Contacts keyed by lid, filled off the UI thread, read by the profile listener to find the
	 * contact whose spelling must be redone.
	 */
	private HashMap<String, Contact> mContactMap = new HashMap<String, Contact>();
	/**
	 * One of NORMAL, ADD or REMOVE, read from the intent in init.
	 */
	private int mAddRemoveNormalMode = NORMAL;
	public static final String TAG = "TribeMemberActivity";

	/**
	 * The layout is set before init because init looks up every view with findViewById.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_tribe_member_layout);
		setTitleTheme();
		init();
	}

	/**
	 * Called from init after coTitleBar is found; the back arrow goes through onBackPressed so
	 * that removed members are reported too.
	 */
	@Override
	protected void setBackListener() {
		coTitleBar.setBackActionVisible(true);

		coTitleBar.setBackActionListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击返回，相当于按返回键
				onBackPressed();
			}
		});
	}

	/**
	 * The result is set before super.onBackPressed finishes the activity, so the caller receives
	 * it; with nothing removed, no result is set here.
	 */
	@Override
	public void onBackPressed() {
		hideKeyBoard();
		if (mRemovedMembers.size() > 0) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("removed_tribe_members", mRemovedMembers);
			setResult(Activity.RESULT_OK, intent);
		}
		super.onBackPressed();
	}

	/**
	 * Reads the user context, tribe id and mode, builds the list, header, bottom manage bar and
	 * search, then loads members from cache or storage and registers the listeners.
	 */
	private void init() {
		// Without a user context the activity finishes and nothing else is set up; onDestroy then
		// skips the listener removals because mTribeService and mIMKit are still null.
		mUserContext = getIntent().getParcelableExtra("user_context");
		if (mUserContext == null) {
			finish();
			return;
		}
		YWTitleViewTool.initSystemBarForActivity(null, this, mUserContext);
		// The IM kit is looked up by the login user's long id; the tribe service and later contact
		// lookups come from it.
		mIMKit = (YWIMKit) YWAPI.getIMKitInstance(mUserContext.getLongUserId());
		mTribeService = mIMKit.getTribeService();
		// mTribe is fetched only for a non-zero id and can still be null if the service does not
		// know the tribe.
		mTribeId = getIntent().getLongExtra(EXTRA_ID, 0L);
		if (mTribeId != 0L) {
			mTribe = mTribeService.getTribe(mTribeId);
		}
		mAddRemoveNormalMode = getIntent().getIntExtra(EXTRA_ADD_REMOVE_NORMAL, NORMAL);
		// A zero id finishes the activity without building any views.
		if (mTribeId == 0) {
			finish();
		} else {
			// The loading dialog is shown before any data source is queried; the posted UI
			// runnable or mCallback's error path dismisses it.
			onProcess();
			tribeType = getIntent().getIntExtra("tribe_type", YWTribeType.CHATTING_TRIBE.type);

			// The adapter receives mContactList, which is still empty here and is filled later.
			mAdapter = new TribeMemberColumnAdapter(this, mContactList, mTribeId, tribeType, mUserContext);
			coTitleBar = (CoTitleBar) findViewById(R.id.cotitle);
			// An explicit title wins for now; any later setTitleText call replaces it with the
			// counted title.
			if (getIntent().hasExtra(SET_ACTIVITY_TITLE)) {
				setTitle(getIntent().getStringExtra(SET_ACTIVITY_TITLE));
			} else {
				setTitleText();
			}

			setBackListener();
			tribeType = getIntent().getIntExtra("tribe_type", YWTribeType.CHATTING_TRIBE.type);
			// The header holds the search entry and the add-member row; because it is a list
			// header, main-list positions are offset by getHeaderViewsCount.
			mHeaderView = View.inflate(this, R.layout.tribe_member_header_layout, null);
			mSearchView = mHeaderView.findViewById(R.id.search_iv);
			mSearchView.setOnClickListener(this);
			mAddTribeMemberView = (CoSingleLineItemView) mHeaderView.findViewById(R.id.add_tribe_member);
			mAddTribeMemberView.setType(CoSingleLineItemView.ItemType.BIG);
			mAddTribeMemberView
					.setHeadImageView(getResources().getDrawable(R.drawable.aliwx_add_tribe_member));
			mAddTribeMemberView.setTitleText(getResources().getString(R.string.add_tribe_member));
			mAddTribeMemberView.setVisibility(View.GONE);
			mAddTribeMemberView.setOnClickListener(this);

			listView = (ListView) findViewById(R.id.listview);
			// The header must be added before setAdapter for a ListView to accept it on older
			// platform versions.
			listView.addHeaderView(mHeaderView);
			listView.setAdapter(mAdapter);
			listView.setOnScrollListener(this);
			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(this);
			// 讨论组，把divider改为0
			if (tribeType == YWTribeType.CHATTING_GROUP.type) {
				// Chatting groups get no dividers and always show the add-member row.
				listView.setDividerHeight(0);
				// 讨论组显示添加群成员按钮
				mAddTribeMemberView.setVisibility(View.VISIBLE);
			}

			/* 控制在管理模式下底部布局的显示 */
			mTribeMemberManageView = (LinearLayout) findViewById(R.id.tribe_member_manage_layout);
			// The three manage-bar buttons start non-clickable and stay so until a member is
			// selected in manage mode.
			mSetTribeManagerView = (TextView) findViewById(R.id.set_tribe_manager);
			mSetTribeManagerView.setOnClickListener(this);
			mSetTribeManagerView.setClickable(false);
			mCancelTribeManagerView = (TextView) findViewById(R.id.cancel_tribe_manager);
			mCancelTribeManagerView.setOnClickListener(this);
			mCancelTribeManagerView.setClickable(false);
			mExpelTribeMemberView = (TextView) findViewById(R.id.expel_tribe_member);
			mExpelTribeMemberView.setOnClickListener(this);
			mExpelTribeMemberView.setClickable(false);
			/* 控制在管理模式下底部布局的显示 */

			initSearch();
			// Registered on the tribe service; onDestroy removes it.
			initTribeChangeListener();
			// Only app ids 1 and 2 check whether the account is an employee, which can reveal the
			// add row.
			if (YWAPI.getAppId() == 1 || YWAPI.getAppId() == 2) {
				isAliXiaoEr();
			}
			// A non-empty cached list is shown directly, and no local or server fetch happens. An
			// empty or missing cache falls through to mTribeService.getMembers with
			// mLocalCallback, which is followed by the server fetch.
			final List<IWxContact> memberList = TribeMemberListCache.getInstance().getTribeMemberList();
			if (memberList != null && memberList.size() > 0) {
				// Posted so that buildContactList and the title changes run after init returns, on
				// the UI looper.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						buildContactList(memberList);
						mAdapter.notifyDataSetChangedWithAsyncLoad();
						finishProcess();
						setTitleText();
						updateTitle();
					}
				});

				if (memberList != null && memberList.size() > 0) {
					// Cached entries are already IWxContacts, so they are cast to Contact and
					// mapped without conversion; the pass runs off the UI thread as in initMember.
					WxThreadHandler.getInstance().getHandler().post(new Runnable() {

						@Override
						public void run() {
							mContactMap.clear();
							for (int i = 0; i < memberList.size(); i++) {
								IWxContact iwxContact = memberList.get(i);
								mContactMap.put(iwxContact.getLid(), (Contact) iwxContact);

								String value = UserInfoDisplayManager.getInstance().getTribeShowNameWhenTribeNickAvaliable(
										mUserContext, iwxContact.getUserId(), iwxContact.getAppKey(),
										iwxContact.getTribeNick(), false);
								if (!TextUtils.isEmpty(value)) {
									mContactMap.get(iwxContact.getLid()).generatePureSpell(value);
								}
							}
						}
					});
				}
			} else {
				// 如果缓存中没有数据，那么从本地数据库中获取数据
				mTribeService.getMembers(mLocalCallback, mTribeId);
			}

			// Registered last and only for a valid tribe; onDestroy removes it when mIMKit is set.
			initProfileUpdateListener();
		}

	}

	/**
	 * On any contact profile change, both adapters are refreshed, and if the contact is in
	 * mContactMap its spelling is redone on the worker thread with the new display name.
	 */
	private void initProfileUpdateListener() {
		mProfileListener = new IContactProfileUpdateListener() {

			@Override
			public void onProfileUpdate(final String userId, String appKey) {
				// Refreshes run on every update, even for users who are not in this tribe.
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				if (mContactMap != null) {
					// Builds the same long-id key that initMember uses for mContactMap; a contact
					// not in the map is skipped.
					final Contact contact = mContactMap.get(AccountInfoTools.getLongUserId(appKey, userId));
					if (contact != null) {
						WxThreadHandler.getInstance().getHandler().post(new Runnable() {

							@Override
							public void run() {
								String value = UserInfoDisplayManager.getInstance()
										.getTribeShowNameWhenTribeNickAvaliable(mUserContext, contact.getUserId(),
												contact.getAppKey(), contact.getTribeNick(), false);
								contact.generatePureSpell(value);
							}
						});
					}
				}
				if (mSearchAdapter != null) {
					mSearchAdapter.notifyDataSetChanged();
				}
			}

		};
		// Paired with unintProfileUpdateListener, called from onDestroy.
		mIMKit.getContactService().addProfileUpdateListener(mProfileListener);
	}

	/**
	 * Uses the same listener instance, so it has effect only after initProfileUpdateListener has
	 * run.
	 */
	private void unintProfileUpdateListener() {
		mIMKit.getContactService().removeProfileUpdateListener(mProfileListener);
	}

	/**
	 * Fetches the login account's profile over HTTP; when its employee flag is "1" the add-member
	 * row is shown on the UI thread. An error changes nothing. A later updateTitle can hide the
	 * row again for owners and managers outside manage mode.
	 */
	private void isAliXiaoEr() {
		HttpChannel.getInstance().asyncGetAccountProfile(getIMKit().getIMCore().getWxAccount().getWXContext(),
				new IWxCallback() {
					@Override
					public void onSuccess(Object... result) {
						// Only a single-element result is read; other shapes leave isAliRen
						// unchanged.
						if (result != null && result.length == 1) {
							IProfileAccount account = (IProfileAccount) result[0];
							String isAliEmployee = account.getIsAliEmployee();
							if (isAliEmployee.equals("1")) {
								isAliRen = true;
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										mAddTribeMemberView.setVisibility(View.VISIBLE);
									}
								});
							} else {
								isAliRen = false;
							}
						}
					}

					@Override
					public void onError(int i, String s) {
					}

					@Override
					public void onProgress(int i) {
					}
				});
	}

	/**
	 * Checks the type of the YWTribe from the service, not the intent's tribeType, and is false
	 * when mTribe is null.
	 */
	private boolean isEnterpriseTribe() {
		return mTribe != null && mTribe.getTribeType() == YWTribeType.CHATTING_ENTERPRISE;
	}

	/**
	 * Also based on mTribe, so both checks give false for a tribe the service did not return.
	 */
	private boolean isWorkTribe() {
		return mTribe != null && mTribe.getTribeType() == YWTribeType.CHATTING_WORK;
	}

	/**
	 * Makes sure the shared action is attached, writes the title, and for enterprise tribes sets
	 * up the action by mode; work tribes hide it. It is called after every load and after most
	 * membership or role changes.
	 */
	private void setTitleText() {
		// The field is initialised at construction, so this null check only matters if the field
		// is cleared elsewhere.
		if (textAction == null) {
			textAction = new TextAction("");
		}
		// Adds the action only once, so repeated calls do not stack duplicate buttons.
		if (!coTitleBar.contains(textAction)) {
			coTitleBar.addRightAction(textAction);
		}
		// Outside group, enterprise and work tribes, manage mode shows the fixed manage-members
		// title with no count.
		if (mIsManageMode
				&& !(tribeType == YWTribeType.CHATTING_GROUP.type || tribeType == YWTribeType.CHATTING_ENTERPRISE
						.type || tribeType == YWTribeType.CHATTING_WORK.type)) {// 判断如果不是群聊或者是企业群，显示“管理成员”
			coTitleBar.setTitle(getResources().getString(R.string.manage_tribe_members));
		} else {
			// The label depends on the tribe type; group, enterprise and work labels are fixed
			// strings, other types use a resource.
			StringBuilder part1 = null; // 群聊显示“讨论组成员”
			if (tribeType == YWTribeType.CHATTING_GROUP.type) {
				part1 = new StringBuilder("讨论组成员");
			} else if (tribeType == YWTribeType.CHATTING_ENTERPRISE.type) {
				part1 = new StringBuilder("群成员");
			} else if (tribeType == YWTribeType.CHATTING_WORK.type) {
				part1 = new StringBuilder("群成员");
			} else {
				part1 = new StringBuilder(getResources().getString(R.string.tribe_member));
			}

			// Count shown as "(N人)"; in REMOVE mode the unremovable members are added back, so 8
			// removable and 2 unremovable give "(10人)".
			if (null != mContactList && mContactList.size() > 0) {
				part1.append("(" + (mAddRemoveNormalMode == REMOVE ? (mUnRemovableContactList != null && mUnRemovableContactList.size() > 0
						? mContactList.size() + mUnRemovableContactList.size() : mContactList.size())
						: mContactList.size())+ "人)");
			} else {
				// 显示群成员总数
				YWTribe tribe = mTribeService.getTribe(mTribeId);
				// With an empty list, the count comes from the tribe record, and none is shown if
				// the service has no tribe.
				if (tribe != null) {
					part1.append("(" + tribe.getMemberCount() + "人)");
				}
			}
			// This overwrites any title set from the SET_ACTIVITY_TITLE extra.
			coTitleBar.setTitle(part1.toString());
		}

		// Enterprise tribes use the action by mode: ADD opens a staff selector, REMOVE switches to
		// checkbox manage mode and hides the action, and NORMAL hides it.
		if (isEnterpriseTribe()) {
			if (null != textAction) {
				coTitleBar.showAction(textAction);
				// The selector gets the current user ids as "must_selected_staff", so existing
				// members come preselected.
				if (mAddRemoveNormalMode == ADD) {
					textAction.setText(getResources().getString(R.string.add));
					textAction.setActionListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent("com.taobao.qianniu.activity.SELECT");
							intent.putExtra("type", "invite_tribe_member");
							intent.putExtra("tribeId", mTribeId);
							ArrayList<String> userList = new ArrayList<String>();
							for (IContact contact : mContactList) {
								if (contact != null) {
									userList.add(contact.getUserId());
								}
							}
							intent.putStringArrayListExtra("must_selected_staff", userList);
							// Started with request code 1002; onActivityResult acts only on
							// INVITE_TO_JOIN_TRIBE_CODE.
							startActivityForResult(intent, 1002);
						}
					});
				} else if (mAddRemoveNormalMode == REMOVE) {
					// The text is set, but the action is hidden a few lines below, so it is not
					// shown in this mode.
					textAction.setText(getResources().getString(R.string.remove));
					if (mAdapter != null) {
						mAdapter.setShowCheckBox(true);
						mAdapter.notifyDataSetChanged();
					}
					// Set on every call, so an enterprise REMOVE screen stays in manage mode.
					mIsManageMode = true;

					if (null != coTitleBar) {
						coTitleBar.setTitle(getString(R.string.delete_tribe_members));
					}
					// The remove title replaces the counted title set above.
					coTitleBar.hideAction(textAction);
				} else if (mAddRemoveNormalMode == NORMAL) {
					// NORMAL mode shows no enterprise action.
					coTitleBar.hideAction(textAction);
				}
			}

		} else if (isWorkTribe()) {
			// Work tribes never show the right-hand action.
			coTitleBar.hideAction(textAction);
		}
	}

	/**
	 * Enterprise and work tribes return at once because setTitleText handles them. For others, the
	 * manage/finish action shows only outside chatting groups and only when the login user is
	 * owner (idTag 4) or manager (idTag 2); otherwise the action and the manage bar are hidden.
	 */
	private void updateTitle() {
		if (isEnterpriseTribe()) {
			return;
		} else if (isWorkTribe()) {
			return;
		}
		// Same guard as in setTitleText, so the action is attached once.
		if (!coTitleBar.contains(textAction)) {
			coTitleBar.addRightAction(textAction);
		}
		// 如果是讨论组不显示管理按钮/是否有权限管理
		if (tribeType != YWTribeType.CHATTING_GROUP.type && mLoginUser != null
				&& (mLoginUser.getIdTag() == 4
						|| mLoginUser.getIdTag() == 2)) {
			// Requires mLoginUser, so before the first list that contains the login user this
			// branch is never taken.
			coTitleBar.showAction(textAction);
			// Outside manage mode the action reads "manage". Tapping it shows checkboxes and the
			// add row, sets manage mode, and recomputes the title and this action, which flips it
			// to "finish".
			if (!mIsManageMode) {
				textAction.setText(getResources().getString(R.string.manage));
				textAction.setActionListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mAddTribeMemberView.setVisibility(View.VISIBLE);
						mAdapter.setShowCheckBox(true);
						mAdapter.notifyDataSetChanged();
						mIsManageMode = true;
						setTitleText();
						updateTitle();
					}
				});
				// The bottom bar and add row are hidden outside manage mode; this also hides an
				// add row that isAliXiaoEr revealed.
				mTribeMemberManageView.setVisibility(View.GONE);
				mAddTribeMemberView.setVisibility(View.GONE);
			} else {
				// In manage mode the action reads "finish"; tapping it undoes the manage-mode
				// changes and calls both title methods again.
				textAction.setText(getResources().getString(R.string.aliwx_finish));
				textAction.setActionListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mAddTribeMemberView.setVisibility(View.GONE);
						mAdapter.setShowCheckBox(false);
						mAdapter.notifyDataSetChanged();
						mIsManageMode = false;
						setTitleText();
						updateTitle();
					}
				});
				// In manage mode the bottom set/cancel/expel bar and the add row are visible.
				mTribeMemberManageView.setVisibility(View.VISIBLE);
				mAddTribeMemberView.setVisibility(View.VISIBLE);
			}
		} else {
			// Users without rights, and all chatting groups, get neither the action nor the manage
			// bar.
			coTitleBar.hideAction(textAction);
			mTribeMemberManageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Listens to tribe events and applies only those whose tribe id matches mTribeId. Joins add a
	 * converted contact. Quits and removals drop it, or show a kick dialog when the login user is
	 * the one affected. Manager or role changes copy the new idTag onto the matching entry in the
	 * list.
	 */
	private void initTribeChangeListener() {
		mTribeChangeListener = new IYWTribeChangeListener() {

			@Override
			public void onInvite(YWTribe tribe, YWTribeMember member) {
			}

			@Override
			public void onUserJoin(YWTribe tribe, YWTribeMember member) {
				// The joiner is appended after the sorted list, so they show at the end until the
				// next full load.
				if (tribe.getTribeId() == mTribeId) {
					IWxContact imContact = IYWContact2IWxContact(mTribeId, member);
					mContactList.add(imContact);
					refreshAdapter();
					// A member who rejoins is no longer reported to the caller as removed.
					if (mRemovedMembers.contains(imContact.getLid())) {
						mRemovedMembers.remove(imContact.getLid());
					}
					setTitleText();
				}

			}

			@Override
			public void onUserQuit(YWTribe tribe, YWTribeMember member) {
				if (tribe.getTribeId() == mTribeId) {
					// 退出的用户是登录帐号
					if (mUserContext.getLongUserId()
							.equals(AccountInfoTools.getPrefix(member.getAppKey()) + member.getUserId())) {
						// The login user quitting shows a dialog with the tribe name instead of
						// changing the list.
						String content = String
								.format(getResources().getString(R.string.tribe_user_quit), tribe.getTribeName());
						TribeErrorToast.showKickDialog(TribeMemberActivity.this, content);
					} else {
						// Removal depends on the converted object matching an entry in
						// mContactList under equals.
						IWxContact imContact = IYWContact2IWxContact(mTribeId, member);
						mContactList.remove(imContact);
						refreshAdapter();
					}
					setTitleText();
				}
			}

			@Override
			public void onUserRemoved(YWTribe tribe, YWTribeMember member) {
				if (tribe.getTribeId() == mTribeId) {
					// 被删除的用户是登录帐号
					if (mUserContext.getLongUserId()
							.equals(AccountInfoTools.getPrefix(member.getAppKey()) + member.getUserId())) {
						String content = String
								.format(getResources().getString(R.string.tribe_been_kickoff), tribe.getTribeName());
						TribeErrorToast.showKickDialog(TribeMemberActivity.this, content);
					} else {
						IWxContact imContact = IYWContact2IWxContact(mTribeId, member);
						mContactList.remove(imContact);
						refreshAdapter();
					}
					setTitleText();
				}

			}

			@Override
			public void onTribeDestroyed(YWTribe tribe) {
				if (tribe.getTribeId() == mTribeId) {
					// A disbanded tribe shows the same kind of dialog, formatted with the tribe
					// name.
					String content = String.format(getResources().getString(R.string.tribe_been_disbanded),
							tribe.getTribeName());
					TribeErrorToast.showKickDialog(TribeMemberActivity.this, content);
				}
			}

			@Override
			public void onTribeInfoUpdated(YWTribe tribe) {
			}

			@Override
			public void onTribeManagerChanged(YWTribe tribe, YWTribeMember member) {
				// Only the idTag of the existing entry changes, so list order and other fields
				// stay as loaded.
				if (tribe.getTribeId() == mTribeId) {
					IWxContact newContact = IYWContact2IWxContact(mTribeId, member);
					if (null != mContactList && mContactList.size() > 0) {
						for (IContact contact : mContactList) {
							// The first entry with the same lid is updated and the loop stops.
							if (contact.getLid().equals(newContact.getLid())) {
								((IWxContact) contact).setIdTag(newContact.getIdTag());
								break;
							}
						}
						refreshAdapter();
						// When the login user's own role changes, mLoginUser is replaced and
						// updateTitle re-checks the rights to manage; this dereferences
						// mLoginUser.
						if (newContact.getLid().equals(mLoginUser.getLid())) {
							mLoginUser = newContact;
							updateTitle();
						}
					}
					setTitleText();
				}
			}

			@Override
			public void onTribeRoleChanged(YWTribe tribe, YWTribeMember member) {
				if (tribe.getTribeId() == mTribeId) {
					// Same update as onTribeManagerChanged, but setTitleText is not called
					// afterwards.
					IWxContact newContact = IYWContact2IWxContact(mTribeId, member);
					if (null != mContactList && mContactList.size() > 0) {
						for (IContact contact : mContactList) {
							if (contact.getLid().equals(newContact.getLid())) {
								((IWxContact) contact).setIdTag(newContact.getIdTag());
								break;
							}
						}
						refreshAdapter();
						if (newContact.getLid().equals(mLoginUser.getLid())) {
							mLoginUser = newContact;
							updateTitle();
						}
					}
				}
			}
		};
		// Removed in onDestroy with the same instance.
		mTribeService.addTribeListener(mTribeChangeListener);
	}

	/**
	 * Posts the refresh to mUIHandler so the adapter is notified on the UI looper, whatever thread
	 * changed the list.
	 */
	private void refreshAdapter() {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChangedWithAsyncLoad();
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 只有在不滚动的时候才去加载头像，要不然会导致滑动卡顿，无论是图片的下载还是文字的消除
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Avatar and name loading waits until scrolling stops, then the adapter loads only the
			// rows that are needed.
			if (mAdapter != null) {
				mAdapter.loadAsyncTask();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: visible counts of 8, then 10, then 9 leave maxVisibleCount at 10, the value
		// given to the adapter.
		maxVisibleCount = visibleItemCount > maxVisibleCount ? visibleItemCount : maxVisibleCount;
		if (mAdapter != null) {
			mAdapter.setMaxVisibleItem(maxVisibleCount);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		IContact contact = null;
		// Search list positions index mSearchContactList directly; only Contact results are taken,
		// and picking one closes the search.
		if (parent == mSearchListView) {
			if (position >= 0 && position < mSearchContactList.size()) {
				ISearchable searchMode = mSearchContactList.get(position);
				if (null != searchMode && searchMode instanceof Contact) {
					contact = (IContact) searchMode;
					hideSearch();
				}
			}
		} else {
			// Main-list positions include the header row; with one header, position 3 maps to
			// mContactList index 2, and the header row itself maps to -1 and is ignored.
			position = position - listView.getHeaderViewsCount();
			if (null != mContactList && position >= 0 && position < mContactList.size()) {
				contact = mContactList.get(position);
			}
		}
		// 管理模式下，需要修改谁是管理员

		if (mIsManageMode) {
			// In manage mode a tap toggles the row's selection in the adapter and then sets the
			// bottom buttons from the roles of the target and the login user.
			IWxContact iwxContact = (IWxContact) contact;
			if (null != contact) {
				int idTag = iwxContact.getIdTag();// 是否为群管理员
				// The adapter reports whether this tap unselected the row; in that case the
				// selection is cleared and all buttons are disabled again.
				boolean unSelect = mAdapter.onItemClick(view, contact.getLid());
				mAdapter.notifyDataSetChanged();
				// 如果状态从选中变成未选中，那么需要把保存的Member清空
				if (unSelect) {
					mSelectedMember = null;
					initTribeManageView();// 重置管理的按钮为不可点击
				} else {
					// Case order matters: a target who is owner, or a manager while the login user
					// is also a manager, disables every button; a manager login user may only
					// expel; any other login user may expel and either set or cancel manager
					// depending on the target.
					mSelectedMember = iwxContact;
					/**
					 * 当前登录用户为管理员，点击选中后，设置管理员和取消管理组员均不可点击，踢出群成员可以点击，根据所选用户的角色,改变button为相应的
					 * 用户为群主，踢群员和设置管理员可以点击，不能取消管理员 用户为管理员，所有按钮均不可点击
					 */
					if (idTag == 4 || (idTag == 2
							&& mLoginUser.getIdTag() == 2)) {
						mSetTribeManagerView.setTextColor(getResources().getColor(R.color.qui_text_lighter));
						mSetTribeManagerView.setClickable(false);
						mCancelTribeManagerView.setTextColor(getResources().getColor(R.color.qui_text_lighter));
						mCancelTribeManagerView.setClickable(false);
						mExpelTribeMemberView.setBackgroundColor(getResources().getColor(R.color.qui_text_lighter));
						mExpelTribeMemberView.setClickable(false);
					} else if (mLoginUser.getIdTag() == 2) {
						// A manager acting on an ordinary member may only expel.
						mSetTribeManagerView.setTextColor(getResources().getColor(R.color.qui_text_lighter));
						mSetTribeManagerView.setClickable(false);
						mCancelTribeManagerView.setTextColor(getResources().getColor(R.color.qui_text_lighter));
						mCancelTribeManagerView.setClickable(false);
						mExpelTribeMemberView.setBackgroundColor(getResources().getColor(R.color.qui_brand_blue));
						mExpelTribeMemberView.setClickable(true);
					} else {
						// Here the login user is not a manager: a manager target can be demoted,
						// any other target can be promoted.
						if (idTag == 2) {
							mSetTribeManagerView.setTextColor(getResources().getColor(R.color.qui_text_lighter));
							mSetTribeManagerView.setClickable(false);
							mCancelTribeManagerView.setTextColor(getResources().getColor(R.color.qui_brand_blue));
							mCancelTribeManagerView.setClickable(true);
						} else {
							mSetTribeManagerView.setTextColor(getResources().getColor(R.color.qui_brand_blue));
							mSetTribeManagerView.setClickable(true);
							mCancelTribeManagerView.setTextColor(getResources().getColor(R.color.qui_text_lighter));
							mCancelTribeManagerView.setClickable(false);
						}
						mExpelTribeMemberView.setBackgroundColor(getResources().getColor(R.color.qui_brand_blue));
						mExpelTribeMemberView.setClickable(true);
					}
					// Enterprise and work tribes never show the set/cancel buttons; other types
					// show just the one that fits the target's current role.
					if (tribeType == YWTribeType.CHATTING_ENTERPRISE.type
							|| tribeType == YWTribeType.CHATTING_WORK.type) {
						mSetTribeManagerView.setVisibility(View.GONE);
						mCancelTribeManagerView.setVisibility(View.GONE);
					} else {
						if (idTag == 2) {
							mSetTribeManagerView.setVisibility(View.GONE);
							mCancelTribeManagerView.setVisibility(View.VISIBLE);
						} else {
							mSetTribeManagerView.setVisibility(View.VISIBLE);
							mCancelTribeManagerView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else {
			// Outside manage mode a tap opens a profile through the app's head-click callback:
			// onShowProfileActivity first, then onDisposeProfileHeadClick if that gives no intent;
			// nothing opens when the callback or both intents are null.
			if (contact != null) {
				// 需要跳转到用户详情
				IYWContactHeadClickCallback headClickCallback = getIMKit().getContactService()
						.getContactHeadClickCallback();
				if (headClickCallback != null) {
					Intent intent = headClickCallback.onShowProfileActivity(
							AccountInfoTools.getShortUserID(contact.getLid()),
							AccountInfoTools.getAppkeyFromUserId(contact.getLid()));
					if (intent == null)
						intent = headClickCallback.onDisposeProfileHeadClick(this,
								AccountInfoTools.getShortUserID(contact.getLid()),
								AccountInfoTools.getAppkeyFromUserId(contact.getLid()));
					if (intent != null)
						startActivity(intent);
				}

			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Only owners (4) and managers (2) get the long-press menu; others return false, so the
		// event is not consumed; this dereferences mLoginUser.
		if ((mLoginUser.getIdTag() == 4)
				|| (mLoginUser.getIdTag() == 2)) {
			// The header offset is removed as in onItemClick; out-of-range positions fall through
			// to false.
			position = position - listView.getHeaderViewsCount();
			if (null != mContactList && position >= 0 && position < mContactList.size()) {
				final IWxContact iwxContact = mContactList.get(position);
				if (null != iwxContact) {
					// Returning true for self, the owner, manager-on-manager, and group,
					// enterprise or work tribes consumes the long press with no menu.
					if (iwxContact.getLid().equals(mLoginUser.getLid())) {
						return true;// 不能对自己做此操作
					}
					if (iwxContact.getIdTag() == 4) {
						return true;// 不能对群主做此操作（管理群主）
					}
					if ((mLoginUser.getIdTag() == 2)
							&& (iwxContact.getIdTag() == 2)) {
						return true;// 不能对群管理员做此操作
					}
					// Here the type comes from the tribe service at press time, not from the
					// tribeType field.
					YWTribeType tribeType = mTribeService.getTribe(mTribeId).getTribeType();
					if (tribeType == YWTribeType.CHATTING_GROUP) {// 讨论组不需要管理员任免操作
						return true;
					}
					if (tribeType == YWTribeType.CHATTING_ENTERPRISE) {// 企业群不需要管理员任免操作
						return true;
					}

					if (tribeType == YWTribeType.CHATTING_WORK) {// 工作群不需要管理员任免操作
						return true;
					}

					/**
					 * 当前用户为群主，分别对群主、管理员、群成员作相应操作 当前用户为管理员，分别对管理员、群成员作相应操作
					 * 且操作相同（踢群成员）return true
					 */
					final String[] labels;
					// A manager gets only "expel"; an owner gets a role action followed by
					// "expel".
					if (mLoginUser.getIdTag() == 2) {
						labels = new String[] { getResources().getString(R.string.expel_tribe_member) };
					} else {
						labels = new String[] { getResources().getString(R.string.cancel_tribe_manager),
								getResources().getString(R.string.expel_tribe_member) };
						// The first label is cancel-manager for a manager target and set-manager
						// otherwise.
						if (2 == iwxContact.getIdTag()) {
							labels[0] = getResources().getString(R.string.cancel_tribe_manager);
						} else {
							labels[0] = getResources().getString(R.string.set_tribe_manager);
						}
					}
					// The tapped label is mapped back to an action by comparing strings, so the
					// three label resources must stay distinct.
					WxAlertDialog.Builder builder = new WxAlertDialog.Builder(TribeMemberActivity.this);
					builder.setTitle(getResources().getString(R.string.manage_tribe_members))
							.setItems(labels, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {
									if (labels[which].equals(
											getResources().getString(R.string.set_tribe_manager))) {
										// Role 2 promotes to manager.
										modifyTribeMemberRole(iwxContact, 2);
									} else if (labels[which].equals(
											getResources().getString(R.string.cancel_tribe_manager))) {
										// Role 3 demotes; on success modifyTribeMemberRole writes
										// idTag 0 locally.
										modifyTribeMemberRole(iwxContact, 3);
									} else if (labels[which].equals(
											getResources().getString(R.string.expel_tribe_member))) {
										expelTribeMember(iwxContact);										
									}
								}
							}).setNegativeButton(getResources().getString(R.string.aliwx_cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									})
							.create().show();

					// Consumes the long press once the menu is shown.
					return true;
				}
			}
		}

		// Not consumed when the user lacks rights or the position is not a member row.
		return false;
	}

	/**
	 * Changes a member's tribe role on the server. With no network it only shows a toast. On
	 * success it posts a UI update that clears checks in manage mode, writes idTag 2 for role 2
	 * and 0 for any other role, refreshes the list and title, and disables the buttons; on error
	 * it shows a toast with the failure code.
	 */
	private void modifyTribeMemberRole(final IWxContact contact, final int role) {
		// Checked before the progress dialog opens, so no dialog is left on screen when offline.
		if (YWChannel.getInstance().getNetWorkState().isNetWorkNull()) {
			IMNotificationUtils.getInstance().showToast(R.string.aliwx_net_null, this);
			return;
		}
		baseShowProgressDialog();
		// The member is addressed by lid, the full long id, with the role number from the caller.
		mIMKit.getIMCore().getWxAccount().getTribeManager().setMemberLevel(mTribeId, contact.getLid(),
				// 调用修改群成员接口
				role, new IWxCallback() {
					@Override
					public void onSuccess(Object... result) {
						mUIHandler.post(new Runnable() {
							@Override
							public void run() {
								if (mIsManageMode) {
									mAdapter.clearCheckedStatus();
								}
								// Only 2 marks a manager; role 3, or any other value, resets the
								// local tag to 0 (member).
								if (role == 2) {// 管理员
									contact.setIdTag(2);
								} else {
									contact.setIdTag(0);
								}
								mAdapter.notifyDataSetChanged();

								setTitleText();
								initTribeManageView();// 重置管理的按钮为不可点击
							}
						});
						// The progress dialog is dismissed from the callback thread right after
						// the UI update is posted, so it may close before that update runs.
						baseDismissProgressDialog();
					}

					@Override
					public void onError(int code, String info) {
						// On failure the contact's tag is left unchanged.
						baseDismissProgressDialog();
						TribeErrorToast.show(TribeMemberActivity.this,
								getResources().getString(R.string.tribe_manager_set), code);
					}

					@Override
					public void onProgress(int progress) {
					}
				});
	}

	/**
	 * Expels one member using the short id taken from the lid. On success it removes the contact
	 * from mContactList at once, posts the list and title refresh, and records the lid for the
	 * result of onBackPressed; on failure it shows a toast with the error code.
	 */
	private void expelTribeMember(final IWxContact contact) {
		if (YWChannel.getInstance().getNetWorkState().isNetWorkNull()) {
			IMNotificationUtils.getInstance().showToast(R.string.aliwx_net_null, this);
			return;
		}
		baseShowProgressDialog();
		// 踢出成员信息
		mTribeService.expelMember(new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				// The list is changed on the callback thread before the refresh is posted to the
				// UI looper.
				mContactList.remove(contact);
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mIsManageMode) {
							mAdapter.clearCheckedStatus();
						}
						mAdapter.notifyDataSetChanged();

						setTitleText();
						initTribeManageView();// 重置管理的按钮为不可点击

					}
				});
				baseDismissProgressDialog();
				String lid = contact.getLid();

				// The check keeps each lid in the result list only once.
				if (!mRemovedMembers.contains(lid)) {
					mRemovedMembers.add(lid);
				}
			}

			@Override
			public void onError(int code, String info) {
				baseDismissProgressDialog();
				TribeErrorToast.show(TribeMemberActivity.this, getResources().getString(R.string.tribe_member_del),
						code);
			}

			@Override
			public void onProgress(int progress) {

			}
		}, mTribeId, AccountUtils.getShortUserID(contact.getLid()));
	}

	/**
	 * Greys out and disables the three bottom buttons without changing their visibility; it runs
	 * after an unselect and after each successful role change or expel.
	 */
	private void initTribeManageView() {
		mSetTribeManagerView.setTextColor(getResources().getColor(R.color.qui_text_lighter));
		mSetTribeManagerView.setClickable(false);
		mCancelTribeManagerView.setTextColor(getResources().getColor(R.color.qui_text_lighter));
		mCancelTribeManagerView.setClickable(false);
		mExpelTribeMemberView.setBackgroundColor(getResources().getColor(R.color.qui_text_lighter));
		mExpelTribeMemberView.setClickable(false);
	}

	/**
	 * Removes the tribe and profile listeners and closes both dialogs; each removal is guarded
	 * because init may have finished early before setting the service or the kit.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消注册事件，并且释放intent
		if (mTribeService != null) {
			mTribeService.removeTribeListener(mTribeChangeListener);
		}
		baseDismissProgressDialog();
		// The loading dialog is dismissed here because finishProcess does nothing once the
		// activity is finishing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (mIMKit != null) {
			unintProfileUpdateListener();
		}
	}

	/**
	 * Creates the non-indeterminate, cancelable loading dialog once and shows the same one on
	 * later calls; nothing happens while finishing.
	 */
	@Override
	public void onProcess() {
		if (!isFinishing()) {
			if (null == dialog) {
				dialog = ProgressDialog.show(this, getResources().getString(R.string.tribe),
						getResources().getString(R.string.tribe_member_loading), false, true);
			} else {
				dialog.show();
			}
		}

	}

	/**
	 * Dismisses the loading dialog only when it is showing and the activity is not finishing.
	 */
	@Override
	public void finishProcess() {
		if (!isFinishing()) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	// 按home键的时候，调用此方法
	@Override
	protected void onPause() {
		super.onPause();
	}

	// 重新显示会调用
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Routes clicks from the add row, the three bottom manage buttons, the search entry and the
	 * search cancel button.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The add row branches on the intent's tribeType: enterprise tribes open the staff
		// selector with request code 1002, other tribes open the plugin friend picker with
		// INVITE_TO_JOIN_TRIBE_CODE.
		if (R.id.add_tribe_member == id) {
			if (tribeType == YWTribeType.CHATTING_ENTERPRISE.type) {
				Intent intent = new Intent("com.taobao.qianniu.activity.SELECT");
				intent.putExtra("type", "invite_tribe_member");
				intent.putExtra("tribeId", mTribeId);
				ArrayList<String> userList = new ArrayList<String>();
				for (IContact contact : mContactList) {
					if (contact != null) {
						userList.add(contact.getUserId());
					}
				}
				intent.putStringArrayListExtra("must_selected_staff", userList);
				startActivityForResult(intent, 1002);
			} else {
				// 添加群成员
				IXSupportPluginKitFactory factory = SupportPluginKitFactoryMgr.getInstance().getPluginFactory();
				// Without a plugin factory this throws instead of opening the picker.
				if (factory == null) {
					throw new IllegalStateException(SupportPluginKitFactoryMgr.getInstance().getPluginNotFoundHint());
				}
				// The picker is asked for multiple choice, without tribes, and is told the tribe
				// id.
				Intent intent = factory.createSupportKit().getSelectFriendsActivityIntent(this);
				intent.putExtra("user_context", mUserContext);
				intent.putExtra("action_param_flag",
						"actionGetSelectedFriends");
				intent.putExtra("show_tribe", false);
				intent.putExtra("needMultiChoose", true);
				// 初始没有选中的成员,将自己和本群的群成员传递，告诉对方需要排除这些帐号
				ArrayList<String> userList = new ArrayList<String>();
				// Current member lids go to the picker as "userIds" so it can leave them out.
				for (IContact contact : mContactList) {
					if (contact != null) {
						userList.add(contact.getLid());
					}
				}
				intent.putStringArrayListExtra("userIds", userList);
				intent.putExtra("tribe_id", mTribeId);
				startActivityForResult(intent, INVITE_TO_JOIN_TRIBE_CODE);
			}
		} else if (R.id.set_tribe_manager == id) {
			// The bottom buttons act on mSelectedMember; initTribeManageView makes them
			// non-clickable whenever no member is selected.
			modifyTribeMemberRole(mSelectedMember, 2);
		} else if (R.id.cancel_tribe_manager == id) {
			modifyTribeMemberRole(mSelectedMember, 3);
		} else if (R.id.expel_tribe_member == id) {
			expelTribeMember(mSelectedMember);
		} else if (id == R.id.search_iv) {
			// Scrolls the main list so that its first row sits tabBarHeight pixels above the top,
			// for example 135 px at density 3, before the search layer opens.
			listView.setSelectionFromTop(0, -tabBarHeight);
			mSearchContactsLayout.setVisibility(View.VISIBLE);
			mSearchText.setText("");
			mSearchText.requestFocus();
			mSearchContactsLayout.invalidate();
			mSearchAdapter.notifyDataSetChanged();
			mSearchView.setVisibility(View.GONE);
			// The keyboard opens for the focused view, which is the search field after
			// requestFocus above.
			showKeyBoard();
		} else if (id == R.id.cancel_search) {
			hideSearch();
			hideKeyBoard();
		}
	}

	/**
	 * Converts 45 dp to pixels, truncating: at density 2.75 it gives (int) 123.75 = 123.
	 */
	private void setTabBarHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		metrics = getResources().getDisplayMetrics();
		tabBarHeight = (int) (45 * metrics.density);
	}

	/**
	 * Request code for the friend picker; only this code is handled in onActivityResult.
	 */
	private static final int INVITE_TO_JOIN_TRIBE_CODE = 1001;

	/**
	 * Casts each IContact to IWxContact and returns an empty list for null or empty input.
	 */
	private List<IWxContact> IContactList2IWxContact(List<IContact> iContactList) {
		List<IWxContact> list = new ArrayList<IWxContact>();
		if (null != iContactList && iContactList.size() > 0) {
			for (IContact contact : iContactList) {
				list.add((IWxContact) contact);
			}
		}
		return list;
	}

	/**
	 * Sends invites for the contacts picked in the friend picker. Chatting groups and enterprise
	 * tribes pass the tribe type and report "added"; other tribes send invitations without a type
	 * and report "invite sent". The list itself changes only through tribe events such as
	 * onUserJoin.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the picker result with RESULT_OK is handled; the selector started with 1002 is not
		// handled here.
		if (requestCode == INVITE_TO_JOIN_TRIBE_CODE && resultCode == Activity.RESULT_OK) {
			final ArrayList<String> inviteContactList = data.getStringArrayListExtra("contactList");
			ArrayList<String> tribeList = data.getStringArrayListExtra("tribeList");

			YWTribe tribe = mTribeService.getTribe(mTribeId);
			// Each branch needs a known tribe and a non-null contact list; a missing tribe or a
			// null list falls to the invitation branch.
			if (tribe != null && inviteContactList != null && tribe.getTribeType() == YWTribeType.CHATTING_GROUP) {
				mTribeService.inviteMembers(new IWxCallback() {
					@Override
					public void onSuccess(Object... result) {
						IMNotificationUtils.getInstance().showToast(R.string.tribe_member_add_success,
								TribeMemberActivity.this);
					}

					@Override
					public void onError(int code, String info) {
						TribeErrorToast.show(TribeMemberActivity.this,
								getResources().getString(R.string.tribe_member_add), code);
					}

					@Override
					public void onProgress(int progress) {
					}
				}, mTribeId, inviteContactList, tribe.getTribeType());
			} else if (tribe != null && inviteContactList != null
					&& tribe.getTribeType() == YWTribeType.CHATTING_ENTERPRISE) {
				// Same call as the group branch; only the tribe type passed differs.
				mTribeService.inviteMembers(new IWxCallback() {
					@Override
					public void onSuccess(Object... result) {
						IMNotificationUtils.getInstance().showToast(R.string.tribe_member_add_success,
								TribeMemberActivity.this);
					}

					@Override
					public void onError(int code, String info) {
						TribeErrorToast.show(TribeMemberActivity.this,
								getResources().getString(R.string.tribe_member_add), code);
					}

					@Override
					public void onProgress(int progress) {

					}
				}, mTribeId, inviteContactList, tribe.getTribeType());
			} else {
				// Invitation without a type; success shows the invite-sent toast rather than
				// member-added.
				mTribeService.inviteMembers(new IWxCallback() {
					@Override
					public void onSuccess(Object... result) {
						IMNotificationUtils.getInstance().showToast(R.string.tribe_invite_send_success,
								TribeMemberActivity.this);
					}

					@Override
					public void onError(int code, String info) {
						TribeErrorToast.show(TribeMemberActivity.this,
								getResources().getString(R.string.tribe_invite_send), code);
					}

					@Override
					public void onProgress(int progress) {
					}

				}, mTribeId, inviteContactList);
			}
		}
		// The base class receives every result after the invite handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Wires up the search layer. It throws without a plugin factory; with a user context it builds
	 * the plugin search adapter over mSearchContactList and the filter over mContactList.
	 */
	@SuppressLint("NewApi")
	private void initSearch() {
		setTabBarHeight();

		// Checked before any search view is wired up, so a missing plugin makes init fail at this
		// point.
		IXSupportPluginKitFactory factory = SupportPluginKitFactoryMgr.getInstance().getPluginFactory();
		if (factory == null) {
			throw new IllegalStateException(SupportPluginKitFactoryMgr.getInstance().getPluginNotFoundHint());
		}
		mSearchText = (EditText) findViewById(R.id.search_key);
		mSearchText.addTextChangedListener(new MyTextWatcher());
		mCancelBtn = (Button) findViewById(R.id.cancel_search);
		mCancelBtn.setVisibility(View.VISIBLE);
		mCancelBtn.setOnClickListener(this);
		mSearchContactsLayout = findViewById(R.id.search_contacts_layout);
		mSearchContactsLayout.setOnClickListener(this);

		// The search list shares this activity's scroll and item-click handlers with the main
		// list.
		mSearchListView = (ListView) findViewById(R.id.search_contacts_listview);
		// mUserContext is non-null here, because init returns earlier when it is missing.
		if (mUserContext != null) {
			mSearchAdapter = factory.createSupportKit().createContactsSearchAdapter();
			mSearchAdapter.init(this, mSearchContactList, mIMKit);
			mSearchListView.setAdapter((ListAdapter) mSearchAdapter);
			// setOverScrollMode exists from Gingerbread on, which is why NewApi is suppressed on
			// this method.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				mSearchListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
			mSearchListView.setOnScrollListener(this);
			mSearchListView.setOnItemClickListener(this);

			// Touching the results hides the keyboard; with an empty query it also closes the
			// search and consumes the touch.
			mSearchListView.setOnTouchListener(new View.OnTouchListener() {
				// 触摸搜索结果时收起键盘，搜索词为空时关闭搜索
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyBoard();
					if (TextUtils.isEmpty(mSearchText.getText().toString())) {
						hideSearch();
						return true;
					}
					return false;
				}
			});

			// mContactList is still empty at this point; the filter is given this same list
			// object, which later loads refill.
			List<IWxContact> contactList = mContactList;

			// The filter writes its matches into mSearchContactList, the list that backs
			// mSearchAdapter.
			mFilter = new TribeContactSearchFilter(mUserContext, mSearchContactList);
			mFilter.addSearchList((List) contactList);
		}
	}

	/**
	 * Only swaps the search layer for the search entry; callers hide the keyboard themselves when
	 * needed.
	 */
	private void hideSearch() {
		mSearchContactsLayout.setVisibility(View.GONE);
		mSearchView.setVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing when no view has focus.
	 */
	private void showKeyBoard() {
		final View focusView = getCurrentFocus();
		if (focusView != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(focusView, 0);
		}
	}

	/**
	 * Runs the filter on the current text; matches land in mSearchContactList, and the adapter is
	 * refreshed when the filter calls back.
	 */
	private void searchFriends() {
		if (mSearchText != null) {
			String key = mSearchText.getText().toString();
			// Android's Filter does its matching on a worker thread and calls the listener back on
			// the thread that started it, here the UI thread.
			mFilter.filter(key, new Filter.FilterListener() {
				@Override
				public void onFilterComplete(int count) {
					mSearchAdapter.notifyDataSetChangedWithAsyncLoad();
				}
			});
		}
	}

	/**
	 * Reacts only after each text change: it picks the overlay background and then re-runs the
	 * search, including for empty text.
	 */
	private class MyTextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			// An empty query gets a half-transparent overlay over the member list; any text gets
			// an opaque background.
			if (TextUtils.isEmpty(text)) {
				mSearchContactsLayout.setBackgroundColor(
						TribeMemberActivity.this.getResources().getColor(R.color.aliwx_halftransparent));
			} else {
				mSearchContactsLayout.setBackgroundColor(
						TribeMemberActivity.this.getResources().getColor(R.color.aliwx_common_bg_color));
			}
			searchFriends();
		}
	}

	/**
	 * Turns a tribe member into the cached contact for its uid. Tribe role 1 (owner) becomes idTag
	 * 4, role 2 (manager) stays 2, and any other role becomes 0, which are the tags that
	 * buildContactList, updateTitle and the click handlers test. A non-empty tribe nickname is
	 * stored on the contact and saved through the tribe manager before the nick spelling is
	 * generated.
	 */
	private IWxContact IYWContact2IWxContact(long tribeId, IYWContact mem) {
		IXTribeMember member = (IXTribeMember) mem;
		// The argument must be an IXTribeMember, or the cast above throws; the contact comes from
		// the contacts cache by uid and is created there if absent.
		IWxContact contact = mIMKit.getIMCore().getWXContactManager()
				.getContactsCache().getUserOrSave(member.getUid(), "", false);

		// 群角色：1 群主，2 管理员
		if (member.getTribeRole() == 1) {
			// Example: a member with role 1 gets idTag 4, so buildContactList keeps them out of
			// the removable list in REMOVE mode.
			contact.setIdTag(4);
		} else if (member.getTribeRole() == 2) {
			contact.setIdTag(2);
		} else {
			contact.setIdTag(0);
		}
		// An empty tribe nickname leaves the contact's existing nickname and skips the save.
		String tribeNick = member.getTribeNick();
		if (!TextUtils.isEmpty(tribeNick)) {
			contact.setTribeNick(tribeNick);
			mIMKit.getIMCore().getWXTribeManager()
					.saveNewNick(member.getUserId(), tribeId, contact.getTribeNick());
		}
		// The spelling is regenerated even when the nickname is unchanged.
		contact.generalTribeNickSpell();
		return contact;
	}

}
