/*
 * Shows one expression package's detail. It reads a user context and a package id from the host
 * activity's intent, asks the presenter to load the package, and switches between a progress
 * panel, an error or no-network hint panel, and the RecyclerView whose adapter it exposes through
 * getAdapter. The layout, title bar and error texts differ between the Utils.isTB() variant and
 * the other one. The presenter must be set through setPresenter before the view is created,
 * because view setup reads it for the empty image and the first load. The adapter's broadcast
 * receiver is unregistered in onDestroy.
 */
package com.alibaba.mobileim.expressionpkg.expressionpkgdetail;

import android.content.Intent;
import android.os.Bundle;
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

import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseGetExpressionPkgDetail;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.expressionpkg.utils.Utils;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.utility.IMClickManager;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.expression.R;
import com.taobao.qui.component.titlebar.CoTitleBar;

public class ExpressionPkgDetailFragment extends Fragment implements ExpressionPkgDetailContract.View {

    RecyclerView recyclerView;
    private UserContext mUserContext;
    private Account account;
    private ExpressionPkgDetailAdapter mExpressionPackageStoreAdapter;

    private ExpressionPkgDetailContract.Presenter mPresenter;

    private ProgressBar progressBar;
    private View mView;
    private RelativeLayout hint_rela;
    private ImageView hint_image;
    private TextView hint_text;
    private RelativeLayout progress_rela;
    private RelativeLayout titleView;
    private TextView titleText;
    private CoTitleBar coTitleBar;


    public static ExpressionPkgDetailFragment newInstance() {
        return new ExpressionPkgDetailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user context comes from the activity intent's user_context extra; without an IM
        // account there is nothing to load, so the screen is closed.
        if (mUserContext == null) {
            mUserContext = getActivity().getIntent().getParcelableExtra("user_context");
        }
        account = mUserContext.getIMCore().getWxAccount();
        if (account == null) {
            finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout chosen here decides which title views exist, so initTitleView, refreshBanner
        // and the error methods branch on the same check.
        if (Utils.isTB()) {
            mView = inflater.inflate(R.layout.content_expression_package_detail_layout_st, container, false);
        } else {
            mView = inflater.inflate(R.layout.content_expression_package_detail_layout, container, false);
        }
        // Views are set up before the load, so the progress panel is already visible and the hint
        // panel hidden when the presenter starts reporting.
        initViews();
        loadExpressionDeetail();
        return mView;
    }

    public void loadExpressionDeetail() {
        // The package id comes from the kspi intent extra and is 0 when the extra is missing.
        long kspi = getActivity().getIntent().getLongExtra("kspi", 0);
        mPresenter.getExpressionPkgDetail(account, kspi);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after the first load has already been started in onCreateView.
        mPresenter.start();
    }

    @Override
    public void setPresenter(ExpressionPkgDetailContract.Presenter presenter) {
        // Rejects a null presenter through ActivityUtils.checkNotNull; this is the only place in
        // the fragment where mPresenter is assigned.
        mPresenter = ActivityUtils.checkNotNull(presenter);
    }


    private void initViews() {
        initTitleView();
        initRecyclerView();
        initProgressFailView();
    }

    private void initTitleView() {
        if (Utils.isTB()) {
            titleView = (RelativeLayout) mView.findViewById(R.id.aliwx_title);
            mView.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            titleText = (TextView) mView.findViewById(R.id.title_text);
            titleText.setText("");
            mView.findViewById(R.id.title_button).setVisibility(View.INVISIBLE);
        } else {
            coTitleBar = (CoTitleBar) mView.findViewById(R.id.cotitle);
            coTitleBar.setTitle("");
        }
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
        // The adapter registers its broadcast receiver in its constructor, using this fragment's
        // activity.
        mExpressionPackageStoreAdapter = new ExpressionPkgDetailAdapter(account, this, mPresenter);
        recyclerView.setAdapter(mExpressionPackageStoreAdapter);
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(gridLayoutManager);
        // The list stays hidden and the progress panel shown until showRecycleView and
        // dismissProgressBar are called.
        recyclerView.setVisibility(View.GONE);
        showProgressBar(200);
    }

    private void initProgressFailView() {
        hint_rela = (RelativeLayout) mView.findViewById(R.id.hint_rela);
        hint_rela.setVisibility(View.GONE);
        hint_image = (ImageView) mView.findViewById(R.id.hint_image);
        // Asks the presenter for the image, so mPresenter must already be set at this point.
        int resouceId = mPresenter.getEmptyImageResId();
        hint_image.setImageResource(resouceId);
        hint_text = (TextView) mView.findViewById(R.id.hint_text);

        if (Utils.isTB()) {
            View view = mView.findViewById(R.id.uik_errorButtonPos);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both retry paths go through IMClickManager with the same key, throttling
                        // repeated taps before reloading.
                        if (IMClickManager.getInstance().isClickable700ms(R.id.title_button)) {
                            loadExpressionDeetail();
                        }
                    }
                });
            }
        } else {
            hint_rela.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (IMClickManager.getInstance().isClickable700ms(R.id.title_button)) {
                        loadExpressionDeetail();
                    }
                }
            });
        }
    }

    @Override
    public void refreshBanner(ExpressionPkg responsePkg) {
        // Only the active variant's title view was looked up in initTitleView, so the same check
        // picks which one to update.
        if (Utils.isTB()) {
            titleText.setText(responsePkg.getTitle());
        } else {
            coTitleBar.setTitle(responsePkg.getTitle());
        }
    }

    public Account getAccount() {
        return account;
    }


    @Override
    public void showExpressionPkgDetail(ResponseGetExpressionPkgDetail responsePkg) {
    }


    @Override
    public void showLoadingExpressionPkgDetailError() {
        // Error state: the list is hidden, the hint panel is shown with variant-specific texts,
        // and the progress panel is dismissed. The second hint line is set only when the layout
        // contains hint_text_2.
        recyclerView.setVisibility(View.GONE);
        if (Utils.isTB()) {
            hint_text.setText(getString(R.string.uik_error_title_2));
            TextView text2 = (TextView) mView.findViewById(R.id.hint_text_2);
            if (text2 != null) {
                text2.setText(getString(R.string.uik_error_subtitle));
            }
        } else {
            hint_text.setText(getString(R.string.expressionpkg_store_failed));
        }
        hint_rela.setVisibility(View.VISIBLE);
        dismissProgressBar();
    }

    @Override
    public void showNoExpressionPkgDetail() {
    }

    /**
     * Called from onCreate when no account exists; recyclerView is still null then, so only the
     * activity is finished.
     */
    public void finish() {
        if (recyclerView != null) {
            ExpressionPkg expressionPkg = ((ExpressionPkgDetailAdapter) recyclerView.getAdapter()).getExpressionPkg();
            Intent intent = new Intent();
            intent.putExtra("rs", expressionPkg);
        }
        getActivity().finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public RecyclerView.Adapter getAdapter() {
        return recyclerView.getAdapter();
    }

    @Override
    public void dismissProgressBar() {
        // The progress panel is looked up lazily and cached. Both this method and showProgressBar
        // tolerate a layout without progress_rela.
        if(progress_rela == null) {
            progress_rela = (RelativeLayout) mView.findViewById(R.id.progress_rela);
        }
        if (progress_rela != null) {
            progress_rela.setVisibility(View.GONE);
        }
    }

    @Override
    public void showProgressBar(int respond) {
        if(progress_rela == null) {
            progress_rela = (RelativeLayout) mView.findViewById(R.id.progress_rela);
        }
        if (progress_rela != null) {
            progress_rela.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showRecycleView() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideHintRelaView() {
        if (hint_rela != null) {
            hint_rela.setVisibility(View.GONE);
        }
    }

    @Override
    public void showHintRelaView() {
        if (hint_rela != null) {
            hint_rela.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideRecycleView() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNoNetWork() {
        // Same sequence as showLoadingExpressionPkgDetailError, but with the no-network strings
        // (uik_error_title on the isTB variant).
        recyclerView.setVisibility(View.GONE);
        if (Utils.isTB()) {
            hint_text.setText(getString(R.string.uik_error_title));
            TextView text2 = (TextView) mView.findViewById(R.id.hint_text_2);
            if (text2 != null) {
                text2.setText(getString(R.string.uik_error_subtitle));
            }
        } else {
            hint_text.setText(getString(R.string.no_network));
        }
        hint_rela.setVisibility(View.VISIBLE);
        dismissProgressBar();
    }

    @Override
    public void setLoadingIndicator(final boolean active) {

    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void onDestroy() {
        // Removes the receiver that the adapter's constructor registered; the adapter is null only
        // if the view was never created.
        if (mExpressionPackageStoreAdapter != null) {
            mExpressionPackageStoreAdapter.unRegisterBroadcastReceiver(getActivity());
        }
        super.onDestroy();
    }
}
