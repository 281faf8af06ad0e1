/*
 * Shows one system message passed in as the "Msg" parcelable extra. onCreate loads the layout and
 * the title bar, and then onOffline fills in the title, the formatted time and the body. A message
 * of type 4 is rendered as HTML in the WebView; any other type goes through Html.fromHtml into the
 * TextView, with the link color applied. Links in the WebView that contain signmode=im and pass
 * HybridPlugin.isTrustedUrl get the account contact and web session appended and are handed to an
 * external VIEW intent.
 */
package com.alibaba.mobileim.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.model.SysHistoryMessageModel;
import com.alibaba.mobileim.util.AliActivityEx;
import com.alibaba.mobileim.util.NotifyManager;
import com.alibaba.mobileim.util.UIHelper;
import com.alibaba.mobileim.xblink.HybridPlugin;

public class SystemMessageDetail extends AliActivityEx {

	SysHistoryMessageModel message;

	private void onOffline() {
		// Depends on setContentView and initTitleBar having already run, because it uses the
		// title-bar views and the layout's ids.
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleText.setText(R.string.System_History_Title_Text);
		TextView textTitle = (TextView) findViewById(R.id.system_message_title);
		TextView textTime = (TextView) findViewById(R.id.system_message_time);
		textTitle.setText(message.title);
		textTime.setText(UIHelper.formatMessageTime(message.date));
		TextView textContent = (TextView) findViewById(R.id.system_message_context);
		WebView webContent = (WebView) findViewById(R.id.system_message_web_context);
		webContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means the app handled the link. Returning false lets the WebView
				// load it itself, and that is also what happens when an exception, such as a
				// missing account or connection, is swallowed below.
				if (url != null && url.contains("signmode=im") && HybridPlugin.isTrustedUrl(url)) {
					// 超链方式登录
					try {
						if (AppManager.aliwwInstance != null) {
							url += "&loginId="
									+ AppManager.aliwwInstance
											.getmCurrentAccount().contact
									+ "&token="
									+ AppManager.aliwwInstance.mAliwwServiceUtil.connection
											.getWebSession();
							Intent linkIntent = new Intent();
							linkIntent.setAction("android.intent.action.VIEW");
							linkIntent.setData(Uri.parse(url));
							startActivity(linkIntent);
							return true;
						}

					} catch (Exception e) {
					}

				}
				return false;
			}
		});
		if (message.type == 4) {
			textContent.setVisibility(View.GONE);
			webContent.setVisibility(View.VISIBLE);
			try {
				// Uses empty base and history URLs and treats the body as UTF-8 HTML.
				webContent.loadDataWithBaseURL("", message.body, "text/html",
						"utf-8", "");
			} catch (Exception e) {
				NotifyManager.showShortToast("网页内容错误");
			}

		} else {
			textContent.setVisibility(View.VISIBLE);
			webContent.setVisibility(View.GONE);
			textContent.setText(Html.fromHtml(message.body));
			int color = this.getResources().getColor(R.color.weblink_color);
			textContent.setLinkTextColor(color);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alibaba.mobileim.util.AliActivityEx#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (restartPending) {
			return;
		}
		setContentView(R.layout.system_message_detail);

		message = (SysHistoryMessageModel) getIntent().getParcelableExtra(
				"Msg");
		// Without the extra there is nothing to show, so the screen closes.
		if (message == null) {
			finish();
		} else {
			initTitleBar();
			onOffline();
		}
	}
}
