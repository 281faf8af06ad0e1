/*
 * Shows the members of one tribe (group), identified by the EXTRA_ID extra, in a list with a
 * search overlay, and lets a member whose tag is 4 or 2 change roles and expel members. Loading
 * runs in two stages. mLocalCallback receives the locally cached members and shows them, then asks
 * for a fresh list either from the tribe manager or, when the FROM_LIGHT_SERVICE_CHATTING_GROUP
 * flag is set, from TribeOperationMgr. Both results arrive in mCallback, and from there in
 * initMember. mContactList is the single shared member list: the list adapter, the search filter
 * and the tribe-change listener all read or edit it. The lids of expelled members are gathered in
 * mRemovedMembers and handed back to the caller as an activity result on back press.
 */
package com.alibaba.mobileim.ui.contact;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspTribe;
import com.alibaba.mobileim.channel.itf.tribe.TribeMember;
import com.alibaba.mobileim.itfpack.Tribe.TribeMembersPacker;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.tribe.WXTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.ContactsSearchFilter;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.contact.WxContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.comparator.ComparatorUtils;
import com.alibaba.mobileim.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.gingko.presenter.tribe.TribeOperationMgr;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.contact.adapter.ContactsSearchAdapter;
import com.alibaba.mobileim.ui.contact.adapter.TribeMemberColumnAdapter;
import com.alibaba.mobileim.ui.contact.presenter.PresenterUtil;
import com.alibaba.mobileim.ui.contact.view.ITribeMemberView;
import com.alibaba.mobileim.ui.setting.SettingProfileActivity;
import com.alibaba.mobileim.tribeinfo.TribeErrorToast;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.wxlib.util.Base64Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The activity is its own click, scroll, item-click and long-click listener for both the member
 * list and the search result list, and it also acts as the ITribeMemberView progress view through
 * onProcess and finishProcess.
 */
public class TribeMemberActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ITribeMemberView {

    /**
     * Optional intent extra. When it is present its string replaces the computed "members (n)"
     * title, but only until initMember recomputes the title.
     */
    public static final String SET_ACTIVITY_TITLE = "setActivityTitle";

    /**
     * True while the title button is in "finish" state. In this state item taps select members for
     * the bottom manage bar instead of opening profiles.
     */
    private boolean mIsManageMode = false;
    private ListView listView;
    private RelativeLayout mTribeMemberManageView;
    private LinearLayout mAddTribeMemberView;
    private View mHeaderView;
    private ImageView mSearchView;
    private TribeMemberColumnAdapter mAdapter;
    private ITribeManager mTribeManager;
    /**
     * Stays 0 only when the extra is missing, and init finishes the activity in that case.
     */
    private long mTribeId;
    private IWangXinAccount mAccount;
    /**
     * The same list object goes to TribeMemberColumnAdapter and to ContactsSearchFilter, so its
     * contents are cleared and refilled, never replaced, to keep both views in step.
     */
    private List<IContact> mContactList = new ArrayList<IContact>();
    private Dialog dialog;
    public static final String EXTRA_ID = "extra_id";
    /**
     * Uses the looper of the thread that constructs the activity, so posted loader results run
     * there. The new list is swapped in only after init has built mAdapter.
     */
    private Handler mHandler = new Handler();
    private IYWTribeChangeListener mTribeChangeListener;
    /**
     * The largest visibleItemCount seen so far. It only grows and is passed to the adapter on
     * every scroll.
     */
    private int maxVisibleCount;
    /**
     * Mirrors whether mTribeMemberManageView is visible, so hide and show calls happen only once
     * per change.
     */
    private boolean mIsManageViewShow;
    private TextView mSetTribeManagerView;
    private TextView mCancelTribeManagerView;
    private TextView mExpelTribeMemberView;
    /**
     * The member chosen in manage mode that the manage bar buttons act on. It is cleared again
     * when the same item is tapped off.
     */
    private IWxContact mSelectedMember;
    /**
     * Filled by mFilter with the matches for the current query and shown by mSearchAdapter.
     * Positions in the search list index it directly, because that list has no header.
     */
    private List<ISearchable> mSearchContactList = new ArrayList<ISearchable>();
    private Button mCancelBtn;
    private View mSearchContactsLayout;
    private EditText mSearchText;
    private ContactsSearchFilter mFilter;
    private ListView mSearchListView;
    private ContactsSearchAdapter mSearchAdapter;
    /**
     * 45dp converted to pixels in setTabBarHeight. When search opens, it is used as a negative
     * offset to scroll the list header up.
     */
    private int tabBarHeight;
    /**
     * The lids of members expelled here, with no duplicates. A lid is removed again if the member
     * rejoins, and the list is returned as "removed_tribe_members".
     */
    private ArrayList<String> mRemovedMembers = new ArrayList<String>();
    /**
     * The entry in mContactList whose lid matches the account's. Its idTag decides whether
     * management features are offered, and it stays null until a member list containing the user
     * loads.
     */
    private IWxContact mLoginUser;

    private TextView mTitleText;
    private Handler mUIHandler = new Handler(Looper.myLooper());

    public static final String MEMBER_SELECT = "MEMBER_SELECT";
    /**
     * Boolean intent extra. When true, members are fetched through TribeOperationMgr and decoded
     * here, and friend info is opened with the flag set.
     */
    public static final String FROM_LIGHT_SERVICE_CHATTING_GROUP = "fromLightServiceChattingGroup";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_tribe_member_layout);
        // init may call finish() and return early when there is no account or no tribe id, so
        // nothing after setContentView can rely on the fields being set.
        init();
    }

    /**
     * First stage of loading. It receives the cached members, shows them, and then starts the
     * network fetch whose result goes to mCallback. The fetch starts even when the cached result
     * is missing or malformed.
     */
    private IWxCallback mLocalCallback = new IWxCallback(){

         @Override
         public void onSuccess(Object... result) {
             // Only a one-element result holding the list is used. Other shapes skip the display
             // step but still fall through to the remote fetch below.
             if (result != null && result.length == 1) {
                 final List<IWxContact> list = (List<IWxContact>) result[0];
                 mHandler.post(new Runnable() {
                     @Override
                     public void run() {
                         initMember(list);
                     }
                 });
             }
             // Both hasExtra and the boolean value are checked. The extra being present with false
             // still takes the mTribeManager.getMembers path.
             if(TribeMemberActivity.this.getIntent().hasExtra(FROM_LIGHT_SERVICE_CHATTING_GROUP)
             		&&TribeMemberActivity.this.getIntent().getBooleanExtra(FROM_LIGHT_SERVICE_CHATTING_GROUP,false) == true){
             	try {
         			TribeOperationMgr
         					.getTribeMemberList(
         							mAccount.getWXContext(),
         							new IWxCallback() {

         								@Override
         								public void onSuccess(
         										Object... arg0) {
         									if (arg0 != null
         											&& arg0.length == 1) {
         										final List<IYWContact> members = new ArrayList<IYWContact>();
         										// Any result that is not an ImRspTribe is ignored
         										// here, and mCallback is then never called, so the
         										// progress dialog from onProcess stays up.
         										if (arg0[0] instanceof ImRspTribe) {
         											ImRspTribe rsp = (ImRspTribe) arg0[0];
         											TribeMembersPacker membersPacker = new TribeMembersPacker();
         											membersPacker
         													.unpackData(rsp
         															.getRspData());
         											List<TribeMember> memberList = membersPacker
         													.getMembers();
         											if (memberList != null
         													&& memberList
         															.size() > 0) {
         												for (TribeMember member : memberList) {
         													if (member != null) {
         														String uid = member
         																.getUid();
         														// uid需要进行base64解码
         														String longUserId = Base64Util
         																.fetchDecodeLongUserId(uid);
         														WXTribeMember tribeMember = new WXTribeMember(
         																longUserId);
         														// The nick is Base64-decoded only for uids starting
         														// with "u". Other uids keep the nick as the server
         														// sent it.
         														tribeMember
         																.setTribeNick(uid != null
         																		&& uid.startsWith("u") ? Base64Util
         																		.decode(member
         																				.getNick())
         																		: member
         																				.getNick());
         														tribeMember.setRole(member
         																.getRole());
         														members.add(tribeMember);
         													}
         												}
         												// A local list that shadows the field. It is built
         												// from the decoded members and passed to mCallback,
         												// which then copies it into the field through
         												// initMember.
         												List<IWxContact> mContactList = new ArrayList<IWxContact>();
         												for (IYWContact tmpContact : members) {
         													WXTribeMember mem = (WXTribeMember) tmpContact;
         													// getUserOrSave returns the cached contact for this
         													// uid, or stores a new one. The tag and nick set
         													// below therefore change a contact object that other
         													// screens may also hold.
         													IWxContact iWxContact = ((WxContactManager) mAccount
         															.getContactManager())
         															.getContactsCache()
         															.getUserOrSave(
         																	mem.getUid(),
         																	"",
         																	false);
         													// Maps the server tribe role to the idTag used
         													// throughout this activity: role 1 becomes 4, role 2
         													// becomes 2, and any other role becomes 0. For
         													// example, a member with role 2 gets idTag 2 and is
         													// offered "cancel manager".
         													if (mem.getTribeRole() == 1) {
         														iWxContact
         																.setIdTag(4);
         													} else if (mem.getTribeRole() == 2) {
         														iWxContact
         																.setIdTag(2);
         													} else {
         														iWxContact
         																.setIdTag(0);
         													}
         													String nick = mem
         															.getTribeNick();
         													// An empty decoded nick leaves any existing tribe
         													// nick on the cached contact unchanged.
         													if (!TextUtils
         															.isEmpty(nick)) {
         														iWxContact
         																.setTribeNick(nick);
         													}
         													iWxContact
         															.generalTribeNickSpell();
         													mContactList
         															.add(iWxContact);
         												}
         												// An empty or null member list never reaches
         												// mCallback, so the loading dialog is not dismissed
         												// on that path.
         												if (mCallback != null) {
         													mCallback
         															.onSuccess(mContactList);
         												}
         											}
         										}
         									}
         								}

         								@Override
         								public void onProgress(int arg0) {

         								}

         								@Override
         								public void onError(int arg0, String arg1) {
         									if (mCallback != null) {
         										mCallback.onError(arg0, arg1);
         									}
         								}
         							}, mTribeId,0);

         		} catch (Exception e) {
         			WxLog.e("WxRuntimeException", e.getMessage(), e);
         		}
             }else{
            	 // The default path. The tribe manager fetches members and reports back to
            	 // mCallback directly.
            	 mTribeManager.getMembers(mTribeId, mCallback);
             }
         }

        @Override
        public void onProgress(int arg0) {

        }

        @Override
        public void onError(int arg0, String arg1) {

        }
    };

    /**
     * Second stage of loading. It takes the fresh member list, or an error, and always dismisses
     * the loading dialog on the activity's handler thread.
     */
    private IWxCallback mCallback = new IWxCallback() {

        @Override
        public void onSuccess(Object... result) {
            if (result != null && result.length == 1) {
                // The cast is unchecked. Both producers shown here pass a List of IWxContact as
                // the single result.
                final List<IWxContact> list = (List<IWxContact>) result[0];
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        initMember(list);
                        // finishProcess is called again after initMember, so the dialog also
                        // closes when initMember skipped its own call because the list was empty.
                        finishProcess();
                    }
                });
            }
        }

        @Override
        public void onProgress(int arg0) {

        }

        // On error the list keeps whatever the local stage showed. Only the dialog is closed.
        @Override
        public void onError(int arg0, String arg1) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    finishProcess();
                }
            });
        }
    };

    /**
     * Sorts the given list in place with tribeMemberComparator, then copies it into the shared
     * mContactList. A null or empty list leaves the current members untouched.
     */
    private void initMember(List<IWxContact> list) {
        if (list != null && list.size() > 0) {
            Collections.sort(list, ComparatorUtils.tribeMemberComparator);
            mContactList.clear();
            mContactList.addAll(list);
            // The async-load variant of the notify is used on a full reload. Role edits elsewhere
            // only call plain notifyDataSetChanged.
            mAdapter.notifyDataSetChangedWithAsyncLoad();
            finishProcess();
        }
        // Must run before updateTitle, which reads mLoginUser's idTag to decide whether to show
        // the manage button.
        initLoginUser();
        setTitleText();
        updateTitle();
    }

    @Override
    protected void setBackListener(){
        View backIcon =  findViewById(R.id.title_back);
        if(backIcon!=null){
            backIcon.setVisibility(View.VISIBLE);
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * The back arrow is routed through onBackPressed so both exits return the expelled member list
     * to the caller.
     */
    @Override
    public void onBackPressed(){
        hideKeyBoard();
        // A result is set only when at least one member was expelled. Otherwise the caller gets
        // the default result.
        if (mRemovedMembers.size() > 0) {
            Intent data = new Intent();
            data.putStringArrayListExtra("removed_tribe_members", mRemovedMembers);
            setResult(RESULT_OK, data);
        }
        super.onBackPressed();
    }
    
    /**
     * Builds the whole screen. The order matters: account and tribe id checks come first, then the
     * loading dialog, the title and the local member request, then the list, adapter, manage bar
     * and search views, and finally the change listener.
     */
    private void init() {
        mAccount = WangXinApi.getInstance().getAccount();
        if(mAccount == null){
            TribeMemberActivity.this.finish();
            return;
        }
        mTribeManager = mAccount.getTribeManager();
        // 0 is both the default and the "no tribe" marker, so an intent without EXTRA_ID closes
        // the screen at once.
        mTribeId = getIntent().getLongExtra(EXTRA_ID, 0);
        if(mTribeId == 0){
            TribeMemberActivity.this.finish();
            return;
        }
        // The dialog is shown before any loading starts. mCallback is the only place that
        // dismisses it after a load.
        onProcess();

        if (getIntent().hasExtra(SET_ACTIVITY_TITLE)) {
            setTitle(getIntent().getStringExtra(SET_ACTIVITY_TITLE));
        }else{
            setTitleText();
        }

        setBackListener();

        // Requested before mAdapter exists. This works because both callbacks post to mHandler, so
        // initMember runs only after init has returned on the UI thread.
        mTribeManager.getLocalMembers(mTribeId, mLocalCallback);
        mHeaderView = View.inflate(this, R.layout.tribe_member_header_layout, null);
        mSearchView = (ImageView) mHeaderView.findViewById(R.id.search_iv);
        mSearchView.setOnClickListener(this);
        mAddTribeMemberView = (LinearLayout) mHeaderView.findViewById(R.id.add_tribe_member_layout);
        mAddTribeMemberView.setVisibility(View.GONE);
        mAddTribeMemberView.setOnClickListener(this);
        mAdapter = new TribeMemberColumnAdapter(this, mContactList, mTribeId);
        listView = (ListView) findViewById(R.id.listview);
        // The header is added before setAdapter, as older ListView versions require. It shifts
        // list positions by one, which onItemClick and onItemLongClick undo with
        // getHeaderViewsCount.
        listView.addHeaderView(mHeaderView);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        mTribeMemberManageView = (RelativeLayout) findViewById(R.id.tribe_member_manage_layout);
        mSetTribeManagerView = (TextView) findViewById(R.id.set_tribe_manager);
        mSetTribeManagerView.setOnClickListener(this);
        mCancelTribeManagerView = (TextView)findViewById(R.id.cancel_tribe_manager);
        mCancelTribeManagerView.setOnClickListener(this);
        mExpelTribeMemberView = (TextView)findViewById(R.id.expel_tribe_member);
        mExpelTribeMemberView.setOnClickListener(this);
        // initSearch hands the same mContactList to the filter, so search results follow later
        // reloads without rewiring.
        initSearch();
        initTribeChangeListener();
    }

    /**
     * Builds the title. Outside manage mode it reads "members (n)" with n taken from the loaded
     * list, for example 12 contacts gives "(12人)"; if the list is empty it falls back to the
     * tribe's stored member count. In manage mode it shows the manage-members text instead.
     */
    private void setTitleText(){
        mTitleText = (TextView) findViewById(R.id.title_text);
        if (!mIsManageMode) {
            StringBuilder builder = new StringBuilder(getResources().getString(R.string.tribe_member));
            if (mContactList != null && mContactList.size()>0) {
                builder.append("(" + mContactList.size() + "人)");
            } else {
                // getSingleTribe can return null before the tribe is known, and then the title
                // shows no count.
                ITribe tribe = mTribeManager.getSingleTribe(mTribeId);
                if (tribe != null) {
                    builder.append("(" + tribe.getMemberCount() + "人)");
                }
            }
            if (mTitleText != null) {
                mTitleText.setText(builder);
            }
        } else {
            mTitleText.setText(getResources().getString(R.string.manage_tribe_members));
        }
    }

    /**
     * Shows the title button only when the login user's idTag is 4 or 2, and rebinds its click
     * listener each time. A click flips mIsManageMode and calls back into this method, so the
     * button alternates between "manage" and "finish".
     */
    private void updateTitle() {
        TextView manageBut = (TextView) findViewById(R.id.title_button);
        if (mLoginUser == null || !(mLoginUser.getIdTag() == 4 || mLoginUser.getIdTag() == 2)) {
            manageBut.setVisibility(View.GONE);
        } else {
            manageBut.setBackgroundResource(0);
            manageBut.setVisibility(View.VISIBLE);
            if (!mIsManageMode) {
                manageBut.setText(getResources().getString(R.string.manage));
                manageBut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Entering manage mode reveals the "add member" header row and the
                        // adapter's check boxes.
                        mAddTribeMemberView.setVisibility(View.VISIBLE);
                        mAdapter.setShowCheckBox(true);
                        mAdapter.notifyDataSetChanged();
                        mIsManageMode = true;
                        setTitleText();
                        updateTitle();
                    }
                });
            } else {
                manageBut.setText(getResources().getString(R.string.finish));
                manageBut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Leaving manage mode hides the add row and the manage bar and turns check
                        // boxes off. The adapter's checked set is not cleared here.
                        mAddTribeMemberView.setVisibility(View.GONE);
                        hideTribeMemberManageView();
                        mAdapter.setShowCheckBox(false);
                        mAdapter.notifyDataSetChanged();
                        mIsManageMode = false;
                        setTitleText();
                        updateTitle();
                    }
                });
            }
        }
    }

    /**
     * Finds the current account's entry by lid in the loaded list. If none matches, mLoginUser
     * keeps its earlier value.
     */
    private void initLoginUser() {
        if (mContactList == null || mContactList.size() == 0)
            return;
        for (IContact c : mContactList) {
            if (c.getLid().equals(WangXinApi.getInstance().getAccount().getLid())) {
                mLoginUser = (IWxContact) c;
                break;
            }
        }
    }

    /**
     * Keeps mContactList in step with server-pushed tribe events for this tribe only; events for
     * other tribe ids are ignored. The listener is registered here and removed in onDestroy.
     */
    private void initTribeChangeListener() {
        mTribeChangeListener = new IYWTribeChangeListener() {
            @Override
            public void onInvite(YWTribe ywTribe, YWTribeMember member) {

            }

            @Override
            public void onUserJoin(YWTribe ywTribe, YWTribeMember member) {
                long id = ywTribe.getTribeId();
                if (id == mTribeId) {
                    // Each event member is converted into the contact form used by the list before
                    // being added, removed or swapped.
                    IContact c = mTribeManager.IYWContact2IWxContact(mTribeId, member);
                    mContactList.add(c);
                    refreshAdapter();
                    // A member who rejoins is dropped from mRemovedMembers, so the caller is not
                    // told they were removed.
                    if (mRemovedMembers.contains(c.getLid())) {
                        mRemovedMembers.remove(c.getLid());
                    }
                }
            }

            @Override
            public void onUserQuit(YWTribe ywTribe, YWTribeMember member) {
                long id = ywTribe.getTribeId();
                if (id == mTribeId) {
                    // The quitting member is matched to the login user through the app key's
                    // prefix (AccountInfoTools.getPrefix) plus user id. The login user gets a
                    // dialog; anyone else is removed from the list.
                    if (mAccount.getLid().equals(AccountInfoTools.getPrefix(member.getAppKey()) + member.getUserId())) {
                        // The login user's own quit is not removed from the list. A kick dialog is
                        // shown instead.
                        String string = "您已退出“" + ywTribe.getTribeName() + "”群";
                        TribeErrorToast.showKickDialog(TribeMemberActivity.this, string);
                    } else {
                        IWxContact c = mTribeManager.IYWContact2IWxContact(mTribeId, member);
                        // Removal relies on list equality between the freshly converted contact
                        // and the stored one.
                        mContactList.remove(c);
                        refreshAdapter();
                    }
                }
            }

            @Override
            public void onUserRemoved(YWTribe ywTribe, YWTribeMember member) {
                long id = ywTribe.getTribeId();
                if (id == mTribeId) {
                    // The mirror image of onUserQuit: other members are removed from the list,
                    // while the login user being removed gets a kick dialog.
                    if (!mAccount.getLid().equals(AccountInfoTools.getPrefix(member.getAppKey()) + member.getUserId())) {
                        IWxContact c = mTribeManager.IYWContact2IWxContact(mTribeId, member);
                        mContactList.remove(c);
                        refreshAdapter();
                    } else {
                        String string = "您已被请出“" + ywTribe.getTribeName() + "”群";
                        TribeErrorToast.showKickDialog(TribeMemberActivity.this, string);
                    }
                }
            }

            @Override
            public void onTribeDestroyed(YWTribe ywTribe) {
                long id = ywTribe.getTribeId();
                if (id == mTribeId) {
                    String string = "“" + ywTribe.getTribeName() + "”群已被解散";
                    TribeErrorToast.showKickDialog(TribeMemberActivity.this, string);
                }
            }

            @Override
            public void onTribeInfoUpdated(YWTribe ywTribe) {

            }

            @Override
            public void onTribeManagerChanged(YWTribe ywTribe, YWTribeMember member) {
                long id = ywTribe.getTribeId();
                if (id == mTribeId) {
                    // The updated member replaces the old entry, which is removed and added again
                    // at the end, so list order changes until the next full reload re-sorts it.
                    IContact newMemberContact = mTribeManager.IYWContact2IWxContact(mTribeId, member);
                    if (mContactList == null || mContactList.size() <= 0)
                        return;
                    for (IContact c : mContactList) {
                        if (c.getLid().equals(newMemberContact.getLid())) {
                            mContactList.remove(c);
                            mContactList.add(newMemberContact);
                            // The break is required, because the list was changed inside the
                            // for-each loop and continuing the iteration would throw
                            // ConcurrentModificationException.
                            break;
                        }
                    }
                    refreshAdapter();
					// When the event is about the login user, the new idTag is stored so
					// updateTitle can show or hide management.
					if (newMemberContact.getLid().equals(mLoginUser.getLid())) {
                        mLoginUser = (IWxContact)newMemberContact;
                        updateTitle();
                    }
                }
            }

            @Override
            public void onTribeRoleChanged(YWTribe ywTribe, YWTribeMember member) {
                long id = ywTribe.getTribeId();
                if (id == mTribeId) {
                    // Same replace-then-refresh steps as onTribeManagerChanged, used for other
                    // role changes.
                    IContact newMemberContact = mTribeManager.IYWContact2IWxContact(mTribeId, member);
                    if (mContactList == null || mContactList.size() <= 0)
                        return;
                    for (IContact c : mContactList) {
                        if (c.getLid().equals(newMemberContact.getLid())) {
                            mContactList.remove(c);
                            mContactList.add(newMemberContact);
                            break;
                        }
                    }
                    refreshAdapter();

                    if (newMemberContact.getLid().equals(mLoginUser.getLid())) {
                        mLoginUser = (IWxContact)newMemberContact;
                        updateTitle();
                    }
                }
            }

        };
        mTribeManager.addTribeListener(mTribeChangeListener);
    }

    /**
     * Posts the notify to mUIHandler's looper, so callers on any thread end up refreshing the
     * adapter on that thread.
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
        // Image or detail loading is left to the adapter and runs only once scrolling stops, not
        // during flings.
        if (scrollState == SCROLL_STATE_IDLE && mAdapter != null) {
            mAdapter.loadAsyncTask();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Keeps the running maximum. For example, visible counts of 8, 11 and 9 leave
        // maxVisibleCount at 11.
        maxVisibleCount = visibleItemCount > maxVisibleCount ? visibleItemCount : maxVisibleCount;
        if (mAdapter != null) {
            mAdapter.setMaxVisibleItem(maxVisibleCount);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IContact contact = null;
        // Search results have no header, so the position indexes mSearchContactList directly. Only
        // Contact entries are acted on, and choosing one closes the search overlay.
        if (parent == mSearchListView) {
            if (position >= 0 && position < mSearchContactList.size()) {
                ISearchable iSearchable = mSearchContactList.get(position);
                if (iSearchable != null &&  iSearchable instanceof Contact) {
                    contact = (IContact)iSearchable;
                    hideSearch();
                }
            }
        } else {
            // Removes the header offset. With one header, position 1 maps to mContactList index 0,
            // and a tap on the header (position 0) gives -1 and is ignored.
            int n = position - listView.getHeaderViewsCount();
            if (mContactList != null && n >= 0 && n < mContactList.size()) {
                contact = mContactList.get(n);
            }
        }
        // In manage mode a tap toggles selection and sets up the manage bar instead of opening a
        // profile.
        if (mIsManageMode) {
            IWxContact friend = (IWxContact)contact;
            if (contact != null) {
                int role = friend.getIdTag();
                // A true result is handled as clearing the selection: the selected member is
                // dropped and the bar is hidden.
                boolean isSelected = mAdapter.onItemClick(view, contact.getLid());
                mAdapter.notifyDataSetChanged();
                if (isSelected) {
                    mSelectedMember = null;
                    if (mIsManageViewShow) {
                        hideTribeMemberManageView();
                    }
                } else {
                    mSelectedMember = friend;
                    if (!mIsManageViewShow) {
                        mTribeMemberManageView.setVisibility(View.VISIBLE);
                        mIsManageViewShow = true;
                    }
                    // Permission table. All actions are greyed out when the target has tag 4, or
                    // when both users have tag 2. A tag-2 login user may only expel. Any other
                    // login user, in practice tag 4, may do all three.
                    if (role == 4 || (role == 2 && mLoginUser.getIdTag() == 2)) {
                        mSetTribeManagerView.setTextColor(getResources().getColor(R.color.third_grade_color));
                        mSetTribeManagerView.setClickable(false);
                        mCancelTribeManagerView.setTextColor(getResources().getColor(R.color.third_grade_color));
                        mCancelTribeManagerView.setClickable(false);
                        mExpelTribeMemberView.setTextColor(getResources().getColor(R.color.third_grade_color));
                        mExpelTribeMemberView.setClickable(false);
                    } else if (mLoginUser.getIdTag() == 2){
                        mSetTribeManagerView.setTextColor(getResources().getColor(R.color.third_grade_color));
                        mSetTribeManagerView.setClickable(false);
                        mCancelTribeManagerView.setTextColor(getResources().getColor(R.color.third_grade_color));
                        mCancelTribeManagerView.setClickable(false);
                        mExpelTribeMemberView.setTextColor(getResources().getColor(R.color.white));
                        mExpelTribeMemberView.setClickable(true);
                    } else {
                        mSetTribeManagerView.setTextColor(getResources().getColor(R.color.white));
                        mSetTribeManagerView.setClickable(true);
                        mCancelTribeManagerView.setTextColor(getResources().getColor(R.color.white));
                        mCancelTribeManagerView.setClickable(true);
                        mExpelTribeMemberView.setTextColor(getResources().getColor(R.color.white));
                        mExpelTribeMemberView.setClickable(true);
                    }
                    // Only one of the set and cancel buttons is shown, chosen by whether the
                    // target already has tag 2.
                    if (role == 2) {
                        mSetTribeManagerView.setVisibility(View.GONE);
                        mCancelTribeManagerView.setVisibility(View.VISIBLE);
                    } else {
                        mSetTribeManagerView.setVisibility(View.VISIBLE);
                        mCancelTribeManagerView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            if (contact != null) {
                // A tap on your own entry opens your profile settings instead of friend info.
                if (TextUtils.equals(contact.getLid(), mAccount.getLid())) {
                    Intent intent = new Intent(this, SettingProfileActivity.class);
                    startActivity(intent);
                } else {
                	// The light-service flag is forwarded as the third argument of
                	// startFriendInfo.
                	if(getIntent() != null
    						&& getIntent().hasExtra(FROM_LIGHT_SERVICE_CHATTING_GROUP)
    						&& getIntent().getBooleanExtra(FROM_LIGHT_SERVICE_CHATTING_GROUP, false)){
                		PresenterUtil.startFriendInfo(this, (IWxContact)contact, true);
                	}else{
                		PresenterUtil.startFriendInfo(this, (IWxContact)contact, false);
                	}
                	
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long press gives a quick menu only to tag-4 or tag-2 users. Otherwise it returns false
        // so the press is not consumed.
        if (mLoginUser != null && (mLoginUser.getIdTag() == 4 || mLoginUser.getIdTag() == 2)) {
            int n = position - listView.getHeaderViewsCount();
            if (mContactList != null && n >= 0 && n < mContactList.size()) {
                final IWxContact contact = (IWxContact) mContactList.get(n);
                if (contact != null) {
                    // Returning true consumes the press without a menu when the target is yourself
                    // or a tag-4 member, or when a tag-2 user presses another tag-2 member.
                    if (contact.getLid().equals(mLoginUser.getLid()) || contact.getIdTag() == 4) {
                        return true;
                    }
                    if (mLoginUser.getIdTag() == 2 && contact.getIdTag() == 2) return true;
                    final String[] labels;
                    // A tag-2 user gets only the expel entry. Others get the role change at index
                    // 0 and expel at index 1, with "set" or "cancel" chosen by the target's tag.
                    if (mLoginUser.getIdTag() == 2) {
                        labels = new String[] {getResources().getString(R.string.expel_tribe_member)};
                    } else {
                        labels = new String[2];
                        labels[1] = getResources().getString(R.string.expel_tribe_member);
                        if (2 == contact.getIdTag()) {
                            labels[0] = getResources().getString(R.string.cancel_tribe_manager);
                        } else {
                            labels[0] = getResources().getString(R.string.set_tribe_manager);
                        }
                    }
                    new WxAlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.manage_tribe_members))
                    .setItems(labels, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The choice is matched by label text, not index, because the array
                            // has one or two entries depending on the login user's tag.
                            if (labels[which].equals(getResources().getString(R.string.set_tribe_manager))) {
                                // Role value 2 makes the member a manager and 3 removes it, the
                                // same codes the manage bar buttons pass.
                                modifyTribeMemberRole(contact, 2);
                            } else if (labels[which].equals(getResources().getString(R.string.cancel_tribe_manager))) {
                                modifyTribeMemberRole(contact, 3);
                            } else if (labels[which].equals(getResources().getString(R.string.expel_tribe_member))) {
                                expelTribeMember(contact);
                            }
                        }
                    }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create()
                    .show();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends a role change for one member after checking the network. On success the local idTag
     * becomes 2 for role 2 and 0 for any other role, and the list and title are refreshed.
     */
    private void modifyTribeMemberRole(final IWxContact contact, final int role) {
        if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
            NotificationUtils.showToast(R.string.net_null, TribeMemberActivity.this);
            return;
        }
        baseShowProgressDialog();
        // Goes through the tribe manager of the API singleton's IM core account rather than
        // through mTribeManager.
        WangXinApi.getInstance().getIMKit().getIMCore().getWxAccount().getTribeManager().setMemberLevel(mTribeId, contact.getLid(), role, new IWxCallback() {
            @Override
            public void onSuccess(Object... arg0) {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // In manage mode the bar is hidden and check marks are cleared, so the
                        // next action needs a fresh selection.
                        if (mIsManageMode) {
                            hideTribeMemberManageView();
                            mAdapter.clearCheckedStatus();
                        }
                        if (role == 2) {
                            contact.setIdTag(2);
                        } else {
                            contact.setIdTag(0);
                        }
                        mAdapter.notifyDataSetChanged();
                        setTitleText();
                    }
                });
                // The dialog dismissal and the toast run in the callback directly, not inside the
                // posted runnable.
                baseDismissProgressDialog();
                NotificationUtils.showToast("设置管理员成功！", TribeMemberActivity.this);
            }

            @Override
            public void onProgress(int arg0) {

            }

            @Override
            public void onError(int arg0, String arg1) {
                baseDismissProgressDialog();
                TribeErrorToast.show(TribeMemberActivity.this, "设置群管理员", arg0);
            }
        });
    }

    /**
     * Expels one member by short user id after a network check. On success it removes the contact
     * from the shared list, refreshes the list and title, and records the lid for the back-press
     * result.
     */
    private void expelTribeMember(final IWxContact contact) {
        if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
            NotificationUtils.showToast(R.string.net_null, this);
            return;
        }

        baseShowProgressDialog();
        mTribeManager.expelMember(new IWxCallback() {

            @Override
            public void onSuccess(Object... arg0) {
                // Removed before the posted refresh, so the notify that follows sees the smaller
                // list and the title count drops by one.
                mContactList.remove(contact);
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsManageMode) {
                            hideTribeMemberManageView();
                            contact.setIdTag(2);
                        }
                        mAdapter.notifyDataSetChanged();
                        setTitleText();
                    }
                });
                baseDismissProgressDialog();
                String lid = contact.getLid();
                // Guarded so that repeated success callbacks or repeated expels do not add the
                // same lid twice to the returned list.
                if (!mRemovedMembers.contains(lid)) {
                    mRemovedMembers.add(lid);
                }
                NotificationUtils.showToast("移除群成员成功！", TribeMemberActivity.this);
            }

            @Override
            public void onProgress(int arg0) {

            }

            @Override
            public void onError(int arg0, String arg1) {
                baseDismissProgressDialog();
                TribeErrorToast.show(TribeMemberActivity.this, "移除群成员", arg0);
            }
        }, mTribeId, AccountUtils.getShortUserID(contact.getLid()));
    }

    /**
     * Unregisters the tribe listener so pushed events stop touching this activity's list after it
     * is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTribeManager != null) {
            mTribeManager.removeTribeListener(mTribeChangeListener);
        }
        baseDismissProgressDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reuses the same dialog across calls and shows nothing while the activity is finishing. The
     * last argument makes it cancelable, so the user can dismiss it before loading ends.
     */
    @Override
    public void onProcess() {
        if (!isFinishing()) {
            if (dialog == null) {
                dialog = ProgressDialog.show(this, getResources().getString(R.string.tribe),
                        getResources().getString(R.string.tribe_member_loading), false, true);
            } else {
                dialog.show();
            }
        }
    }

    /**
     * Safe to call repeatedly: it dismisses only a dialog that exists and is showing.
     */
    @Override
    public void finishProcess() {
        if (!isFinishing() && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_search:
                hideSearch();
                hideKeyBoard();
                break;
            case R.id.search_iv:
                // Scrolls the list to its top with the header pushed up by tabBarHeight, then
                // opens the search overlay with an empty query and the keyboard.
                listView.setSelectionFromTop(0, -tabBarHeight);
                mSearchContactsLayout.setVisibility(View.VISIBLE);
                mSearchText.setText("");
                mSearchText.requestFocus();
                mSearchContactsLayout.invalidate();
                mSearchAdapter.notifyDataSetChanged();
                mSearchView.setVisibility(View.GONE);
                showKeyBoard();
                break;
            // Opens friend selection for inviting to this tribe and passes the lids of current
            // members, presumably so they can be excluded there.
            case R.id.add_tribe_member_layout:
                Intent intent = new Intent(this, SelectFriendsActivity.class);
                BaseActivity.setMyAction(intent, "invite_to_jion_tribe");
                ArrayList<String> userIds = new ArrayList<String>();
                for (IContact contact : mContactList) {
                    if (contact != null) {
                        userIds.add(contact.getLid());
                    }
                }
                intent.putStringArrayListExtra("userIds", userIds);
                intent.putExtra("tribe_id", mTribeId);
                startActivity(intent);
                break;
            // The manage bar buttons act on mSelectedMember, which onItemClick set when the member
            // was tapped.
            case R.id.set_tribe_manager:
                modifyTribeMemberRole(mSelectedMember, 2);
                break;
            case R.id.cancel_tribe_manager:
                modifyTribeMemberRole(mSelectedMember, 3);
                break;
            case R.id.expel_tribe_member:
                expelTribeMember(mSelectedMember);
            default:
                break;
        }
    }
    
    /**
     * Converts 45dp to pixels with the display density. For example, density 2.0 gives 90 and 3.0
     * gives 135.
     */
    private void setTabBarHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        tabBarHeight = (int)(45 * getResources().getDisplayMetrics().density);
    }
    
    /**
     * Does nothing unless the bar is shown, so the visibility flag and the view stay matched.
     */
    private void hideTribeMemberManageView() {
        if (mIsManageViewShow) {
            mTribeMemberManageView.setVisibility(View.GONE);
            mIsManageViewShow = false;
        }
    }
    
    /**
     * Casts each contact to IWxContact into a new list. Null or empty input yields an empty list.
     */
    private List<IWxContact> IContactList2IWxContact(List<IContact> contacts) {
        List<IWxContact> wxContacts = new ArrayList<IWxContact>();
        if (contacts != null && contacts.size() > 0) {
            for (IContact contact : contacts) {
                wxContacts.add((IWxContact)contact);
            }
        }
        return wxContacts;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Wires the search box, cancel button and result list. The filter writes matches into
     * mSearchContactList and searches the shared mContactList.
     */
    @SuppressLint("NewApi")
    private void initSearch() {
        setTabBarHeight();
        mSearchText = (EditText) this.findViewById(R.id.search_key);
        mSearchText.addTextChangedListener(new MyTextWatcher());
        mCancelBtn = (Button) this.findViewById(R.id.cancel_search);
        mCancelBtn.setVisibility(View.VISIBLE);
        mCancelBtn.setOnClickListener(this);

        mSearchContactsLayout = this.findViewById(R.id.search_contacts_layout);
        mSearchContactsLayout.setOnClickListener(this);
        mSearchListView = (ListView)findViewById(R.id.search_contacts_listview);
        if (mAccount != null) {
            mSearchAdapter = new ContactsSearchAdapter(this, mSearchContactList);
            mSearchListView.setAdapter(mSearchAdapter);

            // setOverScrollMode exists only from API 9, hence the guard and the NewApi
            // suppression.
            if (Build.VERSION.SDK_INT >= 9) {
                mSearchListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }

            mSearchListView.setOnScrollListener(this);
            mSearchListView.setOnItemClickListener(this);
            // Any touch on the result list hides the keyboard. With an empty query it also closes
            // the overlay and consumes the touch, so the translucent backdrop acts as a dismiss
            // area.
            mSearchListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyBoard();
                    boolean isconsume = false;
                    if (TextUtils.isEmpty(mSearchText.getText().toString())) {
                        hideSearch();
                        isconsume = true;
                    }
                    return isconsume;
                }
            });
            List<IContact> total = mContactList;
            mFilter = new ContactsSearchFilter(mSearchContactList);
            // Raw cast: the IContact list is passed where the filter expects searchables.
            mFilter.addSearchList((List) total);

        }
    }
    
    /**
     * Restores the header search icon that opening search hid.
     */
    private void hideSearch() {
        mSearchContactsLayout.setVisibility(View.GONE);
        mSearchView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Shows the keyboard for the focused view. onClick requests focus on the search box just
     * before calling this.
     */
    private void showKeyBoard() {
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, 0);
        }
    }
    
    /**
     * Runs the filter on the current text. The results list is refreshed only in onFilterComplete,
     * after the filter has finished.
     */
    private void searchFriends() {
        if (mSearchText != null) {
            String nickStr = mSearchText.getText().toString();
            mFilter.filter(nickStr, new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int count) {
                    mSearchAdapter.notifyDataSetChangedWithAsyncLoad();
                }
            });
        }
    }
    
    /**
     * Re-filters on every edit, and switches the overlay to a half-transparent backdrop while the
     * query is empty and to a solid background once there is text.
     */
    private class MyTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable editable) {
            if (TextUtils.isEmpty(editable.toString())) {
                mSearchContactsLayout.setBackgroundColor(getResources().getColor(R.color.halftransparent));
            } else {
                mSearchContactsLayout.setBackgroundColor(getResources().getColor(R.color.common_bg_color));
            }
            searchFriends();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
