/*
 * Shows the expression package store as a RecyclerView list driven by an
 * ExpressionPkgsContract.Presenter. The presenter must be supplied through setPresenter before the
 * view is created, because view setup already calls it. Creating the view inflates one of two
 * layouts chosen by Utils.isTB(), builds the title bar, list and hint panel, then asks for the
 * first page while a loading panel shows. The presenter answers through the View callbacks:
 * showExpressionPkgs fills or extends the adapter, and the error callbacks swap the list for a
 * hint panel whose tap retries the load. The loadMoreList flag links the scroll listener and
 * showExpressionPkgs so that scrolling never starts a second page request while one is pending.
 */
package com.alibaba.mobileim.expressionpkg.expressionpkgstore;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseLoadExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.expressionpkg.utils.Utils;
import com.alibaba.mobileim.utility.IMClickManager;
import com.alibaba.sdk.android.expression.R;
import com.taobao.qui.component.titlebar.CoTitleBar;
import com.taobao.qui.component.titlebar.IconAction;
import com.taobao.qui.component.titlebar.TextAction;

public class ExpressionPkgStoreFragment extends Fragment implements ExpressionPkgsContract.View {

    /**
     * This flag is true while a page request is pending. It is set before the loads started by
     * view setup or scrolling and cleared in showExpressionPkgs, and the scroll listener requests
     * nothing while it is set.
     */
    private boolean loadMoreList = false;
    private RecyclerView recyclerView;
    private ExpressionPkgsStoreAdapter mExpressionPackageStoreAdapter;

    private RelativeLayout hint_rela;
    private ImageView hint_image;
    private TextView hint_text;

    private ExpressionPkgsContract.Presenter mPresenter;

    private RelativeLayout progress_rela;
    private ProgressBar progressBar;

    private Activity ctx;
    private View mView;

    private RelativeLayout titleView;
    private CoTitleBar coTitleBar;
    private IconAction drawableAction;
    private TextAction textAction;
    /**
     * Holds this same fragment, assigned in onCreate.
     */
    private ExpressionPkgStoreFragment fragment;

    public static ExpressionPkgStoreFragment newInstance() {
        return new ExpressionPkgStoreFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the host activity for building the layout manager and for the finish() calls from
        // the title bar.
        ctx = getActivity();
        fragment = this;
        getActivity().getIntent().getStringExtra("kl");
        getActivity().getIntent().getStringExtra("kn");
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.start();
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Passes the presenter through ActivityUtils.checkNotNull before storing it. This must happen
     * before onCreateView, which calls the presenter during setup.
     */
    @Override
    public void setPresenter(@NonNull ExpressionPkgsContract.Presenter presenter) {
        mPresenter = ActivityUtils.checkNotNull(presenter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Returns the view built by initView instead of the superclass result.
        super.onCreateView(inflater, container, savedInstanceState);
        initView(inflater, container, savedInstanceState);
        return mView;
    }

    /**
     * The steps run in order. The layout is inflated first because the title bar, list and hint
     * panel all look up views inside mView. The first page is requested last, once the list and
     * loading panel exist. loadMoreList is raised before that request so scrolling cannot add a
     * second one.
     */
    private void initView(LayoutInflater inflater, @Nullable ViewGroup container,
                          @Nullable Bundle savedInstanceState) {
        if (Utils.isTB()) {
            mView = inflater.inflate(R.layout.content_expression_package_store_layout_st, container, false);
        } else {
            mView = inflater.inflate(R.layout.content_expression_package_store_layout, container, false);
        }
        initTitleView();
        initRecyclerView();
        initProgressFailView();
        loadMoreList = true;
        mPresenter.loadExpressionPkgs(true);
    }

    /**
     * The hint panel starts hidden, showing the presenter's empty-state image. Retry taps call
     * loadExpressionPkgs(true) again, throttled by IMClickManager with the title_button id as key.
     * In the Utils.isTB() layout the tap target is the optional uik_errorButtonPos view; otherwise
     * it is the whole panel.
     */
    private void initProgressFailView() {
        hint_rela = (RelativeLayout) mView.findViewById(R.id.hint_rela);
        hint_rela.setVisibility(View.GONE);
        hint_image = (ImageView) mView.findViewById(R.id.hint_image);
        int imageId = mPresenter.getEmptyImageResId();
        hint_image.setImageResource(imageId);
        hint_text = (TextView) mView.findViewById(R.id.hint_text);
        if (Utils.isTB()) {
            View uikRefresh = mView.findViewById(R.id.uik_errorButtonPos);
            if (uikRefresh != null) {
                uikRefresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (IMClickManager.getInstance().isClickable700ms(R.id
                                .title_button)) {
                            mPresenter.loadExpressionPkgs(true);
                        }
                    }
                });
            }
        } else {
            hint_rela.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (IMClickManager.getInstance().isClickable700ms(R.id
                            .title_button)) {
                        mPresenter.loadExpressionPkgs(true);
                    }
                }
            });
        }
    }

    /**
     * Sets up a vertical list backed by ExpressionPkgsStoreAdapter, whose item clicks go to the
     * presenter by package id. The list stays hidden behind the loading panel until
     * showExpressionPkgs runs.
     */
    private void initRecyclerView() {
        recyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ctx);
        recyclerView.setLayoutManager(layoutManager);

        mExpressionPackageStoreAdapter =
                new ExpressionPkgsStoreAdapter(mPresenter, this, new ExpressionPkgsStoreAdapter.AdapterCallBack() {
                    @Override
                    public void onItemClick(long pkgId) {
                        mPresenter.onItemClick(pkgId);
                    }
                });
        recyclerView.setAdapter(mExpressionPackageStoreAdapter);

        //加载更多
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItemPos;
            int totalItemCount;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The switch has only a default branch, so every scroll state change, including
                // dragging, settling and idle, runs the check.
                switch (newState) {
                    default:
                        if (loadMoreList == false && mPresenter.hasMore() && mExpressionPackageStoreAdapter
                                .getItemCount() > 0) {
                            totalItemCount = mExpressionPackageStoreAdapter.getItemCount();
                            lastVisibleItemPos = mExpressionPackageStoreAdapter.getLastItemPos();
                            // Prefetches once the adapter's last item position is within ten of
                            // the item count. With 30 items, position 21 gives 31 > 30 and loads,
                            // while position 20 gives 30 and does not.
                            if ((lastVisibleItemPos + 10) > totalItemCount) {
                                loadMoreList = true;
                                mPresenter.loadExpressionPkgs(true);
                            }
                        }
                        break;
                }
            }
        });
        // showProgressBar does not read its viewId argument, so the 0 here just shows the shared
        // loading panel.
        showProgressBar(0);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void setLoadingIndicator(boolean active) {

    }

    @Override
    public void showExpressionPkgs(ResponseLoadExpressionPkgs responseStaticExpressions) {
        recyclerView.setVisibility(View.VISIBLE);
        hint_rela.setVisibility(View.GONE);
        dismissProgressBar();

        loadMoreList = false;

        if (responseStaticExpressions.hasMore) {
            ExpressionPkgsStoreAdapter adapter =
                    (ExpressionPkgsStoreAdapter) recyclerView.getAdapter();
            if (adapter.getItemCount() == 0) {
                if (responseStaticExpressions.list == null || responseStaticExpressions.list.size() == 0) {
                    showLoadingExpressionPkgsError();
                } else {
                    adapter.setExpressionPkgList(responseStaticExpressions.list);
                }
            } else {
                adapter.addExpressionPkgList(responseStaticExpressions.list);
            }
        }
    }

    /**
     * Utils.isTB() chooses between a custom title layout with a back button and a CoTitleBar. On
     * both paths the settings entry forwards clicks to the presenter's handlerTitleButtonClick.
     */
    private void initTitleView() {
        //自定义
        if (Utils.isTB()) {
            titleView = (RelativeLayout) mView.findViewById(R.id.aliwx_title);
            //返回按钮
            View title_button = mView.findViewById(R.id.title_back);
            // The back button finishes the host activity.
            title_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ctx.finish();
                }
            });
            TextView textView = (TextView) mView.findViewById(R.id.title_text);
            textView.setText("表情商城");

            View titleButton = mView.findViewById(R.id.title_button);
            TextView rightTitle = (TextView) mView.findViewById(R.id.title_right);
            if (!Utils.isTB()) {
                titleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.handlerTitleButtonClick();
                    }
                });
            } else {
                // Hides the icon button and shows a text entry on the right instead, which has the
                // same click handling.
                titleButton.setVisibility(View.GONE);
                rightTitle.setVisibility(View.VISIBLE);
                rightTitle.setText("设置");
                rightTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.handlerTitleButtonClick();
                    }
                });
            }
        } else {
            // Sets the title on the CoTitleBar and adds a right-side icon action.
            coTitleBar = (CoTitleBar) mView.findViewById(R.id.cotitle);
            coTitleBar.setTitle("表情商城");
            drawableAction = new IconAction(R.drawable.aliwx_expression_config);
            coTitleBar.addRightAction(drawableAction);

            if (!Utils.isTB()) {
                drawableAction.setActionListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.handlerTitleButtonClick();
                    }
                });
            } else {
                coTitleBar.hideAction(drawableAction);
                textAction = new TextAction("设置");
                coTitleBar.addRightAction(textAction);
                textAction.setActionListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.handlerTitleButtonClick();
                    }
                });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean res;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(menuItem);
                break;
        }
        return res;
    }

    @Override
    public void dismissProgressBar() {
        if (progress_rela == null) {
            progress_rela = (RelativeLayout) mView.findViewById(R.id.progress_rela);
        }
        if (progress_rela != null) {
            progress_rela.setVisibility(View.GONE);
        }
    }

    @Override
    public void showProgressBar(int viewId) {
        if (progress_rela == null) {
            progress_rela = (RelativeLayout) mView.findViewById(R.id.progress_rela);
        }
        if (progress_rela != null) {
            progress_rela.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoadingExpressionPkgsError() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        recyclerView.setVisibility(View.GONE);

        if (Utils.isTB()) {
            hint_text.setText(getString(R.string.uik_error_title_2));
            TextView tbHint2 = (TextView) mView.findViewById(R.id.hint_text_2);
            if (tbHint2 != null) {
                tbHint2.setText(getString(R.string.uik_error_subtitle));
            }
        } else {
            hint_text.setText(getString(R.string.expressionpkg_store_failed));
        }

        hint_rela.setVisibility(View.VISIBLE);
        dismissProgressBar();
    }

    @Override
    public void showNoNetWork() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        recyclerView.setVisibility(View.GONE);

        if (Utils.isTB()) {
            hint_text.setText(getString(R.string.uik_error_title));
            TextView tbHint2 = (TextView) mView.findViewById(R.id.hint_text_2);
            if (tbHint2 != null) {
                tbHint2.setText(getString(R.string.uik_error_subtitle));
            }
        } else {
            hint_text.setText(getString(R.string.no_network));
        }

        hint_rela.setVisibility(View.VISIBLE);
        dismissProgressBar();
    }

    @Override
    public void showNoExpressionPkgs() {

    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.onStop();
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return recyclerView.getAdapter();
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void onDestroy() {
        if (mExpressionPackageStoreAdapter != null) {
            mExpressionPackageStoreAdapter.unRegisterBroadcastReceiver(getActivity());
        }
        super.onDestroy();
    }

}
