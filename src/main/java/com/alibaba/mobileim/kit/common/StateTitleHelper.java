/*
 * Binds a conversation title bar and a no-network banner to a StateTitlePresenter, acting as that
 * presenter's view. The constructor finds both views under root and creates the presenter with
 * this helper as its view. It also swaps an UpdatingAction into the title slot and keeps the
 * displaced title action, so showReceiverLayout can switch between the two. When the fragment
 * supplies a custom title view, that view replaces the bar's content and the name and left-button
 * setters do nothing. recycle detaches the presenter's listeners.
 */
package com.alibaba.mobileim.kit.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.aop.AspectConversationFragment;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.support.R;
import com.taobao.qui.component.titlebar.CoTitleBar;
import com.taobao.qui.component.titlebar.TitleBarAction;
import com.taobao.qui.component.titlebar.TextAction;

public class StateTitleHelper implements View.OnClickListener, IStateTitleView {
    private StateTitlePresenter presenter;
    private UserContext mUserContext;
    private View netWarn;
    private Context context;
    private CoTitleBar coTitleBar;
    private AspectConversationFragment mFragment;
    private View mCustomView;
	private static final String TAG = "StateTitleHelper";
	private TitleBarAction titleAction;
	private UpdatingAction updatingAction;
	TextAction textAction;

	public StateTitleHelper(UserContext userContext, AspectConversationFragment aspectConversationFragment, View root, Context context, boolean enableTipUnRead) {
        this.mUserContext = userContext;
        this.mFragment = aspectConversationFragment;
        coTitleBar = (CoTitleBar) root.findViewById(R.id.cotitle);
        if(mFragment.needHideTitleView(mFragment)){
            coTitleBar.setVisibility(View.GONE);
        }
        netWarn = root.findViewById(R.id.net_warn);
        netWarn.setOnClickListener(this);
        this.context = context;
        presenter = new StateTitlePresenter(mUserContext, this, context);
		updatingAction = new UpdatingAction();
		// replaceTitleAction returns the action it displaced; that original is kept in titleAction
		// so that showReceiverLayout(false) can put it back.
		titleAction = coTitleBar.replaceTitleAction(updatingAction);
		if(updatingAction != null){
			coTitleBar.hideAction(updatingAction);
		}
        // Connection events are listened for only when enableTipUnRead is set; network changes are
        // watched regardless, from the presenter's constructor.
        if(enableTipUnRead)
            presenter.registerListener();

		mCustomView = mFragment.getCustomConversationListTitle();
		if (mCustomView != null && coTitleBar != null) {
            // A custom title view takes over the whole bar: existing children are removed and the
            // fragment's title shadow is hidden.
            coTitleBar.removeAllViews();
            if(mFragment != null && mFragment.getView() != null){
                View view = mFragment.getView().findViewById(R.id.title_bar_shadow_view);
				if (view != null) {
					view.setVisibility(View.GONE);
				}
            }
			// A custom view without its own layout params gets full width and the library's title
			// bar height.
			if (mCustomView.getLayoutParams()==null){
				int height = (int)context.getResources().getDimension(R.dimen.aliwx_title_bar_height);
				ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
				coTitleBar.addView(mCustomView,layoutParams);
			}else{
                coTitleBar.addView(mCustomView);
            }
        }else{
            if(mFragment.needHideTitleView(mFragment)){
                coTitleBar.setVisibility(View.GONE);
            }else{
                coTitleBar.setVisibility(View.VISIBLE);
                coTitleBar.setBackActionVisible(false);
            }
        }
	}
	
	/**
	 * Passing true shows progress, through the fragment for a custom title or otherwise by putting
	 * updatingAction in the title slot; passing false restores the saved titleAction.
	 */
	public void showReceiverLayout(boolean show){
		if(updatingAction != null) {
			if (show) {
				if (mCustomView != null) {
					mFragment.setCustomTitleProgressBar(mCustomView, show);
				} else {
					coTitleBar.replaceTitleAction(updatingAction);
				}
			} else {
				if (mCustomView != null) {
					mFragment.setCustomTitleProgressBar(mCustomView, show);
				} else {
					coTitleBar.replaceTitleAction(titleAction);
				}
			}
		}
	}
	

    public void helperOnrefresh() {
        presenter.loadInfo();
    }

	@Override
	public void setName(String name) {
        if(mCustomView == null) {
            coTitleBar.setTitle(name);
        }
	}

	@Override
	public void setImage(Bitmap bitmap) {
		//不需要处理
	}

	@Override
	public void setContent(String content) {
	}

	@Override
	public void onClick(View arg0) {
		// Any click on the network banner opens the system wireless settings; if that fails to
		// start, the error is logged, not thrown.
		try {
			Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			context.startActivity(intent);

		} catch (Exception e){
			WxLog.e(TAG, "onClick e="+e.getMessage());
		}
	}
	
	@Override
	public void showNetWarn() {
        // The fragment can suppress the banner; hiderNetWarn still hides it without that check.
        if(!mFragment.needHideNullNetWarn(mFragment)) {
            netWarn.setVisibility(View.VISIBLE);
        }
	}

	@Override
	public void hiderNetWarn() {
		netWarn.setVisibility(View.GONE);
	}

    public void recycle() {
        if(presenter!=null){
            presenter.recycle();
        }
    }

	@Override
	public void setLeftButtonVisibility(int arg0) {
        if(mCustomView == null) {
            coTitleBar.setBackActionVisible(arg0 == View.VISIBLE);
        }
	}

	@Override
	public void setLeftButtonListener(String btnString, View.OnClickListener listener) {
        if(mCustomView == null) {
            // The left text action is created only once; later calls are ignored, even with a
            // different text or listener.
            if(textAction == null) {
                textAction = new TextAction(btnString);
                coTitleBar.addLeftAction(textAction);
                textAction.setActionListener(listener);
            }
        }
	}

}
