/*
 * Binds a list of Expression objects to grid cells and shows the selection state that the
 * presenter pushes in through the AdapterView methods. Click and long-click events go out with the
 * cell's current layout position to listeners set by the caller. The constructor's list is kept by
 * reference, not copied, so changes the caller makes to it appear after the next notify. In
 * management mode each cell shows a check mark, which is selected when the expression is in the
 * copied selection.
 */
package com.alibaba.mobileim.customexpression;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.mobileim.expressionpkg.base.domain.model.Expression;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.sdk.android.expression.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义表情管理的网格：第一项是"添加"按钮（路径里存的是drawable的id），管理模式下选中的表情显示勾选
 */
public class CustomExpressionManageAdapter extends RecyclerView.Adapter<CustomExpressionManageAdapter.ViewHolder>
        implements CustomExpressionManagePresenter.AdapterView {

    private final LayoutInflater mInflater;
    private final List<Expression> mExpressionList;
    /**
     * Private copy of the presenter's selection; contains() on it uses Expression.equals, so the
     * match is by md5 alone.
     */
    private final List<Expression> mSelectedExpressions = new ArrayList<Expression>();
    private boolean mManagementMode;
    private OnRecyclerViewItemClickListener mOnItemClickListener;
    private OnRecyclerViewItemLongClickListener mOnItemLongClickListener;

    public CustomExpressionManageAdapter(Context context, List<Expression> expressionList) {
        mInflater = LayoutInflater.from(context);
        mExpressionList = expressionList;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnRecyclerViewItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    /**
     * Rebinds every cell, because each cell's check mark visibility depends on this flag.
     */
    public void setManagementMode(boolean managementMode) {
        mManagementMode = managementMode;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChange() {
        notifyDataSetChanged();
    }

    /**
     * @param position 状态改变的项，-1表示全部刷新
     */
    @Override
    public void updateSelectedExpressions(List<Expression> selectedExpressions, int position) {
        // Copies the given list rather than keeping it, so later changes the caller makes are not
        // seen until the next call.
        mSelectedExpressions.clear();
        mSelectedExpressions.addAll(selectedExpressions);
        // A negative position rebinds every cell; otherwise only that cell is rebound, so position
        // 3 refreshes just the fourth cell.
        if (position < 0) {
            notifyDataSetChanged();
        } else {
            notifyItemChanged(position);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.aliwx_custom_expression_manage_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // Stores the holder as the view's tag, so code that has only the view can reach its image
        // and check views.
        view.setTag(holder);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // getLayoutPosition is read when the tap happens, so it gives the cell's
                    // current place even after the list has shifted since the holder was created.
                    mOnItemClickListener.onItemClick(v, holder.getLayoutPosition());
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemLongClickListener != null) {
                    mOnItemLongClickListener.onItemLongClick(v, holder.getLayoutPosition());
                    // Returning true consumes the long press, so no ordinary click follows it.
                    // With no listener set, false lets the press fall through to the click
                    // listener.
                    return true;
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Expression expression = mExpressionList.get(position);
        String path = expression.getDynamicPath();
        // A non-empty path made only of digits is parsed as a drawable resource id, so "123"
        // becomes resource 123. Any other path, including null or empty, is handed to the network
        // image view as a URL.
        if (!TextUtils.isEmpty(path) && TextUtils.isDigitsOnly(path)) {
            holder.image.setImageResource(Integer.parseInt(path));
        } else {
            holder.image.setImageViewUrl(path);
        }
        // The check mark is hidden entirely outside management mode; its selected look comes from
        // the selection copy.
        holder.check.setVisibility(mManagementMode ? View.VISIBLE : View.GONE);
        holder.check.setSelected(mSelectedExpressions.contains(expression));
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items instead of failing, so onBindViewHolder is never called.
        return mExpressionList == null ? 0 : mExpressionList.size();
    }

    /**
     * Looks up the image and check views once per inflated cell, so binding does not search the
     * view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final WXNetworkImageView image;
        public final ImageView check;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (WXNetworkImageView) itemView.findViewById(R.id.custom_expression_image);
            check = (ImageView) itemView.findViewById(R.id.custom_expression_check);
        }
    }
}
