package android.taobao.windvane.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

/**
 * Asks whether to go on to a page whose certificate is not trusted; the answer goes to the web
 * view's SslErrorHandler.
 */
public class SslDialog {

	private final AlertDialog.Builder builder;
	private final SslErrorHandler handler;

	public SslDialog(Activity activity, String title, String message, SslErrorHandler handler, String url) {
		this.handler = handler;
		this.builder = new AlertDialog.Builder(activity).setTitle(title)
				.setMessage(url == null ? message : message + "\n" + url).setCancelable(false);
	}

	public void setPositiveButton(DialogInterface.OnClickListener listener) {
		builder.setPositiveButton(android.R.string.ok, listener);
	}

	public void setNegativeButton(DialogInterface.OnClickListener listener) {
		builder.setNegativeButton(android.R.string.cancel, listener);
	}

	public void proceed() {
		handler.proceed();
	}

	public void cancel() {
		handler.cancel();
	}

	public void show() {
		builder.show();
	}
}
