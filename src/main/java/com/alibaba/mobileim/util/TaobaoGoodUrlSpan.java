/*
 * A clickable link span for an item link that carries an id. Tapping it opens a dialog with three
 * choices: copy the link text, open a built wap address, or open the item page address. The
 * scheme, host and id part are lowercased at construction. The chosen menu position is also the
 * index into pathPrefixes, whose entry 0 is never used to build an address. Any exception thrown
 * while handling a choice is caught and ignored.
 */
package com.alibaba.mobileim.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ArrayAdapter;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.widget.AlertDialog;

import java.util.ArrayList;

public class TaobaoGoodUrlSpan extends URLSpan {
    /**
     * Entries 1 and 2 are placed between the scheme and the id to build the address for menu
     * choices 1 and 2.
     */
    final static String[] pathPrefixes = new String[]{"copy", "auction1.wap.taobao.com/auction/item_detail-0db0-", "item.taobao.com/item.htm?id="};
    public String scheme;
    public String host;
    public String itemId;
    
    ArrayList menuItems = new ArrayList();
    
	public TaobaoGoodUrlSpan(String url, String scheme, String host, String path) {
		super(url);
		
		this.scheme = scheme.toLowerCase();
		// The path argument is the id part of the match, possibly with extra query text after an
		// '&'.
		this.itemId = path.toLowerCase();
		this.host = host.toLowerCase();
		menuItems.add("复制该网络地址");
		menuItems.add("访问该商品wap地址");
		menuItems.add("访问该商品源地址");
	}

	@Override
	public void onClick(View widget) {
		final Context activity = widget.getContext();
		widget.invalidate();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("选择链接操作");
		builder.setItems(new ArrayAdapter(widget.getContext(), R.layout.select_dialog_singlechoice, menuItems), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
				// Choice 0 copies getURL(), the full text the span was made with.
				if (which == 0) { 
					ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
					if (clipboard != null) {  
						clipboard.setText(getURL());
					}
				}else if(which ==2 || which ==1){
				    	Intent intent = new Intent();

				    	if(which==1){
				    	    // Example for choice 1: an id of "123&x=1" opens scheme + prefix +
				    	    // "123" + ".jhtml?" + "x=1". An id with no '&' just gets ".jhtml"
				    	    // added.
				    	    int indexOfAnd = itemId.indexOf('&');
				    	    if(indexOfAnd != -1){
				    		   intent.setData(Uri.parse(scheme+TaobaoGoodUrlSpan.pathPrefixes[which] +itemId.substring(0, indexOfAnd)+".jhtml?"+ itemId.substring(indexOfAnd+1)));
				    	    }else{
				    		  intent.setData(Uri.parse(scheme+TaobaoGoodUrlSpan.pathPrefixes[which] +itemId+".jhtml"));
				    	    }
				    	}else{
					    	intent.setData(Uri.parse(scheme+TaobaoGoodUrlSpan.pathPrefixes[which] +itemId));
					}
				    	intent.setAction(Intent.ACTION_VIEW);
				    	activity.startActivity(intent);
				}
				}catch(Exception e){
				    
				}
			}
			
		});
		AlertDialog menu = builder.create();
		menu.show();
	}
}
