/*
 * Builds and shows a dialog whose body is a WebView loading the content string as UTF-8 HTML, with
 * a close button.
 */
package com.alibaba.mobileim.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.widget.AlertDialog;

/**
 * 展示简单信息的Dialog（支持WebView）
 * 
 *
 */
public class WebViewInfoAlertDialog {
	public int titleResId;
	public int messageResId;
	public String  content;
	public Context context;
	private int layoutId;
	
	public WebViewInfoAlertDialog(int titleResId, int messageResId, String  content, Context context){
		this.titleResId = titleResId;
		this.messageResId = messageResId;
		this.content = content;
		this.context = context;
		setLayoutId(R.layout.ali_web_view_info_dialog_context);
	}
	
    /**
     * messageResId supplies the title and titleResId the icon. The dialog is shown here before it
     * is returned.
     */
    public Dialog buildDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(messageResId);
		builder.setIcon(titleResId);
		View view = LayoutInflater.from(context).inflate(layoutId, null);
		WebView webView = (WebView)view.findViewById(R.id.ali_info_dialog_context_text);
		try {
			// Loads the content as inline HTML with an empty base URL. If loading throws, a toast
			// is shown, and the dialog is still built and shown.
			webView.loadDataWithBaseURL("",content, "text/html","utf-8", "");
		} catch (Exception e) {
			NotifyManager.showShortToast("网页内容错误");
		} 
		builder.setView(view,20,0,20,0);
		builder.setPositiveButton(R.string.CClose, null);
		Dialog dialog = builder.create();
		dialog.show();
		return dialog;
	}
    
    /**
     * Takes effect only if called before buildDialog; the constructor sets the default layout.
     */
    public void setLayoutId(int layoutId){
    	this.layoutId = layoutId;
    }
}
