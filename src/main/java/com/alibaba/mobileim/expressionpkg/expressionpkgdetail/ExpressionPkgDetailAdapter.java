/*
 * Renders the whole package detail as one RecyclerView row: banner, title, description, size text,
 * an action button and a grid of expression previews. The fragment hands it a package and its
 * expressions through setData. Each bind rebuilds the grid adapter and, once a package is present,
 * a new ExpressionPkgBtnHandler for the button. A local broadcast receiver is registered in the
 * constructor and removed by unRegisterBroadcastReceiver; it forwards download status and progress
 * for the shown package to the current button handler.
 */
package com.alibaba.mobileim.expressionpkg.expressionpkgdetail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.mobileim.expressionpkg.base.domain.model.Expression;
import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.expressionpkg.expressionpkgstore.ExpressionPkgBtnHandler;
import com.alibaba.mobileim.expressionpkg.utils.Utils;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.sdk.android.expression.R;
import com.alibaba.wxlib.util.SysUtil;

import java.util.List;

public class ExpressionPkgDetailAdapter extends RecyclerView.Adapter {

    private Account account;
    private ExpressionPkg expressionPkg;
    private List<Expression> list;

    private ExpressionPkgDetailContract.View mView;
    private ExpressionPkgDetailContract.Presenter mPresenter;
    private ExpressionPkgBtnHandler expressionPkgBtnHandler;

    /**
     * Registers the receiver at once, so the view's fragment must already be attached to an
     * activity. The owner must call unRegisterBroadcastReceiver when done.
     */
    public ExpressionPkgDetailAdapter(Account account, ExpressionPkgDetailContract.View view,
                                      ExpressionPkgDetailContract.Presenter presenter) {
        this.account = account;
        this.mView = view;
        this.mPresenter = presenter;
        registerBroadcastReceiver(mView.getFragment().getActivity());
    }


    /**
     * Redraws the button from the handler's current status with progress -1, the same value the
     * receiver uses when no progress extra is sent. Does nothing until a bind with a package has
     * created the handler.
     */
    public void updateActionBtn() {
        if (expressionPkgBtnHandler != null) {
            expressionPkgBtnHandler.updateActionBtn(expressionPkgBtnHandler.getExpressionPkgStatus(), -1);
        }
    }

    public ExpressionPkg getExpressionPkg() {
        return expressionPkg;
    }

    /**
     * Both notifications target the single row; onBindViewHolder then reads the new fields.
     */
    public void setData(ExpressionPkg expressionPkg, List<Expression> list) {
        this.expressionPkg = expressionPkg;
        this.list = list;
        this.notifyItemChanged(0);
        this.notifyDataSetChanged();
    }

    /**
     * Always one row; the expressions appear inside that row's GridView rather than as separate
     * RecyclerView items.
     */
    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(
                SysUtil.getApplication()).inflate(R.layout.content_expression_detail_bottom_layout, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 图片表情
        initGridView((ViewHolder) holder);
        // Until setData supplies a package, the row gets only an empty grid.
        if (expressionPkg != null) {
            refreshBaseInfo((ViewHolder) holder, expressionPkg, list);
        }

    }

    private void initGridView(ViewHolder viewHolder) {
        ExpressionPkgDetailGridAdapter mExpressionPkgDetailGridAdapter = new ExpressionPkgDetailGridAdapter();
        viewHolder.gridView.setAdapter(mExpressionPkgDetailGridAdapter);
    }


    /**
     * 填充表情包信息
     *
     * @param pkg
     * @param list 表情列表
     */
    private void refreshBaseInfo(final ViewHolder viewHolder, final ExpressionPkg pkg, List<Expression> list) {
        // On the isTB variant the button height is forced to 36dp, converted to pixels for the
        // device density.
        if (Utils.isTB()) {
            viewHolder.btnAction.getLayoutParams().height = DensityUtil.dip2px(viewHolder.btnAction.getContext(), 36);
        }
        // A new handler replaces the field on every bind, so the receiver and updateActionBtn
        // always act on the handler from the latest bind.
        expressionPkgBtnHandler = new ExpressionPkgBtnHandler(viewHolder.btnAction, account, ExpressionPkgBtnHandler.DETAIL_STYLE) {
            @Override
            protected String getTextContent(int status) {
                String btnText = null;
                // Status values other than 2 to 5 leave the text null. For example, status 5 shows
                // the device_file_paused string, and status 4 shows 下载中 on the isTB variant and
                // empty text otherwise.
                switch (status) {
                    case 2:
                        btnText = SysUtil.getApplication().getString(R.string.expression_download_blank);
                        break;
                    case 3:
                        btnText = SysUtil.getApplication().getString(R.string.device_file_downloaded);
                        break;
                    case 4:
                        btnText = Utils.isTB() ? "下载中" : "";
                        break;
                    case 5:
                        btnText = SysUtil.getApplication().getString(R.string.device_file_paused);
                        break;
                }
                return btnText;
            }

            @Override
            protected boolean clickable(int status) {
                // Only status 3, the one labelled with the device_file_downloaded string, makes
                // the button non-clickable.
                return 3 != status;
            }
        };

        viewHolder.txtName.setText(pkg.getTitle());
        viewHolder.imgAdv.setImageViewUrl(pkg.getBannerUrl(), false, false, 0);
        viewHolder.txtDesc.setText(pkg.getDescription());
        viewHolder.txtSize.setText(Utils.formatFileSizeM(pkg.getSize(), false));
        // The size text is filled but hidden; the same formatted size is shown in txtPrice
        // instead.
        viewHolder.txtSize.setVisibility(View.GONE);
        viewHolder.txtPrice.setText(Utils.formatFileSizeM(pkg.getSize(), false));
        expressionPkgBtnHandler.setExpressionPkg(pkg);
        // Relies on initGridView having set an ExpressionPkgDetailGridAdapter earlier in the same
        // bind.
        ExpressionPkgDetailGridAdapter adapter = (ExpressionPkgDetailGridAdapter) viewHolder.gridView.getAdapter();
        adapter.setList(list);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        WXNetworkImageView imgAdv;
        TextView txtName;
        TextView txtPrice;
        TextView txtSize;
        TextView txtDesc;
        Button btnAction;
        GridView gridView;
        View line1;
        View line2;

        public ViewHolder(View itemView) {
            super(itemView);
            imgAdv = (WXNetworkImageView) itemView.findViewById(R.id.img_adv);
            txtName = (TextView) itemView.findViewById(R.id.txt_name);
            txtPrice = (TextView) itemView.findViewById(R.id.txt_price);
            txtSize = (TextView) itemView.findViewById(R.id.txt_size);
            txtDesc = (TextView) itemView.findViewById(R.id.txt_des);
            btnAction = (Button) itemView.findViewById(R.id.btn_action);
            gridView = (GridView) itemView.findViewById(R.id.grid_content);
            line1 = itemView.findViewById(R.id.line_1);
            line2 = itemView.findViewById(R.id.line_2);
        }
    }

    private void registerBroadcastReceiver(Activity activity) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("USER_EXPRESSION_PKGS");
        LocalBroadcastManager.getInstance(activity).registerReceiver(UIReceiver, intentFilter);
    }

    public void unRegisterBroadcastReceiver(Activity activity) {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(UIReceiver);
    }

    private BroadcastReceiver UIReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Any extra missing from the intent falls back to -1.
            if ("USER_EXPRESSION_PKGS".equals(action)) {
                Long pkgId = intent.getLongExtra("pkgId", -1);
                int progress = intent.getIntExtra("progress", -1);
                int status = intent.getIntExtra("expressionPkgStatus", -1);
                if (expressionPkgBtnHandler != null) {
                    ExpressionPkg expressionPkg = expressionPkgBtnHandler.getExpressionPkg();
                    // Updates only when the broadcast's pkgId equals the shown package's shop id,
                    // a shop id of Integer.MAX_VALUE never matches, and the package's user id
                    // equals the account's lid. For example, pkgId 42 with a shown package whose
                    // shop id is 42 and whose user id matches passes status and progress straight
                    // to the button.
                    if (expressionPkg.getShopId() != Integer.MAX_VALUE && expressionPkg.getShopId() == pkgId) {
                        if (account.getLid().equals(expressionPkg.getUserId())) {
                            expressionPkgBtnHandler.updateActionBtn(status, progress);
                        }
                    }
                }
            }
        }
    };

}
