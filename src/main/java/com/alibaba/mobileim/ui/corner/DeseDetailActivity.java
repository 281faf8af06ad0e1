/*
 * Shows one post in detail and lets the current account react to it, either with a one-tap "feel"
 * icon or with a typed comment. onCreate builds the views, then loadDese fetches the post and its
 * reactions from the server through the manager, in that order. The feel grid and the comment list
 * share two lists that stay null until that second fetch returns. The click handlers append what
 * the server returns for a new reaction to those lists and refresh the counters. Audio posts are
 * played from a local file cache through a shared player, and leaving the screen broadcasts a
 * request for the post list to refresh.
 */
package com.alibaba.mobileim.ui.corner;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.PopupWindowTips;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.corner.DsFeel;
import com.alibaba.mobileim.gingko.model.corner.IDese;
import com.alibaba.mobileim.gingko.model.corner.IDsComment;
import com.alibaba.mobileim.gingko.model.corner.IDsFeel;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.corner.DeseManagerImpl;
import com.alibaba.mobileim.gingko.presenter.corner.IDeseManager;
import com.alibaba.mobileim.ui.common.AsyncLoadAudioTask;
import com.alibaba.mobileim.ui.common.ChattingPlayer;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.thirdapp.UITransGate;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.DiskImageCache;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.Util;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class DeseDetailActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,View.OnClickListener {
	
	/**
	 * Feel-type reactions shown in the grid header; null until loadDese's comment query succeeds,
	 * and both adapters report zero items while it is null.
	 */
	private List<IDsComment> mFeelList =null;
	/**
	 * Text comments shown as list rows, filled from the same server reply as mFeelList; null until
	 * then.
	 */
	private List<IDsComment> mCommentList = null;
	private EditText mCommentView;
	private ListView mListView;
	private View mPublishTextview;
	private Context mContext;
    /**
     * Long post id read in onCreate; a missing extra gives 0, which is still passed to the server
     * query.
     */
    protected static final String EXTRA_DS_ID = "extra_ds_id";
    /**
     * When this extra equals "dese_comment", the screen opens with the comment box focused and the
     * keyboard up.
     */
    protected static final String EXTRA_DS_FROM = "extra_ds_from";
	private InputMethodManager mImm;
	private static final String TAG = "DeseDetail";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		
		// Page statistics are only turned on for non-debug builds.
		if (!IMChannel.DEBUG) {
			setNeedTBS(true);
			createPage(TAG);
		}
		mContext=this;
		setContentView(R.layout.corner_ds_detail_layout);
		mListView = (ListView)findViewById(R.id.dese_list);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.dese_guide_baobei_mask);
		mCommentView = (EditText) findViewById(R.id.publish_comment);
		mPublishTextview = findViewById(R.id.publish_text_view);
		mPublishTextview.setOnClickListener(this);
		
		// The post itself, its title, link and feel grid live in a list header, so they scroll
		// together with the comment rows below.
		View headView = View.inflate(DeseDetailActivity.this, R.layout.corner_dese_detail_top_layout, null);
        mListView.addHeaderView(headView);
        mTitleView = (TextView) headView.findViewById(R.id.title);
        mLinkDescView = (TextView) headView.findViewById(R.id.view_h5);
        mLinkDescView.setOnClickListener(this);
        mFeelGridView = (GridView) headView.findViewById(R.id.gridView);
        
		View deseItemLayout = headView.findViewById(R.id.dese_item_layout);
		
		// Sets the item area's height to the screen width, so it shows as a square as wide as the
		// display.
		ViewGroup.LayoutParams params = deseItemLayout.getLayoutParams();
		params.height = getResources().getDisplayMetrics().widthPixels;
		deseItemLayout.setLayoutParams(params);
		
		mIconView = (WXNetworkImageView) deseItemLayout.findViewById(R.id.item_icon);
        mFriendTagView = (TextView) deseItemLayout.findViewById(R.id.friend_tag);
        mAudioIconView = (ViewFlipper) deseItemLayout.findViewById(R.id.audio_icon);
        mAudioIconView.setOnClickListener(this);
        mFeelCountView = (TextView) deseItemLayout.findViewById(R.id.quick_feed_count);


        View layout = findViewById(R.id.quick_feel_layout);
        mQuickFeelIcon = (WXNetworkImageView) findViewById(R.id.quick_feel_icon);
        mQuickFeelIcon.setEnable(true);
        mQuickFeelIcon.setDefaultImageResId(R.drawable.ds_empty_ico);
        layout.setOnClickListener(this);
        mCommentCountView = (TextView) deseItemLayout.findViewById(R.id.feed_count);
        mCommentCountView.setOnClickListener(this);
        mContentView = (TextView) deseItemLayout.findViewById(R.id.content);
        mGridLine = findViewById(R.id.grid_line);
        
        // Images for the post, avatars and feel icons all go through this loader, backed by a disk
        // cache under the image root path; a zero batch delay delivers each image as soon as it
        // arrives.
        RequestQueue mRequestQueue = Volley.newRequestQueue(IMChannel.getApplication());
        mImageLoader = new ImageLoader(mRequestQueue,DiskImageCache.findOrCreateCache(DeseDetailActivity.this,Constants.newImageRootPath));
        mImageLoader.setBatchedResponseDelay(0);
        // One player is shared by every playback on this screen; its completion callback resets
        // the audio icon.
        mPlayer = new ChattingPlayer();
        mPlayer.setOnCompletionListener(this);
        mCommentAdapter = new CommentAdapter();
        mListView.setAdapter(mCommentAdapter);
        mFeelAdapter = new FeelAdapter();
        mFeelGridView.setAdapter(mFeelAdapter);
        
        // Column count is the usable width divided by one button width, with the remainder
        // dropped: for example a 1080-pixel screen with 40 pixels of padding and 130-pixel buttons
        // gives 1040 / 130 = 8 columns.
        int gridWidth = (getResources().getDisplayMetrics().widthPixels- getResources().getDimensionPixelSize(R.dimen.setting_layout_padding));
        mFeelGridView.setNumColumns(gridWidth/getResources().getDimensionPixelSize(R.dimen.common_btn_width));
        mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		long dsId = getIntent().getLongExtra(EXTRA_DS_ID, 0);
        mAccount = WangXinApi.getInstance().getAccount();
        // Without a logged-in account nothing can be queried, so the screen closes before the
        // manager is built.
        if(mAccount==null){
        	finish();
        	return;
        }
        mEgoAccount = mAccount.getWXContext();
        mDeseManager = new DeseManagerImpl(mEgoAccount, this);
        loadDese(dsId);
        // Focus and keyboard are requested here, before the post has loaded.
        if("dese_comment".equals(getIntent().getStringExtra(EXTRA_DS_FROM))){
        	mCommentView.requestFocus();
        	mImm.showSoftInput(mCommentView,
					InputMethodManager.SHOW_FORCED);
        }
    
	}
	/**
	 * Shows the post and then its feels and comments, as the server gives them.
	 */
	private void loadDese(long dsId) {
		// The detail query must finish first, because the comment query takes the loaded post
		// object rather than its id. Both replies are moved onto the UI thread before touching
		// views or fields.
		mDeseManager.queryDeseDetail(dsId, true, new IWxCallback() {
			@Override
			public void onSuccess(final Object... result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mDese = (IDese) result[0];
						initDeseItem(mDese);
						mDeseManager.queryDeseComment(mDese, 1, new IWxCallback() {
							@Override
							public void onSuccess(final Object... comments) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Fresh lists replace any earlier ones, so a reload never
										// duplicates entries; each reaction goes to the feel list
										// if its type is TYPE_FEEL and to the comment list
										// otherwise.
										mFeelList = new ArrayList<IDsComment>();
										mCommentList = new ArrayList<IDsComment>();
										for (IDsComment comment : (List<IDsComment>) comments[0]) {
											(comment.getType() == IDsComment.TYPE_FEEL ? mFeelList : mCommentList).add(comment);
										}
										mFeelAdapter.notifyDataSetChanged();
										mCommentAdapter.notifyDataSetChanged();
										// The counters are refreshed only after both lists are
										// filled, so they can switch from the post's stored totals
										// to the list sizes.
										setCommentCountView();
										setFeelCountView();
									}
								});
							}

							@Override
							public void onProgress(int progress) {
							}

							@Override
							public void onError(int code, String info) {
							}
						});
					}
				});
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onError(int code, String info) {
			}
		});
	}

	/**
	 * The loaded post; null until the detail query returns, which is why every click branch that
	 * needs it checks for null first.
	 */
	private IDese mDese ;
	private TextView mTitleView;
	private TextView mLinkDescView;
	private GridView mFeelGridView ;
	private WXNetworkImageView mIconView;
	private TextView mFriendTagView;
	private ViewFlipper mAudioIconView;
	private TextView mFeelCountView;
	private WXNetworkImageView mQuickFeelIcon;
	private TextView mCommentCountView;
	private TextView mContentView;
	private ImageLoader mImageLoader;
	private ChattingPlayer mPlayer;
	private WwAsyncBaseAdapter mFeelAdapter;
	private WwAsyncBaseAdapter mCommentAdapter;
	private View mGridLine;
	private IDeseManager mDeseManager;
	private IWangXinAccount mAccount;
	private EgoAccount mEgoAccount;
	@Override
	public void onClick(View v) {
		// All click listeners set in onCreate end up here and are told apart by view id.
		switch(v.getId()){
		case R.id.title_back:
			// Leaving via the title bar sends the same local broadcast as the hardware back key in
			// onKeyDown, so the post list refreshes either way.
			Intent intentBroadcast = new Intent();
			intentBroadcast.setAction("com.alibaba.mobileim.deseListNeededRefreshNotTopAction");
			LocalBroadcastManager.getInstance(IMChannel.getApplication())
					.sendBroadcast(intentBroadcast);
			finish();
			break;
		case R.id.view_h5:
			// Opens the goods page when the post has an item id and that jump succeeds; with no
			// item id, or when the jump returns false, the post's plain link opens in a web view
			// instead.
			if(null!=mDese && (TextUtils.isEmpty(mDese.getItemId()) || !UITransGate.ToGoodsInfo(this, null, mDese.getItemId())) ){
				UITransGate.ToWebview(null, this, mDese.getLink());
			}
			break;
		case R.id.audio_icon:
			if (mDese == null) {
				return;
			}
			String url = mDese.getContent();
			// The audio icon toggles: a tap while playing only pauses, while a tap when idle
			// resets the icon and starts the post's content URL.
			if (mPlayer.isPlaying()) {
				stopPlay();
			} else {
				stopPlay();
				startPlay(url);
			}
			break;
		// Tapping the comment count is a shortcut to typing a comment.
		case R.id.feed_count:
			mCommentView.requestFocus();
			mImm.showSoftInput(mCommentView,
					InputMethodManager.SHOW_FORCED);
			break;
		case R.id.quick_feel_layout:
			if (mDese == null) {
				return;
			}
            // The feel icon this account already chose is looked up first under the key account
            // lid + "dese_self_comment" + post id; if none is stored, the icon of the post's own
            // feel id is tried next.
            String icon = PrefsTools.getStringPrefs(mContext,mAccount.getLid()+"dese_self_comment"+mDese.getDsId());
            if(TextUtils.isEmpty(icon)){
                IDsFeel dsfeel = mDeseManager.queryFeel(mDese.getFeelId());
                if(dsfeel!=null){
                	icon = dsfeel.getIcon();
                }
            }
			// A non-empty icon means a feel was already given, and then the tap does nothing, so
			// each account feels a post at most once from this screen.
			if(TextUtils.isEmpty(icon)){
			    //根据这个icon是否为空，判断是否有已经做过回馈
				PopupWindowTips popup = new PopupWindowTips(DeseDetailActivity.this);
				final List<DsFeel> feels = mDeseManager.queryAllFeel();
				List<String> iconList = new ArrayList<String>();
				for(DsFeel feel:feels){
					iconList.add(feel.getIcon());
				}
				// With no feels known locally, the manager is told to initialise and no popup is
				// shown; a later tap can then find the list.
				if(iconList.isEmpty()){
					mDeseManager.init();
					return;
				}
				String[] items = new String[iconList.size()];
				if(mDese!=null){
						popup.setItem(iconList.toArray(items), new PopupWindowTips.OnItemClickListener() {

							@Override
							public void onClick(final int position,View v) {
								// The popup position maps back to the same index in feels, because
								// iconList was built from it in order.
								final long feelId = feels.get(position).getFeelId();
								TBS.Adv.ctrlClicked(TAG,CT.Button,"QuickComment","type="+feelId);
								final String icon = feels.get(position).getIcon();
								if(mDeseManager!=null){
									 // Type 1 marks a feel reaction, sent with the feel id as its
									 // text; typed comments below use type 2.
									 mDeseManager.publishComment(mDese, 1, feelId+"", new IWxCallback() {
	
												@Override
												public void onSuccess(Object... result) {
													if (mFeelList != null) {
														mFeelList.add((IDsComment) result[0]);
													}
													mQuickFeelIcon.setImageUrl(icon,mImageLoader);
													mFeelGridView.setVisibility(View.VISIBLE);
													mGridLine.setVisibility(View.VISIBLE);
													mFeelAdapter.notifyDataSetChanged();
													mImm.hideSoftInputFromWindow(mCommentView.getWindowToken(), 0);
													setCommentCountView();
													setFeelCountView();
													// Storing the chosen icon under the per-account,
													// per-post key is what makes later taps and reloads
													// treat this post as already felt.
													PrefsTools.setStringPrefs(mContext,mAccount.getLid()+"dese_self_comment"+mDese.getDsId(), icon);
												}

												@Override
												public void onProgress(int arg0) {

												}

												@Override
												public void onError(int arg0,
														String arg1) {
													// A missing network is reported first, whatever the
													// code; code 1009 has its own message, codes 1008,
													// 1013, 1014 and 1015 show the server's own text,
													// and anything else gets a generic failure message.
													if(WangXinApi.getInstance().getNetWorkState().isNetWorkNull()){
														Toast.makeText(DeseDetailActivity.this, R.string.net_not_work_well, Toast.LENGTH_SHORT).show();
													}else if(arg0 == 1009){
														Toast.makeText(DeseDetailActivity.this, R.string.ds_had_feel_comment, Toast.LENGTH_SHORT).show();
													}else if(arg0 == 1008  
																	|| arg0 == 1013  
																	|| arg0 == 1014 
																	|| arg0 == 1015){
														Toast.makeText(DeseDetailActivity.this, arg1, Toast.LENGTH_SHORT).show();
													}else{
														Toast.makeText(DeseDetailActivity.this, R.string.ds_feel_comment_fail, Toast.LENGTH_SHORT).show();
													}
												}});
											
								}
							}});
						
						// Negative offsets move the popup left by the configured x offset and up
						// by the anchor's height plus the popup height, so it appears above the
						// tapped view.
						popup.showAsDropDown(v, -getResources().getDimensionPixelSize(R.dimen.popwindow_tips_xoff),
								-v.getHeight() - getResources().getDimensionPixelSize(R.dimen.popwindow_tips_height));
					}
				}
			break;
		case R.id.publish_text_view:
			if (mDese == null) {
				return;
			}
			// The send button stays disabled while a request is in flight, which blocks double
			// sending; it is enabled again on empty input, on success and on error.
			mPublishTextview.setEnabled(false);
			TBS.Adv.ctrlClicked(TAG, CT.Button, "Comment");
			if (TextUtils.isEmpty(mCommentView.getText().toString())) {
				Toast.makeText(DeseDetailActivity.this, R.string.ds_comment_empty, Toast.LENGTH_SHORT).show();
				mPublishTextview.setEnabled(true);
				break;
			}
			if(mDeseManager!=null){
				// The text is sent as typed; an empty box never gets here, but text of only spaces
				// does.
				mDeseManager.publishComment(mDese, 2, mCommentView.getText().toString(), new IWxCallback() {

					@Override
					public void onSuccess(Object... result) {
						TBS.Adv.ctrlClicked(TAG, CT.Button, "CommentSucces");
						mPublishTextview.setEnabled(true);
						// Before the comments have loaded there is no list; the loaded one holds it.
						if (mCommentList != null) {
							mCommentList.add((IDsComment) result[0]);
						}
						mCommentAdapter.notifyDataSetChanged();
						mCommentView.setText("");
						mImm.hideSoftInputFromWindow(mCommentView.getWindowToken(), 0);
						setCommentCountView();
						setFeelCountView();
					}

					@Override
					public void onProgress(int arg0) {

					}

					@Override
					public void onError(int arg0, String arg1) {
						mPublishTextview.setEnabled(true);
						// Same error order as for feels, except that there is no special case for
						// code 1009.
						if(WangXinApi.getInstance().getNetWorkState().isNetWorkNull()){
							Toast.makeText(DeseDetailActivity.this, R.string.net_not_work_well, Toast.LENGTH_SHORT).show();
						}else if(arg0 == 1008  
								|| arg0 == 1013  
								|| arg0 == 1014 
								|| arg0 == 1015){
							Toast.makeText(DeseDetailActivity.this, arg1, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(DeseDetailActivity.this, R.string.ds_comment_fail, Toast.LENGTH_SHORT).show();
						}
					}});
				// Scrolls to the last row as counted now, before the server replies, so the new
				// comment is not yet included.
				mListView.setSelection(mListView.getCount()-1);
			}
			break;
		}
	}

	/**
	 * Returns whether audio was actually playing before the call, and always resets the icon to
	 * child 3, the same idle frame used on completion and when the post loads.
	 */
	private boolean stopPlay() {
		mAudioIconView.stopFlipping();
		mAudioIconView.setDisplayedChild(3);
		boolean isPlaying = false;
		if (mPlayer != null && mPlayer.isPlaying()) {
			isPlaying = true;
			mPlayer.pause();
		}
		return isPlaying;
	}

	/**
	 * Plays only from the local cache: the file name is the MD5-based name of the URL under the
	 * audio root, the same URL that initDeseItem hands to AsyncLoadAudioTask to fetch.
	 */
	private void startPlay(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		mAudioIconView.startFlipping();
		StringBuilder builder = new StringBuilder();
		builder.append(Constants.audioRootPath);
		builder.append(File.separator);
		builder.append(WXUtil.getMD5FileName(url));
		File file = new File(builder.toString());
		// If the cached file is not there yet, nothing is played.
		if (file != null && file.exists()) {
			if (mPlayer != null) {
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
				}
				mPlayer.play(file.getAbsolutePath());
			}
		} 
	}

	/**
	 * Fills the square item area and the header from the loaded post; it reads mDese directly for
	 * the preference key, so it must run after mDese has been set.
	 */
	private void initDeseItem(IDese dese) {
		mFriendTagView.setText(dese.getRelation());
		mIconView.setEnable(true);
		mIconView.setImageUrl(dese.getPoster(),mImageLoader);
		mIconView.setDefaultImageResId(R.drawable.ds_empty_ico);
		String title = dese.getTitle();
        if (TextUtils.isEmpty(title) ) {
            mTitleView.setVisibility(View.GONE);
        }else {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(title);
        }
		// The link row is hidden when there is no link or when the link is only the fixed
		// item-page prefix with an empty id; otherwise the link description replaces the label
		// text when one is given.
		if (TextUtils.isEmpty(dese.getLink()) 
				|| "http://detail.taobao.com/item.htm?id=".equals(dese.getLink())){
			mLinkDescView.setVisibility(View.GONE);
		}else if(!TextUtils.isEmpty(dese.getLinkDesc())){
			mLinkDescView.setText(dese.getLinkDesc());
		}

        setCommentCountView();
        setFeelCountView();

        String icon = PrefsTools.getStringPrefs(mContext,mAccount.getLid()+"dese_self_comment"+mDese.getDsId());
        if(TextUtils.isEmpty(icon)){
            IDsFeel dsfeel = mDeseManager.queryFeel(dese.getFeelId());
            if(dsfeel!=null){
                icon = dsfeel.getIcon();
            }
        }
		// With no known feel of its own, the quick-feel button shows a face icon as both default
		// and error image, and the empty URL makes the loader show that default.
		if(!TextUtils.isEmpty(icon)){
			mQuickFeelIcon.setImageUrl(icon,mImageLoader);
		}else{
			mQuickFeelIcon.setDefaultImageResId(R.drawable.ds_ico_face);
			mQuickFeelIcon.setErrorImageResId(R.drawable.ds_ico_face);
			mQuickFeelIcon.setImageUrl("",mImageLoader);
		}
		// Only the type "text" shows content as text; every other type treats the content as an
		// audio URL, keeps it as the icon's tag and starts downloading it ahead of playback.
		if ("text".equals(dese.getType())) {
			mAudioIconView.setVisibility(View.GONE);
			mContentView.setText(dese.getContent());
			mContentView.setVisibility(View.VISIBLE);
		} else {
			mAudioIconView.setVisibility(View.VISIBLE);
			mAudioIconView.setTag(dese.getContent());
			mContentView.setVisibility(View.GONE);
			mAudioIconView.setDisplayedChild(3);
			// Skips the download when another task is already loading the same path; if the
			// executor refuses the task, the failure is only logged and playback will find no
			// file.
			if (!TextUtils.isEmpty(dese.getContent()) && !AsyncLoadAudioTask.isPathInLoading(dese.getContent())) {
					try {
						new AsyncLoadAudioTask(null).execute(dese.getContent());
					} catch (RejectedExecutionException e) {
						WxLog.w(TAG, e);
					}
			}
		}
	}

	/**
	 * Called by the shared player when a clip ends, returning the icon to its idle frame.
	 */
	@Override
	public void onCompletion(MediaPlayer arg0) {
		mAudioIconView.stopFlipping();
		mAudioIconView.setDisplayedChild(3);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key sends the refresh broadcast; the key is still passed on, so the
		// default back handling closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intentBroadcast = new Intent();
            intentBroadcast.setAction("com.alibaba.mobileim.deseListNeededRefreshNotTopAction");
            LocalBroadcastManager.getInstance(IMChannel.getApplication())
                    .sendBroadcast(intentBroadcast);
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onPause() {
		// Any playing audio is paused when the screen leaves the foreground.
		stopPlay();
		super.onPause();
		
	}
	/**
	 * Backs the ListView rows; positions here are list indices, which do not include the header
	 * view added in onCreate.
	 */
	private class CommentAdapter extends WwAsyncBaseAdapter{
		@Override
		public int getCount() {
			return mCommentList==null?0:mCommentList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCommentList==null?null:mCommentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mCommentList==null?0:mCommentList.get(position).getCommentId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommentViewHolder holder = null;
			if(convertView ==null){
				holder = new CommentViewHolder();
				convertView = View.inflate(DeseDetailActivity.this, R.layout.corner_dese_comment_item, null);
				holder.headView = (WXNetworkImageView) convertView.findViewById(R.id.head);
				holder.headView.setEnable(true);
				holder.contentView = (TextView) convertView.findViewById(R.id.content);
				holder.timeView = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			}else{
				holder = (CommentViewHolder) convertView.getTag();
			}
			IDsComment comment = mCommentList.get(position);
			holder.headView.setDefaultImageResId(R.drawable.head_default);
			if(comment.getAvatar()!=null && !TextUtils.isEmpty(comment.getAvatar().getIcon())){
                String iconUrl = comment.getAvatar().getIcon();
                // Every whitespace character in the avatar URL is replaced with %20 so the URL can
                // be requested; with no avatar the default head image stays.
                iconUrl = iconUrl.replaceAll("\\s","%20");
                holder.headView.setImageUrl(iconUrl,mImageLoader);
            }
			holder.contentView.setText(comment.getContent());
			long lastModify = comment.getLastModified();
			// The time line combines the 1-based row number with the age of the comment, measured
			// against the server clock instead of the phone clock.
			holder.timeView.setText(String.format(getResources().getString(R.string.ds_time_info),position+1,Util.getDiffTime(lastModify,mEgoAccount.getServerTime())));
			return convertView;
		}

		@Override
		public void loadAsyncTask() {
			
		}
		private class CommentViewHolder{
			public WXNetworkImageView headView;
			public TextView contentView;
			public TextView timeView;
		}
	}
	/**
	 * Backs the feel grid in the header, one cell per feel reaction showing who reacted and with
	 * which icon.
	 */
	private class FeelAdapter extends WwAsyncBaseAdapter{
		@Override
		public int getCount() {
			return mFeelList==null?0:mFeelList.size();
		}
		@Override
		public Object getItem(int position) {
			return mFeelList==null?null:mFeelList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return mFeelList==null?0:mFeelList.get(position).getCommentId();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FeelViewHolder holder = null;
			if(convertView ==null){
				holder = new FeelViewHolder();
				convertView = View.inflate(DeseDetailActivity.this, R.layout.corner_ds_feel_head, null);
				holder.headView = (WXNetworkImageView) convertView.findViewById(R.id.head);
				holder.headView.setEnable(true);
				holder.headView.setDefaultImageResId(R.drawable.head_default);
				holder.feelView = (WXNetworkImageView) convertView.findViewById(R.id.feel);
				holder.feelView.setEnable(true);
				holder.feelView.setDefaultImageResId(R.drawable.head_default);
				int size = getResources().getDimensionPixelSize(R.dimen.common_head_size);
				// Each cell is fixed to a square of the common head size, so the column count
				// computed in onCreate matches the cells.
				convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
				convertView.setTag(holder);
			}else{
				holder = (FeelViewHolder) convertView.getTag();
			}
			IDsComment comment = mFeelList.get(position);
			if(comment.getAvatar()!=null && !TextUtils.isEmpty(comment.getAvatar().getIcon())){
	                String iconUrl = comment.getAvatar().getIcon();
	                iconUrl = iconUrl.replaceAll("\\s","%20");
	                holder.headView.setImageUrl(iconUrl,mImageLoader);
	        }
			// The feel icon is only set when the reaction carries a feel with a non-empty icon;
			// otherwise the cell keeps the default image set when it was created.
			if(comment.getFeel()!=null && !TextUtils.isEmpty(comment.getFeel().getIcon())){
				holder.feelView.setImageUrl(comment.getFeel().getIcon(),mImageLoader);
			}
			return convertView;
		}

		@Override
		public void loadAsyncTask() {
			
		}
		private class FeelViewHolder{
			public WXNetworkImageView headView;
			public WXNetworkImageView feelView;
		}
	}
    /**
     * Shows the list size once feels are loaded and non-empty, and the post's stored total
     * otherwise: a post stored with 5 feels shows 5 before loading, and a loaded list of 6 shows
     * 6.
     */
    private void setFeelCountView(){
        if(mFeelList==null || mFeelList.isEmpty()){
            mFeelCountView.setText(String.valueOf(mDese.getFeelCount()));
        }else{
            mFeelCountView.setText(String.valueOf(mFeelList.size()));
        }
    }
    /**
     * Same rule for comments: an empty or unloaded list falls back to the post's stored comment
     * count, and a non-empty list shows its own size.
     */
    private void setCommentCountView(){
        if(mCommentList==null || mCommentList.isEmpty()){
        	mCommentCountView.setText(String.valueOf(mDese.getCommentCount()));
        }else{
        	mCommentCountView.setText(String.valueOf(mCommentList.size()));
        }
    }

}
