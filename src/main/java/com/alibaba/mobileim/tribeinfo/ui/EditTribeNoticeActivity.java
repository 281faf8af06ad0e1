/*
 * Shows a tribe's notice and, for users whose role is not plain member, lets them edit and save
 * it. onCreate reads the user context and tribe id from the intent and loads the tribe from the
 * tribe service. initView then adds a title-bar action that toggles between read mode and edit
 * mode. Saving sends the text through modifyTribeInfo, and on success posts back to the main
 * thread to leave edit mode and redraw the notice. setTribeNotice renders the notice as HTML with
 * smiley images when not editing. A tribe listener registered in init and removed in onDestroy
 * reacts to removal, dissolution or role changes, and onBackPressed returns the saved text.
 */
package com.alibaba.mobileim.tribeinfo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobileim.TribeBaseActivity;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeRole;
import com.alibaba.mobileim.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.tribeinfo.TribeErrorToast;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.ui.chat.MsgContentOntouchListener;
import com.alibaba.sdk.android.tribe.R;
import com.taobao.qui.component.titlebar.CoTitleBar;
import com.taobao.qui.component.titlebar.TextAction;

public class EditTribeNoticeActivity extends TribeBaseActivity {

	private IYWTribeService mTribeService;
	private IYWTribeChangeListener mTribeChangeListener;
	private long mTribeId;
	private String mTribeBulletin;
	private YWTribe mTribe;
	private EditText mTribeNoticeView;
	private Drawable defaultDrawable;

	/**
	 * True while the notice is being edited; it decides whether the title action saves or enters
	 * edit mode, whether afterTextChanged toggles that action, and whether setTribeNotice renders
	 * HTML.
	 */
	private boolean mIsEditMode;
	/**
	 * Set once a save succeeds; onBackPressed reads it to decide whether to return a result.
	 */
	private boolean mNoticeModified;
	private InputMethodManager imm;
	/**
	 * Bound to the main looper so the save-success work runs on the main thread whatever thread
	 * invokes the callback.
	 */
	private Handler mUIHandler = new Handler(Looper.getMainLooper());
	private UserContext mUserContext;
	private CoTitleBar coTitleBar;
	private TextAction textAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tribe_notice);
		setTitleTheme();
		init();
	}
	
	private void init(){
		// Without a user context the activity closes and skips all setup, so mTribeService stays
		// null; onDestroy checks for that.
		mUserContext = getIntent().getParcelableExtra("user_context");
		if(mUserContext == null){
			finish();
		}else{
			mTribeService = getIMKit().getTribeService();
			mTribeId = getIntent().getLongExtra("tribe_id", 0);
			mTribe = mTribeService.getTribe(mTribeId);
			// mTribeBulletin holds the last saved notice; edits are compared against it, and it
			// changes only after a successful save.
			mTribeBulletin = mTribe.getTribeNotice();
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			initTribeChangeListener();
			initView();
		}
	}

	private void initView() {
		coTitleBar = (CoTitleBar) findViewById(R.id.cotitle);
		coTitleBar.setBackActionListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditTribeNoticeActivity.this.onBackPressed();
			}
		});
		coTitleBar.setTitle(getResources().getString(R.string.tribe_announce));
		// Roles are compared by description; plain members get no edit action, so for them the
		// notice stays read-only.
		if (YWTribeRole.TRIBE_MEMBER.description.equals(mTribe.getTribeRole().description)) {
			coTitleBar.hideAction(textAction);
		} else {
			textAction = new TextAction(R.string.edit);
			coTitleBar.addRightAction(textAction);
			textAction.setActionListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In edit mode the action means finish: hide the keyboard, then save unless
					// the network state reports no network.
					if(mIsEditMode){
						View currentFocusView = getCurrentFocus();
						if(currentFocusView != null){
							imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
						}
						// 完成
						if (YWChannel.getInstance().getNetWorkState().isNetWorkNull()){
							IMNotificationUtils.getInstance().showToast(R.string.aliwx_net_null,
									EditTribeNoticeActivity.this);
						}else{
							// The progress dialog is dismissed in both the success and error
							// callbacks, so it does not stay up after the request.
							baseShowProgressDialog();
							// The edited text is read when the action is clicked; on success the
							// view is read again to update mTribeBulletin.
							mTribeService.modifyTribeInfo(
						    		new IWxCallback(){
						    			@Override
						    			public void onSuccess(Object... result) {
						    				mNoticeModified = true;
						    				 // mIsEditMode is cleared before setTribeNotice so the
						    				 // saved text is rendered as HTML again.
						    				 mUIHandler.post(new Runnable() {
							     				public void run() {
							     					mIsEditMode = false;
													mTribeNoticeView.setEnabled(false);
													mTribeNoticeView.setFocusable(false);
													mTribeNoticeView.setFocusableInTouchMode(false);
													textAction.setText(getResources().getString(R.string.edit));
													mTribeBulletin = mTribeNoticeView.getText().toString();
													setTribeNotice(mTribeBulletin);
													baseDismissProgressDialog();
												}
											});
						    			}
		
						    			@Override
						    			public void onError(int errCode, String description) {
						    				 // On failure edit mode stays on, so the user can
						    				 // press finish again.
						    				 TribeErrorToast.show(EditTribeNoticeActivity.this,"修改群公告",errCode);
						    				 baseDismissProgressDialog();
						    			}
						    		
						    			@Override
								    	public void onProgress(int arg0){}
								    }
							,mTribeId, "", mTribeNoticeView.getText().toString());
						}
					}else{
						// mIsEditMode is set first so setTribeNotice below writes plain text
						// without HTML rendering.
						mIsEditMode = true;
						textAction.setText(getResources().getString(R.string.aliwx_finish));
						// An empty notice clears both the text and the empty-notice hint, so the
						// field starts blank.
						if(TextUtils.isEmpty(mTribeBulletin)){
							mTribeNoticeView.setText("");
							mTribeNoticeView.setHint("");
						}else{
							setTribeNotice(mTribeBulletin);
						}
						mTribeNoticeView.setFocusable(true);
						mTribeNoticeView.setFocusableInTouchMode(true);
						mTribeNoticeView.setEnabled(true);
						mTribeNoticeView.requestFocus();
						// The cursor goes to the end of existing text; for example, a 12-character
						// notice puts it at 12, and an empty field uses 0.
						if(mTribeNoticeView.getText().toString().length() > 0){
							mTribeNoticeView.setSelection(mTribeNoticeView.getText().toString().length());
						}else{
							mTribeNoticeView.setSelection(0);
						}
						imm.showSoftInput(mTribeNoticeView, InputMethodManager.SHOW_FORCED);
					}
				}
			});
		}
		
		mTribeNoticeView = (EditText) findViewById(R.id.tribe_notice);
		// The field starts read-only; only entering edit mode makes it focusable and enabled.
		mTribeNoticeView.setFocusable(false);
		mTribeNoticeView.setFocusableInTouchMode(false);
		// The movement method and touch listener let links in the rendered notice respond to taps
		// while it is read-only.
		mTribeNoticeView.setMovementMethod(LinkMovementMethod.getInstance());
		mTribeNoticeView.setOnTouchListener(new MsgContentOntouchListener());
		mTribeNoticeView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// In edit mode the finish action is disabled while the text is empty or equals the
				// saved notice. For example, with "abc" saved, typing "abcd" enables it and
				// deleting back to "abc" disables it again.
				if(mIsEditMode){
					if(s.length() == 0 || s.toString().equals(mTribeBulletin)){
						textAction.setEnabled(false);
					}else{
						 textAction.setEnabled(true);
					}
				}
			}
		});
		// Initial render, in read mode.
		setTribeNotice(mTribeBulletin);
	}

	private void setTribeNotice(String bulletin) {
		// An empty notice only sets the hint and leaves the current text as it is.
		if (TextUtils.isEmpty(bulletin)) {
			mTribeNoticeView.setHint(getResources().getString(R.string.tribe_bulletin_null));
		} else {
			// Plain text is set first; in read mode it is then replaced by the HTML-rendered
			// version.
			mTribeNoticeView.setText(bulletin);
			if(!mIsEditMode){
				Spanned spannedText = Html.fromHtml(bulletin, new Html.ImageGetter() {
				    @Override
				    public Drawable getDrawable(String source) {
				        // Each image source is looked up as a smiley and sized to a square of
				        // smily_column_width. Unknown sources fall back to one shared default
				        // image, created and sized on first use.
				        Drawable drawable = IMSmilyCache.getInstance().getSmilyDrawable(EditTribeNoticeActivity.this,source); // 通过图片地址获取图片
				        if (drawable != null) {
				        	int size = getResources().getDimensionPixelSize(R.dimen.smily_column_width);
							drawable.setBounds(0, 0, size, size);
						}else{
							if(defaultDrawable == null){
								 defaultDrawable = new BitmapDrawable(getResources(),BitmapFactory.decodeResource(
										getResources(), R.drawable.tribe_bulletin_default));
								 defaultDrawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.tribe_bulletin_default_width), getResources().getDimensionPixelSize(R.dimen.tribe_bulletin_default_height));
							}
							drawable = defaultDrawable;
						}
				        return drawable;
				    }
				}, null);
				// Skipped once the activity is finishing, so a closing screen is not updated.
				if(!isFinishing()){
						SpannableStringBuilder ssb = new SpannableStringBuilder(
								spannedText);
						// One span across the whole text applies the secondary font size, the text
						// color and the link color.
						TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(
								null,
								0,
								getResources()
										.getDimensionPixelSize(
												R.dimen.font_second_grade),
								getResources()
										.getColorStateList(
												R.color.right_sliding_small_text_color),
								getResources()
										.getColorStateList(
												R.color.text_color_link));
						ssb.setSpan(textAppearanceSpan, 0,
								spannedText.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mTribeNoticeView.setText(ssb,TextView.BufferType.SPANNABLE);
			    }
			}
		}
	}
	
	private void initTribeChangeListener() {
		mTribeChangeListener = new IYWTribeChangeListener() {
			@Override
			public void onUserJoin(YWTribe tribe, YWTribeMember user) {
			}

			@Override
			public void onUserQuit(YWTribe tribe, YWTribeMember user) {
			}

			@Override
			public void onInvite(YWTribe tribe, YWTribeMember inviter) {
			}

			@Override
			public void onUserRemoved(YWTribe tribe, YWTribeMember admin) {
				// Each handler compares the event's tribe id with mTribeId, so events for other
				// tribes are ignored.
				if (tribe.getTribeId() == mTribeId) {
					String content = "您已被请出“" + tribe.getTribeName() + "”群";
					TribeErrorToast.showKickDialog(EditTribeNoticeActivity.this,content);
				}
			}

			@Override
			public void onTribeDestroyed(YWTribe tribe) {
				if (tribe.getTribeId() == mTribeId) {
					String destroyContent = tribe.getTribeName() +"”群已被解散";
					TribeErrorToast.showKickDialog(EditTribeNoticeActivity.this,destroyContent);
				}
			}

			@Override
			public void onTribeManagerChanged(YWTribe tribe, YWTribeMember member) {
			}

			@Override
			public void onTribeRoleChanged(YWTribe tribe, YWTribeMember admin) {
				if (tribe.getTribeId() == mTribeId) {
					// The event concerns this user when the context's long id equals the member's
					// app-key prefix joined to its user id. When the member's role value is 4, the
					// tribe_manager_been_canceled toast is shown and the screen closes.
					if(mUserContext.getLongUserId().equals(AccountInfoTools.getPrefix(admin.getAppKey()) + admin.getUserId())){
						if(admin.getTribeRole() == 4){
							IMNotificationUtils.getInstance().showToast(R.string.tribe_manager_been_canceled, EditTribeNoticeActivity.this);
							finish();
						}
					}
				}
			}

			@Override
			public void onTribeInfoUpdated(YWTribe tribe) {
			}
		};
		// Registered here and removed in onDestroy.
		mTribeService.addTribeListener(mTribeChangeListener);
	}
	
	@Override
	public void onBackPressed() {
		// A result goes back only after at least one successful save. It carries the saved
		// bulletin.
		if(mNoticeModified){
			Intent resultIntent = new Intent();
			resultIntent.putExtra("edit_tribe_notice", mTribeBulletin);
			setResult(Activity.RESULT_OK, resultIntent);
		}
		// The result is set before this call, since super.onBackPressed finishes the activity.
		super.onBackPressed();
		// The keyboard is hidden and the progress dialog dismissed after the back handling.
		View currentFocusView = getCurrentFocus();
		if(currentFocusView != null){
			imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
		}
		baseDismissProgressDialog();
	}
	
	@Override  
    protected void onDestroy() {
        super.onDestroy();
        // the service is only set when init() did not finish early
        if (mTribeService != null) {
            mTribeService.removeTribeListener(mTribeChangeListener);
        }
        // Dismissed here as well, which covers exits that do not go through onBackPressed.
        baseDismissProgressDialog();
	}
}
