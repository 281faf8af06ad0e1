package com.alibaba.mobileim.ui.common;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

/**
 * Base of the fragments that an activity shows one at a time: the activity hands them the back
 * key and tells them when they come to the front.
 */
public abstract class BaseFragment extends Fragment {

    protected String mPageName;

    private DisplayMetrics mDm;

    /**
     * @return true when the fragment has handled the back key itself
     */
    public abstract boolean onBackPressed();

    /**
     * Called when the fragment comes to the front.
     */
    public abstract void onShow();

    /**
     * Drops what the fragment keeps of an unfinished gesture.
     */
    public abstract void clearGestureLayout();

    private boolean needTBS;

    public boolean isNeedTBS() {
        return needTBS;
    }

    public void setNeedTBS(boolean needTBS) {
        this.needTBS = needTBS;
    }

    protected void createPage(String pageName) {
        mPageName = pageName;
    }

    protected DisplayMetrics getDisplayMetrics() {
        if (mDm == null) {
            mDm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDm);
        }
        return mDm;
    }

    protected void hideKeyBoard() {
        FragmentActivity activity = getActivity();
        View view = activity == null ? null : activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A click on the view buttonId brings the list back to its top.
     */
    protected void setBackToListTop(final AbsListView aListView, int buttonId) {
        View view = getView() == null ? null : getView().findViewById(buttonId);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (aListView == null || aListView.getAdapter() == null) {
                        return;
                    }
                    TBS.Adv.ctrlClicked(mPageName, CT.Button, "ClicktopbarTotop");
                    aListView.setSelection(0);
                }
            });
        }
    }
}
