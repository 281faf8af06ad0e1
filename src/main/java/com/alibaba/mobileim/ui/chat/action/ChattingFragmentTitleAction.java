package com.alibaba.mobileim.ui.chat.action;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.taobao.qui.component.titlebar.TitleBarAction;

/**
 * Builds the middle part of the chat title bar. buildContentView inflates the layout and keeps the
 * root view, the title text and the online-status icon, and every other method works on those kept
 * views. buildContentView must run first, because getView returns null before it and setEnabled,
 * setActionListener, setTitle and setEllipsize use the fields without null checks. The visibility
 * and status-icon setters check for null and do nothing until then.
 */
public class ChattingFragmentTitleAction extends TitleBarAction {
	private View view;
	private TextView title;
	private ImageView onlineImage;
	@Override
	public View getView() {
		return view;
	}

	@Override
	public void setEnabled(boolean enabled) {
		view.setEnabled(enabled);
	}

	@Override
	protected View buildContentView(Context context) {
		 // The view is inflated without a parent and stored, so later calls act on this same
		 // instance.
		 view = LayoutInflater.from(context).inflate(
                 R.layout.aliwx_custom_chatting_bar_middle, null);
         onlineImage = (ImageView) view.findViewById(R.id.chat_detail_online_image);
         title = (TextView) view.findViewById(R.id.chat_title);
         return view;
	}

	@Override
	protected void setVisible(boolean b) {
		if(view != null) {
			if(b) {
				view.setVisibility(View.VISIBLE);
			} else {
				// GONE rather than INVISIBLE, so the hidden bar takes no layout space.
				view.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void setActionListener(View.OnClickListener listener) {
		view.setOnClickListener(listener);
	}
	
	public void setTitle(String titleStr) {
		title.setText(titleStr);
	}
	
	public void setEllipsize(TextUtils.TruncateAt truncateAt) {
		title.setEllipsize(truncateAt);
	}
	
	/**
	 * This changes only visibility; which icon is shown is set separately by setOnlineImageOnline.
	 */
	public void setOnlineImageVisible(boolean visible){
		if(onlineImage != null){
			if(visible){
				onlineImage.setVisibility(View.VISIBLE);
			}else{
				onlineImage.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 设置在线/离线状态图标
	 * @param online
	 */
	public void setOnlineImageOnline(boolean online){
		if(onlineImage != null){
			if(online){
				// Switches the drawable only and leaves visibility as it is, so a hidden icon
				// stays hidden.
				onlineImage.setImageResource(R.drawable.status_online);
			}else{
				onlineImage.setImageResource(R.drawable.status_offline);
			}
		}
	}

}
