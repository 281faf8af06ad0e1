/*
 * Shows and hides a progress layout and a whole-window cover, both inflated from ViewStubs by
 * initRedPackageProgressWindow. Until that method runs, both fields are null and every show or
 * hide call does nothing. Showing puts the cover up before the progress, and hiding removes the
 * progress before the cover.
 */
package com.alibaba.mobileim.ui.hongbao;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.openim.hongbao.R;

public class OpenHongbaoMediator {

    public OpenHongbaoMediator() {

    }

    /**
     * 红包Progress和Cover
     */
    private RelativeLayout mRedPackageProgress;

    private View mRedPackageWindowWholeCover;

    /**
     * Call this once per view: an inflated ViewStub leaves the layout, so a second call finds no
     * stub.
     */
    public void initRedPackageProgressWindow(View v,Activity mContext, UserContext  mUserContext){
        mRedPackageProgress = (RelativeLayout) ((ViewStub) v.findViewById(R.id.redpackage_progress_stub)).inflate();
        mRedPackageWindowWholeCover = ((ViewStub) v.findViewById(R.id.redpackage_window_whole_cover_stub)).inflate();
    }

    /**
     * 显示红包遮盖区域
     */
    public void showRedPackageProgressAndCover(){
        showRedPackageWindowCoverDirectly();
        showRedPackageProgress();
    }
    private void showRedPackageProgress(){
        // The visibility check skips setVisibility when the view is already shown; hiding uses
        // GONE, so hidden views take no layout space.
        if (null != mRedPackageProgress && View.VISIBLE != mRedPackageProgress.getVisibility()) {
            mRedPackageProgress.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 直接显示遮盖区域
     */
    public void showRedPackageWindowCoverDirectly(){
        if (null != mRedPackageWindowWholeCover && View.VISIBLE != mRedPackageWindowWholeCover.getVisibility()) {
            mRedPackageWindowWholeCover.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 隐藏红包遮盖区域
     */
    public void hideRedPackageProgressAndCover(){
        hideRedPackageProgress();
        hideRedPackageWindowCoverDirectly();
    }
    private void hideRedPackageProgress(){
        if (null != mRedPackageProgress && View.VISIBLE == mRedPackageProgress.getVisibility()) {
            mRedPackageProgress.setVisibility(View.GONE);
        }
    }
    public void hideRedPackageWindowCoverDirectly(){
        if (null != mRedPackageWindowWholeCover && View.VISIBLE == mRedPackageWindowWholeCover.getVisibility()) {
            mRedPackageWindowWholeCover.setVisibility(View.GONE);
        }
    }
}
