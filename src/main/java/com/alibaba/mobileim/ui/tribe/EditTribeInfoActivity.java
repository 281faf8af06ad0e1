/*
 * Edits one text value of an existing tribe: either the user's nick in the tribe or the tribe
 * name, chosen by the "tribe_op" extra. The tribe id comes from the intent; if the tribe manager
 * has no such tribe, the screen finishes before any view is set up. updateView sets the original
 * text, length limit and title, and a text watcher enables saving only when the text is non-empty
 * and differs from the original. A successful save returns the new value as a result keyed by the
 * operation and finishes. A tribe listener, registered in init and removed in onDestroy, reacts
 * when the user is removed, the tribe is dissolved, or the user's role changes.
 */
package com.alibaba.mobileim.ui.tribe;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobileim.tribeinfo.TribeErrorToast;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;
import com.alibaba.mobileim.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.NotificationUtils;

public class EditTribeInfoActivity extends BaseActivity {
	private long mTribeId;
	private String mTribeOp;
	/**
	 * Original value of the field, compared with the typed text to decide whether saving is
	 * allowed.
	 */
	private String mEditInfo;
	/**
	 * Character limit for the field: 20 for the tribe name and 15 for the nick, set in updateView.
	 */
	private int mMaxCount = 20;

	private EditText mTribeInfo;
	private TextView mCount;

	private TextView mTitleText;
	private TextView mTitleButton;
	private ITribeManager mTribeManager;
	private ITribe mTribe;
	private IYWTribeChangeListener mTribeChangeListener;
	private String mMyNick;
	private String mTribeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tribe_nick);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		// Defaults to 0 when the extra is missing; the lookup below then decides whether the
		// screen continues.
		mTribeId = intent.getLongExtra("tribe_id", 0);
		mTribeOp = intent.getStringExtra("tribe_op");
		mMyNick = intent.getStringExtra("tribe_my_nick");
		mTribeManager = WangXinApi.getInstance().getAccount().getTribeManager();
		mTribe = mTribeManager.getSingleTribe(mTribeId);
		if (mTribe == null)
			finish();
		else {
			// The listener is registered only when the tribe exists, and that order lets onDestroy
			// remove it.
			initTribeChangeListener();
			initView();
		}
	}

	private void initView() {
		initTitle();
		mTribeInfo = (EditText) findViewById(R.id.tribe_name);
		mCount = (TextView) findViewById(R.id.count);
		mTribeInfo.addTextChangedListener(new TextWatcher() {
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
				if (s.length() != 0 && !s.toString().equals(mEditInfo)) {
					mTitleButton.setClickable(true);
					mTitleButton.setTextColor(getResources().getColor(
							R.color.common_text_color));
				} else {
					mTitleButton.setClickable(false);
					mTitleButton.setTextColor(getResources().getColor(
							R.color.aliwx_text_color_gray));
				}

				// Remaining characters, clamped at 0. Example: a nick limit of 15 with 12
				// characters typed shows 3.
				int count = mMaxCount - s.length();
				if (count < 0)
					count = 0;
				mCount.setText(String.valueOf(count));
			}
		});
		updateView();
	}

	private void initTitle() {
		((TextView) findViewById(R.id.title_back))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mTitleText = ((TextView) findViewById(R.id.title_text));
		mTitleButton = ((TextView) findViewById(R.id.title_button));
		mTitleButton.setVisibility(View.VISIBLE);
		mTitleButton.setBackgroundResource(0);
		mTitleButton.setText(getResources().getString(R.string.save));
		// Saving starts disabled until the watcher sees changed, non-empty text; greyed text marks
		// the disabled state.
		mTitleButton.setClickable(false);
		mTitleButton.setTextColor(getResources().getColor(R.color.color_gray_03));
		mTitleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no network the request is not sent and the progress dialog is not shown.
				if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
					NotificationUtils.showToast(R.string.net_null,
							EditTribeInfoActivity.this);
					return;
				}
				baseShowProgressDialog();
				if (mTribeOp.equals("edit_my_nick")) {
					mMyNick = mTribeInfo.getText().toString();
					// Sends the user's short id, derived from the login id, together with the app
					// key so the server can identify the member whose nick changes.
					mTribeManager.modifyTribeUserNick(mTribeId,
							WangXinApi.getInstance().getIMKit().getIMCore().getAppKey(), AccountUtils
									.getShortUserID(WangXinApi.getInstance()
											.getAccount().getLid()), mMyNick,
							new IWxCallback() {
								@Override
								public void onSuccess(Object... result) {
									baseDismissProgressDialog();
									NotificationUtils.showToast("修改昵称成功！",
											EditTribeInfoActivity.this);
									Intent data = new Intent();
									data.putExtra("edit_my_nick", mMyNick);
									// The caller reads the new nick from the "edit_my_nick" extra.
									setResult(RESULT_OK, data);
									finish();
								}

								@Override
								public void onProgress(int progress) {

								}

								@Override
								public void onError(int code, String info) {
									baseDismissProgressDialog();
									TribeErrorToast.show(EditTribeInfoActivity.this, "修改昵称", code);
								}
							});
				} else {
					// edit TribeName
					mTribeName = mTribeInfo.getText().toString();
					mTribeManager.modifyTribeInfo(new IWxCallback() {
						@Override
						public void onSuccess(Object... result) {
							baseDismissProgressDialog();
							Intent data = new Intent();
							NotificationUtils.showToast(
									"修改群名称成功！",
									EditTribeInfoActivity.this);
							data.putExtra("edit_tribe_name", mTribeName);
							// The caller reads the new name from the "edit_tribe_name" extra.
							setResult(RESULT_OK, data);
							finish();
						}

						@Override
						public void onProgress(int progress) {

						}

						@Override
						public void onError(int code, String info) {
							baseDismissProgressDialog();
							TribeErrorToast.show(EditTribeInfoActivity.this, "修改群名称", code);
						}
					}, mTribeId, mTribeName, "");
				}
			}
		});
	}
	
	private void initTribeChangeListener(){
		mTribeChangeListener = new IYWTribeChangeListener(){
			@Override
			public void onInvite(YWTribe tribe, YWTribeMember operator) {
				//不处理
			}
			@Override
			public void onUserJoin(YWTribe tribe, YWTribeMember member) {
				//不处理
			}
			@Override
			public void onUserQuit(YWTribe tribe, YWTribeMember quitMember) {
			}
			
			@Override
			public void onUserRemoved(YWTribe tribe, YWTribeMember operator) {
				// Events for other tribes are ignored; only the tribe being edited triggers the
				// kick dialog.
				if (tribe.getTribeId() == mTribeId) {
					String msg = "您已被请出“"+tribe.getTribeName()+"”群";
					TribeErrorToast.showKickDialog(EditTribeInfoActivity.this, msg);
				}
			}
			
			@Override
			public void onTribeDestroyed(YWTribe tribe) {
				if (tribe.getTribeId() == mTribeId) {
					String msg = "“"+tribe.getTribeName()+"”群已被解散";
					TribeErrorToast.showKickDialog(EditTribeInfoActivity.this, msg);
				}
			}
			@Override
			public void onTribeInfoUpdated(YWTribe tribe) {
				//不处理
			}
			@Override
			public void onTribeManagerChanged(YWTribe tribe, YWTribeMember member) {
				//不处理
			}
			
			@Override
			public void onTribeRoleChanged(YWTribe tribe, YWTribeMember member) {
				if (tribe.getTribeId() == mTribeId) {
					// Builds the member's full account name from the app key prefix plus the user
					// id so it can be compared with the logged-in account id.
					String userName = AccountInfoTools.getPrefix(member.getAppKey()) + member.getUserId();
					// Closes the editor only when the changed member is the current user and the
					// new role value is 4.
					if (WangXinApi.getInstance().getAccount().getLid().equals(userName) && member.getTribeRole() == 4 ) {
						NotificationUtils.showToast("您已被取消管理员",EditTribeInfoActivity.this);
						finish();
						
					}
				}				
			}
		};
		mTribeManager.addTribeListener(mTribeChangeListener);
	}

	private void updateView() {
		// mEditInfo and mMaxCount are set before setText, because setText fires the watcher: the
		// save button stays disabled for the unchanged text and the count uses the right limit.
		if (mTribeOp.equals("edit_tribe_name")) {
			mMaxCount = 20;
			mEditInfo = mTribe.getTribeName();
			mTribeInfo.setText(mTribe.getTribeName());
			mTitleText.setText(getResources().getString(R.string.edit_tribe_name));
		} else {
			mMaxCount = 15;
			mEditInfo = mMyNick;
			mTribeInfo.setText(mMyNick);
			mTitleText.setText(R.string.edit_tribe_my_ncik);
		}
		int len = mTribeInfo.getText() == null ? 0 : mTribeInfo.getText().length();
		mTribeInfo.setSelection(len);
		// Shows the remaining count for the starting text. Example: a 20-character limit and an
		// 8-character name shows 12.
		mCount.setText(String.valueOf(Math.max(0, mMaxCount - len)));
		// 文本输入框限制字数
		InputFilter[] filters = { new InputFilter.LengthFilter(mMaxCount) };
		mTribeInfo.setFilters(filters);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Dismisses any progress dialog left from a save so it does not outlive the screen.
		baseDismissProgressDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener added in init so tribe events stop reaching this finished
		// screen.
		mTribeManager.removeTribeListener(mTribeChangeListener);
		baseDismissProgressDialog();
	}
}
