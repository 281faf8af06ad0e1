/*
 * Lets the user look up a contact or a tribe by typed text, and offers shortcuts to create a
 * tribe, scan a code, open the robot market and show the user's own QR code. A search runs when
 * the search button is clicked or Enter is pressed: after spaces are removed, input made only of
 * digits goes to SearchTribeUtil as a tribe id, and anything else goes to the contact manager's
 * searchContact behind a progress dialog. The contact callback reaches handleResult, which posts
 * to the main-thread handler and either opens the friend info page or shows a not-found dialog.
 * The isStop flag, set when back dismisses the progress dialog, keeps that dialog from appearing
 * for an abandoned search. The activity registers with EventBus in onCreate and finishes itself
 * when a TribeCreatedEvent arrives.
 */
package com.alibaba.mobileim.ui.contact;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.eventbus.TribeCreatedEvent;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.tribeinfo.TribeInfoUtils;
import com.alibaba.mobileim.tribeinfo.ui.SearchTribeUtil;
import com.alibaba.mobileim.ui.chat.viewmanager.MyQrCodeView;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.contact.presenter.FindFriendPresenter;
import com.alibaba.mobileim.ui.contact.presenter.PresenterUtil;
import com.alibaba.mobileim.ui.contact.view.LsPopupWindow;
import com.alibaba.mobileim.ui.qrcodecard.ScanCodeActivity;
import com.alibaba.mobileim.ui.robot.RobotMarketActivity;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.qui.component.CoAlertDialog;

import de.greenrobot.event.EventBus;

/**
 * 好友搜索
 */
public class FindFriendActivity extends BaseActivity implements
        View.OnClickListener, SearchTribeUtil.SearchTribeProgress {

    private FindFriendPresenter presenter;
    private ImageView searchBtn;
    /**
     * Not-found dialog, built on the first failed search in handleResult and reused for later
     * ones.
     */
    private CoAlertDialog dialog;
    private EditText textView;// 名称输入框
    private IContactManager mContactManager;
    /**
     * Created lazily by showProgress and reused; hidden either by cancelProgress when a result
     * arrives or by onBackPressed.
     */
    private ProgressDialog mProgressView;
    private View search;
    private ImageView mMyQrCode;// 显示二维码
    private TextView mMyAccountLabel;// 用户账号说明
    private TextView mMyAccount;// 用户账号
    /**
     * Rebuilt on every QR-code icon click; onBackPressed checks it so back hides the popup before
     * closing the screen.
     */
    private LsPopupWindow mMyQrCodePopupWindow;
    /**
     * Read in init; if it is null the activity finishes at once, and onWindowFocusChanged checks
     * it before use.
     */
    private IWangXinAccount account;
    /**
     * Set to true when back dismisses the progress dialog and reset to false by showProgress;
     * handleResult skips the not-found dialog while it is true.
     */
    private volatile boolean isStop;
    /**
     * Created while the activity is constructed on the UI thread, so Runnables posted by
     * handleResult run on the main looper rather than on the callback's thread.
     */
    private Handler handler = new Handler();
    /**
     * Guards onWindowFocusChanged so the account text is rewritten with a line break at most once.
     */
    private volatile boolean isResetText = false;// 账号是否已换行显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive TribeCreatedEvent; onDestroy undoes it.
        EventBus.getDefault().register(this);
        if (!IMChannel.DEBUG) {// debug模式添加联系人页面不需要统计
            setNeedTBS(true);
            createPage("AddFriend");
        }
        setContentView(R.layout.find_friend);
        presenter = new FindFriendPresenter(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus stops delivering events to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Attaches all click and key listeners and fills the search box from the optional searchWord
     * extra, then sets up the account text and the QR-code touch area. With no logged-in account
     * it finishes early, leaving mContactManager and the account views unset.
     */
    private void init() {
        setTitle(R.string.add_friend_or_tribe);
        setBackListener();
        View robot = findViewById(R.id.find_robot);
        robot.setOnClickListener(this);
        // 如果是阿里员工
        if (WangXinApi.getInstance().getAccount() != null && WangXinApi.getInstance().getAccount().isAliEmployee()) {
            robot.setVisibility(View.GONE);
            findViewById(R.id.robot_divider).setVisibility(View.GONE);
        }
        search = findViewById(R.id.search);
        search.setOnClickListener(this);
        findViewById(R.id.create_tribe).setOnClickListener(this);
        findViewById(R.id.sweep).setOnClickListener(this);
        searchBtn = (ImageView)findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(this);
        // Stays disabled until the text watcher sees at least one character; a searchWord extra
        // set below also fires the watcher and so enables it.
        searchBtn.setEnabled(false);
        textView = (EditText) findViewById(R.id.search_keyword);
        textView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    searchBtn.setEnabled(true);
                } else {
                    searchBtn.setEnabled(false);
                }

            }
        });
        textView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events are inspected: Enter runs a search, and Back goes through
                // onBackPressed so a running search or open popup is closed first. Other keys
                // return false so the EditText still handles typing.
                boolean result = true;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        search();
                        result = true;
                    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                        result = true;
                        onBackPressed();
                    } else {
                        result = false;
                    }
                }
                return result;

            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            // A caller may prefill the query through this extra; a missing or empty value leaves
            // the box blank.
            String searchWord = intent.getStringExtra("searchWord");
            if (!TextUtils.isEmpty(searchWord)) {
                textView.setText(searchWord);
            }
        }

        account = WangXinApi.getInstance().getAccount();
        if (account == null) {
            finish();
            return;
        }

        mContactManager = account.getContactManager();

        mMyAccountLabel = (TextView) findViewById(R.id.my_account_label);
        mMyAccount = (TextView) findViewById(R.id.my_account);
        // Ids longer than 25 characters get the separate label view above them; shorter ones are
        // shown on one line as label text followed by the id.
        String userId = AccountUtils.getShortUserID(account.getUserId());
        if (!TextUtils.isEmpty(userId) && userId.length() > 25) {
            mMyAccountLabel.setVisibility(View.VISIBLE);
            mMyAccountLabel.setText(R.string.my_account);
            mMyAccount.setText(AccountUtils.getShortUserID(account.getUserId()));
        } else {
            mMyAccountLabel.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMyAccount
                    .getLayoutParams();
            // With the label hidden, the account view gets a 10dp top margin instead.
            params.topMargin = DensityUtil.dip2px(this, 10.0f);
            mMyAccount.setLayoutParams(params);
            mMyAccount
                    .setText(getResources().getString(R.string.my_account) + AccountUtils.getShortUserID(account.getUserId()));
        }
        mMyQrCode = (ImageView) findViewById(R.id.my_qrcode);
        mMyQrCode.setOnClickListener(this);
        final Rect mQrCodeViewRect = new Rect();
        // Posted so the hit rect is read after layout, when the icon has real bounds; read too
        // early it would be empty.
        mMyQrCode.post(new Runnable() {
            public void run() {
                // 计算出预期点击的范围（主要是扩大该范围）
                mMyQrCode.getHitRect(mQrCodeViewRect);
                // Enlarges the touch area by 40px on the left, top and bottom and 80px on the
                // right; a 48x48 icon at (100,100) becomes the 168x128 region from (60,60) to
                // (228,188).
                mQrCodeViewRect.left -= 40;
                mQrCodeViewRect.right += 80;
                mQrCodeViewRect.top -= 40;
                mQrCodeViewRect.bottom += 40;
                ((View) mMyQrCode.getParent()).setTouchDelegate(new TouchDelegate(
                        mQrCodeViewRect, mMyQrCode));
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 二维码图标靠近屏幕右边缘时，账号换行显示
        if (mMyQrCode != null
                && mMyAccount != null
                && account != null
                && !isResetText
                && mMyQrCode.getRight() > DensityUtil.getScreenWidth() - 20) {
            mMyAccount.setText(getResources().getString(R.string.my_account) + "\n"
                    + AccountUtils.getShortUserID(account.getUserId()));
            isResetText = true;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_btn) {
            UTWrapper.controlClick("AddFriend", "Search");
            search();
        } else if (id == R.id.my_qrcode) {
            showMyQrCodePopupWindow();
            UTWrapper.controlClick("AddFriend", "添加页的二维码icon点击次数");
        } else if (id == R.id.create_tribe) {
            // Employees get the dialog-based tribe creation; everyone else goes straight to
            // creating a chatting tribe. onEventMainThread closes this screen when a
            // TribeCreatedEvent arrives.
            if(WangXinApi.getInstance().getAccount().isAliEmployee()){
                TribeInfoUtils.showCreateTribeDialog(this, false, null,
                        WangXinApi.getInstance().getIMKit().getUserContext());
            } else {
                TribeInfoUtils.showCreateTribe(this , false , null  ,WangXinApi.getInstance().getIMKit().getUserContext(),YWTribeType.CHATTING_TRIBE.type);
            }
        } else if (id == R.id.sweep) {
            if(!IMChannel.DEBUG){
                UTWrapper.controlClick("AddFriend", "Scan");
            }
            Intent intent = new Intent(this, ScanCodeActivity.class);
            startActivity(intent);
        } else if (id == R.id.find_robot) {
            Intent robotIntent = new Intent(this, RobotMarketActivity.class);
            // The robot market receives the current user context under the user_context extra.
            robotIntent.putExtra("user_context",WangXinApi.getInstance().getIMKit().getUserContext());
            startActivity(robotIntent);
        }
    }

    /**
     * Does nothing when the box is empty and shows a toast when there is no network. Otherwise it
     * removes spaces and routes digit-only text to the tribe lookup and all other text to contact
     * search. The click statistic is recorded for any non-empty input, even when offline.
     */
    private void search() {
        String name = textView.getText().toString();
        if (!TextUtils.isEmpty(name)) {
            if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
                NotificationUtils.showToast(R.string.net_null, this);
            } else {
                // Removing spaces can leave nothing, e.g. "   " becomes "", which fails the digit
                // test and is sent to contact search.
                name = name.replace(" ", "");
                // For example "123 456" becomes "123456" and is looked up as tribe 123456, while
                // "abc12" goes to contact search.
                if(!TextUtils.isEmpty(name) && name.matches("^[0-9]+$")){
                    try {
                        // Digit strings beyond the long range, such as twenty nines, throw
                        // NumberFormatException and are reported as tribe not found.
                        long tribeId = Long.valueOf(name);
                        IYWTribeService tribeService = WangXinApi.getInstance().getIMKit().getTribeService();
                        boolean isAliEmployeeCanInvite = false;
                        if (WangXinApi.getInstance().getAccount().isAliEmployee()) {
                            // Only employees read the preference for always inviting members;
                            // everyone else passes false.
                            isAliEmployeeCanInvite = PrefsTools.getBooleanPrefs(SysUtil.getApplication(), "AlirenCanAlwaysInviteMembersToTribe");
                        }
                        // This activity is passed twice: once as the context and once as the
                        // SearchTribeProgress whose showProgress and cancelProgress are
                        // implemented below.
                        SearchTribeUtil.searchTribe(this , this , tribeService, tribeId, WangXinApi.getInstance().getIMKit().getUserContext() , isAliEmployeeCanInvite);
                    }catch (NumberFormatException e){
                        NotificationUtils.showToast(R.string.search_tribe_not_found_message, this);
                    }
                } else {
                    // Contact ids get the account prefix from AccountUtils before the lookup.
                    name = AccountUtils.addCnhHupanPrefix(name);
                    showProgress();
                    mContactManager.searchContact(name, new IWxCallback() {
                        @Override
                        public void onSuccess(Object... arg0) {
                            // A contact is found only when the first argument is an IWxContact; a
                            // null array, another type, or onError all lead to the not-found path.
                            if (arg0 != null && arg0[0] instanceof IWxContact) {
                                IWxContact contact = (IWxContact) arg0[0];
                                handleResult(contact);
                            } else {
                                handleResult(null);
                            }
                        }

                        @Override
                        public void onError(int arg0, String arg1) {
                            handleResult(null);

                        }

                        @Override
                        public void onProgress(int arg0) {
                        }
                    });
                }

            }
            UTWrapper.controlClick("AddFriend", "按账号搜索");
        }

    }

    /**
     * Converts dp to pixels by the display density, rounding to the nearest pixel; e.g. 10dp at
     * density 2.75 gives 27.5 + 0.5 = 28px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void showMyQrCodePopupWindow() {
        // A new popup is built on each click and replaces the old reference; MyQrCodeView fills
        // its content when the popup initializes its view.
        mMyQrCodePopupWindow = new LsPopupWindow(this);
        mMyQrCodePopupWindow.setPopupWindowWidth(R.dimen.my_qrcode_width);
        mMyQrCodePopupWindow.initView(mMyQrCode,
                R.layout.login_account_qrcode,
                R.dimen.my_qrcode_height,
                new LsPopupWindow.ViewInit() {
                    @Override
                    public void initView(View contentView) {
                        MyQrCodeView contentViewController = new MyQrCodeView(
                                FindFriendActivity.this, contentView);
                        contentViewController.initView();
                    }
                });
        mMyQrCodePopupWindow.showPopUpWindow(Gravity.CENTER, 0, 0);
    }

    @Override
    public void showProgress() {
        if (mProgressView == null) {
            mProgressView = new ProgressDialog(this);
            mProgressView.setMessage(getResources().getString(
                    R.string.search_friend_processing));
            mProgressView.setIndeterminate(true);
            mProgressView.setCancelable(true);
            mProgressView.setCanceledOnTouchOutside(false);
        }
        isStop = false;
        mProgressView.show();
    }

    @Override
    public void cancelProgress() {
        // Does nothing when the dialog was never created or is already hidden.
        if (mProgressView != null && mProgressView.isShowing()) {
            mProgressView.dismiss();
        }
    }

    /**
     * The search callback may run off the UI thread, so the work is posted to the handler. A
     * result that arrives while the activity is finishing is ignored, so no dialog or new screen
     * opens from a closing window.
     */
    private void handleResult(final IWxContact iWxContact) {
        handler.post(new Runnable() {
            public void run() {
                if(isFinishing()){
                    return;
                }
                cancelProgress();
                if (iWxContact == null) {
                    // A null result after the user backed out is dropped without a message.
                    if (!isStop) {
                        if (dialog == null) {
                            dialog = new WxAlertDialog.Builder(
                                    FindFriendActivity.this)
                                    .setTitle(
                                            R.string.search_friend_not_found)
                                    .setMessage(
                                            R.string.search_friend_not_found_message)
                                    .setPositiveButton(
                                            R.string.confirm,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface arg0,
                                                        int arg1) {
                                                }
                                            }).create();
                        }
                        dialog.show();
                    }
                } else {
                    // A found contact opens its friend info page through PresenterUtil.
                    PresenterUtil.startFriendInfo(FindFriendActivity.this,
                            iWxContact);
                }
            }

        });

    }

    @Override
    public void onBackPressed() {
        if (mProgressView != null && mProgressView.isShowing()) {
            mProgressView.dismiss();
            isStop = true;
        } else if(mMyQrCodePopupWindow != null && mMyQrCodePopupWindow.isShowing()){
            mMyQrCodePopupWindow.hidePopUpWindow();
        } else {
            finish();
        }
    }

    /**
     * EventBus calls this on the main thread for each TribeCreatedEvent while the activity is
     * registered, and it closes this screen.
     */
    public void onEventMainThread(TribeCreatedEvent event) {
        finish();
    }
}
