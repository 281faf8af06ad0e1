/*
 * Lets the user publish an entry about an item, either as typed text or as a short voice clip,
 * together with one picture. The picture can be the item's own, another of the item's pictures
 * loaded in the background, or a camera or album photo cropped to a square. onClick dispatches
 * every button: the mode buttons set msgType and either open the editor or start a countdown that
 * leads to startRecord, and mRecordCallback ends the recording through stopRecord. The state
 * shared across these steps is goodUrl for a remote picture, newFile for a local one, mRecordPath
 * for the raw recording, and a preference that holds the chosen voice effect. publishDese uploads
 * the local audio and image files first, passes the returned URLs to mDeseManager.publishDese, and
 * then reports the result on the main thread through mHandler.
 */
package com.alibaba.mobileim.ui.corner;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.FileUploader;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.message.IAudioMessage;
import com.alibaba.mobileim.gingko.model.message.IImageMessage;
import com.alibaba.mobileim.gingko.model.message.MessageFactory;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.corner.DeseManagerImpl;
import com.alibaba.mobileim.gingko.presenter.corner.IDeseManager;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.ui.common.ChattingPlayer;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.setting.avatar.CropImage;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.DiskImageCache;
import com.alibaba.mobileim.utility.MediaTools;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.ThumbnailUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.questions.questionask.QuestionAskFragment;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.tecunhuman.ExtAudioRecorder;
import org.tecunhuman.SoundTouchProcessor;

/**
 * 添加良币
 */
@SuppressWarnings("deprecation")
public class PublishDeseActivity extends BaseActivity  implements MediaPlayer.OnCompletionListener, View.OnClickListener{
	
	
    /**
     * Intent extra keys read in onCreate: the item's display name, its id (also used to build the
     * item detail URL and to fetch more pictures) and its picture URL.
     */
    static final String EXTRA_ITEM_NAME = "itemName";
    static final String EXTRA_ITEM_ID = "itemId";
    static final String EXTRA_ITEM_URL = "itemUrl";
    
    /**
     * Values of msgType. A msgType of 0 means no mode has been chosen yet, and the publish button
     * then only shows a toast.
     */
    private static final int DS_MSG_TEXT = 1;
    private static final int DS_MSG_AUDIO = 2;
    
    /**
     * Voice effect ids stored under DS_VOICE_PROGUARD. They are also exactly the range 0..2
     * produced by Random.nextInt(3) when no choice has been saved yet.
     */
    private static final int DS_BABY_VOICE = 0;
    private static final int DS_WOMAN_VOICE = 1;
    private static final int DS_MAN_VOICE = 2;
    
    /**
     * Error codes for mRecordCallback.onError. DS_ERROR_CODE is passed when a recorder success
     * result does not carry exactly two values.
     */
    private static final int DS_ERROR_CODE = 0;
    private static final int DS_ERROR_CODE_AUDIO = 1;
    private static final int DS_ERROR_CODE_IMAGE = 2;
    
    /**
     * Preference key for the selected voice effect. Reading it with default -1 detects that no
     * effect has been chosen, and one is then picked at random and saved.
     */
    private static final String DS_VOICE_PROGUARD = "ds_voice_proguard";
    /**
     * Start value of the countdown in mRecordRunnable. Because it equals the value deadlineTime is
     * reset to, recording starts on the runnable's first run without any delay.
     */
    private static final int RECORD_WAIT_TIME = 0;
    /**
     * Maximum recording length in seconds. The recorder receives it as 15 * 1000 ms, and
     * onProgress swaps the status icon once the reported duration reaches it.
     */
    private static final int RECORD_MAX_TIME = 15;
    
    /**
     * Each suffix is appended to the raw recording path to cache one processed version per effect,
     * so "/d/rec" with the baby effect becomes "/d/rec_baby" and later "/d/rec_baby.amr".
     */
    private static final String DS_BABY_SUFFIX = "_baby";
    private static final String DS_WOMAN_SUFFIX = "_woman";
    private static final String DS_MAN_SUFFIX = "_man";
    /**
     * File names under Constants.imageRootPath: tempImage is the camera output and GIF re-encode
     * target, tempImageCompress (tmpFile) is the thumbnail handed to the cropper, and avatorTmp is
     * the crop output name passed as "path".
     */
    private static final String tempImage = "image_temp";
    private static final String tempImageCompress = "image_tmp";
    private static final String avatorTmp = "avator_tmp";
    /**
     * Edge length in pixels used for the thumbnails, the crop output and the width and height
     * declared on uploaded image messages.
     */
    private static final int avatorSize = 720;

    /**
     * Request codes that onActivityResult switches on. The album and camera results both lead to
     * CROP_PICTURE.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 2;
    private static final int CAMERA_WITH_DATA = 1;
    private static final int CROP_PICTURE = 87;

    private static final String TAG = "DeseAdd";
	
	/**
	 * Screen width in pixels. showGoodsPics picks 290-pixel thumbnails when it is above 320 and
	 * 200-pixel thumbnails otherwise.
	 */
	private int metricsWidth;
    
    /**
     * Local picture file. It starts as tempImage, and after a crop dealWithImage replaces it with
     * a UUID-named file; checkDeseInput relies on that rename to tell whether a picture was
     * chosen.
     */
    private File newFile = null;
    /**
     * Path of the raw recording, set from mRecordCallback.onSuccess. Null or empty means there is
     * nothing to play or publish, and rerecord resets it to "".
     */
    private String mRecordPath = null;
    private IWangXinAccount mWangXinAccount;
    /**
     * Countdown value read and decremented by mRecordRunnable, and reset to RECORD_WAIT_TIME
     * before each recording.
     */
    private int deadlineTime = 0;
    private ChattingPlayer mPlayer;
    private ExtAudioRecorder mRecorder;
    private Handler mHandler = new Handler();
    private View mModePickView;
    private View mHintView;
    private EditText mContentView;
    private View mUrlPickView;
    private View mAudioLayout;
    private ImageView mAudioRecordIconView;
    private View mRecordTextView;
    private View mBabyTextView;
    private TextView mAudioTimeView;
    private TextView mAudioTextView;
    private TextView mTitleButton;
    private ViewFlipper mAudioPlayIconView;
    private InputMethodManager imm;
	private HorizontalScrollView mScrollView;
    private LinearLayout mContainer;
    private View mWomanTextView;
    private View mManTextView;
    private View mTitleProgress;
    
    private String mItemId;
    private String mItemTitle;
    private String mItemUrl;

    /**
     * Picture chosen for publishing when non-null (the item URL or a strip thumbnail URL).
     * dealWithImage sets it to null so that publishDese uploads newFile instead.
     */
    private String goodUrl = null;
	private View mRecordLayout;
    private View mAudioTextLayout;
    private ImageView mAudioStatusView;
    /**
     * True between startRecord and stopRecord. The record icon and the publish button consult it
     * to stop an ongoing recording.
     */
    private boolean isRecording;
    private SoundTouchProcessor mSoundTouch;
    /**
     * Recording length in seconds, updated on each progress tick and finally from the success
     * result. It is sent as the audio message duration.
     */
    private int mDuration;
    private View mWomanView;
    private View mManView;
    private View mBabyView;
    private WXNetworkImageView mIconView;
    private ImageLoader mImageLoader;
    private View bianShengGuideMask;
    private IDeseManager mDeseManager;
    
    private ImageView changePhoto;

    private File tmpFile;
    /**
     * Chosen mode: DS_MSG_TEXT, DS_MSG_AUDIO, or 0 before any mode button is tapped.
     */
    private int msgType = 0;
    
    /**
     * True after a cropped local photo replaces the picture. It keeps showGoodsPics from checking
     * the first strip picture and makes change_photo clear all checkmarks.
     */
    private boolean isChooseAlbumOrPhoto=false;
    
    /**
     * Sets up the screen with the mode picker visible, the picture strip hidden and publish
     * disabled. The item's picture is shown as the default selection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceSate) {
        super.onCreate(savedInstanceSate);
        // Page statistics are only enabled when the channel is not in debug mode.
        if(!IMChannel.DEBUG) {
            setNeedTBS(true);
            createPage(TAG);
        }
        setContentView(R.layout.corner_publish_dese_layout);
        mItemId = getIntent().getStringExtra(EXTRA_ITEM_ID);
        mItemTitle = getIntent().getStringExtra(EXTRA_ITEM_NAME);
        mItemUrl = getIntent().getStringExtra(EXTRA_ITEM_URL);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        
        
        mWangXinAccount = WangXinApi.getInstance().getAccount();
        // The manager is built with this account's context; it carries every publishDese call made
        // from this screen.
        mDeseManager = new DeseManagerImpl(mWangXinAccount.getWXContext(), PublishDeseActivity.this); 
        
        metricsWidth = getResources().getDisplayMetrics().widthPixels;
        
        // Pictures load through a Volley queue backed by a disk cache. A batched delay of 0
        // delivers each response as soon as it arrives instead of grouping them.
        RequestQueue queue = Volley.newRequestQueue(IMChannel.getApplication());
        DiskImageCache imageCache = DiskImageCache.findOrCreateCache(this, Constants.newImageRootPath);
        mImageLoader = new ImageLoader(queue, imageCache);
        mImageLoader.setBatchedResponseDelay(0);
        
        mModePickView = findViewById(R.id.pick_mode);
        findViewById(R.id.mode_audio).setOnClickListener(this);
        findViewById(R.id.mode_text).setOnClickListener(this);
        findViewById(R.id.take_photo).setOnClickListener(this);
        findViewById(R.id.change_photo).setOnClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);
        bianShengGuideMask = findViewById(R.id.dese_guide_biansheng_mask);  // 引导layout
        mIconView = (WXNetworkImageView) findViewById(R.id.item_icon);
        mHintView = findViewById(R.id.publish_hint);
        mUrlPickView =  findViewById(R.id.pick_url);
        // The picture picker and strip stay hidden until change_photo is tapped.
        mUrlPickView.setVisibility(View.GONE);
        mScrollView= (HorizontalScrollView) findViewById(R.id.scrollview);
        mContainer = (LinearLayout) mScrollView.findViewById(R.id.container);
        mScrollView.setVisibility(View.GONE);
         
        mContentView = (EditText) findViewById(R.id.content);
        mContentView.addTextChangedListener(new ContentTextWatcher(mContentView));
        mAudioLayout = findViewById(R.id.audio_layout);
        mAudioStatusView = (ImageView) mAudioLayout.findViewById(R.id.audio_status);
        mAudioRecordIconView = (ImageView) mAudioLayout.findViewById(R.id.audio_record_icon);
        mAudioRecordIconView.setOnClickListener(this);
        mAudioPlayIconView =  (ViewFlipper) mAudioLayout.findViewById(R.id.audio_play_icon);
        mAudioPlayIconView.setOnClickListener(this);
        mAudioTextLayout = mAudioLayout.findViewById(R.id.audio_text_layout);
        mAudioTimeView = (TextView) mAudioTextLayout.findViewById(R.id.audio_time);
        mAudioTextView = (TextView) mAudioTextLayout.findViewById(R.id.audio_text);
        
        mRecordLayout = mAudioLayout.findViewById(R.id.rerecord_layout);
        mRecordTextView = mRecordLayout.findViewById(R.id.rerecord);
        mRecordTextView.setOnClickListener(this);
        mBabyView =  mRecordLayout.findViewById(R.id.audio_baby);
        mBabyView.setOnClickListener(this);
        mBabyTextView = mRecordLayout.findViewById(R.id.audio_baby_text);
        mWomanView =  mRecordLayout.findViewById(R.id.audio_woman);
        mWomanView.setOnClickListener(this);
        mWomanTextView = mRecordLayout.findViewById(R.id.audio_woman_text);
        mManView =  mRecordLayout.findViewById(R.id.audio_man);
        mManView.setOnClickListener(this);
        mManTextView = mRecordLayout.findViewById(R.id.audio_man_text);
        // The icon's height is set to the screen width, and the same params object is applied to
        // the cover view so that both views get the same size.
        ViewGroup.LayoutParams params=mIconView.getLayoutParams();
	
			params.height = getResources().getDisplayMetrics().widthPixels;
		
		mIconView.setLayoutParams(params);
		View coverView = findViewById(R.id.cover);
		coverView.setLayoutParams(params);
        
        mIconView.setDefaultImageResId(R.drawable.aliwx_default_photo);
        mIconView.setEnable(true);
        mIconView.setImageUrl(mItemUrl, mImageLoader);

        //standard title bar
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.dese_publish);
        mTitleProgress = findViewById(R.id.loading_progress);
        mTitleButton = (TextView) findViewById(R.id.title_button);
        mTitleButton.setVisibility(View.VISIBLE);
        mTitleButton.setText(R.string.publish);
        mTitleButton.setOnClickListener(this);
        // Publish starts disabled and grey. Typing non-blank text or finishing a recording enables
        // it.
        mTitleButton.setEnabled(false);
        mTitleButton.setTextColor(getResources().getColor(R.color.common_line_color));
        
        // Default local files. Until a crop finishes, newFile keeps the name tempImage, which
        // checkDeseInput treats as "no photo chosen".
        final File dir = new File(Constants.imageRootPath);
        newFile  = new File(dir, tempImage);
        tmpFile = new File(dir, tempImageCompress);

       	// goodUrl starts equal to the item URL. The back handlers compare the two to detect
       	// whether the user changed the picture.
       	goodUrl = mItemUrl;
        
        
        mSoundTouch = new SoundTouchProcessor();
        changePhoto = (ImageView) findViewById(R.id.change_photo);
        // The change-photo button is hidden when the account's employee check is true or when
        // there is no item id, because the strip is filled by looking up that id.
        if(mWangXinAccount.isAliEmployee()||TextUtils.isEmpty(mItemId)){
        	changePhoto.setVisibility(View.GONE);
        }
        
    }
    
    /**
     * Enabled state and text colour change together, so the button's colour always shows whether a
     * tap will publish.
     */
    private void enablePublishButton(){
    	mTitleButton.setEnabled(true);
    	mTitleButton.setTextColor(getResources().getColor(R.color.black));
    }
    
    private void disablePublishButton(){
    	mTitleButton.setEnabled(false);
    	mTitleButton.setTextColor(getResources().getColor(R.color.common_line_color));
    }
    
    /**
     * Returns true unless the employee check is true and newFile is still named tempImage, meaning
     * no cropped photo was picked. For example, an employee who never chose a photo gets a toast
     * and the keyboard closes. Every other account always passes.
     */
    private boolean checkDeseInput(){
    			if(!tempImage.equals(newFile.getName()) || !mWangXinAccount.isAliEmployee() ){
		    		return true;
		        }else {
		            imm.hideSoftInputFromWindow(mContentView.getWindowToken(), 0);
		            NotificationUtils.showToast(R.string.ds_no_upload_photo, 
		            		PublishDeseActivity.this);
		        }
    	return false;
    }
    /**
     * Routes every click on this screen by view id. The strip pictures are also wired to this
     * listener when they are inflated.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_back: {
        	
        	
        	stopPlay();
        	// Exits at once when nothing was entered: no text, no recording and the picture still
        	// the item URL. Any change asks for confirmation first, and confirming finishes with
        	// RESULT_CANCELED.
        	if(TextUtils.isEmpty(mContentView.getText().toString())&& TextUtils.isEmpty(mRecordPath) 
        			&& goodUrl != null && goodUrl.equals(mItemUrl)){
        		 //用户什么操作都没有，点back直接退出
        		 setResult(Activity.RESULT_CANCELED);
	             imm.hideSoftInputFromWindow(mContentView.getWindowToken(), 0);
	             finish();
        	}else {
        		new WxAlertDialog.Builder(this).setMessage(R.string.ds_exit_confirm).
    	        setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					setResult(Activity.RESULT_CANCELED);
    					imm.hideSoftInputFromWindow(mContentView.getWindowToken(), 0);
    			        finish();
    				}
    			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    				}
    			}).create().show();
        	}
        	break;
        }
        case R.id.title_button:
        	
            TBS.Adv.ctrlClicked(TAG, CT.Button, "Publish");
            // Stops an ongoing recording and any playback before the checks, so publishing does
            // not run while the recorder or player is active.
            if (isRecording && mRecorder != null) {
                mRecorder.stop();
            }
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            // Checks run in order: empty text in text mode, then no mode chosen, then publishDese.
            // Text made only of spaces counts as empty because it is trimmed.
            if (msgType == DS_MSG_TEXT && TextUtils.isEmpty(mContentView.getText().toString().trim())) { // 文字为空
                Toast.makeText(PublishDeseActivity.this, getResources().getString(R.string.dese_content_empty),
                        Toast.LENGTH_SHORT).show();
            }else if(msgType==0){ //没选方式
            	NotificationUtils.showToast(R.string.ds_no_choice_mode, PublishDeseActivity.this);
            } else {
                publishDese();
            }
            break;
        case R.id.take_photo: {
        	
        	TBS.Adv.ctrlClicked(TAG, CT.Button, "LocalPic");
        	// Storage guard: a free-size result from 0 up to below 16 shows a toast. A negative
        	// result skips this test and goes on to the availability check.
        	long sdFreeSize = Util.getSDFreeSize();
        	if (sdFreeSize >= 0 && 
        			sdFreeSize < 16) {
        		NotificationUtils.showToast(R.string.no_enough_sdcard_size, this);
        		break;
        	}
        	else if(!(Util.isSDAvailable())) {
        		NotificationUtils.showToast("手机存储空间不足或者手机不存在存储空间", this);
        		break;
        	}
        	
        	String dialogTitle = getResources().getString(R.string.set_background);
        	String[] choiceActions =
        			new String[] { getResources().getString(R.string.set_photo_choice),
        			getResources().getString(R.string.set_album_choice) };
        	new WxAlertDialog.Builder(PublishDeseActivity.this).setTitle(dialogTitle).
        	setItems(choiceActions, new android.content.DialogInterface.OnClickListener() {
        		@Override
        		public void onClick(DialogInterface dialog, int which) {
        			// Option 0 deletes any earlier camera file so the camera writes a fresh
        			// tempImage. Option 1 opens the album. Both results come back to
        			// onActivityResult.
        			if (which == 0) {
        				TBS.Adv.ctrlClicked(TAG, CT.Button, "TakePic");
        				if(newFile != null && newFile.exists()){
        					newFile.delete();
        				}
        				newFile = new File(Constants.imageRootPath, tempImage);
        				MediaTools.startCameraActivity(PublishDeseActivity.this, null, 
        						newFile, CAMERA_WITH_DATA);
        			}
        			else if (which == 1) {
        				TBS.Adv.ctrlClicked(TAG, CT.Button, "Album");
        				MediaTools.startAlbumActivity(PublishDeseActivity.this, null, 
        						PHOTO_PICKED_WITH_DATA);
        			}
        		}
        	})
        	.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

        		@Override
        		public void onClick(DialogInterface dialog, int which) {
        			dialog.cancel();
        		}
        	}).create().show();
        	break;
        }
        // A strip picture was tapped. Its tag holds its thumbnail URL, which becomes goodUrl and
        // the large preview. Only the tapped view keeps its checkmark, and the local-photo flag is
        // cleared.
        case R.id.item_layout:{	
           TBS.Adv.ctrlClicked(TAG, CT.Button, "GoodsSelected");
            int count = mContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = mContainer.getChildAt(i);
                view.findViewById(R.id.check_view).setVisibility(View.GONE);
            }
            v.findViewById(R.id.check_view).setVisibility(View.VISIBLE);
            mIconView.setImageUrl((String) v.getTag(), mImageLoader);
            goodUrl =(String) v.getTag();
            isChooseAlbumOrPhoto=false;
            break;
        }
        
        case R.id.mode_audio: {
            
        	TBS.Adv.ctrlClicked(TAG, CT.Button, "Voice");
        	long sdFreeSize = Util.getSDFreeSize();
        	if (sdFreeSize >= 0 && 
        			sdFreeSize < 16) {
        		NotificationUtils.showToast(R.string.no_enough_sdcard_size, this);
        		break;
        	}
        	else if(!(Util.isSDAvailable())) {
        		NotificationUtils.showToast("手机存储空间不足或者手机不存在存储空间", this);
        		break;
        	}
        	// Enters audio mode. The record icon stays unclickable until the countdown finishes,
        	// and removing the pending runnable before posting keeps two countdowns from running
        	// at once.
        	msgType = DS_MSG_AUDIO;
            mModePickView.setVisibility(View.GONE);
            mAudioLayout.setVisibility(View.VISIBLE);
            mAudioRecordIconView.setClickable(false);
            mHandler.removeCallbacks(mRecordRunnable);
            deadlineTime = RECORD_WAIT_TIME;
            mHandler.post(mRecordRunnable);
            break;
        }
        case R.id.mode_text: {
            
        	TBS.Adv.ctrlClicked(TAG, CT.Button, "Words");
            msgType = DS_MSG_TEXT;
            mModePickView.setVisibility(View.GONE);
            mContentView.setVisibility(View.VISIBLE);
            mContentView.requestFocus();
            // SHOW_FORCED opens the keyboard right away for the newly shown editor.
            imm.showSoftInput(mContentView, InputMethodManager.SHOW_FORCED);
            break;
        }
        case R.id.audio_play_icon:
            // The player is created on first use and gets this activity as its completion
            // listener, which resets the play animation.
            if (mPlayer == null) {
                mPlayer = new ChattingPlayer();
                mPlayer.setOnCompletionListener(this);
                
            }
            if (mPlayer != null && mPlayer.isPlaying()) {
                stopPlay();
            } else {
                startPlay(mRecordPath);
            }
            break;
        // While recording, a tap stops and releases the recorder. When not recording there is no
        // break, so the tap falls through to the rerecord case below.
        case R.id.audio_record_icon:
            if (isRecording) {
                if (mRecorder != null) {
                    mRecorder.stop();
                    mRecorder.release();
                }
                break;
            }
        case R.id.rerecord:
        	TBS.Adv.ctrlClicked(TAG, CT.Button, "Record");
        	// After confirmation, rerecord clears the path and the recorder so that startRecord
        	// builds a new ExtAudioRecorder, restarts the countdown, and disables publish until
        	// the new clip finishes.
        	new WxAlertDialog.Builder(this).setMessage(R.string.ds_rerecord_hint).
	        setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					 stopPlay();
			            mRecordPath = "";
			            mRecorder = null;
			            mAudioPlayIconView.setVisibility(View.GONE);
			            mAudioRecordIconView.setVisibility(View.VISIBLE);
			            mAudioRecordIconView.setImageDrawable(null);
			            mRecordLayout.setVisibility(View.GONE);
			            mAudioRecordIconView.setClickable(false);
			            mHandler.removeCallbacks(mRecordRunnable);
			            deadlineTime = RECORD_WAIT_TIME;
			            mHandler.post(mRecordRunnable);
			            disablePublishButton();
				}
			}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).create().show();
            
            break;
        // Each voice button saves its effect in the preference so that startPlay and publishDese
        // use the same one. It updates the highlighted button and parameters, then replays the
        // clip with that effect from the start.
        case R.id.audio_baby:
        	TBS.Adv.ctrlClicked(TAG, CT.Button, "VoiceBaby");
        	PrefsTools.setIntPrefs(this, DS_VOICE_PROGUARD, DS_BABY_VOICE);
        	encodeBaby();
            if (mPlayer == null) {
                mPlayer = new ChattingPlayer();
                mPlayer.setOnCompletionListener(this);
            }
            if (mPlayer != null && mPlayer.isPlaying()) {
                stopPlay();
            }
            startPlay(mRecordPath);
            break;
        case R.id.audio_woman:
        	TBS.Adv.ctrlClicked(TAG, CT.Button, "VoiceFemale");
        	PrefsTools.setIntPrefs(this, DS_VOICE_PROGUARD, DS_WOMAN_VOICE);
        	encodeWoman();
            if (mPlayer == null) {
                mPlayer = new ChattingPlayer();
                mPlayer.setOnCompletionListener(this);
            }
            if (mPlayer != null && mPlayer.isPlaying()) {
                stopPlay();
            }
            startPlay(mRecordPath);
            break;
        case R.id.audio_man:
        	TBS.Adv.ctrlClicked(TAG, CT.Button, "VoiceMale");
        	PrefsTools.setIntPrefs(this, DS_VOICE_PROGUARD, DS_MAN_VOICE);
        	encodeMan();
            if (mPlayer == null) {
                mPlayer = new ChattingPlayer();
                mPlayer.setOnCompletionListener(this);
            }
            if (mPlayer != null && mPlayer.isPlaying()) {
                stopPlay();
            }
            startPlay(mRecordPath);
            break;
        case R.id.change_photo:{
            TBS.Adv.ctrlClicked(TAG, CT.Button, "ReselectGoodsPic");
        	// Toggles between the hint and the picture strip. The first opening adds one checked
        	// entry for the item picture and starts GoodsUrlLoadTask to load the rest; later
        	// openings after a local photo uncheck every entry.
        	if (mHintView.getVisibility() == View.VISIBLE) { // 点换商品
        		mHintView.setVisibility(View.GONE);
	            mUrlPickView.setVisibility(View.VISIBLE);
	            mScrollView.setVisibility(View.VISIBLE);
	            if (mContainer.getChildCount() == 0) {
	                View view = View.inflate(this, R.layout.corner_item_pic_view, null);
	                view.setOnClickListener(this);
	                WXNetworkImageView iconView = (WXNetworkImageView) view.findViewById(R.id.item_icon);
	                view.findViewById(R.id.check_view).setVisibility(View.VISIBLE);
	                mContainer.addView(view);
	                
	            
	                iconView.setDefaultImageResId(R.drawable.aliwx_default_photo);
					iconView.setEnable(true);
					view.setTag(mItemUrl);
					iconView.setImageUrl(mItemUrl, mImageLoader);
					new GoodsUrlLoadTask().execute();
	               
	            } else if(isChooseAlbumOrPhoto) {
	            	int count = mContainer.getChildCount();
		            for (int i = 0; i < count; i++) {
		                View view = mContainer.getChildAt(i);
		                view.findViewById(R.id.check_view).setVisibility(View.GONE);
		            }
	            }
	            
        	}
        	else {
        		mHintView.setVisibility(View.VISIBLE);
	            mUrlPickView.setVisibility(View.GONE);
	            mScrollView.setVisibility(View.GONE);
        		
        	}
        	
        	
            break;
        }
        default:
            break;
        }
    }
    

    
    /**
     * The back key follows the same rule as the title back button. It always returns true, so the
     * system never finishes the activity on its own.
     */
    @SuppressWarnings("deprecation")
	@Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	
            stopPlay();
           	if(TextUtils.isEmpty(mContentView.getText().toString())&& TextUtils.isEmpty(mRecordPath) 
            			&& goodUrl != null && goodUrl.equals(mItemUrl)){
    	        	
    	        	 setResult(Activity.RESULT_CANCELED);
    	        	 imm.hideSoftInputFromWindow(mContentView.getWindowToken(), 0);
    		         finish();
    	          }else{
    	        	  
    	        	  new WxAlertDialog.Builder(this).setMessage(R.string.ds_exit_confirm).
    		        setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						setResult(Activity.RESULT_CANCELED);
    						 imm.hideSoftInputFromWindow(mContentView.getWindowToken(), 0);
    				         finish();
    					}
    				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    					}
    				}).create().show();
    	          }
           	return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 成功发送良币
     */
    private void publishDeseSuccess(){
    	
        // Posted to mHandler because upload callbacks may arrive off the main thread. The handler
        // is created with the activity, so the UI work runs on its thread. A local broadcast asks
        // list screens to refresh before the activity finishes with RESULT_OK.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
        imm.hideSoftInputFromWindow(mContentView.getWindowToken(), 0);
        mTitleProgress.setVisibility(View.GONE);
        mTitleButton.setVisibility(View.VISIBLE);
        Toast.makeText(PublishDeseActivity.this, getResources().getString(R.string.publish_success),
                Toast.LENGTH_SHORT).show();
        setResult(Activity.RESULT_OK);
        Intent intent  =   new Intent(); 
        intent.setAction("com.alibaba.mobileim.deseListNeededRefreshAction"); 
        LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(intent);
        PublishDeseActivity.this.finish();
            }
        });
    }
    
    /**
     * 发送良币失败
     * @param code 错误码
     * @param info  错误信息
     */
    private void publishDeseFailed(final int code,final String info){
    	
        // Restores the publish button. For codes 1008, 1013, 1014 and 1015 the server's reason
        // text is shown; any other code shows the generic failure message.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                imm.hideSoftInputFromWindow(mContentView.getWindowToken(), 0);
                mTitleButton.setVisibility(View.VISIBLE);
                mTitleProgress.setVisibility(View.GONE);
                if(code == 1008||
                		code == 1013 ||
                		code == 1014 ||
                		code == 1015){
                	Toast.makeText(PublishDeseActivity.this, info, 
                            Toast.LENGTH_SHORT).show();
                }else{
                	Toast.makeText(PublishDeseActivity.this, getResources().getString(R.string.publish_failed),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * 发送良币
     */
    private void publishDese() {
        // Runs in one of three ways. Text with goodUrl publishes directly. Text with a local
        // picture uploads the image first and publishes the returned URL. Audio converts and
        // uploads the clip on a worker thread and then picks the picture the same way.
        if(checkDeseInput()){
	        mTitleButton.setVisibility(View.GONE);
	        mTitleProgress.setVisibility(View.VISIBLE);
	        //message type
	        if (msgType == DS_MSG_TEXT) {
	
	            // A non-null goodUrl takes priority over newFile. dealWithImage nulls goodUrl, so
	            // after a crop the local file is used.
	            if (goodUrl != null) {
	            	mDeseManager.publishDese("text",mItemId, mContentView.getText().toString(), goodUrl, 
            			mItemTitle, "http://detail.taobao.com/item.htm?id=" + mItemId,
	            			new IWxCallback() {
						
						@Override
						public void onSuccess(Object... arg0) {
							WxLog.d(TAG, "TEXT_MSG_URL_PICTURE_SUCCESS");
							TBS.Adv.ctrlClicked(TAG, CT.Button, "AddSuccess");
							publishDeseSuccess();
							
						}
						
						@Override
						public void onProgress(int arg0) {
							
						}
						
						@Override
						public void onError(int code, String reason) {
							publishDeseFailed(code,reason);
							
						}
					});
	            } else if (newFile != null) {//本地picture,先上传picture,再发送
	            	
	            	// Declared as an avatorSize square JPEG with the file's byte length. The cast
	            	// to int truncates files beyond the int range.
	            	IImageMessage imageMessage = MessageFactory.createImageMessag(newFile.getAbsolutePath(),
                            null, avatorSize, avatorSize, 0, 0, (int) newFile.length(), "image/jpeg");
	            	FileUploader.getInstance().uploadFile(mWangXinAccount.getWXContext(), "cnalibizdese", imageMessage, false, new IWxCallback() {
						
						@Override
						public void onSuccess(Object... arg0) {
							// Only a single MessageItem result is used, and its content is taken
							// as the uploaded image URL.
							if(arg0!=null && arg0.length==1 && arg0[0] instanceof MessageItem){
								String imageUrl = ((MessageItem)arg0[0]).getContent();
								mDeseManager.publishDese("text",mItemId, mContentView.getText().toString(), imageUrl, 
					            			mItemTitle, "http://detail.taobao.com/item.htm?id=" + mItemId,
					            			new IWxCallback() {
												
												@Override
												public void onSuccess(Object... arg0) {
													WxLog.d(TAG, "TEXT_MSG_LOCAL_PICTURE_SUCCESS");
													TBS.Adv.ctrlClicked(TAG, CT.Button, "AddSuccess");
													publishDeseSuccess();
													
												}
												
												@Override
												public void onProgress(int arg0) {
													
												}
												
												@Override
												public void onError(int code, String reason) {
													publishDeseFailed(code, reason);
													
												}
					            			});
							}
							
						}
						
						@Override
						public void onProgress(int arg0) {
							
						}
						
						@Override
						public void onError(int code, String reason) {
							WxLog.d(TAG, "TEXT_MSG_URL_PICTURE_UPLOAD_ERROR"+" WITH CODE:"+code+"AND INFO"+reason);
							publishDeseFailed(code,reason);
						}
					});
	            } else {
	            	WxLog.d(TAG, "publish-with-no-local-picture");
	            }
	           
	        } else if (msgType == DS_MSG_AUDIO){
	            // Without a recording file the progress spinner is swapped back for the button and
	            // nothing is sent.
	            if (TextUtils.isEmpty(mRecordPath)) {
	            	WxLog.d(TAG, "publish-with-no-local-audio_file");
	                mTitleButton.setVisibility(View.VISIBLE);
	                mTitleProgress.setVisibility(View.GONE);
	                return;
	            } 
	            File file = new File(mRecordPath);
	            if (file == null || !file.exists()) {
	            	WxLog.d(TAG, "publish-with-no-local-audio_file");
	                mTitleButton.setVisibility(View.VISIBLE);
	                mTitleProgress.setVisibility(View.GONE);
	                return;
	            }
	            WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

	                @Override
	                public void run() {
	                    // Runs on the worker thread. It uses the same random default and
	                    // preference as startPlay, so the effect heard in preview is the one
	                    // uploaded.
	                    int dseVoiceFlag = PrefsTools.getIntPrefs(IMChannel.getApplication(), DS_VOICE_PROGUARD, -1);
	                    if(dseVoiceFlag == -1){
	                        Random r = new Random();
	                        dseVoiceFlag = r.nextInt(3);
	                        PrefsTools.setIntPrefs(IMChannel.getApplication(), DS_VOICE_PROGUARD, dseVoiceFlag);
	                    }
	                    String encodeFilePath = "";
	                    // Each effect file is produced only if it is missing, so a version already
	                    // made during preview is reused.
	                    if(dseVoiceFlag == DS_BABY_VOICE){
	                        encodeFilePath = mRecordPath + DS_BABY_SUFFIX;
	                        if(!new File(encodeFilePath).exists()){
	                            setBabySound();
	                            mSoundTouch.process(mRecordPath, encodeFilePath);
	                        }
	                    }else if(dseVoiceFlag == DS_MAN_VOICE){
	                        encodeFilePath = mRecordPath + DS_MAN_SUFFIX;
	                        if(!new File(encodeFilePath).exists()){
	                            setManSound();
	                            mSoundTouch.process(mRecordPath, encodeFilePath);
	                        }
	                    }else if(dseVoiceFlag == DS_WOMAN_VOICE){
	                        encodeFilePath = mRecordPath + DS_WOMAN_SUFFIX;
	                        if(!new File(encodeFilePath).exists()){
	                            setWomanSound();
	                            mSoundTouch.process(mRecordPath, encodeFilePath);
	                        }
	                    }
	                    
	                    // For example, "/d/rec" with the man effect gives "/d/rec_man", which is
	                    // converted to "/d/rec_man.amr" before upload.
	                    String targetPath = encodeFilePath+".amr";
	                    mSoundTouch.wav2amr(encodeFilePath, targetPath);
	                    final File targetFile = new File(targetPath);
	                    
	                    // The duration sent is mDuration in seconds, together with the AMR file's
	                    // byte length.
	                    final IAudioMessage audio = MessageFactory.createAudioMessage(targetPath, mDuration, (int) targetFile.length(),"amr");
	                    
	                    FileUploader.getInstance().uploadFile(mWangXinAccount.getWXContext(), "cnalibizdese", audio, false, new IWxCallback() {
							
							@Override
							public void onSuccess(Object... arg0) {
								// The audio URL from the upload becomes the entry's content. The
								// picture is then chosen just as in text mode: goodUrl directly,
								// or a local image uploaded first.
								if(arg0!=null && arg0.length==1 && arg0[0] instanceof MessageItem){
									final String audioUrl = ((MessageItem)arg0[0]).getContent();
									if (goodUrl != null) {
						            	
										mDeseManager.publishDese("audio",mItemId, audioUrl, goodUrl, 
						            			mItemTitle, "http://detail.taobao.com/item.htm?id=" + mItemId,
						            			new IWxCallback() {
													
													@Override
													public void onSuccess(Object... arg0) {
														WxLog.d(TAG, "AUDIO_MSG_URL_PICTURE_SUCCESS");
														publishDeseSuccess();
														TBS.Adv.ctrlClicked(TAG, CT.Button, "AddVoiceSuccess");
													}
													
													@Override
													public void onProgress(int arg0) {
														
													}
													
													@Override
													public void onError(int code, String reason) {
														WxLog.d(TAG, "AUDIO_MSG_URL_PICTURE_FAILED");
														publishDeseFailed(code,reason);
														
													}
        	
						            			});
						            }
						            else if(newFile !=  null){
						            	
						            	IImageMessage imageMessage = MessageFactory.createImageMessag(newFile.getAbsolutePath(),
					                            null, avatorSize, avatorSize, 0, 0, (int) newFile.length(), "image/jpeg");
						            	FileUploader.getInstance().uploadFile(mWangXinAccount.getWXContext(), "cnalibizdese", imageMessage, false, new IWxCallback() {
											
											@Override
											public void onSuccess(Object... arg0) {
												if(arg0!=null && arg0.length==1 && arg0[0] instanceof MessageItem){
													String imageUrl = ((MessageItem)arg0[0]).getContent();
													mDeseManager.publishDese("audio", mItemId, audioUrl, imageUrl, 
										            			mItemTitle, "http://detail.taobao.com/item.htm?id=" + mItemId,
										            			new IWxCallback() {
																	
																	@Override
																	public void onSuccess(Object... arg0) {
																		WxLog.d(TAG, "AUDIO_MSG_LOCAL_PICTURE_SUCCESS");
																		publishDeseSuccess();
																		TBS.Adv.ctrlClicked(TAG, CT.Button, "AddVoiceSuccess");
																		
																	}
																	
																	@Override
																	public void onProgress(int arg0) {
																		
																	}
																	
																	@Override
																	public void onError(int code, String reason) {
																		publishDeseFailed(code,reason);
																		
																	}
													            			});
												}
												
											}
											
											@Override
											public void onProgress(int arg0) {
												
											}
											
											@Override
											public void onError(int code, String reason) {
												WxLog.d(TAG, "AUDIO_MSG_UPLOAD_FILE_FAILED");
												publishDeseFailed(code, reason);
											}
										});
						            	
						            } else {
						            	WxLog.d(TAG, "publish-with-no-local-picture");
						            }
								}
							}
							
							@Override
							public void onProgress(int arg0) {
							}
							
							@Override
							public void onError(int code, String reason) {
								publishDeseFailed(code ,reason);
							}
						});

	                	                   
	                }
	            });
	        }
        }
    }
    
    /**
     * The album and camera paths each write a square thumbnail into tmpFile and open CropImage on
     * it. A successful crop continues in dealWithImage.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
    	// Album result. Cancelled results, a missing Intent or a missing Uri end quietly.
    	case PHOTO_PICKED_WITH_DATA: {
    		if (resultCode != Activity.RESULT_OK) {
    			break;
    		}
    		if (data == null) {
    			WxLog.e(TAG, "onActivityResult with data null");
    			break;
    		}

    		//解析图片Uri ///////////////
    		Uri imageUri = data.getData();
    		if (imageUri == null) {
    			WxLog.w(TAG, "onAcitivtyResult uri null");
    			break;
    		}

    		//判断是否是gif类型的照片//////    	
    		InputStream isTypeFile = null;
    		// The first 10 bytes are read to let ThumbnailUtils.getType detect the format. If
    		// reading fails, type stays "" and the non-GIF path is taken.
    		byte[] head = null;
    		String type="";
    		try {
    			isTypeFile = getContentResolver().openInputStream(imageUri);
    			head = new byte[10];
    			isTypeFile.read(head);
    			type=ThumbnailUtils.getType(head);
    		} catch (FileNotFoundException e) {
    			WxLog.w(TAG, e);
    			WxLog.w(TAG, e);
    		} catch (IOException e) {
    			WxLog.w(TAG, e);
    			WxLog.w(TAG, e);
    		} finally {
    			if (isTypeFile != null)
    				try {
    					isTypeFile.close();
    				} catch (IOException e) {
    					WxLog.w(TAG, e);
    				}
    		}
    		// A GIF is read fully into memory and decoded to a single bitmap. If decoding runs out
    		// of memory, the bitmap cache is cleared and decoding is tried once more. The bitmap
    		// is written as tempImage and then thumbnailed into tmpFile.
    		if("GIF".equals(type)){
    			InputStream is = null;
    			try {
    				is = getContentResolver().openInputStream(imageUri);
    				// The whole GIF is read into memory at once.
    				head = QuestionAskFragment.convertStreamToByteArray(is);
                    
    			} catch (FileNotFoundException e) {
    				WxLog.w(TAG, e);
    	        	WxLog.w(TAG, e);
    			} catch(IOException ioe){
    				WxLog.w(TAG, ioe);
    	        	WxLog.w(TAG, ioe);
    			}finally{
    				if(is!=null){
    					try {
    						is.close();
    					} catch (IOException e) {
    						WxLog.w(TAG, e);
    					}
    				}
    			}
    			Bitmap original_bitmap =null;
    			try {
    	            original_bitmap = BitmapFactory.decodeByteArray(head, 0, head.length);
    	        } catch (OutOfMemoryError e) {
    	            WxLog.e(TAG, e.getMessage(), e);
    	            BitmapCache.clearCache();
    	            original_bitmap = BitmapFactory.decodeByteArray(head, 0, head.length);
    	        }
    			FileTools.writeBitmap(Constants.imageRootPath, tempImage, original_bitmap);
                newFile  = new File(Constants.imageRootPath, tempImage);
    			Bitmap bmp = ThumbnailUtils.getImageThumbnail(newFile, avatorSize, avatorSize, tempImageCompress, false);
    			if (bmp != null) {
    				bmp.recycle();
    			}
    		}else{
    		//获取图片jpeg方向////////
    		Cursor cursor = null;
    		int degrees = 0;
    		try {
    			cursor = DataBaseUtils.doContentResolverQueryWrapper(this, imageUri,
    					new String[] { "orientation" }, null, null, null);
    			if(cursor!=null&&cursor.moveToFirst()) {
    				degrees=cursor.getInt(0);
    			}
    		}catch (RuntimeException e) { 
    			WxLog.w(TAG, e);
    			//拿不到那个方向属性也没关系
    		} finally {
    			if (cursor != null) {
    				cursor.close();
    			}
    		}
    		// 按比例截取图片,方向正确
    		Bitmap bmp = ThumbnailUtils.getImageThumbnailFromAlbum(this, imageUri, avatorSize, avatorSize, tempImageCompress, degrees);
    		// Only the file written under tempImageCompress is needed, so the returned bitmap is
    		// recycled right away.
    		if (bmp != null) {
    			bmp.recycle();
    		}
    		}
    		// The cropper gets a 1:1 aspect and an avatorSize square output in JPEG format, and
    		// stores its result under the avatorTmp name.
    		Intent intent = new Intent(this, CropImage.class);
			intent.setDataAndType(Uri.fromFile(tmpFile), "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", avatorSize);
			intent.putExtra("outputY", avatorSize);
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("return-data", true);
			intent.putExtra("path",avatorTmp);// 头像存储的目录
			intent.putExtra("outputFormat", "JPEG");
			startActivityForResult(intent, CROP_PICTURE);
		}	     
			break;
        // Camera result. A cancelled capture deletes the partial tempImage, and any other non-OK
        // result just returns.
        case CAMERA_WITH_DATA: {
			if (resultCode != Activity.RESULT_OK) {
				if(resultCode == Activity.RESULT_CANCELED && newFile != null && newFile.exists()){
					newFile.delete();
				}
				return;
			}
			 Bitmap bmp = ThumbnailUtils.getImageThumbnail(newFile,avatorSize,avatorSize,tempImageCompress, false);
			 if(bmp != null) {
			 	bmp.recycle();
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
			 intent.putExtra("path",avatorTmp);// 头像存储的目录
			 // Only the camera path asks the cropper to rotate, because the album path has already
			 // applied the orientation when making the thumbnail.
			 intent.putExtra("needRotate", true);//使用照相机拍照要旋转
			 startActivityForResult(intent, CROP_PICTURE);
		}
    		break;
    	case CROP_PICTURE:
    		// Only a successful crop replaces the picture. A cancelled crop leaves the previous
    		// selection in place.
    		if (resultCode == Activity.RESULT_OK) {
    			dealWithImage();
    		}
   		break; 
    	}
    }
    
    

    /**
     * 处理裁剪后的图片
     */
    private void dealWithImage() {
    	// Turns the crop output into a file with a fresh UUID name and shows it as the preview.
    	// The new name tells checkDeseInput a photo was chosen, and nulling goodUrl makes
    	// publishDese upload this file.
    	final File dir = new File(Constants.imageRootPath);
    	File avatorFile = new File(dir, avatorTmp);
    	String fileName = UUID.randomUUID().toString();
    	Bitmap bmp = ThumbnailUtils.getImageThumbnail(avatorFile, avatorSize, avatorSize, fileName, false);
    	if(bmp != null) {
    		bmp.recycle();
    	}
    	newFile  = new File(dir, fileName);
    	mIconView.setImageUrl(newFile.getAbsolutePath(), mImageLoader);
        goodUrl = null;
        isChooseAlbumOrPhoto=true;
        // The flag was just set, so this check only depends on the strip having entries. Every
        // checkmark is cleared because the local photo is now the selection.
        if(mContainer.getChildCount()!=0&&isChooseAlbumOrPhoto){
        	int count = mContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = mContainer.getChildAt(i);
                view.findViewById(R.id.check_view).setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Countdown step, rescheduled every second. While deadlineTime is above RECORD_WAIT_TIME it
     * shows the value and decrements it; on reaching it, it starts recording. With a start of 0 it
     * records on the first run. It stops once the activity is finishing.
     */
    private Runnable mRecordRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            if (deadlineTime == RECORD_WAIT_TIME) {
                mAudioTextLayout.setVisibility(View.VISIBLE);
                mAudioTimeView.setText(String.valueOf(deadlineTime));
                mAudioTextView.setText(getString(R.string.click_to_finish));
                mAudioRecordIconView.setClickable(true);
                startRecord();
            } else {
                mAudioTextLayout.setVisibility(View.VISIBLE);
                mAudioTextView.setText(R.string.ready_to_record);
                mAudioTimeView.setText(String.valueOf(deadlineTime));
                deadlineTime--;
                mHandler.postDelayed(this, 1000);
            }
        }
    };
    
    /**
     * Receives recorder events, possibly off the main thread, and moves all view work onto
     * mHandler.
     */
    private IWxCallback mRecordCallback = new IWxCallback() {

        @Override
        public void onSuccess(final Object... arg0) {
            // Success must carry [path, duration]. Any other shape is treated as an error with
            // DS_ERROR_CODE, which shows the "too short" toast.
            if (arg0 != null && arg0.length == 2) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mDuration = (Integer) arg0[1];
                        mRecordPath = (String) arg0[0];
                        stopRecord();
                    }
                });
            } else {
                onError(DS_ERROR_CODE, "");
            }
        }

        @Override
        public void onProgress(int arg0) {
            // Progress reports elapsed seconds. Reaching RECORD_MAX_TIME (15) swaps the status
            // icon to the "over" image.
            mDuration = arg0;
            mHandler.post(mRecordRefreshRunnable);
            if (mDuration >= RECORD_MAX_TIME) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mAudioStatusView.setImageResource(R.drawable.ds_record_over);
                    }
                });
            }
        }

        @Override
        public void onError(final int arg0, final String arg1) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mDuration = 0;
                    mHandler.removeCallbacks(mRecordRefreshRunnable);
                    stopRecord();
                    // Code 15 shows the recorder's own message; every other code shows the
                    // "recording too short" message. Both reset the duration and call stopRecord.
                    if(arg0 == 15){
                        Toast.makeText(PublishDeseActivity.this, arg1, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(PublishDeseActivity.this, R.string.record_too_short, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    };

    /**
     * Reuses an existing recorder. After rerecord nulls it, a new one is created with a
     * RECORD_MAX_TIME * 1000 = 15000 ms limit. Publish stays disabled while recording.
     */
    private void startRecord() {
        isRecording = true;
        if (mRecorder == null) {
            mRecorder = new ExtAudioRecorder(mRecordCallback, RECORD_MAX_TIME * 1000, 1000, 1000);
        }
        mRecorder.prepare();
        mRecorder.start();
        mAudioStatusView.setImageResource(R.drawable.ds_recording);
        mAudioStatusView.setVisibility(View.VISIBLE);
        disablePublishButton();
    }

    /**
     * Ends recording. With a recorded path it shows the playback controls (flipper child 3 is the
     * idle frame) and applies the saved or randomly chosen voice effect. Without one it restores
     * the record icon. Publish is enabled either way.
     */
    public void stopRecord() {
        isRecording = false;
        if (!TextUtils.isEmpty(mRecordPath)) {
            //录制结束
            mAudioStatusView.setVisibility(View.GONE);
            mAudioPlayIconView.setVisibility(View.VISIBLE);
            mAudioPlayIconView.setDisplayedChild(3);
            mAudioRecordIconView.setVisibility(View.GONE);
            mAudioTextLayout.setVisibility(View.GONE);
            mRecordLayout.setVisibility(View.VISIBLE);
            int dseVoiceFlag = PrefsTools.getIntPrefs(this, DS_VOICE_PROGUARD, -1);
            if(dseVoiceFlag == -1){
	            Random r = new Random();
	            dseVoiceFlag = r.nextInt(3);
	            PrefsTools.setIntPrefs(this, DS_VOICE_PROGUARD, dseVoiceFlag);
            }
            if(dseVoiceFlag == DS_BABY_VOICE){
                encodeBaby();
            }else if(dseVoiceFlag == DS_MAN_VOICE){
                encodeMan();
            }else if(dseVoiceFlag == DS_WOMAN_VOICE){
                encodeWoman();
            }
        } else {
            mAudioTextLayout.setVisibility(View.GONE);
            mAudioRecordIconView.setVisibility(View.VISIBLE);
            mAudioRecordIconView.setImageResource(R.drawable.ds_ico_voice);
        }
        // Cancels a countdown that is still pending. The recorder is only stopped if it is not
        // already in the STOPPED state.
        mHandler.removeCallbacks(mRecordRunnable);
        if (mRecorder != null && mRecorder.getState() != ExtAudioRecorder.State.STOPPED) {
            mRecorder.stop();
        }
        enablePublishButton();
    }
    
    /**
     * Updates the seconds label from mDuration. It is posted from onProgress and skipped once the
     * activity is finishing.
     */
    private Runnable mRecordRefreshRunnable = new Runnable() {

        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            mAudioTimeView.setText(String.valueOf(mDuration));
        }
    };
    
    /**
     * 开始播放录音
     * @param recordPath 录音文件地址
     */
    private void  startPlay(String recordPath){
        // Applies the current effect, storing a random one if none is saved. It produces
        // recordPath plus the suffix with SoundTouch on the calling thread if that file is
        // missing, and logs how long this took. Playback only starts when a player already exists.
        long start  = System.currentTimeMillis();
        int dseVoiceFlag = PrefsTools.getIntPrefs(this, DS_VOICE_PROGUARD, -1);
        if(dseVoiceFlag == -1){
            Random r = new Random();
            dseVoiceFlag = r.nextInt(3);
            PrefsTools.setIntPrefs(this, DS_VOICE_PROGUARD, dseVoiceFlag);
        }
        String encodeFilePath = "";
        if(dseVoiceFlag == DS_BABY_VOICE){
            encodeFilePath = recordPath + DS_BABY_SUFFIX;
            if(!new File(encodeFilePath).exists()){
                setBabySound();
                mSoundTouch.process(recordPath, encodeFilePath);
            }
        }else if(dseVoiceFlag == DS_MAN_VOICE){
            encodeFilePath = recordPath + DS_MAN_SUFFIX;
            if(!new File(encodeFilePath).exists()){
                setManSound();
                mSoundTouch.process(recordPath, encodeFilePath);
            }
        }else if(dseVoiceFlag == DS_WOMAN_VOICE){
            encodeFilePath = recordPath + DS_WOMAN_SUFFIX;
            if(!new File(encodeFilePath).exists()){
                setWomanSound();
                mSoundTouch.process(recordPath, encodeFilePath);
            }
        }
        WxLog.d("test","setSound time:" + (System.currentTimeMillis()-start));
        if (mPlayer != null) {
            mAudioPlayIconView.startFlipping();
            mPlayer.playCardsSound(encodeFilePath);
        }
    }

    /**
     * 停止播放音频
     */
    private void stopPlay() {
        // Pauses rather than stops, and returns the flipper to its idle frame. Nothing happens
        // when nothing is playing.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mAudioPlayIconView.stopFlipping();
            mAudioPlayIconView.setDisplayedChild(3);
            mPlayer.pause();
        }
    }
    
    /**
     * When playback ends on its own, the animation stops and shows the idle frame, the same as
     * stopPlay.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mAudioPlayIconView.stopFlipping();
        mAudioPlayIconView.setDisplayedChild(3);
    }
    

    
    /**
     * Marks the baby button as selected with a background and a disabled label, clears the other
     * two, and loads the baby parameters into SoundTouch.
     */
    public void encodeBaby() {
        mBabyView.setBackgroundResource(R.drawable.ds_background_voice);
        mBabyTextView.setEnabled(false);
        //man and woman
        mManView.setBackgroundDrawable(null);
        mWomanView.setBackgroundDrawable(null);
        mManTextView.setEnabled(true);
        mWomanTextView.setEnabled(true);
        setBabySound();
    }

    /**
     * Pitch, rate and tempo are all set together so no value carries over from another effect
     * before the next process call.
     */
    private void setBabySound() {
        mSoundTouch.setPitch(13F);
        mSoundTouch.setRate(28F);
        mSoundTouch.setTempo(1F);
    }
    
    /**
     * Marks the woman button as selected and clears the others. The final SoundTouch parameters
     * come from setWomanSound.
     */
    public void encodeWoman() {
        mWomanView.setBackgroundResource(R.drawable.ds_background_voice);
        mWomanTextView.setEnabled(false);
        //man and baby
        mManView.setBackgroundDrawable(null);
        mBabyView.setBackgroundDrawable(null);
        mManTextView.setEnabled(true);
        mBabyTextView.setEnabled(true);
        mSoundTouch.setPitch(-6F);
        setWomanSound();
    }

    /**
     * Parameters for the woman effect. They only take effect when a "_woman" file is processed.
     */
    private void setWomanSound() {
        mSoundTouch.setPitch(10F);
        mSoundTouch.setRate(-10F);
        mSoundTouch.setTempo(0F);
    }
    
    /**
     * Marks the man button as selected and clears the others, then loads the man parameters.
     */
    public void encodeMan() {
        mManView.setBackgroundResource(R.drawable.ds_background_voice);
        mManTextView.setEnabled(false);
        //woman and baby
        mWomanView.setBackgroundDrawable(null);
        mBabyView.setBackgroundDrawable(null);
        mWomanTextView.setEnabled(true);
        mBabyTextView.setEnabled(true);
        setManSound();
    }
    
    /**
     * Parameters for the man effect. They are used by startPlay and publishDese when "_man" is
     * missing.
     */
    private void setManSound() {
        mSoundTouch.setPitch(-4F);
        mSoundTouch.setRate(-2F);
        mSoundTouch.setTempo(0F);
    }
    
    /**
     * Keeps the publish button in step with the editor's contents. Any non-blank text enables it
     * and blank text disables it, so "   " leaves it disabled.
     */
    class ContentTextWatcher implements TextWatcher{
    	private EditText editText = null;
    	
		
    public ContentTextWatcher(EditText view){
    		editText = view;
    	}
		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(editText.getText().toString().trim().length()>0){
        		enablePublishButton();
        	}else{
        		disablePublishButton();
        	}
			
		}
		
		
	}
    
    /**
     * Releases the recorder's resources when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (mRecorder != null) {
            mRecorder.release();
        }
        super.onDestroy();
    }
    
    /**
     * Fetches more pictures of the item off the main thread and rebuilds the strip on the main
     * thread when the result arrives.
     */
    private class GoodsUrlLoadTask extends AsyncTask<Void, Integer, List<String>> {

        @Override
        protected List<String> doInBackground(Void... params) {
        	
            return loadGoodsUrls(params);
        }

        @Override
        protected void onPostExecute(List<String> result) {
            showGoodsPics(result);
        }
        
        protected List<String> loadGoodsUrls(Void... params) {
        	
            MtopServiceManager manager = MtopServiceManager.getInstance();
            List<String> urls = manager.getGoodsUrls(mItemId);
            // The item's own URL is put first, but only when the lookup returned something. A null
            // or empty result leaves the single placeholder added by change_photo. The returned
            // list must accept additions.
            if (urls != null && urls.size() > 0) {
                urls.add(0, mItemUrl);
            }
            return urls;
        }

		/**
		 * Rebuilds the strip. The first entry, which is the item's own picture, gets the checkmark
		 * unless a local photo is selected. Each tag holds the thumbnail URL, so tapping an entry
		 * sets goodUrl to that thumbnail rather than to the original URL.
		 */
		protected void showGoodsPics(List<String> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
			    mContainer.removeAllViews();
			    boolean flag = false;
				for (String url : result) {
					String iconUrl;
					if (metricsWidth > 320)
						iconUrl = ThumbnailUtils.getTFSThumbnailUrl(url, 290,
								290, null);
					else
						iconUrl = ThumbnailUtils.getTFSThumbnailUrl(url, 200,
								200, null);
					View view = View.inflate(PublishDeseActivity.this, R.layout.corner_item_pic_view, null);
					view.setOnClickListener(PublishDeseActivity.this);
					WXNetworkImageView iconView = (WXNetworkImageView) view.findViewById(R.id.item_icon);
					if (!flag&&!isChooseAlbumOrPhoto) {
						view.findViewById(R.id.check_view).setVisibility(View.VISIBLE);
						flag = true;
					}
					mContainer.addView(view);
					
	                
					iconView.setDefaultImageResId(R.drawable.aliwx_default_photo);
					iconView.setEnable(true);
					view.setTag(iconUrl);
					iconView.setImageUrl(iconUrl, mImageLoader);
				}
			}
		}

    }
}
