/*
 * An AlertDialog whose builder keeps every setting in its own fields and applies them only in
 * create(). Any item list is built by the builder as a ListView, set as the dialog's view and kept
 * in mListView, so getListView returns it. Item clicks go through one listener made in
 * createListView. For multi choice it updates the caller's checked array. For single choice and
 * plain lists it calls the click listener, and it dismisses only plain lists. Subclass builders
 * override newDialog to get their own dialog type from the same create().
 */
package com.taobao.qui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Alert dialog of the qui library. Its builder {@link Builder} builds the list of items itself, so
 * {@link #getListView()} returns that list.
 */
public class CoAlertDialog extends AlertDialog {

    /**
     * Set only by Builder.create, and only when items, an adapter or a cursor were given. While it
     * is null, getListView falls back to the platform list.
     */
    private ListView mListView;

    protected CoAlertDialog(Context context) {
        super(context);
    }

    protected CoAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public ListView getListView() {
        return mListView != null ? mListView : super.getListView();
    }

    public static class Builder extends AlertDialog.Builder {
        /**
         * The builder resolves string, array and text ids itself through this context.
         */
        private final Context mContext;
        private CharSequence mTitle;
        private View mCustomTitle;
        private CharSequence mMessage;
        private int mIconId;
        private Drawable mIcon;
        /**
         * Slot 0 is positive, 1 negative and 2 neutral, matching the which array in create(). A
         * slot whose text is null is never added to the dialog.
         */
        private final CharSequence[] mButtonTexts = new CharSequence[3];
        private final OnClickListener[] mButtonListeners = new OnClickListener[3];
        private boolean mCancelable = true;
        private OnCancelListener mOnCancelListener;
        private OnKeyListener mOnKeyListener;
        private OnDismissListener mOnDismissListener;
        /**
         * Items, adapter and cursor are alternative list sources. In createListView an adapter
         * wins over a cursor, and a cursor wins over items.
         */
        private CharSequence[] mItems;
        private ListAdapter mAdapter;
        private Cursor mCursor;
        private String mLabelColumn;
        private String mIsCheckedColumn;
        private OnClickListener mOnClickListener;
        private boolean[] mCheckedItems;
        private OnMultiChoiceClickListener mOnMultiChoiceClickListener;
        /**
         * -1 means no preselected row in single choice mode; create only checks a row when the
         * value is above -1.
         */
        private int mCheckedItem = -1;
        private boolean mSingleChoice;
        private boolean mMultiChoice;
        private AdapterView.OnItemSelectedListener mOnItemSelectedListener;
        private View mView;
        /**
         * Tells create which setView overload to use. The one-argument setView resets it to false,
         * dropping earlier spacing.
         */
        private boolean mViewSpacingSpecified;
        private int mViewSpacingLeft;
        private int mViewSpacingTop;
        private int mViewSpacingRight;
        private int mViewSpacingBottom;
        private boolean mForceInverseBackground;
        /**
         * Read by the anonymous ListView in createListView as its recycleOnMeasure answer.
         */
        private boolean mRecycleOnMeasure = true;

        public Builder(Context context) {
            super(context);
            mContext = context;
        }

        public Builder setTitle(int titleId) {
            mTitle = mContext.getText(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setCustomTitle(View customTitleView) {
            mCustomTitle = customTitleView;
            return this;
        }

        public Builder setMessage(int messageId) {
            mMessage = mContext.getText(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setIcon(int iconId) {
            mIconId = iconId;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            mIcon = icon;
            return this;
        }

        /**
         * Calling a button setter again replaces both the text and the listener of that slot. The
         * int overloads resolve the text with getText at the time of the call.
         */
        private Builder setButton(int index, CharSequence text, OnClickListener listener) {
            mButtonTexts[index] = text;
            mButtonListeners[index] = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, OnClickListener listener) {
            return setButton(0, mContext.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            return setButton(0, text, listener);
        }

        public Builder setNegativeButton(int textId, OnClickListener listener) {
            return setButton(1, mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            return setButton(1, text, listener);
        }

        public Builder setNeutralButton(int textId, OnClickListener listener) {
            return setButton(2, mContext.getText(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, OnClickListener listener) {
            return setButton(2, text, listener);
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            mOnCancelListener = onCancelListener;
            return this;
        }

        public Builder setOnKeyListener(OnKeyListener onKeyListener) {
            mOnKeyListener = onKeyListener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener onDismissListener) {
            mOnDismissListener = onDismissListener;
            return this;
        }

        public Builder setItems(int itemsId, OnClickListener listener) {
            return setItems(mContext.getResources().getTextArray(itemsId), listener);
        }

        /**
         * mOnClickListener is shared by setItems, setAdapter, setCursor and the single choice
         * setters, so the last of these calls decides the click listener.
         */
        public Builder setItems(CharSequence[] items, OnClickListener listener) {
            mItems = items;
            mOnClickListener = listener;
            return this;
        }

        public Builder setAdapter(ListAdapter adapter, OnClickListener listener) {
            mAdapter = adapter;
            mOnClickListener = listener;
            return this;
        }

        public Builder setCursor(Cursor cursor, OnClickListener listener, String labelColumn) {
            mCursor = cursor;
            mLabelColumn = labelColumn;
            mOnClickListener = listener;
            return this;
        }

        public Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems, OnMultiChoiceClickListener listener) {
            return setMultiChoiceItems(mContext.getResources().getTextArray(itemsId), checkedItems, listener);
        }

        /**
         * The caller's array is kept as given and written as rows are toggled, so it holds the
         * current choices while and after the dialog is shown. Nothing here resets mSingleChoice;
         * multi choice takes precedence if both are set.
         */
        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, OnMultiChoiceClickListener listener) {
            mItems = items;
            mCheckedItems = checkedItems;
            mOnMultiChoiceClickListener = listener;
            mMultiChoice = true;
            return this;
        }

        /**
         * Marks multi choice like the array form, but checked states come from isCheckedColumn per
         * row when rows are drawn, not from an array.
         */
        public Builder setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn, OnMultiChoiceClickListener listener) {
            mCursor = cursor;
            mIsCheckedColumn = isCheckedColumn;
            mLabelColumn = labelColumn;
            mOnMultiChoiceClickListener = listener;
            mMultiChoice = true;
            return this;
        }

        public Builder setSingleChoiceItems(int itemsId, int checkedItem, OnClickListener listener) {
            return setSingleChoiceItems(mContext.getResources().getTextArray(itemsId), checkedItem, listener);
        }

        public Builder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn, OnClickListener listener) {
            mCursor = cursor;
            mLabelColumn = labelColumn;
            return singleChoice(checkedItem, listener);
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, OnClickListener listener) {
            mItems = items;
            return singleChoice(checkedItem, listener);
        }

        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, OnClickListener listener) {
            mAdapter = adapter;
            return singleChoice(checkedItem, listener);
        }

        /**
         * Shared tail of the three single choice setters: stores the preselected row and the
         * listener and turns on single choice.
         */
        private Builder singleChoice(int checkedItem, OnClickListener listener) {
            mCheckedItem = checkedItem;
            mOnClickListener = listener;
            mSingleChoice = true;
            return this;
        }

        public Builder setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
            mOnItemSelectedListener = listener;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            mViewSpacingSpecified = false;
            return this;
        }

        public Builder setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
            mView = view;
            mViewSpacingSpecified = true;
            mViewSpacingLeft = viewSpacingLeft;
            mViewSpacingTop = viewSpacingTop;
            mViewSpacingRight = viewSpacingRight;
            mViewSpacingBottom = viewSpacingBottom;
            return this;
        }

        public Builder setInverseBackgroundForced(boolean useInverseBackground) {
            mForceInverseBackground = useInverseBackground;
            return this;
        }

        public Builder setRecycleOnMeasureEnabled(boolean enabled) {
            mRecycleOnMeasure = enabled;
            return this;
        }

        /**
         * The dialog that create() fills; the builders of subclasses make their own kind.
         */
        protected CoAlertDialog newDialog(Context context) {
            return new CoAlertDialog(context);
        }

        /**
         * Applies the stored settings to a fresh dialog from newDialog. Each call makes a new
         * dialog, so one builder can create several.
         */
        public CoAlertDialog create() {
            final CoAlertDialog dialog = newDialog(mContext);
            // A custom title wins over a plain title. Likewise, a Drawable icon below wins over an
            // icon id, and an id of 0 counts as unset.
            if (mCustomTitle != null) {
                dialog.setCustomTitle(mCustomTitle);
            } else if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mIcon != null) {
                dialog.setIcon(mIcon);
            } else if (mIconId != 0) {
                dialog.setIcon(mIconId);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            // Maps the builder's slots to the platform button constants. A listener stored without
            // text is dropped, because only slots with text are added.
            int[] which = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
            for (int i = 0; i < 3; i++) {
                if (mButtonTexts[i] != null) {
                    dialog.setButton(which[i], mButtonTexts[i], mButtonListeners[i]);
                }
            }
            dialog.setInverseBackgroundForced(mForceInverseBackground);
            // A list takes the view slot. A view from setView is ignored whenever items, an
            // adapter or a cursor were given.
            if (mItems != null || mAdapter != null || mCursor != null) {
                // mListView is assigned before the list is set as the view, so getListView returns
                // this list from then on.
                dialog.mListView = createListView(dialog);
                dialog.setView(dialog.mListView);
            } else if (mView != null) {
                if (mViewSpacingSpecified) {
                    dialog.setView(mView, mViewSpacingLeft, mViewSpacingTop, mViewSpacingRight, mViewSpacingBottom);
                } else {
                    dialog.setView(mView);
                }
            }
            dialog.setCancelable(mCancelable);
            // Outside touches are made to cancel only when the dialog is cancelable. Nothing here
            // turns them off for a non-cancelable dialog.
            if (mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(mOnCancelListener);
            dialog.setOnDismissListener(mOnDismissListener);
            // The key listener is set only when one was given, unlike the cancel and dismiss
            // listeners, which are set even when null.
            if (mOnKeyListener != null) {
                dialog.setOnKeyListener(mOnKeyListener);
            }
            return dialog;
        }

        /**
         * Builds through create(), so overrides of newDialog apply, then shows the dialog and
         * returns it for later dismissal.
         */
        public CoAlertDialog show() {
            CoAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        private ListView createListView(final CoAlertDialog dialog) {
            // An anonymous subclass so that the builder's mRecycleOnMeasure setting decides
            // recycleOnMeasure for this list.
            final ListView listView = new ListView(mContext) {
                @Override
                protected boolean recycleOnMeasure() {
                    return mRecycleOnMeasure;
                }
            };
            // Multi choice is checked first, so it gets the check-box row layout even when the
            // single choice flag is also set. Plain lists use the one-text layout.
            int itemLayout = mMultiChoice ? android.R.layout.simple_list_item_multiple_choice
                    : mSingleChoice ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1;
            // A caller's adapter is used as given; itemLayout only shapes the cursor and array
            // adapters built below.
            ListAdapter adapter = mAdapter;
            if (adapter == null && mCursor != null) {
                // Binds only the label column to text1. The flags value 0 asks for neither auto
                // requery nor a content observer.
                adapter = new SimpleCursorAdapter(mContext, itemLayout, mCursor, new String[]{mLabelColumn},
                        new int[]{android.R.id.text1}, 0) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // CursorAdapter.getView moves the cursor to position before binding, so
                        // getCursor here reads this row. A value of 1 in the checked column checks
                        // the row, and any other value unchecks it.
                        View view = super.getView(position, convertView, parent);
                        if (mIsCheckedColumn != null && view instanceof CheckedTextView) {
                            Cursor cursor = getCursor();
                            listView.setItemChecked(position, cursor.getInt(cursor.getColumnIndexOrThrow(mIsCheckedColumn)) == 1);
                        }
                        return view;
                    }
                };
            } else if (adapter == null) {
                // Reached only when mItems is set, because create calls this only when items, an
                // adapter or a cursor exist.
                adapter = new ArrayAdapter<CharSequence>(mContext, itemLayout, android.R.id.text1, mItems);
            }
            listView.setAdapter(adapter);
            if (mMultiChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                if (mCheckedItems != null) {
                    // Entry i of the caller's array sets the checked state of row i.
                    for (int i = 0; i < mCheckedItems.length; i++) {
                        listView.setItemChecked(i, mCheckedItems[i]);
                    }
                }
            } else if (mSingleChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (mCheckedItem > -1) {
                    // The preselected row is checked and also scrolled into view.
                    listView.setItemChecked(mCheckedItem, true);
                    listView.setSelection(mCheckedItem);
                }
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // By the time this runs the list has already toggled the row, so isItemChecked
                    // gives the new state. That state is copied into the caller's array and passed
                    // to the listener, and the dialog stays open.
                    if (mMultiChoice) {
                        if (mCheckedItems != null) {
                            mCheckedItems[position] = listView.isItemChecked(position);
                        }
                        if (mOnMultiChoiceClickListener != null) {
                            mOnMultiChoiceClickListener.onClick(dialog, position, listView.isItemChecked(position));
                        }
                        return;
                    }
                    // Single choice and plain lists both report the clicked position. Only a plain
                    // list dismisses, so a single choice dialog stays open after a pick.
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(dialog, position);
                    }
                    if (!mSingleChoice) {
                        dialog.dismiss();
                    }
                }
            });
            if (mOnItemSelectedListener != null) {
                listView.setOnItemSelectedListener(mOnItemSelectedListener);
            }
            return listView;
        }
    }
}
