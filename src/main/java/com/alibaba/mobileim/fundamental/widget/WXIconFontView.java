/*
 * Image view that acts as a two-state toggle. The checked flag lives in the view tag, each click
 * flips it, and the shown image switches between the two resource ids set through initResId.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alibaba.wxlib.exception.WXRuntimeException;

public class WXIconFontView extends ImageView{
	/**
	 * Non-null sentinel stored as the tag for checked; any other non-null tag set from outside
	 * also reads as checked.
	 */
	private static final Object CHECKED_VALUE = new Object();
	private int checkedResId;
	private int uncheckedResId;
	public WXIconFontView(Context context) {
		super(context);
	}

	public WXIconFontView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WXIconFontView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public WXIconFontView(Context context,AttributeSet attrs,int defStyle,int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	@Override
	public boolean performClick(){
		boolean checked = !isChecked();
		this.setChecked(checked);
		// The state flips before super.performClick, so click listeners already see the new state.
		return super.performClick();
	}
	
	/**
	 * init resource to use in this view
	 * @param checkedResId if <=0, then checked resource not changed;
	 * @param uncheckedResId if <=0, then unchecked resource not changed;
	 */
	public void initResId(int checkedResId, int uncheckedResId) {
		if(checkedResId>0)
			this.checkedResId = checkedResId;
		if(uncheckedResId>0)
			this.uncheckedResId = uncheckedResId;
		// Shows the image for the current state at once, using the ids just updated.
		int resId = isChecked()? this.checkedResId:this.uncheckedResId;
		setImageResource(resId);
	}

	public void setText(int textId) {
		// Always throws; this view shows images only.
		throw new WXRuntimeException("not implemented");
	}

	public void setChecked(boolean checked) {
		this.setTag(checked ? CHECKED_VALUE : null);
		setImageResource(checked ? this.checkedResId : this.uncheckedResId);
	}

	public boolean isChecked() {
		return this.getTag() != null;
	}
	
	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}
}
