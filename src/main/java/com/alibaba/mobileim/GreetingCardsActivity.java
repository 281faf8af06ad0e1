/*
 * Composes or shows a greeting card: a head picture, a text block, an image area and an optional
 * voice clip are placed over a card background, with the card's layout values scaled to the real
 * view size. The intent action picks the mode. Edit mode offers hold-to-record voice, a head
 * picture taken by camera or gallery and then cropped, and a text editor screen, and it hands a
 * draft to GreetingCardManager on pause. View mode shows a received message and plays or downloads
 * its audio. The fields mode, mCurrentMsg, lastRecordFilePath, recordTime and phoneMode tie
 * together the lifecycle callbacks, touch callbacks, dialogs and activity results, and init must
 * have run before any of them touch the views.
 */
package com.alibaba.mobileim;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alibaba.mobileim.model.GreetingCardMsg;
import com.alibaba.mobileim.model.MySelf;
import com.alibaba.mobileim.view.RecordButton;
import com.alibaba.mobileim.view.crop.CropImage;
import com.alibaba.mobileim.questions.questionask.QuestionAskFragment;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import unnamed.PluginManager;
import unnamed.AppConfig;
import unnamed.BitmapStore;
import unnamed.BitmapUtils;
import unnamed.ToastUtil;
import unnamed.SettingPrefs;
import unnamed.ImageDecoder;
import unnamed.VersionUtil;
import unnamed.MessengerAppHelper;
import unnamed.RecordButtonCallback;
import unnamed.ImageFetchTask;
import unnamed.BitmapCache;
import unnamed.AudioPlayer;
import unnamed.AudioRecorder;
import unnamed.RecordRefreshRunnable;
import unnamed.RecordImageRefreshRunnable;
import unnamed.RecordImageFakeRefreshRunnable;
import unnamed.HeadDialogCancelListener;
import unnamed.HeadDialogItemListener;
import unnamed.RecordDialogConfirmListener;
import unnamed.RecordDialogCancelListener;
import unnamed.InstallDialogConfirmListener;
import unnamed.InstallDialogCancelListener;
import unnamed.BigHeadFetchCallback;
import unnamed.AudioDownloadCallback;
import unnamed.SessionManager;
import unnamed.GreetingCardDownloadTask;
import unnamed.GreetingCard;
import unnamed.GreetingCardManager;
import unnamed.CardUtils;

/**
 * Serves as the record button callback, the player completion listener and the click and
 * long-click listener, so every view registered with this activity is routed through onClick,
 * onLongClick or the onTouch methods by view id.
 */
public class GreetingCardsActivity extends BaseActivity implements RecordButtonCallback,  MediaPlayer.OnCompletionListener,
	View.OnClickListener, View.OnLongClickListener
{
	/**
	 * Intent keys and actions shared with callers: only ACTION_EDIT selects edit mode in initMode,
	 * and any other action means view mode, which reads EXTR_CARDMSG and EXTR_SENDERNAME.
	 */
	public static final String  EXTR_CARDID     = "cardID";
	public static final String  EXTR_CARDMSG    = "GreetingCards_msg";
	public static final String  EXTR_SENDERNAME = "senderName";
	public static final String  ACTION_EDIT     = "GreetingCards_edit";
	public static final String  ACTION_VIEW     = "GreetingCards_view";
	private final int           MODE_EDIT       = 1;                                                                        // 编辑模式
	private final int           MODE_VIEW       = 2;                                                                        // 看的模式

	/**
	 * Request codes for startActivityForResult, dispatched in onActivityResult; camera and gallery
	 * results both lead on to a CROP_PICTURE request, whose result is handled by dealWithImage.
	 */
	private static final int    CAMERA_WITH_DATA = 1;
	private static final int    PHOTO_PICKED_WITH_DATA = 2;

	private static final int   CROP_PICTURE       = 87;
	private static final int   SET_CARDMSG        = 88;                                                                       // 编辑卡片信息;
	/**
	 * File names under AppConfig.d: tempImage holds the raw captured or GIF picture,
	 * tempImageCompress is the name given to the decoder and is also the file tmpFile that the
	 * crop screen opens, and avatorTmp is the path handed to the crop screen and read back in
	 * dealWithImage.
	 */
	private static final String tempImageCompress = "image_tmp";
	private static final String tempImage         = "image_temp";
	private static final String avatorTmp         = "avator_tmp";
	/**
	 * Edge length in pixels used both as decode bounds and as the square crop output.
	 */
	private static final int    avatorSize        = 720;
	public File                 newFile;
	private File                tmpFile;
	private GreetingCard        mCurrentCard;
	public GreetingCardMsg      mCurrentMsg;
	public MySelf               userinfo;
	public int                  mode;
	/**
	 * Recording length, divided by 1000 for the seconds shown; onTouchUp needs at least 1000 to
	 * keep a clip, treats -1 as no too-short notice, and resets it to 0 after each release that is
	 * not cancelled.
	 */
	public int                  recordTime         = 0;
	public int                  amplitude          = 0;
	/**
	 * Main-thread handler for the delayed play, download and audio-mode tasks and for the record
	 * refresh runnables; onDestroy clears everything posted to it.
	 */
	public Handler              handler            = new Handler();
	public Runnable             recordRefresh      = new RecordRefreshRunnable(this);
	public Runnable             recordImageRefresh = new RecordImageRefreshRunnable(this);
	public Runnable             recordImageFakeRefresh = new RecordImageFakeRefreshRunnable(this);
	/**
	 * Set by onTouchMove while the finger is over the record dialog, and read by onTouchUp to
	 * discard the recording instead of attaching it.
	 */
	private boolean             recordCancelable;
	/**
	 * Path of the clip attached to the card; an empty value means no clip, so a press on the
	 * record button starts recording instead of asking to replace the clip.
	 */
	private String              lastRecordFilePath;
	/**
	 * True while the too-short notice is on screen; onTouchDown starts no recording until the
	 * delayed runnable in onTouchUp clears it.
	 */
	public boolean              recordshortable;

	private AudioPlayer         mPlayer;
	public AudioRecorder        mRecorder;
	private ImageView           cardBg;
	private ImageView           cardHead;
	private RelativeLayout      cardHeadLayout;
	public TextView cardTextView;
	private ImageView           cardImage;
	private RelativeLayout      senderVoiceLayout;
	private ImageView           voiceImageView;
	private ViewFlipper         voiceFlipper;
	private TextView   voiceTime;
	public ProgressBar          voiceLoadingBar;
	public ImageView            voiceLoadFail;

	/**
	 * Parts of the record dialog, found in initRecordView and shown or hidden by onTouchDown,
	 * onTouchMove and onTouchUp.
	 */
	private ImageView   toastImage;
	public TextView toastText;
	private TextView toastRelease;
	public TextView toastTime;
	public ImageView   holdToSpeakImage;
	public RelativeLayout  recordView;
	public RecordButton recordButton;
	private TextView   tooShortToastText;

	/**
	 * Bounds of the record dialog and the record button in their parents' coordinates, captured in
	 * posted runnables after layout; onTouchMove does nothing until both are set.
	 */
	public Rect    recordViewRect;
	public Rect    recordButtonRect;
	private PopupWindow imagePopupWindow;
	public ImageView bigHeadImageView;

	/**
	 * Audio mode saved before switching to in-call mode; -2 means nothing has been saved since the
	 * last resume, and AUDIO_NOT_NEED_CHANGE marks a pause that came before anything was saved.
	 */
	public int             phoneMode;
	public boolean         earpieceMode;
	public AudioManager    audioManager;
	/**
	 * Player for the short sound after a clip finishes; onCompletion creates it once and reuses
	 * it, and onDestroy releases it.
	 */
	private MediaPlayer completePlayer;

	public final static int AUDIO_NOT_NEED_CHANGE = -123;


	public GreetingCardsActivity()
	{
		
	}

	/**
	 * A new intent is served by starting a fresh instance with it and closing this one, so init
	 * always runs against the new card id and action.
	 */
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Page statistics are turned on only when AppConfig.a is false.
		if(!AppConfig.a){
			setNeedTBS(true);
			createPage("贺卡编辑");
		}
		setContentView(R.layout.greetingcards);
		// init looks views up by id, so it must come after setContentView.
		init();
	}

	@Override
	protected void onDestroy()
	{
		// Passing null removes every pending runnable, so the delayed autoplay, download,
		// audio-mode switch and record refreshes cannot reach the views after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		if (completePlayer != null){
			completePlayer.release();
			completePlayer = null;
		}
		if (mPlayer != null){
			mPlayer.a();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// The first back press only closes the enlarged head picture; the screen closes on a later
		// press.
		if (imagePopupWindow != null && imagePopupWindow.isShowing()){
			hideBigHeadWindow();
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The audio mode is switched on each resume and restored on each pause, so the change
		// lasts only while this screen is in front.
		initAudioMode();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		restoreAudioMode();
		// In edit mode a draft is handed to GreetingCardManager when it differs from a fresh card:
		// a head, audio or image url is set, or the text no longer equals the card's d() value,
		// which initMode uses as the starting text. A card with unchanged text and no head, voice
		// or image is not saved.
		if (mode == MODE_EDIT){
			if (!TextUtils.isEmpty(mCurrentMsg.getHeadUrl()) || !TextUtils.isEmpty(mCurrentMsg.getAudioUrl()) || !TextUtils.isEmpty(mCurrentMsg.getImageUrl())
				|| !TextUtils.equals(mCurrentCard.d(), mCurrentMsg.getMessage())){
				GreetingCardManager.a().a(mCurrentMsg);
			}
		}
		// Playback stops on pause in both modes.
		stopPlay();
	}

	private void init()
	{
		setBackListener();
		// A missing card id, or an id the manager returns no card for, ends the screen before any
		// view is touched.
		String cardID = getIntent().getStringExtra(EXTR_CARDID);
		if (TextUtils.isEmpty(cardID)){
			finish();
			return;
		}
		mCurrentCard = GreetingCardManager.a().a(cardID);
		if (mCurrentCard == null){
			finish();
			return;
		}
		userinfo = SessionManager.a().h();
		initMode();
		// mCurrentMsg is null here only in view mode without a message extra, where initMode has
		// already called finish.
		if (mCurrentMsg == null){
			return;
		}

		cardHead = (ImageView) findViewById(R.id.card_head);
		cardHead.setOnClickListener(this);
		cardBg = (ImageView) findViewById(R.id.card_bg);
		// setCardBgImage calls finish when no background bitmap is returned for the card.
		setCardBgImage(cardBg, mCurrentCard);
		
		
		// Posted so that resizeCard runs after layout, when cardBg and the other views report real
		// sizes; in edit mode the placeholder text set below is still in cardTextView when
		// resizeCard reads its height, and only afterwards is it replaced by the message.
		cardBg.post(new Runnable()
		{
			@Override
			public void run()
			{
				resizeCard();
				if (mode == MODE_EDIT){
					cardTextView.setText(mCurrentMsg.getMessage());
				}
			}
		});
	
		cardHeadLayout = (RelativeLayout) findViewById(R.id.card_head_layout);
		cardImage = (ImageView) findViewById(R.id.card_image);
		cardTextView = (TextView) findViewById(R.id.card_text);
		senderVoiceLayout = (RelativeLayout) findViewById(R.id.card_voice_layout);
		senderVoiceLayout.setOnClickListener(this);
		mPlayer = new AudioPlayer();
		mPlayer.a(this);
		voiceImageView = (ImageView) findViewById(R.id.audio_notplaying);
		voiceFlipper = (ViewFlipper) findViewById(R.id.audio_playing);
		voiceTime = (TextView) findViewById(R.id.voice_time);
		setCardHeadImage(mCurrentMsg.getHeadUrl());
		cardTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mCurrentCard.p() * 1.0f);
		cardTextView.setTextColor(mCurrentCard.n());
		cardTextView.setGravity(mCurrentCard.o());
		if (mode == MODE_EDIT){
			// Four-line placeholder that gives cardTextView a multi-line height before the posted
			// resizeCard measures it; the card still sets the maximum line count.
			cardTextView.setText("旺信\n旺信\n旺信\n旺信");
			cardTextView.setMaxLines(mCurrentCard.u());
			cardTextView.setOnClickListener(this);
			// Long press on the voice clip, which opens the delete prompt, is wired only in edit
			// mode.
			senderVoiceLayout.setLongClickable(true);
			senderVoiceLayout.setOnLongClickListener(this);
		} else{
			cardTextView.setText(mCurrentMsg.getMessage());
			RelativeLayout cardLayout = (RelativeLayout) findViewById(R.id.card_layout);
			RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) cardLayout.getLayoutParams();
			// In view mode the card layout's vertical margins are averaged and applied to both
			// sides; for example top 40 and bottom 20 become 30 and 30, which keeps the total.
			int nHeightMargin = (localLayoutParams.topMargin + localLayoutParams.bottomMargin) / 2;
			localLayoutParams.setMargins(localLayoutParams.leftMargin, nHeightMargin, localLayoutParams.rightMargin,
				nHeightMargin);
		}
		// The local audio path comes from CardUtils.d applied to the message's audio url; when it
		// is empty the voice layout keeps the visibility set in the layout file.
		lastRecordFilePath = CardUtils.d(mCurrentMsg.getAudioUrl());
		if (!TextUtils.isEmpty(lastRecordFilePath)){
			senderVoiceLayout.setVisibility(View.VISIBLE);
			voiceTime.setText(mCurrentMsg.getAudioTime() + "\"");
			File audio = new File(lastRecordFilePath);
			// In view mode, one second after init, the clip plays if its file already exists and a
			// download starts if it does not; edit mode only shows the layout and the duration.
			if (audio.exists() && mode == MODE_VIEW){
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						startPlay();
					}
				}, 1000);
			} else if (!audio.exists() && mode == MODE_VIEW){
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						downLoadAudioFile();
					}
				}, 1000);
			}
		}
	}

	private void initMode()
	{
		// Only ACTION_EDIT selects edit mode; any other action, including none, is treated as
		// viewing a received card.
		if (TextUtils.equals(ACTION_EDIT, getIntent().getAction())){
			setTitle(R.string.greetingcard_edit);
			setButtonListener(this, getString(R.string.send));
			initRecordView();
			// Both temp files live in AppConfig.d and are set only in edit mode, where the head
			// picture dialog is shown.
			newFile = new File(AppConfig.d, tempImage);
			tmpFile = new File(AppConfig.d, tempImageCompress);
			// A draft from the manager is resumed only when its card id matches this card;
			// otherwise a new message starts from the card's default text and id.
			GreetingCardMsg msg = GreetingCardManager.a().b();
			if (msg != null && (TextUtils.equals(msg.getCardId(), mCurrentCard.a()))){
				mCurrentMsg = msg;
			} else{
				mCurrentMsg = new GreetingCardMsg();
				mCurrentMsg.setMessage(mCurrentCard.d());
				mCurrentMsg.setCardId(mCurrentCard.a());
			}
			mode = MODE_EDIT;
		} else{
			setTitle(getIntent().getStringExtra(EXTR_SENDERNAME));
			setButtonListener(this, getString(R.string.greetingcard_metoo));
			// The received message comes as a parcelable extra; without it finish is called and
			// init stops, because mCurrentMsg stays null.
			mCurrentMsg = (GreetingCardMsg) getIntent().getParcelableExtra(EXTR_CARDMSG);
			if (mCurrentMsg == null){
				finish();
			}
			// The loading bar and the failure icon are looked up only here, so only view-mode code
			// may use them.
			voiceLoadingBar = (ProgressBar) findViewById(R.id.card_voice_loading);
			voiceLoadFail = (ImageView) findViewById(R.id.card_voice_load_fail);
			mode = MODE_VIEW;
		}
	}
	/**
	 * phoneMode is reset to -2 on each resume. Half a second later, if the screen is not in view
	 * mode, earpiece mode is on and nothing has been saved yet, the current mode is saved and
	 * in-call mode is set. A SecurityException is swallowed and phoneMode is left as it stands.
	 */
	private void initAudioMode(){
		phoneMode = -2;
		earpieceMode = SettingPrefs.n(this);
		audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
		if(null == audioManager)return;
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				try{
					if (mode != MODE_VIEW 
						&& earpieceMode && phoneMode == -2){
						phoneMode = audioManager.getMode();
						audioManager.setMode(AudioManager.MODE_IN_CALL);
					}
				} catch (SecurityException e){
				}
			}

		}, 500L);
	}
	
	/**
	 * If phoneMode is still -2, nothing was switched, so it is marked AUDIO_NOT_NEED_CHANGE. This
	 * also blocks a switch still pending from initAudioMode, whose check requires -2: a pause 200
	 * ms after resume leaves -123 and the 500 ms task does nothing. Otherwise the saved mode is
	 * put back.
	 */
	private void restoreAudioMode(){
		try{
			if(phoneMode==-2){
				phoneMode=AUDIO_NOT_NEED_CHANGE;
			}else{
				audioManager.setMode(phoneMode);
			}
		}catch(SecurityException e){
			
		}
		
	}

	/**
	 * Scales the card's values by the background view's width over mCurrentCard.g() and its height
	 * over h(), then sets margins so the head, text and image keep the same relative spots. For
	 * example, a view 540 wide for a g() of 360 gives xRatio1 1.5, so an i() of 100 becomes 150,
	 * and the head's left margin is 150 minus half its width, which centres it there. It needs
	 * measured views.
	 */
	public final void resizeCard()
	{
		final float cardwidth1 = (float) cardBg.getWidth();
		final float cardheight1 = (float) cardBg.getHeight();
		final float cardwidth2 = (float) mCurrentCard.g();
		final float cardheight2 = (float) mCurrentCard.h();
		final float xRatio1 = cardwidth1 * 1.0f / cardwidth2;
		final float yRatio1 = cardheight1 * 1.0f / cardheight2;
		
	    RelativeLayout.LayoutParams targetBitmapParams1 = (RelativeLayout.LayoutParams) cardHeadLayout.getLayoutParams();

	    int leftMargin1 = (int) (mCurrentCard.i()* xRatio1 - cardHeadLayout.getWidth() / 2);
	    int topMargin1 = (int) (mCurrentCard.j()* yRatio1 - cardHeadLayout.getHeight() /2);        
	    targetBitmapParams1.setMargins(leftMargin1, topMargin1, targetBitmapParams1.rightMargin, targetBitmapParams1.bottomMargin);
	 	    		    
	    RelativeLayout.LayoutParams targetBitmapParams2 = (RelativeLayout.LayoutParams) cardTextView.getLayoutParams();
	  
	    int leftMargin2 = (int) (mCurrentCard.k()* xRatio1);
	    int topMargin2 = (int) (mCurrentCard.l()* yRatio1);  
	    
	    // The text's top is clamped so that its bottom edge stays inside the background: with a
	    // background 600 high and a text view 200 high, a scaled top of 450 becomes 400.
	    if(topMargin2+ cardTextView.getHeight() > cardBg.getHeight()){
	    	topMargin2 = cardBg.getHeight() - cardTextView.getHeight();
	    }
	    
	    // The right margin is g() minus k() minus m(), scaled: a g() of 360, k() of 40 and m() of
	    // 280 leave 40, which becomes 60 at an xRatio1 of 1.5.
	    int rightMargin2 = (int) ((mCurrentCard.g() -mCurrentCard.k() - mCurrentCard.m()) * xRatio1);
	    targetBitmapParams2.setMargins(leftMargin2, topMargin2, rightMargin2, targetBitmapParams2.bottomMargin);
	    
	    
	    RelativeLayout.LayoutParams targetBitmapParams3 = (RelativeLayout.LayoutParams) cardImage.getLayoutParams();
		int leftMargin3 = (int) (mCurrentCard.q() * xRatio1);
	    int topMargin3 = (int) (mCurrentCard.r()* yRatio1);  
	    int rightMargin3 = (int) ( (mCurrentCard.g() -mCurrentCard.q() - mCurrentCard.s()) * xRatio1);
	    int bottom = (int) ( (mCurrentCard.h() -mCurrentCard.r() -mCurrentCard.t()) * yRatio1);
	    
	    targetBitmapParams3.setMargins(leftMargin3, topMargin3, rightMargin3, bottom);
	}

	/**
	 * Paths starting with "http" go through BitmapUtils.a and any other non-empty path through
	 * BitmapStore.c; an empty path passes null on.
	 */
	private void setCardHeadImage(String path)
	{
		Bitmap avatar = null;
		if (!TextUtils.isEmpty(path)){
			if (path.indexOf("http") == 0){// 网络的地址
				avatar = BitmapUtils.a(path);
			} else{
				avatar = BitmapStore.c(path);
			}
		}
		setCardHeadImage(avatar);
	}

	/**
	 * In edit mode a null bitmap leaves the current head untouched, and a non-null one is also
	 * counted in statistics. In view mode null falls back to head_default, so a head is always
	 * set. Half the bitmap width, by integer division (121 gives 60), is passed along with the
	 * bitmap to BitmapUtils.a.
	 */
	private void setCardHeadImage(Bitmap b)
	{
		if (mode == MODE_EDIT){
			if (b != null){
				TBS.Page.ctrlClicked("贺卡编辑", CT.Button, "成功修改头像");
				b = BitmapUtils.a(b, (float) (b.getWidth() / 2));
				cardHead.setImageBitmap(b);
			}
		} else{
			if (b == null){
				b = BitmapFactory.decodeResource(getResources(), R.drawable.head_default);
			}
			b = BitmapUtils.a(b, (float) (b.getWidth() / 2));
			cardHead.setImageBitmap(b);
		}
	}

	/**
	 * The button's rectangle is read in a posted runnable because its position is known only after
	 * layout; onTouchMove maps touch offsets through it.
	 */
	private void initRecordView()
	{
		recordButton = (RecordButton) findViewById(R.id.btn_record);
		recordButton.setVisibility(View.VISIBLE);
		recordButton.setCallback(this);
		recordButton.post(new Runnable()
		{
			@Override
			public void run()
			{
				recordButtonRect = new Rect(recordButton.getLeft(), recordButton.getTop(), recordButton.getRight(),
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
	 * Ends the screen when CardUtils.b returns no bitmap for the card's c() value.
	 */
	private void setCardBgImage(ImageView cardBg, GreetingCard card)
	{
		Bitmap b = CardUtils.b(card.c());
		if (b != null){
			cardBg.setImageBitmap(b);
		} else{
			finish();
		}
	}

	public boolean onLongClick(View view)
	{
		// Only the voice clip reacts; its view id is also the dialog id that onCreateDialog
		// switches on.
		switch (view.getId()){
			case R.id.card_voice_layout:
				showDialog(R.id.card_voice_layout);
				break;
		}
		return false;
	}

	public void onClick(View view)
	{
		switch (view.getId()){
			// In edit mode the title button sends the card. In view mode it opens the card list
			// when PluginManager.a().b(5005L) returns true, and otherwise shows the install
			// dialog.
			case R.id.title_button:
				if (mode == MODE_EDIT){
					TBS.Page.ctrlClicked("贺卡编辑", CT.Button, "发送贺卡");
					// An unset head falls back to the user's own icon url before the message goes
					// to WxFriendsActivity.
					if (TextUtils.isEmpty(mCurrentMsg.getHeadUrl())){
						mCurrentMsg.setHeadUrl(userinfo.getIconUrl());
					}
					Intent intent = new Intent(GreetingCardsActivity.this, WxFriendsActivity.class);
					intent.setAction("SENDGREETINGCARD");
					intent.putExtra(EXTR_CARDMSG, mCurrentMsg);
					startActivity(intent);
				} else{
					if (PluginManager.a().b(5005L)){
						startActivity(new Intent(this,GreetingCardsListActivity.class));
					}else{
						showDialog(R.id.title_button);
					}
				}
				break;
			case R.id.card_text:
				if (mode == MODE_EDIT){
					// The text editor receives the card id, the current text and the text view's
					// width, and its result comes back under SET_CARDMSG.
					Intent i = new Intent(GreetingCardsActivity.this, GreetingCardsSetMsgAcivity.class);
					i.putExtra("cardID", mCurrentCard.a());
					i.putExtra("cardmsg", mCurrentMsg.getMessage());
					i.putExtra("editwidth", cardTextView.getWidth());
					startActivityForResult(i, SET_CARDMSG);
				}
				break;
			case R.id.card_head:
				if (mode == MODE_EDIT){
					TBS.Page.ctrlClicked("贺卡编辑", CT.Button, "点头像");
					showDialog(R.id.card_head);
				} else{
					showBigHeadWindow(mCurrentMsg.getHeadUrl());
				}
				break;
			case R.id.card_voice_layout:
				// In view mode with no local file, a tap only downloads; downLoadAudioFile makes
				// the loading bar visible, so a tap while it shows starts no second task.
				// Otherwise the result of mPlayer.c() decides between starting and stopping
				// playback.
				if (mode == MODE_VIEW && (new File(CardUtils.d(mCurrentMsg.getAudioUrl()))).exists() == false){
					if (voiceLoadingBar.getVisibility() == View.GONE){
						downLoadAudioFile();
					}
				} else if (mPlayer != null && !mPlayer.c()){
					startPlay();
				} else{
					stopPlay();
				}
				break;
			// Tapping the enlarged picture closes it, then falls through to default.
			case R.id.big_head_view:
				hideBigHeadWindow();
			default:
				break;
		}
	}

	public final void downLoadAudioFile()
	{
		// Shows the loading bar and hides the failure icon, then runs a GreetingCardDownloadTask
		// for the current message with an AudioDownloadCallback built on this activity.
		voiceLoadingBar.setVisibility(View.VISIBLE);
		voiceLoadFail.setVisibility(View.GONE);
		GreetingCardDownloadTask downloadTask = new GreetingCardDownloadTask(userinfo, mCurrentMsg,
			4, new AudioDownloadCallback(this));
		downloadTask.execute();
	}

	// 播放完成
	public void onCompletion(MediaPlayer mp)
	{

		voiceFlipper.setVisibility(View.GONE);
		voiceImageView.setVisibility(View.VISIBLE);
		voiceFlipper.setVisibility(View.GONE);
		// The completion sound plays only when the flipper was still flipping, so a clip already
		// stopped through stopPlay ends without it.
		if (voiceFlipper.isFlipping()){
			voiceFlipper.stopFlipping();
			voiceFlipper.setDisplayedChild(0);
			if (completePlayer == null){
				completePlayer = MediaPlayer.create(this, R.raw.play_completed);
			}
			if (completePlayer != null){
				completePlayer.setLooping(false);
				completePlayer.start();
			}
		}

	}

	/**
	 * Runs after a recording long enough to keep. Seconds are recordTime divided by 1000 with the
	 * remainder dropped (4700 gives 4), and these seconds, together with the recorder's file path
	 * when it has one, are stored in the message.
	 */
	public final void showVoiceView()
	{
		TBS.Page.ctrlClicked("贺卡编辑", CT.Button, "加入语音");
		senderVoiceLayout.setVisibility(View.VISIBLE);
		voiceImageView.setVisibility(View.VISIBLE);
		voiceFlipper.setVisibility(View.GONE);
		voiceTime.setText((recordTime / 1000) + "\"");
		recordButton.setText(R.string.greetingcard_record_again);
		if (mRecorder.c() != null){
			lastRecordFilePath = mRecorder.c().getAbsolutePath();
		}
		mCurrentMsg.setAudioUrl(lastRecordFilePath);
		mCurrentMsg.setAudioTime(recordTime / 1000);
	}

	/**
	 * Removes the clip from the screen and the message; the emptied lastRecordFilePath lets the
	 * next press on the record button start recording at once, and the file itself stays on disk.
	 */
	public final void hideVoiceView()
	{
		senderVoiceLayout.setVisibility(View.GONE);
		if (mPlayer.c()){
			mPlayer.a();
		}
		lastRecordFilePath = "";
		mCurrentMsg.setAudioUrl("");
		mCurrentMsg.setAudioTime(0);
	}

	/**
	 * Deletes the file behind lastRecordFilePath; it must run before hideVoiceView, which empties
	 * that path.
	 */
	public final void deletLastRecordFile()
	{
		if (!TextUtils.isEmpty(lastRecordFilePath)){
			File audio = new File(lastRecordFilePath);
			if (audio.exists()){
				audio.delete();
			}
		}
	}

	/**
	 * Deletes the recorder's current file, for a recording that is discarded instead of attached.
	 */
	private void deleteRecorderFile()
	{
		if (mRecorder != null && mRecorder.c() != null && mRecorder.c().exists()){
			mRecorder.c().delete();
		}
	}

	/**
	 * Plays lastRecordFilePath and starts the flipper animation; onCompletion or stopPlay switch
	 * the views back.
	 */
	public final void startPlay()
	{
		if (mPlayer != null){
			voiceImageView.setVisibility(View.GONE);
			voiceFlipper.setVisibility(View.VISIBLE);
			voiceFlipper.startFlipping();
			mPlayer.b(lastRecordFilePath);
		}
	}

	public final void stopPlay()
	{
		if (mPlayer != null){
			voiceImageView.setVisibility(View.VISIBLE);
			voiceFlipper.setVisibility(View.GONE);
			if (voiceFlipper.isFlipping()){
				voiceFlipper.stopFlipping();
				voiceFlipper.setDisplayedChild(0);
			}
			mPlayer.a();
		}
	}

	/**
	 * The recorder is reused across recordings; each start sets the directory from BitmapStore.a()
	 * before calling mRecorder.a(), and both refresh runnables first run half a second later.
	 */
	private void startRecord()
	{
		if (mRecorder == null){
			mRecorder = new AudioRecorder();
		}
		recordView.setBackgroundResource(R.drawable.record_dialog_bg1);
		toastTime.setText("");
		File dir = BitmapStore.a();
		mRecorder.a(dir);
		mRecorder.a();
		handler.postDelayed(recordRefresh, 500L);
		handler.postDelayed(recordImageRefresh, 500L);
	}

	public final void stopRecord()
	{
		// Removes all three refresh runnables, so none keep updating the dialog once recording
		// ends.
		if (mRecorder !=null && mRecorder.e()){
			mRecorder.b();
		}
		handler.removeCallbacks(recordRefresh);
		// 停止动画
		handler.removeCallbacks(recordImageRefresh);
		handler.removeCallbacks(recordImageFakeRefresh);
	}

	public void onTouchDown()
	{
		// 检测sd卡是否存在
		if (!VersionUtil.c()){
			Toast.makeText(this, R.string.insert_sdcard, Toast.LENGTH_SHORT).show();
			return;
		}
		// When a clip is already attached, the press asks whether to replace it instead of
		// recording; while the too-short notice shows, the press only changes the button text.
		if (!TextUtils.isEmpty(lastRecordFilePath)){
			showDialog(R.id.btn_record);
		} else{
			recordButton.setText(R.string.greetingcard_record_release);
			if (!recordshortable){
				recordView.setVisibility(View.VISIBLE);
				toastTime.setVisibility(View.VISIBLE);
				toastText.setText(R.string.move_cancel_toast);
				toastText.setVisibility(View.VISIBLE);
				toastRelease.setVisibility(View.GONE);

				holdToSpeakImage.setVisibility(View.VISIBLE);

				toastImage.setVisibility(View.INVISIBLE);
				toastImage.setImageResource(R.drawable.record_delete);
				tooShortToastText.setVisibility(View.GONE);
				// The dialog's bounds are read after it turns visible and is laid out, for the hit
				// tests in onTouchMove.
				recordView.post(new Runnable()
				{
					public void run()
					{
						recordViewRect = new Rect(recordView.getLeft(), recordView.getTop(), recordView.getRight(), recordView
							.getBottom());
					}
				});
				startRecord();
			}
		}
	}

	public void onTouchUp(boolean recordcancled)
	{
		// Acts only when no clip is attached, the one case in which onTouchDown recorded. There
		// are three outcomes: a release over the dialog discards the file; a recordTime of at
		// least 1000 with a recorder file attaches the clip; anything else except -1 shows the
		// too-short notice.
		if (TextUtils.isEmpty(lastRecordFilePath)){
			recordButton.setText(R.string.greetingcard_record);
			stopRecord();
			if (recordCancelable){// 取消
				recordView.setVisibility(View.GONE);
				recordCancelable = false;
				deleteRecorderFile();
			} else{
				if (mRecorder != null && recordTime >= 1000 && mRecorder.c() != null){
					recordView.setVisibility(View.GONE);
					showVoiceView();
				} else if (recordTime != -1){
					recordshortable = true;
					// The file is deleted here only when the caller reports the touch as
					// cancelled.
					if (recordcancled){
						deleteRecorderFile();
					}
					toastImage.setVisibility(View.GONE);
					holdToSpeakImage.setVisibility(View.GONE);

					recordView.setBackgroundResource(R.drawable.record_dialog_bg1);
					toastText.setVisibility(View.GONE);
					toastRelease.setVisibility(View.GONE);
					if (tooShortToastText == null){
						tooShortToastText = (TextView) findViewById(R.id.too_short_toast_text);
					}
					tooShortToastText.setVisibility(View.VISIBLE);
					// The notice stays 1000 ms, or 1300 ms when the dialog was hidden and first
					// appears after 300 ms; recordshortable blocks new recordings until it hides.
					int sleeptime = 1000;
					if (recordView.getVisibility() != View.VISIBLE){
						recordView.postDelayed(new Runnable()
						{
							public void run()
							{
								recordView.setVisibility(View.VISIBLE);
							}
						}, 300);
						sleeptime += 300;
					}
					recordView.postDelayed(new Runnable()
					{
						public void run()
						{
							recordshortable = false;
							recordView.setVisibility(View.GONE);
						}
					}, sleeptime);
				}
				recordTime = 0;
			}
		}
	}

	/**
	 * dx and dy are offsets from the button's top-left corner, moved into the parent's coordinates
	 * through recordButtonRect; a button at (100, 800) moved by (20, -500) tests (120, 300). The
	 * dialog is tested first, so a point inside both counts as cancel.
	 */
	public void onTouchMove(float dx, float dy)
	{
		if (TextUtils.isEmpty(lastRecordFilePath) && recordViewRect != null && recordButtonRect != null){
			int x = (int) (recordButtonRect.left + dx);
			int y = (int) (recordButtonRect.top + dy);
			if (recordViewRect.contains(x, y)){
				recordCancelable = true;
				toastImage.setVisibility(View.VISIBLE);
				toastImage.setImageResource(R.drawable.record_not_send);
				toastTime.setVisibility(View.VISIBLE);
				toastText.setVisibility(View.GONE);
				toastRelease.setVisibility(View.VISIBLE);

				toastRelease.setText(R.string.greetingcard_record_cancel);
				holdToSpeakImage.setVisibility(View.GONE);
			} else if (recordButtonRect.contains(x, y)){
				recordCancelable = false;
				toastImage.setVisibility(View.INVISIBLE);

				toastTime.setVisibility(View.VISIBLE);
				// From a recordTime of 50000 on, the hint text is hidden so that only the time
				// shows.
				if (recordTime >= 50000){// 倒计时
					toastText.setVisibility(View.GONE);
				} else{
					toastText.setVisibility(View.VISIBLE);
				}
				toastRelease.setVisibility(View.GONE);
				holdToSpeakImage.setVisibility(View.VISIBLE);
			} else{
				// Outside both areas the delete icon and the slide-to-cancel text show, but
				// recordCancelable stays false, so a release here still keeps the recording.
				recordCancelable = false;
				toastImage.setVisibility(View.VISIBLE);
				toastImage.setImageResource(R.drawable.record_delete);
				toastTime.setVisibility(View.GONE);
				toastText.setVisibility(View.GONE);
				toastRelease.setVisibility(View.VISIBLE);

				toastRelease.setText(R.string.move_cancel_toast);
				holdToSpeakImage.setVisibility(View.GONE);
			}
		}
	}

	/** 主要作为弹窗 */
	protected Dialog onCreateDialog(final int id)
	{
		Dialog dialog = null;
		AlertDialog.Builder builder;
		// Dialogs are keyed by the view ids passed to showDialog. The replace and delete prompts
		// share their confirm and cancel listeners and differ only in message text. Activity keeps
		// a created dialog for each id, so this runs once per id.
		switch (id){
			case R.id.title_button:
				builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.greetingcard_install_msg);
				builder.setPositiveButton(R.string.confirm, new InstallDialogConfirmListener(this));
				builder.setNegativeButton(R.string.cancel, new InstallDialogCancelListener(this));
				dialog = builder.create();
				break;
			case R.id.card_head:
				final String[] items = new String[]{getResources().getString(R.string.set_photo_choice),
					getResources().getString(R.string.set_album_choice), getResources().getString(R.string.greetingcard_usewxavator)};
				dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.set_head_title))
					.setItems(items, new HeadDialogItemListener(this))
					.setNegativeButton(getResources().getString(R.string.cancel), new HeadDialogCancelListener(this)).create();
				break;
			case R.id.btn_record:
			case R.id.card_voice_layout:
				builder = new AlertDialog.Builder(this);
				if (id == R.id.card_voice_layout){
					builder.setMessage(R.string.greetingcard_delete_record_confirm_msg);
				} else{
					builder.setMessage(R.string.greetingcard_cover_record_confirm_msg);
				}
				builder.setPositiveButton(R.string.confirm, new RecordDialogConfirmListener(this));
				builder.setNegativeButton(R.string.cancel, new RecordDialogCancelListener(this));
				dialog = builder.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every picture result ends in the crop screen, opened on tmpFile with a 1:1 aspect and
		// 720 by 720 output, whose result leads to dealWithImage; a cancelled camera shot deletes
		// the captured file.
		if (resultCode == Activity.RESULT_OK){
			if (requestCode == PHOTO_PICKED_WITH_DATA){
				if (data == null){
					ToastUtil.a(getResources().getString(R.string.setting_update_avator_fail), this);
				} else{
					String imageType = null;
					Uri selectedImage = data.getData();
					if (selectedImage != null){
						InputStream is = null;
						byte[] bytes = null;
						try{
							is = getContentResolver().openInputStream(selectedImage);
							// The first nine bytes are passed to ImageDecoder.a to classify the
							// image; if the read fails, imageType stays null and the non-GIF
							// branch runs.
							bytes = new byte[9];
							// 以9个字节，判断获取的图片类型
							is.read(bytes);
							// 判断具体类型，跟踪方便
							imageType = ImageDecoder.a(bytes);
						} catch (FileNotFoundException e)
						{
							e.printStackTrace();
						} catch (IOException e)
						{
							e.printStackTrace();
						} finally
						{
							try{
								if (is != null){
									is.close();
								}
							} catch (IOException e)
							{
								e.printStackTrace();
							}
						}
						// A GIF is read whole and decoded with BitmapFactory, which is retried
						// once after BitmapCache.a() on OutOfMemoryError; the result is saved as
						// tempImage and decoded again under the tempImageCompress name.
						if ("GIF".equals(imageType)){
							try{
								is = getContentResolver().openInputStream(selectedImage);
								bytes = QuestionAskFragment.convertStreamToByteArray(is);
							} catch (FileNotFoundException e)
							{
								e.printStackTrace();
							} catch (IOException e)
							{
								e.printStackTrace();
							} finally
							{
								try{
									if (is != null){
										is.close();
									}
								} catch (IOException e)
								{
									e.printStackTrace();
								}
							}
							Bitmap image = null;
							try{
								image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
							} catch (OutOfMemoryError e)
							{
								BitmapCache.a();
								image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
							}
							BitmapStore.a(AppConfig.d, tempImage, image);
							newFile = new File(AppConfig.d, tempImage);
							Bitmap cb = ImageDecoder.a(newFile, avatorSize, avatorSize, tempImageCompress, false);
							if (cb != null){
								cb.recycle();
							}
						} else{
							// Other types take their orientation from MediaStore, which stays 0
							// when the query throws or returns no cursor or no row, and pass it
							// with the uri to ImageDecoder.
							String[] projection = new String[]{MediaStore.Images.ImageColumns.ORIENTATION};
							int orientation = 0;
							Cursor imageOrientationCursor = null;
							try{
								imageOrientationCursor = getContentResolver().query(selectedImage, projection, null, null, null);
							} catch (RuntimeException re)
							{
							}
							if (imageOrientationCursor != null){
								if (imageOrientationCursor.moveToFirst()){
									orientation = imageOrientationCursor.getInt(0);
								}
								imageOrientationCursor.close();
							}
							Bitmap image = ImageDecoder.a(this, selectedImage, avatorSize, avatorSize, tempImageCompress,
								orientation);
							// The decoded bitmap is not kept; the crop screen then opens tmpFile,
							// whose name tempImageCompress is the one handed to the decoder.
							if (image != null){
								image.recycle();
							}
						}
						Intent intent = new Intent(this, CropImage.class);
						intent.setDataAndType(Uri.fromFile(tmpFile), "image/*");
						intent.putExtra("crop", "true");
						intent.putExtra("aspectX", 1);
						intent.putExtra("aspectY", 1);
						intent.putExtra("outputX", avatorSize);
						intent.putExtra("outputY", avatorSize);
						intent.putExtra("noFaceDetection", true);
						intent.putExtra("return-data", true);
						intent.putExtra("path", avatorTmp);
						intent.putExtra("outputFormat", "JPEG");
						startActivityForResult(intent, CROP_PICTURE);
					}
				}
			} else if (requestCode == CAMERA_WITH_DATA){
				// The camera shot in newFile, the tempImage file, goes through the same decode and
				// crop steps as the GIF branch.
				Bitmap image = ImageDecoder.a(newFile, avatorSize, avatorSize, tempImageCompress, false);
				if (image != null){
					image.recycle();
				}
				Intent intent = new Intent(this, CropImage.class);
				intent.setDataAndType(Uri.fromFile(tmpFile), "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", avatorSize);
				intent.putExtra("outputY", avatorSize);
				intent.putExtra("noFaceDetection", true);
				intent.putExtra("return-data", true);
				intent.putExtra("outputFormat", "JPEG");
				intent.putExtra("path", avatorTmp);
				startActivityForResult(intent, CROP_PICTURE);
			} else if (requestCode == CROP_PICTURE){
				dealWithImage();
			} else if (requestCode == SET_CARDMSG){
				// The text from the editor replaces the message text and is shown at once.
				mCurrentMsg.setMessage(data.getStringExtra("cardmsg"));
				cardTextView.setText(mCurrentMsg.getMessage());
			}
		} else{
			if (resultCode == Activity.RESULT_CANCELED){
				// 如果点击了相机，然后又在相机界面返回
				if (requestCode == CAMERA_WITH_DATA && newFile != null && newFile.exists()){
					newFile.delete();
				}
			}
		}
	}

	/**
	 * Returns early when there is no user. Otherwise it decodes the cropped avatorTmp file under a
	 * name made by MessengerAppHelper.b from the current time in milliseconds, and that file
	 * becomes both the shown head and the message's head url.
	 */
	private void dealWithImage()
	{
		if (userinfo == null){
			return;
		}
		File temp = new File(AppConfig.d, avatorTmp);
		// 图片压缩后保存
		String filenameFromUrl = MessengerAppHelper.b("" + System.currentTimeMillis());
		Bitmap image = ImageDecoder.a(temp, avatorSize, avatorSize, filenameFromUrl, false);
		if (image != null){
			image.recycle();
		}
		// 真正要上传及显示的图片，是avatorSize大小的
		newFile = new File(AppConfig.d, filenameFromUrl);
		setCardHeadImage(BitmapStore.c(newFile.getAbsolutePath()));
		mCurrentMsg.setHeadUrl(newFile.getAbsolutePath());
	}

	private void showBigHeadWindow(String path)
	{
		// Empty paths open nothing; the popup is built once and reused. bigPath drops everything
		// from the last underscore when that underscore comes after the last slash: dir/abc_80.jpg
		// becomes dir/abc, while dir_x/abc.jpg stays as it is.
		if (!TextUtils.isEmpty(path)){
			if (imagePopupWindow == null || bigHeadImageView == null){
				View view = View.inflate(this, R.layout.imageview_popup, null);
				bigHeadImageView = (ImageView) view.findViewById(R.id.big_head_view);
				bigHeadImageView.setOnClickListener(this);
				imagePopupWindow = new PopupWindow(view, -1, -1);
			}
			String bigPath = path.lastIndexOf("_") > 0 && path.lastIndexOf("_") > path.lastIndexOf("/") ? path.substring(0,
				path.lastIndexOf("_")) : path;
			Bitmap bitmap = BitmapUtils.a(bigPath);
			// When no bitmap comes back for bigPath, the original path or the default head is
			// shown meanwhile, and an ImageFetchTask requests bigPath with a BigHeadFetchCallback.
			if (bitmap != null){
				bigHeadImageView.setImageBitmap(bitmap);
			} else{
				bitmap = BitmapUtils.a(path);
				if (bitmap != null){
					// 至少有一个显示
					bigHeadImageView.setImageBitmap(bitmap);
				} else{
					bigHeadImageView.setImageResource(R.drawable.head_default);
				}
				ImageFetchTask imageFetchTask = new ImageFetchTask(new BigHeadFetchCallback(this));
				imageFetchTask.execute(bigPath);
			}
			bigHeadImageView.setBackgroundResource(R.color.common_alpha_black);
			imagePopupWindow.setAnimationStyle(R.style.image_show_style);
			imagePopupWindow.showAtLocation(cardBg, Gravity.CENTER, 0, 0);
		}
	}

	private void hideBigHeadWindow()
	{
		// Does nothing when the popup was never built; otherwise the background is reset to
		// transparent before dismissing.
		if (imagePopupWindow != null){
			bigHeadImageView.setBackgroundResource(R.color.transparent_color);
			imagePopupWindow.dismiss();
		}
	}

}
