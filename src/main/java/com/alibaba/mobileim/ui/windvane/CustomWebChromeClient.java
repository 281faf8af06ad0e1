/*
 * Tracks page-load progress on an optional progress bar and answers web file-upload requests by
 * opening a system file picker. The upload callback is kept in a field so the hosting activity can
 * fetch it through getUploadMessage when the picker's result comes back.
 */
package com.alibaba.mobileim.ui.windvane;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.alibaba.mobileim.xblink.webview.HybridWebChromeClient;

public class CustomWebChromeClient extends HybridWebChromeClient {
	private ProgressBar progressbar;
	private Activity activity;
	/**
	 * Holds the callback from the latest openFileChooser call; each new call replaces the previous
	 * one.
	 */
	private ValueCallback<Uri> uploadMessage;
	
	public CustomWebChromeClient(Activity activity,ProgressBar progressbar){
		super(activity);
		this.activity=activity;
		this.progressbar=progressbar;
	}
	
	@Override
	public void onProgressChanged(WebView view, int progress) {
		if(progressbar!=null){
			progressbar.setProgress(progress);
			// The bar is hidden once loading completes; nothing in this class makes it visible
			// again.
			if(progress==100){
				progressbar.setVisibility(View.GONE);
			}
		}
	
		super.onProgressChanged(view, progress);
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		uploadMessage = uploadMsg;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(acceptType == null || acceptType.length() == 0 ? "*/*" : acceptType);
		// The picker's result returns to the activity under FILECHOOSER_RESULTCODE.
		activity.startActivityForResult(Intent.createChooser(intent, null), WXBaseHybridActivity.FILECHOOSER_RESULTCODE);
	}

	public ValueCallback<Uri> getUploadMessage() {
		return uploadMessage;
	}
}
