/*
 * Intercepts clipboard pastes into a chat input field. A text watcher compares each edit with the
 * clipboard text, lets the paste listener handle it, and removes the pasted text when the listener
 * accepts it. A menu paste goes to the smiley listener instead when one is set. Taps on the right
 * icon fire its callback, while other taps and Back show or hide the reply bar keyboard.
 */
package com.alibaba.mobileim.ui.common.clipboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.EditText;

import com.alibaba.mobileim.kit.chat.widget.IYWChattingReplyBar;

/**
 * 
 *         提供监控剪切板，类似微信对话框。
 * 
 */
public class ClipboardEditText extends EditText {
	private static final String TAG = "ClipboardEditText";
	private OnPasteListener onPasteListener;
	private OnPasteSmilyListener onPasteSmilyListener;
	private boolean isPasteSmily;

	private Handler handler = new Handler(Looper.getMainLooper());

	public ClipboardEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.addTextChangedListener(ClipTextWatcher);
		mContext = context;
	}

	public ClipboardEditText(Context context) {
		this(context, null);
	}

	/**
	 * Attached once in the constructor. onTextChanged records whether the listener took the paste,
	 * and afterTextChanged acts on that flag for the same edit.
	 */
	private TextWatcher ClipTextWatcher = new TextWatcher() {
		private String clipContent;
		private boolean needReplace;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			needReplace = false;
			if (onPasteListener == null || s == null) {
				return;
			}

			ClipboardManager clipboardManager = (ClipboardManager) getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);

			if (!clipboardManager.hasText()
					|| TextUtils.isEmpty(clipboardManager.getText())) {
				return;
			}
			try {
				clipContent = clipboardManager.getText().toString();
			} catch (Throwable e) {
				return;
			}

			// Detection is by containment, so any edit that leaves the clipboard string anywhere
			// in the text counts, not only the characters just inserted.
			if (s.toString().contains(clipContent)) {
				needReplace = onPasteListener.performPaste(ClipboardEditText.this);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			// needReplace is cleared at the start of each onTextChanged, so only an edit whose paste
			// was accepted is stripped.
			if (!TextUtils.isEmpty(clipContent)) {
				// Only the first occurrence is removed. For example, with text "ab/x.png" and clip
				// "/x.png", start is 2 and characters 2 to 8 are deleted.
				int start = text.indexOf(clipContent);
				if (start == -1) {
					return;
				}
				if (needReplace) {
					s.replace(start, start + clipContent.length(), "");
				}
			}

		}
	};

	public void setOnPasteListener(OnPasteListener l) {
		this.onPasteListener = l;
	}

	public void setOnPasteSmilyListener(OnPasteSmilyListener l) {
		this.onPasteSmilyListener = l;
	}

	public void setText(String text) {
		super.setText(text);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		boolean consumed = false;
		// The menu paste is consumed here without calling the base class, so the framework does
		// not insert the clipboard text on this route.
		if (id == android.R.id.paste && onPasteSmilyListener != null) {
			onPasteSmilyListener.onPaste(this);
			consumed = true;
		} else {
			consumed = super.onTextContextMenuItem(id);
		}
		return consumed;
	}

	private Drawable mRightDrawable;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean eventConsumed = false;
		if (mRightDrawable != null && mOnEditTextDrawableClickListener != null) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				int eventX = (int) event.getX();

				// The hit area is the horizontal band from the start of the total right padding to
				// the inner padding edge, which is where the compound drawable and its gap sit.
				boolean rightClick = (eventX > (getWidth()
						- getTotalPaddingRight())
						&& (eventX < getWidth() - getPaddingRight()));
				int height = mRightDrawable.getBounds().height();
				int eventY = (int) event.getY();
				int bottom = (getHeight() - height) / 2;
				if (rightClick) {
					if (mChattingReplyBar != null) {
						mChattingReplyBar.hideKeyBoard();
					}
					((Activity) mContext).getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					mOnEditTextDrawableClickListener.onClick();
					// Disabling the field for 1000 ms through the main-looper handler blocks
					// repeated icon clicks during that second.
					setEnabled(false);
					handler.postDelayed(new Runnable() {
						public void run() {
							setEnabled(true);
						}
					}, 1000);
					eventConsumed = true;
				}
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP && !eventConsumed) {
			/**
			 * 需要自己弹出键盘
			 */
			if (mChattingReplyBar != null) {
				mChattingReplyBar.showKeyboard();
			}
		}

		return super.onTouchEvent(event);
	}

	private OnEditTextDrawableClickListener mOnEditTextDrawableClickListener;
	private IYWChattingReplyBar mChattingReplyBar;
	private Context mContext;

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Back is swallowed whenever a reply bar is set, so it closes the keyboard instead of
		// reaching the window.
		if (keyCode == KeyEvent.KEYCODE_BACK && mChattingReplyBar != null) {
			mChattingReplyBar.hideKeyBoard();
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
		
	}
	/**
	 * 在EditText的右边设置点击图标和事件
	 * @param d 在EditText的右边显示的图标
	 * @param l 图标的点击事件
	 */
	public void setRightDrawable(Drawable d,
			OnEditTextDrawableClickListener l) {
		// A null drawable leaves the previous icon and listener in place.
		if (d == null)
			return;
		mRightDrawable = d;
		setCompoundDrawablesWithIntrinsicBounds(null, null, mRightDrawable, null);
		setCompoundDrawablePadding(20);
		mOnEditTextDrawableClickListener = l;
	}

	public Drawable getRightDrawable() {
		return mRightDrawable;
	}

	public void setChattingReplyBar(IYWChattingReplyBar chattingReplyBar) {
		this.mChattingReplyBar = chattingReplyBar;
	}
}
