/*
 * Shows the help layout with a title bar whose left button closes the page and whose right button
 * is hidden.
 */
package com.alibaba.mobileim.activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.util.AliActivity;

public class HelpActivity extends AliActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Setup is skipped entirely when the base class has a restart pending.
        if(restartPending){
        	return;
        }
		setContentView(R.layout.help);

		initTitleBar();
		titleText.setText(getText(R.string.LMHelp));
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightButton.setVisibility(View.GONE);

	}
	
}
