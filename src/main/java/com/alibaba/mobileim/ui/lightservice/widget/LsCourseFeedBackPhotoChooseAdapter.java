/*
 * Shows one square thumbnail cell per ImageItem and keeps the chosen image paths in a list shared
 * with the caller. onCreateViewHolder builds each cell in code, and onBindViewHolder decodes the
 * picture and sets the check mark from that list. A tap either unchecks the photo or checks it
 * while the limit allows, rebinds the cell and tells the listener. The limit and the toast text
 * should be set before any tap.
 */
package com.alibaba.mobileim.ui.lightservice.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.ui.multi.common.ImageItem;
import com.alibaba.mobileim.ui.multi.common.OnCheckChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of recent photos offered for quick choosing: a tap checks or unchecks a photo, whose
 * path goes into the selected list, up to the most that may be chosen.
 */
public class LsCourseFeedBackPhotoChooseAdapter extends RecyclerView.Adapter<LsCourseFeedBackPhotoChooseAdapter.PhotoHolder> {

    /**
     * Converted to pixels in onCreateViewHolder: at density 2.0 each cell is 90 * 2.0 = 180 px
     * square.
     */
    private static final int THUMB_SIZE_DP = 90;

    private final Context mContext;
    private final List<ImageItem> mDataList;
    /**
     * Changed in place by taps; getmSelectedList returns this same list, so the caller sees every
     * change.
     */
    private final ArrayList<String> mSelectedList;
    /**
     * Stays 0 until setmMaxCount is called, and then any tap on an unchecked photo only shows the
     * toast.
     */
    private int mMaxCount;
    private String mMaxToast;
    private OnCheckChangedListener mOnCheckChangedListener;

    public LsCourseFeedBackPhotoChooseAdapter(Context context, List<ImageItem> dataList, ArrayList<String> selectedList) {
        mContext = context;
        mDataList = dataList;
        mSelectedList = selectedList;
    }

    public void setmMaxCount(int maxCount) {
        mMaxCount = maxCount;
    }

    public void setmMaxToast(String maxToast) {
        mMaxToast = maxToast;
    }

    public void setmOnCheckChangedListener(OnCheckChangedListener listener) {
        mOnCheckChangedListener = listener;
    }

    public ArrayList<String> getmSelectedList() {
        return mSelectedList;
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = (int) (THUMB_SIZE_DP * mContext.getResources().getDisplayMetrics().density);
        FrameLayout cell = new FrameLayout(mContext);
        cell.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        ImageView photo = new ImageView(mContext);
        photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(photo, new FrameLayout.LayoutParams(size, size));
        ImageView check = new ImageView(mContext);
        // The check icon sits over the photo in its top-right corner, at its own size.
        cell.addView(check, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        return new PhotoHolder(cell, photo, check);
    }

    @Override
    public void onBindViewHolder(final PhotoHolder holder, int position) {
        final String path = mDataList.get(position).getImagePath();
        String thumb = mDataList.get(position).getThumbnailPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A thumbnail file is decoded at full size. Without one, the full image is decoded at a
        // quarter of its width and height, which is 1/16 of its pixels.
        options.inSampleSize = thumb != null ? 1 : 4;
        holder.photo.setImageBitmap(BitmapFactory.decodeFile(thumb != null ? thumb : path, options));
        // Set on every bind because recycled cells still carry the previous photo's mark.
        holder.check.setImageResource(mSelectedList.contains(path) ? R.drawable.aliwx_selected : R.drawable.aliwx_unselected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example with a limit of 3 and 3 chosen: a chosen photo is removed, but an
                // unchosen one shows the toast and returns before the rebind and the listener
                // call.
                if (mSelectedList.contains(path)) {
                    mSelectedList.remove(path);
                } else if (mSelectedList.size() >= mMaxCount) {
                    Toast.makeText(mContext, mMaxToast, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    mSelectedList.add(path);
                }
                // Uses the holder's current position, because the position captured at bind time
                // can be out of date by the time of the tap.
                notifyItemChanged(holder.getAdapterPosition());
                if (mOnCheckChangedListener != null) {
                    mOnCheckChangedListener.OnCheckChanged();
                }
            }
        });
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final ImageView check;

        PhotoHolder(View itemView, ImageView photo, ImageView check) {
            super(itemView);
            this.photo = photo;
            this.check = check;
        }
    }
}
