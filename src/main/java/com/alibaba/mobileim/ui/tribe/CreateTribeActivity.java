/*
 * Creates a chatting tribe with the logged-in user as its only member, an ID-verification check
 * mode and an optional head image URL, then invites any friends preselected by the caller. The
 * name field drives the finish button, and an emoji filter rejects input. TribeHeadModifyHelper
 * delivers the chosen head image back through the IHeadImageView callbacks, which store the
 * uploaded URL in headUrl before creation. Creation and invitation callbacks may arrive off the
 * main thread, so each UI step is posted to a main-looper Handler. On success the tribe chat
 * opens, a TribeCreatedEvent is posted, a "switch_tab" broadcast asks for the message tab, and
 * this screen finishes.
 */
package com.alibaba.mobileim.ui.tribe;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.tribeinfo.TribeErrorToast;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.eventbus.TribeCreatedEvent;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.WxTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;
import com.alibaba.mobileim.tribe.YWTribeCreationParam;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.common.EditComponent;
import com.alibaba.mobileim.ui.setting.avatar.IHeadImageView;
import com.alibaba.mobileim.utility.NotificationUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateTribeActivity extends BaseActivity implements
		IHeadImageView {

	private static final String TAG = "CreateTribeActivity";
	private EditComponent mTribeNameEditComponent;
	private TextView mCreateTribeTv;
	public static final String PRE_SELECTED_IDS = "pre_selected_ids";
	/**
	 * Friends to invite after creation; only the keys are read and the Integer values are ignored.
	 * Stays empty unless the starting intent carries PRE_SELECTED_IDS.
	 */
	private HashMap<String, Integer> mSelectIds = new HashMap<String, Integer>();
	private Activity mContext;
	private View mRootLayout;

	private ProgressDialog mProgressView;

	private ImageView tribeHead;

	private TribeHeadModifyHelper tribeHeadModifyHelper;
	/**
	 * Server path of the uploaded head image, set by setServerPath; stays null and is passed as
	 * null to the creation request if no image was uploaded.
	 */
	private String headUrl;
	/**
	 * Counts retries of a failed invitation; it rises only when the user taps retry and gates
	 * whether the retry button is offered.
	 */
	private int inviteMemberToTribeTimes = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.create_tribe_activity);
		if (getIntent() != null
				&& getIntent().hasExtra(CreateTribeActivity.PRE_SELECTED_IDS)) {
			// The cast is unchecked; if the extra holds null, mSelectIds becomes null, which the
			// creation callback treats the same as an empty map.
			mSelectIds = (HashMap<String, Integer>) getIntent()
					.getSerializableExtra(PRE_SELECTED_IDS);
		}
		initView();
	}

	private void initView() {
		setBackListener();
		setTitle(R.string.create_tribe_activity_title);
		mRootLayout = findViewById(R.id.create_tribe_root_layout);
		mCreateTribeTv = (TextView) findViewById(R.id.title_button);
		mCreateTribeTv.setText(R.string.create_tribe_finish);
		mCreateTribeTv.setBackgroundDrawable(null);
		// Starts disabled because the name field is empty; afterTextChanged enables it once the
		// name has at least one character.
		mCreateTribeTv.setEnabled(false);
		mCreateTribeTv.setVisibility(View.VISIBLE);
		mCreateTribeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createTribe();
			}
		});
		mTribeNameEditComponent = (EditComponent) findViewById(R.id.tribe_name_edit_component);
		mTribeNameEditComponent.setHint(R.string.tribe_name_edit_hint);
		mTribeNameEditComponent.setMaxLength(20, true);
		mTribeNameEditComponent.setFilters(new InputFilter[] { emojiFilter });
		mTribeNameEditComponent.addTextChangedListener(new TextWatcher() {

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
				mCreateTribeTv.setEnabled(s.length() > 0);
			}
		});
		
		tribeHeadModifyHelper = new TribeHeadModifyHelper(this, WangXinApi
				.getInstance().getNetWorkState(), this, mRootLayout);
		// Head shape 0 is passed straight to the helper, which owns its meaning.
		tribeHeadModifyHelper.setHeadShape(0);
		tribeHead = (ImageView) findViewById(R.id.tribe_portrait);
		tribeHead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Locks the button and name field so a second creation cannot start while one is running. The
	 * dialog is built once, reused on later calls, and can be dismissed with back but not by
	 * touching outside it.
	 */
	public void showProgress() {
		mCreateTribeTv.setEnabled(false);
		mTribeNameEditComponent.setEnabled(false);
		if (mProgressView == null) {
			mProgressView = new ProgressDialog(this);
			mProgressView.setMessage(getResources().getString(
					R.string.create_tribe_progress));
			mProgressView.setIndeterminate(true);
			mProgressView.setCancelable(true);
			mProgressView.setCanceledOnTouchOutside(false);
		}
		mProgressView.show();
	}

	/**
	 * Re-enables both inputs even if the dialog was never shown, so every creation or invitation
	 * outcome calls it first.
	 */
	public void cancelProgress() {
		mCreateTribeTv.setEnabled(true);
		mTribeNameEditComponent.setEnabled(true);
		if (mProgressView != null && mProgressView.isShowing()) {
			mProgressView.dismiss();
		}
	}

	private void createTribe() {
		showProgress();
		String tribeName = mTribeNameEditComponent.getText();
		String userId = WangXinApi.getInstance().getIMKit().getIMCore()
				.getLoginUserId();
		YWTribeCreationParam param = new YWTribeCreationParam();
		param.setTribeType(YWTribeType.CHATTING_TRIBE);
		param.setTribeName(tribeName);
		List<String> users = new ArrayList<String>();
		// Only the creator is sent as a member; selected friends are added later by
		// inviteMemberToTribe, so a failed invitation still leaves a created tribe.
		users.add(userId);
		param.setUsers(users);
		param.setCheckmode(YWTribeCheckMode.ID_VERIFICATION.type);
		param.setHeadImageUrl(headUrl);
		WangXinApi.getInstance().getAccount().getTribeManager()
				.createTribe(param, new IWxCallback() {

					@Override
					public void onSuccess(Object... result) {
						final WxTribe tribe = (WxTribe) result[0];
						WxLog.d(TAG, "onSuccess: createTribe" + tribe.getTribeId());
						// With no friends to invite, the UI work runs on the main thread after a
						// 200 ms delay; otherwise the progress dialog stays up until the
						// invitation finishes.
						if (mSelectIds == null || mSelectIds.isEmpty()) {
							// 没有选中好友
							new Handler(Looper.getMainLooper()).postDelayed(
									new Runnable() {
										public void run() {
											cancelProgress();
											startTribeChatActivity(tribe);
											EventBus.getDefault().post(new TribeCreatedEvent());
											Intent intent = new Intent("switch_tab");
											intent.putExtra("set_tab", "message");
						                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);		
						                    CreateTribeActivity.this.finish();                    
										}
									}, 200);

						} else {
							List<String> idsString = new ArrayList<String>();
							// Copies the map's keys into a list because inviteMembers takes a List
							// of ids.
							for (Iterator<String> it = mSelectIds.keySet()
									.iterator(); it.hasNext();) {
								String ids = it.next();
								idsString.add(ids);
							}
							inviteMemberToTribe(tribe, idsString);
						}
					}

					@Override
					public void onError(final int code, final String info) {
						WxLog.d(TAG, "create Tribe onError: code " + code
								+ " info = " + info);
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
							  cancelProgress();
							  // TribeErrorToast turns the numeric error code into a message for
							  // the "create tribe" action.
							  TribeErrorToast.show(mContext,"创建群",code);	
							}
						});
					}

					@Override
					public void onProgress(int progress) {

					}
				});
	}

	/**
	 * Reuses the existing conversation for the tribe id, or creates one when none exists, so the
	 * chat intent always has a conversation id.
	 */
	private void startTribeChatActivity(WxTribe tribe) {
		YWConversation conversation = WXAPI.getInstance()
				.getConversationManager()
				.getTribeConversation(tribe.getId());
		if (conversation == null) {
			conversation = WXAPI.getInstance()
					.getConversationManager()
					.getConversationCreater()
					.createTribeConversation(tribe.getId());
		}
		startActivity(ChattingUtil.getTribeIntent(
				mContext, conversation.getConversationId()));
	}

	/**
	 * Runs after the tribe already exists, so every path here ends in the tribe chat or in a
	 * dialog that can open it.
	 */
	private void inviteMemberToTribe(final WxTribe tribe,
			final List<String> idsString) {
		ITribeManager tribeManager = WangXinApi.getInstance().getAccount()
				.getTribeManager();
		// 当用户选中了要邀请的群成员，先向服务器发起邀请请求，处理请求状态，成功就跳转到群聊界面
		if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
			NotificationUtils.showToast(R.string.net_null, mContext);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					cancelProgress();
					startTribeChatActivity(tribe);
				}
			});
		} else {
			tribeManager.inviteMembers(new IWxCallback() {

				@Override
				public void onSuccess(Object... result) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							cancelProgress();
							NotificationUtils.showToast("创建群成功,群邀请已经发出", mContext);
							startTribeChatActivity(tribe);
							EventBus.getDefault().post(new TribeCreatedEvent());
							Intent intent = new Intent("switch_tab");
							intent.putExtra("set_tab", "message");
		                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);		
		                    CreateTribeActivity.this.finish();                    
						}
					});
				}

				@Override
				public void onError(final int code, final String info) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
					cancelProgress();
					// The failure dialog always offers entering the chat; the retry button is
					// added only while the counter allows it.
					WxAlertDialog.Builder dialog = new WxAlertDialog.Builder(
							mContext);
					dialog.setTitle("邀请群成员失败")
							.setPositiveButton("进入群聊",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											startTribeChatActivity(tribe);
										}
									});
					// The counter starts at 0 and grows by one per retry tap, so the retry button
					// appears on failures seen at counts 0 to 3, which allows at most four
					// retries; a fifth failure shows only "enter chat".
					if (inviteMemberToTribeTimes <= 3) {
						dialog.setNegativeButton("重试",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// The counter rises after the new request is sent; the
										// request is asynchronous, so the count is already updated
										// when its callback runs.
										inviteMemberToTribe(tribe, idsString);
										inviteMemberToTribeTimes++;
									}
								});
					}
					dialog.setMessage(info + " :　" + code);
					dialog.create().show();
						}
					});
				}

				@Override
				public void onProgress(int progress) {

				}

			}, tribe.getId(), idsString);
		}
	}

	/**
	 * Any input chunk that contains even one character from the pattern's ranges is dropped whole
	 * by returning an empty string; returning null keeps the source unchanged. For example,
	 * pasting a name with one matching symbol inserts nothing.
	 */
	InputFilter emojiFilter = new InputFilter() {
		Pattern emoji = Pattern.compile(
				"[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
				Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			Matcher emojiMatcher = emoji.matcher(source);
			if (emojiMatcher.find()) {
				return "";
			}
			return null;
		}
	};

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		this.tribeHead.setImageBitmap(bitmap);
	}

	@Override
	public void setImagePath(String path) {
		
		
	}

	@Override
	public void setServerPath(String path) {
		// Stores the uploaded image's server path; createTribe reads it later as the head image
		// URL.
		this.headUrl = path;	
	}

	
	private void showHeadSettingDialog() {

		String[] items = new String[2];
		items[0] = getResources().getString(R.string.set_photo_choice);
		items[1] = getResources().getString(R.string.set_album_choice);


		WxAlertDialog.Builder builder = new WxAlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.set_tribe_head_title))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 is the camera choice and item 1 the album choice, matching the
						// order of the items array.
						if (which == 0) {
							// 拍摄头像
							tribeHeadModifyHelper.chooseCameraHead();
						} else if (which == 1) {

							tribeHeadModifyHelper.chooseAlbumHead();
						}
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (tribeHeadModifyHelper != null) {
			// The helper returns true when it handled the result, such as a camera or album pick;
			// other results are left alone.
			if (tribeHeadModifyHelper
					.onActivityResult(requestCode, resultCode,data)) {

				return;
			}
		}
	}

}
