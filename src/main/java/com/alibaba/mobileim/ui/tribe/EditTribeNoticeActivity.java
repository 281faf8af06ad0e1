/*
 * Shows one tribe's bulletin as read-only rendered HTML, with smiley images, and lets any role
 * other than plain member switch the same field into an editor and save it. The title button's
 * click handler, the text watcher and setTribeNotice all read mIsEditMode, so one flag decides
 * whether the field is raw editable text or rendered spans. A save goes through modifyTribeInfo,
 * and its success callback posts the switch back to read mode onto the main thread. After a
 * successful save, leaving the screen returns the saved text as the result. A tribe listener is
 * registered in init and removed in onDestroy.
 */
package com.alibaba.mobileim.ui.tribe;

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

import com.alibaba.mobileim.tribeinfo.TribeErrorToast;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeRole;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;
import com.alibaba.mobileim.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.ui.chat.MsgContentOntouchListener;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.alibaba.mobileim.utility.NotificationUtils;

/**
 * 群公告
 *
 */
public class EditTribeNoticeActivity extends BaseActivity {

	private EditText mTribeNoticeView;
	private TextView mTitleText;
	private TextView mTitleButton;

	/**
	 * Bound to the main looper so the view updates after a save run on the UI thread, whatever
	 * thread the callback arrives on.
	 */
	private Handler mUIHandler;

	private ITribeManager mTribeManager;
	private IYWTribeChangeListener mTribeChangeListener;
	private ITribe mTribe;
	private long mTribeId;
    /**
     * The last bulletin shown or saved. The text watcher compares edits against it, and
     * onBackPressed returns it as the result.
     */
    private String mTribeBulletin;

	/**
	 * True from pressing the edit button until a save succeeds. It chooses what the title button
	 * does, whether the watcher changes that button, and whether setTribeNotice renders HTML.
	 */
	private boolean mIsEditMode;
	
	private InputMethodManager imm;
	
	/**
	 * Set once a save succeeds and never reset. After that, leaving the screen always returns the
	 * saved bulletin text as the result.
	 */
	private boolean mNoticeModified;
	
	/**
	 * Placeholder for notice images that have no smiley. It is built on first need and reused by
	 * every later lookup.
	 */
	private Drawable defaultDrawable;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_tribe_notice);
        mUIHandler = new Handler(Looper.getMainLooper());
        init();
    }

	/**
	 * With no account the activity finishes before any view is set up. Otherwise it loads the
	 * tribe for the "tribe_id" extra (0 if absent) before initView, which reads the tribe's role.
	 */
	private void init() {
		if(WangXinApi.getInstance().getAccount() == null) {
			finish();
		} else {
			mTribeManager = WangXinApi.getInstance().getAccount().getTribeManager();
			mTribeId = getIntent().getLongExtra("tribe_id", 0); 
			mTribe = mTribeManager.getSingleTribe(mTribeId);
	        mTribeBulletin = mTribe.getTribeBulletin();
	        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        initTribeChangeListener();
	        initView();
		}
    }

	private void initView() {
		TextView backButton = (TextView) findViewById(R.id.title_back);
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
			
		});
		
		mTitleText = (TextView) findViewById(R.id.title_text);
		mTitleText.setText(getResources().getString(R.string.tribe_announce));
		mTitleButton = (TextView) findViewById(R.id.title_button);
		// Plain members get no title button, so only other roles can ever enter edit mode.
		if (YWTribeRole.TRIBE_MEMBER.description.equals(mTribe.getRole())) {
			mTitleButton.setVisibility(View.GONE);
		} else {
			mTitleButton.setVisibility(View.VISIBLE);
			mTitleButton.setBackgroundResource(0);
			mTitleButton.setText(getResources().getString(R.string.edit));
			mTitleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					// The single button toggles between two actions: in edit mode it saves,
					// otherwise it opens the editor.
					if (mIsEditMode) {
						//保存公告内容
						View focusView = getCurrentFocus();  
						if(focusView != null){
							imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
						}
						
						//保存群公告
						if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
							NotificationUtils.showToast(R.string.net_null,EditTribeNoticeActivity.this);
						}else{
							baseShowProgressDialog();
							// The request carries the tribe id, an empty string and the current
							// field text.
							mTribeManager.modifyTribeInfo(
									new IWxCallback() {
										@Override
										public void onSuccess(Object... arg0) {
											NotificationUtils.showToast("修改群公告成功！", EditTribeNoticeActivity.this);
											mNoticeModified = true;
											mUIHandler.post( new Runnable() {
												@Override
												public void run() {
													mIsEditMode = false;
													mTribeNoticeView.setEnabled(false);
													mTribeNoticeView.setFocusable(false);
													mTribeNoticeView.setFocusableInTouchMode(false);
													mTitleButton.setText(getResources().getString(R.string.edit));
													// The saved text becomes the new baseline for the
													// watcher. Since edit mode is already off at this
													// point, setTribeNotice renders it as HTML instead
													// of raw text.
													mTribeBulletin = mTribeNoticeView.getText().toString();
													setTribeNotice(mTribeBulletin);
													baseDismissProgressDialog();
												}
											});
										}
										@Override
										public void onError(int code, String info) {
											TribeErrorToast.show(EditTribeNoticeActivity.this, "修改群公告", code);
											// On failure edit mode stays on and the text is kept,
											// so the user can press the button again.
											baseDismissProgressDialog();
										}
										
										@Override
										public void onProgress(int progress) {
										}
									},
									mTribeId, "", mTribeNoticeView.getText().toString());
						}
					} else {
						// 编辑公告模式
						mIsEditMode = true;
						mTitleButton.setText(getResources().getString(R.string.finish));
						// An empty bulletin clears both the text and the hint, so the editor
						// starts blank rather than showing the no-bulletin hint. In both branches
						// the watcher then sees text that is empty or equal to mTribeBulletin, so
						// Done starts disabled.
						if(TextUtils.isEmpty(mTribeBulletin)){//没有公告
							mTribeNoticeView.setText("");
							mTribeNoticeView.setHint("");
						}else{
							setTribeNotice(mTribeBulletin);
						}
						mTribeNoticeView.setFocusable(true);
						mTribeNoticeView.setFocusableInTouchMode(true);
						mTribeNoticeView.setEnabled(true);
						mTribeNoticeView.requestFocus();
						// Puts the cursor at the end. For example, a 12-character notice gets
						// selection 12, and an empty one gets 0.
						if(mTribeNoticeView.getText().toString().length() > 0){
							mTribeNoticeView.setSelection(mTribeNoticeView.getText().toString().length());
						}else{
							mTribeNoticeView.setSelection(0);
						}
						imm.showSoftInput(mTribeNoticeView, InputMethodManager.SHOW_FORCED);// 显示全键盘
					}
				}
			});
		}
        
		
		mTribeNoticeView = (EditText) findViewById(R.id.tribe_notice);
		// The field starts as a non-editable view. The link movement method and the touch listener
		// let links in the rendered text respond to touches.
		mTribeNoticeView.setEnabled(false);
		mTribeNoticeView.setFocusable(false);
		mTribeNoticeView.setFocusableInTouchMode(false);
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
				// Only while editing: Done is disabled and grayed when the text is empty or equals
				// mTribeBulletin. Typing and then deleting back to the saved text disables it
				// again. Outside edit mode the setText calls in setTribeNotice leave the button
				// alone.
				if(mIsEditMode){
					if(s.length() == 0 || s.toString().equals(mTribeBulletin)){
						// "完成"按钮不可点击
						mTitleButton.setClickable(false);
						mTitleButton.setTextColor(getResources().getColor(R.color.aliwx_text_color_gray));
					}else{
						// "完成"按钮可点击
						mTitleButton.setClickable(true);
						mTitleButton.setTextColor(getResources().getColor(R.color.dark_blue));
						
					}
				}
			}
		});
        // Initial render in read mode, because mIsEditMode starts false.
        setTribeNotice(mTribeBulletin);
	}

	/** 
     * 更新群公告的显示 
     * @param notice 公告的文本内容
     */  
	private void setTribeNotice(String notice) {
		// An empty notice only sets the hint and does not touch any text already in the field.
		if (TextUtils.isEmpty(notice)) {
			mTribeNoticeView.setHint(getResources().getString(R.string.tribe_bulletin_null));
		} else {

            // Raw text is set first. In edit mode it stays raw so the markup can be edited. In
            // read mode it is replaced by the rendered spans below.
            mTribeNoticeView.setText(notice);
			if(!mIsEditMode){
				
				// Each image source in the notice is looked up as a smiley id. A match is sized to
				// a smily_column_width square; a miss gets the shared default drawable with its
				// own width and height.
				Spanned spanned = Html.fromHtml(notice, new Html.ImageGetter() {
					@Override
					public Drawable getDrawable(String id) {
						Drawable d = null;
						d = IMSmilyCache.getInstance().getSmilyDrawable(EditTribeNoticeActivity.this, id);
						if (d != null) {
							int smilyColumnWidth = getResources().getDimensionPixelSize(R.dimen.smily_column_width);
							d.setBounds(0, 0, smilyColumnWidth, smilyColumnWidth);
						} else {
							//设置默认的drawable
							if(defaultDrawable == null){
								defaultDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.tribe_bulletin_default));
								defaultDrawable.setBounds(0, 0, 
										getResources().getDimensionPixelSize(R.dimen.tribe_bulletin_default_width),
										getResources().getDimensionPixelSize(R.dimen.tribe_bulletin_default_height)
										);
							}
							d = defaultDrawable;
						}						
						return d;
					}
				}, null);
				// The rendered text is applied only while the activity is not finishing.
				if(!isFinishing()){
					SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
					
					// One TextAppearanceSpan covers the whole rendered text, setting its size, its
					// normal colors and its link colors.
					builder.setSpan(
							new TextAppearanceSpan(null, 0, getResources().getDimensionPixelSize(R.dimen.font_second_grade),
							getResources().getColorStateList(R.color.right_sliding_small_text_color), getResources().getColorStateList(R.color.text_color_link)),
							0, (int) spanned.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	
		            mTribeNoticeView.setText(builder, TextView.BufferType.SPANNABLE);
	            }				
			}
		}
	}

	/**
	 * 注册群监听
	 */
	private void initTribeChangeListener(){
		// Each handler acts only on events for mTribeId. Being removed or the tribe being
		// destroyed shows a kick dialog. A role change to value 4 for the current account shows a
		// toast and closes the screen.
		mTribeChangeListener = new IYWTribeChangeListener() {
			
			@Override
			public void onUserRemoved(YWTribe tribe, YWTribeMember tribeMember) {
				if (tribe.getTribeId() == mTribeId) {
					String str = "您已被请出“" + tribe.getTribeName() + "”群";
					TribeErrorToast.showKickDialog(EditTribeNoticeActivity.this, str);
				}
			}
			
			@Override
			public void onUserQuit(YWTribe tribe, YWTribeMember tribeMember) {
			}
			
			@Override
			public void onUserJoin(YWTribe tribe, YWTribeMember tribeMember) {
			}
			
			@Override
			public void onTribeRoleChanged(YWTribe tribe, YWTribeMember tribeMember) {
                // The current account is matched by comparing its lid with the member's app-key
                // prefix joined to the member's user id.
                if (tribe.getTribeId() == mTribeId
                        && WangXinApi.getInstance().getAccount().getLid()
                        .equals(AccountInfoTools.getPrefix(tribeMember.getAppKey()) + tribeMember.getUserId()) && tribeMember.getTribeRole() == 4) {
					NotificationUtils.showToast("您已被取消管理员", EditTribeNoticeActivity.this);
					finish();
                }
			}
			
			@Override
			public void onTribeDestroyed(YWTribe tribe) {
				if (tribe.getTribeId() == mTribeId) {
					String str = "“" + tribe.getTribeName() + "”群已被解散";
					TribeErrorToast.showKickDialog(EditTribeNoticeActivity.this, str);
				}
			}
			
			@Override
			public void onTribeManagerChanged(YWTribe tribe, YWTribeMember member) {
			}
			
			@Override
			public void onTribeInfoUpdated(YWTribe tribe) {
			}
			
			@Override
			public void onInvite(YWTribe tribe, YWTribeMember member) {
			}
		};
		mTribeManager.addTribeListener(mTribeChangeListener);
	}
	
	@Override
	public void onBackPressed() {
		// A result is set only after a successful save, carrying mTribeBulletin under
		// "edit_tribe_notice". Otherwise no result is set here.
		if (mNoticeModified) {
			Intent data = new Intent();
			data.putExtra("edit_tribe_notice",
					mTribeBulletin);
			setResult(RESULT_OK, data);
		}
		super.onBackPressed();
		
		// 退出时隐藏键盘
		View focusView = getCurrentFocus();
		if (focusView != null) {
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
		baseDismissProgressDialog();
	}
	
	protected void onDestroy() {
    	super.onDestroy();
    	// mTribeManager stays null when init finished early for lack of an account, and in that
    	// case no listener was added.
    	if (mTribeManager != null) {
    		mTribeManager.removeTribeListener(mTribeChangeListener);
    	}
    	baseDismissProgressDialog();
	}
	
}
