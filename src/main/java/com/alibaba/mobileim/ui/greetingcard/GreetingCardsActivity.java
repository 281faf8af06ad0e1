/*
 * Runs the greeting-card screen in one of two modes, chosen from the launch intent's action. In
 * edit mode the user sets the card's text, head image and recorded voice, then sends the card
 * through a friend picker. In view mode the screen shows a received card and plays its voice,
 * downloading it first if needed. The template (mCurrentCard) gives the layout and the message
 * (mCurrentMsg) gives the content; onCreate must run init, and init must run initMode, before any
 * view code reads them. Recording runs from RecordButton touch callbacks, through
 * ChattingRecorder, into mRecordCallback, which posts UI updates to the shared handler.
 */
package com.alibaba.mobileim.ui.greetingcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.RecordButton;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.greetingcard.GreetingCardItem;
import com.alibaba.mobileim.gingko.model.message.CardMessage;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.chat.task.AsyncLoadCardFilesTask;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.common.ChattingPlayer;
import com.alibaba.mobileim.ui.common.ChattingRecorder;
import com.alibaba.mobileim.ui.contact.SelectFriendsActivity;
import com.alibaba.mobileim.ui.plugin.PluginDetailActivity;
import com.alibaba.mobileim.ui.setting.avatar.HeadSaveHelper;
import com.alibaba.mobileim.ui.setting.avatar.IHeadImageView;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.GreetingCardsManager;
import com.alibaba.mobileim.utility.GreetingCardsUtil;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.File;

/**
 * The activity receives all of its own events: playback completion, clicks, long clicks,
 * record-button touches and head-image results from HeadSaveHelper.
 */
public class GreetingCardsActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener,
		View.OnLongClickListener, RecordButton.Callback, IHeadImageView {
	private static final String TAG = "GreetingCardsActivity";
	/**
	 * Template for the card, looked up by the card id extra. It supplies the background image
	 * size, the head and text positions in image pixels, the text style and the default message.
	 */
	private GreetingCardItem mCurrentCard;
	/**
	 * Message being edited or shown. In edit mode it is a cached draft for the same card or a new
	 * message; in view mode it comes from the intent as a serializable extra. onPause reads it to
	 * decide whether to cache a draft.
	 */
	private CardMessage mCurrentMsg;

	private ChattingPlayer mPlayer;
	/**
	 * Created lazily on the first natural playback completion to play a chime; released in
	 * onDestroy.
	 */
	private MediaPlayer completePlayer;
	private HeadSaveHelper headSaveHelper;

	/**
	 * Request code for the message-editing screen; onActivityResult passes every other request to
	 * the head picker.
	 */
	private static final int SET_CARDMSG = 88;
	private final int MODE_EDIT = 1;
	private final int MODE_VIEW = 2;
	/**
	 * Holds 0 until initMode assigns one of the two modes.
	 */
	private int mode; // MODE_EDIT, MODE_VIEW

	public static final String ACTION_EDIT = "GreetingCards_edit";
	public static final String EXTR_CARDMSG = "GreetingCards_msg";
	public static final String EXTR_SENDERNAME = "senderName";
	public static final String EXTR_CARDID = "cardID";

	private IWangXinAccount mWangXinAccount;

	private ViewFlipper voiceFlipper; // 播放的动画
	private ImageView voiceImageView; // 未播放的图片
	private RelativeLayout senderVoiceLayout;
	private TextView voiceTime;
	private ProgressBar voiceLoadingBar;
	private ImageView voiceLoadFail;

	/**
	 * Local audio file of the card. Empty means there is no voice. In edit mode a non-empty value
	 * makes touch-down ask before overwriting, and it makes touch-move and touch-up do nothing.
	 */
	private String lastRecordFilePath;
	private ChattingRecorder mRecorder;
	/**
	 * Sentinel placed in phoneMode when restoreAudioMode runs before the delayed runnable in
	 * initMode; that runnable then leaves the audio mode alone.
	 */
	public static final int AUDIO_NOT_NEED_CHANGE = -123;
	private boolean earpieceMode;
	private AudioManager audioManager;
	/**
	 * Audio mode saved before this screen changes it, so that restoreAudioMode can put it back. -2
	 * means it has not been captured yet.
	 */
	private int phoneMode;

	private RecordButton recordButton;
	private RelativeLayout recordView;
	private TextView toastText, toastTime, toastRelease, tooShortToastText;
	private ImageView toastImage, holdToSpeakImage;
	/**
	 * This rect and recordViewRect are captured after layout in the parent's coordinates.
	 * onTouchMove needs both and ignores moves until they exist.
	 */
	private Rect recordButtonRect;
	private Rect recordViewRect;
	/**
	 * Latest progress value from the recorder. recordRefresh compares it with 50 and subtracts it
	 * from 60 for the countdown; onSuccess overwrites it with the final length, then resets it to
	 * 0.
	 */
	private int recordTime = 0;
	private int amplitude = 0;
	private boolean recordCancelable; // 是否在录音view之外，表示应该取消
	/**
	 * Set by onError and cleared when the too-short message hides. While it is true, touch-down
	 * only relabels the button and starts no new recording.
	 */
	private boolean recordshortable; // 是否过短

	private ImageView cardBg, cardHead;
	private RelativeLayout cardHeadLayout;
	private TextView cardTextView;

	/**
	 * Created with the activity on the main thread, so every posted runnable touches views on that
	 * thread; onDestroy removes all pending work.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Page tracking is registered only in non-debug builds.
		if (!IMChannel.DEBUG) {
			setNeedTBS(true);
			createPage("WangXin_SetupGreedCard");
		}
		setContentView(R.layout.greetingcards);
		init();
	}

	@Override
	public void onBackPressed() {
		// Back first closes the enlarged head window if one is open. The null check covers init
		// paths that finished before the helper was created.
		if (headSaveHelper != null && headSaveHelper.hideBigHeadWindow()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applies the earpiece or speaker choice on every resume; onPause undoes it.
		initAudioMode();
	}

	@Override
	protected void onPause() {
		super.onPause();
		restoreAudioMode();
		// A draft is cached only in edit mode and only when something differs from a fresh card: a
		// head, audio or image URL is set, or the text is not the template default. For example,
		// empty URLs with the default text are not cached.
		if (mode == MODE_EDIT
				&& (!TextUtils.isEmpty(mCurrentMsg.getCardHeadUrl())
						|| !TextUtils.isEmpty(mCurrentMsg.getCardAudioUrl())
						|| !TextUtils.isEmpty(mCurrentMsg.getCardImageUrl()) || !TextUtils
						.equals(mCurrentCard.getDefaultMsg(),
								mCurrentMsg.getCardMessage()))) {
			GreetingCardsManager.getInstance().cacheGreetingCardMsg(
					mCurrentMsg);
		}
		stopPlay();
	}

	/**
	 * Each prerequisite (card id extra, template, account) finishes the activity when missing and
	 * returns, so no view is touched without it.
	 */
	private void init() {
		setBackListener();
		String cardid = getIntent().getStringExtra(EXTR_CARDID);
		if (TextUtils.isEmpty(cardid)) {
			finish();
			return;
		}
		mCurrentCard = GreetingCardsManager.getInstance().getGreetingCardItem(
				cardid);
		if (mCurrentCard == null) {
			finish();
			return;
		}
		this.cardHead = (ImageView) findViewById(R.id.card_head);
		cardHead.setOnClickListener(this);
		mWangXinAccount = WangXinApi.getInstance().getAccount();
		if (mWangXinAccount == null) {
			finish();
			return;
		}
		initMode();
		// initMode calls finish but returns normally when the view-mode message extra is absent,
		// so the null check here stops setup.
		if (mCurrentMsg == null) {
			return;
		}

		this.cardBg = (ImageView) findViewById(R.id.card_bg);
		setCardBgImage(this.cardBg, mCurrentCard);
		// The runnable waits for layout, because resizeCard needs the measured sizes of the
		// background, the head layout and the text. In edit mode the real text replaces the
		// four-line placeholder only after resizeCard has used the placeholder's height to clamp
		// the text position.
		cardBg.post(new Runnable() {
			public void run() {
				resizeCard();
				if (mode == MODE_EDIT) {
					cardTextView.setText(mCurrentMsg.getCardMessage());
				}
			}
		});
		// These fields are assigned after post is called, but the posted runnable runs only after
		// init returns, so it sees them set.
		this.cardHeadLayout = (RelativeLayout) findViewById(R.id.card_head_layout);
		this.cardTextView = (TextView) findViewById(R.id.card_text);

		this.senderVoiceLayout = (RelativeLayout) findViewById(R.id.card_voice_layout);
		senderVoiceLayout.setOnClickListener(this);
		this.mPlayer = new ChattingPlayer();
		mPlayer.setOnCompletionListener(this);
		voiceImageView = (ImageView) findViewById(R.id.audio_notplaying);
		voiceFlipper = (ViewFlipper) findViewById(R.id.audio_playing);
		voiceTime = (TextView) findViewById(R.id.voice_time);

		setCardHeadImage(mCurrentMsg.getCardHeadUrl());

		// The template gives the text size in dip, so text scales with screen density rather than
		// with the card image.
		cardTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				1.0f * mCurrentCard.getCardTextSize());
		cardTextView.setTextColor(mCurrentCard.getCardTextColor());
		cardTextView.setGravity(mCurrentCard.getCardTextGravity());
		if (mode == MODE_EDIT) {
			// The placeholder has four lines, so the text view is laid out at multi-line height
			// before resizeCard measures it.
			cardTextView.setText("旺信\n旺信\n旺信\n旺信");
			cardTextView.setMaxLines(mCurrentCard.getCardTextMaxLines());
			cardTextView.setOnClickListener(this);
			senderVoiceLayout.setLongClickable(true);
			senderVoiceLayout.setOnLongClickListener(this);
		} else {
			cardTextView.setText(mCurrentMsg.getCardMessage());
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.card_layout);
			RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) layout
					.getLayoutParams();
			// View mode drops the send controls and centres the card vertically by averaging the
			// two margins; for example, top 40 and bottom 20 both become 30.
			int topMargin = (lp.topMargin + lp.bottomMargin) / 2;
			lp.setMargins(lp.leftMargin, topMargin, lp.rightMargin, topMargin);
		}

		// The path is derived from the audio URL. If it is empty, the voice layout keeps its
		// layout-defined visibility.
		lastRecordFilePath = GreetingCardsUtil
				.getGreetingCardSoundFilePath(mCurrentMsg.getCardAudioUrl());
		if (!TextUtils.isEmpty(lastRecordFilePath)) {
			senderVoiceLayout.setVisibility(View.VISIBLE);
			voiceTime.setText(String.valueOf(mCurrentMsg.getCardAudioTime())
					+ "s");
			File file = new File(lastRecordFilePath);
			// In view mode, an existing file plays after one second; a missing file is downloaded
			// after one second and plays when the download succeeds.
			if (file.exists() && mode == MODE_VIEW) {
				handler.postDelayed(new Runnable() {
					public void run() {
						startPlay();
					}
				}, 1000);
			} else if (!file.exists() && mode == MODE_VIEW) {
				handler.postDelayed(new Runnable() {
					public void run() {
						downLoadAudioFile();
					}
				}, 1000);
			}
		}
		// Created last, after every early return. onClick, onBackPressed, the head dialog and
		// onActivityResult all use it.
		headSaveHelper = new HeadSaveHelper(this, mWangXinAccount,
				WangXinApi.getInstance().getNetWorkState(), this, cardBg);
	}

	/**
	 * The intent action alone selects the mode. Edit mode needs the record views and a message;
	 * view mode needs the loading views used by downloadAudioFile.
	 */
	private void initMode() {
		if (TextUtils.equals(ACTION_EDIT, getMyAction())) {
			setTitle(R.string.greetingcard_edit);
			setButtonListener((View.OnClickListener) this,
					getString(R.string.send));
			findViewById(R.id.title_button).setBackgroundDrawable(null);
			initRecordView();
			CardMessage cacheMsg = GreetingCardsManager.getInstance()
					.getCacheGreetingCardMsg();
			// A cached draft is reused only when it belongs to this card id; otherwise a new
			// message starts with the template's default text.
			if (cacheMsg != null
					&& TextUtils.equals(cacheMsg.getCardID(),
							mCurrentCard.getCardID())) {
				mCurrentMsg = cacheMsg;
			} else {
				mCurrentMsg = new CardMessage();
				mCurrentMsg.setCardMessage(mCurrentCard.getDefaultMsg());
				mCurrentMsg.setCardId(mCurrentCard.getCardID());
			}
			// The head is reset to the account avatar on each entry into edit mode, even when a
			// cached draft carried a different head.
			setCardHeadImage(mWangXinAccount.getAvatarPath());
			mCurrentMsg.setCardHeadUrl(mWangXinAccount.getAvatarPath());
			mode = MODE_EDIT;
		} else {
			setTitle(R.string.greetingcard);

			String sendName = getIntent()
					.getStringExtra(EXTR_SENDERNAME);
			// The title button offers one label when the card's sender name matches the account's
			// show name (ignoring case) and another label otherwise; the click action is the same.
			if (sendName.equalsIgnoreCase(mWangXinAccount.getShowName())) {
				setLongButtonListener((View.OnClickListener) this,
						getString(R.string.greetingcard_continue));
			} else {
				setLongButtonListener((View.OnClickListener) this,
						getString(R.string.greetingcard_metoo));
			}

			mCurrentMsg = (CardMessage) getIntent().getSerializableExtra(
					EXTR_CARDMSG);
			if (mCurrentMsg == null){
				finish();
			}
			this.voiceLoadingBar = (ProgressBar) findViewById(R.id.card_voice_loading);
			this.voiceLoadFail = (ImageView) findViewById(R.id.card_voice_load_fail);
			mode = MODE_VIEW;
		}
	}
	
	/**
	 * Same as the base title button, but widened to a dimension resource so that longer labels
	 * fit.
	 */
	protected void setLongButtonListener(View.OnClickListener listener, String text) {
		final TextView btn = (TextView) findViewById(R.id.title_button);
		btn.setWidth(getResources().getDimensionPixelSize(R.dimen.long_title_right_btn_width));
		if (!TextUtils.isEmpty(text)) {
			btn.setText(text);
		}
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(listener);
	}

	/**
	 * Routes voice playback to the earpiece (MODE_IN_CALL) or the speaker (MODE_NORMAL) according
	 * to the saved "earpiece_mode" preference. The change is applied 500 ms later, and the mode
	 * from before the change is saved first. A SecurityException from setMode is ignored, and the
	 * current mode is kept.
	 */
	private void initAudioMode() {
		// 设置扬声器还是听筒
		phoneMode = -2;
		earpieceMode = IMPrefsTools.getBooleanPrefs(GreetingCardsActivity.this,
				"earpiece_mode");
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			handler.postDelayed(new Runnable() {
				public void run() {
					if (phoneMode != AUDIO_NOT_NEED_CHANGE) {
						phoneMode = audioManager.getMode();
						if (earpieceMode) {

							if (audioManager.getMode() != AudioManager.MODE_IN_CALL) {

								try {
									audioManager
											.setMode(AudioManager.MODE_IN_CALL);
								} catch (SecurityException e) {
								}
							}

						} else {

							if (audioManager.getMode() == AudioManager.MODE_IN_CALL) {
								try {
									audioManager
											.setMode(AudioManager.MODE_NORMAL);
								} catch (SecurityException e) {
								}
							}

						}
					}
				}
			}, 500);
		}

	}

	/**
	 * If the delayed runnable has not captured a mode yet (-2), nothing was changed; the sentinel
	 * then tells that runnable to skip. Otherwise the saved mode is put back.
	 */
	private void restoreAudioMode() {
		try {
			if (phoneMode == -2) {
				phoneMode = AUDIO_NOT_NEED_CHANGE;
			} else {
				audioManager.setMode(phoneMode);
			}
		} catch (SecurityException e) {
			WxLog.w(TAG, e);
		}

	}

	/**
	 * Template coordinates are in background-image pixels, so each one is scaled to the view's
	 * size. For example, an image 600 wide shown at 300 gives scaleX 0.5, so a head centre at
	 * x=200 becomes 100, minus half the head layout's width. The text's right margin is the gap
	 * from the text's right edge to the image edge, scaled. The top margin is clamped so the
	 * text's bottom stays inside the card.
	 */
	private void resizeCard() {
		float scaleX = cardBg.getWidth() * 1.0f
				/ mCurrentCard.getCardBgImageWidth();
		float scaleY = cardBg.getHeight() * 1.0f
				/ mCurrentCard.getCardBgImageHeight();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cardHeadLayout
				.getLayoutParams();
		lp.setMargins(
				(int) (mCurrentCard.getCardHeadX() * scaleX - cardHeadLayout
						.getWidth() / 2),
				(int) (mCurrentCard.getCardHeadY() * scaleY - cardHeadLayout
						.getHeight() / 2), lp.leftMargin, lp.bottomMargin);

		lp = (RelativeLayout.LayoutParams) cardTextView.getLayoutParams();
		int topMargin = (int) (mCurrentCard.getCardTextY() * scaleY);
		int leftMargin = (int) (mCurrentCard.getCardTextX() * scaleX);
		int rightMargin = (int) ((mCurrentCard.getCardBgImageWidth()
				- mCurrentCard.getCardTextX() - mCurrentCard.getCardTextWidth()) * scaleX);
		if (topMargin + cardTextView.getHeight() > cardBg.getHeight()) {
			topMargin = cardBg.getHeight() - cardTextView.getHeight();
		}
		lp.setMargins(leftMargin, topMargin, rightMargin, lp.bottomMargin);
	}

	/**
	 * An http path is looked up in the local image cache by its plain file name, falling back to
	 * the MD5-based name when that file is absent. Any other path is read directly. An empty path
	 * yields a null bitmap.
	 */
	private void setCardHeadImage(String headpath) {
		Bitmap bm = null;
		if (!TextUtils.isEmpty(headpath)) {
			if (headpath.indexOf("http") == 0) {
				String fileName = WXUtil.getFileName(headpath);
				File file = new File(Constants.imageRootPath, fileName);
				if (!file.exists()) {
					fileName = WXUtil.getMD5FileName(headpath);
				}
				bm = FileTools.decodeBitmap(Constants.imageRootPath
						+ File.separator + fileName);
			} else {
				bm = FileTools.readBitmap(headpath);
			}
		}
		setCardHeadImage(bm);
	}

	/**
	 * In edit mode a null bitmap leaves the current head unchanged; in view mode it is replaced by
	 * the default head drawable. Either way the head is drawn as a circle with a radius of half
	 * the bitmap width.
	 */
	private void setCardHeadImage(Bitmap bm) {
		if (mode == MODE_EDIT) {
			if (bm != null) {
				TBS.Adv.ctrlClicked("贺卡编辑", CT.Button, "成功修改头像");
				this.cardHead.setImageBitmap(ImageUtils.getCircleBitmap(bm,
						bm.getWidth() / 2));
			}
		} else {
			if (bm == null) {
				bm = BitmapFactory.decodeResource(getResources(),
						R.drawable.head_default);
			}
			this.cardHead.setImageBitmap(ImageUtils.getCircleBitmap(bm,
					bm.getWidth() / 2));
		}
	}

	private void initRecordView() {
		recordButton = (RecordButton) findViewById(R.id.btn_record);
		recordButton.setVisibility(View.VISIBLE);
		recordButton.setCallback(this);
		// The button's bounds are known only after layout, so the rect used by onTouchMove is
		// captured in a posted runnable.
		recordButton.post(new Runnable() {
			@Override
			public void run() {
				recordButtonRect = new Rect(recordButton.getLeft(),
						recordButton.getTop(), recordButton.getRight(),
						recordButton.getBottom());
			}
		});
		recordView = (RelativeLayout) findViewById(R.id.record_dialog);
		toastImage = (ImageView) findViewById(R.id.toast_image);
		toastTime = (TextView) findViewById(R.id.toast_time);
		toastText = (TextView) findViewById(R.id.toast_text);
		toastRelease = (TextView) findViewById(R.id.record_release);
		holdToSpeakImage = (ImageView) findViewById(R.id.hold_to_speak_image);
		tooShortToastText = (TextView) findViewById(R.id.too_short_toast_text);
	}

	/**
	 * Without a background image the card cannot be drawn, so the activity finishes.
	 */
	private void setCardBgImage(ImageView imageView, GreetingCardItem card) {
		Bitmap bm = GreetingCardsUtil.getCardBgImage(card.getCardBgUrl());
		if (bm != null) {
			imageView.setImageBitmap(bm);
		} else {
			finish();
		}
	}

	@Override
	public boolean onLongClick(View view) {
		switch (view.getId()) {
		case R.id.card_voice_layout:
			showDialog(R.id.card_voice_layout);
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_button:
			// Edit mode fills in a missing head with the account avatar and hands the message to
			// the friend picker with the send action. View mode opens the card list when plugin
			// 5005 reports install status 1, and otherwise shows the install prompt.
			if (mode == MODE_EDIT) {
				TBS.Adv.ctrlClicked("WangXin_SetupGreedCard",
						CT.Button, "SendGreedCard");
				if (TextUtils.isEmpty(mCurrentMsg.getCardHeadUrl())) {
					mCurrentMsg.setCardHeadUrl(mWangXinAccount.getAvatarPath());
				}
				Intent intent = new Intent(this,
						SelectFriendsActivity.class);
				setMyAction(intent, "SENDGREETINGCARD");
				intent.putExtra(GreetingCardsActivity.EXTR_CARDMSG, mCurrentMsg);
				startActivity(intent);
			} else {
				if (mWangXinAccount.getPluginItemManager().getPluginItem(5005L)
						.getPluginInstallStatus() == 1) {
					Intent pushCardIntent = new Intent(
							GreetingCardsActivity.this,
							GreetingCardsListActivity.class);
					startActivity(pushCardIntent);
				} else {
					showDialog(view.getId());
				}
			}
			break;
		case R.id.card_text:
			// The editor receives the current text and the text view's width, and it answers
			// through onActivityResult with SET_CARDMSG.
			if (mode == MODE_EDIT) {
				Intent setGreetingCardMsgIntent = new Intent(this,
						GreetingCardsSetMsgAcivity.class);
				setGreetingCardMsgIntent.putExtra(EXTR_CARDID,
						mCurrentCard.getCardID());
				setGreetingCardMsgIntent.putExtra("cardmsg",
						mCurrentMsg.getCardMessage());
				setGreetingCardMsgIntent.putExtra("editwidth",
						cardTextView.getWidth());
				startActivityForResult(setGreetingCardMsgIntent, SET_CARDMSG);
			}
			break;
		case R.id.card_head:
			if (mode == MODE_EDIT) {
				TBS.Adv.ctrlClicked("贺卡编辑", CT.Button,
						"点头像");
				showDialog(R.id.card_head);
			} else {
				headSaveHelper.showBigHeadWindow(mCurrentMsg.getCardHeadUrl());
			}
			break;
		
		case R.id.card_voice_layout:
			// In view mode a missing audio file starts a download, unless the progress bar shows
			// that one is already running; the tap ends there. Otherwise the tap toggles playback.
			if (mode == MODE_VIEW) {
				if (!(new File(GreetingCardsUtil
						.getGreetingCardSoundFilePath(mCurrentMsg
								.getCardAudioUrl())).exists())) {
					if (voiceLoadingBar.getVisibility() == View.GONE) {
						downLoadAudioFile();
					}
					break;
				}
			}
			if (mPlayer != null && !mPlayer.isPlaying()) {
				startPlay();
			} else {
				stopPlay();
			}
			break;

		case R.id.big_head_view:
			headSaveHelper.hideBigHeadWindow();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows progress and clears any earlier failure icon. When the task finishes, the callback
	 * hides progress, then either shows the failure icon (a later tap retries) or starts playback.
	 */
	private void downLoadAudioFile() {
		voiceLoadingBar.setVisibility(View.VISIBLE);
		voiceLoadFail.setVisibility(View.GONE);
		new AsyncLoadCardFilesTask(mWangXinAccount.getWXContext(),
				mCurrentMsg, 4,
				new AsyncLoadCardFilesTask.OnDownLoadFinishListener() {
					public void ondownLoadFinished(boolean success) {
						voiceLoadingBar.setVisibility(View.GONE);
						if (!success) {
							voiceLoadFail.setVisibility(View.VISIBLE);
						} else {
							startPlay();
						}
					}
				}).execute();
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		voiceFlipper.setVisibility(View.GONE);
		voiceImageView.setVisibility(View.VISIBLE);
		voiceFlipper.setVisibility(View.GONE);
		if (voiceFlipper.isFlipping()) {
			voiceFlipper.stopFlipping();
			voiceFlipper.setDisplayedChild(0);
			if (completePlayer == null) {
				completePlayer = MediaPlayer.create(this, R.raw.play_completed);
			}
			if (completePlayer != null) {
				completePlayer.setLooping(false);
				completePlayer.start();
			}
		}
	}

	/**
	 * Clearing the path and the message's audio fields lets the next touch-down record without a
	 * prompt, and stops onPause from counting the audio as an edit.
	 */
	private void hideVoiceView() {
		senderVoiceLayout.setVisibility(View.GONE);
		if (mPlayer.isPlaying()) {
			mPlayer.stop();
		}
		lastRecordFilePath = "";
		mCurrentMsg.setCardAudioUrl("");
		mCurrentMsg.setCardAudioTime(0);
	}

	/**
	 * The path is checked before any file is built, so this does nothing when there is no
	 * recording.
	 */
	private void deletLastRecordFile() {
		if (!TextUtils.isEmpty(lastRecordFilePath)) {
			File file = new File(lastRecordFilePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Always plays lastRecordFilePath: the local recording in edit mode, or the downloaded card
	 * audio in view mode.
	 */
	private void startPlay() {
		if (mPlayer != null) {
			voiceImageView.setVisibility(View.GONE);
			voiceFlipper.setVisibility(View.VISIBLE);
			voiceFlipper.startFlipping();
			mPlayer.playCardsSound(lastRecordFilePath);
		}
	}

	private void stopPlay() {
		if (mPlayer != null) {
			voiceImageView.setVisibility(View.VISIBLE);
			voiceFlipper.setVisibility(View.GONE);
			if (voiceFlipper.isFlipping()) {
				voiceFlipper.stopFlipping();
				voiceFlipper.setDisplayedChild(0);
			}
			mPlayer.stop();
		}
	}

	/**
	 * The recorder is built once and reused for every later recording; the constructor receives
	 * mRecordCallback and the three timing values.
	 */
	private void startRecord() {
		if (mRecorder == null) {
			mRecorder = new ChattingRecorder(mRecordCallback,
					60000L, 1000L,
					500L);
		}
		recordView.setBackgroundResource(R.drawable.record_dialog_bg1);
		toastTime.setText("");
		mRecorder.startRecorder();
	}

	@Override
	public void onTouchDown() {
		/**
		 * sdcard检查
		 */
		if (!TextUtils.equals(Environment.getExternalStorageState(),
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, R.string.insert_sdcard, Toast.LENGTH_SHORT)
					.show();
			return;
		} else {
			long freeSize = Util.getSDFreeSize();
			if (freeSize < 0 || freeSize >= 16L) {

			} else {
				NotificationUtils.showToast(R.string.no_enough_sdcard_size,
						GreetingCardsActivity.this);
				return;
			}
		}
		// An existing recording is never overwritten silently: the confirmation dialog deletes it
		// first, and the user then presses again to record.
		if (!TextUtils.isEmpty(lastRecordFilePath)) {
			showDialog(R.id.btn_record);
		} else {
			recordButton.setText(R.string.greetingcard_record_release);
			if(recordshortable)
				return;
			recordView.setVisibility(View.VISIBLE);
			this.toastTime.setVisibility(View.VISIBLE);
			this.toastText.setText(R.string.move_cancel_toast);
			this.toastText.setVisibility(View.VISIBLE);
			this.toastRelease.setVisibility(View.GONE);
			this.holdToSpeakImage.setVisibility(View.VISIBLE);
			this.toastImage.setVisibility(View.INVISIBLE);
			this.toastImage.setImageResource(R.drawable.record_delete);
			this.tooShortToastText.setVisibility(View.GONE);
			// The overlay's bounds are captured once, on its first layout, for onTouchMove's hit
			// test.
			recordView.post(new Runnable() {
				public void run() {
					if (recordViewRect == null) {
						recordViewRect = new Rect(recordView.getLeft(),
								recordView.getTop(), recordView.getRight(),
								recordView.getBottom());
					}
				}
			});
			TBS.Adv.ctrlClicked("WangXin_SetupGreedCard", CT.Button, "SetupVoice");
			startRecord();
		}
	}

	/**
	 * Recorder results are re-posted to the handler so that view changes happen on the main
	 * thread.
	 */
	private IWxCallback mRecordCallback = new IWxCallback() {

		public void onProgress(int value) {
			recordTime = value;
			// Each progress tick refreshes both the countdown and the level meter.
			handler.post(recordRefresh);
			handler.post(recordImageRefresh);
		}

		@Override
		public void onError(int errCode, String desc) {
			handler.post(new Runnable() {
				public void run() {
					recordshortable = true;
					toastImage.setVisibility(View.GONE);
					holdToSpeakImage.setVisibility(View.GONE);
					toastText.setVisibility(View.GONE);
					toastTime.setVisibility(View.GONE);
					toastRelease.setVisibility(View.GONE);
					tooShortToastText.setVisibility(View.VISIBLE);
					handler.removeCallbacks(recordRefresh);
					handler.removeCallbacks(recordImageRefresh);
					handler.removeCallbacks(recordImageFakeRefresh);
					recordView.setBackgroundResource(R.drawable.record_dialog_bg1);
					int time = 1000;
					if(recordView.getVisibility() != View.VISIBLE){
						time += 300;
						recordView.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								recordView.setVisibility(View.VISIBLE);							
							}
						}, 300);
					}
					recordView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							recordView.setVisibility(View.GONE);
							recordshortable = false;
							
						}
					}, time);
					recordTime = 0;
				}
			});

		}

		@Override
		public void onSuccess(Object... arg0) {
			// Success must carry exactly two values: the file path and the length as an Integer.
			// Any other shape is handled as an error.
			if (arg0 != null && arg0.length == 2) {
				handler.post(new Runnable() {
					public void run() {
						recordView.setVisibility(View.GONE);
						handler.removeCallbacks(recordRefresh);
						handler.removeCallbacks(recordImageRefresh);
						handler.removeCallbacks(recordImageFakeRefresh);
						TBS.Adv.ctrlClicked("贺卡编辑", CT.Button,
								"加入语音");
						recordTime = (Integer) arg0[1];
						senderVoiceLayout.setVisibility(View.VISIBLE);
						voiceImageView.setVisibility(View.VISIBLE);
						voiceFlipper.setVisibility(View.GONE);
						voiceTime.setText(String.valueOf(recordTime) + "s");
						recordButton.setText(R.string.greetingcard_record_again);
						lastRecordFilePath = (String) arg0[0];
						mCurrentMsg
								.setCardAudioUrl((String) lastRecordFilePath);
						mCurrentMsg.setCardAudioTime(recordTime);
						recordTime = 0;
					}
				});
			} else {
				onError(0, "");
			}
		}
	};
	/**
	 * From progress 50 on, the overlay shows a countdown of 60 minus progress (clamped at 0) and
	 * switches background; for example, 53 shows 7. Below 50 it does nothing.
	 */
	private Runnable recordRefresh = new Runnable() {
		public void run() {
			if (recordTime < 50) {
			} else {
				String text = getResources()
						.getString(R.string.record_time);
				int timeToCount = 60
						- recordTime;
				if (timeToCount < 0) {
					timeToCount = 0;
				}
				text = String.format(text, timeToCount);
				toastTime.setText(text);
				toastText.setVisibility(View.GONE);
				recordView.setBackgroundResource(R.drawable.record_dialog_bg2);
			}
		}
	};
	/**
	 * Pending decay frames are cancelled first, so only one decay chain runs. The real amplitude
	 * is capped at 32767 and mapped to four icons at thresholds 500, 5000 and 16000, then a decay
	 * frame is scheduled after 150 ms.
	 */
	private Runnable recordImageRefresh = new Runnable() {
		public void run() {

			handler.removeCallbacks(recordImageFakeRefresh);
			amplitude = 0;
			if (mRecorder != null) {
				amplitude = mRecorder.getAmplitude();
			}
			if (amplitude > 32767) {
				amplitude = 32767;
			}
			if (amplitude >= 0 && amplitude < 500) {
				holdToSpeakImage.setImageResource(R.drawable.hold_to_speak_icon_voice);
			} else if (amplitude >= 500 && amplitude < 5000) {
				holdToSpeakImage.setImageResource(R.drawable.hold_to_speak_icon_voice2);
			} else if (amplitude >= 5000 && amplitude < 16000) {
				holdToSpeakImage.setImageResource(R.drawable.hold_to_speak_icon_voice3);
			} else if (amplitude >= 16000) {
				holdToSpeakImage.setImageResource(R.drawable.hold_to_speak_icon_voice4);
			}
			handler.postDelayed(recordImageFakeRefresh,150);
		}
	};
	/**
	 * Between ticks the meter decays by 20% every 150 ms, using bucket amplitude*4/32767. For
	 * example, 20000 decays to 16000, giving bucket 1; the chain stops once the bucket reaches 0.
	 */
	private Runnable recordImageFakeRefresh = new Runnable() {
		public void run() {
			amplitude = (int) (amplitude * 0.8);
			if (amplitude > 32767) {
				amplitude = 32767;
			}
			int idx = amplitude * 4 / 32767;
			if (idx == 0) {
				holdToSpeakImage.setImageResource(R.drawable.hold_to_speak_icon_voice);
			} else if (idx == 1) {
				holdToSpeakImage.setImageResource(R.drawable.hold_to_speak_icon_voice2);
			} else if (idx == 2) {
				holdToSpeakImage.setImageResource(R.drawable.hold_to_speak_icon_voice3);
			} else if (idx == 3) {
				holdToSpeakImage.setImageResource(R.drawable.hold_to_speak_icon_voice4);
			}
			if (idx > 0) {
				handler.postDelayed(recordImageFakeRefresh,150);
			}
		}
	};

	@Override
	public void onTouchUp(boolean cancel) {
		// Touch-up acts only during a new recording. When the finger was over the overlay, the
		// recording is cancelled and the meter updates are dropped. Otherwise stopping the
		// recorder leads to onSuccess or onError.
		if (TextUtils.isEmpty(lastRecordFilePath)) {
			recordButton.setText(R.string.greetingcard_record);
			if (recordCancelable) {
				recordView.setVisibility(View.GONE);
				recordCancelable = false;
				if (mRecorder != null) {
					mRecorder.cancel();
				}
				handler.removeCallbacks(recordRefresh);
				handler.removeCallbacks(recordImageRefresh);
				handler.removeCallbacks(recordImageFakeRefresh);
				deletLastRecordFile();
			} else {
				if (mRecorder != null) {
					mRecorder.stop();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRecorder != null) {
			mRecorder.recycle();
			mRecorder = null;
		}
		handler.removeCallbacksAndMessages(null);
		if (completePlayer != null) {
			completePlayer.release();
			completePlayer = null;
		}
		if (mPlayer != null) {
			mPlayer.recycle();
		}
	}

	@Override
	public void onTouchMove(float offsetX, float offsetY) {
		if (TextUtils.isEmpty(lastRecordFilePath)) {
			if (recordViewRect == null || recordButtonRect == null) {
				return;
			}
			float x = recordButtonRect.left + offsetX;
			float y = recordButtonRect.top + offsetY;
			if (recordViewRect.contains((int) x, (int) y)) {
				recordCancelable = true;
				this.toastImage.setVisibility(View.VISIBLE);
				this.toastImage.setImageResource(R.drawable.record_not_send);
				this.toastTime.setVisibility(View.VISIBLE);
				this.toastText.setVisibility(View.GONE);
				this.toastRelease.setVisibility(View.VISIBLE);
				this.toastRelease.setText(R.string.greetingcard_record_cancel);
				this.holdToSpeakImage.setVisibility(View.GONE);
			} else if (recordButtonRect.contains((int) x, (int) y)) {
				recordCancelable = false;
				this.toastImage.setVisibility(View.INVISIBLE);
				this.toastTime.setVisibility(View.VISIBLE);
				if(GreetingCardsActivity.this.recordTime >= 50){
					this.toastText.setVisibility(View.GONE);
				}else{
					this.toastText.setVisibility(View.VISIBLE);
				}
				this.toastRelease.setVisibility(View.GONE);
				this.holdToSpeakImage.setVisibility(View.VISIBLE);
			} else {
				recordCancelable = false;
				this.toastImage.setVisibility(View.VISIBLE);
				this.toastImage.setImageResource(R.drawable.record_delete);
				this.toastTime.setVisibility(View.GONE);
				this.toastText.setVisibility(View.GONE);
				this.toastRelease.setVisibility(View.VISIBLE);
				this.toastRelease.setText(R.string.move_cancel_toast);
				this.holdToSpeakImage.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int type) {
		Dialog dialog;
		switch (type) {
		case R.id.title_button:
			WxAlertDialog.Builder builder = new WxAlertDialog.Builder(this);
			builder.setMessage(R.string.greetingcard_install_msg);
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									GreetingCardsActivity.this,
									PluginDetailActivity.class);
							// The install prompt opens the detail page for the same plugin id that
							// the title-button click checks.
							intent.putExtra("KEY_PLUGIN_ID",
									5005L);
							startActivity(intent);
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;
		case R.id.card_head:
			String[] choose = new String[] { getResources().getString(R.string.set_photo_choice),
					getResources().getString(R.string.set_album_choice), 
					getResources().getString(R.string.greetingcard_usewxavator)};
			dialog = new WxAlertDialog.Builder(this)
					.setTitle(
							getResources().getString(R.string.set_head_title))
					.setItems(choose,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									TBS.Adv.ctrlClicked("WangXin_SetupGreedCard", CT.Button, "SetupAvator");
									if (which == 0) {
										headSaveHelper.chooseCameraHead();
									} else if (which == 1) {
										headSaveHelper.chooseAlbumHead();
									} else {
										setCardHeadImage(mWangXinAccount.getAvatarPath());
										mCurrentMsg.setCardHeadUrl(mWangXinAccount.getAvatarPath());
									}
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).create();
			break;
		case R.id.card_voice_layout:
		case R.id.btn_record:
			builder = new WxAlertDialog.Builder(this);
			if (type == R.id.card_voice_layout) {
				builder.setMessage(R.string.greetingcard_delete_record_confirm_msg);
			} else {
				builder.setMessage(R.string.greetingcard_cover_record_confirm_msg);
			}

			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							stopPlay();
							deletLastRecordFile();
							hideVoiceView();
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(type);
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {
		// Any other result, or request code, belongs to the head picker.
		if (resultCode == Activity.RESULT_OK && requestCode == SET_CARDMSG) {
			// Only a successful text edit updates the message and the card text.
			mCurrentMsg.setCardMessage(resultIntent.getStringExtra("cardmsg"));
			cardTextView.setText(mCurrentMsg.getCardMessage());
		} else {
			headSaveHelper.onActivityResult(requestCode, resultCode,
					resultIntent, 3);
		}
	}
	@Override
	public void setImageBitmap(Bitmap bitmap) {
	}

	@Override
	public void setImagePath(String imagePath) {
		setCardHeadImage(FileTools.readBitmap(imagePath));
		mCurrentMsg.setCardHeadUrl(imagePath);
	}

	@Override
	public void setServerPath(String serverPath) {
	}

}
