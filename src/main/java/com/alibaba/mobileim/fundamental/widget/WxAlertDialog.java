/*
 * WxAlertDialog subclasses CoAlertDialog, and its Builder subclasses CoAlertDialog.Builder so that
 * builder chains and create() keep the WxAlertDialog type. Most methods pass their arguments
 * straight to the parent class. The deprecated button setters map onto the three standard button
 * slots. On top of the parent it adds a special touch-dispatch path for some LG devices, and a way
 * to insert a string resource into a list dialog that is already built.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.sdk.android.R;
import com.taobao.qui.component.CoAlertDialog;

public class WxAlertDialog extends CoAlertDialog{
	
	/**
	 * Copy of the last value passed to setCanceledOnTouchOutside; it is false until that method is
	 * called.
	 */
	private boolean canceledOnTouchOutside;

	protected WxAlertDialog(Context context) {
		// Uses the AlertDialog style from the SDK's own resources as the default theme.
		this(context, R.style.AlertDialog);
	}
	
	protected WxAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Re-declared so callers holding a WxAlertDialog reach these members directly; each one
	 * delegates unchanged to CoAlertDialog.
	 */
	public Button getButton(int whichButton) {
		return super.getButton(whichButton);
	}

	public ListView getListView() {
		return super.getListView();
	}

	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}

	public void setCustomTitle(View customTitleView) {
		super.setCustomTitle(customTitleView);
	}

	public void setMessage(CharSequence message) {
		super.setMessage(message);
	}

	public void setView(View view) {
		super.setView(view);
	}

	public void setView(View view, int viewSpacingLeft, int viewSpacingTop,
			int viewSpacingRight, int viewSpacingBottom) {
		super.setView(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight,
				viewSpacingBottom);
	}

	public void setButton(int whichButton, CharSequence text, Message msg) {
		super.setButton(whichButton, text, msg);
	}

	public void setButton(int whichButton, CharSequence text,
			OnClickListener listener) {
		super.setButton(whichButton, text, listener);
	}

	/**
	 * Each setter runs the CoAlertDialog.Builder version and then returns this, typed as
	 * WxAlertDialog.Builder. This keeps a fluent chain on the subtype, so it can end in create()
	 * returning WxAlertDialog.
	 */
	public static class Builder extends CoAlertDialog.Builder {


		private  Context mContext;
		private YWConversation mConversation;
		private YWMessage mMessage;
		private int mDialogType;
		public Builder(Context context) {
			super(context);	
			// Keeps its own reference to the context as well as handing it to the parent builder.
			mContext = context;
		}
		
		public Builder(Context context,int dialogType,YWConversation
				conversation,YWMessage message) {
			super(context);	
			mDialogType = dialogType;
		}
		public WxAlertDialog.Builder setTitle(int titleId) {
			super.setTitle(titleId);
			return this;
		}

		public WxAlertDialog.Builder setTitle(CharSequence title) {
			super.setTitle(title);
			return this;
		}

		public WxAlertDialog.Builder setCustomTitle(View customTitleView) {
			super.setCustomTitle(customTitleView);
			return this;
		}

		public WxAlertDialog.Builder setMessage(int messageId) {
			super.setMessage(messageId);
			return this;
		}

		public WxAlertDialog.Builder setMessage(CharSequence message) {
			super.setMessage(message);
			return this;
		}

		public WxAlertDialog.Builder setIcon(int iconId) {
			super.setIcon(iconId);
			return this;
		}

		public WxAlertDialog.Builder setIcon(Drawable icon) {
			super.setIcon(icon);
			return this;
		}

		public WxAlertDialog.Builder setPositiveButton(int textId,
				final OnClickListener listener) {
			super.setPositiveButton(textId, listener);
			return this;
		}

		public WxAlertDialog.Builder setPositiveButton(CharSequence text,
				final OnClickListener listener) {
			super.setPositiveButton(text, listener);
			return this;
		}

		public WxAlertDialog.Builder setNegativeButton(int textId,
				final OnClickListener listener) {
			super.setNegativeButton(textId, listener);
			return this;
		}

		public WxAlertDialog.Builder setNegativeButton(CharSequence text,
				final OnClickListener listener) {
			super.setNegativeButton(text, listener);
			return this;
		}

		public WxAlertDialog.Builder setNeutralButton(int textId,
				final OnClickListener listener) {
			super.setNeutralButton(textId, listener);
			return this;
		}

		public WxAlertDialog.Builder setNeutralButton(CharSequence text,
				final OnClickListener listener) {
			super.setNeutralButton(text, listener);
			return this;
		}

		public WxAlertDialog.Builder setCancelable(boolean cancelable) {
			super.setCancelable(cancelable);
			return this;
		}
		
		public WxAlertDialog.Builder setOnCancelListener(
				OnCancelListener onCancelListener) {
			super.setOnCancelListener(onCancelListener);
			return this;
		}

		public WxAlertDialog.Builder setOnKeyListener(OnKeyListener onKeyListener) {
			super.setOnKeyListener(onKeyListener);
			return this;
		}

		public WxAlertDialog.Builder setItems(int itemsId, final OnClickListener listener) {
			super.setItems(itemsId, listener);
			return this;
		}
		
		public WxAlertDialog.Builder insertItem(int position, int itemId) {
			return this;
		}
		
		public WxAlertDialog.Builder setItems(CharSequence[] items,
				final OnClickListener listener) {
			super.setItems(items, listener);
			return this;
		}

		public WxAlertDialog.Builder setAdapter(final ListAdapter adapter,
				final OnClickListener listener) {
			super.setAdapter(adapter, listener);
			return this;
		}

		public WxAlertDialog.Builder setCursor(final Cursor cursor,
				final OnClickListener listener, String labelColumn) {
			super.setCursor(cursor, listener, labelColumn);
			return this;
		}

		public WxAlertDialog.Builder setMultiChoiceItems(int itemsId,
				boolean[] checkedItems, OnMultiChoiceClickListener listener) {
			super.setMultiChoiceItems(itemsId, checkedItems, listener);
			return this;
		}

		public WxAlertDialog.Builder setMultiChoiceItems(CharSequence[] items,
				boolean[] checkedItems, OnMultiChoiceClickListener listener) {
			super.setMultiChoiceItems(items, checkedItems, listener);
			return this;
		}

		public WxAlertDialog.Builder setMultiChoiceItems(Cursor cursor,
				String isCheckedColumn, String labelColumn,
				OnMultiChoiceClickListener listener) {
			super.setMultiChoiceItems(cursor, isCheckedColumn, labelColumn, listener);
			return this;
		}

		public WxAlertDialog.Builder setSingleChoiceItems(int itemsId, int checkedItem,
				OnClickListener listener) {
			super.setSingleChoiceItems(itemsId, checkedItem, listener);
			return this;
		}

		public WxAlertDialog.Builder setSingleChoiceItems(Cursor cursor, int checkedItem,
				String labelColumn, OnClickListener listener) {
			super.setSingleChoiceItems(cursor, checkedItem, labelColumn, listener);
			return this;
		}

		public WxAlertDialog.Builder setSingleChoiceItems(CharSequence[] items,
				int checkedItem, OnClickListener listener) {
			super.setSingleChoiceItems(items, checkedItem, listener);
			return this;
		}

		public WxAlertDialog.Builder setSingleChoiceItems(ListAdapter adapter,
				int checkedItem, OnClickListener listener) {
			super.setSingleChoiceItems(adapter, checkedItem, listener);
			return this;
		}

		public WxAlertDialog.Builder setOnItemSelectedListener(
				AdapterView.OnItemSelectedListener listener) {
			super.setOnItemSelectedListener(listener);
			return this;
		}

		public WxAlertDialog.Builder setView(View view) {
			super.setView(view);
			return this;
		}

		public WxAlertDialog.Builder setView(View view, int viewSpacingLeft,
				int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
			super.setView(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight,
					viewSpacingBottom);
			return this;
		}

		public WxAlertDialog.Builder setInverseBackgroundForced(boolean useInverseBackground) {
			super.setInverseBackgroundForced(useInverseBackground);
			return this;
		}
		
		public WxAlertDialog.Builder setRecycleOnMeasureEnabled(boolean enabled) {
			super.setRecycleOnMeasureEnabled(enabled);
			return this;
		}

		@Override
		protected CoAlertDialog newDialog(Context context) {
			return new WxAlertDialog(context);
		}

		@Override
		public WxAlertDialog create() {
			// The cast holds as long as the parent builder creates its dialog through newDialog
			// above; a dialog of another class would make it throw ClassCastException.
			return (WxAlertDialog) super.create();
		}
		
	}
	
	public void setEnableButtion(int which) {
		
	}
	
	public void setDisableButtion(int which) {
		
	}
	
	/**
	 * The legacy setters pick the button by name suffix: setButton targets BUTTON_POSITIVE,
	 * setButton2 targets BUTTON_NEGATIVE and setButton3 targets BUTTON_NEUTRAL. Each then calls
	 * the matching (whichButton, text, ...) overload.
	 */
	@Deprecated
	public void setButton(CharSequence text,
			final Message msg) {
		setButton(BUTTON_POSITIVE, text, msg);
	}
	
	@Deprecated
	public void setButton2(CharSequence text,
			final Message msg) {
		setButton(BUTTON_NEGATIVE, text, msg);
	}
	
	@Deprecated
	public void setButton3(CharSequence text,
			final Message msg) {
		setButton(BUTTON_NEUTRAL, text, msg);
	}
	
	@Deprecated
	public void setButton(CharSequence text,
			final OnClickListener listener) {
		setButton(BUTTON_POSITIVE,text,listener);
	}
	
	@Deprecated
	public void setButton2(CharSequence text,
			final OnClickListener listener) {
		setButton(BUTTON_NEGATIVE,text,listener);
	}
	
	@Deprecated
	public void setButton3(CharSequence text,
			final OnClickListener listener) {
		setButton(BUTTON_NEUTRAL,text,listener);
	}
	

	public void setIcon(int resId) {
		super.setIcon(resId);
	}

	public void setIcon(Drawable icon) {
		super.setIcon(icon);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true as soon as the parent consumes the key. Otherwise it returns the result of
		// a second call to the parent's handler.
		if (super.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Same two-step pattern as onKeyDown: true at once if the parent consumes the key release,
		// otherwise the result of a second parent call.
		if (super.onKeyUp(keyCode, event)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// Only when Build.MODEL starts with "LG-" and the API level is exactly 8 (Android 2.2)
    	// does the event skip the parent's dispatch. For example, a model "LG-P500" on API 8 sends
    	// the event to the window first and falls back to the dialog's own onTouchEvent if the
    	// window does not consume it. Every other device uses the parent's dispatchTouchEvent.
    	if (Build.MODEL.matches("LG-.*") && Build.VERSION.SDK_INT == 8) { // LG 2.2的特殊处理
    		if (getWindow().superDispatchTouchEvent(ev)) {
    			return true;
    		}       	
    		return onTouchEvent(ev); 		
    	} else {
    		return super.dispatchTouchEvent(ev);
    	}
    }
    
    public void setCanceledOnTouchOutside(boolean cancel) {
    	super.setCanceledOnTouchOutside(cancel);
    	// Applied to the parent first so the dialog's behaviour changes, then recorded in the
    	// local field.
    	canceledOnTouchOutside = cancel;
    }
    
    /**
     * Inserts the string for itemId into the dialog's list at position and redraws the list. It
     * does nothing if there is no list view, no adapter, or the adapter is not an ArrayAdapter.
     */
    public void updateItems(int position, int itemId) {
    	if (super.getListView() != null && super.getListView().getAdapter() != null) {
	    	// The adapter must be a BaseAdapter; any other ListAdapter makes this cast throw
	    	// before the ArrayAdapter check runs.
	    	BaseAdapter adapter = (BaseAdapter) super.getListView().getAdapter();
	    	if (adapter instanceof ArrayAdapter) {
	    		// itemId must be a string resource id; an id that does not resolve makes getString
	    		// throw Resources.NotFoundException.
	    		String insertItem = getContext().getResources().getString(itemId);
	    		ArrayAdapter<String> stringArrayAdapter = (ArrayAdapter) adapter;
	    		// The position must lie between 0 and the current item count inclusive, or the
	    		// insert fails. For example, with items ["A", "B"], position 1 gives ["A", new,
	    		// "B"] and position 2 appends the new item at the end.
	    		stringArrayAdapter.insert(insertItem, position);
	    		// Forces the list to refresh even if the adapter's automatic notify-on-change has
	    		// been switched off.
	    		stringArrayAdapter.notifyDataSetChanged();
	    	}
    	}
    }
    
}
