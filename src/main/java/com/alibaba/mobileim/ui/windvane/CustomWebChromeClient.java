package com.alibaba.mobileim.ui.windvane;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.alibaba.mobileim.xblink.webview.HybridWebChromeClient;

public class CustomWebChromeClient extends HybridWebChromeClient {
	private ProgressBar progressbar;
	
	public CustomWebChromeClient(Activity activity,ProgressBar progressbar){
		super(activity);
		this.progressbar=progressbar;
	}
	
	@Override
	public void onProgressChanged(WebView view, int progress) {
		if(progressbar!=null){
			progressbar.setProgress(progress);
			if(progress==100){
				progressbar.setVisibility(View.GONE);
			}
		}
	
		super.onProgressChanged(view, progress);
	}
}
