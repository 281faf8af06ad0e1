/*
 * Lists the TipInfo entries passed in the "errorInfos" intent extra as black text rows. For each
 * entry, a size-14 title line and a size-12 detail line are appended to the error_infos layout,
 * and whichever of the two is empty is skipped. The title bar shows a back button that finishes
 * the activity.
 */
package com.alibaba.mobileim.ui.login;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.wxlib.log.flow.processor.TipInfo;

import java.util.Iterator;
import java.util.List;

public class MonitorErrorActivity extends Activity implements View.OnClickListener{
	
	private List<TipInfo> errorInfos;
	private LinearLayout errorLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitor_error);
		// The extra is expected to be a serializable List of TipInfo and is cast without a check.
		// A missing extra gives null.
		errorInfos = (List<TipInfo>) getIntent().getSerializableExtra("errorInfos");
		View backView = findViewById(R.id.title_back);
		backView.setOnClickListener(this);
		backView.setVisibility(View.VISIBLE);
		TextView titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("检测详情");
		errorLayout = (LinearLayout) findViewById(R.id.error_infos);
		// Returns only after the title bar and back button are set up, so a screen with no entries
		// can still be closed.
		if(errorInfos == null){
			return;
		}
		Iterator<TipInfo> iterator = errorInfos.iterator();
		while(iterator.hasNext()){
			TipInfo errorInfo = iterator.next();
			
			String infoTitle = errorInfo.infoTitle;
			// An entry whose title and detail are both empty adds no rows at all.
			if(!TextUtils.isEmpty(infoTitle)){
				TextView txtTitle = new TextView(this);
				txtTitle.setTextSize(14);
				txtTitle.setTextColor(Color.BLACK);
				txtTitle.setText(infoTitle);
				errorLayout.addView(txtTitle);
			}
			
			String infoDetail = errorInfo.infoDetail;
			if(!TextUtils.isEmpty(infoDetail)){
				TextView txtDetail = new TextView(this);
				txtDetail.setTextColor(Color.BLACK);
				txtDetail.setTextSize(12);
				txtDetail.setText(infoDetail);
				errorLayout.addView(txtDetail);
			}
		}
		
		
		
	}

	@Override
	public void onClick(View v) {
		// Only the back button has this listener, but the id is checked anyway.
		if(v.getId() == R.id.title_back){
			finish();
		}
	}

}
