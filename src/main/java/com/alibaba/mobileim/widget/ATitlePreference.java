/*
 * Shows a settings-list row inflated from the setting_title layout. It fills in the title and
 * wires the back button to the listener given by setOnClickListener.
 */
package com.alibaba.mobileim.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.mobileim.R;

/**
 * The title bar of the settings screen, shown as its first row: the title and a back button.
 */
public class ATitlePreference extends Preference {
	private View.OnClickListener listener;

	public ATitlePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.setting_title);
		// The row is a header, so tapping it does not count as a preference click; only the back
		// button reacts.
		setSelectable(false);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
		// Asks the list to rebind, so a listener set after the row was shown still reaches the
		// button.
		notifyChanged();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		((TextView) view.findViewById(R.id.list_title_text)).setText(getTitle());
		Button back = (Button) view.findViewById(R.id.list_title_left_button);
		back.setOnClickListener(listener);
	}
}
