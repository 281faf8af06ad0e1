/*
 * Binds a list of `ExpressionPkg` items to management rows showing a logo, name, delete button,
 * slide button and a short or long bottom line. It also acts as the presenter's `AdapterView`, so
 * the presenter decides when rows change. Row events go out to the presenter: delete clicks with
 * the bound position, long presses on the drag area with the holder. The presenter then calls back
 * in to toggle the delete button, move the slide button or swap the lines. The slide button is
 * moved by changing its right margin, either instantly or animated between two fixed values.
 * `notifyDatasetChange` posts to the main looper, so presenter code on any thread can trigger a
 * refresh.
 */
package com.alibaba.mobileim.expressionpkg.expressionpkgmanage;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.sdk.android.expression.R;

import java.util.ArrayList;

/**
 * 表情包列表页 Adapter
 */
public class ExpressionPkgsManagerAdapter extends RecyclerView.Adapter<ExpressionPkgsManagerAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener, ExpressionPkgsManagerPresenter.AdapterView {

    private Context mContext;
    private ExpressionPkgsManagerPresenter mExpressionPkgsManagerPresenter;
    /**
     * Stored as given, not copied; `getItemCount` and binding read this same list.
     */
    private ArrayList<ExpressionPkg> mExpressionPkgs;
    private int slideDuration = 200; //ms
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Collapsed (-14dp) and expanded (16dp) right margins, converted to pixels once in the
     * constructor and shared by the instant and animated slide methods.
     */
    private int slideBtnStartMarginRight;//删除按钮折叠时的 rightMargin
    private int slideBtnEndMarginRight;//删除按钮展开时的 rightMargin

    public ExpressionPkgsManagerAdapter(ArrayList<ExpressionPkg> expressionPkgs, Context context, final ExpressionPkgsManagerPresenter expressionPkgsManagerPresenter) {
        mExpressionPkgs = expressionPkgs;
        mContext = context;
        mExpressionPkgsManagerPresenter = expressionPkgsManagerPresenter;
        slideBtnStartMarginRight = DensityUtil.dip2px(mContext, -14);
        slideBtnEndMarginRight = DensityUtil.dip2px(mContext, 16);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.aliwx_expression_manager_item, parent, false);
        ViewHolder holder = new ViewHolder(rootView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ExpressionPkg expressionPkg = mExpressionPkgs.get(position);
        holder.expressionPkgName.setText(expressionPkg.getName());
        holder.expressionPkgLogo.setEnable(true);
        // `logoUrl` is either a network URL or a resource id written as a decimal string. Any
        // other text makes `Integer.valueOf` throw; the exception is printed and the logo is left
        // as it was.
        if (URLUtil.isNetworkUrl(expressionPkg.getLogoUrl())) {
            holder.expressionPkgLogo.setImageViewUrl(expressionPkg.getLogoUrl());
        } else {
            try {
                holder.expressionPkgLogo.setImageResource(Integer.valueOf(expressionPkg.getLogoUrl()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The holder goes to the presenter after name and logo are set, so whatever the presenter
        // changes on it is applied over the defaults.
        mExpressionPkgsManagerPresenter.onBindViewHolder(holder);

        // Only the last row shows the long bottom line; every other row shows the short one, the
        // same pair that `showLongLine`/`hideLongLine` swap.
        if (position == mExpressionPkgs.size() - 1) {
            holder.dragableContentBottomLine2.setVisibility(View.VISIBLE);
            holder.dragableContentBottomLine.setVisibility(View.GONE);
        } else {
            holder.dragableContentBottomLine2.setVisibility(View.GONE);
            holder.dragableContentBottomLine.setVisibility(View.VISIBLE);
        }
        // The delete click reports the position captured when this row was bound.
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  点击删除按钮，删除该项
                mExpressionPkgsManagerPresenter.handleDeleteClick(position);
            }
        });

        // The presenter's return value becomes the long-click result, so it decides whether the
        // press is consumed.
        holder.dragableContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return mExpressionPkgsManagerPresenter.handleDragableContentLongClick(holder);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mExpressionPkgs == null ? 0 : mExpressionPkgs.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }

    }

    /**
     * Always returns false, so long clicks routed here are not consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
        }
        return false;
    }

    @Override
    public void showDeleteBtn(ViewHolder holder) {
        holder.deleteBtn.setVisibility(View.VISIBLE);

    }

    @Override
    public void hideDeleteBtn(ViewHolder holder) {
        holder.deleteBtn.setVisibility(View.GONE);
    }


    @Override
    public void notifyDatasetChange() {
        // Posted to the main looper because `RecyclerView` refreshes must happen on the UI thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ExpressionPkgsManagerAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void animateHideSlideBtn(final ViewHolder holder) {
        // Clears any running view animation and makes the button visible before the margin starts
        // to change.
        holder.slideBtn.clearAnimation();
        holder.slideBtn.setVisibility(View.VISIBLE);
        // Animates from expanded to collapsed over 200ms, linearly. At density 2 that is 32px down
        // to -28px, passing roughly 2px halfway.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(slideBtnEndMarginRight, slideBtnStartMarginRight);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(slideDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //更新按钮位置
                ViewGroup.MarginLayoutParams originParams = (ViewGroup.MarginLayoutParams) holder.slideBtn.getLayoutParams();
                // Each frame writes the new margin back through `setLayoutParams` so the button is
                // laid out again at the new spot.
                originParams.rightMargin = (int) animation.getAnimatedValue();
                holder.slideBtn.setLayoutParams(originParams);
            }
        });
        valueAnimator.start();
    }

    @Override
    public void animateShowSlideBtn(final ViewHolder holder) {
        holder.slideBtn.clearAnimation();
        holder.slideBtn.setVisibility(View.VISIBLE);

        // Same animation in reverse, collapsed to expanded; at density 2 that is -28px up to 32px.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(slideBtnStartMarginRight, slideBtnEndMarginRight);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(slideDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //更新按钮位置
                ViewGroup.MarginLayoutParams originParams = (ViewGroup.MarginLayoutParams) holder.slideBtn.getLayoutParams();
                originParams.rightMargin = (int) animation.getAnimatedValue();
                holder.slideBtn.setLayoutParams(originParams);
            }
        });
        valueAnimator.start();
    }

    /**
     * Snaps to the expanded margin with no animation and no visibility change, for rows whose
     * state is set directly rather than moved.
     */
    @Override
    public void showSlideBtn(ViewHolder holder) {
        //更新按钮位置
        ViewGroup.MarginLayoutParams originParams = (ViewGroup.MarginLayoutParams) holder.slideBtn.getLayoutParams();
        originParams.rightMargin = slideBtnEndMarginRight;
        holder.slideBtn.setLayoutParams(originParams);
    }

    @Override
    public void hideSlideBtn(ViewHolder holder) {
        //更新按钮位置
        ViewGroup.MarginLayoutParams originParams = (ViewGroup.MarginLayoutParams) holder.slideBtn.getLayoutParams();
        originParams.rightMargin = slideBtnStartMarginRight;
        holder.slideBtn.setLayoutParams(originParams);
    }

    @Override
    public void showLongLine(RecyclerView.ViewHolder holder) {
        // Only rows from this adapter are changed; any other holder type is ignored.
        if (holder != null && holder instanceof ViewHolder) {
            ((ViewHolder) holder).dragableContentBottomLine.setVisibility(View.GONE);
            ((ViewHolder) holder).dragableContentBottomLine2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLongLine(RecyclerView.ViewHolder holder) {
        if (holder != null && holder instanceof ViewHolder) {
            ((ViewHolder) holder).dragableContentBottomLine.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).dragableContentBottomLine2.setVisibility(View.GONE);
        }
    }

    /**
     * Looks each row view up once, when the holder is created, so binding reuses these references.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        // 拖拽区域
        RelativeLayout dragableContent;
        WXNetworkImageView expressionPkgLogo;
        TextView expressionPkgName;
        // 删除按钮
        TextView deleteBtn;
        //按钮
        ImageView slideBtn;
        //短横线
        LinearLayout dragableContentBottomLine;
        //长横线
        LinearLayout dragableContentBottomLine2;

        public ViewHolder(View itemView) {
            super(itemView);
            dragableContent = (RelativeLayout) itemView.findViewById(R.id.dragable_content);
            expressionPkgLogo = (WXNetworkImageView) itemView.findViewById(R.id.expression_pkg_logo);
            expressionPkgName = (TextView) itemView.findViewById(R.id.expression_pkg_name);
            deleteBtn = (TextView) itemView.findViewById(R.id.delete_btn);
            slideBtn = (ImageView) itemView.findViewById(R.id.slide_btn);
            dragableContentBottomLine = (LinearLayout) itemView.findViewById(R.id.dragable_content_bottom_line);
            dragableContentBottomLine2 = (LinearLayout) itemView.findViewById(R.id.dragable_content_bottom_line2);
        }
    }


}
