package com.alibaba.mobileim.widget;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A setting of the settings screen picked from a list.
 */
public class AListPreference extends ListPreference {
	public AListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
