/*
 * Hosts one image-viewing fragment in the content area, chosen by the "fragmentType" extra, and
 * forwards back presses and image touch callbacks to it. On recreation the fragment already
 * attached to the content view is reused instead of adding a second one. The fragment's arguments
 * are a copy of the intent extras plus the intent action under ImageViewerFragment.ACTION.
 */
package com.alibaba.mobileim.kit.imageviewer;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.kit.chat.ImageDetailFragment;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.mobileim.kit.common.IMBaseFragment;

/**
 * 看图界面：按"fragmentType"放入看单张图(imageViewer，缺省)或多张图(multiImageViewer)的Fragment，
 * 启动intent的action和extras即Fragment的参数
 */
public class ShowImageActivity extends IMBaseActivity implements ImageDetailFragment.OnImageFragmentListener {

    private IMBaseFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A finishing activity adds no fragment.
        if (isFinishing()) {
            return;
        }
        // After recreation the fragment manager has already restored the fragment, so adding
        // another would stack two.
        Fragment existing = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (existing instanceof IMBaseFragment) {
            mFragment = (IMBaseFragment) existing;
            return;
        }
        mFragment = "multiImageViewer".equals(getIntent().getStringExtra("fragmentType"))
                ? new MultiImageFragment() : new ImageViewerFragment();
        // Copies the extras into a new Bundle, or starts from an empty one when there are none.
        Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        args.putString(ImageViewerFragment.ACTION, getIntent().getAction());
        mFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // The fragment may consume the back press; when it does not, or when there is no fragment,
        // the activity handles it normally.
        if (mFragment == null || !mFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onSingleTouch() {
        // Forwarded only when the hosted fragment itself implements the listener; otherwise the
        // event is dropped.
        if (mFragment instanceof ImageDetailFragment.OnImageFragmentListener) {
            ((ImageDetailFragment.OnImageFragmentListener) mFragment).onSingleTouch();
        }
    }

    @Override
    public void onLongTouch() {
        if (mFragment instanceof ImageDetailFragment.OnImageFragmentListener) {
            ((ImageDetailFragment.OnImageFragmentListener) mFragment).onLongTouch();
        }
    }

    @Override
    public void onDialogClick() {
        if (mFragment instanceof ImageDetailFragment.OnImageFragmentListener) {
            ((ImageDetailFragment.OnImageFragmentListener) mFragment).onDialogClick();
        }
    }
}
