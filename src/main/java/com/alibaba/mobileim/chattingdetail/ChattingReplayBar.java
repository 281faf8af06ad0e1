/*
 * Runs the bottom input bar of a chat screen and turns what the user types, records, picks or
 * shoots into ChattingMessage objects that it hands to the ReplyListener through replyMessage and
 * showMessage. It binds two parallel sets of views, one per page of a cyclic scroller: an input
 * field, a send button, a record button, an expand toggle and a switch, with the second set ending
 * in _1. It flips each page between text and voice input. The host must call setAudioEnable before
 * initReplyBar, call initReplyBar once, and forward onActivityResult, onKeyDown, onPause and
 * onResume. Recording is driven by the RecordButton callbacks, which share mRecorder, time and two
 * flags with runnables posted on handler. The expand panel, smily grids and fast-reply list are
 * built lazily the first time they are shown.
 */
package com.alibaba.mobileim.chattingdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.GoogleMapActivity;
import com.alibaba.mobileim.ImageViewer;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.adapter.FastReplyAdapter;
import com.alibaba.mobileim.model.MySelf;
import com.alibaba.mobileim.view.CycViewScroller;
import com.alibaba.mobileim.fundamental.widget.PageControlView;
import com.alibaba.mobileim.view.RecordButton;
import com.alibaba.mobileim.fundamental.widget.ViewScroller;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.File;

import unnamed.AudioRecorder;
import unnamed.BitmapStore;
import unnamed.ChattingMessage;
import unnamed.ChatExpandRunnable;
import unnamed.ChatExpand1Runnable;
import unnamed.ChatTextWatcher;
import unnamed.DeleteLongClickListener;
import unnamed.DeleteSmilyRunnable;
import unnamed.DeleteTouchListener;
import unnamed.FastReplyFooterClickListener;
import unnamed.FastReplyItemClickListener;
import unnamed.FastReplyItemLongClickListener;
import unnamed.FastReplyManager;
import unnamed.GeoAddressTask;
import unnamed.GifCheckedListener;
import unnamed.GifTouchListener;
import unnamed.HideToastRunnable;
import unnamed.HideTooShortRunnable;
import unnamed.ImageIntents;
import unnamed.LocationCallback;
import unnamed.MapChecker;
import unnamed.MessengerAppHelper;
import unnamed.PageScrollCallback;
import unnamed.RecordCallback;
import unnamed.RecordImageFakeRefreshRunnable;
import unnamed.RecordImageRefreshRunnable;
import unnamed.RecordRefreshRunnable;
import unnamed.ReplyListener;
import unnamed.SessionManager;
import unnamed.SettingPrefs;
import unnamed.SmilyCheckedListener;
import unnamed.SmilyManager;
import unnamed.SmilyScrollCallback;
import unnamed.SmilyText;
import unnamed.SmilyTouchListener;
import unnamed.ToastUtil;

/**
 * 聊天界面底部工具栏 
 */
public class ChattingReplayBar implements RecordCallback ,View.OnClickListener,CompoundButton.OnCheckedChangeListener,LocationCallback{
	/**
	 * Request codes for startActivityForResult that onActivityResult matches; the two IMAGE_ codes
	 * belong to the ImageViewer step that follows the album or camera result.
	 */
	private static final int IMAGE_PHOTO_PICKED_WITH_DATA = 4;
	private static final int IMAGE_CAMERA_WITH_DATA = 3;
	private static final int PHOTO_PICKED_WITH_DATA = 2;
	private static final int CAMERA_WITH_DATA = 1;
	private static final int recordImageRefreshInterval = 500;
	private static final int recordImageFakeRefreshInterval = 150;
	/**
	 * Screen indexes of the reply_bar scroller. Page 0 pairs with mInputText, recordButton and
	 * switch_; page 1 pairs with the _1 views, as getCurrentEditText and the switch cases show.
	 */
	private static final int EMOTION_PAGE = 0;
	private static final int FASTREPLY_PAGE = 1;	
	/**
	 * Also the values stored through self.setCurrentSelectPage: chatExpandClick reopens the smily
	 * panel for 0 and the fast-reply list for 1, and showSmilyImage reads 0 as the normal smily
	 * tab.
	 */
	private static final int PAGE_SMILY_NORMAL = 0;
	private static final int PAGE_SMILY_GIF = 1;
	public static final int PICK_DATA = 5;
	private static final int PICK_GEO_ADDRESS = 7;
	/**
	 * Static, so the page and input mode outlive one bar instance; initReplyBar derives the start
	 * page from currentTextInput, and the switch handlers update it to match the mode of the
	 * visible page.
	 */
	public static int currentSelectedPage = PAGE_SMILY_NORMAL;
	public static boolean currentTextInput = true;
	public AudioManager audioManager;
    /**
     * Created on the thread that builds the bar; it runs the posted expand runnables and the
     * recording refresh runnables.
     */
    public Handler handler = new Handler();
    private LayoutInflater inflator;
    private ListView fastReplyListView;
    public CycViewScroller viewScroller;
    private ViewScroller smilyScroller;
    private ViewScroller gifScroller;
    public SmilyManager smilyManager;
    public FastReplyManager fastReplyManager;
    private PageControlView smilyControl;
    private View radioGroup;
    public RadioButton smilyButton;
    public RadioButton gifButton;
    public InputMethodManager imm;
    
    //gif or smily EditText
    public EditText mInputText;
    public EditText mInputText_1;
    
    private Button mSendButton;
    private Button mSendButton_1;
    /**取得编辑区textview最大行数*/
    public int edittextMaxLines;
    public FastReplyAdapter fastReplyAdapter;
    public CheckBox mMsgTypeButton;
    public CheckBox mMsgTypeButton_1;
    private CheckBox switch_;
    private CheckBox switch_1;
    public MySelf self;
    public ReplyListener reply;
    public Activity context;
    private RelativeLayout fastReplyLayout;
    public RecordButton recordButton;
    public RecordButton recordButton_1;
    private View mContentView;
    /**
     * Both rects must be assigned before onTouchMove does anything; until then it returns at once.
     */
    public Rect recordButtonRect;
    public RelativeLayout recordDialog;
    public Rect recordDialogRect;
    public ImageView holdToSpeakImage;
    private ImageView toastImage;
    public TextView toastTime;
    public TextView toastText;
    private TextView toastRelease;
    private TextView tooShortToastText;
    public AudioRecorder mRecorder;
    /**
     * time is read by onTouchUp (at least 2 sends, -1 skips both send and the too-short notice),
     * by onTouchMove (100 or more shows the time label) and by createAudioMessage (halved for play
     * time), and it is reset to 0 after each gesture.
     */
    public int amplitude = 0;
    public int time = 0;
    /**是否为听筒模式*/
    public boolean earpieceMode;
    /**松开手指时是否取消录音，在onTouchMove中根据手指位置判断*/
    private boolean recordCancelable;
    /**录音时间太短*/
    public boolean recordshortable;
	/**是否需要录音功能（false为禁用），默认可用*/
	public boolean audioEnable = true;
	/**页面状态切换图标*/
	private View popupWindowRelease;
	private RadioButton mEmotion;
	private RadioButton mFastReply;
    /**
     * Set when the camera is opened and read again in onActivityResult, because that camera result
     * branch takes the image from this file, not from the returned intent.
     */
    private File imageTempFile;

    /**
     * Only stores references; no view is looked up until initReplyBar runs.
     */
    public ChattingReplayBar(Activity context,View contentView, ReplyListener reply){ 
    	this.reply = reply;
    	this.context = context;
    	this.mContentView = contentView;
    }
    
    /**设置语音可用标志*/
    public void setAudioEnable(boolean isAudioEnable){
    	this.audioEnable = isAudioEnable;
    }
    
	/**初始化底部回复bar*/
	public void initReplyBar(){
		// With no session user, the method returns before any view is bound, leaving every view
		// field null.
		this.self = SessionManager.getInstance().getMySelf();
    	if(self == null)
    		return;
 
    	inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        smilyManager = SessionManager.getInstance().getSmilyManager();
        fastReplyManager = SessionManager.getInstance().getFastReplyManager();
        earpieceMode = SettingPrefs.isEarpieceMode(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);			        
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.edittextMaxLines = context.getResources().getInteger(R.integer.max_chat_inputtext_lines);
		this.viewScroller = (CycViewScroller)mContentView.findViewById(R.id.reply_bar);

		PageControlView pageControl = (PageControlView)mContentView.findViewById(R.id.pageControl);
		// The page indicator tracks the input scroller, and PageScrollCallback receives page
		// switches.
		pageControl.bindScrollViewGroup(viewScroller);
		pageControl.setScrollToScreenCallback(new PageScrollCallback(this));
		
		// Text mode maps to page 0 and voice mode to page 1; with audio disabled, the start page
		// is forced to 0 whatever this gives.
		if(currentTextInput){
			currentSelectedPage = EMOTION_PAGE;
		} else{
			currentSelectedPage = FASTREPLY_PAGE;
		}
    	int startPage;
        if(!audioEnable){
        	startPage = EMOTION_PAGE;
        } else{
        	startPage = currentSelectedPage;
        }
		pageControl.generatePageControl(startPage);
		viewScroller.setCurrentScreenIndex(startPage);
		
		
        mMsgTypeButton = (CheckBox)mContentView.findViewById(R.id.chat_expand);
        mMsgTypeButton.setOnCheckedChangeListener(this);
        mMsgTypeButton.setOnClickListener(this);
        mInputText = (EditText)mContentView.findViewById(R.id.chat_inputtext);
        //刚进入会话，就直接激活编辑栏
        mInputText.requestFocus();
        mInputText.setOnClickListener(this);
        // Each field gets its own watcher instance, so both pages react to typing.
        mInputText.addTextChangedListener(new ChatTextWatcher(this, null));
        recordButton = (RecordButton)mContentView.findViewById(R.id.chat_record);
        recordButton.setCallback(this);
        mSendButton = (Button) mContentView.findViewById(R.id.chat_send);
        mSendButton.setOnClickListener(this);
        
        mMsgTypeButton_1 = (CheckBox)mContentView.findViewById(R.id.chat_expand_1);
        mMsgTypeButton_1.setOnCheckedChangeListener(this);
        mMsgTypeButton_1.setOnClickListener(this);
        mInputText_1 = (EditText)mContentView.findViewById(R.id.chat_inputtext_1);
        mInputText_1.setOnClickListener(this);
        mInputText_1.addTextChangedListener(new ChatTextWatcher(this, null));
        recordButton_1 = (RecordButton)mContentView.findViewById(R.id.chat_record_1);
        recordButton_1.setCallback(this);
        mSendButton_1 = (Button) mContentView.findViewById(R.id.chat_send_1);
        mSendButton_1.setOnClickListener(this);
        
        recordDialog = (RelativeLayout)mContentView.findViewById(R.id.record_dialog);
        toastImage = (ImageView)mContentView.findViewById(R.id.toast_image);
        toastTime = (TextView)mContentView.findViewById(R.id.toast_time);
        toastText = (TextView)mContentView.findViewById(R.id.toast_text);
        toastRelease = (TextView)mContentView.findViewById(R.id.record_release);
        holdToSpeakImage = (ImageView)mContentView.findViewById(R.id.hold_to_speak_image); 
        
        switch_1 = (CheckBox)mContentView.findViewById(R.id.switch_1);
        switch_1.setOnCheckedChangeListener(this);
        switch_ = (CheckBox)mContentView.findViewById(R.id.switch_);
        switch_.setOnCheckedChangeListener(this);

        // With audio disabled, both pages show a text field and a send button, the switches and
        // record buttons are hidden, and the scroller is locked so the user cannot page across.
        if(!audioEnable){
        	switch_1.setVisibility(View.GONE);
        	switch_.setVisibility(View.GONE);
        	//如果语音不可用，则用text界面
        	mInputText_1.setVisibility(View.VISIBLE);
        	mInputText.setVisibility(View.VISIBLE);
        	recordButton_1.setVisibility(View.GONE);
        	recordButton.setVisibility(View.GONE);
        	mSendButton_1.setVisibility(View.VISIBLE);
        	mSendButton.setVisibility(View.VISIBLE);
        	viewScroller.setLock(true);

        }		
	}

	public void hideKeyBoard(){
		// Uses the focused view's window token, so nothing happens when no view has focus.
		View windowToken = context.getCurrentFocus();
		if(windowToken != null){
			imm.hideSoftInputFromWindow(windowToken.getWindowToken(), 0);
		}
	}
	
	/**当点击bar的开关时，会出现emotion选择，fastreply选择，album，photo等*/
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each switch acts only while its own page is current. It copies its state to the other
		// switch, and that setChecked call re-enters this method, but the other case fails its
		// page test and does nothing more.
		switch(buttonView.getId()){
		case R.id.switch_1:
			if(currentSelectedPage == FASTREPLY_PAGE){
				// Each branch sets both pages, which always end up in opposite modes. Checked
				// switch_1 means text on page 1 and voice on page 0, matching checked switch_. The
				// text field gets edittextMaxLines and every other field gets 1.
				switch_.setChecked(isChecked);
			if(isChecked){
				TBS.Page.ctrlClicked("旺旺聊天窗", CT.Button, "点旺旺文字icon");
				mInputText.setVisibility(View.GONE);
				mInputText.setMaxLines(1);
				recordButton.setVisibility(View.VISIBLE);
				mSendButton.setVisibility(View.GONE);
				
				mInputText_1.setVisibility(View.VISIBLE);//显示文字输入框，隐藏语音输入框
				mInputText_1.setMaxLines(edittextMaxLines);
				recordButton_1.setVisibility(View.GONE);
				mSendButton_1.setVisibility(View.VISIBLE);
				
				currentTextInput = true;
				
				mInputText_1.requestFocus();
				// SHOW_FORCED opens the keyboard even without a user tap on the field.
				imm.showSoftInput(mInputText_1, InputMethodManager.SHOW_FORCED);//强制显示键盘
			} else{
				TBS.Page.ctrlClicked("旺旺聊天窗", CT.Button, "点旺信语音icon");
				mInputText.setVisibility(View.VISIBLE);
				mInputText.setMaxLines(1);
				recordButton.setVisibility(View.GONE);
				mSendButton.setVisibility(View.VISIBLE);
				
				mInputText_1.setVisibility(View.GONE);//隐藏文字输入框，显示语音输入框
				mInputText_1.setMaxLines(1);
				recordButton_1.setVisibility(View.VISIBLE);
				mSendButton_1.setVisibility(View.GONE);
				
				currentTextInput = false;
				
				// Going to voice input also closes the expand panel, through hideWindow, and the
				// keyboard.
				hideWindow();
				hideKeyBoard();
			}
			reply.onReplyBarClick();

		}

			
			break;
			
		case R.id.switch_:
			if(currentSelectedPage == EMOTION_PAGE){
				switch_1.setChecked(isChecked);
				if(isChecked){
					TBS.Page.ctrlClicked("旺旺聊天窗", CT.Button, "点旺信语音icon");
					mInputText_1.setVisibility(View.VISIBLE);
					mInputText_1.setMaxLines(1);
					recordButton_1.setVisibility(View.GONE);
					mSendButton_1.setVisibility(View.VISIBLE);
					
					mInputText.setVisibility(View.GONE);//隐藏文字输入框，显示语音输入框
					mInputText.setMaxLines(1);
					recordButton.setVisibility(View.VISIBLE);
					mSendButton.setVisibility(View.GONE);
					
					currentTextInput = false;
					
					hideWindow();
					hideKeyBoard();
				} else{
					TBS.Page.ctrlClicked("旺旺聊天窗", CT.Button, "点旺旺文字icon");
					mInputText_1.setVisibility(View.GONE);
					mInputText_1.setMaxLines(1);
					mSendButton_1.setVisibility(View.GONE);
					recordButton_1.setVisibility(View.VISIBLE);
					
					mInputText.setVisibility(View.VISIBLE);
					mInputText.setMaxLines(edittextMaxLines);
					mSendButton.setVisibility(View.VISIBLE);
					recordButton.setVisibility(View.GONE);
					currentTextInput = true;
					
					
					mInputText.requestFocus();
					imm.showSoftInput(mInputText, InputMethodManager.SHOW_FORCED);//强制显示键盘
				}
				reply.onReplyBarClick();
			}
			break;
		// Opening the panel first switches the current page to text input: unchecking switch_ on
		// page 0 (or checking switch_1 on page 1) runs the switch case above.
		case R.id.chat_expand:
			TBS.Page.ctrlClicked("旺旺聊天窗", CT.Button, "点旺旺更多icon");
			if(currentSelectedPage == EMOTION_PAGE && isChecked) {
				switch_.setChecked(false);
			}
			if(isChecked){
				hideKeyBoard();
				// Opening is posted to the handler after the keyboard is hidden, while closing
				// calls chatExpandClick at once.
				handler.post(new ChatExpandRunnable(this, isChecked));
			} else {
				chatExpandClick(isChecked);
			}
			break;
		case R.id.chat_expand_1:
			TBS.Page.ctrlClicked("旺旺聊天窗", CT.Button, "点旺旺更多icon");
			if(currentSelectedPage == FASTREPLY_PAGE && isChecked) {
				switch_1.setChecked(true);
			}
			if(isChecked){
				hideKeyBoard();
				handler.post(new ChatExpand1Runnable(this, isChecked));
			} else {
				chatExpandClick(isChecked);
			}
			break;
		}
	}

	
	@Override 
	public void onClick(View v){
		switch(v.getId()){
		// Storing 0 in self makes chatExpandClick reopen the smily panel next time.
		case R.id.chat_sel_emotion:
			self.setCurrentSelectPage(PAGE_SMILY_NORMAL);
			hideFastReply();
			showSmilyImage();
			break;
		// Stores 1, which chatExpandClick reads as the fast-reply list.
		case R.id.chat_sel_fastreply:
			TBS.Page.ctrlClicked("旺旺聊天窗", CT.Button, "点快捷短语icon");
			self.setCurrentSelectPage(PAGE_SMILY_GIF);
			hideSmily();
			showFastReply();
			break;
		case R.id.chat_sel_album:
			TBS.Page.ctrlClicked("旺旺聊天窗", CT.Button, "点旺旺图片icon");
			// The picked image comes back as PHOTO_PICKED_WITH_DATA in onActivityResult.
			ImageIntents.openAlbum(context, PHOTO_PICKED_WITH_DATA);
			// Code 1 is sent for album and camera and 2 for recording; stopPrepareMsg gets 0 after
			// a text send and 2 after recording.
			reply.onPrepareMsg(1);
			break;
		case R.id.chat_sel_camera:
			TBS.Page.ctrlClicked("旺旺聊天窗", CT.Button, "点旺旺照机iocn");
			// A null temp file gives the insert-storage toast instead of the camera, but
			// onPrepareMsg(1) is still called.
			imageTempFile = BitmapStore.createImageTempFile();
			if(imageTempFile != null){
				ImageIntents.openCamera(context, imageTempFile, CAMERA_WITH_DATA);
			} else{
				Toast.makeText(context, R.string.insert_sdcard, Toast.LENGTH_SHORT).show();

			}
			reply.onPrepareMsg(1) ;
			break;
		case R.id.chat_sel_geo:
		{
			try{
			// When the map check passes, the break inside the try leaves the switch, even if no
			// activity can handle the intent. Any Throwable from the check falls through to the
			// fallback below.
			if (MapChecker.hasGoogleMap()) {
				TBS.Page.ctrlClicked("Dev", CT.Button, "hasGoogleMap");
				Intent googleMapIntent = new Intent(context, GoogleMapActivity.class);
				googleMapIntent.setAction("selectAction");
				if (MessengerAppHelper.isIntentAvailable(context, googleMapIntent)) {
					context.startActivityForResult(googleMapIntent, PICK_GEO_ADDRESS);
				}
				break;
			}
			}catch(Throwable e)
			{
			}
			TBS.Page.ctrlClicked("Dev", CT.Button, "noGoogleMap");
			// Fallback: shows a placeholder location message, using 1000 for both coordinates and
			// an empty address, then starts GeoAddressTask with this bar as its LocationCallback,
			// so the result arrives in onLocationFind.
			ChattingMessage message = createGeoMessage(1000, 1000, "");
			reply.showMessage(message);

			new GeoAddressTask(context, this).execute(new Object[]{message,self});
			
			break;
		}
		case R.id.chat_send:
		case R.id.chat_send_1:
		    TBS.Page.ctrlClicked("旺旺聊天窗", CT.Button, "点击发送消息"); 
			EditText target = getCurrentEditText();
			String s = target.getText().toString();
			// Text made only of spaces, tabs, CR or LF is rejected: " \n\t" strips to "", so the
			// msg_empty toast shows and the field keeps its text.
			if(TextUtils.isEmpty(s) || TextUtils.isEmpty(s.replace(" ", "").replace("\n", "").replace("\r", "").replace("\t", ""))){
				ToastUtil.show(R.string.msg_empty, context);
				break;
			}
			
			// The field is cleared first; the message is built from the copy in s.
			target.setText("");
			ChattingMessage message = createTextMessage(s);
			reply.stopPrepareMsg(0);
			reply.replyMessage(message);
			reply.showMessage(message);
			
			break;
		case R.id.deleteButton:
			deleteSmily();
			break;
		// Tapping either input field closes the expand panel.
		case R.id.chat_inputtext:
		case R.id.chat_inputtext_1:
			hideWindow();
			reply.onReplyBarClick();
			break;
		case R.id.chat_expand:	
		case R.id.chat_expand_1:
			// The checked-change handler also hides the keyboard; this covers a click whose
			// checked state it handles.
			hideKeyBoard();
			break;
	}
}

	@Override
	public void onTouchDown() {
		// Presses are ignored while the too-short notice is pending or while the page scroller is
		// still moving.
		if(recordshortable || viewScroller.isScrolling()){
			return;
		}
		
		try {
            // The audio mode is reset to normal before recording; a SecurityException is swallowed
            // so recording still starts.
            if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }	            
        } catch (SecurityException e) {}

		// Recording needs mounted external storage; otherwise only a toast is shown.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			
			/**锁定两个滑动栏*/
			viewScroller.setLock(true);
			recordDialog.setVisibility(View.VISIBLE);
			toastTime.setVisibility(View.GONE);
			toastText.setText(R.string.move_cancel_toast);
			toastText.setVisibility(View.VISIBLE);
			toastRelease.setVisibility(View.GONE);
			holdToSpeakImage.setVisibility(View.VISIBLE);
			if(tooShortToastText != null)
				tooShortToastText.setVisibility(View.GONE);
			// Only the record button currently shown changes its label.
			if(recordButton.getVisibility() == View.VISIBLE){
				recordButton.setText(R.string.releast_send);
			}
			if(recordButton_1.getVisibility() == View.VISIBLE){
				recordButton_1.setText(R.string.releast_send);
			}
			// A new audio file is made for each gesture, while one recorder instance is reused.
			File file = BitmapStore.createAudioFile();
			if(mRecorder == null ){
				mRecorder = new AudioRecorder();
			}
			mRecorder.setOutputFile(file);
			mRecorder.start();
			// INVISIBLE keeps the image's layout space; the delete icon is preloaded for
			// onTouchMove.
			toastImage.setVisibility(View.INVISIBLE);
			toastImage.setImageResource(R.drawable.record_delete);
			recordDialog.setBackgroundResource(R.drawable.record_dialog_bg1);;
			// Both refresh runnables first run after 500 ms; onTouchUp and stopRecord remove them.
			handler.postDelayed(recordRefresh, 500);
			handler.postDelayed(recordImageRefresh, 500);
			reply.onPrepareMsg(2);
		} else {
			Toast.makeText(context, R.string.insert_sdcard, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onTouchUp( boolean isCancel) {

		// While the too-short notice is still showing, this only tells the host that preparation
		// ended.
		if(recordshortable){
			reply.stopPrepareMsg(2);
			return;
		}
		
		/**解锁两个滑动栏*/
		viewScroller.setLock(false);
		if(recordButton.getVisibility() == View.VISIBLE){
			recordButton.setText(R.string.speak_toast);
		}
		if(recordButton_1.getVisibility() == View.VISIBLE){
			recordButton_1.setText(R.string.speak_toast);
		}
		


    			/**根据听筒模式切换音频模式*/
                try {
                	
  					  // The mode is restored after recording so that playback follows the earpiece
  					  // setting read in initReplyBar.
  					  if (earpieceMode) {
  	                      if (audioManager != null && audioManager.getMode() != AudioManager.MODE_IN_CALL) {
  	                          audioManager.setMode(AudioManager.MODE_IN_CALL);
  	                      }	
  	                  } else {
  	                      if (audioManager != null && audioManager.getMode() == AudioManager.MODE_IN_CALL) {
  	                          audioManager.setMode(AudioManager.MODE_NORMAL);
  	                      }
  	                  }		              
  	            } catch (SecurityException e) {}
    			
    			// Releasing over the dialog cancels: stopRecord deletes the file, and the flag is
    			// reset so the next gesture starts uncancelled.
    			if(recordCancelable){
    				/**允许取消录音*/
    				stopRecord();
	        		recordCancelable = false;
	        		return;
	        	}
    			// The recorder is stopped before createAudioMessage reads the file's size.
    			if (mRecorder != null && mRecorder.isRecording()) {
    				mRecorder.stop();
	            }
    			// Sending needs time of at least 2 and an output file; for example, time 7 sends a
    			// message with play time 3.
    			if(mRecorder != null && time >= 2 && mRecorder.getOutputFile() != null){
    				recordDialog.setVisibility(View.GONE);
	    			handler.removeCallbacks(recordRefresh);
	                handler.removeCallbacks(recordImageRefresh);
	                handler.removeCallbacks(recordImageFakeRefresh);
	                ChattingMessage messageAudio = createAudioMessage(mRecorder.getOutputFile().getAbsolutePath());
    				reply.replyMessage(messageAudio);
    				reply.showMessage(messageAudio);
    			}else if(time == -1){	
    				/**time==-1时不做处理*/
    			}else{	
    				// Too short: the flag blocks onTouchDown and cuts onTouchUp short until it is
    				// cleared.
    				recordshortable =true;
    				
	                if (mRecorder != null) {
	                	// The short file is deleted only when the gesture was cancelled.
	                	if(isCancel){
	                		File audioFile = mRecorder.getOutputFile();
	                		if (audioFile != null) {
	                			if (audioFile.exists()) {
	                				audioFile.delete();
	                			}
	                		}
	                	}
	                }	                
                    toastImage.setVisibility(View.GONE);
                    holdToSpeakImage.setVisibility(View.GONE);
                    recordDialog.setBackgroundResource(R.drawable.record_dialog_bg1);;
                    toastText.setVisibility(View.GONE);
                    toastTime.setVisibility(View.GONE);
                    toastRelease.setVisibility(View.GONE);
                    // Looked up once and kept for later gestures.
                    if(tooShortToastText == null){
            			tooShortToastText = (TextView)mContentView.findViewById(R.id.too_short_toast_text);
                    }
            		tooShortToastText.setVisibility(View.VISIBLE);
            		
            		// If the dialog is hidden, HideToastRunnable runs at 300 ms and the too-short
            		// notice is hidden at 1300 ms; otherwise only the latter runs, at 1000 ms.
            		int delayTime = 1000;
            		if (recordDialog.getVisibility() != View.VISIBLE) {
            			recordDialog.postDelayed(new HideToastRunnable(this), 300);
            		    delayTime += 300;
		            }
            		recordDialog.postDelayed(new HideTooShortRunnable(this), delayTime);	                
                    
	                handler.removeCallbacks(recordRefresh);
	                handler.removeCallbacks(recordImageRefresh);
	                handler.removeCallbacks(recordImageFakeRefresh);
    				reply.stopPrepareMsg(2);
    			}
    			// Runs for every path that gets here, including time -1, so the label reads 0" for
    			// the next gesture.
    			time = 0;
    			if(toastTime != null){
    				toastTime.setText(time + "\"");
    			}
    		}

	@Override
	public void onTouchMove(float dx, float dy) {
		// Both rects must be assigned before any hit test is made.
		if(recordDialogRect == null || recordButtonRect == null)
			return;
    	// The finger point is the button's top-left plus the move offset. For example, left 0, top
    	// 700, dx 50 and dy -400 give (50, 300). The dialog is tested first, so a point inside
    	// both rects counts as over the dialog.
    	int x = (int) (recordButtonRect.left + dx);
    	int y = (int) (recordButtonRect.top + dy);
    	if(recordDialogRect.contains(x, y)){
    		// Over the dialog, releasing will cancel, and the not-send hint is shown.
    		recordCancelable = true;
			toastImage.setVisibility(View.VISIBLE);
			toastImage.setImageResource(R.drawable.record_not_send);
			toastTime.setVisibility(View.GONE);
			toastText.setVisibility(View.GONE);
			toastRelease.setVisibility(View.VISIBLE);
			toastRelease.setText(R.string.release_stop_record);
			holdToSpeakImage.setVisibility(View.GONE);
    	}else if(recordButtonRect.contains(x, y)){
    		recordCancelable = false;
			toastImage.setVisibility(View.INVISIBLE);
			// Back on the button, the time label replaces the hint once time reaches 100.
			if(time >= 100){
				toastTime.setVisibility(View.VISIBLE);
				toastText.setVisibility(View.GONE);
			}else{
				toastTime.setVisibility(View.GONE);
				toastText.setVisibility(View.VISIBLE);
			}
			toastRelease.setVisibility(View.GONE);
			holdToSpeakImage.setVisibility(View.VISIBLE);
		}else{
			// Elsewhere, releasing still sends, but the move-to-cancel hint is shown.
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
	
	public void hideWindow(){
		// Each toggle that was checked fires its chat_expand case with false, which calls
		// chatExpandClick(false) to hide the panels.
		mMsgTypeButton.setChecked(false);
		mMsgTypeButton_1.setChecked(false);
	}
	
	public final void chatExpandClick(boolean isChecked){
		// Skipped once the activity is finishing. Opening shows the entries view and the panel
		// last chosen in self; closing hides both panels and the entries view.
		if(!context.isFinishing()){
			if(isChecked) {
				showPopWindow();
				if(self.getCurrentSelectPage()== PAGE_SMILY_NORMAL) {
					showSmilyImage();
				} else if(self.getCurrentSelectPage() == PAGE_SMILY_GIF) {
					showFastReply();
				}
				reply.onReplyBarClick();
			} else {
				hideSmily();
				hideFastReply();
				if(popupWindowRelease != null){
					popupWindowRelease.setVisibility(View.GONE);
				}
					
				}
			}
		
	}
	
	private void showPopWindow(){
		// Looked up and wired only once; later calls just make it visible.
		if(popupWindowRelease == null){
			popupWindowRelease = mContentView.findViewById(R.id.chat_issue);
			mEmotion = (RadioButton)popupWindowRelease.findViewById(R.id.chat_sel_emotion);
			mEmotion.setOnClickListener(this);
			mFastReply = (RadioButton)popupWindowRelease.findViewById(R.id.chat_sel_fastreply);
			mFastReply.setOnClickListener(this);
			popupWindowRelease.findViewById(R.id.chat_sel_camera).setOnClickListener(this);
			popupWindowRelease.findViewById(R.id.chat_sel_album).setOnClickListener(this);
			popupWindowRelease.findViewById(R.id.chat_sel_geo).setOnClickListener(this);
		}
		popupWindowRelease.setVisibility(View.VISIBLE);
	}
	
	private void hideFastReply(){
		if(fastReplyListView != null){
			fastReplyListView.setVisibility(View.GONE);
		}
	}	
	
	private void hideSmily(){
		// The gif branch needs gifScroller, which exists only after the gif grid has been shown
		// once.
		if(smilyControl != null && smilyScroller != null && radioGroup != null){
			smilyControl.setVisibility(View.GONE);
			smilyScroller.setVisibility(View.GONE);
			radioGroup.setVisibility(View.GONE);
		}
		if(gifScroller != null && smilyControl != null && radioGroup != null){
			gifScroller.setVisibility(View.GONE);
			smilyControl.setVisibility(View.GONE);
			radioGroup.setVisibility(View.GONE);
		}
	}
	
	private void showSmilyImage(){
		// The radio listeners are registered only on the first show.
		if(smilyControl == null){
			smilyControl = (PageControlView) mContentView.findViewById(R.id.scrollerControl);
			smilyControl.setScrollToScreenCallback(new SmilyScrollCallback(this));
			radioGroup = mContentView.findViewById(R.id.radioGroup);
			smilyButton = (RadioButton) mContentView.findViewById(R.id.smily_radio);
			smilyButton.setOnCheckedChangeListener(new SmilyCheckedListener(this));
			gifButton = (RadioButton) mContentView.findViewById(R.id.gif_radio);
			gifButton.setOnCheckedChangeListener(new GifCheckedListener(this));
		}
		radioGroup.setVisibility(View.VISIBLE);
		smilyControl.setVisibility(View.VISIBLE);
		// On the first show, neither radio is checked, so one is checked from self's saved choice
		// and its listener receives the change. On later shows, the grids' visibility is set
		// directly here.
		if (!smilyButton.isChecked() && !gifButton.isChecked()) {
			if(self != null){
				if(self.getCurrrentSelectedSmily() == PAGE_SMILY_NORMAL){
					smilyButton.setChecked(true);
				} else{
					gifButton.setChecked(true);
				}
			}else{
				smilyButton.setChecked(true);
			}
		} else {
			if (gifButton.isChecked()) {
				setSmilyVisible(View.GONE);
				setGifSmilyVisible(View.VISIBLE);
			} else if (smilyButton.isChecked()) {
				setSmilyVisible(View.VISIBLE);
				setGifSmilyVisible(View.GONE);
			}
		}
		// Keeps the emotion entry in the panel checked to match.
		if(mEmotion != null){
			mEmotion.setChecked(true);
		}
	}	 
	
	public final void setGifSmilyVisible(int visible) {
		// Built once, and only for a show request with a manager present. Pages hold 8 gifs in 2
		// rows of 4. For example, 10 gifs give page 0 with items 0–3 and 4–7, and page 1 with one
		// row, 8–9. Pages and rows are attached when their last item index is reached.
		if (gifScroller == null && smilyManager != null && visible == View.VISIBLE) {
			gifScroller = (ViewScroller) mContentView.findViewById(R.id.gif_smily_scroller);
			Bitmap[] bitmaps = smilyManager.getGifBitmaps();
			if (bitmaps != null) {
				int length = bitmaps.length;
				LinearLayout img = null;
				LinearLayout view = null;
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1);
				LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1);
				LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				for (int i = 0; i < length; i++) {
					if (i % 8 == 0) {
						img = new LinearLayout(context);
						img.setOrientation(LinearLayout.VERTICAL);
						img.setWeightSum(2);
					}
					if ((i + 1) == length || (i + 1) % 8 == 0) {
						gifScroller.addView(img, param1);
					}
					if (i % 4 == 0) {
						view = new LinearLayout(context);
						view.setOrientation(LinearLayout.HORIZONTAL);
						view.setWeightSum(4);
					}
					if ((i + 1) % 4 == 0 || (i + 1) == length) {
						img.addView(view, param2);
					}
					LinearLayout layout = (LinearLayout) inflator.inflate(R.layout.gif_smily_item, null);
					// The view id is the gif's index in the bitmap array.
					layout.setId(i);
					ImageView iv = (ImageView) layout.findViewById(R.id.gif);
					Bitmap bm = bitmaps[i];
					if (bm != null) {
						iv.setImageBitmap(bm);
					}
					layout.setOnTouchListener(new GifTouchListener(this));
					view.addView(layout, param);
				}
				// Reopens on the gif page saved in self, or page 0 when there is no user.
				int pageIndex = 0;
				if(self != null){
					pageIndex = self.getCurrentGifSmilyPage();
				}
				gifScroller.scrollToScreen(pageIndex);
			}
		}
		if(visible == View.VISIBLE){
			// smilyControl comes from showSmilyImage, so that must run first; the indicator
			// follows whichever grid is shown.
			smilyControl.bindScrollViewGroup(gifScroller);
		}
		
		if(gifScroller != null){
			gifScroller.setVisibility(visible);
		}
	}
	
	/**加载fastreply expandlayout，在设置后loader并适配数据，适配后给item注册listener*/
	private void showFastReply(){
		// Built once. The footer is added before setAdapter, as older platform ListView versions
		// require.
		if(fastReplyListView == null){
			fastReplyListView = (ListView) mContentView.findViewById(R.id.fastReplyList);
			fastReplyAdapter = new FastReplyAdapter(context, fastReplyManager);
			View view = inflator.inflate(R.layout.fastreply_footview, null);
        	fastReplyLayout = (RelativeLayout) view.findViewById(R.id.fastreply_layout);
        	fastReplyLayout.setOnClickListener(new FastReplyFooterClickListener(this));
			fastReplyListView.addFooterView(view);
			fastReplyListView.setAdapter(fastReplyAdapter);
			fastReplyListView.setOnItemClickListener(fastReplyItemClickListener);
			fastReplyListView.setOnItemLongClickListener(fastReplyItemLongClickListener);

		}
		// Refreshed on every show, so edits to the fast replies appear.
		if(fastReplyAdapter != null){
			fastReplyAdapter.notifyDataSetChanged();
		}
		if(mFastReply != null){
			mFastReply.setChecked(true);
		}
		fastReplyListView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * These are field initializers, so they exist before the constructor body and before
	 * showFastReply first uses them.
	 */
	private AdapterView.OnItemClickListener fastReplyItemClickListener = new FastReplyItemClickListener(this);
	private AdapterView.OnItemLongClickListener fastReplyItemLongClickListener = new FastReplyItemLongClickListener(this);
	
	public final void setSmilyVisible(int visible) {
		// Built once, with pages of 20 smilies in 3 rows of 7 cells, the last cell on each page
		// being a delete button. All three arrays must be non-null, and bitmaps must be at least
		// as long as the texts.
		if (smilyScroller == null) {
			smilyScroller = (ViewScroller) mContentView.findViewById(R.id.smily_scroller);
			String[] smilyCodes = smilyManager.getSmilyCodes();
			String[] smilyText = smilyManager.getSmilyTexts();
			Bitmap[] bitmaps = smilyManager.getSmilyBitmaps();
			if (bitmaps != null && smilyCodes != null && smilyText != null) {
				int pageCount = 0;
				int length = smilyText.length;
				LinearLayout img = null;
				LinearLayout view = null;
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1);
				LinearLayout.LayoutParams paramBtn = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1);
				LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1);
				LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				for (int i = 0; i < length; i++) {
					if (i % 20 == 0) {
						img = new LinearLayout(context);
						img.setOrientation(LinearLayout.VERTICAL);
						img.setWeightSum(3);
					}
					if ((i + 1) == length || (i + 1) % 20 == 0) {
						smilyScroller.addView(img, param1);
						pageCount ++;
					}
					// pageCount adds one cell per finished page for its delete button. For 25
					// smilies: page 0 has rows 0–6, 7–13 and 14–19 plus delete. At i=19, pageCount
					// becomes 1, so (20+1)%7 is 0 and page 1 starts a row at 20, holding 20–24
					// plus delete.
					if ((i + pageCount) % 7 == 0) {
						view = new LinearLayout(context);
						view.setOrientation(LinearLayout.HORIZONTAL);
						view.setWeightSum(7);
					}
					if ((i + 1 + pageCount) % 7 == 0 || (i + 1) == length) {
						img.addView(view, param2);
					}
					LinearLayout layout = (LinearLayout) inflator.inflate(R.layout.smily_item, null);
					layout.setId(i);
					ImageView iv = (ImageView) layout.findViewById(R.id.image);
					iv.setImageBitmap(bitmaps[i]);
					layout.setOnTouchListener(new SmilyTouchListener(this, smilyText));
					view.addView(layout, param);
					if ((i + 1) == length || (i + 1) % 20 == 0) {
						View delLayout = inflator.inflate(R.layout.smily_delete_button, null);
						Button deleteBtn = (Button) delLayout.findViewById(R.id.deleteButton);
						deleteBtn.setOnTouchListener(new DeleteTouchListener(this));
						deleteBtn.setOnLongClickListener(new DeleteLongClickListener(this));
						view.addView(delLayout, paramBtn);
					}
				}
				// Reopens on the smily page saved in self.
				int pageIndex = 0;
				if(self != null){
					pageIndex = self.getCurrentSmilyPage();
				}
				smilyScroller.scrollToScreen(pageIndex);
			}
		}
		if(visible == View.VISIBLE){
			smilyControl.bindScrollViewGroup(smilyScroller);
		}
		// smilyScroller is non-null here even when the arrays were missing, since the lookup comes
		// before the array check.
		smilyScroller.setVisibility(visible);
	}
	
	public Runnable deleteSmilyRunnable = new DeleteSmilyRunnable(this);
	
	public final void deleteSmily(){
		// Only a key-down DEL is dispatched, which deletes like a backspace in the current field.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
		EditText target = getCurrentEditText();
		target.dispatchKeyEvent(event);
	}
	
	/**获取当前选中文本编辑框*/
	public final EditText getCurrentEditText(){
		EditText target;		
		// With audio disabled, this is always mInputText, because page 0 is locked in place.
		if(currentSelectedPage != EMOTION_PAGE && audioEnable){
		    target = mInputText_1;			
		}else{
			target = mInputText;
		}
		return target;
	}
	
	/**创建geo消息*/
	private ChattingMessage createGeoMessage(double longitude,double latitude,String strAddress){
		ChattingMessage message = new ChattingMessage();
	    message.setMsgId(SettingPrefs.createMsgId());
	    // The server time is divided by 1000 for the timestamp; every builder in this class does
	    // the same.
	    long q = SettingPrefs.getServerTime() / 1000;
	    message.setTime(q);//消息体时间戳
	    message.setContent(strAddress);
	    message.setLongitude(longitude);
	    message.setLatitude(latitude);
	    message.setMsgState(1);
	    message.setContentType(8);//消息类型 8地址
	    return message;
	}
	
	/**创建普通表情和快捷回复的Message*/
	private ChattingMessage createTextMessage(String message){
		ChattingMessage m = new ChattingMessage();
		m.setMsgId(SettingPrefs.createMsgId());
	    long q = SettingPrefs.getServerTime() / 1000;
	    m.setTime(q);//消息体时间戳
	    m.setContent(message);//消息内容
	    // State 1 is set on every message built here; only onLocationFind sets 0.
	    m.setMsgState(1);
	    m.setContentType(0);//消息类型
	    return m;		
	}
	
	  public Runnable recordRefresh = new RecordRefreshRunnable(this);

	    /**
	     * Cancel path: hides the dialog, stops recording, removes all three refresh runnables,
	     * deletes the file and resets time and its label. An exception while hiding the dialog is
	     * swallowed so cleanup continues.
	     */
	    private void stopRecord() {
	    	try{
		        if (recordDialog != null) {
		        	recordDialog.setVisibility(View.GONE);
		        }
	    	}catch (Exception e) {}
	        if (mRecorder != null && mRecorder.isRecording()) {
	            mRecorder.stop();
	        }
	        handler.removeCallbacks(recordRefresh);
	        handler.removeCallbacks(recordImageRefresh);
	        handler.removeCallbacks(recordImageFakeRefresh);
	        if (mRecorder != null) {
	        	File audioFile = mRecorder.getOutputFile();
	        	if (audioFile != null) {
	        		if (audioFile.exists()) {
	        			audioFile.delete();
	        		}
	        	}
	        }
	        time = 0;
			if(toastTime != null){
				toastTime.setText(time + "\"");
			}
	    }
	
	/**创建录音消息*/
	public final ChattingMessage createAudioMessage(String path){
		 ChattingMessage outMsg = new ChattingMessage();
		    outMsg.setMsgId(SettingPrefs.createMsgId());
		    long q = SettingPrefs.getServerTime() / 1000;
		    outMsg.setTime(q);//消息体时间戳
		    outMsg.setContent(path);
		    // The size is set only if the file exists and is cast to int; play time is time
		    // halved, so time 9 gives 4.
		    File f = new File(path);
		    if(f != null && f.exists()){
		    	outMsg.setFileSize((int) (f.length()));
		    }
		    outMsg.setOutgoing(1);
		    outMsg.setMsgState(1);
		    outMsg.setPlayTime(time / 2);
		    outMsg.setContentType(2);
		    outMsg.setMimeType("amr");
		    return outMsg;	
	}
	
	public final void sendGif(final String gifId){
		// An empty or null id sends nothing; otherwise the message goes out with type 4, mime gif
		// and a fixed size of 100.
		if(!TextUtils.isEmpty(gifId)){
			 ChattingMessage outMsg = new ChattingMessage();
			    outMsg.setMsgId(SettingPrefs.createMsgId());
			    long q = SettingPrefs.getServerTime() / 1000;
			    outMsg.setTime(q);//消息体时间戳
			    outMsg.setContent(gifId);
			    outMsg.setMsgState(1);
			    outMsg.setContentType(4);
			    outMsg.setMimeType("gif");
			    outMsg.setFileSize(100);
			    reply.replyMessage(outMsg);
			    reply.showMessage(outMsg);
		}	
	}
	
	/**中文text，eText:本界面使用的edittext*/
	public final void appendTextToInputText(final String text, final EditText eText){
		// The selection is replaced by text, the whole string is reparsed into smily spans at the
		// column width, and the cursor is placed after the insert. For example, "abcd" with
		// selection 1..3 and text "XY" gives "aXYd" with the cursor at 3.
		if(eText != null && smilyManager != null && text != null){
			int start = eText.getSelectionStart();
			int end = eText.getSelectionEnd();
			int length = text.length();
			String t = eText.getText().toString().substring(0, start) + text + eText.getText().toString().substring(end);
			SmilyText st = smilyManager.parseSmily(t, (int) context.getResources().getDimension(R.dimen.smily_column_width));
			if(st != null && st.getText()!= null){
				eText.setText(st.getText());
			}else{
				eText.setText(t);
			}
			eText.setSelection(start + length);
		}
	}
	
	
	/**当发生结果返回时，调用此函数，需要从activity中调用此方法*/
	public void onActivityResult(int requestCode, Intent intent){
		// Images take two steps: the album or camera result opens ImageViewer under its own
		// request code, and that result reaches dealWithImage.
		if(requestCode == PHOTO_PICKED_WITH_DATA && intent != null){
		    Uri fileUri = intent.getData();
		    Intent viewer = new Intent(context, ImageViewer.class);
		    viewer.setAction("action_show_album");
		    viewer.putExtra("data", fileUri);
		    context.startActivityForResult(viewer, IMAGE_PHOTO_PICKED_WITH_DATA);
		    hideWindow();
			
		} else if(requestCode == CAMERA_WITH_DATA ){
			// The camera branch ignores the intent and uses imageTempFile; without it, only the
			// panel is closed.
			if(imageTempFile != null){
				
		        Intent viewer = new Intent(context, ImageViewer.class);
				viewer.setAction("action_show_photo");//拍摄，进入imageviewer后还需要执行额外的逻辑，行为不同，因此分开action
				viewer.putExtra("data", imageTempFile);//传递file，在imageviewer中获取bitmap，且生成缩略图
				
				context.startActivityForResult(viewer, IMAGE_CAMERA_WITH_DATA);
			}
			hideWindow();
			
		} else if(requestCode == IMAGE_PHOTO_PICKED_WITH_DATA){
			dealWithImage(intent);
		} else if(requestCode == IMAGE_CAMERA_WITH_DATA){
			dealWithImage(intent);
		} else if(requestCode == PICK_GEO_ADDRESS && intent != null){
			hideWindow();
			// 1000 is the default when an extra is missing, so either coordinate at 1000, or an
			// empty address, sends nothing.
			double latitude = intent.getDoubleExtra("latitude", 1000);
			double longitude = intent.getDoubleExtra("longitude", 1000);
			String address = intent.getStringExtra("addressName");
			if(latitude == 1000 || longitude == 1000 || TextUtils.isEmpty(address)){
				return;
			}else{
				ChattingMessage m = createGeoMessage(latitude, longitude, address);
				reply.replyMessage(m);
			    reply.showMessage(m);
			}
		}
	}

	private void dealWithImage(Intent intent) {
		// Both the original and the compressed path must be present, or no message is built.
		if (intent != null) {
			String imageOriPath = intent.getStringExtra("image_ori");
			String imageRealPath = intent.getStringExtra("image_comp");
	       	if(!TextUtils.isEmpty(imageOriPath) && !TextUtils.isEmpty(imageRealPath)){
	       		ChattingMessage m = new ChattingMessage();
	       		m.setMsgId(SettingPrefs.createMsgId());
	       		long q = SettingPrefs.getServerTime() / 1000;
			    m.setTime(q);//消息体时间戳
	       		m.setContent(imageOriPath);
	       		m.setPreviewPath(imageRealPath);
	       		m.setMsgState(1);
	       		m.setOutgoing(1);//发出消息
	       		m.setContentType(1);
	       		m.setMimeType(intent.getStringExtra("image_type"));

		        m.setFileSize(intent.getIntExtra("image_size", 0));
		       	
	       		Rect oriRect = intent.getParcelableExtra("image_ori_rect");
	       		if (oriRect != null) {
	       			m.setImageHeight(oriRect.height());
	       			m.setImageWidth(oriRect.width());
	       		}
				
	       		Rect comp = (Rect) intent.getParcelableExtra("image_comp_rec");
	       		if(comp != null){
	       			m.setThumbnailWidth(comp.width());
	       			m.setThumbnailHeight(comp.height());
	       		}
	       		
		        reply.replyMessage(m);
		        reply.showMessage(m);
	       	}
		}	   
    }

	/**定位结果回调*/
	@Override
	public void onLocationFind(ChattingMessage message){
		if(message != null){
			// Both coordinates at 2000 mark a failed lookup: the message is set to state 0 and not
			// sent. Otherwise only replyMessage is called, since onClick already showed the
			// message.
			if(message.getLongitude() == 2000 && message.getLatitude() == 2000){
				message.setMsgState(0);
			}else{
				reply.replyMessage(message);
			}
		}
	}

	/**处理键事件*/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
        // Only the first back press, with no repeat, is handled, and only while the entries panel
        // is open; returning true tells the caller the key was consumed.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			if(popupWindowRelease != null &&
					popupWindowRelease.getVisibility() == View.VISIBLE){
				mMsgTypeButton.setChecked(false);
				mMsgTypeButton_1.setChecked(false);
				hideKeyBoard();
				flag = true;
			}
		}
        return flag;
	}
	
	/**隐藏表情，如果已经显示的话*/
	public boolean hideReplyBar(){
		boolean flag = false;
		// Returns true only when a smily or gif grid was visible; the entries panel itself stays
		// as it is.
		if((smilyScroller != null && smilyScroller.getVisibility() == View.VISIBLE)
				||(gifScroller != null && gifScroller.getVisibility() == View.VISIBLE)){
			hideSmily();
			flag = true;
		}
		return flag;
	}
	
	/**更多选择窗口是否打开*/
	public boolean isPopupWindowShow(){
		return popupWindowRelease != null && popupWindowRelease.getVisibility() == View.VISIBLE;
			
	}
	
	/**界面disapear时，释放资源*/
	public void onPause(){
		// Releases both managers and hides the keyboard when the screen goes away.
		if(fastReplyManager != null){
			fastReplyManager.release();
		}
		if(smilyManager != null){
			smilyManager.release();
		}	
		hideKeyBoard();
	}
	
	
	public void onResume(){
		if (fastReplyAdapter != null) {
			fastReplyAdapter.notifyDataSetChanged();
		}
		// The fast-reply list is refreshed and, if visible, scrolled back to its first item.
		if(fastReplyListView != null && fastReplyListView.getVisibility() == View.VISIBLE){
			fastReplyListView.setSelection(0);
		}
	}

    /**
     * Removed from handler, along with recordRefresh and recordImageFakeRefresh, in onTouchUp and
     * stopRecord.
     */
    public Runnable recordImageRefresh = new RecordImageRefreshRunnable(this); 
    
    public Runnable recordImageFakeRefresh = new RecordImageFakeRefreshRunnable(this);
	
}
