/*
 * Shows a static about screen whose title-bar back button closes it and whose right title-bar
 * button is hidden.
 */
package com.alibaba.mobileim.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.util.AliActivity;

public class AboutActivity extends AliActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // When the base class flags a pending restart, setup stops before any window feature or
        // layout is applied.
        if (restartPending)
            return;
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about);
        
        initTitleBar();
        titleText.setText(getText(R.string.LMAbout));
        leftButton.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				finish();
			}
        });
        rightButton.setVisibility(View.GONE);
	}
}
