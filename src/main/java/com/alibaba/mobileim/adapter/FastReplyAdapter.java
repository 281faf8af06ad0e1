/*
 * Shows the quick-reply phrases held by a FastReplyManager, one row each, with smiley shortcuts in
 * the text replaced through the session's SmilyManager. getView binds each phrase through
 * replaceEmotion and shows a down icon on every row except the last. A null manager counts as an
 * empty list.
 */
package com.alibaba.mobileim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;

import unnamed.FastReplyManager;
import unnamed.SmilyManager;
import unnamed.SessionManager;
import unnamed.FastReplyViewHolder;
import unnamed.SmilyText;

/**
 * 快捷回复adapter
 * 
 */
public class FastReplyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private FastReplyManager manager;
	private SmilyManager smilyManager;
 
	public FastReplyAdapter(Context context, FastReplyManager manager) {
		this.context = context;
		this.manager = manager;
		this.smilyManager = SessionManager.getInstance().getSmilyManager();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return manager != null ? manager.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (manager == null || position < 0 || position >= manager.size()) {
			return null;
		}
		return manager.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
    /**
     * Smily 替换文本中的缩略词
     * @param text
     * @param textview
     */
    private void replaceEmotion(String text, TextView textview) {

        // Missing text, view or smiley manager leaves the view untouched.
        if (textview == null || smilyManager == null || text == null)
            return;

        SmilyText st = null;
        // The dimension resource is passed to buildSmilyText as the width in pixels.
        int width = (int) context.getResources().getDimension(R.dimen.smily_fastreply_width);
        st = smilyManager.buildSmilyText(text, width);
        
        // When no smiley text can be built, the raw phrase is shown instead, so the row is not
        // left blank.
        if (st != null && st.getText() != null) {
            textview.setText(st.getText());
        } else {
            textview.setText(text);
        }
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		FastReplyViewHolder holder = null;
		if (convertView == null) {
			view = inflater.inflate(R.layout.fastreply_item, null);
			holder = new FastReplyViewHolder();
			holder.replyText = (TextView) view.findViewById(R.id.replytext);
			holder.downPic = (ImageView) view.findViewById(R.id.fast_reply_down_pic);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (FastReplyViewHolder) view.getTag();
		}
		// Out-of-range positions, or a missing manager or holder, return null instead of a view.
		if (holder != null && manager != null && position >=0 && position < manager.size()) {
		    replaceEmotion(manager.get(position), holder.replyText);
		    
		    // 最后一条记录不显示按钮图标
		    if( position==( manager.size() - 1) ){
		        holder.downPic.setVisibility(View.INVISIBLE);
		    }else{
                // Visible is set back explicitly because a recycled row may have been the last one
                // and still be hidden.
                holder.downPic.setVisibility(View.VISIBLE);
		    }
		}else{
		    view = null;
		}

		return view;
	}

}
