/*
 * Feeds a GridView with preview images for a list of expressions. getView recycles cells through a
 * ViewHolder tag. For each expression it either decodes a local preview file on WXThreadPoolMgr
 * through ImageAsyncTask or loads the same path as a network URL. Each holder's loadingPath ties
 * an asynchronous decode to the cell that started it.
 */
package com.alibaba.mobileim.expressionpkg.expressionpkgdetail;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.mobileim.expressionpkg.base.domain.model.Expression;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.sdk.android.expression.R;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.SysUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class ExpressionPkgDetailGridAdapter extends BaseAdapter {
    private List<Expression> list;

    /**
     * A null list is allowed and shows zero cells.
     */
    public void setList(List<Expression> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Expression getItem(int position) {
        return list==null?null:list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(
                    SysUtil.getApplication()).inflate(R.layout.item_expression_preview_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Expression expression = getItem(position);

        if (expression != null) {
            // Clears the picture a recycled cell showed for its previous item before the new one
            // loads.
            viewHolder.imgIcon.setImageDrawable(null);
            String url = expression.getPreviewPath();
            String filePath = expression.getPreviewPath();
            // Remembers which path this cell now shows, so a late decode for another item is dropped.
            viewHolder.loadingPath = filePath;
            // An existing local file is decoded off the main thread; an empty path or a missing
            // file is handed to the image view as a URL instead.
            if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                ImageAsyncTask task = new ImageAsyncTask(viewHolder);
                task.executeOnExecutor(WXThreadPoolMgr.getInstance(), filePath);
            } else {
                viewHolder.imgIcon.setImageViewUrl(url, false, false, 0);
            }
        }
        return convertView;
    }

    public class ImageAsyncTask extends AsyncTask<String, String, Bitmap> {
        /**
         * Held weakly so a pending decode does not keep a discarded cell in memory.
         */
        private final WeakReference<ViewHolder> holderRef;

        private String path;

        @Override
        protected Bitmap doInBackground(String... params) {
            // Kept so onPostExecute can compare it with the holder's current loadingPath.
            path = params[0];
            Bitmap bitmap = FileTools.decodeBitmap(params[0]);
            return bitmap;
        }

        public ImageAsyncTask(ViewHolder holder) {
            holderRef = new WeakReference<>(holder);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            ViewHolder holder = holderRef.get();
            // For example, a cell starts decoding a.png, is rebound to b.png, and then the a.png
            // bitmap arrives: the path a.png differs from loadingPath b.png, so the bitmap is
            // dropped. A null bitmap from a failed decode is also ignored.
            if (holder != null && holder.imgIcon != null && bitmap != null
                    && TextUtils.equals(path, holder.loadingPath)) {
                holder.imgIcon.setImageBitmap(bitmap);
            }
        }
    }

    public static class ViewHolder {
        SquareImageView imgIcon;
        String loadingPath;

        public ViewHolder(View convertView) {
            imgIcon = (SquareImageView) convertView.findViewById(R.id.img_icon);
        }
    }
}
