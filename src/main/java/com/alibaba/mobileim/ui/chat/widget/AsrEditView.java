/*
 * Turns speech-recognition text into an editable grid with one character per cell, where the user
 * taps to place a cursor, drags to select, and types or deletes through the soft keyboard.
 * showEditView must run first: it appends the recognized text to mResult, lazily inflates the
 * views and adapter, and asks the server for candidate replacements. Touches in GridAdapter set
 * the half-open range mSelectedStart..mSelectedEnd and mark cells in checkedMap. The hidden
 * EditText and DEL key events then splice mResult through replaceText or onKey. The clear and send
 * buttons, or hideAsrView, hand the final text to IAsrRecordView and reset this state.
 */
package com.alibaba.mobileim.ui.chat.widget;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 语音识别键盘
 *
 */
public class AsrEditView implements TextWatcher, View.OnClickListener, View.OnKeyListener {
	private Context mContext;
	private View mContentView;
	/**
	 * Obtained only in showEditView, so methods that use it assume that call has happened.
	 */
	private InputMethodManager mImm;
	
	//相关布局和视图
	private View mAsrEditLayout;
	private View mAsrEditView;
	private GridAdapter mAdapter;
	private GridView mGridView;
	/**
	 * Never shows text itself: it only receives keyboard input, which afterTextChanged moves into
	 * mResult, and DEL keys, which onKey handles.
	 */
	private EditText mFakeEditText;
	private View mGalleryLayout;
	private ViewGroup mGallery;
	
	private Animation mInAni;
	private Animation mOutAni;
	/**
	 * Blinking cursor animation, shared by whichever cell currently shows the cursor.
	 */
	private Animation mAni;
	
	/**
	 * Created with the no-argument constructor, so posted work runs on the thread that built this
	 * object, which the network callback and delayed actions rely on.
	 */
	private Handler handler = new Handler();
	
	/**
	 * The grid is 7 columns wide and padded to at least 4 rows.
	 */
	private static final int GRID_HORIZON_NUM = 7;
	private static final int GRID_VERTICAL_NUM = 4;
	/**
	 * Delay that lets the soft keyboard close before the panel is cleared or hidden.
	 */
	private static final long HIDE_KEYBOARD_DELAY = 150;
	
	/**
	 * The whole editable text; the grid, the selection indexes and the candidate lookups all refer
	 * to it.
	 */
	private String mResult = "";
	
	/**
	 * One string per grid cell: a character of mResult, or an empty string for padding cells.
	 */
	private final List<String>mContent = new ArrayList<String>();
	/**
	 * Grid positions currently marked as selected; getView renders them disabled, and an empty map
	 * means no multi-character selection.
	 */
	private SparseBooleanArray checkedMap = new SparseBooleanArray();
	/**
	 * Maps a substring of mResult to alternative texts returned by the server.
	 */
	private Map<String, List<String>>mCandidateMap;
	
	/**
	 * mSelectedStart and mSelectedEnd are a half-open range into mResult; equal values mean a
	 * cursor with no selection, and -1 means no cursor, so typing and DEL then change nothing.
	 */
	private int mSelectedStart = -1;
	private int mSelectedEnd = -1;
	
	private IAsrRecordView mAsrRecordView;
	private List<String>mGalleryList;
	private String pageName;
	
	/**
	 * Only stores references; no view is looked up or inflated until showEditView.
	 */
	public AsrEditView(Context context, View contentView, IAsrRecordView view,String pageName){
		this.mContext = context;
		this.mContentView = contentView;
		this.mAsrRecordView = view;
		this.pageName = pageName;
	}
	
	/**
	 * Does nothing before showEditView has created the edit field.
	 */
	public void hideKeyBoard(){
		if(mFakeEditText!=null)
			mImm.hideSoftInputFromWindow(mFakeEditText.getWindowToken(), 0);
	}

	/**
	 * Only acts while the panel is visible. mOutAni's end listener then calls onHideAsrView, so
	 * that callback arrives after the hide animation rather than here.
	 */
	public void hideAsrView(){
		if (mAsrEditView != null && mAsrEditView.getVisibility() == View.VISIBLE) {
			mAsrEditView.setVisibility(View.GONE);
			mAsrEditView.startAnimation(mOutAni);
			mAsrRecordView.onAppendText(mResult);
			mResult = "";
			clearSelected();
		}
	}
	
	/**
	 * New text is appended, so repeated recognition results accumulate until the panel is hidden.
	 */
	public void showEditView(String result){
		mResult = mResult + result;
		// First call only: inflates the stub and wires listeners, animations and the adapter, so
		// later calls reuse them.
		if(mAsrEditLayout==null){
			ViewStub viewStub = (ViewStub) mContentView.findViewById(R.id.asr_edit_stub);
			mAsrEditLayout = viewStub.inflate();
			mAsrEditView = mAsrEditLayout.findViewById(R.id.asr_edit_view);
			mAsrEditView.setOnClickListener(this);
			mAsrEditView.findViewById(R.id.asr_clear_btn).setOnClickListener(this);
			mAsrEditView.findViewById(R.id.asr_send_btn).setOnClickListener(this);
			mCandidateMap = new HashMap<String,List<String>>();
			mGalleryList = new ArrayList<String>();
			mGalleryLayout = mAsrEditView.findViewById(R.id.candidate_scroll);
			mGallery = (ViewGroup) mGalleryLayout.findViewById(R.id.candidate);
			if(mInAni==null){
				mInAni = AnimationUtils.loadAnimation(mContext, R.anim.asr_btn_show);
				mInAni.setFillAfter(true);
			}
			if(mOutAni==null){
				mOutAni = AnimationUtils.loadAnimation(mContext, R.anim.asr_btn_hide);
				mOutAni.setFillAfter(true);
				mOutAni.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								mAsrRecordView.onHideAsrView();
							}
						});
					}
				});
			}
			// The grid and the hidden edit field are looked up from the outer content view, not
			// from the inflated panel.
			mGridView = (GridView) mContentView.findViewById(R.id.asr_edit_grid);
			mFakeEditText = (EditText) mContentView.findViewById(R.id.editText);
			mFakeEditText.addTextChangedListener(this);
			mFakeEditText.setOnKeyListener(this);
			
			mAdapter = new GridAdapter();
			mGridView.setAdapter(mAdapter);
			
			mAni = new AlphaAnimation(0.1f, 1);
			mAni.setDuration(500);
			mAni.setRepeatMode(AlphaAnimation.REVERSE);
			mAni.setRepeatCount(AlphaAnimation.INFINITE);
			
			mImm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		// Candidates are requested again for the full text on every call, replacing the previous
		// map.
		initCandidate(mResult);
		
		// Plays the show animation only when the panel is actually hidden, so repeated results do
		// not restart it.
		if(mAsrEditView.getVisibility()==View.GONE){
			mAsrEditLayout.setVisibility(View.VISIBLE);
			mAsrEditView.setVisibility(View.VISIBLE);
			mAsrEditView.startAnimation(mInAni);
		}
		mAdapter.setText(mResult);
		// Posted so the grid scrolls to the last character after it has laid out the new cells.
		mGridView.post(new Runnable() {
			@Override
			public void run() {
				mGridView.setSelection(mResult.length()-1);
			}
		});
	}
	
	private class ViewHolder{
		TextView textView;
		View cursor;
	}
	/**
	 * Adapter and touch handler for the character cells. Each cell's TextView carries its adapter
	 * position as a tag, and the touch code maps finger positions back to indexes in mResult.
	 */
	private class GridAdapter extends BaseAdapter implements View.OnTouchListener{
		/**
		 * Geometry of the touch that started the current gesture; -1 means no gesture is active.
		 * These fields are reset after a long press or when the finger lifts.
		 */
		private int mMotionStartPosition = -1;
		private int mMotionStartLeft = -1;
		private int mMotionStartRight = -1;
		private float mMotionStartX = -1;
		/**
		 * Runs when a press is held for the long-press timeout without dragging to another cell.
		 * It drops any single-character selection and places a cursor instead.
		 */
		Runnable checkLongPressed = new Runnable() {
			public void run() {
				// Left half of the cell puts the cursor before the character, right half after it;
				// for example, with a 60 px cell, x = 20 gives the cursor before the character and
				// x = 40 after it.
				if(mMotionStartX<(mMotionStartRight-mMotionStartLeft)/2){
					mSelectedEnd = mMotionStartPosition;
					mSelectedStart = mMotionStartPosition;
				}else{
					mSelectedEnd = mMotionStartPosition+1;
					mSelectedStart = mMotionStartPosition+1;
				}
				checkedMap.clear();
				notifyDataSetChanged();
				mMotionStartLeft = -1;
				mMotionStartRight = -1;
				mMotionStartPosition = -1;
				mMotionStartX = -1;
			}
		};
		
		protected GridAdapter() {
		}

		
		@Override
		public int getCount() {
			return mContent.size();
		}

		@Override
		public Object getItem(int position) {
			return mContent.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView = View.inflate(mContext, R.layout.chatting_detail_asr_edit_item, null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.textView);
				holder.cursor = convertView.findViewById(R.id.cursor);
				holder.textView.setOnTouchListener(this);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textView.setText(mContent.get(position));
			holder.textView.setTag(position);
			
			if(checkedMap.get(position)){
				convertView.setEnabled(false);
			}else{
				if(mSelectedEnd==(position+1)){
					holder.cursor.startAnimation(mAni);
					holder.cursor.setVisibility(View.VISIBLE);
				}else{
					holder.cursor.clearAnimation();
					holder.cursor.setVisibility(View.GONE);
				}
				convertView.setEnabled(true);
			}
			return convertView;
		}
		

		/**
		 * Pads the cell list so the grid fills whole rows. For example, 5 characters become 28
		 * cells, 30 characters become 35 (30 % 7 = 2, so 5 empty cells are added), and exactly 28
		 * stay at 28.
		 */
		protected void setText(String result){
			mContent.clear();
			if(!TextUtils.isEmpty(result)){
				int count = result.length();
				for(int index = 0;index<count;index++){
					mContent.add(String.valueOf(result.charAt(index)));
				}
			}
			
			if(mContent.size()<GRID_HORIZON_NUM*GRID_VERTICAL_NUM){
				for(int index = mContent.size();index<GRID_HORIZON_NUM*GRID_VERTICAL_NUM;index++){
					mContent.add("");
				}
			}else if(mContent.size()%GRID_HORIZON_NUM!=0){
				for(int index = mContent.size(),maxIndex = index+GRID_HORIZON_NUM-mContent.size()%GRID_HORIZON_NUM;index<maxIndex;index++){
					mContent.add("");
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * Width of the edge zones in a cell: touches this close to either edge place a cursor,
		 * while touches in between select the character.
		 */
		private final int mEditX = mContext.getResources().getDimensionPixelSize(R.dimen.column_up_unit_margin);
		/**
		 * Disables the child view that shows an adapter position. When the grid is scrolled, child
		 * index position holds item position + first visible, so that difference is used to find
		 * the right child; for example, with first visible 7 and position 10, child 10 shows item
		 * 17 and child 3 shows item 10.
		 */
		private void setViewSelected(int position) {
			View tmpView = mGridView.getChildAt(position);
			if (tmpView == null)
				tmpView = mGridView.getChildAt(position - mGridView.getFirstVisiblePosition());
			if (tmpView != null) {
				ViewHolder holder = (ViewHolder) tmpView.getTag();
				if (holder != null) {
					Integer pos = (Integer) holder.textView.getTag();
					if (pos != null) {
						if (pos == position)
							tmpView.setEnabled(false);
						else {
							View reversePositionView = mGridView
									.getChildAt(position - (pos - position));
							if (reversePositionView != null) {
								reversePositionView.setEnabled(false);
							}
						}
					}
				}
			}

		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Always returns false, so the event is never reported as consumed here. Coordinates
			// come from the touched TextView, so x is relative to the pressed cell.
			switch (v.getId()) {
			case R.id.textView:
				if (event == null || !(v.getTag() instanceof Integer))
					break;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int position = (Integer) v.getTag();
					// Only cells that hold a character start a gesture; a press on a padding cell
					// clears the selection instead.
					if (position < mResult.length()) {
						mMotionStartPosition = position;
						mMotionStartLeft = ((View) v.getParent()).getLeft();
						mMotionStartRight = ((View) v.getParent()).getRight();
						mMotionStartX = event.getX();
						checkedMap.clear();
						// A press in the middle zone selects that one character at once and clears
						// the cursor and disabled state of every visible cell before highlighting
						// it.
						if (event.getX() > mEditX && event.getX() < (mMotionStartRight - mMotionStartLeft - mEditX)) {
							checkedMap.put(mMotionStartPosition, true);
							mSelectedEnd = mMotionStartPosition + 1;
							mSelectedStart = mMotionStartPosition;
							int start = mGridView.getFirstVisiblePosition();
							int end = mGridView.getLastVisiblePosition();
							for (int index = start; index <= end; index++) {
								View tmpView = mGridView.getChildAt(index - start);
								if (tmpView != null) {
									tmpView.setEnabled(true);
									ViewHolder holder = (ViewHolder) tmpView.getTag();
									if (holder != null) {
										holder.cursor.clearAnimation();
										holder.cursor.setVisibility(View.GONE);
									}
								}
							}
							setViewSelected(position);
						}
						// Scheduled on every press; dragging to another cell or lifting the finger
						// cancels it.
						handler.postDelayed(checkLongPressed, ViewConfiguration.getLongPressTimeout());
					} else {
						clearSelected();
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// A drag only extends a selection when a press started on a character and some
					// selection or cursor exists.
					if (mMotionStartPosition >= 0 && mSelectedStart >= 0) {
						float actionX = event.getX();
						int nextSelectedStart = mMotionStartPosition;
						if (actionX > (mMotionStartRight - mMotionStartLeft)) {
							// Limits a rightward drag to the touched row. For a 60 px cell whose
							// left edge is at 120, maxX = 60 * 7 - 120 = 300; x = 299 gives 4
							// cells, which reaches column 6.
							float maxX = (mMotionStartRight - mMotionStartLeft) * GRID_HORIZON_NUM - mMotionStartLeft;
							if (actionX >= maxX) {
								actionX = maxX - 1;
							}
							nextSelectedStart = (int) (actionX / (mMotionStartRight - mMotionStartLeft))
									+ mMotionStartPosition;
						} else if (actionX < 0) {
							if (actionX <= (mGridView.getLeft() - mMotionStartLeft)) {
								actionX = mGridView.getLeft() - mMotionStartLeft + 1;
							}
							// The cast truncates toward zero, so x = -10 with a 60 px cell gives
							// one cell left and x = -70 gives two. The result never goes below 0.
							nextSelectedStart = (int) (actionX / (mMotionStartRight - mMotionStartLeft))
									+ mMotionStartPosition - 1;
							if (nextSelectedStart < 0)
								nextSelectedStart = 0;
						}

						// Stops at padding cells and at cells already marked; marks are only added
						// during a drag, never removed.
						if (nextSelectedStart != mMotionStartPosition && nextSelectedStart != mSelectedStart) {
							if (nextSelectedStart >= mResult.length())
								break;
							if (checkedMap.get(nextSelectedStart))
								break;
							handler.removeCallbacks(checkLongPressed);
							if (nextSelectedStart > mMotionStartPosition) {
								if (nextSelectedStart > mResult.length()) {
									nextSelectedStart = mResult.length();
								}
								mSelectedEnd = nextSelectedStart + 1;
								mSelectedStart = mMotionStartPosition;
								for (int index = mMotionStartPosition; index <= nextSelectedStart; index++) {
									setViewSelected(index);
									checkedMap.put(index, true);
								}

							} else if (nextSelectedStart < mMotionStartPosition) {
								mSelectedStart = nextSelectedStart;
								mSelectedEnd = mMotionStartPosition + 1;
								for (int index = nextSelectedStart; index <= mMotionStartPosition; index++) {
									setViewSelected(index);
									checkedMap.put(index, true);
								}
							}
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {

					// A short tap with no selection places a cursor only if it started near the
					// left edge or ended near the right edge; a tap elsewhere leaves the range
					// unchanged.
					if (checkedMap.size() == 0 && mMotionStartPosition >= 0) {
						if (mMotionStartX < mEditX) {
							mSelectedEnd = mMotionStartPosition;
							mSelectedStart = mMotionStartPosition;
						} else if (event.getX() > (mMotionStartRight - mMotionStartLeft - mEditX)) {
							mSelectedEnd = mMotionStartPosition + 1;
							mSelectedStart = mMotionStartPosition + 1;
						}
					} else {
						// With a valid range, the selected substring is looked up in the candidate
						// map, and the candidate strip is shown only when alternatives exist.
						if (checkedMap.size() > 0 && mSelectedStart >= 0 && mSelectedEnd > mSelectedStart
								&& mSelectedEnd <= mResult.length()) {
							mGalleryList.clear();
							String selectedString = mResult.substring(mSelectedStart, mSelectedEnd);
							List<String> list = mCandidateMap.get(selectedString);
							if (list != null && list.size() > 0) {
								mGalleryList.addAll(list);
								mGalleryLayout.setVisibility(View.VISIBLE);
								
								TBS.Adv.ctrlClicked(pageName, CT.Button,"ShowAssociate", "sentence="+mResult,"selectedText=" + selectedString);
							} else {
								mGalleryLayout.setVisibility(View.GONE);
							}
							initCandidateView(selectedString);
							
							if(checkedMap.size() == 1)
								TBS.Adv.ctrlClicked(pageName, CT.Button,"Choice","sentence="+mResult,"selectedText=" + selectedString);
							else if(checkedMap.size() > 1)
								TBS.Adv.ctrlClicked(pageName, CT.Button,"MultiChoice", "sentence="+mResult,"selectedText=" + selectedString);
						}
					}
					// Focusing the hidden field and raising the keyboard is what lets the next
					// keystroke replace the selection or insert at the cursor.
					mFakeEditText.requestFocus();
					mImm.showSoftInput(mFakeEditText, 0);
					handler.removeCallbacks(checkLongPressed);
					notifyDataSetChanged();
					mMotionStartLeft = -1;
					mMotionStartRight = -1;
					mMotionStartPosition = -1;
					mMotionStartX = -1;
					mAsrRecordView.onTextEdit();
				}
				break;
			default:
				break;
			}
			return false;
		}
		
	}

	@Override
	public void onClick(View v) {
		// A tap on the panel background drops any selection and cursor.
		switch (v.getId()) {
		case R.id.asr_edit_view:
			clearSelected();
			break;
		case R.id.asr_clear_btn:
			TBS.Adv.ctrlClicked(pageName, CT.Button,"VoiceToWordRemove");
			hideKeyBoard();
			// Both buttons hide the keyboard first and act after the delay. Because mResult is
			// emptied before hideAsrView runs, onAppendText then receives an empty string.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mAsrRecordView.onClearText();
					mResult = "";
					mAdapter.setText(mResult);
					hideAsrView();
				}
			}, HIDE_KEYBOARD_DELAY);
			break;
		case R.id.asr_send_btn:
			TBS.Adv.ctrlClicked(pageName, CT.Button,"VoiceToWordSend");
			hideKeyBoard();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mAsrRecordView.onSendText(mResult);
					mResult = "";
					mAdapter.setText(mResult);
					hideAsrView();
				}
			}, HIDE_KEYBOARD_DELAY);
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Drains any typed text out of the hidden field. Clearing the field fires this method again
	 * with empty text, which the length check skips.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if(s.length()>0){
			checkedMap.clear();
			mFakeEditText.setText("");
			replaceText(s.toString());
			// The cursor moves past the inserted text; for example, with "abcde" and range 1..3,
			// typing "X" gives "aXde" with the cursor at 2.
			mSelectedEnd= mSelectedStart += s.length();
		}
	}
	
	/**
	 * Does nothing without a valid cursor. It splices when the range ends inside the text,
	 * replaces the tail when only the start is inside, and appends otherwise; for example, "abcde"
	 * with range 1..3 and "XY" becomes "aXYde".
	 */
	private void replaceText(String result) {
		if(mSelectedStart<0 || mSelectedEnd<mSelectedStart)
			return;
		if(mSelectedEnd<mResult.length()){
			mResult = mResult.substring(0, mSelectedStart) + result + mResult.substring(mSelectedEnd);
		}else if(mSelectedStart<mResult.length()){
			mResult = mResult.substring(0, mSelectedStart) + result;
		}else{
			mResult = mResult + result;
		}
		mAdapter.setText(mResult);
	}
	
	/**
	 * Results with anything other than exactly one element, and errors, are ignored, which leaves
	 * the map empty.
	 */
	private void initCandidate(String result){
		mCandidateMap.clear();
		analysisText(result, new IWxCallback() {
			
			@Override
			public void onSuccess(final Object... result) {
				if(result == null || result.length!=1)
					return;
				// The map is filled on the handler's thread, which is the same thread the touch
				// code reads it from.
				handler.post(new Runnable() {
					@Override
					public void run() {
						mCandidateMap.putAll((Map<String, List<String>>)result[0]);
					}
				});
			}
			
			@Override
			public void onProgress(int progress) {}
			
			@Override
			public void onError(int errCode, String description) {}
		});
	}

	/**
	 * 分析向服务端获取结果
	 * 
	 * @param callback 回调函数
	 */
	public void analysisText(String requestContent, IWxCallback callback) {
		 // Sends the text with the account context and the server time.
		 SocketChannel.getInstance().getASRTextAnalysis(WangXinApi.getInstance().getAccount().getWXContext(),
				 callback, requestContent, WangXinApi.getInstance().getAccount().getServerTime(),10);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Acts on key release only. A selection is deleted as a whole, and a bare cursor deletes
		// the character before it.
		if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction()==KeyEvent.ACTION_UP) {
			if(mSelectedEnd>mSelectedStart){
				mResult = mResult.substring(0, mSelectedStart)+mResult.substring(mSelectedEnd);
				mSelectedEnd = mSelectedStart;
				
			}else if(mSelectedStart>0 && mSelectedStart<=mResult.length() && mSelectedEnd<=mResult.length()){
				// For example, "abc" with the cursor at 2 becomes "ac" with the cursor at 1.
				mResult = mResult.substring(0, mSelectedStart-1)+mResult.substring(mSelectedEnd);
				mSelectedStart -= 1;
				mSelectedEnd = mSelectedStart;
			}
			mAdapter.setText(mResult);
			checkedMap.clear();
			mGalleryLayout.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			// Emptying the text clears and closes the panel once the keyboard has had time to
			// hide.
			if(mResult.length()==0){
				handler.post(new Runnable() {
					@Override
					public void run() {
						hideKeyBoard();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mAsrRecordView.onClearText();
								hideAsrView();
							}
						}, HIDE_KEYBOARD_DELAY);
					}
				});
			}
        }
        return false;
	}

	/**
	 * Assumes showEditView has run, since the gallery and adapter are created there.
	 */
	private void clearSelected(){
		mSelectedEnd = -1;
		mSelectedStart = -1;
		checkedMap.clear();
		mGalleryLayout.setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * Builds one view per candidate. Clicking a candidate replaces the current selection with it
	 * and moves the cursor past it; subString is kept only for the statistics event.
	 */
	private void initCandidateView(final String subString) {
		mGallery.removeAllViews();
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		for (int i = 0, count = mGalleryList.size(); i < count; i++) {
			View view = View.inflate(mContext, R.layout.chatting_detail_asr_candidate_item, null);
			((TextView) view.findViewById(R.id.textView)).setText(mGalleryList.get(i));
			final int position = i;
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String selectedString = mGalleryList.get(position);
					checkedMap.clear();
					replaceText(selectedString);
					mSelectedEnd = mSelectedStart += selectedString.length();
					mGalleryLayout.setVisibility(View.GONE);
					
					TBS.Adv.ctrlClicked(pageName, CT.Button,"Associate", "sentence="+mResult,"selectedText=" + subString,"selectedCandidate="+selectedString);
				}
			});

			mGallery.addView(view, lp);
		}
	}
}
