/*
 * Title bar action whose view is inflated from the updating layout in buildContentView. Until that
 * runs the view is null, so getView returns null and the enabled, visibility and listener setters
 * do nothing; a listener set before then is not kept.
 */
package com.alibaba.mobileim.kit.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.support.R;
import com.taobao.qui.component.titlebar.TitleBarAction;

public class UpdatingAction extends TitleBarAction {
	View view;
	private TextView textView;

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void setEnabled(boolean enabled) {
		if(view != null){
			view.setEnabled(enabled);
		}
	}

	@Override
	protected View buildContentView(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.aliwx_updateing_layout,null);
		return view;
	}

	@Override
	protected void setVisible(boolean visible) {
		if(view != null){
			view.setVisibility(visible?View.VISIBLE:View.GONE);
		}

	}

    @Override
    public void setActionListener(View.OnClickListener listener) {
        if(view != null){
            view.setOnClickListener(listener);
        }
    }
}
