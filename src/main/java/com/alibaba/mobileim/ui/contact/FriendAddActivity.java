/*
 * Offers a single contact search by account name, started from the title button, plus a link to
 * ContactsActivity. The search removes spaces, adds the account prefix and calls the contact
 * manager's searchContact behind a progress dialog. Its callback reaches handleResult, which posts
 * to the main-thread handler and either opens the friend info page or shows a not-found dialog.
 * Backing out while the progress dialog shows sets isStop, so a late not-found result shows
 * nothing, and every click also hides the soft keyboard.
 */
package com.alibaba.mobileim.ui.contact;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.contact.presenter.PresenterUtil;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.taobao.qui.component.CoAlertDialog;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class FriendAddActivity extends BaseActivity implements View.OnClickListener {

    private TextView searchButton;
    /**
     * Not-found dialog, built on the first failed search and reused afterwards.
     */
    private CoAlertDialog dialog;
    private EditText textView;//名称输入框
    private IContactManager mContactManager;
    /**
     * Created lazily by showProgress and reused for later searches.
     */
    private ProgressDialog mProgressView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!IMChannel.DEBUG){//debug模式添加联系人页面不需要统计
            setNeedTBS(true);
            createPage("WangXin_Search");
        }
        setContentView(R.layout.friend_add);
        init();
    }

    /**
     * Prefills the box from the searchWord extra and turns the title button into the search
     * button. With no logged-in account it finishes, leaving mContactManager unset.
     */
    private void init() {
        setTitle(R.string.search_friend);
        setBackListener();
        textView = (EditText) findViewById(R.id.search_key);
        Intent intent = getIntent();
        if (intent != null) {
            String searchWord = intent.getStringExtra("searchWord");
            if(!TextUtils.isEmpty(searchWord)){
                textView.setText(searchWord);
            }
        }
        searchButton = (TextView)findViewById(R.id.title_button);
        searchButton.setText(R.string.search);
        searchButton.setOnClickListener(this);
        searchButton.setVisibility(View.VISIBLE);
        findViewById(R.id.find_contact).setOnClickListener(this);
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        if(account == null){
            finish();
            return;
        }
        mContactManager = account.getContactManager();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_button) {//搜索
            String name = textView.getText().toString();
            if(!TextUtils.isEmpty(name)){//判空处理
                if(WangXinApi.getInstance().getNetWorkState().isNetWorkNull()){
                    NotificationUtils.showToast(R.string.net_null, this);
                }else{
                    // For example "ab c" becomes "abc" before the prefix is added; digit-only text
                    // is not treated specially here, so all input goes to contact search.
                    name=name.replace(" ", "");
                    name=AccountUtils.addCnhHupanPrefix(name);
                    // Cleared before each search so an earlier back-out does not hide this
                    // search's not-found dialog.
                    isStop=false;
                    showProgress();
                    mContactManager.searchContact(name, new IWxCallback() {
                        @Override
                        public void onSuccess(Object... arg0) {
                            // A null argument array or a first argument of another type is handled
                            // as not found, the same as onError.
                            if(arg0!=null&& arg0[0] instanceof IContact){
                                IWxContact contact = (IWxContact) arg0[0];
                                handleResult(contact);
                            }else{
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
                // The click statistic is recorded for any non-empty input, including when offline.
                TBS.Adv.ctrlClicked("按账号搜索", CT.Button, "点查找");
            }
        } else if (id == R.id.find_contact) {
            startActivity(new Intent(this, ContactsActivity.class));
        }
        // Runs after every click, whichever view was clicked, and hides the soft keyboard using
        // the focused view's window token.
        View view=getCurrentFocus();  
        if(view != null){
            ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE))  
            .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    private void showProgress() {
        // The dialog cannot be dismissed by touching outside it; onBackPressed dismisses it and
        // marks the search stopped.
        if (mProgressView == null) {
            mProgressView = new ProgressDialog(this);
            mProgressView.setMessage(getResources().getString(
                    R.string.search_friend_processing));
            mProgressView.setIndeterminate(true);
            mProgressView.setCancelable(true);
            mProgressView.setCanceledOnTouchOutside(false);
        }
        mProgressView.show();
    }
    private void cancelProgress() {
        if (mProgressView != null && mProgressView.isShowing()) {
            mProgressView.dismiss();
        }
    }

    private void handleResult(final IWxContact iWxContact) {
        // The callback may arrive off the UI thread, so the result is posted to the handler. A
        // finishing activity ignores it, and a null result after a back-out shows nothing.
        handler.post(new Runnable() {
            public void run() {
                if(isFinishing()){
                    return;
                }
                cancelProgress();
                if(iWxContact==null){
                    if(!isStop){
                        if(dialog==null){
                            dialog=new WxAlertDialog.Builder(FriendAddActivity.this).setTitle(R.string.search_friend_not_found)
                            .setMessage(R.string.search_friend_not_found_message)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    
                                }
                            }).create();
                        }
                        dialog.show();
                    }
                    
                }else{
                    PresenterUtil.startFriendInfo(FriendAddActivity.this, iWxContact);
                }
            }
            
        });
        
    }
    /**
     * Set by onBackPressed, cleared before each search, and read by handleResult on the main
     * thread.
     */
    private volatile  boolean isStop;
    /**
     * Created while the activity is constructed on the UI thread, so posted Runnables run on the
     * main looper.
     */
    private Handler handler=new Handler();
    @Override
    public void onBackPressed() {
        if (mProgressView != null && mProgressView.isShowing()) {
            mProgressView.dismiss();
            isStop=true;
        } else {
            finish();
        }
    }
}
