package com.alibaba.mobileim.fundamental.widget.clicktorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase.Mode;

/**
 * The loading row at one edge of a click-to-refresh list: a button that starts a refresh of its
 * edge, then a progress bar and the refreshing label while the refresh runs.
 */
public class ClickLoadingLayout extends LinearLayout {

	public interface OnRefreshButtonClickListener {
		void onRefreshButtonClick(Mode mode);
	}

	private final Mode mMode;
	private final Button mButton;
	private final ProgressBar mProgress;
	private final TextView mText;

	public ClickLoadingLayout(Context context, Mode mode, TypedArray attrs) {
		super(context);
		mMode = mode;
		setGravity(Gravity.CENTER);
		int padding = Math.round(10 * context.getResources().getDisplayMetrics().density);
		setPadding(0, padding, 0, padding);
		mButton = new Button(context);
		mButton.setText(R.string.refresh);
		addView(mButton);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(mProgress);
		mText = new TextView(context);
		mText.setText(R.string.click_to_refresh_refreshing);
		if (attrs.hasValue(R.styleable.ClickToRefresh_ptrHeaderTextColor)) {
			mText.setTextColor(attrs.getColor(R.styleable.ClickToRefresh_ptrHeaderTextColor, 0));
		}
		addView(mText);
		reset();
	}

	public void setRefreshingLabel(String refreshingLabel) {
		mText.setText(refreshingLabel);
	}

	public void setOnRefreshButtonClickListener(final OnRefreshButtonClickListener listener) {
		mButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRefreshButtonClick(mMode);
			}
		});
	}

	/**
	 * Shows the button.
	 */
	public void ToEnableClick() {
		show(true);
	}

	/**
	 * Shows the progress and the refreshing label.
	 */
	public void refreshing() {
		show(false);
	}

	/**
	 * Back to the first state: the row shows nothing.
	 */
	public void reset() {
		mButton.setVisibility(View.INVISIBLE);
		mProgress.setVisibility(View.INVISIBLE);
		mText.setVisibility(View.INVISIBLE);
	}

	private void show(boolean button) {
		mButton.setVisibility(button ? View.VISIBLE : View.GONE);
		mProgress.setVisibility(button ? View.GONE : View.VISIBLE);
		mText.setVisibility(button ? View.GONE : View.VISIBLE);
	}
}
