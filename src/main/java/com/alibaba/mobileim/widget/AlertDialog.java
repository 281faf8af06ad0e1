/*
 * Wraps android.app.AlertDialog with a Builder that records the title, icon, message, content,
 * buttons and cancel behaviour, then applies them in create. The content is a ListView built from
 * a ListAdapter, a custom view with optional spacing, or nothing. A list wins over a view when
 * both are given. show is create followed by showing the dialog.
 */
package com.alibaba.mobileim.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The client's alert dialog: a title with an icon, a message or a view or a list of items, and up
 * to two buttons, put together by its Builder.
 */
public class AlertDialog extends android.app.AlertDialog {

	/**
	 * Instances come from Builder.create.
	 */
	protected AlertDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context context;
		private CharSequence title;
		private int iconId;
		private CharSequence message;
		private View view;
		/**
		 * Left, top, right and bottom spacing for view, or null when setView was called without
		 * spacing.
		 */
		private int[] viewSpacing;
		private CharSequence positiveText;
		private DialogInterface.OnClickListener positiveListener;
		private CharSequence negativeText;
		private DialogInterface.OnClickListener negativeListener;
		private boolean cancelable = true;
		private DialogInterface.OnCancelListener cancelListener;
		private ListAdapter items;
		/**
		 * Index of the pre-checked list item; -1 means no single-choice mode.
		 */
		private int checkedItem = -1;
		private DialogInterface.OnClickListener itemListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int titleId) {
			return setTitle(context.getText(titleId));
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setIcon(int iconId) {
			this.iconId = iconId;
			return this;
		}

		public Builder setMessage(int messageId) {
			return setMessage(context.getText(messageId));
		}

		public Builder setMessageId(int messageId) {
			return setMessage(messageId);
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		public Builder setView(View view, int left, int top, int right, int bottom) {
			this.view = view;
			this.viewSpacing = new int[] {left, top, right, bottom};
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			this.cancelListener = listener;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			positiveText = context.getText(textId);
			positiveListener = listener;
			return this;
		}

		/** the dialog's only button */
		public Builder setButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(textId, listener);
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			negativeText = context.getText(textId);
			negativeListener = listener;
			return this;
		}

		/** items to pick one of; a pick closes the dialog */
		public Builder setItems(ListAdapter adapter, DialogInterface.OnClickListener listener) {
			// Passing -1 as the checked item keeps the list in plain click mode with no row
			// marked.
			return setSingleChoiceItems(adapter, -1, listener);
		}

		public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
			this.items = adapter;
			this.checkedItem = checkedItem;
			this.itemListener = listener;
			return this;
		}

		public AlertDialog create() {
			final AlertDialog dialog = new AlertDialog(context);
			if (title != null) {
				dialog.setTitle(title);
			}
			// 0 means no icon was set, since resource ids are non-zero.
			if (iconId != 0) {
				dialog.setIcon(iconId);
			}
			if (message != null) {
				dialog.setMessage(message);
			}
			if (items != null) {
				ListView list = new ListView(context);
				list.setAdapter(items);
				// For example, checkedItem 2 marks the third row and turns on single-choice mode,
				// so the mark follows later taps until the dialog closes.
				if (checkedItem >= 0) {
					list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					list.setItemChecked(checkedItem, true);
				}
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						// The listener gets the dialog and the tapped position. The dialog is
						// dismissed afterwards whether or not a listener was set.
						if (itemListener != null) {
							itemListener.onClick(dialog, position);
						}
						dialog.dismiss();
					}
				});
				dialog.setView(list);
			} else if (view != null && viewSpacing != null) {
				dialog.setView(view, viewSpacing[0], viewSpacing[1], viewSpacing[2], viewSpacing[3]);
			} else if (view != null) {
				dialog.setView(view);
			}
			if (positiveText != null) {
				// A button is added only if its text was set. A null listener still gives a button
				// that just closes the dialog.
				dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
			}
			if (negativeText != null) {
				dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
			}
			dialog.setCancelable(cancelable);
			// Set even when null, which clears any cancel listener.
			dialog.setOnCancelListener(cancelListener);
			return dialog;
		}

		public AlertDialog show() {
			AlertDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
