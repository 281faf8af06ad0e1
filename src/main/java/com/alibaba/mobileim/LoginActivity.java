/*
 * Drives the login screen. onCreate prepares the session and then calls init, which wires the
 * account and password fields, picks a starting account from the last-used preference or the
 * stored account list, and fills the fields. onClick handles the logo, the account arrow, login
 * and register. Its login branch rebuilds the current MySelf from the typed text, disconnects, and
 * then runs one of three paths: a version check, a token login, or a password login together with
 * an asynchronous MTOP login. Fields such as self, selfs, notify and the views are public so the
 * listener objects built with this activity can read and change them. Lifecycle callbacks recycle
 * bitmaps, hide or reshow the progress dialog, and show the kicked-off dialog, which is gated by
 * the static bShowRemark.
 */
package com.alibaba.mobileim;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.model.MySelf;
import com.alibaba.mobileim.mtop.MtopServiceManager;
import com.alibaba.mobileim.mtop.MtopServiceManager.LoginState;
import com.alibaba.mobileim.fundamental.widget.LoginRelativeLayout;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.List;
import java.util.Locale;

import unnamed.AccountAdapter;
import unnamed.AccountFormatter;
import unnamed.AccountItemClickListener;
import unnamed.AccountManager;
import unnamed.AccountTextWatcher;
import unnamed.AccountTouchListener;
import unnamed.ApiClient;
import unnamed.AppConfig;
import unnamed.AutoFillRunnable;
import com.alibaba.mobileim.utility.BitmapCache;
import unnamed.BitmapUtils;
import unnamed.ConnectionManager;
import unnamed.CurrentAccount;
import unnamed.DisconnectConfirmListener;
import unnamed.DisconnectKeyListener;
import unnamed.HideAnimationListener;
import unnamed.KeyBoardHideListener;
import unnamed.LoginCallback;
import unnamed.LoginInitListener;
import unnamed.LoginNotify;
import unnamed.MessengerAppHelper;
import unnamed.NetworkSelectListener;
import unnamed.PasswordKeyListener;
import unnamed.PasswordLoginNotify;
import unnamed.PasswordTouchListener;
import unnamed.RegisterPostRunnable;
import unnamed.SessionManager;
import unnamed.SettingPrefs;
import unnamed.ShowAnimationListener;
import unnamed.ThirdAppHelper;
import unnamed.TokenLoginNotify;
import unnamed.VersionCheckCallback;

/**
 * 登录页面
 */
public class LoginActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener {

    public static final String EXTRA_ACCOUNT = "extra_account";
    /**
     * Intent action that init checks last, clearing both fields and focusing the account field so
     * a new account can be typed.
     */
    public static final String ACTION_ADD_ACCOUNT = "action_add_account";
    
    /**
     * Set only in non-debug builds; it keeps the TBS page create, enter, leave and destroy calls
     * paired across the lifecycle methods.
     */
    private boolean needTBS = false;
    
    /**
     * Boolean result extra read in onActivityResult; when it is true the screen stays open with
     * the password cleared instead of finishing.
     */
    public static final String VERIFY_FAIL = "verify_fail";
    
    public EditText mAccount;
    public EditText mPassword;
    private Button mBtnLogin;
    public Button mBtnRegister;
    public Context context;

    public MySelf self;

    public ImageView lg;
    private Bitmap logo;
    /**
     * Loaded once from AccountManager.getAccountList in initAccountSelect. init falls back to its
     * first element, and refreshSelectView hides the arrow when it is null or empty.
     */
    public List selfs;// 登录账号列表

    public Drawable registerLine;
    private TextView netInfo;

    public Bitmap defaultHead;
    public BitmapCache headCache;

    public ListView accoutList;
    public View deleteClickView;
    private ImageView selectView;
    private AccountAdapter adapter;
    
    // 动画
    private Animation accountInAnim;
    private Animation logoInAnim;
    private Animation logoOutAnim;
    public View mainView;

    /**
     * Replaced on every login press in onClick; onPause dismisses its progress dialog and onResume
     * may show it again.
     */
    public LoginNotify notify;
    
    /**
     * onClick compares the typed password with this value using equals, so any other text, even an
     * empty field, takes the password-login path.
     */
    private static final String FAKE_PSW = "fake_pass_wx";

    /**
     * Counts version checks started by accounts containing ':'. The first such press runs
     * checkVersion and raises it to 1; every later press calls showError(37) instead.
     */
    private int tryTime;// 登录尝试次数

    /**
     * Only a positive count enables the drop-down arrow, the padding change and the account list.
     */
    private int accountCount;

    /**
     * Static, so it is shared by every instance in the process. showDisconnectDialog sets it just
     * before showing, and onResume skips the kicked-off dialog while it is true.
     */
    public static boolean bShowRemark = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingPrefs.setLoginFlag(SessionManager.getContext(), true);
        setContentView(R.layout.login);
        SessionManager.getInstance().prepare();
        SessionManager.getInstance().prepareUi();
        context = this;
        // Page tracking is created only outside debug builds; needTBS remembers this so onPause,
        // onResume and onDestroy make matching calls.
        if(!AppConfig.isDebug){
        	needTBS = true;
        	TBS.Page.create(getClass().getName(), "登录");
        }
        init();
        Log.d("kop", "LoinActivity onCreate");
    }

    private void init() {
        AccountManager.setAppContext(getApplicationContext());
        AccountManager.initAccounts(this, new LoginInitListener(this, false));
        logo = BitmapFactory.decodeResource(getResources(), R.drawable.login_logo);
        Bitmap head = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_default);
        // The default head is cut into a round bitmap whose radius is half its width (a
        // 96-pixel-wide image gives radius 48). The square source is recycled straight away
        // because only the round copy is kept, and onDestroy recycles that copy.
        defaultHead = BitmapUtils.toRoundBitmap(head, head.getWidth() / 2);
        head.recycle();
        headCache = BitmapCache.getInstance(1);
        lg = (ImageView) findViewById(R.id.logo);
        lg.setImageBitmap(logo);
        
        // Only debug builds show the network label and make the logo clickable, which is the only
        // way onClick's logo case can be reached.
        if(AppConfig.isDebug){
            netInfo = (TextView) findViewById(R.id.netinfo);
            netInfo.setVisibility(View.VISIBLE);
            initNetInfo(SettingPrefs.getNetworkType(this));
            lg.setOnClickListener(this);
        }
        
        mainView = findViewById(R.id.main);
        mAccount = (EditText) findViewById(R.id.account);
        mAccount.setOnFocusChangeListener(this);
        mAccount.setOnTouchListener(new AccountTouchListener(this));
        mAccount.addTextChangedListener(new AccountTextWatcher(this));
        
        mPassword = (EditText) findViewById(R.id.password);
        mPassword.setOnFocusChangeListener(this);
        mPassword.setOnTouchListener(new PasswordTouchListener(this));
        mPassword.setOnKeyListener(new PasswordKeyListener(this));
        mBtnLogin = (Button) findViewById(R.id.login);
        mBtnLogin.setOnClickListener(this);

        mBtnRegister = (Button) findViewById(R.id.register);
        mBtnRegister.setOnClickListener(this);
        mBtnRegister.post(new RegisterPostRunnable(this));
        
        String account = SettingPrefs.getLastAccount(this);
        // Returns null when the last-used name is not stored; the two checks below handle that
        // case.
        self = AccountManager.findAccount(this, account);
        accoutList = (ListView) findViewById(R.id.listview);
        // Must run before the fallback below, because this call is what loads selfs.
        initAccountSelect();

        // With no last-used account at all, the first stored account is taken. For example, an
        // empty preference and two stored accounts selects index 0.
        if(self == null && TextUtils.isEmpty(account)) {
            if(selfs != null && selfs.size() > 0) {
                self = (MySelf) selfs.get(0);
            }
        }
        
        // A last-used name that is not in the store still gets a fresh MySelf holding only that
        // name, with the bind-phone flag at -1, so the field can show it.
        if(self == null && !TextUtils.isEmpty(account)) {
            self = new MySelf();
            self.setAccount(account);
            self.setIsBindPhoneShow(-1);
        }

        initAccountInfo();
        // Runs after initAccountInfo, so the Taobao account is used only when no account was
        // filled above.
        initTBAccountInfo();

        if(!AppConfig.isDebug){
            MessengerAppHelper.onActivityCreate(this);
        }
        
        boolean fromThirdApp = ThirdAppHelper.isFromThirdApp(this);
        // An account passed in by a third app is formatted and overrides what initAccountInfo
        // filled. The password is emptied, so the token path cannot be taken.
        if(fromThirdApp){
            Bundle mBundle = getIntent().getBundleExtra("third_app_bundle");
            if(mBundle != null){
               String userId = mBundle.getString("userid");
               if(!TextUtils.isEmpty(userId)){
                   userId = AccountFormatter.format(userId);
                   mAccount.setText(userId);
                   mPassword.setText("");
               }
            }
        }
        
        // Checked after every other fill step, so adding an account always starts from empty
        // fields.
        if (ACTION_ADD_ACCOUNT.equals(getIntent().getAction())) {
            mAccount.setText("");
            mPassword.setText("");
            mAccount.requestFocus();
        }

        LoginRelativeLayout loginLayout = ((LoginRelativeLayout) findViewById(R.id.main_layout));
        loginLayout.setKeyBoardHide(new KeyBoardHideListener(this));
    }
    
    /**
     * 显示网络类型（外网还是内网）
     */
    public final void initNetInfo(int value) {
        // netInfo is assigned only in debug builds, so elsewhere this does nothing. Values other
        // than 0, 1 and 2 leave the current text unchanged.
        if (netInfo != null) {
            if (value == 0)
                netInfo.setText("外网");
            else if (value == 1)
                netInfo.setText("内网");
            else if (value == 2)
                netInfo.setText("预发");
        }
    }
    
    public void clearPasswordEditText(){
        mPassword.setText("");
    }

    /**
     * 账号选择初始化
     */
    private void initAccountSelect() {
        accountCount = AccountManager.getAccountCount(this);
        if (accountCount > 0) {
            deleteClickView = findViewById(R.id.delete_click);
            selectView = (ImageView) findViewById(R.id.select_account);
            selectView.setVisibility(View.VISIBLE);
            selectView.setImageResource(R.drawable.account_arrow_down);
            selectView.setOnClickListener(this);
            // The right padding is two safe margins plus the arrow size, so typed text stops
            // before the arrow overlaid on the field.
            mAccount.setPadding(getResources().getDimensionPixelSize(R.dimen.common_safe_margin), 0, 
                    getResources().getDimensionPixelSize(R.dimen.common_safe_margin)
                        + getResources().getDimensionPixelSize(R.dimen.common_safe_margin)
                        + getResources().getDimensionPixelSize(R.dimen.account_arrow_size), 0);
            // The list and adapter are built once; later calls keep the existing ones and the
            // click listener.
            if (selfs == null || adapter == null) {
                selfs = AccountManager.getAccountList(this);
                adapter = new AccountAdapter(this);
                accoutList.setAdapter(adapter);
                accoutList.setOnItemClickListener(new AccountItemClickListener(this));
            }
        }
    }

    public final void initAccountInfo() {
        if (self != null) {
            mAccount.setText(self.getAccount());
            mAccount.setSelection(mAccount.getText().length());// 光标移动到最后
            mPassword.requestFocus();
        } else {
            mAccount.setText(null);
        }
        // All four values must be present. Otherwise the password field is emptied, so onClick
        // cannot take the token branch.
        if (self != null && (self.getAccount() != null && self.getUserId() != null
                && self.getToken() != null && self.getUserName() != null)) {
            // FAKE_PSW stands in for a password when the stored account already has userId,
            // token and user name. It must match the check in onClick, which turns it into a token login.
            mPassword.setText(FAKE_PSW);
        } else {
            mPassword.setText("");
        }
        mPassword.setSelection(mPassword.getText().length());// 光标移动到最后
    }

    /**
     * 检查是否需要从淘系获取账号
     */
    private void initTBAccountInfo() {
        if (TextUtils.isEmpty(mAccount.getText())){
            String tbAccount = SettingPrefs.getTaobaoAccount(context);
            if (!TextUtils.isEmpty(tbAccount)) {
                mAccount.setText(tbAccount);
                mPassword.setText("");
                mPassword.requestFocus();
                // The AutoFillRunnable runs 200 ms later, after the Taobao account and focus above
                // are in place.
                new Handler().postDelayed(new AutoFillRunnable(this), 200);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; any other result code leaves the screen as it is.
        if (resultCode == RESULT_OK) {
            if (data != null && data.getBooleanExtra(VERIFY_FAIL, false)) {// 验证碼错误
                mPassword.setText("");
                mPassword.requestFocus();
            } else {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private AlertDialog dialog;
    private int count;// 击打3次logo后显示网络选择设置框

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.logo:
            // The first three clicks only raise count to 3, and every click after that shows the
            // network dialog. The dialog is built once and then reused.
            if (count > 2) {
                if (dialog == null) {
                    String[] items = { "外网", "内网", "预发" };
                    dialog = new AlertDialog.Builder(this).setTitle("设置网络")
                            .setItems(items, new NetworkSelectListener(this)).create();
                }
                dialog.show();
            } else {
                count++;
            }
            break;
        case R.id.select_account:
            TBS.Page.ctrlClicked("登录", CT.Button, "点击选择帐号箭头");
            if (accoutList != null) {
                if (accoutList.getVisibility() == View.VISIBLE) {
                    hideAccountSelect();
                } else {
                    showAccountSelect();
                }
            }
            break;
        case R.id.login:
            // Ignores presses made while the activity is finishing, so no login starts on a
            // closing screen.
            if (!(LoginActivity.this).isFinishing()) {
                // Lowercasing with the default locale means "Abc" and "abc" look up the same
                // stored account.
                account = mAccount.getText().toString().toLowerCase(
                        Locale.getDefault());
                password = mPassword.getText().toString();
                if (!TextUtils.isEmpty(account) && !AppConfig.isDebug) {
                	TBS.updateUserAccount(account);
            	}
                self = AccountManager.findAccount(this, account);
                // An unknown account gets a new MySelf with the bind-phone flag at -1, the same as
                // init does for an unstored name.
                if (self == null) {
                    self = new MySelf();
                    self.setIsBindPhoneShow(-1);
                }
                self.setAccount(account);
                self.setPassword(password);
                // The session holds this object before any login starts, so onBackPressed and
                // onResume later read its state.
                SessionManager.getInstance().setCurrentUser(self);
                // 此次登录之前首先断掉连接
                ConnectionManager.getInstance().disconnect();
                notify = new PasswordLoginNotify(this);
                // indexOf(":") > 0 needs at least one character before the colon. An account such
                // as "a:b" enters this branch, while ":b" (index 0) does not.
                if (account.indexOf(":") > 0) {
                    notify.launchProgress();
                    notify.setProgressShown(true);
                    if (tryTime == 0) {
                        ApiClient.getInstance().checkVersion(getResources().getString(R.string.ww_version_url),
                                new VersionCheckCallback(this, null));
                        tryTime++;
                    } else {
                        notify.showError(37);
                    }
                } else if (FAKE_PSW.equals(password)
                        && self.getUserId() != null
                        && self.getToken() != null
                        && self.getUserName() != null) {
                    TBS.Page.ctrlClicked("登录来源", CT.Button, "登录页面token登");
                    notify = new TokenLoginNotify(this);
                    self.login(this, notify, 1);
                    // If the stored account keeps an MTOP sid and ecode, that session is restored.
                    // Otherwise the MTOP login state is set to PasswordWrong.
                    if(self.getMtopSid() != null && self.getMtopEcode() != null){
                        //初始化服务器返回的mtop session
                        MtopServiceManager.getInstance().setSessionInfo(this, 
                                self.getMtopAutoToken(), self.getMtopSid(), self.getMtopEcode(), 
                                self.getMtopCheckCodeId(), self.getMtopCheckCodeUrl(), 
                                self.getMtopLoginState());
                    } else {
                        //密码错误
                        MtopServiceManager.getInstance().setLoginState(LoginState.PasswordWrong);
                    }

                } else {
                    // Passes the third-app bundle to the password notifier so the login result can
                    // carry it.
                    if (ThirdAppHelper.isFromThirdApp(this)) {
                        Bundle mBundle = getIntent().getBundleExtra("third_app_bundle");
                        notify.setThirdAppBundle(mBundle);
                    }
                    TBS.Page.ctrlClicked("登录来源", CT.Button, "登录页面密码登");
                    self.login(this, notify, 0);
                    
                    //调用MTOP接口，用于获取服务器端返回的session
                    String saveDir = getFilesDir().getAbsolutePath();
                    LoginCallback logincallback = new LoginCallback(this, self, null, false);
                    MtopServiceManager.getInstance().loginAsync(account, password, saveDir, null, logincallback);

                }
            }
            break;
        case R.id.register:
            TBS.Page.ctrlClicked("注册", CT.Button, "点注册");
            Intent intent = new Intent(context, RegisterActivity.class);
            context.startActivity(intent);
            break;
        }
        // Runs after every case, including ids that no case matches.
        hideKeyBoard();
    }

    /**
     * Hold the values read by the latest login press; they are set only in onClick.
     */
    private String password;
    private String account;
    private void hideKeyBoard() {
        // With no focused view there is no window token to use, so nothing is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both bitmaps are recycled here, so no view may draw them after destroy.
        if (logo != null) {
            logo.recycle();
        }

        if (adapter != null) {
            AccountAdapter.release(adapter);
        }
        if (defaultHead != null) {
            defaultHead.recycle();
        }

        if(needTBS){
        	TBS.Page.destroy(getClass().getName());
        }
        Log.d("kop", "LoinActivity Ondestroy");
    }

    @Override
    public void onBackPressed() {
        Log.d("kop", "onBackPressed");
        // Back first closes an open account list. Otherwise, with no user or an unsuccessful
        // login, the session is logged out locally, services stop and the process exits, so
        // super.onBackPressed is reached only after a successful login.
        if (accoutList != null && accoutList.getVisibility() == View.VISIBLE) {
            hideAccountSelect();
        } else {
            MySelf self = SessionManager.getInstance().getCurrentUser();
            if (self  == null || !self.isLoginSuccess()) {
                SessionManager.getInstance().logoutLocal();
                SessionManager.getInstance().stopServices();
                System.exit(0);
            }
            super.onBackPressed();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch on the activity closes the keyboard and the list. The event is consumed only
        // when showLogo had to bring the logo back.
        hideKeyBoard();
        hideAccountSelect();
        if (!showLogo()) {
            Log.d("debug", "ontouch");
            return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Acts only when the logo is GONE, animating the logo down and the main view down by the logo
     * height. Returns whether it started the animation.
     */
    public final boolean showLogo() {
        boolean showFlag = false;
        if (lg.getVisibility() == View.GONE) {
            initAnim();
            lg.setVisibility(View.VISIBLE);
            mainView.startAnimation(accountInAnim);
            lg.startAnimation(logoInAnim);
            showFlag = true;
        }
        return showFlag;
    }

    /**
     * Acts only when the logo is VISIBLE; the logo and the main view share the same upward
     * animation. Returns whether it started it.
     */
    public final boolean hideLogo() {
        boolean hideFlag = false;
        if (lg.getVisibility() == View.VISIBLE) {
            initAnim();
            lg.startAnimation(logoOutAnim);
            mainView.startAnimation(logoOutAnim);
            hideFlag = true;
        }
        return hideFlag;
    }

    /**
     * Built once, keyed on logoInAnim, using the logo height at the first call. A height of 120
     * gives out 0 to -120, in -120 to 0, and account 0 to 120. Logo moves take 400 ms and the
     * account move takes 380 ms.
     */
    private void initAnim() {
        if (logoInAnim == null) {
            int height = lg.getHeight();
            logoOutAnim = new TranslateAnimation(0, 0.0f, 0, -height);
            logoOutAnim.setDuration(400);
            logoOutAnim.setAnimationListener(new ShowAnimationListener(this));
            logoInAnim = new TranslateAnimation(0, 0.0f, -height, 0);
            logoInAnim.setDuration(400);
            logoInAnim.setAnimationListener(new HideAnimationListener(this));

            accountInAnim = new TranslateAnimation(0, 0.0f, 0, height);
            accountInAnim.setDuration(380);
        }
    }

    public final void showKeyBoard() {
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(v, 0);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // The progress dialog is dismissed here; onResume shows it again when the current user's
        // login state is 2.
        if (notify != null && notify.getProgressDialog() != null) {
            notify.getProgressDialog().dismiss();
        }
        if(needTBS){
        	TBS.Page.leave(getClass().getName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MySelf self = SessionManager.getInstance().getCurrentUser();
        // Login state 5 maps to dialog type 0 and state 6 to type 1. The "remark" intent extra
        // supplies the message, and nothing shows once bShowRemark is set.
        if(self != null && !bShowRemark){
            String remark = getIntent().getStringExtra("remark");
            if (self.getLoginState() == 5) {
                showDisconnectDialog(this, (byte)0, remark);
            } else if(self.getLoginState() == 6){
                showDisconnectDialog(this, (byte)1, remark);
            }
        }
        // Cleared on every resume, before the progress dialog and tracking steps.
        CurrentAccount.setCurrent(null);
        if(notify != null && notify.getProgressDialog() !=null){
            if(self != null && self.getLoginState() == 2){
                notify.getProgressDialog().show();
            }
        }
        if(needTBS){
        	TBS.Page.enter(getClass().getName());
        	MessengerAppHelper.onActivityResume(this);
        }

        // Hides the arrow if the account list has become empty since the last check.
        refreshSelectView();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
        case R.id.account:
            // Focusing the account field closes the drop-down, so the list and the keyboard do not
            // overlap.
            if (hasFocus) {
                hideAccountSelect();
                TBS.Page.ctrlClicked("登录", CT.Button, "用户名输入");
            }
            break;
        case R.id.password:
            if (hasFocus) {
                TBS.Page.ctrlClicked("登录", CT.Button, "密码输入");
            }
            break;
        }
    }

    private void showAccountSelect() {
        accoutList.setVisibility(View.VISIBLE);
        if (selectView != null) {
            selectView.setImageResource(R.drawable.account_arrow_up);
        }

        if (adapter != null) {
            // Each opening refreshes the rows through the adapter's asynchronous load.
            adapter.notifyDataSetChangedWithAsyncLoad();
        }
    }

    public final void hideAccountSelect() {
        if (accoutList != null) {
            accoutList.setVisibility(View.GONE);
        }
        if (selectView != null) {
            selectView.setImageResource(R.drawable.account_arrow_down);
        }
        refreshSelectView();
    }

    /**
     * Can only hide the arrow; initAccountSelect is what makes it visible.
     */
    private void refreshSelectView() {
        if (selectView != null) {
            if (selfs == null || selfs.size() == 0) {
                selectView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 其他地方登陆时显示 提示当前登陆被顶掉
     */
    public static void showDisconnectDialog(final Context context, byte type, String remark){
        // With a null context nothing is shown. An empty remark becomes the kick_off text for type
        // 0 and kick_off_by_sys for any other type.
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(remark)) {
            if (type == 0 ) {  
                remark = context.getResources().getString(R.string.kick_off);
            } else {                
                remark = context.getResources().getString(R.string.kick_off_by_sys);
            }
        }
        
        AlertDialog dialog = new AlertDialog.Builder(context)
                                    .setIcon(R.drawable.icon)
                                    .setTitle(R.string.kick_off_title)
                                    .setMessage(remark)
                                    .setPositiveButton(R.string.confirm, new DisconnectConfirmListener(context))
                                    .setOnKeyListener(new DisconnectKeyListener())
                                    .create();
        // The dialog can only be closed through its confirm button or its key listener, not by
        // touching outside it.
        dialog.setCanceledOnTouchOutside(false);
        if(!dialog.isShowing() && context != null){
            try {
                // The flag is set before show, so it stays true even if show throws and the
                // exception is caught here.
                bShowRemark = true;
                dialog.show();
            } catch (Exception e) {
            }
            
        }
    }
}
