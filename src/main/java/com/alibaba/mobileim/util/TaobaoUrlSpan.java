/*
 * Finds item links and trusted-site links in message text and attaches clickable spans to them.
 * applySpans first counts matches of the general URL pattern, then subtracts one for each span it
 * sets. itemUrlPattern matches get TaobaoUrlSpan, itemIdUrlPattern matches get TaobaoGoodUrlSpan,
 * and matches of the trusted-site pattern get a plain URLSpan. A TaobaoUrlSpan, when tapped,
 * offers to copy the link or open it rebuilt on a wap or item host.
 */
package com.alibaba.mobileim.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ArrayAdapter;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.widget.AlertDialog;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaobaoUrlSpan extends URLSpan {
	/**
	 * Group 1 is an optional scheme whose slashes may be forward or back slashes. Group 2 is the
	 * host prefix. Group 3 runs from ".taobao.com/auction" up to the first whitespace or CJK
	 * ideograph.
	 */
	static Pattern itemUrlPattern = Pattern.compile(
			"([hH][tT]{2}[pP][sS]?:[\\\\\\/]{2})?(item|auction1.wap|auction1)(.taobao.com/auction[^\\u4e00-\\u9fa5\\s]*)",
			Pattern.CASE_INSENSITIVE);

	static Pattern shopUrlPattern = Pattern.compile(
			"([hH][tT]{2}[pP][sS]?:[\\\\\\/]{2})?(wap.taobao.com|www.taobao.com)([^\\u4e00-\\u9fa5\\s]*)",
			Pattern.CASE_INSENSITIVE);
	
	/**
	 * Group 3 is everything after "id=", up to whitespace or a CJK ideograph.
	 */
	static Pattern itemIdUrlPattern = Pattern.compile(
			"([h][t]{2}[p][s]?:[\\\\\\/]{2})?(item.taobao.com/item.htm\\?id=)([^\\u4e00-\\u9fa5\\s]*)",
			Pattern.CASE_INSENSITIVE);
	
	/**
	 * Indexed by the dialog choice: choice 1 puts "auction1.wap" before the path, and choice 2
	 * puts "item".
	 */
	static final String[] pathPrefixes = new String[] { "copy","auction1.wap", "item" };
	ArrayList menuItems = new ArrayList();
	public String scheme;
	public String path;
	public String host;

	public TaobaoUrlSpan(String url, String scheme, String host, String path) {
		super(url);
		this.scheme = scheme.toLowerCase();
		this.path = path.toLowerCase();
		this.host = host.toLowerCase();
		menuItems.add("复制该网络地址");
		menuItems.add("访问该商品wap地址");
		menuItems.add("访问该商品源地址");
	}

	/**
	 * Matches are searched in a snapshot of the text, so spans set here do not change later
	 * matching. The same text matched by several patterns subtracts once for each pattern, and the
	 * return value can drop below zero.
	 */
	public static int applySpans(SpannableStringBuilder ssb) {
		String text = ssb.toString();
		Matcher matcher;

		//先统计匹配个数，每设置一个span减一
		int spanCount = 0;
		matcher = ALiConfig.URL_PATTERN.matcher(text);
		while (matcher.find()) {
			spanCount++;
		}
		
		matcher = itemUrlPattern.matcher(text);
		String host;
		String scheme;
		String path;
		while (matcher.find()) {
			spanCount--;
			path = matcher.group(3);
			host = matcher.group(2);
			scheme = matcher.group(1);
			if (scheme == null) {
				scheme = "http://";
			}

			if (path == null) {
				path = "";
			}

			if (host == null) {
				host = "";
			}
			String url = scheme + host + path;

			ssb.setSpan(new TaobaoUrlSpan(url, scheme, host, path),
					matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		matcher = itemIdUrlPattern.matcher(text);
		String itemId = null;
		while (matcher.find()) {
			spanCount--;
			itemId = matcher.group(3);
			host = matcher.group(2);
			scheme = matcher.group(1);
			if (scheme == null) {
				scheme = "http://";
			}

			if (itemId == null) {
				itemId = "";
			}

			if (host == null) {
				host = "";
			}
			// Unlike the first loop, the URL for this span is lowercased as a whole.
			String url = (scheme + host + itemId).toLowerCase();

			ssb.setSpan(new TaobaoGoodUrlSpan(url, scheme, host, itemId),
					matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		//可信网址
		Pattern p = TrustWebListMgr.getInstance(AppManager.getAppContext()).getPattern();
		if(p !=null){
			matcher = p.matcher(text);
			while (matcher.find()) {
				spanCount--;
				// Scheme, host and path come from groups 2, 3 and 6 of the trusted-site pattern,
				// so that pattern needs at least six groups or Matcher.group throws.
				path = matcher.group(6);
				host = matcher.group(3);
				scheme = matcher.group(2);
				
				if (scheme == null) {
					scheme = "http://";
				}

				if (path == null) {
					path = "";
				}

				if (host == null) {
					host = "";
				}
				String url = (scheme + host + path).toLowerCase();
				ssb.setSpan(new URLSpan(url),
						matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spanCount;
	}

	@Override
	public void onClick(View widget) {
		final Context activity = widget.getContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("选择链接操作");
		builder.setItems(new ArrayAdapter(widget.getContext(), R.layout.select_dialog_singlechoice, menuItems), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
					if (clipboard != null) {  
						clipboard.setText(getURL());
					}
				}else if(which ==2 || which ==1){
				    try {
					Intent intent = new Intent();
					intent.setData(Uri.parse(scheme+TaobaoUrlSpan.pathPrefixes[which] +path));
					intent.setAction(Intent.ACTION_VIEW);
					activity.startActivity(intent);
				    }catch(Exception e){
					
				    }
				}
			}
			
		});
		AlertDialog menu = builder.create();
		menu.show();
	}
}
