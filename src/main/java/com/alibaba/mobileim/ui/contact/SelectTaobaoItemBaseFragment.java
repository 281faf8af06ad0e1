/*
 * Shared base for the picker's tab fragments. It turns a row tap into a select or deselect through
 * the host activity, which must implement SelectTaobaoItemInterface, and shows a toast when the
 * limit is reached. Data loads lazily the first time the tab becomes visible. The adapter redraws
 * on SelectTaobaoItemEvent, but only for subclasses that register with EventBus themselves. A
 * single fail_layout serves as both the retry error view and the empty view. Subclasses must set
 * mAdapter and implement initData and getEmptyText.
 */
package com.alibaba.mobileim.ui.contact;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.eventbus.SelectTaobaoItemEvent;
import com.alibaba.mobileim.fundamental.widget.paginglistview.PagingBaseAdapter;
import com.alibaba.mobileim.gingko.model.goods.TaobaoItem;

public abstract class SelectTaobaoItemBaseFragment extends Fragment implements
        OnItemClickListener {
    protected PagingBaseAdapter mAdapter;
    /**
     * Set after the first visible-triggered initData so later visibility changes don't reload; the
     * retry button and load-more call initData directly.
     */
    protected boolean isInited = false;
    protected View mFailLayout;
    private Handler mHandler = new Handler();


    public SelectTaobaoItemBaseFragment() {
        super();
    }

    protected abstract void initData();

    /**
     * Example with max 1 and one item already chosen: tapping another unselected row only shows
     * the "at most 1 item" toast; tapping the chosen row removes it and clears its flag.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (position >= 0 && position < mAdapter.getCount()) {
            TaobaoItem item = (TaobaoItem) mAdapter.getItem(position);
            FragmentActivity activity = getActivity();
            if (activity instanceof SelectTaobaoItemInterface) {
                SelectTaobaoItemInterface selectedActivity = (SelectTaobaoItemInterface) activity;
                boolean isSelect = item.isSelected();
                if (!isSelect && selectedActivity.isMax()) {
                    int MaxNum = selectedActivity.getMax();
                    Toast.makeText(getActivity(), "最多选择" + MaxNum + "个宝贝",
                            Toast.LENGTH_SHORT).show();
                }
                if (isSelect || (!isSelect && !selectedActivity.isMax())) {
                    if (isSelect) {
                        selectedActivity.removeTaobaoItem(item);
                    } else {
                        selectedActivity.addTaobaoItem(item);
                    }
                    item.setSelected(!isSelect);
                    // The adapter redraw is deferred 300 ms after the selection change.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();

                        }
                    }, 300);
                }
            }
        }
    }

    /**
     * Invoked on the main thread by EventBus when the activity deselects an item from its gallery,
     * so the row's selected state is redrawn.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(SelectTaobaoItemEvent event) {
        if (event != null && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 如果fragment显示而且是第一次显示才加载数据
        if (isVisibleToUser && !isInited) {
            initData();
            isInited = true;
        }
    }

    protected abstract String getEmptyText();

    /**
     * Finds fail_layout lazily from the root view and wires fail_bt to call initData again; it
     * does nothing if the view no longer exists.
     */
    protected void showErrorView() {
        if (mFailLayout == null) {
            View view = getView();
            if (view == null) {
                return;
            }
            mFailLayout = view.findViewById(R.id.fail_layout);
        }
        View rootView = getView();
        if (rootView != null) {
            View failBt = rootView.findViewById(R.id.fail_bt);
            failBt.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    initData();

                }
            });
        }
        if (mFailLayout != null)
            mFailLayout.setVisibility(View.VISIBLE);

    }

    protected void hideErrorView() {
        if (mFailLayout == null) {
            View view = getView();
            if (view == null) {
                return;
            }
            mFailLayout = view.findViewById(R.id.fail_layout);
        }
        if (mFailLayout != null)
            mFailLayout.setVisibility(View.GONE);
    }

    /**
     * Reuses the error layout as the empty state by hiding the retry button and swapping in the
     * subclass text and the empty image.
     */
    protected void showEmptyView() {
        View view = getView();
        if (view != null) {
            if (mFailLayout == null) {
                mFailLayout = view.findViewById(R.id.fail_layout);
            }
            View failBt = view.findViewById(R.id.fail_bt);
            failBt.setVisibility(View.GONE);
            TextView emptyTV = (TextView) view.findViewById(R.id.fail_tv);
            emptyTV.setText(getEmptyText());
            ImageView emptyIV = (ImageView) view.findViewById(R.id.fail_iv);
            emptyIV.setImageResource(R.drawable.emptystate_empty_image);
            mFailLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires the fragment's view to exist when mFailLayout is still unset, since getView is
     * dereferenced without a check.
     */
    protected void hideEmptyView() {
        if (mFailLayout == null) {
            mFailLayout = getView().findViewById(R.id.fail_layout);
        }
        mFailLayout.setVisibility(View.GONE);
    }
}
