/*
 * Sends a friend request to one contact, either as a verification message or as an answer to the
 * contact's question, with the mode taken from getMyAction(). onCreate gets the current account
 * and closes the screen at once if there is none; otherwise init reads the question and contact
 * from the intent extras, fills the user header and sets the title button as the send button.
 * Clicking that button disables it and calls addContactVerifyReq, which passes the typed text to
 * the contact manager and reports back through the shared callback `result`. A status of 35 opens
 * CheckCodeActivity with request code 292, and an OK result from it sends the same request again.
 * A correct answer returns the contact's details to the caller with RESULT_OK.
 */
package com.alibaba.mobileim.ui.contact;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.ui.CheckCodeActivity;
import com.alibaba.mobileim.ui.common.AsyncLoadColumnViewTask;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.contact.view.IUserColumnView;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.NotificationUtils;

/**
 * 添加好友时发送验证信息，
 * 或回答对方设置的问题
 */
public class FriendAddAnswerActivity extends BaseActivity implements View.OnClickListener, IUserColumnView {
    /**
     * 对方设置的问题
     */
    private String question;
    /**
     * Read from the EXTRA_USER parcelable; when null, setUserView is skipped and the header stays
     * empty.
     */
    private IWxContact mContact;
    public static final String EXTRA_QUESTION = "question";
    public static final String EXTRA_USERID = "userId";
    public static final String EXTRA_USER = "user";
    private IWangXinAccount mAccount;
    private IContactManager contactManager;

    private EditText text;
    private TextView button;
    private ImageView headView, genderView;
    private TextView nameView;
    private TextView selfDescView;
    private Bitmap defaultBitmap;//默认头像

    /**
     * Chooses both what init shows (a hint or the question) and which WXAddContactType is sent;
     * any other value shows neither and sends nothing.
     */
    private String action;//action_verify表示需要验证，action_answer表示回答问题
    public static final String ACTION_SEND_VERIFY = "action_verify";
    public static final String ACTION_SEND_ANSWER = "action_answer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_add_answer);
        mAccount = WangXinApi.getInstance().getAccount();
        // The contact manager comes from this account, so without one init must not run.
        if(mAccount == null){
            finish();
        }else {
            init();
        }
    }

    private void init() {
        setBackListener();
        setTitle(getResources().getString(R.string.add_friend));
        setButtonListener(FriendAddAnswerActivity.this,getResources().getString(R.string.send));
        findViewById(R.id.title_button).setBackgroundDrawable(null);
        button = (TextView)findViewById(R.id.title_button);
        findViewById(R.id.user_item).setBackgroundDrawable(null);


        action = getMyAction();
        // The question text is only displayed in answer mode.
        question = getIntent().getStringExtra(EXTRA_QUESTION);
        mContact = getIntent().getParcelableExtra(EXTRA_USER);
        TextView needAnswer = (TextView) findViewById(R.id.need_answer);
        if(ACTION_SEND_VERIFY.equals(action)){
            needAnswer.setText(R.string.friends_add_verify_hint);
        }else if(ACTION_SEND_ANSWER.equals(action)){
            TextView questionText = (TextView) findViewById(R.id.question);
            questionText.setText(question);
            questionText.setVisibility(View.VISIBLE);
        }
        headView = (ImageView) findViewById(R.id.head);
        nameView = (TextView) findViewById(R.id.name);
        genderView = (ImageView) findViewById(R.id.gender);
        selfDescView = (TextView) findViewById(R.id.content);
        text = (EditText) findViewById(R.id.confirm_msg);
        // Touching the background hides the keyboard; returning false lets the touch carry on to
        // the views below.
        findViewById(R.id.mainLayout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideKeyBoard();
                return false;
            }
        });

        findViewById(R.id.user_column).setBackgroundDrawable(null);
        contactManager = mAccount.getContactManager();
        if(mContact != null){
            setUserView();
        }
    }

    private void setUserView() {
        if(mContact != null) {
            setContent(mContact.getSignatures());
            // Gender 1 maps to the male icon and 0 to the female icon; any other value passes 0,
            // which hides the icon in setGender.
            if(mContact.getGender() == 1){
                setGender(R.drawable.male);
            }
            else if(mContact.getGender() == 0){
                setGender(R.drawable.female);
            }else{
                setGender(0);
            }
            setName(mContact.getShowName());
            BitmapCache bitmapCache = BitmapCache.getInstance(4);
            Bitmap bitmap = bitmapCache.get(mContact.getAvatarPath());
            if(bitmap != null){
                setImage(bitmap);
            }else{
                //头像默认值
                if(defaultBitmap==null){
                    Bitmap rawBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.head_default);
                    defaultBitmap = ImageUtils.getCircleBitmap(rawBitmap, rawBitmap.getWidth() / 2);
                    rawBitmap.recycle();
                }
                // The default avatar stays on screen until the async task, given the cache and
                // this activity, has loaded the avatar path.
                setImage(defaultBitmap);
                AsyncLoadColumnViewTask task = new AsyncLoadColumnViewTask(bitmapCache, this, null, 2);
                task.execute(mContact.getAvatarPath());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(resultCode == RESULT_OK){
            // 292 is the request code used when the callback starts CheckCodeActivity for status
            // 35; on RESULT_OK the request is sent again with the text currently typed.
            if(requestCode == 292){	//验证码回调
                addContactVerifyReq();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Shared by both modes. In onSuccess an Integer in args[0] is a failure status; any other args
     * count as success.
     */
    IWxCallback result = new IWxCallback(){

        @Override
        public void onSuccess(Object... args) {
            // For example, args of (32) show the wrong-answer toast, while empty or null args take
            // the success branch.
            if(args != null && args.length >= 1 && args[0] instanceof Integer){
                int status = (Integer) args[0];
                switch (status) {
                    case 2://用户id不存在，即账号错误
                        NotificationUtils.showToast(R.string.IMADDCONTACTRESULT_NOID, FriendAddAnswerActivity.this);
                        break;
                    case 9://设置拒绝所有请求
                        NotificationUtils.showToast(R.string.IMADDCONTACTRESULT_DENYALL, FriendAddAnswerActivity.this);
                        break;
                    case 1://已经发过请求
                        NotificationUtils.showToast(R.string.send_verify_already, FriendAddAnswerActivity.this);
                        break;
                    case 32://回答问题错误
                        NotificationUtils.showToast(R.string.send_answer_wrong, FriendAddAnswerActivity.this);
                        break;
                    case 35://需要验证码
                        // Status 35 expects a String session id in args[1]; if it is null or
                        // empty, a server-value error is shown instead of the check-code screen.
                        String sessionId = (String) args[1];
                        if(!TextUtils.isEmpty(sessionId)) {
                            Intent intent = new Intent(FriendAddAnswerActivity.this, CheckCodeActivity.class);
                            intent.putExtra("sessionId", sessionId);
                            startActivityForResult(intent, 292);
                        }else{
                            NotificationUtils.showToast(R.string.server_value_error, FriendAddAnswerActivity.this);
                        }
                        break;
                    case 4://对方已经添加好友超过限制
                        NotificationUtils.showToast(R.string.add_user_execeed_limit, FriendAddAnswerActivity.this);
                        break;
                    case 3://本身已经添加好友超过限制
                        NotificationUtils.showToast(R.string.add_user_full, FriendAddAnswerActivity.this);
                        break;
                    default:
                        NotificationUtils.showToast(R.string.add_contact_failed, FriendAddAnswerActivity.this);
                        break;
                }
            }else {
                // In verify mode success just closes the screen; in answer mode it hands the
                // contact's getMd5Phone and getLid values, with isFriend set to 1, back to the
                // caller.
                if(ACTION_SEND_VERIFY.equals(action)){
                    NotificationUtils.showToast(R.string.send_verify_success, FriendAddAnswerActivity.this);
                    finish();
                }else{
                    NotificationUtils.showToast(R.string.right_answer, FriendAddAnswerActivity.this);
                    Intent intent = new Intent();
                    intent.putExtra("phoneNum", mContact.getMd5Phone());
                    intent.putExtra("userId", mContact.getLid());
                    intent.putExtra("isFriend", 1);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
            // Runs after every status, including the finish paths and case 35, so the button is
            // usable again on return from the check-code screen.
            button.setClickable(true);
        }

        @Override
        public void onProgress(int progress) {}

        @Override
        public void onError(int errCode, String errMsg) {
            // Error codes 1 and 8 both give the no-network toast, 2 gives the server-unconnected
            // toast, and any other code gives the generic failure toast.
            switch (errCode) {
                case 1:
                case 8:
                    NotificationUtils.showToast(R.string.net_null, FriendAddAnswerActivity.this);
                    break;
                case 2:
                    NotificationUtils.showToast(R.string.server_unconnected, FriendAddAnswerActivity.this);
                    break;
                default:
                    NotificationUtils.showToast(R.string.add_contact_failed, FriendAddAnswerActivity.this);
                    break;
            }
            button.setClickable(true);
        }
    };

    /**
     * 发送验证信息或问题答案
     */
    private void addContactVerifyReq() {
        // When there is no network no callback will come, so the button has to be re-enabled here.
        if(WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
            Toast.makeText(this, R.string.net_null, Toast.LENGTH_SHORT).show();
            button.setClickable(true);
        } else {
            // The same field carries the verification message in verify mode and the answer in
            // answer mode.
            String answer = text.getText().toString();
            if(ACTION_SEND_VERIFY.equals(action)){
                contactManager.addContact(mContact, answer, WXType.WXAddContactType.needVerify, result);
            }else if(ACTION_SEND_ANSWER.equals(action)) {
                contactManager.addContact(mContact, answer, WXType.WXAddContactType.answerQuestion, result);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_button:
                // Disabled to block repeated sends; it is turned back on by the callback or by the
                // offline branch of addContactVerifyReq.
                button.setClickable(false);
                addContactVerifyReq();
                break;
            default:
                break;
        }
    }

    @Override
    public void setImage(Bitmap bm) {
        headView.setImageBitmap(bm);
    }

    @Override
    public void setName(String name) {
        nameView.setText(name);
    }

    @Override
    public void setContent(String content) {
        selfDescView.setText(content);
    }

    @Override
    public void setGender(int gender) {
        // The argument is a drawable resource id; 0 or below hides the icon, and nothing here
        // makes it visible again.
        if(gender > 0) {
            genderView.setImageResource(gender);
        }else{
            genderView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the default avatar made in setUserView; the field is cleared so the bitmap is
        // never used after recycling.
        if(defaultBitmap!=null){
            defaultBitmap.recycle();
            defaultBitmap = null;
        }
    }
}
