package android.taobao.windvane.webview;

/**
 * A misuse of the hybrid container that must not pass, such as a web view client that is not a
 * HybridWebViewClient.
 */
public class WindVaneError extends Error {

	public WindVaneError(String message) {
		super(message);
	}
}
