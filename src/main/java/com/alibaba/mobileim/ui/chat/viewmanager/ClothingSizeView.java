/*
 * Shows a full-screen popup for entering body and garment sizes, prefilled from an
 * ITradeClothingSize, and reports the entered values to an IClothingSizeSetListener.
 * showClothingSizeView builds the layout once, fills the fields, orders the sections by type, and
 * calls showMenu to open the window, darken the cover and raise the keyboard. Text changes keep
 * the save button enabled only while the type's required fields are filled. Save validates the
 * input, builds a TradeClothingSize, hands it to the listener and dismisses the window. Dismissal
 * fades the cover out again, using the same main-thread handler that runs both fades.
 */
package com.alibaba.mobileim.ui.chat.viewmanager;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.trade.ITradeClothingSize;
import com.alibaba.mobileim.gingko.model.trade.TradeClothingSize;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

/**
 * <p>Title: ClothingSizeView.java</p>
 *
 * <p>Description:衣服尺寸录入界面 </p>
 *
 */
public class ClothingSizeView implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    private static final String TAG = "ClothingSizeView";
    private Activity mContext;
    private View mClothingSizeView;
    private View mCover;
    /**
     * Main-looper handler that posts the delayed focus and keyboard steps and each 10 ms tick of
     * the cover fades.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private EditText mClothingHeight;
    private EditText mClothingWeight;
    private EditText mClothesBust;
    private EditText mClothesShoulder;
    private TextView mPantsHipsUnit;
    private TextView mPantsWaistlineUnit;
    private EditText mPantsHips;
    private EditText mPantsWaistline;
    private EditText mSneakerSize;
    private EditText mLeatherSize;
    private LinearLayout mContentView;
    private View mBasicView;
    private View mClothesView;
    private View mPantsView;
    private View mSneakerView;
    private View mLeatherView;
    private View mClothingHintView;
    private View mConfirmView;
    private CheckBox mClothingSizeMore;
    private View mClothingSizeHintContent;
    
    /**
     * Read only to prefill the fields; saving builds a new object instead of changing this one.
     */
    private ITradeClothingSize mSize;
    private IClothingSizeSetListener mListener;
    private InputMethodManager imm;
    private PopupWindow mWindow;
    private View mParentView;
    /**
     * Localized unit labels. showUnitView compares a unit view's text with mCm to choose the
     * conversion direction, so the unit views must hold one of these two strings.
     */
    private String mCm;
    private String mFoot;
    
    /**
     * Fade counters: outAlphaTime climbs from 0 toward alphaShowTime while the cover darkens, and
     * inAlphaTime falls from 700 toward 0 while it clears. Each is reset when its fade ends, so
     * the next showing or dismissal starts from the same point.
     */
    int outAlphaTime = 0;
    int alphaShowTime = 600;
    int inAlphaTime = 700 ;
    /**
     * dissTime is the divisor for the clearing fade and the value inAlphaTime is reset to;
     * showMenu also waits dissTime + 10 ms before focusing a field.
     */
    private final int dissTime = 700;
    private final int showTime = 900;
    /**
     * Type from the last showClothingSizeView call ("clothes", "pants", "shoes" or any other
     * string). It picks the required fields, the expand behaviour and the tracking event names.
     */
    private String mLastType;
    /**
     * When true, tracked events carry "Method=2"; otherwise they carry "Method=1".
     */
    private boolean fromEdit;
    
    /**
     * parentView must contain R.id.cover, the dimming view faded behind the popup; it is also the
     * anchor for showAtLocation. Both unit labels are resolved once here.
     */
    public ClothingSizeView(Activity context, View parentView, ITradeClothingSize size, IClothingSizeSetListener listener){
        this.mContext = context;
        this.mSize = size;
        this.mListener = listener;
        this.mParentView = parentView;
        mCover = parentView.findViewById(R.id.cover);
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        mCm = mContext.getResources().getString(R.string.clothing_unit_cm);
        mFoot = mContext.getResources().getString(R.string.clothing_unit_foot);
    }
    
    /**
     * Opens the popup for one type. showHint only matters on the first call, because the hint
     * visibility is set inside the one-time build block; later calls reuse the same views and
     * window.
     */
    public void showClothingSizeView(String type, boolean showHint, boolean fromEdit){
        this.fromEdit = fromEdit;
        // The layout and PopupWindow are built only once, and the listeners registered here stay
        // attached for the life of this object.
        if(mClothingSizeView == null){
            mClothingSizeView = View.inflate(mContext, R.layout.trade_clothing_size, null);
            mClothingSizeView.setOnClickListener(this);
            mContentView = (LinearLayout)mClothingSizeView.findViewById(R.id.clothing_size_content);
            mClothingSizeView.findViewById(R.id.top_view).setOnClickListener(this);
            mConfirmView = mClothingSizeView.findViewById(R.id.save_clothing_size);
            mConfirmView.setOnClickListener(this);
            mClothingSizeView.findViewById(R.id.close_clothing_size).setOnClickListener(this);
            
            mBasicView = mContentView.findViewById(R.id.clothing_basic_layout);
            mClothesView = mContentView.findViewById(R.id.clothes_layout);
            mClothingHintView = mContentView.findViewById(R.id.clothing_size_hint_layout);
            mPantsView = mContentView.findViewById(R.id.pants_layout);
            mSneakerView = mContentView.findViewById(R.id.shoes_sneaker_layout);
            mLeatherView = mContentView.findViewById(R.id.shoes_leather_layout);
            
            mClothingHeight = (EditText)mBasicView.findViewById(R.id.clothing_height);
            mClothingHeight.setFocusable(true);
            mClothingHeight.setFocusableInTouchMode(true);
            // Only the height, weight, sneaker and leather fields get this watcher, matching the
            // fields that checkBtnState reads to enable the save button.
            mClothingHeight.addTextChangedListener(this);
            mClothingWeight = (EditText)mBasicView.findViewById(R.id.clothing_weight);
            mClothingWeight.setFocusable(true);
            mClothingWeight.setFocusableInTouchMode(true);
            mClothingWeight.addTextChangedListener(this);
            
            mClothesBust = (EditText)mClothesView.findViewById(R.id.clothes_bust);
            mClothesShoulder = (EditText)mClothesView.findViewById(R.id.clothes_shoulder);
            mClothingSizeMore = (CheckBox)mClothingHintView.findViewById(R.id.clothing_size_more);
            mClothingSizeMore.setOnCheckedChangeListener(this);
            mClothingHintView.findViewById(R.id.clothing_size_help).setOnClickListener(this);
            mClothingSizeHintContent = mClothingHintView.findViewById(R.id.clothing_size_hint);
            if(showHint)
                mClothingSizeHintContent.setVisibility(View.VISIBLE);
            
            mPantsHips = (EditText)mPantsView.findViewById(R.id.pants_hips);
            mPantsHipsUnit = (TextView)mPantsView.findViewById(R.id.pants_hips_unit);
            mPantsHipsUnit.setOnClickListener(this);
            mPantsWaistline = (EditText)mPantsView.findViewById(R.id.pants_waistline);
            mPantsWaistlineUnit = (TextView)mPantsView.findViewById(R.id.pants_waistline_unit);
            mPantsWaistlineUnit.setOnClickListener(this);
            
            mSneakerSize = (EditText)mSneakerView.findViewById(R.id.shoes_sneaker);
            mSneakerSize.addTextChangedListener(this);
            mLeatherSize = (EditText)mLeatherView.findViewById(R.id.shoes_leather);
            mLeatherSize.addTextChangedListener(this);
            
            mWindow = new PopupWindow(mClothingSizeView,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            mWindow.setFocusable(true);
            // A background drawable is the usual way to let a focusable PopupWindow close on back
            // press or an outside touch.
            mWindow.setBackgroundDrawable(new BitmapDrawable());
            // The window resizes when the soft keyboard opens, so the fields can stay above it.
            mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mWindow.setAnimationStyle(R.style.clothing_show_style);
            // Every dismissal, including back press or an outside touch, fades the cover out.
            mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    changeBackAlphaIn();
                }
            });
        }
        // Only non-zero values are prefilled. A zero leaves whatever text the field already holds
        // from an earlier showing, because the views are reused.
        if(mSize.getHeight() != 0)
            mClothingHeight.setText(String.valueOf(mSize.getHeight()));
        if(mSize.getWeight() != 0)
            mClothingWeight.setText(String.valueOf(mSize.getWeight()));
        
        if(mSize.getBust() != 0)
            mClothesBust.setText(String.valueOf(mSize.getBust()));
        if(mSize.getShoulder() != 0)
            mClothesShoulder.setText(String.valueOf(mSize.getShoulder()));
        
        // Hips and waist need both a value and a unit. With unit "cm" the value is truncated to an
        // int, so 88.6 shows as 88; any other unit shows the float unchanged, such as 2.7.
        if(mSize.getHips() != 0 && !TextUtils.isEmpty(mSize.getHipsUnit())){
            if("cm".equals(mSize.getHipsUnit())){
                mPantsHips.setText(String.valueOf((int)mSize.getHips()));
            }else{
                mPantsHips.setText(String.valueOf(mSize.getHips()));
            }
            mPantsHipsUnit.setText(mSize.getHipsUnit());
        }
        if(mSize.getWaistline() != 0 && !TextUtils.isEmpty(mSize.getWaistlineUnit())){
            if("cm".equals(mSize.getWaistlineUnit())){
                mPantsWaistline.setText(String.valueOf((int)mSize.getWaistline()));
            }else{
                mPantsWaistline.setText(String.valueOf(mSize.getWaistline()));
            }
            mPantsWaistlineUnit.setText(mSize.getWaistlineUnit());
        }
        
        if(mSize.getSneakerSize() != 0)
            mSneakerSize.setText(String.valueOf(mSize.getSneakerSize()));
        if(mSize.getLeatherSize() != 0)
            mLeatherSize.setText(String.valueOf(mSize.getLeatherSize()));
        
        // Each showing starts collapsed. If the box was checked, this fires onCheckedChanged,
        // which hides sections according to the previous mLastType, since mLastType is only
        // updated on the next line.
        mClothingSizeMore.setChecked(false);
        
        mLastType = type;
        // Sections are detached and re-added in an order set by the type, so the required group
        // comes first and the rest follow hidden until the expand box is checked.
        mContentView.removeAllViews();
        if("pants".equals(type)){
            mContentView.addView(mBasicView);
            mBasicView.setVisibility(View.VISIBLE);
            mContentView.addView(mPantsView);
            mPantsView.setVisibility(View.VISIBLE);
            mContentView.addView(mClothesView);
            mClothesView.setVisibility(View.GONE);
            
            // The margin is written into the view's own LayoutParams object, so it stays on that
            // view in later showings as well.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSneakerView.getLayoutParams();
            lp.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.common_safe_margin);
            mContentView.addView(mSneakerView,lp);
            mSneakerView.setVisibility(View.GONE);
            mContentView.addView(mLeatherView);
            mLeatherView.setVisibility(View.GONE);
            // The window opens before the hint section is appended, and the hint always ends up
            // last.
            showMenu(mClothingHeight);
            mContentView.addView(mClothingHintView);
        }else if("shoes".equals(type)){
            mContentView.addView(mSneakerView);
            mSneakerView.setVisibility(View.VISIBLE);
            mContentView.addView(mLeatherView);
            mLeatherView.setVisibility(View.VISIBLE);
            mContentView.addView(mBasicView);
            mBasicView.setVisibility(View.GONE);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mClothesView.getLayoutParams();
            lp.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.common_safe_margin);
            mContentView.addView(mClothesView,lp);
            mClothesView.setVisibility(View.GONE);

            mContentView.addView(mPantsView);
            mPantsView.setVisibility(View.GONE);
            
            showMenu(mSneakerSize);
            mContentView.addView(mClothingHintView);
        }else{
            mContentView.addView(mBasicView);
            mBasicView.setVisibility(View.VISIBLE);
            mContentView.addView(mClothesView);
            mClothesView.setVisibility(View.VISIBLE);
            mContentView.addView(mPantsView);
            mPantsView.setVisibility(View.GONE);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSneakerView.getLayoutParams();
            lp.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.common_safe_margin);
            mContentView.addView(mSneakerView,lp);
            mSneakerView.setVisibility(View.GONE);
            mContentView.addView(mLeatherView);
            mLeatherView.setVisibility(View.GONE);
            showMenu(mClothingHeight);
            mContentView.addView(mClothingHintView);
        }
    }
    
    /**
     * 显示菜单和数字键盘
     * @param currentFocusView
     */
    public void showMenu(final EditText currentFocusView) {
        // The prefill setText calls ran the watcher while mLastType still held the previous type,
        // so the button state is recomputed here for the current type.
        checkBtnState();
        mWindow.showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
        changeBackAlphaOut();
        
        // Waits 710 ms (dissTime + 10), then focuses the field, puts the cursor at the end of its
        // text and forces the soft keyboard open for it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentFocusView.requestFocus();
                currentFocusView.setSelection(currentFocusView.getText().length());
                imm.showSoftInput(currentFocusView, InputMethodManager.SHOW_FORCED);
            }
        }, dissTime + 10);
    }
    
    /**
     * 隐藏菜单
     */
    public boolean hideMenu() {
        return hideMenu(true);
    }
    
    /**
     * 隐藏菜单
     */
    public boolean hideMenu(boolean isConfirm) {
        // A true isConfirm records a close event for the current type. Save passes false, so only
        // its own Done event is logged.
        if(isConfirm){
            String method;
            if(fromEdit){
                method = "Method=2";
            }else{
                method = "Method=1";
            }
            if("clothes".equals(mLastType)){
                TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "PhraseClothingSizesClose", method);
            }else if("pants".equals(mLastType)){
                TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "PhrasePantsSizesClose", method);
            }else if("shoes".equals(mLastType)){
                TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "PhraseShoesSizesClose", method);
            }
        }
        // Returns false if the popup was never built.
        if (mClothingSizeView == null) {
            return false;
        }
        // The keyboard is hidden 120 ms later through whichever view holds the activity's focus,
        // while the window is dismissed at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View currentFocus = mContext.getCurrentFocus();
                if (currentFocus != null) {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        }, 120);
        // Returns true only when an open window was actually dismissed.
        if (mWindow.isShowing()) {
            mWindow.dismiss();
            return true;
        }
        return false;
    }
    
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView.getId() == R.id.clothing_size_more){
			// Checking reveals the sections hidden for mLastType, and unchecking hides them again.
			// The required group for the type stays visible either way.
			if(isChecked){
			    //展开更多尺码
				if("pants".equals(mLastType)){
				    TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "PhrasePantsSizesUnfold");
					mClothesView.setVisibility(View.VISIBLE);
					mSneakerView.setVisibility(View.VISIBLE);
					mLeatherView.setVisibility(View.VISIBLE);
				}else if("shoes".equals(mLastType)){
                    TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "PhraseShoesSizesUnfold");
					mBasicView.setVisibility(View.VISIBLE);
					mPantsView.setVisibility(View.VISIBLE);
					mClothesView.setVisibility(View.VISIBLE);
				}else{
				    TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "PhraseClothingSizesUnfold");
					mPantsView.setVisibility(View.VISIBLE);
					mSneakerView.setVisibility(View.VISIBLE);
					mLeatherView.setVisibility(View.VISIBLE);
				}
			}else{
			    //收起更多尺码
                if("pants".equals(mLastType)){
                    TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "PhrasePantsSizesUnfold");
					mClothesView.setVisibility(View.GONE);
					mSneakerView.setVisibility(View.GONE);
					mLeatherView.setVisibility(View.GONE);
                }else if("shoes".equals(mLastType)){
                    TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "PhraseShoesSizesUnfold");
					mBasicView.setVisibility(View.GONE);
					mPantsView.setVisibility(View.GONE);
					mClothesView.setVisibility(View.GONE);
				}else{
				    TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "PhraseClothingSizesUnfold");
					mPantsView.setVisibility(View.GONE);
					mSneakerView.setVisibility(View.GONE);
					mLeatherView.setVisibility(View.GONE);
				}
			}
		}
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Save: logs a Done event for the type, validates the input, builds the result and closes
		// without logging a close event.
		if(id == R.id.save_clothing_size){
            String method;
            if(fromEdit){
                method = "Method=2";
            }else{
                method = "Method=1";
            }
            if("clothes".equals(mLastType)){
                TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "PhraseClothingSizesDone", method);
            }else if("pants".equals(mLastType)){
                TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "PhrasePantsSizesDone", method);
            }else if("shoes".equals(mLastType)){
                TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "PhraseShoesSizesDone", method);
            }
			String height = mClothingHeight.getText().toString();
			String weight = mClothingWeight.getText().toString();
			String bust = mClothesBust.getText().toString();
			String shoulder = mClothesShoulder.getText().toString();
			String hips = mPantsHips.getText().toString();
			String hipsUnit = mPantsHipsUnit.getText().toString();
			String waistLine = mPantsWaistline.getText().toString();
			String waistLineUnit = mPantsWaistlineUnit.getText().toString();
			String sneaker = mSneakerSize.getText().toString();
			String leather = mLeatherSize.getText().toString();
			// Shoes need at least one of sneaker or leather; every other type needs both height
			// and weight. On failure a centered toast is shown and the window stays open.
			if(!"shoes".equals(mLastType)){
				if(TextUtils.isEmpty(height) || TextUtils.isEmpty(weight)){
					Toast toast = Toast.makeText(mContext, R.string.clothing_size_not_set,Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
			}else{
				if(TextUtils.isEmpty(sneaker) && TextUtils.isEmpty(leather)){
					Toast toast = Toast.makeText(mContext, R.string.shoes_size_not_set,Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
			}
			
			// Whole-number fields are set only when the text is digits only, so "170.5" leaves
			// height unset. Hips and waist accept decimals, and each unit is stored only if its
			// number parses.
			TradeClothingSize clothingSize = new TradeClothingSize();
            if(!TextUtils.isEmpty(height) && TextUtils.isDigitsOnly(height))
            	clothingSize.setHeight(Integer.parseInt(height));
            if(!TextUtils.isEmpty(weight) && TextUtils.isDigitsOnly(weight))
            	clothingSize.setWeight(Integer.parseInt(weight));
            if(!TextUtils.isEmpty(bust) && TextUtils.isDigitsOnly(bust))
            	clothingSize.setBust(Integer.parseInt(bust));
            if(!TextUtils.isEmpty(shoulder) && TextUtils.isDigitsOnly(shoulder))
            	clothingSize.setShoulder(Integer.parseInt(shoulder));
            
            if(!TextUtils.isEmpty(hips)){
            	try{
            		clothingSize.setHips(Float.parseFloat(hips));
            		clothingSize.setHipsUnit(hipsUnit);
            	}catch(NumberFormatException e){
            		WxLog.w(TAG, e);
            	}
            }
            
            if(!TextUtils.isEmpty(waistLine)){
            	try{
            		clothingSize.setWaistline(Float.parseFloat(waistLine));
            		clothingSize.setWaistlineUnit(waistLineUnit);
            	}catch(NumberFormatException e){
            		WxLog.w(TAG, e);
            	}
            }
            
            if(!TextUtils.isEmpty(sneaker) && TextUtils.isDigitsOnly(sneaker))
            	clothingSize.setSneakerSize(Integer.parseInt(sneaker));
            if(!TextUtils.isEmpty(leather) && TextUtils.isDigitsOnly(leather))
            	clothingSize.setLeatherSize(Integer.parseInt(leather));
			
            mListener.onClothingSizeSet(clothingSize);
			// Passing false skips the close event, since the Done event was already logged above.
			hideMenu(false);
		}else if(id == R.id.pants_hips_unit){
			// Tapping a unit label converts that measurement between the two units.
			showUnitView(mPantsHipsUnit,mPantsHips);
		}else if(id == R.id.pants_waistline_unit){
			showUnitView(mPantsWaistlineUnit,mPantsWaistline);
		}else if(id == R.id.clothing_size_help){
			if(mClothingSizeHintContent.getVisibility() == View.VISIBLE)
				mClothingSizeHintContent.setVisibility(View.GONE);
			else
				mClothingSizeHintContent.setVisibility(View.VISIBLE);
		}else if(id == R.id.close_clothing_size){
			// The close button logs a close event, dismisses the window, then notifies onCancel.
			hideMenu();
			mListener.onCancel();
		}else if(id == R.id.top_view){
			// A tap on the top area only notifies onCancel; it does not dismiss the window here.
			mListener.onCancel();
		}
	}

	/**
	 * Flips a measurement between the two unit labels and converts its text. From mCm the value is
	 * multiplied by 3/100, so 100 becomes 3.0; otherwise it is multiplied by 100/3 and truncated,
	 * so 3.0 becomes 100. Text that does not parse, such as an empty field, is left unchanged
	 * while the label still flips.
	 */
	private void showUnitView(TextView mHipsUnit, TextView mHips){
		if(mCm.equals(mHipsUnit.getText().toString())){
			mHipsUnit.setText(mFoot);
			String value = mHips.getText().toString();
			try{
				mHips.setText(String.valueOf(Float.parseFloat(value)*3/100));
			}catch(NumberFormatException e){
				WxLog.w(TAG, e);
			}
		}else{
			mHipsUnit.setText(mCm);
			String value = mHips.getText().toString();
			try{
				mHips.setText(String.valueOf((int)(Float.parseFloat(value)*100/3)));
			}catch(NumberFormatException e){
				WxLog.w(TAG, e);
			}
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Re-evaluates the save button after every edit in a watched field.
		checkBtnState();
	}
	
	/**
	 * Mirrors the validation in save: shoes need sneaker or leather, and every other type needs
	 * both height and weight.
	 */
	private void checkBtnState(){
		if(!"shoes".equals(mLastType)){
			if(TextUtils.isEmpty(mClothingHeight.getText().toString())
					|| TextUtils.isEmpty(mClothingWeight.getText().toString()))
				mConfirmView.setEnabled(false);
			else
				mConfirmView.setEnabled(true);
		}else{
			if(TextUtils.isEmpty(mSneakerSize.getText().toString())
					&& TextUtils.isEmpty(mLeatherSize.getText().toString()))
				mConfirmView.setEnabled(false);
			else
				mConfirmView.setEnabled(true);
		}
	}

    /**
     * Darkens the cover in 20-unit steps every 10 ms, with alpha = 255 * outAlphaTime / 600, so
     * 300 gives 127. After 30 ticks the alpha reaches 255 and the counter resets to 0.
     */
    private void changeBackAlphaOut(){
        outAlphaTime += 20;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCover.setVisibility(View.VISIBLE);
                if (mCover != null && mCover.getBackground() != null)
                    mCover.getBackground().setAlpha((int) (255 * ((double) outAlphaTime / (double) alphaShowTime)));
                if (outAlphaTime < alphaShowTime)
                    changeBackAlphaOut();
                else
                    outAlphaTime = 0;
            }
        }, 10);
    }

    /**
     * Clears the cover: each 10 ms tick lowers inAlphaTime by 20 and sets alpha = 255 *
     * inAlphaTime / 700, so 680 gives 247. After 35 ticks it reaches 0, the counter resets to 700,
     * and the cover becomes transparent and gone.
     */
    private void changeBackAlphaIn(){
        inAlphaTime -= 20;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCover != null && mCover.getBackground() != null)
                    mCover.getBackground().setAlpha((int) (255 * ((double) inAlphaTime / (double) dissTime)));
                if (inAlphaTime > 0)
                    changeBackAlphaIn();
                else {
                    inAlphaTime = dissTime;
                    if (mCover != null && mCover.getBackground() != null) {
                        mCover.getBackground().setAlpha(0);
                        mCover.setVisibility(View.GONE);
                    }
                }
            }
        }, 10);
    }
    
    /**
     * onClothingSizeSet receives the newly built size on save; onCancel fires from the close
     * button or the top area.
     */
    public interface IClothingSizeSetListener{
    	void onClothingSizeSet(ITradeClothingSize size);
    	void onCancel();
    }
}
