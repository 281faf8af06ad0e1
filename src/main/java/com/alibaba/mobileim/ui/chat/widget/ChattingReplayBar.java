/*
 * Controls the chat input bar: the text box, the hold-to-talk record button, the paged "more"
 * grid, the trade-phrase list, the quick-reply list and the smiley panel, all looked up in a
 * content view the host supplies. Everything the user produces (text, audio, images, location,
 * profile cards, GIFs, selected goods) becomes a message handed to the IWxChattingReply callback.
 * Construct the bar, set the optional feature flags, then call initReplyBar before anything else,
 * because that is where most views are found. Most panels are inflated lazily from ViewStubs the
 * first time they are shown. Opening one panel hides the others and posts a delayed EXPAND_SHOW or
 * PHRASE_SHOW message, so the soft keyboard can close before the panel appears. Recording runs
 * from the RecordButton callbacks through ChattingRecorder to mRecordCallback, which builds the
 * audio message; the draft cache and input-mode fields are static and shared by all instances.
 */
package com.alibaba.mobileim.ui.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.model.TaoGifSmiley;
import com.alibaba.mobileim.fundamental.model.YWIMSmiley;
import com.alibaba.mobileim.fundamental.widget.CycViewScroller;
import com.alibaba.mobileim.fundamental.widget.GifView;
import com.alibaba.mobileim.fundamental.widget.NoScrollGridView;
import com.alibaba.mobileim.fundamental.widget.PageControlView;
import com.alibaba.mobileim.fundamental.widget.RecordButton;
import com.alibaba.mobileim.fundamental.widget.ViewScroller;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.message.IAudioMessage;
import com.alibaba.mobileim.gingko.model.message.IFastReplyManager;
import com.alibaba.mobileim.gingko.model.message.IFastReplyMessage;
import com.alibaba.mobileim.gingko.model.message.IGeoMessage;
import com.alibaba.mobileim.gingko.model.message.IImageMessage;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.ITradePhrase;
import com.alibaba.mobileim.gingko.model.message.MessageFactory;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IPubContactManager;
import com.alibaba.mobileim.gingko.presenter.trade.ITradePhraseManager;
import com.alibaba.mobileim.ui.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.adapter.ExpandPagerAdapter;
import com.alibaba.mobileim.kit.chat.adapter.SmileyPagerAdapter;
import com.alibaba.mobileim.fundamental.widget.pageindicator.CirclePageIndicator;
import com.alibaba.mobileim.kit.widget.WrapContentHeightViewPager;
import com.alibaba.mobileim.ui.chat.AddFastReplyActivity;
import com.alibaba.mobileim.ui.common.ChattingRecorder;
import com.alibaba.mobileim.ui.common.clipboard.ClipboardEditText;
import com.alibaba.mobileim.ui.common.clipboard.DefaultImagePasteListener;
import com.alibaba.mobileim.ui.contact.SelectTaobaoItemActivity;
import com.alibaba.mobileim.ui.map.GoogleMapActivity;
import com.alibaba.mobileim.ui.multi.lightservice.MultiPickGalleryActivity;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.IMMediaTools;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.LRUMap;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.ShortVideoKitProcesser;
import com.alibaba.mobileim.utility.ShortVideoWxAndroidProcesser;
import com.alibaba.mobileim.utility.ThumbnailUtils;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.taobao.qui.cell.CeBubble;
import com.taobao.qui.component.CoAlertDialog;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChattingReplayBar implements View.OnClickListener,
		View.OnTouchListener, CompoundButton.OnCheckedChangeListener, CycViewScroller.CycViewScrollerLayoutListener,
		RecordButton.Callback, IPhraseView {
	private static final String TAG = "ChattingReplayBar";
	private static final String PHRASE_IS_SHOW = "phrase_is_show";//phrasePop展示标志
	/**
	 * Keys of the maps that initGridList builds for each expand-grid entry; ItemId holds one of
	 * the ID_ constants, which GridViewAdapter.getItemId returns and OnGridViewItemClickListener
	 * switches on.
	 */
	public static final String ItemImage = "ItemImage";
	public static final String ItemText = "ItemText";
	public static final String ItemNew = "ItemNew";
	public static final String ItemId = "id";
	private LayoutInflater inflator;
	private RadioButton smilyButton;
	private RadioButton gifButton;
	private RadioButton mEmotion;
	private CheckBox mPhraseView;
	private View mPhraseViewContainer;
	private ListView mPhraseListView;
	private ViewScroller smilyScroller;
	private ViewScroller gifScroller;
	private PageControlView smilyControl;
	private View gifSmileyShowView;
	private PopupWindow gifSmileyShowWindow;
	private GifView gifSmileyView;
	private WrapContentHeightViewPager expandViewPager;
	private CirclePageIndicator expandViewPagerIndicator;
	private ViewPager smileyOuterPager;
	private LinearLayout outerPagerIndicator;
	private LinearLayout expandViewLayout;
	private OutPagerPageChangeListener pageChangeListener;
	private SmileyPagerAdapter outerPagerAdapter;
	/**
	 * Loaded from preferences in initReplyBar; after a recording ends, onTouchUp puts the audio
	 * manager into in-call mode when this is true and back to normal mode when it is false.
	 */
	private boolean earpieceMode;
	private InputMethodManager imm;
	/**
	 * The configured line limit; showRecordView(0) drops the box to one line and setContentText
	 * restores this value.
	 */
	private int edittextMaxLines;

	/**
	 * Screen bounds used when compressing images picked in the multi-picker; the height leaves out
	 * 32 dp, so a 1920 px screen at density 2 gives 1920 - 64 = 1856.
	 */
	private int widthpixels;
	private int heightpixels;
	/**
	 * Static, so drafts survive this instance: onPause stores the input text under conversation id
	 * + account lid, and recoverCacheMsg removes it on the next init; the LRU map keeps at most 20
	 * drafts.
	 */
	private static Map<String, String> mCacheMsg = new LRUMap<String, String>(20);
	/**
	 * Screen-space boxes of the record dialog and the record area, refreshed by recordRefresh and
	 * used by onTouchMove to decide whether a release cancels the recording.
	 */
	private Rect recordDialogRect;
	private Rect recordButtonRect;

	private static final int PAGE_SMILY_NORMAL = 0;
	private static final int PAGE_SMILY_GIF = 1;

	/**
	 * Identifiers stored under ItemId in the grid maps; the click listener dispatches on them, so
	 * each value must stay unique.
	 */
	private static final int ID_FACE = 1;
	private static final int ID_MESSAGE = 2;
	private static final int ID_CAMERA = 3;
	private static final int ID_ALBUM = 4;
	private static final int ID_LOCATION = 5;
	private static final int ID_VOIP = 6;
	private static final int ID_PROFILECARD = 7;
	private static final int ID_RECORD = 8;
	public static final int ID_SHORT_VIDEO = 9;
	private static final int ID_GOODS = 10;
	private static final int ID_SHOP_PHRASE = 11;

	/**
	 * Handler message codes for showing the expand grid or the phrase list after a 150 ms delay;
	 * each is removed whenever another panel or the keyboard takes over, so a late message cannot
	 * reopen a panel.
	 */
	private static final int EXPAND_SHOW = 2;
	private static final int PHRASE_SHOW = 3;

	/**
	 * Milliseconds between the decay steps that lower the volume icon between real amplitude
	 * samples.
	 */
	public static final int recordImageFakeRefreshInterval = 150;

	/**
	 * Request codes matched in onActivityResult; CAMERA_WITH_DATA is declared further down the
	 * class.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 2;
	private static final int IMAGE_CAMERA_WITH_DATA = 3;
	private static final int IMAGE_PHOTO_PICKED_WITH_DATA = 4;
	public static final int PICK_DATA = 5;
	private static final int PICK_GEO_ADDRESS = 7;
	public static final int PICK_PROFILECARD_LIST = 8;
	public static final int SHORT_VIDEO_CAPATURED_WITH_DATA = 18;
	public static final int MULIT_PIC_CHOOSE_WITH_DATA = 10;
	public static final int SELECT_TAOBAO_ITEM = 100;

	/**
	 * Set on a worker thread when the camera entry is tapped and read in onActivityResult when the
	 * CAMERA_WITH_DATA result comes back.
	 */
	private File imageTempFile;

	private IMSmilyCache smilyManager = null;
	private int identity;

	/**
	 * Static and shared by every bar: 0 is text mode, the only mode in which showKeyboard raises
	 * the keyboard and most hide methods act; initReplyBar resets it to 0 whenever audio is
	 * enabled.
	 */
	private static int currentSelectedType = 0;
	private static boolean currentTextInput = true;

	/**
	 * Rebuilt by initGridList; each grid page adapter holds a subList view of this list, not a
	 * copy.
	 */
	ArrayList<HashMap<String, Object>> mGridList;
	private GridView mGridView;
	/**
	 * Taken from the fast-reply manager at construction; the click and long-click listeners index
	 * it by list position.
	 */
	private List<IFastReplyMessage> mFastMsgList;

	private AudioManager audioManager;

	private Activity context;
	private View mContentView;

	private IWangXinAccount mAccount;

	/**
	 * Saved per account lid in onPause and reloaded in initReplyBar, so the smiley panel reopens
	 * on the last page used.
	 */
	private int selectedGifSmilyPage;
	private int selectedSmily;
	private int selectedSmilyPage;
	private int selectedInnerPagerIndex;
	private final static int CLOTHING_SIZE = 9;
	/**
	 * mTradePhraseList backs the phrase adapter and is refilled in place; mCacheTradePhraseList
	 * holds a result fetched for a non-zero state until showPhraseView() swaps it in.
	 */
	private List<ITradePhrase> mTradePhraseList = new ArrayList<ITradePhrase>();
	private List<ITradePhrase> mCacheTradePhraseList;

	private Button mSendButton;

	private View mSendButtonContainer;
	private View mExpandViewContainer;
	private TextView toastText;
	private TextView toastTime;
	private TextView toastRelease;
	private ImageView toastImage;

	private RelativeLayout recordDialog;
	/**
	 * Progress value from the recorder callback; recordRefresh and onTouchMove switch to a
	 * countdown once it reaches 50 and count down to 60.
	 */
	private int recordTime = 0;
	private View radioGroup;
	private CheckBox mExpandView;
	private CeBubble mExpandNewFuncNotifyPoint;
	private CheckBox mRecordView;
	private View mRecordViewContainer;

	private ClipboardEditText mInputText;

	private RecordButton recordButton;

	/**
	 * Set by onTouchMove while the finger is over the record dialog; onTouchUp then cancels the
	 * recording instead of stopping and sending it.
	 */
	private boolean recordCancelable = false;

	private int amplitude = 0;
	private ChattingRecorder mRecorder;
	private Fragment mFragment;
	private IWxChattingReply reply;
	private String mConversationId;
	private ImageView holdToSpeakImage;
	private GridViewAdapter mGridAdapter;
	private FastReplyAdapter fastReplyAdapter;

	private TextView tooShortToastText;
	/**
	 * True while the "too short" notice is on screen (about 1 to 1.3 s); during that time
	 * onTouchDown is ignored and onTouchUp only ends the prepare state.
	 */
	private boolean recordshortable;
	private int mCvsType;
	private ChattingFragment fragment;

	private ViewGroup mSmileLayout;

	private BaseAdapter mPhraseAdapter;

	private boolean hasShownSelfHelpMenu;

	/**
	 * Mark a phrase panel close or open done by code rather than by the user, so
	 * onFastReplyCheckedChanged skips its user analytics event; both are reset after each toggle.
	 */
	private boolean phraseClosedAuto;
	private boolean phraseShowAuto;
	private IFastReplyManager fastReplyManager;
	private ListView fastReplyListView;
	private ITradePhraseManager mTradePhraseManager;
	/**
	 * Guards the automatic phrase-panel opening in checkPhrase so it happens at most once per bar.
	 */
	private boolean phraseShowed;
	private int currentCategory;
	private int currentState;
	private String pageName;
	/**
	 * Gate for the automatic phrase opening: set from outside or loaded from the per-conversation
	 * flag that recycle writes when the panel was left open.
	 */
	private boolean phraseHasFocus;
	private int currentLeafCategory;
	/**
	 * Cells per expand-grid page; initExpandGridView splits mGridList into pages of this size.
	 */
	private static final int EXPAND_GRIDVIEW_ITEM_MAX_COUNT = 8;
	/**
	 * Every grid page built so far, kept so notifyGridViewContentChanged can refresh them all, for
	 * example after the goods "new" dot is cleared.
	 */
	private List<NoScrollGridView> gridViewList = new ArrayList<NoScrollGridView>();
	private boolean audioEnable = true;
	private boolean recordVideoEnable = true;
	private boolean geoEnable = true;
	private boolean profileCardEnable = true;
	private boolean voipEnable = true;
	private boolean phraseEnable = true;
	private boolean fastReplyEnable = false;
	private boolean recordEnable = true;
	private boolean isSmileyItemViewLongClick = false;
	/**
	 * Only read when the send button is pressed, to log a speech-to-text send; onSendMsg clears it
	 * after every send attempt.
	 */
	private boolean asrText;
	/**
	 * Copy of the input text kept by MyTextWatcher, which is registered only for conversation type
	 * 2; used to re-render smileys and to append @ names.
	 */
	private String mCurrentText;
	private long phraseShowTime;
	/**
	 * Return-key sending is enabled by a setting; Samsung devices below API 18 get it through
	 * MyTextWatcher catching a newline instead of the editor-action listener.
	 */
	private boolean mMsgOnReturnKeyPressed;
	private boolean mNeedReturnAdaptation = false;
	private String mBrand;
	/**
	 * Last Ctrl key seen by sendListener, so a following Enter can be treated as Ctrl+Enter.
	 */
	private int mKeyCode;

	/**
	 * MyHandler holds the bar weakly, so delayed panel messages do not keep it alive; it is bound
	 * to the looper of the constructing thread, which the view updates posted to it rely on being
	 * the UI thread.
	 */
	private Handler handler = new MyHandler(this);

	// Ctrl + Enter 发送消息
	private View.OnKeyListener sendListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// The listener sees each key event one at a time, so Ctrl is remembered in mKeyCode;
			// any key other than Enter or Ctrl clears it, and Enter with Ctrl remembered sends and
			// clears it. Example: Ctrl-left down, then Enter down, sends once, and the following
			// Enter up finds mKeyCode 0 and does nothing.
			boolean handled = false;
			if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
				mKeyCode = keyCode;
			}
			if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_CTRL_LEFT
					&& keyCode != KeyEvent.KEYCODE_CTRL_RIGHT) {
				mKeyCode = 0;
			}
			if ((mKeyCode == KeyEvent.KEYCODE_CTRL_LEFT || mKeyCode == KeyEvent.KEYCODE_CTRL_RIGHT)
					&& keyCode == KeyEvent.KEYCODE_ENTER) {
				onSendMsg();
				mKeyCode = 0;
				handled = true;
			}
			return handled;
		}
	};

	/**
	 * Receives the results of ChattingRecorder; success must carry exactly two values, the file
	 * path and the duration, and any other shape goes down the error path.
	 */
	private IWxCallback mRecordCallback = new IWxCallback() {
		@Override
		public void onSuccess(final Object... result) {
			WxLog.d(TAG, "onSuccess");
			if (result != null && result.length == 2) {
				// The view work is posted to the handler so it runs on the handler's thread
				// whatever thread the recorder reports from.
				handler.post(new Runnable() {
					@Override
					public void run() {
						recordDialog.setVisibility(View.GONE);
						// All three refresh loops are stopped before the message is built, so none
						// repaints the hidden dialog afterwards.
						handler.removeCallbacks(recordRefresh);
						handler.removeCallbacks(recordImageRefresh);
						handler.removeCallbacks(recordImageFakeRefresh);
						createAudioMessage((String) result[0], (Integer) result[1]);
						// Pairs with reply.onPrepareMsg(2) in onTouchDown to end the voice
						// "preparing" state.
						reply.stopPrepareMsg(2);
						recordTime = 0;
					}
				});
			} else {
				onError(0, "");
			}
		}

		@Override
		public void onProgress(int progress) {
			WxLog.d(TAG, "onProgress");
			// Each progress tick stores the value and schedules one timer/rect refresh and one
			// real amplitude sample.
			recordTime = progress;
			handler.post(recordRefresh);
			handler.post(recordImageRefresh);
		}

		@Override
		public void onError(int code, String info) {
			WxLog.d(TAG, "onError");
			handler.post(new Runnable() {
				@Override
				public void run() {
					// 录音时间太短
					recordshortable = true;
					toastImage.setVisibility(View.GONE);
					holdToSpeakImage.setVisibility(View.GONE);
					recordDialog.setBackgroundResource(R.drawable.record_dialog_bg1);
					toastText.setVisibility(View.GONE);
					toastTime.setVisibility(View.GONE);
					toastRelease.setVisibility(View.GONE);
					tooShortToastText.setVisibility(View.VISIBLE);
					int hideDelay = 1000;
					// If the dialog is already hidden, it is shown 300 ms later and the hide moves
					// from 1000 to 1300 ms, so the notice stays on screen for about one second
					// either way.
					if (recordDialog.getVisibility() != View.VISIBLE) {
						recordDialog.postDelayed(new Runnable() {
							@Override
							public void run() {
								recordDialog.setVisibility(View.VISIBLE);
							}
						}, 300);
						hideDelay = 1300;
					}
					recordDialog.postDelayed(new Runnable() {
						@Override
						public void run() {
							recordDialog.setVisibility(View.GONE);
							recordshortable = false;
						}
					}, hideDelay);
					handler.removeCallbacks(recordRefresh);
					handler.removeCallbacks(recordImageRefresh);
					handler.removeCallbacks(recordImageFakeRefresh);
					reply.stopPrepareMsg(2);
					recordTime = 0;
				}
			});
		}
	};

	private AdapterView.OnItemClickListener fastReplyItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The bounds check drops clicks whose position falls outside the list, such as the
			// footer row at position == size; the text is inserted at the cursor, not sent.
			if (mFastMsgList != null && position >= 0 && position < mFastMsgList.size()) {
				hideExpandWindow();
				EditText inputText = getCurrentEditText();
				appendTextToInputText(mFastMsgList.get(position).getMessage(), inputText);
				imm.showSoftInput(inputText, InputMethodManager.SHOW_FORCED);
			}
		}
	};

	private AdapterView.OnItemClickListener tradePhraseItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A phrase with empty text is an unfilled size template: tapping it opens the size
			// editor instead of sending; otherwise the phrase text is sent at once.
			if (mTradePhraseList != null && position >= 0 && position < mTradePhraseList.size()) {
				ITradePhrase phrase = mTradePhraseList.get(position);
				if (TextUtils.isEmpty(phrase.getPhrase())) {
					// 尺码短语为空时打开尺码编辑
					String phraseType = phrase.getPhraseType();
					reply.showClothingSizeEditView(phraseType, false);
					if ("clothes".equals(phraseType)) {
						TBS.Adv.ctrlClicked(pageName, CT.Button, "PhraseClothingSizesGuide");
					} else if ("pants".equals(phraseType)) {
						TBS.Adv.ctrlClicked(pageName, CT.Button, "PhrasePantsSizesGuide");
					} else if ("shoes".equals(phraseType)) {
						TBS.Adv.ctrlClicked(pageName, CT.Button, "PhraseShoesSizesGuide");
					}
				} else {
					createTextMessage(phrase.getPhrase());
					String phraseType = phrase.getPhraseType();
					if ("shoes".equals(phraseType)) {
						TBS.Adv.ctrlClicked(pageName, CT.Button, "PhraseShoesSizes");
					} else if ("clothes".equals(phraseType)) {
						TBS.Adv.ctrlClicked(pageName, CT.Button, "PhraseClothingSizes");
					} else if ("pants".equals(phraseType)) {
						TBS.Adv.ctrlClicked(pageName, CT.Button, "PhrasePantsSizes");
					}
					// The 1-based position and the current category and state are logged with the
					// single-phrase event.
					TBS.Adv.ctrlClicked(pageName, CT.Button, "Singlephrase", "Wx_Type=" + (position + 1),
							"Card1_name=" + currentCategory, "pay=" + currentState);
				}
			}
		}
	};

	private AdapterView.OnItemLongClickListener fastReplyItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			// Deletion needs confirmation; the captured position indexes mFastMsgList when the
			// positive button is pressed, and the adapter is refreshed to drop the row.
			WxAlertDialog.Builder builder = new WxAlertDialog.Builder(context);
			builder.setMessage(R.string.fastreply_confirm).setCancelable(false)
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							TBS.Adv.ctrlClicked(pageName, CT.Button, "DelQuickPhrase");
							fastReplyManager.removeFastReply(mFastMsgList.get(position));
							fastReplyAdapter.notifyDataSetChanged();
						}
					});
			CoAlertDialog dialog = builder.create();
			if (!dialog.isShowing()) {
				dialog.show();
			}
			return true;
		}
	};

	// 长按删除按钮时连续删除
	private Runnable deleteSmilyRunnable = new Runnable() {
		@Override
		public void run() {
			deleteSmily();
			handler.postDelayed(deleteSmilyRunnable, 50);
		}
	};

	private Runnable recordRefresh = new Runnable() {
		@Override
		public void run() {
			WxLog.d(TAG, "recordRefresh");
			// A left edge of 0 or less leaves the previous rect in place, so a dialog not yet laid
			// out does not overwrite a known position.
			int dialogLeft = recordDialog.getLeft();
			if (dialogLeft > 0) {
				if (recordDialogRect == null) {
					recordDialogRect = new Rect();
				}
				recordDialogRect.left = dialogLeft;
				recordDialogRect.top = recordDialog.getTop();
				recordDialogRect.right = recordDialog.getRight();
				recordDialogRect.bottom = recordDialog.getBottom();
			}
			int recordButtonLeft;
			// In voice mode with audio on the record area is taken to start at the left edge;
			// otherwise its real left edge is used.
			if (currentSelectedType != 0 && audioEnable) {
				recordButtonLeft = 0;
			} else {
				recordButtonLeft = mRecordLayout.getLeft();
			}
			WxLog.d(TAG, "recordButtonLeft :" + recordButtonLeft);
			if (recordButtonLeft > 0) {
				if (recordButtonRect == null) {
					recordButtonRect = new Rect();
				}
				recordButtonRect.left = recordButtonLeft;
				// The record layout's top is relative to the reply bar, so the bar's top is added
				// to move it into the same coordinate space as the dialog rect.
				recordButtonRect.top = mRecordLayout.getTop() + mReplyBarLayout.getTop();
				recordButtonRect.right = mReplyBarLayout.getRight();
				recordButtonRect.bottom = mReplyBarLayout.getBottom();
			}
			// The countdown starts at progress 50 unless the "release to cancel" hint is showing;
			// progress 53 gives a remaining value of 7, and anything past 60 is shown as 0.
			if (recordTime >= 50 && !recordCancelable && toastRelease.getVisibility() == View.GONE) {
				toastTime.setVisibility(View.VISIBLE);
			}
			if (recordTime >= 50) {
				// 最后 10 秒倒计时
				String format = context.getResources().getString(R.string.record_time);
				int remain = 60 - recordTime;
				String timeText = String.format(format, Integer.valueOf(remain < 0 ? 0 : remain));
				toastTime.setText(timeText);
				toastText.setVisibility(View.GONE);
				recordDialog.setBackgroundResource(R.drawable.record_dialog_bg2);
			}
		}
	};

	private Runnable recordImageRefresh = new Runnable() {
		@Override
		public void run() {
			WxLog.d(TAG, "recordImageRefresh");
			// A real sample replaces any pending decay step, then a new decay chain is started
			// from the fresh amplitude.
			handler.removeCallbacks(recordImageFakeRefresh);
			amplitude = 0;
			if (mRecorder != null) {
				amplitude = mRecorder.getAmplitude();
			}
			setHoldToSpeakImage();
			handler.postDelayed(recordImageFakeRefresh, recordImageFakeRefreshInterval);
		}
	};

	// 两次真实刷新之间让音量图标逐渐衰减
	private Runnable recordImageFakeRefresh = new Runnable() {
		@Override
		public void run() {
			WxLog.d(TAG, "recordImageFakeRefresh");
			// Each step keeps 80% of the level, so 10000 becomes 8000, then 6400; the int cast
			// takes small values down to 0 (1 * 0.8 becomes 0), which ends the chain.
			amplitude = (int) (amplitude * 0.8);
			setHoldToSpeakImage();
			if (amplitude > 0) {
				handler.postDelayed(recordImageFakeRefresh, recordImageFakeRefreshInterval);
			}
		}
	};

	/**
	 * recordEnable is only read here in this class; the other feature flags below are read when
	 * the grid and input mode are built, so set them before initReplyBar and before the expand
	 * panel first opens.
	 */
	public boolean isRecordEnable() {
		return recordEnable;
	}

	/**
	 * @param recordEnable
	 *            可选，默认为true，开启录音功能
	 */
	public void setRecordEnable(boolean recordEnable) {
		this.recordEnable = recordEnable;
	}

	/**
	 * @param audioEnable
	 *            可选，默认为true，打开声音相关会话功能
	 */
	public void setAudioEnable(boolean audioEnable) {
		this.audioEnable = audioEnable;
	}

	/**
	 * @param geoEnable
	 *            可选，默认为true，打开发送地理位置功能
	 */
	public void setGeoEnable(boolean geoEnable) {
		this.geoEnable = geoEnable;
	}

	/**
	 * @param voipEnable
	 *            可选，默认为true
	 */
	public void setVoipEnable(boolean voipEnable) {
		this.voipEnable = voipEnable;
	}

	/**
	 * @param profileCardEnable
	 *            可选，默认为true，打开发送名片会话功能
	 */
	public void setProfileCardEndable(boolean profileCardEnable) {
		this.profileCardEnable = profileCardEnable;
	}

	/**
	 * @param fastReplyEnable
	 *            可选，默认为false，打开发送常用语功能
	 */
	public void setFastReplyEnable(boolean fastReplyEnable) {
		this.fastReplyEnable = fastReplyEnable;
	}

	/**
	 * @param phraseEnable
	 *            可选，默认为true，打开发送模板会话功能
	 */
	public void setTradePhraseEnable(boolean phraseEnable) {
		this.phraseEnable = phraseEnable;
	}

	/**
	 * @param identity
	 *            可选，默认为0，此值对应为要显示哪个身份下的模板
	 */
	@Override
	public void setUserIdentity(int identity) {
		this.identity = identity;
	}

	/**
	 * Writes a static shared by every bar; initReplyBar sets it back to true.
	 */
	public void setCurrentTextInput(boolean currentTextInput) {
		ChattingReplayBar.currentTextInput = currentTextInput;
	}

	public void setConversationId(String conversaitonId) {
		mConversationId = conversaitonId;
	}

	public void setConversationType(int conversationType) {
		mCvsType = conversationType;
	}

	public int getCurrentSelectedType() {
		return currentSelectedType;
	}

	/**
	 * Only stores references and fetches the fast-reply and trade-phrase managers from the
	 * account; no views are looked up until initReplyBar.
	 */
	public ChattingReplayBar(Activity activity, IWangXinAccount account, Fragment fragment,
	        View contentView, IWxChattingReply replayer, String conversaitonId,
	        int conversationType) {
		mCvsType = conversationType;
		mConversationId = conversaitonId;
		this.reply = replayer;
		this.mFragment = fragment;
		smilyManager = IMSmilyCache.getInstance();
		context = activity;
		mContentView = contentView;
		mAccount = account;
		fastReplyManager = mAccount.getConversationManager().getFastReplyManager();
		this.mTradePhraseManager = mAccount.getTradeManager().getTradePhraseManager();
		mFastMsgList = this.fastReplyManager.getFastReplyList();
		this.pageName = IMUtil.getActivityPageName(activity);
		this.widthpixels = activity.getResources().getDisplayMetrics().widthPixels;
		// Screen height less 32 dp, for example 1920 - 32 * 3 = 1824 px at density 3.
		this.heightpixels = (int) (activity.getResources().getDisplayMetrics().heightPixels - 32 * activity.getResources().getDisplayMetrics().density);
	}

	/**
	 * 判断是否显示更多新功能小红点
	 *
	 * @return
	 */
	private boolean needNewFunNotify() {
		// True only for app id 2 in P2P, shop or public conversations, or in tribe conversations
		// when the tribe short-video preference is on.
		boolean enableShortVideo = IMPrefsTools.getBooleanPrefs(context, "EnableTribeSendShortVideo", false);
		if ((IMChannel.getAppId() == 2) &&
				(mCvsType == ConversationType.WxConversationType.P2P.getValue()
				|| mCvsType == ConversationType.WxConversationType.SHOP.getValue()
				|| mCvsType == ConversationType.WxConversationType.Public.getValue()
				|| (mCvsType == ConversationType.WxConversationType.Tribe.getValue() && enableShortVideo))) {
			return true;
		}
		return false;
	}

	/**
	 * Must run once after construction and the flag setters: it restores the saved smiley
	 * positions, finds the views and hooks up listeners, restores the draft and sets the input
	 * mode.
	 */
	public void initReplyBar() {
		// recover last time saved smily page pos and selected smily
		selectedGifSmilyPage = PrefsTools.getIntPrefs(context, "replybar_selected_gif_page" + mAccount.getLid());
		selectedSmily = PrefsTools.getIntPrefs(context, "replybar_selected_smily" + mAccount.getLid());
		selectedSmilyPage = PrefsTools.getIntPrefs(context, "replybar_selected_smily_page" + mAccount.getLid());
		// Fetch with no callback, so the phrase manager starts loading the default phrases before
		// the panel is opened.
		mTradePhraseManager.getTradePhrases(identity, 0, 0, 0, null);
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		earpieceMode = IMPrefsTools.getBooleanPrefs(context, "earpiece_mode");
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		this.edittextMaxLines = context.getResources().getInteger(R.integer.max_chat_inputtext_lines);

		mReplyBarLayout = mContentView.findViewById(R.id.reply_bar_layout);
		if (mFragment instanceof ChattingFragment) {
			fragment = (ChattingFragment) mFragment;
		}
		mExpandView = (CheckBox) mContentView.findViewById(R.id.reply_bar_expand);
		mExpandViewContainer = mContentView.findViewById(R.id.expand_view_container);
		mExpandNewFuncNotifyPoint = (CeBubble) mContentView.findViewById(R.id.reply_bar_expand_newfunc);
		// The "new function" badge on the expand button shows until the user first taps the
		// button, which stores ExpandButtonIsOldPref in onClick.
		if (mExpandNewFuncNotifyPoint != null) {
			mExpandNewFuncNotifyPoint.setVisibility(View.GONE);
			if (needNewFunNotify()) {
				boolean isOldPref = IMPrefsTools.getBooleanPrefs(context, "ExpandButtonIsOldPref");
				if (!isOldPref) {
					mExpandNewFuncNotifyPoint.setVisibility(View.VISIBLE);
				} else {
					mExpandNewFuncNotifyPoint.setVisibility(View.GONE);
				}
			}
		}
		mExpandView.setOnCheckedChangeListener(this);
		mExpandView.setOnClickListener(this);

		mRecordView = (CheckBox) mContentView.findViewById(R.id.reply_bar_record);
		mRecordView.setOnCheckedChangeListener(this);
		mRecordView.setOnClickListener(this);

		mInputText = (ClipboardEditText) mContentView.findViewById(R.id.chat_inputtext);
		// clipboard 设置监听器
		DefaultImagePasteListener listener = new DefaultImagePasteListener();
		// The key, touch, text-watcher, paste and click listeners on the input box are attached
		// only for conversation type 2; other types get no watcher, so mCurrentText stays unset.
		if (mCvsType == 2) {
			mInputText.setOnKeyListener(sendListener);
		}
		if (mCvsType == 2) {
			mInputText.requestFocus();
			mInputText.setOnTouchListener(this);
			mInputText.addTextChangedListener(new MyTextWatcher());
		}
		// clipboard 设置监听器
		if (mCvsType == 2) {
			mInputText.setOnPasteListener(listener);
		}
		if (mCvsType == 2) {
			mInputText.setOnClickListener(this);
		}
		mMsgOnReturnKeyPressed = PrefsTools.getBooleanPrefs(IMChannel.getApplication(), "settingReturnSendMsg", false);
		if (mMsgOnReturnKeyPressed) {
			mBrand = android.os.Build.BRAND;
			if ("samsung".equalsIgnoreCase(mBrand) && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				mNeedReturnAdaptation = true;
			}
			if (!mNeedReturnAdaptation && mInputText != null) {
				mInputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
						boolean sendSuccessful = false;
						// Sends on the IME send or done action, or on a hardware Enter key-down;
						// returning true consumes the action so no newline is inserted.
						if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE ||
								(keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode() && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
							sendSuccessful = true;
							onSendMsg();
						}
						return sendSuccessful;
					}
				});
			}
		}
		mPhraseView = (CheckBox) mContentView.findViewById(R.id.face_button);
		mPhraseView.setOnClickListener(this);

		recordButton = (RecordButton) mContentView.findViewById(R.id.chat_record);
		recordButton.setCallback(this);
		mSendButton = (Button) mContentView.findViewById(R.id.chat_send);
		mSendButtonContainer = mContentView.findViewById(R.id.send_view_container);
		if (mCvsType == 2) {
			mSendButton.setOnClickListener(this);
		}

		mRecordLayout = (ViewGroup) mContentView.findViewById(R.id.reply_bar_record_layout);

		// 恢复上次未发送的文字
		recoverCacheMsg();
		// currentTextInput is forced to true just before the check, so with audio enabled the mode
		// always starts at 0 (text).
		currentTextInput = true;
		if (this.audioEnable) {
			if (currentTextInput) {
				currentSelectedType = 0;
			} else {
				currentSelectedType = 1;
			}
		}
	}

	private void initExpandGridView() {

		OnGridViewItemClickListener onItemClickListener = new OnGridViewItemClickListener();

		initGridList();
		// Page count is a ceiling division: 9 entries give 8 + 1, so 2 pages; exactly 8 give 1.
		int gridViewNum = 0;
		if (mGridList.size() % EXPAND_GRIDVIEW_ITEM_MAX_COUNT == 0) {
			gridViewNum = mGridList.size() / EXPAND_GRIDVIEW_ITEM_MAX_COUNT;
		} else {
			gridViewNum = mGridList.size() / EXPAND_GRIDVIEW_ITEM_MAX_COUNT + 1;
		}
		List<GridView> gridViewList = new ArrayList<GridView>(gridViewNum);
		this.gridViewList.clear();
		for (int i = 0; i < gridViewNum; i++) {
			int start = i * EXPAND_GRIDVIEW_ITEM_MAX_COUNT;
			int end = i * EXPAND_GRIDVIEW_ITEM_MAX_COUNT + EXPAND_GRIDVIEW_ITEM_MAX_COUNT;
			if (end > mGridList.size()) {
				end = mGridList.size();
			}
			// A view into mGridList, so each page shows its own slice without copying.
			List<HashMap<String,Object>> item = mGridList.subList(start, end);
			NoScrollGridView gridView = (NoScrollGridView) inflator.inflate(R.layout.aliwx_chatting_detail_grid, null);
			gridView.setAdapter(new GridViewAdapter(item));
			gridView.setOnItemClickListener(onItemClickListener);
			gridViewList.add(gridView);
			this.gridViewList.add(gridView);
		}

		ExpandPagerAdapter expandPagerAdapter = new ExpandPagerAdapter(gridViewList);
		// The stub is gone once inflated, so the already-inflated layout is found by id instead.
		if (expandViewLayout == null) {
			ViewStub stub = (ViewStub) mContentView.findViewById(R.id.reply_gridview_stub);
			if (stub == null) {
				expandViewLayout = (LinearLayout) mContentView.findViewById(R.id.reply_gridview_expand);
			} else {
				expandViewLayout = (LinearLayout) stub.inflate();
			}
		}
		expandViewPager = (WrapContentHeightViewPager) expandViewLayout.findViewById(R.id.reply_bar_expand_viewpager);
		expandViewPagerIndicator = (CirclePageIndicator) expandViewLayout.findViewById(R.id.reply_bar_expand_viewpager_indicator);
		// A single page needs no dots.
		if (gridViewList.size() <= 1) {
			expandViewPagerIndicator.setVisibility(View.GONE);
		}
		expandViewPager.setAdapter(expandPagerAdapter);
		expandViewPagerIndicator.setViewPager(expandViewPager);
	}

	/**
	 * 显示输入按钮
	 * 
	 * @param type
	 */
	public void showRecordView(int type) {
		// Type 0 swaps the text box for the record button and drops the box to one line; any other
		// type shows the box, brings back the send button if there is text, and hides the record
		// button.
		if (0 == type) {
			if (mInputText != null) {
				mInputText.setVisibility(View.GONE);
				mInputText.setMaxLines(1);
			}
			recordButton.setVisibility(View.VISIBLE);
		} else {
			if (mInputText != null) {
				mInputText.setVisibility(View.VISIBLE);
				if (mInputText.getText().length() > 0) {
					mSendButtonContainer.setVisibility(View.VISIBLE);
				}
			}
			recordButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏输入按钮
	 */
	private void hideRecordView() {
		if (this.audioEnable) {
			// With mode 0 this calls showRecordView(1), which brings back the text box.
			int type = 1 - currentSelectedType;
			showRecordView(type);
		}
	}

	private void setContentText() {
		EditText inputText = getCurrentEditText();
		// Restores the line limit lowered by showRecordView(0), then re-renders the mirrored text
		// with smiley spans and puts the cursor at its end.
		if (mInputText != null) {
			mInputText.setMaxLines(edittextMaxLines);
		}

		if (smilyManager != null && !TextUtils.isEmpty(mCurrentText)) {
			CharSequence text = smilyManager.getSmilySpan(context,
			        mCurrentText, (int) context.getResources().getDimension(R.dimen.smily_column_width));
			if (text != null) {
				inputText.setText(text);
			} else {
				inputText.setText(mCurrentText);
			}
			inputText.setSelection(mCurrentText.length());
		}
	}

	private void scrollToBottom() {
		PullToRefreshListView pullableListView = (PullToRefreshListView) mContentView
		        .findViewById(R.id.chat_list);

		final ListView listView = pullableListView.getRefreshableView();
		if (listView == null || listView.getAdapter() == null) {
			return;
		}
		// The selection is set again 150 ms later so rows that were added or measured after the
		// first post are also scrolled into view.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(listView.getAdapter().getCount() - 1);
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.setSelection(listView.getAdapter().getCount() - 1);
					}
				}, 150);
			}
		});
	}

	private void recoverCacheMsg() {
		// remove rather than get, so a draft is restored only once and is gone if the bar is not
		// paused again.
		String msg = mCacheMsg.remove(mConversationId + mAccount.getLid());
		if (smilyManager != null && msg != null) {
			CharSequence text = smilyManager.getSmilySpan(context, msg,
			        (int) context.getResources().getDimension(R.dimen.smily_column_width));
			if (text != null) {
				getCurrentEditText().setText(text);
			} else {
				getCurrentEditText().setText(msg);
			}

			// Selection is set only when both the draft and the box are non-empty, so setSelection
			// never gets a length longer than the text.
			if (msg.length() > 0 && getCurrentEditText().getText().length() > 0) {
				getCurrentEditText().setSelection(msg.length());
			}
		}
	}

	/**
	 * 显示文字输入pannel
	 */
	private void showKeyboard() {
		// Pending panel messages are removed first so a delayed grid or phrase list cannot appear
		// over the keyboard.
		handler.removeMessages(EXPAND_SHOW);
		handler.removeMessages(PHRASE_SHOW);
		if (currentSelectedType == 0 || !this.audioEnable) {
			if (mInputText != null) {
				mInputText.requestFocus();
				imm.showSoftInput(mInputText, InputMethodManager.SHOW_FORCED);
			}
		}
	}

	private void setFocus() {

	}

	/**
	 * 隐藏输入法
	 */
	public void hideKeyBoard() {
		View currentView = context.getCurrentFocus();
		if (currentView != null) {
			imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checkbox state changes: checking expand hides keyboard and smileys and shows the grid
		// 150 ms later; unchecking hides every expand panel. Checking record clears the other
		// panels and notifies the host after the same delay.
		int id = buttonView.getId();
		if (id == R.id.reply_bar_expand) {
			// The checkbox can be changed while the activity is finishing; the expand panels are
			// not touched then.
			if (!context.isFinishing()) {
				if (isChecked) {
					hideKeyBoard();
					hideSmily();
					handler.removeMessages(PHRASE_SHOW);
					handler.sendEmptyMessageDelayed(EXPAND_SHOW, 150);
					reply.onReplyBarClick();
				} else {
					hideFastReply();
					hideSmily();
					hideGridView();
				}
			}
		} else if (id == R.id.reply_bar_record) {
			if (isChecked) {
				hideExpandWindow();
				hideKeyBoard();
				hideSmily();
				hidePhraseView();

				handler.removeMessages(EXPAND_SHOW);
				handler.removeMessages(PHRASE_SHOW);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						reply.onReplyBarClick();
					}
				}, 150);
			}
		} else if (id == R.id.face_button) {
			// The smiley panel toggles; opening it is delayed so the keyboard has started hiding
			// first.
			if (getmSmileLayout() != null && getmSmileLayout().getVisibility() == View.VISIBLE) {
				this.hideSmily();
			} else {
				this.hideKeyBoard();
				this.hidePhraseView();
				// 把 showSmileView() 放到消息队列中执行,避免跟隐藏键盘的动作争抢执行权
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						showSmileyView();
					}
				}, 150);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Click handling; input-box and send-button clicks arrive only for conversation type 2,
		// where those listeners are attached.
		int id = v.getId();
		if (id == R.id.chat_inputtext) {
			TBS.Adv.ctrlClicked(pageName, CT.Button, "点输入框");
			this.hideWindow();
			this.hideSmily();
			this.hidePhraseView();
			scrollToBottom();
			if (TextUtils.isEmpty(mCurrentText)) {
				this.getCurrentEditText().setText("");
			}
		} else if (id == R.id.chat_send) {
			if (asrText) {
				TBS.Adv.ctrlClicked(pageName, CT.Button, "VoiceToWordSend");
			}
			TBS.Adv.ctrlClicked(pageName, CT.Button, "onSendButtonClick");
			onSendMsg();
		} else if (id == R.id.reply_bar_expand) {
			// The expand badge is cleared on the first tap and the preference keeps it cleared on
			// later launches.
			if (mExpandNewFuncNotifyPoint != null && needNewFunNotify()) {
				boolean isOldPref = IMPrefsTools.getBooleanPrefs(context, "ExpandButtonIsOldPref");
				if (!isOldPref) {
					IMPrefsTools.setBooleanPrefs(context, "ExpandButtonIsOldPref", true);
					mExpandNewFuncNotifyPoint.setVisibility(View.GONE);
				}
			}
			if (mExpandView.isChecked()) {
				hidePhraseView();
				hideRecordView();// 弹出更多功能，隐藏掉「按住说话」的按钮
			}
			currentTextInput = true;
			setContentText();
			TBS.Adv.ctrlClicked(pageName, CT.Button, "点更多icon");
		} else if (id == R.id.face_button) {
			if (getmSmileLayout() != null && getmSmileLayout().getVisibility() == View.VISIBLE) {
				this.hideSmily();
			} else {
				this.hideKeyBoard();
				this.hidePhraseView();

				// 把 showSmileView() 放到消息队列中执行,避免跟隐藏键盘的动作争抢执行权
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						showSmileyView();
					}
				}, 100);
			}
		} else if (id == R.id.reply_bar_record) {
			if (mRecordView.isChecked()) {
				hideExpandWindow();
				hideRecordView();
				hidePhraseView();
			}
			currentTextInput = true;
			setContentText();
		} else if (id == R.id.deleteButton) {//删除表情动作
			deleteSmily();
		} else if (id == R.id.edit) {
			String type = (String) v.getTag();
			Object obj = v.getTag(R.id.edit);
			boolean edit = true;
			if (obj != null) {
				edit = (Boolean) obj;
			}
			reply.showClothingSizeEditView(type, edit);
			if ("clothes".equals(type)) {
				TBS.Adv.ctrlClicked(pageName, CT.Button, "PhraseClothingSizesEdit");
			} else if ("pants".equals(type)) {
				TBS.Adv.ctrlClicked(pageName, CT.Button, "PhrasePantsSizesEdit");
			} else if ("shoes".equals(type)) {
				TBS.Adv.ctrlClicked(pageName, CT.Button, "PhraseShoesSizesEdit");
			}
		}
	}

	/**
	 * The list is scrolled first; text that is empty or holds only spaces, newlines, returns and
	 * tabs (for example " \n\t") shows a toast instead of sending.
	 */
	private void onSendMsg() {
		scrollToBottom();
		EditText inputText = getCurrentEditText();
		String text = inputText.getText().toString();

		// 发送空消息
		if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.replace(" ", "").replace("\n", "").replace("\r", "").replace("\t", ""))) {
			NotificationUtils.showToast(R.string.msg_empty, context);
		} else {
			// 先清空输入框，避免UI效果不佳
			inputText.setText("");
			createTextMessage(text);
		}
		asrText = false;
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// /RecordButton.Callback interface implement//
	// /////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onTouchDown() {
		if (recordshortable)
			return;
		// A negative free size is let through as unknown; otherwise at least 16 units (as reported
		// by Util.getSDFreeSize) are required before recording.
		long sdFreeSize = Util.getSDFreeSize();
		if (sdFreeSize < 0 || sdFreeSize >= 16) {
			try {
				// Recording starts in normal audio mode; a SecurityException from setMode is only
				// logged and recording goes on.
				if (this.audioManager.getMode() != AudioManager.MODE_NORMAL) {
					this.audioManager.setMode(AudioManager.MODE_NORMAL);
				}
			} catch (SecurityException e) {
				WxLog.w(TAG, e);
			}
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

				// The dialog is inflated from its stub on the first recording and reused
				// afterwards.
				if (recordDialog == null) {
					recordDialog = (RelativeLayout) ((ViewStub) mContentView
							.findViewById(R.id.record_dialog_stub)).inflate();
					toastImage = (ImageView) recordDialog.findViewById(R.id.toast_image);
					toastTime = (TextView) recordDialog.findViewById(R.id.toast_time);
					toastText = (TextView) recordDialog.findViewById(R.id.toast_text);
					toastRelease = (TextView) recordDialog.findViewById(R.id.record_release);
					holdToSpeakImage = (ImageView) recordDialog
							.findViewById(R.id.hold_to_speak_image);
					tooShortToastText = (TextView) recordDialog
							.findViewById(R.id.too_short_toast_text);
				}
				recordDialog.setVisibility(View.VISIBLE);
				toastTime.setVisibility(View.GONE);
				toastText.setText(R.string.move_cancel_toast);
				toastText.setVisibility(View.VISIBLE);
				toastRelease.setVisibility(View.GONE);
				holdToSpeakImage.setVisibility(View.VISIBLE);
				if (tooShortToastText != null) {
					tooShortToastText.setVisibility(View.GONE);
				}
				if (recordButton.getVisibility() == View.VISIBLE) {
					recordButton.setText(R.string.releast_send);
				}

				// One recorder is created and reused for later recordings until recycle() releases
				// it; its results arrive in mRecordCallback.
				if (mRecorder == null) {
					mRecorder = new ChattingRecorder(mRecordCallback, 60000L, 1000L, 500L);
				}
				mRecorder.startRecorder();

				toastImage.setVisibility(View.INVISIBLE);
				toastImage.setImageResource(R.drawable.record_delete);
				recordDialog.setBackgroundResource(R.drawable.record_dialog_bg1);
				// Marks the voice "preparing" state; mRecordCallback or onTouchUp ends it with
				// stopPrepareMsg(2).
				reply.onPrepareMsg(2);
			} else {
				Toast.makeText(context, R.string.insert_sdcard, Toast.LENGTH_SHORT).show();
			}
		} else {
			NotificationUtils.showToast(R.string.no_enough_sdcard_size, context);
		}

	}

	@Override
	public void onTouchUp(boolean cancel) {
		// A release during the "too short" notice only ends the prepare state, since no recording
		// was started.
		if (recordshortable) {
			reply.stopPrepareMsg(2);
			return;
		}
		if (recordButton.getVisibility() == View.VISIBLE) {
			recordButton.setText(R.string.speak_toast);
		}
		try {
			if (this.audioManager != null) {
				// After recording, the audio mode follows the earpiece preference: in-call when
				// earpiece mode is on, back to normal when it is off and in-call is set.
				if (earpieceMode && this.audioManager.getMode() != AudioManager.MODE_IN_CALL) {
					this.audioManager.setMode(AudioManager.MODE_IN_CALL);
				} else if (!earpieceMode && this.audioManager.getMode() == AudioManager.MODE_IN_CALL) {
					this.audioManager.setMode(AudioManager.MODE_NORMAL);
				}
			}
		} catch (SecurityException e) {
			WxLog.w(TAG, e);
		}
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& recordDialog != null) {

			// Releasing over the dialog cancels: nothing is sent and the refresh loops stop;
			// otherwise stop() lets the recorder finish and report through mRecordCallback.
			if (recordCancelable) {
				TBS.Adv.ctrlClicked(pageName, CT.Button, "CancelVoiceMessage");
				reply.stopPrepareMsg(2);
				if (mRecorder != null) {
					mRecorder.cancel();
				}
				if (recordDialog != null) {
					recordDialog.setVisibility(View.GONE);
				}
				handler.removeCallbacks(recordRefresh);
				handler.removeCallbacks(recordImageRefresh);
				handler.removeCallbacks(recordImageFakeRefresh);
				recordCancelable = false;
			} else {
				if (mRecorder != null) {
					mRecorder.stop();
				}
			}
		}
	}

	@Override
	public void onTouchMove(float deltaX, float deltaY) {
		// Needs both rects, which recordRefresh fills only after the first progress tick; moves
		// before that are ignored.
		if (recordDialogRect == null || recordButtonRect == null) {
			return;
		}

		// The finger position is the record area's top-left plus the drag delta, in the same space
		// as the dialog rect. Example: record top 1700 and deltaY -900 give y 800, inside a dialog
		// spanning 600 to 1000, so a release there cancels.
		int currentX = (int) (recordButtonRect.left + deltaX);
		int currentY = (int) (recordButtonRect.top + deltaY);
		if (recordDialogRect.contains(currentX, currentY)) {
			recordCancelable = true;
			toastImage.setVisibility(View.VISIBLE);
			toastImage.setImageResource(R.drawable.record_not_send);
			toastTime.setVisibility(View.GONE);
			toastText.setVisibility(View.GONE);
			toastRelease.setVisibility(View.VISIBLE);
			toastRelease.setText(R.string.release_stop_record);
			holdToSpeakImage.setVisibility(View.GONE);
		} else if (recordButtonRect.contains(currentX, currentY)) {
			recordCancelable = false;
			toastImage.setVisibility(View.INVISIBLE);
			if (recordTime >= 50) {
				toastTime.setVisibility(View.VISIBLE);
				toastText.setVisibility(View.GONE);
			} else {
				toastTime.setVisibility(View.GONE);
				toastText.setVisibility(View.VISIBLE);
			}
			toastRelease.setVisibility(View.GONE);
			holdToSpeakImage.setVisibility(View.VISIBLE);
		} else {
			// Outside both boxes a release still sends; the icon only hints that moving onto the
			// dialog will cancel.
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

	// /////////////////////////////////////////////////////////////////////////////////
	// /RecordButton.Callback interface implement end //
	// /////////////////////////////////////////////////////////////////////////////////

	public void hideWindow() {
		// Closes every panel; the phrase and record checkboxes are cleared only when phrases are
		// enabled, and phraseClosedAuto marks the close as automatic.
		mExpandView.setChecked(false);
		if (phraseEnable) {
			phraseClosedAuto = true;
			mPhraseView.setChecked(false);
			mRecordView.setChecked(false);
		}
		hideFastReply();
		hideExpandWindow();
		hidePhraseView();
		hideSmily();
		hideGridView();
		hideRecordView();
	}

	public void hideExpandWindow() {
		// Acts only in text mode or with audio off, so in voice mode the expand state is left
		// alone.
		if (currentSelectedType == 0 || !audioEnable) {
			mExpandView.setChecked(false);
			hideGridView();
		}
	}

	private void hideFastReply() {
		if (fastReplyListView != null) {
			fastReplyListView.setVisibility(View.GONE);
		}
	}

	public void hidePhraseView() {
		if (mPhraseListView != null) {
			mPhraseListView.setVisibility(View.GONE);
		}
		if (phraseEnable) {
			phraseClosedAuto = true;
			// The checkbox is cleared only in text mode or with audio off; the list itself is
			// always hidden.
			if (currentSelectedType == 0 || !audioEnable) {
				mPhraseView.setChecked(false);
			}
		}
	}

	public void hideSmily() {
		if (smilyControl != null && smilyScroller != null && radioGroup != null) {
			smilyControl.setVisibility(View.GONE);
			smilyScroller.setVisibility(View.GONE);
			radioGroup.setVisibility(View.GONE);
		}
		if (gifScroller != null && smilyControl != null && radioGroup != null) {
			gifScroller.setVisibility(View.GONE);
			smilyControl.setVisibility(View.GONE);
			radioGroup.setVisibility(View.GONE);
		}
        if (mSmileLayout != null) {//隐藏自定义的表情
            mSmileLayout.setVisibility(View.GONE);
        }
	}

	/**
	 * 显示 ViewPager + GridView作为表情和面板的展开窗口
	 */
	private void showGridView() {
		// The first show builds the pages, inflating the stub if it is still there.
		if (expandViewLayout != null) {
			expandViewLayout.setVisibility(View.VISIBLE);
		} else {
			initExpandGridView();
			expandViewLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏 ViewPager + GridView作为表情和面板的展开窗口，正常功能下引用改成 ViewStub 进行懒加载
	 */
	private void hideGridView() {
		// If the stub was inflated outside this method, the inflated layout is looked up by id so
		// it can still be hidden.
		if (expandViewLayout == null && (ViewStub) mContentView.findViewById(R.id.reply_gridview_stub) == null) {
			expandViewLayout = (LinearLayout) mContentView.findViewById(R.id.reply_gridview_expand);
		}
		if (expandViewLayout != null) {
			handler.removeMessages(EXPAND_SHOW);
			expandViewLayout.setVisibility(View.GONE);
		}
	}

	private void setGifSmilyVisible(int visibility) {
		// The GIF pages are built once, on the first show: pages of 2 rows by 5 columns. A new
		// page starts at every index divisible by 10 and a new row at every index divisible by 5;
		// each is attached when it receives its last item or the last GIF. With 12 GIFs, page 0
		// holds indexes 0 to 9 in two rows and page 1 holds 10 and 11 in one row.
		if (gifScroller == null) {
			if (smilyManager != null && visibility == View.VISIBLE) {
				gifScroller = (ViewScroller) mSmileLayout.findViewById(R.id.gif_smily_scroller);
				int[] gifSmileyArray = smilyManager.gifResArray;
				if (gifSmileyArray != null) {
					int length = gifSmileyArray.length;
					final float rows = 2;
					final float columns = 5;
					final int pageItemNum = (int) (rows * columns);
					LinearLayout layoutPage = null;
					LinearLayout layoutRow = null;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					        0, LinearLayout.LayoutParams.FILL_PARENT, 1);
					LinearLayout.LayoutParams paramsRow = new LinearLayout.LayoutParams(
					        LinearLayout.LayoutParams.FILL_PARENT, 0, 1);
					LinearLayout.LayoutParams paramsPage = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
					        LinearLayout.LayoutParams.FILL_PARENT);
					for (int i = 0; i < length; i++) {
						if (i % pageItemNum == 0) {
							layoutPage = new LinearLayout(context);
							layoutPage.setOrientation(LinearLayout.VERTICAL);
							layoutPage.setWeightSum(rows);
						}
						if (i + 1 == length || ((i + 1) % pageItemNum) == 0) {
							gifScroller.addView(layoutPage, paramsPage);
						}
						if (i % columns == 0) { // 添加下一行5item
							layoutRow = new LinearLayout(context);
							layoutRow.setOrientation(LinearLayout.HORIZONTAL);
							layoutRow.setWeightSum(columns);
						}
						if ((i + 1) % columns == 0 || i + 1 == length) { // 换行
							layoutPage.addView(layoutRow, paramsRow);
						}
						LinearLayout layout = (LinearLayout) inflator.inflate(
						        R.layout.gif_smily_item, null);
						// The cell id is the GIF index, which the touch handler uses to look up
						// the GIF URL.
						layout.setId(i);
						ImageView view = (ImageView) layout.findViewById(R.id.gif);
						view.setImageResource(gifSmileyArray[i]);
						layout.setOnTouchListener(new View.OnTouchListener() {
							private boolean isDownPressed;

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								boolean requireRedraw = true;
								switch (event.getAction()) {
									case MotionEvent.ACTION_DOWN:
										isDownPressed = true;
										requireRedraw = false;
										break;

									case MotionEvent.ACTION_UP:
										// A GIF is sent only when the up event follows a down on
										// the same cell.
										if (isDownPressed) {
											sendGif(smilyManager.getGifSmilyUrl(v
											        .getId()));
										}
										break;

									default:
										requireRedraw = false;
										break;
								}

								return requireRedraw;
							}
						});
						layoutRow.addView(layout, params);
					}

					// Scrolls to the page saved from the last session.
					int selectedPage = selectedGifSmilyPage;
					gifScroller.scrollToScreen(selectedPage);
				}
			}
		}

		if (visibility == View.VISIBLE) {
			smilyControl.bindScrollViewGroup(gifScroller);
		}
		if (gifScroller != null) {
			gifScroller.setVisibility(visibility);
		}
	}

	public void showFastReply() {
		hideGridView();
		// The list is shown only while the reply bar is visible; the first time, it is inflated or
		// found, a footer for adding entries is attached and the list listeners are set.
		if (mReplyBarLayout.getVisibility() != View.GONE) {
			if (fastReplyListView == null) {
				ViewStub stub = (ViewStub) mContentView.findViewById(R.id.fastReplyListStub);
				if (stub != null) {
					fastReplyListView = (ListView) stub.inflate();
				} else {
					fastReplyListView = (ListView) mContentView.findViewById(R.id.fastReplyList);
				}
				fastReplyAdapter = new FastReplyAdapter(context, fastReplyManager.getFastReplyList());
				View footView = inflator.inflate(R.layout.fastreply_footview, fastReplyListView, false);
				footView.findViewById(R.id.fastreply_layout).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						TBS.Adv.ctrlClicked(pageName, CT.Button, "AddQuickPhrase");
						// When the manager reports full capacity, a toast is shown instead of
						// opening the add screen.
						if (fastReplyManager.isCapacityFull()) {
							Toast.makeText(context, context.getResources().getString(R.string.fastreply_full),
									Toast.LENGTH_SHORT).show();
						} else {
							//跳转到添加常用语界面
							Intent intent = new Intent(context, AddFastReplyActivity.class);
							context.startActivity(intent);
						}
					}
				});
				// The footer is added before setAdapter, as older ListView versions require.
				fastReplyListView.addFooterView(footView);
				fastReplyListView.setAdapter(fastReplyAdapter);
				fastReplyListView.setOnItemClickListener(fastReplyItemClickListener);
				fastReplyListView.setOnItemLongClickListener(fastReplyItemLongClickListener);
			}
			// Refreshed on each show, since the manager's list may have changed in the meantime.
			fastReplyAdapter.notifyDataSetChanged();
			fastReplyListView.setVisibility(View.VISIBLE);
		}
	}

	public void updatePhraseView() {
		showPhraseView(this.currentCategory, this.currentLeafCategory, this.currentState);
	}

	/**
	 * 加载对应类目和状态下的购物短语
	 *
	 * @param category
	 * @param leaf_category
	 * @param state
	 */
	@Override
	public void showPhraseView(final int category, final int leaf_category, final int state) {
		// The arguments are kept so updatePhraseView can repeat the same query.
		this.currentCategory = category;
		this.currentState = state;
		this.currentLeafCategory = leaf_category;
		mTradePhraseManager.getTradePhrases(this.identity, category, leaf_category, state, new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				// A state-0 result replaces the visible list at once; other states are cached
				// until the next showPhraseView(). The adapter is notified both directly and again
				// through the handler.
				if (state == 0) {
					mTradePhraseList.clear();
					mTradePhraseList.addAll((List<ITradePhrase>) result[0]);
					mCacheTradePhraseList = null;
					if (mPhraseAdapter != null) {
						mPhraseAdapter.notifyDataSetChanged();
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (mPhraseAdapter != null) {
								mPhraseAdapter.notifyDataSetChanged();
							}
						}
					});
				} else {
					mCacheTradePhraseList = (List<ITradePhrase>) result[0];
				}

				checkPhrase();
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onError(int code, String info) {
				checkPhrase();
			}

			private void checkPhrase() {
				// checkPhrase runs after success or error; it opens the panel automatically at
				// most once, only when recording is not selected and the focus flag is set, either
				// from outside or from the saved per-conversation flag.
				if (!phraseShowed && !mRecordView.isChecked()) {
					if (!phraseHasFocus) {
						phraseHasFocus = mAccount
								.getInternalConfig().getBooleanPrefs(context,
										mConversationId + PHRASE_IS_SHOW, false);
						if (!phraseHasFocus) {
							return;
						}
					}
					TBS.Adv.ctrlClicked(pageName, CT.Button, "DefaultExpandphrase", "Card1_name="
							+ currentCategory);
					phraseShowed = true;
					phraseShowAuto = true;
					// The automatic open also needs phrases enabled and text mode (or audio off).
					if (phraseEnable && (currentSelectedType == 0 || !audioEnable)) {
						onFastReplyCheckedChanged();
					}
				}
			}
		});
	}

	public void showPhraseView() {
		// Uses a cached result from showPhraseView(category, …) first; if there is none and the
		// list is empty, it asks for the default phrases and fills the list when they arrive.
		if (mCacheTradePhraseList != null) {
			mTradePhraseList.clear();
			mTradePhraseList.addAll(mCacheTradePhraseList);
			mCacheTradePhraseList = null;
		} else if (mTradePhraseList.size() == 0) {
			mTradePhraseManager.getTradePhrases(this.identity, 0, 0, 0, new IWxCallback() {
				@Override
				public void onSuccess(Object... result) {
					mTradePhraseList.clear();
					mTradePhraseList.addAll((List<ITradePhrase>) result[0]);
					if (mPhraseAdapter != null) {
						mPhraseAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onProgress(int progress) {
				}

				@Override
				public void onError(int code, String info) {
				}
			});
		}

		// The list view and adapter are created the first time; the adapter holds mTradePhraseList
		// itself, so later in-place refills only need a notify.
		if (mPhraseListView == null) {
			ViewStub stub = (ViewStub) mContentView.findViewById(R.id.phraseListStub);
			if (stub != null) {
				mPhraseListView = (ListView) stub.inflate();
			} else {
				mPhraseListView = (ListView) mContentView.findViewById(R.id.phraseList);
			}
			mPhraseAdapter = new TradePhraseAdapter(context, mTradePhraseList, this);
			mPhraseListView.setAdapter(mPhraseAdapter);
			mPhraseListView.setOnItemClickListener(tradePhraseItemClickListener);
		}
		mPhraseAdapter.notifyDataSetChanged();
		mPhraseListView.setVisibility(View.VISIBLE);
		// The show time is used by onFastReplyCheckedChanged to log how long the panel stayed
		// open.
		phraseShowTime = System.currentTimeMillis();
	}

	private void deleteSmily() {
		// Sends a DEL key-down to the box, so it deletes one character or smiley span the way the
		// soft keyboard would.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
		getCurrentEditText().dispatchKeyEvent(event);
	}

	private static final int CAMERA_WITH_DATA = 1;

	private View mReplyBarLayout;

	private ViewGroup mRecordLayout;

	private EditText getCurrentEditText() {
		return mInputText;
	}

	private void setHoldToSpeakImage() {
		// The amplitude is clamped to 32767 and mapped to four icons: below 500, 500 to 4999, 5000
		// to 15999, 16000 and up. During decay 6400 stays on the third icon, 5120 too, and 4096
		// drops to the second; a negative value leaves the icon unchanged.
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
	}

	private void appendTextToInputText(String smilyText, EditText inputText) {
		if (inputText != null && smilyManager != null && !TextUtils.isEmpty(smilyText)) {
			String beforeText = inputText.getText().toString();
			String text = null;
			// Text that would pass 1024 characters in total is dropped rather than cut.
			if (beforeText.length() + smilyText.length() > 1024) {
				return;
			}
			// The new text replaces the current selection and the cursor goes right after it:
			// "ab|cd" with "/:)" inserted gives "ab/:)cd" with the cursor at 5.
			int selectionStart = inputText.getSelectionStart();
			int selectionEnd = inputText.getSelectionEnd();
			int offsetStart = smilyText.length();
			StringBuilder builder = new StringBuilder();
			builder.append(beforeText.substring(0, selectionStart));
			builder.append(smilyText);
			builder.append(beforeText.substring(selectionEnd));
			text = builder.toString();
			CharSequence smilyString = smilyManager.getSmilySpan(context, text,
					(int) context.getResources().getDimension(R.dimen.smily_column_width));
			if (smilyString != null) {
				inputText.setText(smilyString);
			} else {
				inputText.setText(text);
			}
			inputText.setSelection(selectionStart + offsetStart);
		}
	}

	public void onActivityResult(int requestCode, Intent data) {
		// A gallery pick goes on to a preview activity with the image URI and a tribe flag; its
		// result comes back as IMAGE_PHOTO_PICKED_WITH_DATA.
		if (requestCode == PHOTO_PICKED_WITH_DATA && data != null) {
			Uri originalUri = data.getData(); // 获得图片的uri
			Intent intent = new Intent("action_show_album");
			intent.putExtra("data", originalUri);
			intent.putExtra("isTribe", mCvsType == ConversationType.WxConversationType.Tribe.getValue() ? true
					: false);
			mFragment.startActivityForResult(intent, IMAGE_PHOTO_PICKED_WITH_DATA);
		} else if (requestCode == CAMERA_WITH_DATA) {
			// A camera result opens the same preview with the temp file created when the camera
			// entry was tapped.
			if (imageTempFile != null) {
				Intent intent = new Intent("action_show_photo");
				intent.putExtra("data", imageTempFile.getAbsolutePath());
				intent.putExtra("isTribe",
				        mCvsType == ConversationType.WxConversationType.Tribe.getValue() ? true
				                : false);
				mFragment.startActivityForResult(intent, IMAGE_CAMERA_WITH_DATA);
			}
		} else if (requestCode == IMAGE_PHOTO_PICKED_WITH_DATA) {
			hideWindow();
			dealWithImage(data);
		} else if (requestCode == IMAGE_CAMERA_WITH_DATA) {
			dealWithImage(data);
			hideWindow();
		} else if (requestCode == SHORT_VIDEO_CAPATURED_WITH_DATA) {

			ShortVideoWxAndroidProcesser.dealWithShortVideoRecordResult(data,
					this, context, reply);
		} else if (requestCode == PICK_GEO_ADDRESS) {
			if (data != null) {
				// 1000 is outside any real latitude or longitude, so the default marks a missing
				// value; a location is sent only when both coordinates and the address are
				// present.
				double x = data.getDoubleExtra("latitude", 1000);
				double y = data.getDoubleExtra("longitude", 1000);
				String address = data.getStringExtra("addressName");
				if (x != 1000 && y != 1000 && !TextUtils.isEmpty(address)) {
					IGeoMessage geoMsg = MessageFactory.createGeoMessage(x, y, address);
					reply.sendMessage(geoMsg);
					scrollToBottom();
				}
			}
		} else if (requestCode == PICK_PROFILECARD_LIST) {
			if (data != null) {
				IContactManager contactManager = mAccount.getContactManager();
				IPubContactManager pubContactManager = mAccount.getPubAccountManager();
				String[] profileIds = data.getStringArrayExtra("select_ids");
				for (String profileId : profileIds) {
					IContact contact = null;
					// Public-account ids are looked up in the public-account manager and all
					// others in the contact manager; ids with no contact are skipped.
					if (AccountUtils.isCnPublicUserId(profileId)) {
						contact = pubContactManager.getPubAccount(profileId);
					} else {
						contact = contactManager.getContact(profileId);
					}

					if (contact != null) {
						IMessage profileMsg = MessageFactory.createProfileCardMessage(
						        contact.getLid(),
						        contact.getAvatarPath(),
						        contact.getSignatures(),
						        contact.getShowName());
						reply.sendMessage(profileMsg);
						scrollToBottom();
					}
				}
			}
		} else if (requestCode == 7778) {//跟@选人绑定
			if ((data != null) && (!TextUtils.isEmpty(data.getStringExtra("name")))) {
				String name = data.getStringExtra("name");
				// The chosen name and a space are appended to the mirrored text, which is then
				// re-rendered with smiley spans and the cursor put at its end.
				mCurrentText += (name + " ");
			}

			CharSequence smilyText = smilyManager.getSmilySpan(context,
			        mCurrentText, (int) context.getResources().getDimension(R.dimen.smily_column_width));
			if (smilyText != null) {
				if (mInputText != null) {
					mInputText.setText(smilyText);
				}
			} else {
				if (mInputText != null) {
					mInputText.setText(mCurrentText);
				}
			}
			if (mInputText != null) {
				mInputText.requestFocus();
				// The keyboard is toggled and then shown, so the box gets input focus after
				// returning from the picker.
				imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
				imm.showSoftInput(mInputText, InputMethodManager.SHOW_FORCED);
				mInputText.setSelection(mCurrentText.length());
			}
		} else if (requestCode == MULIT_PIC_CHOOSE_WITH_DATA) {
			hideWindow();
			if (data != null) {
				dealMulitImageMsg(data);
			}
		} else if (requestCode == SELECT_TAOBAO_ITEM) {
			if(data != null) {
				ArrayList<String> selectedResults = data.getStringArrayListExtra("selectedResults");
				// Each selected result is sent as its own text message.
				for (String selectedResult : selectedResults) {
					IMessage message = MessageFactory.createTextMessage(selectedResult);
					reply.stopPrepareMsg(0);
					reply.sendMessage(message);
				}
			}
		}
	}

	private void dealMulitImageMsg(Intent data) {
		ArrayList<String> mulitImageMsgs = data.getStringArrayListExtra("result_list");
		if (mulitImageMsgs != null) {
			// Room and tribe images get a "_tribe" suffix on both file names.
			boolean isTribe = mCvsType == ConversationType.WxConversationType.Room.getValue()
			        || mCvsType == ConversationType.WxConversationType.Tribe.getValue();
			for (String path : mulitImageMsgs) {
				if (!TextUtils.isEmpty(path)) {
					// Each path is handled on its own: a missing file leaves the size at 0, and if
					// either bitmap step returns null that image is skipped and the loop goes on.
					int fileSize = 0;
					File file = new File(path);
					if (file.exists() && file.isFile()) {
						fileSize = (int) file.length();
					}
					// The original is saved under a random name by the thumbnail helper; the
					// compressed copy gets a second random name ending in "_comp".
					String oriFilePath = Constants.imageRootPath
					        + File.separator + UUID.randomUUID().toString();//原图
					if (isTribe) {
						oriFilePath += "_tribe";
					}
					int outMethod = ImageUtils.getOrientation(path, context,
					        null);

					Bitmap bitmap = ThumbnailUtils.compressFileAndRotateToBitmapThumb(
					        path, widthpixels, heightpixels, outMethod, oriFilePath);

					if (bitmap == null) {
						continue;
					}

					// 生成压缩文件
					String compFilePath = Constants.imageRootPath
							+ File.separator + UUID.randomUUID().toString() + "_comp";
					if (isTribe) {
						compFilePath += "_tribe";
					}
					int[] imageConf = ThumbnailUtils.getResizedDimension(
							bitmap.getWidth(), bitmap.getHeight());
					Bitmap bitmapTemp = null;
					bitmapTemp = ThumbnailUtils.getCropAndScaledBitmap(bitmap, imageConf[0],
							imageConf[1], imageConf[2], imageConf[3], false);
					if (bitmapTemp == null) {
						continue;
					}
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(compFilePath);
						if (out != null) {
							// JPEG quality 60 for the compressed copy; a write failure is only
							// logged, and the message is still created with that path.
							bitmapTemp.compress(Bitmap.CompressFormat.JPEG, 60, out);
						}
					} catch (FileNotFoundException e) {
						WxLog.w(TAG, e);
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (IOException ignored) {
							}
						}
					}
					// The compressed bitmap is cached under its path so the chat list can show it
					// without reading the file back.
					addCache(compFilePath, bitmapTemp);
					Rect oriRect = new Rect();
					oriRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
					Rect compRect = new Rect();
					compRect.set(0, 0, bitmapTemp.getWidth(), bitmapTemp.getHeight());
					createImageMsg(oriFilePath, compFilePath, "jpg", fileSize, oriRect, compRect);
				}
			}
		}
	}

	private void addCache(String compFilePath, Bitmap bitmapTemp) {
		// 把压缩图加入缓存
		IMImageCache imageCache = IMImageCache.findOrCreateCache(context,
				Constants.imageRootPath);
		imageCache.putBitmap(compFilePath, bitmapTemp);
	}

	private void dealWithImage(Intent data) {
		if (data == null) {
			return;
		}

		// Paths, rects, type and size come from the preview activity's result extras; a missing
		// file shows a read-error toast and nothing is sent.
		String oriPath = data.getStringExtra("image_ori");
		if (!(new File(oriPath).exists())) {
			NotificationUtils.showToast(R.string.file_read_err, IMChannel.getApplication());
			return;
		}
		String compPath = data.getStringExtra("image_comp");
		if (!(new File(compPath).exists())) {
			NotificationUtils.showToast(R.string.file_read_err, IMChannel.getApplication());
			return;
		}
		if (TextUtils.isEmpty(oriPath) || TextUtils.isEmpty(compPath)) {
			return;
		}
		Rect oriRect = data.getParcelableExtra("image_ori_rect");
		Rect compRect = data.getParcelableExtra("image_comp_rec");
		String type = data.getStringExtra("image_type");
		int fileSize = data.getIntExtra("image_size", 0);
		createImageMsg(oriPath, compPath, type, fileSize, oriRect, compRect);
	}

	public boolean hideReplyBar() {
		// Back-press handling: closes the first open panel found, in this order, and returns true;
		// false means nothing was open and the caller should handle back itself.
		if ((smilyScroller != null && smilyScroller.getVisibility() == View.VISIBLE)
		        || (gifScroller != null && gifScroller.getVisibility() == View.VISIBLE)) {
			hideSmily();
			return true;
		} else if (currentSelectedType == 0 && mRecordView.isChecked()) {
			mRecordView.setChecked(false);
			return true;
		} else if (mGridView != null && mGridView.getVisibility() == View.VISIBLE) {
			hideExpandWindow();
			hideKeyBoard();
			return true;
		} else if (smilyControl != null && smilyControl.getVisibility() == View.VISIBLE) {
			hideKeyBoard();
			return true;
		} else if (this.mPhraseListView != null
		        && this.mPhraseListView.getVisibility() == View.VISIBLE) {
			hidePhraseView();
			hideKeyBoard();
			return true;
		}
		return false;
	}

	public boolean isPopupWindowShow() {
		boolean isPopupWindowShow = false;
		if (mGridView != null && mGridView.getVisibility() == View.VISIBLE
				|| mSmileLayout != null && mSmileLayout.getVisibility() == View.VISIBLE) {
			isPopupWindowShow = true;
		}
		return isPopupWindowShow;
	}

	public void onPause() {
		// Releases the smiley cache, saves the smiley positions per account, stores the draft for
		// recoverCacheMsg and hides the keyboard.
		if (smilyManager != null) {
			smilyManager.recycle();
		}

		// 保存当前表情页面位置和当前选中表情位置
		PrefsTools.setIntPrefs(context, "replybar_selected_gif_page"
				+ mAccount.getLid(), selectedGifSmilyPage);
		PrefsTools.setIntPrefs(context, "replybar_selected_smily"
				+ mAccount.getLid(), selectedSmily);
		PrefsTools.setIntPrefs(context, "replybar_selected_smily_page"
				+ mAccount.getLid(), selectedSmilyPage);

		mCacheMsg.put(mConversationId + mAccount.getLid(), getCurrentEditText()
				.getText().toString());
		this.hideKeyBoard();
	}

	public void onResume() {
		// Re-reads the fast replies so entries added while paused appear, and scrolls a visible
		// list back to the top.
		if (fastReplyAdapter != null) {
			fastReplyAdapter.notifyDataSetChanged();
		}
		if (fastReplyListView != null
		        && fastReplyListView.getVisibility() == View.VISIBLE) {
			fastReplyListView.setSelection(0);
		}
	}

	private void sendGif(String gifId) {
		if (!TextUtils.isEmpty(gifId)) {
			IImageMessage gifMessage = MessageFactory.createGifMessage(gifId);
			reply.sendMessage(gifMessage);
			scrollToBottom();
		}
	}

	/**
	 * 发送语音消息
	 * 
	 */
	private void createAudioMessage(String file, int length) {
		// The size argument is the file's byte length cast to int, and the format is given as
		// "amr".
		IAudioMessage audioMessage = MessageFactory.createAudioMessage(file, length,
		        (int) new File(file).length(), "amr");
		reply.sendMessage(audioMessage);
		scrollToBottom();
	}

	private void createTextMessage(String text) {
		IMessage message = MessageFactory.createTextMessage(text);
		// Ends the text "preparing" state before sending.
		reply.stopPrepareMsg(0);
		reply.sendMessage(message);
		scrollToBottom();
	}

	/**
	 * Only the widths and heights of the two rects are used, so both must be non-null.
	 */
	public void createImageMsg(String oriPath, String compPath, String type, int fileSize,
			Rect oriRect, Rect compRect) {
		IImageMessage imageMsg = MessageFactory.createImageMessag(oriPath, compPath,
				oriRect.width(), oriRect.height(), compRect.width(), compRect.height(), fileSize, type);
		reply.sendMessage(imageMsg);
		scrollToBottom();
	}

	private void initGridList() {

		if (mGridList == null) {
			mGridList = new ArrayList<HashMap<String, Object>>();
		} else {
			mGridList.clear();
		}

		// True for room and tribe conversations, where the profile-card entry is left out.
		boolean sendProfileCard = false;
		//群聊跟tribe 不可以发送名片
		if (mCvsType == ConversationType.WxConversationType.Room.getValue()
				|| mCvsType == ConversationType.WxConversationType.Tribe.getValue()) {
			sendProfileCard = true;
		}
		// Entry order sets grid order: shop phrases first, then quick reply if enabled, camera,
		// album, short video (added by the helper if it applies), goods, location, profile card
		// and record.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(ItemImage, R.drawable.reply_bar_shopping_phrase);
		map.put(ItemText, "购物短语");
		map.put(ItemId, ID_SHOP_PHRASE);
		mGridList.add(map);
		if (fastReplyEnable) {
			map = new HashMap<String, Object>();
			map.put(ItemImage, R.drawable.reply_bar_message);
			map.put(ItemText,this.context.getString(R.string.reply_bar_message));
			map.put(ItemId, ID_MESSAGE);
			mGridList.add(map);
		}
        map = new HashMap<String, Object>();
        map.put(ItemImage, R.drawable.aliwx_reply_bar_camera);
        map.put(ItemText, context.getString(R.string.reply_bar_camera));
        map.put(ItemId, ID_CAMERA);
        mGridList.add(map);

        map = new HashMap<String, Object>();
        map.put(ItemImage, R.drawable.aliwx_reply_bar_album);
        map.put(ItemText, context.getString(R.string.reply_bar_album));
        map.put(ItemId, ID_ALBUM);
        mGridList.add(map);
		if (this.recordVideoEnable) {
			ShortVideoWxAndroidProcesser
					.addShortVideoItemToReplyBar(mCvsType, context, mGridList);
		}
		map = new HashMap<String, Object>();
		map.put(ItemImage, R.drawable.reply_bar_goods);
		map.put(ItemText, "宝贝");
		map.put(ItemId, ID_GOODS);
		map.put(ItemNew, true);
		mGridList.add(map);

		if (this.geoEnable) {
			map = new HashMap<String, Object>();
			map.put(ItemImage, R.drawable.reply_bar_location);
			map.put(ItemText, context.getString(R.string.reply_bar_location));
			map.put(ItemId, ID_LOCATION);
			mGridList.add(map);
		}
		// for tribe, 不能发送profile card
		if (!sendProfileCard && this.profileCardEnable) {
			map = new HashMap<String, Object>();
			map.put(ItemImage, R.drawable.aliwx_reply_bar_profile_card);
			map.put(ItemText, context.getString(R.string.share_profilecard));
			map.put(ItemId, ID_PROFILECARD);
			mGridList.add(map);
		}

		if (this.audioEnable) {
			map = new HashMap<String, Object>();
			map.put(ItemImage, R.drawable.reply_bar_hi);
			map.put(ItemText, context.getString(R.string.reply_bar_record));
			map.put(ItemId, ID_RECORD);
			mGridList.add(map);
		}

	}

	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {
		// Touching the input box cancels pending panel shows, closes every panel and scrolls to
		// the newest message; returning false lets the box still take focus and place the cursor.
		handler.removeMessages(EXPAND_SHOW);
		handler.removeMessages(PHRASE_SHOW);
		this.hideWindow();
		this.hideSmily();
		scrollToBottom();
		return false;
	}

	public Rect getReplyBarPostion() {
		// An all-zero rect is returned before initReplyBar has found the bar.
		Rect rect = new Rect(0, 0, 0, 0);
		if (mReplyBarLayout != null) {
			rect.left = mReplyBarLayout.getLeft();
			rect.top = mReplyBarLayout.getTop();
			rect.right = mReplyBarLayout.getRight();
			rect.bottom = mReplyBarLayout.getBottom();
		}
		return rect;
	}

	public void setPhraseHasFocus(boolean phraseHasFocus) {
		this.phraseHasFocus = phraseHasFocus;
	}

	public void recycle() {
		// 记录短语面板是否展开，下次进入会话时恢复
		if (mPhraseListView != null && mPhraseListView.getVisibility() == View.VISIBLE) {
			mAccount.getInternalConfig().setBooleanPrefs(context, mConversationId + PHRASE_IS_SHOW, true);
		} else {
			mAccount.getInternalConfig().removeKey(context, mConversationId + PHRASE_IS_SHOW);
		}
		if (mRecorder != null) {
			mRecorder.recycle();
			mRecorder = null;
		}
	}

	@Override
	public void onBottom() {
		WxLog.d(TAG, "onBottom");
		reply.showTitleWithAnim();
	}

	@Override
	public void onTop() {
		WxLog.d(TAG, "onTop");
		reply.hideTitleWithAnim();
	}

	public void onFastReplyClick() {
		// A checked phrase button clears the other panels; an unchecked one logs the close and
		// brings back the keyboard.
		if (mPhraseView.isChecked()) {
			hideExpandWindow();
			hideSmily();
			hideRecordView();
		} else {
			TBS.Adv.ctrlClicked(pageName, CT.Button, "Closephrase");
			showKeyboard();
		}
		currentTextInput = true;
		setContentText();
	}

	public void onFastReplyCheckedChanged() {
		// Toggles the phrase list while the reply bar is visible: closing logs the time it was
		// open; opening hides the other panels and keyboard and shows the list after 150 ms. The
		// user events are skipped when the change was automatic.
		if (mReplyBarLayout.getVisibility() != View.GONE) {
			if (mPhraseListView != null && mPhraseListView.getVisibility() == View.VISIBLE) {
				if (!phraseClosedAuto) {
					TBS.Adv.ctrlClicked(pageName, CT.Button, "Lessphrase", "Card1_name=" + currentCategory);
				}
				handler.removeMessages(PHRASE_SHOW);
				if (mPhraseListView != null) {
					mPhraseListView.setVisibility(View.GONE);
				}
				TBS.Ext.commitEvent(24225, "showTime", Long.valueOf(System.currentTimeMillis() - phraseShowTime));
			} else {
				if (!phraseShowAuto) {
					TBS.Adv.ctrlClicked(pageName, CT.Button, "Expandphrase", "Card1_name=" + currentCategory);
				}
				hideExpandWindow();
				hideGridView();
				hideSmily();
				hideKeyBoard();
				handler.removeMessages(EXPAND_SHOW);
				handler.sendEmptyMessageDelayed(PHRASE_SHOW, 150);
				reply.onReplyBarClick();
			}
			phraseClosedAuto = false;
			phraseShowAuto = false;
		}
	}

	public void onRecordItemClick() {
		// Same as checking the record checkbox: clears every other panel and notifies the host 150
		// ms later.
		if (mRecordView.isChecked()) {
			hideExpandWindow();
			hideKeyBoard();
			hideSmily();
			hidePhraseView();
			handler.removeMessages(EXPAND_SHOW);
			handler.removeMessages(PHRASE_SHOW);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					reply.onReplyBarClick();
				}
			}, 150);
		}
	}

	public ViewGroup getmSmileLayout() {
		return mSmileLayout;
	}

	class OutPagerPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int page, float positionOffset,
		        int positionOffsetPixels) {
			// The outer indicator follows the page being scrolled, not only the settled page.
			setOuterIndicatorSelected(page);
		}

		public void onPageSelected(int position) {
		}
	}

	class InnerPagerPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int page, float positionOffset,
		        int positionOffsetPixels) {

		}

		public void onPageSelected(int position) {
			// Remembers the inner page so the smiley position can be stored.
			selectedInnerPagerIndex = position;
		}
	}

	class GridViewAdapter extends BaseAdapter {
		private List<HashMap<String,Object>> mGridList;

		public GridViewAdapter(List<HashMap<String, Object>> gridList) {
			mGridList = gridList;
		}

		@Override
		public int getCount() {
			return mGridList.size();
		}

		@Override
		public Object getItem(int position) {
			return mGridList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is the entry's ID_ constant, so the click listener dispatches on the id,
			// not the position on the page.
			HashMap<String, Object> map = mGridList.get(position);
			return (Integer) map.get(ItemId);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.reply_bar_select, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.bar_select_icon);
				holder.text = (TextView) convertView.findViewById(R.id.bar_select_text);
				holder.newIcon = (ImageView) convertView.findViewById(R.id.bar_select_icon_new);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> map = mGridList.get(position);
			String text = (String) map.get(ItemText);
			Integer res = (Integer) map.get(ItemImage);
			holder.text.setText(text);
			if (needNewFunNotify()) {
				if (text.equals(context.getString(R.string.aliwx_reply_bar_video))) {
					holder.icon.setImageResource(res);
				} else {
					holder.icon.setImageResource(res);
				}
			} else {
				holder.icon.setImageResource(res);
			}
			// The "new" dot shows on the goods entry for app id 2 until the preference is cleared,
			// which happens when that entry is tapped.
			if (TextUtils.equals(text, "宝贝") && IMChannel.getAppId() == 2
					&& IMPrefsTools.getBooleanPrefs(context,
					"neew_show_goods_new", true)) {
				holder.newIcon.setVisibility(View.VISIBLE);
			} else {
				holder.newIcon.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	class ViewHolder {
		ImageView icon;
		ImageView newIcon;
		TextView text;
	}

	class OnGridViewItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Dispatches on the ID_ constant carried as the item id.
			switch ((int) id) {
				case ID_LOCATION:
					TBS.Adv.ctrlClicked(pageName, CT.Button, "Location");
					try {
						TBS.Adv.ctrlClicked("Dev", CT.Button, "hasGoogleMap");
						Intent intent = new Intent(context, GoogleMapActivity.class);
						intent.setAction("selectAction");
						intent.putExtra("conversationType", true);
						mFragment.startActivityForResult(intent, PICK_GEO_ADDRESS);
					} catch (NoClassDefFoundError e) {
						e.printStackTrace();
					}
					break;
				case ID_PROFILECARD:
					TBS.Adv.ctrlClicked(pageName, CT.Button, "BusinessCard");
					reply.onProfileCardClick(true);
					break;

				case ID_FACE:
					TBS.Adv.ctrlClicked(pageName, CT.Button, "Expression");
					showSmileyView();
					break;

				case ID_MESSAGE:
					TBS.Adv.ctrlClicked(pageName, CT.Button, "QuickPhrase");
					showFastReply();
					break;

				case ID_CAMERA: {
					TBS.Adv.ctrlClicked(pageName, CT.Button, "Photo");
					long sdFreeSize = Util.getSDFreeSize();
					// A negative free size counts as unknown and is allowed; otherwise at least 2
					// units are needed.
					if (sdFreeSize < 0 || sdFreeSize >= 2) {
						WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
							@Override
							public void run() {
								// The temp file is created on a worker thread; the camera starts
								// back on the handler thread, and only if the fragment is still
								// added.
								imageTempFile = FileTools.createImageFile(StorageConstant.getFilePath());
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (imageTempFile != null) {
											if (mFragment.isAdded()) {
												if (imageTempFile != null) {
												}
												IMMediaTools.startCameraActivity(context, mFragment, imageTempFile, CAMERA_WITH_DATA);
											}
										} else {
											Toast.makeText(context, R.string.insert_sdcard, Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						});
						// Marks the image "preparing" state while the camera is open.
						reply.onPrepareMsg(1);
					} else {
						NotificationUtils.showToast(R.string.no_enough_sdcard_size, context);
					}
				}
				break;

				case ID_ALBUM: {
					TBS.Adv.ctrlClicked(pageName, CT.Button, "Picture");
					long sdFreeSize = Util.getSDFreeSize();
					if (sdFreeSize < 0 || sdFreeSize >= 2) {
						// The multi-picker is limited to 4 images and returns them as
						// MULIT_PIC_CHOOSE_WITH_DATA.
						Intent i = new Intent(context, MultiPickGalleryActivity.class);
						i.putExtra("user_context", new UserContext(
								mAccount.getYWIMCore().getLoginUserId(),
								mAccount.getYWIMCore().getAppKey()));

//		媒体选择控件所选图片的最大张数
						i.putExtra("maxCount", 4);
//		媒体选择控件选择超过最大张数时弹出的Toast提示内容
						i.putExtra("max_toast", "最多选择4张图片");
						((Activity) context).startActivityForResult(i, MULIT_PIC_CHOOSE_WITH_DATA);
					} else {
						NotificationUtils.showToast(R.string.no_enough_sdcard_size, context);
					}
				}
				break;

				case ID_RECORD: {
					hideExpandWindow();
					// In text mode (0) this shows the record button in place of the text box.
					showRecordView(currentSelectedType);
					currentTextInput = false;
				}
				break;
				case ID_SHORT_VIDEO: {// 短视频
					// The static flag blocks repeated launches while it stays set.
					if (!ShortVideoKitProcesser.mHasClickedIMVideo) {
						ShortVideoKitProcesser.mHasClickedIMVideo = true;
						ShortVideoWxAndroidProcesser.onShortVideoReplyBarItemClick(reply, context, mFragment, handler, mCvsType);
					}
				}
				break;
				case ID_SHOP_PHRASE:{
					onFastReplyCheckedChanged();
				}
				break;
				case ID_GOODS:{
					//发购物消息
					Intent intent = new Intent(context, SelectTaobaoItemActivity.class);
					// Up to 4 items; opening the picker also clears the goods "new" dot and
					// refreshes every grid page so it goes away.
					intent.putExtra("maxNum", 4);
					intent.putExtra("needActivityResult", true);
					context.startActivityForResult(intent, SELECT_TAOBAO_ITEM);
					//添加光点显示的开关
					IMPrefsTools.setBooleanPrefs(context,"neew_show_goods_new",false);
					//更新列表
					notifyGridViewContentChanged();
				}
				break;
				default:
					break;
			}
		}
	}

	/**
	 * Touch handling for one smiley set: each cell's view id is its index in the set, and
	 * smileyCount limits which ids may be sent.
	 */
	class SmileyViewOnTouchListener implements View.OnTouchListener {

		private int lastResIndex = 0;
		private int smileyCount = 0;

		public SmileyViewOnTouchListener(YWIMSmiley smiley) {
			this.smiley = smiley;
			smileyCount = getSmileyCount(smiley);
		}

		private YWIMSmiley smiley;

		boolean isDownPressed = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean requireRedraw = true;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isDownPressed = true;
					requireRedraw = false;
					break;

				case MotionEvent.ACTION_UP:
					// Releasing ends any long-press preview: the parent may intercept touches
					// again and a GIF preview window is dismissed.
					isSmileyItemViewLongClick = false;

					v.getParent().requestDisallowInterceptTouchEvent(false);

					if (gifSmileyShowWindow != null) {
						if (gifSmileyView != null) {
							gifSmileyView.startPlay();
						}
						gifSmileyShowWindow.dismiss();
						gifSmileyShowWindow = null;
					}

					// A smiley is sent only for a valid index when the up event follows a down on
					// this cell and lands inside its bounds.
					if (v.getId() < smileyCount && isDownPressed && isTouchOnView(v, event)) {

						int smilyIndex = v.getId();
						// GIF sets send a GIF message, type 1 inserts the shortcut text at the
						// cursor, and type 2 writes the image to a file and sends it as an image
						// message.
						if (smiley instanceof TaoGifSmiley) {
							sendGif(smilyManager.getGifSmilyUrl(smilyIndex));
						} else if (smiley.getType() == 1) {
							com.alibaba.mobileim.kit.chat.widget.ChattingReplayBar.causedBySmilyInput = true;
							appendTextToInputText(smiley.getShortCuts()[v.getId()],
							        getCurrentEditText());
						} else if (smiley.getType() == 2) {
							int resId = smiley.getSmileyResArray()[v.getId()];
							File smilyImageFile = decodeDrawableToFile(resId);
							if (smilyImageFile == null || TextUtils.isEmpty(smilyImageFile.getAbsolutePath())) {
                               return requireRedraw; 
                           }
                           sendMultiImageMsg(smilyImageFile.getAbsolutePath(), false);
						}
					}
					break;

				default:
					requireRedraw = false;
					break;
			}

			return requireRedraw;
		}
	}

	private int getOnPageSmileyCount(YWIMSmiley smiley) {
		// Cells per page: the grid size, less one for type 1 sets, whose last cell is the delete
		// button (3 x 7 gives 20 smileys).
		int smileyCount = 0;
		if (smiley instanceof TaoGifSmiley) {
			smileyCount = smiley.getVerticalCount() * smiley.getHorizontalCount();
		} else if (smiley.getType() == 2) {

			smileyCount = smiley.getVerticalCount() * smiley.getHorizontalCount();
		} else if (smiley.getType() == 1) { // 最后一格是删除按钮
			smileyCount = smiley.getVerticalCount() * smiley.getHorizontalCount() - 1;
		}
		return smileyCount;
	}

	private int getSmileyCount(YWIMSmiley smiley) {

		int smileyCount = 0;
		if (smiley instanceof TaoGifSmiley && smiley.getSmileyResArray() != null) {
			smileyCount = smiley.getSmileyResArray().length;
		} else if (smiley.getSmileyResArray() != null) {
			// For type 1 the smaller of the image and shortcut counts is used, so an index is
			// valid in both arrays: 105 images and 100 shortcuts give 100.
			if (smiley.getType() == 1 && smiley.getShortCuts() != null) {
				int length1 = smiley.getSmileyResArray().length;
				int length2 = smiley.getShortCuts().length;
				smileyCount = length1 < length2 ? length1 : length2;
			} else if (smiley.getType() == 2) {
				smileyCount = smiley.getSmileyResArray().length;
			}
		}

		return smileyCount;

	}

	private void setOuterIndicatorSelected(int index) {
		// Only the indicator child at the index gets the highlight color; all others are made
		// transparent.
		int childCount = outerPagerIndicator.getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (index == i) {
				View childView = outerPagerIndicator.getChildAt(i);
				if (childView != null) {
					childView.setBackgroundColor(context.getResources().getColor(R.color.aliwx_color_gray_03));
				}
			} else {
				View childView = outerPagerIndicator.getChildAt(i);
				if (childView != null) {
					childView.setBackgroundColor(0x00000000);
				}
			}
		}
	}

	private void setDelBtnOperationListener(View img) {
		// Press deletes one character, long press starts the 50 ms repeat and release stops it;
		// returning false from the touch listener lets the long click still be detected.
		img.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						deleteSmily();
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						handler.removeCallbacks(deleteSmilyRunnable);
					}
				}
				return false;
			}
		});
		img.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				handler.post(deleteSmilyRunnable);
				return false;
			}
		});
	}

	public void sendMultiImageMsg(String path, boolean isLast) {
		if (!TextUtils.isEmpty(path)) {
			// The local path is sent through the GIF message factory; an empty path sends nothing.
			IImageMessage imageMessage = MessageFactory.createGifMessage(path);
			reply.sendMessage(imageMessage);
		}
	}

	private boolean isTouchOnView(View view, MotionEvent event) {
		int left = view.getLeft();
		int top = view.getTop();
		int right = view.getRight();
		int bottom = view.getBottom();
		float x = event.getX();
		float y = event.getY();
		// Event coordinates are relative to the view, so they are checked against its width and
		// height; the edges themselves count as outside.
		return x < right - left && x > 0 && y < bottom - top && y > 0;
	}

	private int getTouchViewIndexX(View view, MotionEvent event) {
		// Column index of the touch among equal-width siblings: left 200, width 100, x 30 gives
		// (30 + 200) / 100 = 2.
		return ((int) event.getX() + view.getLeft()) / view.getWidth();
	}

	private int getTouchViewIndexY(View view, MotionEvent event) {
		// Row index of the touch: the row's position on the page times the cell height plus y. Row
		// 1, height 120, y -30 gives 90, so row 0; a negative offset gives -1.
		View rowLayout = (View) view.getParent();
		ViewGroup pageLayout = (ViewGroup) rowLayout.getParent();
		int rowIndex = pageLayout != null ? pageLayout.indexOfChild(rowLayout) : 0;
		int touchY = (int) event.getY();
		int offsetY = rowIndex * view.getHeight() + touchY;
		return offsetY < 0 ? -1 : offsetY / view.getHeight();
	}

	// 把表情资源图片写入文件，已存在且非空时直接复用
	private File decodeDrawableToFile(int resId) {
		File file;
		try {
			// The file is named after the resource id, so each smiley image is written once and
			// then reused.
			file = new File(StorageConstant.getRootPath(), String.valueOf(resId));
			if (!file.exists() || !file.isFile() || file.length() <= 0) {
				if (!file.exists()) {
					file.mkdirs();
					file.createNewFile();
				}
				if (file.isDirectory()) {
					file.delete();
					file.createNewFile();
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
				OutputStream out = new FileOutputStream(file);
				// The image is written as PNG, which is lossless and ignores the quality value.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			}
		} catch (IOException e) {
			// On any IO failure the method returns null, and the caller sends nothing.
			WxLog.e(TAG, "decodeDrawableToFile: ", e);
			file = null;
		}
		return file;
	}

	private class MyTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			WxLog.d(TAG, "TextWatcher beforeTextChanged jdoe");
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			WxLog.d(TAG, "TextWatcher afterTextChanged jdoe");
			WxLog.d(TAG, "TextWatcher " + s.toString() + " jdoe");
			// In Samsung return-to-send mode the watcher detaches itself while editing so its own
			// delete does not call it again; a trailing newline is removed and the message is
			// sent.
			if (mMsgOnReturnKeyPressed && mNeedReturnAdaptation) {
				if (s.length() > 0) {
					mInputText.removeTextChangedListener(this);
					if (s.charAt(s.length() - 1) == '\n') {
						s.delete(s.length() - 1, s.length());
						mInputText.clearFocus();
						onSendMsg();
						mInputText.addTextChangedListener(this);
						return;
					} else {
						mInputText.addTextChangedListener(this);
					}
				}
			}
			mKeyCode = 0;
			int startLength = 0;
			// Only a longer text can trigger the @ picker, so deleting back to a trailing "@" does
			// not reopen it.
			if (!TextUtils.isEmpty(mCurrentText)) {
				startLength = mCurrentText.length();
			}
			mCurrentText = s.toString();
			reply.onPrepareMsg(0);
			if (startLength < mCurrentText.length() && checkSelectPeople(mCurrentText)) {
				reply.onSelectPeople();
			}

			// In text mode (or with audio off), any text swaps the expand button for the send
			// button and empty text swaps them back.
			if (s.length() > 0) {
				if (currentSelectedType == 0 || !audioEnable) {
					mExpandViewContainer.setVisibility(View.GONE);
                    mSendButtonContainer.setVisibility(View.VISIBLE);

				}
			} else {
				if (currentSelectedType == 0 || !audioEnable) {
                    mSendButtonContainer.setVisibility(View.GONE);
					mExpandViewContainer.setVisibility(View.VISIBLE);
				}
			}
		}

		private boolean checkSelectPeople(String currentText) {
			// True when the text ends in "@" and the character before it is neither a digit nor an
			// ASCII letter: "hi @" and a lone "@" qualify, "abc@" and "1@" do not.
			boolean isSelectedPoeple = false;
			// 以 @ 结尾，且 @ 前面不能是数字或字母
			if (currentText != null && !TextUtils.isEmpty(currentText) && currentText.endsWith("@") ) {
				if (currentText != null && !TextUtils.isEmpty(currentText) && currentText.length() >= 2) {
					String beforeChar = currentText.substring(currentText.length() - 2, currentText.length() - 1);
					char c = beforeChar.charAt(0);
					if (!Character.isDigit(c)) {
						isSelectedPoeple = true;
					}

					if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
						isSelectedPoeple = false;
					}
				} else {
					isSelectedPoeple = true;
				}
			} else {
				isSelectedPoeple = false;
			}
			return isSelectedPoeple;
		}

	}

	public CheckBox getRecordView() {
		return mRecordView;
	}

	public void notifyGridViewContentChanged() {
		// Refreshes every grid page built so far, for example after the goods "new" dot preference
		// changes.
		if (gridViewList != null) {
			for (NoScrollGridView gridView : gridViewList) {
				if (gridView != null && gridView.getAdapter() != null) {
					((GridViewAdapter) gridView.getAdapter()).notifyDataSetChanged();
				}
			}
		}
	}

	public void showSmileyView() {
		// The first show inflates the smiley layout and finds the outer pager and its indicator;
		// later shows only make it visible.
		hideGridView();
		hideExpandWindow();
		if (this.mSmileLayout == null) {// 自定义的表情布局第一次使用时加载
			ViewStub stub = (ViewStub) mContentView.findViewById(R.id.smile_layout_stub);
			if (stub == null) {
				mSmileLayout = (ViewGroup) mContentView.findViewById(R.id.smile_layout);
			} else {
				mSmileLayout = (ViewGroup) stub.inflate();
			}
			smileyOuterPager = (ViewPager) mSmileLayout.findViewById(R.id.outer_view_pager);
			outerPagerIndicator = (LinearLayout) mSmileLayout
			        .findViewById(R.id.horizontal_outer_indicator);
		}


		mSmileLayout.setVisibility(View.VISIBLE);
	}

	private static class MyHandler extends Handler {
		/**
		 * A weak reference, so a delayed EXPAND_SHOW or PHRASE_SHOW arriving after the bar is
		 * released does nothing.
		 */
		private final WeakReference<ChattingReplayBar> mReference;

		public MyHandler(ChattingReplayBar replayBar) {
			mReference = new WeakReference<ChattingReplayBar>(replayBar);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case EXPAND_SHOW: {
					ChattingReplayBar replayBar = mReference.get();
					if (replayBar != null) {
						replayBar.showGridView();
					}
				}
				break;
				case PHRASE_SHOW: {
					ChattingReplayBar replayBar = mReference.get();
					if (replayBar != null) {
						replayBar.showPhraseView();
					}
				}
				break;
				default:
					break;
			}
		}
	}

}
