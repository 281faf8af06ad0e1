package com.alibaba.mobileim.widget;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/**
 * A check box setting of the settings screen.
 */
public class ACheckBoxPreference extends CheckBoxPreference {
	public ACheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
