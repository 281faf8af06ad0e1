/*
 * Backs a four-column photo and video picker grid, showing each ImageItem as a square thumbnail
 * with a numbered selection badge. The selection lives in a path list shared through
 * PhotoChooseHelper, so the badge number is the item's 1-based place in that list and other
 * holders of the list see the same picks. A tap on a cell's hot region reaches onClick, which
 * calls changeSelection and then the OnCheckChangedListener. changeSelection toggles the path
 * after existence, size and count checks. selectAll, isAllSelected, isAnySelected and getSelected
 * instead read and write the selected flag stored on each ImageItem.
 */
package com.alibaba.mobileim.ui.multi.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.util.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GalleryAdapter extends BaseAdapter implements View.OnClickListener{

	private static final String TAG = "GalleryAdapter";
	private LayoutInflater infalter;

	private List<ImageItem> mImageItemList;
	private LruCache<String, Bitmap> mImageCache;
	private int mItemWidth;
	/**
	 * Ordered image paths of the current picks, taken from PhotoChooseHelper; this order sets the
	 * badge numbers shown in getView.
	 */
	private List<String> mSelectedList;
	private boolean mIsAddCustomExpressionAction = false;
	private OnCheckChangedListener mOnCheckChangedListener;
	private Context mContext;

	/**
	 * Upper bound on picks; zero or below disables the count check in changeSelection.
	 */
	private int mMaxCount;
	/**
	 * Format string that receives one %s argument, the max count; when it is empty, hitting the
	 * limit shows no toast.
	 */
	private String mMaxToast;

	public GalleryAdapter(Context context, List<ImageItem> imageItemList) {
		infalter = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageItemList = imageItemList;
		mImageCache = PhotoChooseHelper.getHelper().getImageCache();
		mSelectedList = PhotoChooseHelper.getHelper().getSelectedList();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		// Four equal columns: on a screen 1080 pixels wide, each cell is 270 by 270 pixels.
		mItemWidth = metrics.widthPixels / 4;
		mContext = context;
	}

	public void setIsAddCustomExpressionAction(boolean isAddCustomExpressionAction) {
		mIsAddCustomExpressionAction = isAddCustomExpressionAction;
	}

	public void updateDataAndNotify(List<ImageItem> imageItemList) {
		mImageItemList = imageItemList;
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return mImageItemList.size();
	}

	@Override
	public ImageItem getItem(int position) {
		return mImageItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Sets the per-item flag only; the shared path list that drives the badges is left untouched.
	 */
	public void selectAll(boolean isSelected) {
		for (int i = 0; i < mImageItemList.size(); i++) {
			mImageItemList.get(i)
					.setSelected(isSelected);
		}
		notifyDataSetChanged();
	}

	/**
	 * An empty list yields true, since the loop never runs.
	 */
	public boolean isAllSelected() {
		boolean isAllSelected = true;
		for (int i = 0; i < mImageItemList.size(); i++) {
			if (!mImageItemList.get(i)
					.isSelected()) {
				isAllSelected = false;
				break;
			}
		}
		return isAllSelected;
	}

	public boolean isAnySelected() {
		boolean isAnySelected = false;
		for (int i = 0; i < mImageItemList.size(); i++) {
			if (mImageItemList.get(i)
					.isSelected()) {
				isAnySelected = true;
				break;
			}
		}
		return isAnySelected;
	}

	public ArrayList<ImageItem> getSelected() {
		ArrayList<ImageItem> selectedArrayList = new ArrayList<ImageItem>();
		for (int i = 0; i < mImageItemList.size(); i++) {
			if (mImageItemList.get(i)
					.isSelected()) {
				selectedArrayList.add(mImageItemList.get(i));
			}
		}
		return selectedArrayList;
	}

	/**
	 * The checks run in this order, so deselection is never blocked: a path already in the list is
	 * removed before any size or count test. A new pick is refused with a toast when its video
	 * file is missing, when the video exceeds 25 MB, or, in custom-expression mode, when the image
	 * exceeds 2 MB. The view argument is not read.
	 */
	public void changeSelection(View v, int position) {
		ImageItem imageItem = mImageItemList.get(position);
		if(mSelectedList.contains(imageItem.getImagePath())) {
			mSelectedList.remove(imageItem.getImagePath());
		} else if (checkIfVideoExist(imageItem)) {
			IMNotificationUtils.getInstance().showToast(mContext.getString(R.string.video_not_exist), mContext);
		} else if(checkMaxSizeIfVideo(imageItem)) {
			IMNotificationUtils.getInstance().showToast(mContext.getString(R.string.video_size_limit), mContext);
		} else if (checkMaxSizeIfExpression(imageItem)) {
			IMNotificationUtils.getInstance().showToast(mContext.getString(R.string.face_size_limit), mContext);
		} else if(mMaxCount > 0 && mSelectedList.size() >= mMaxCount) {
			if (!TextUtils.isEmpty(mMaxToast)) {
				String toast = String.format(mMaxToast, String.valueOf(mMaxCount));
				IMNotificationUtils.getInstance().showToast(toast, mContext);
			}
			return;
		} else {
			mSelectedList.add(imageItem.getImagePath());
		}
		notifyDataSetChanged();
	}

	private boolean checkIfVideoExist(ImageItem imageItem) {
		// The helper is initialised before its video list is read; every video check below repeats
		// this step.
		PhotoChooseHelper.getHelper().init(mContext.getApplicationContext());
		List<VideoItem> videoItemList = PhotoChooseHelper.getHelper().getVideoItemList();
		// Only items that are both listed by the helper and VideoItem instances are tested; true
		// here means the video file is absent.
		if (videoItemList.contains(imageItem) && imageItem instanceof VideoItem) {
			if (!new File(((VideoItem) imageItem).getVideoPath()).exists()) {
				return true;
			}
		}
		return false;
	}

	private boolean checkMaxSizeIfVideo(ImageItem imageItem) {
		PhotoChooseHelper.getHelper().init(mContext.getApplicationContext());
		List<VideoItem> videoItemList = PhotoChooseHelper.getHelper().getVideoItemList();
		if (videoItemList.contains(imageItem) && imageItem instanceof VideoItem) {
			File videoFile = new File(((VideoItem) imageItem).getVideoPath());
			// 25 * 1024 * 1024 is 26,214,400 bytes; a missing file also returns true, though
			// changeSelection has already caught that case.
			if (!videoFile.exists() || videoFile.length() > 25 * 1024 * 1024) { // Max 25M
				return true;
			}
		}
		return false;
	}

	private boolean checkMaxSizeIfExpression(ImageItem imageItem) {
		// The limit is 2 * 1024 * 1024, or 2,097,152 bytes; File.length() gives 0 for a missing
		// path, so such an image passes.
		if (mIsAddCustomExpressionAction) {
			File file = new File(imageItem.getImagePath());
			if (file.length() > 2 * 1024 * 1024) { // Max 2M
				return true;
			}
		}
		return false;
	}

	/**
	 * Reports whether the first picked path belongs to a video the helper lists; later picks are
	 * not examined.
	 */
	private boolean isContainVideo() {
		if (mSelectedList == null || mSelectedList.isEmpty()) {
			return false;
		}

		PhotoChooseHelper.getHelper().init(mContext.getApplicationContext());
		List<VideoItem> videoItemList = PhotoChooseHelper.getHelper().getVideoItemList();
		for (VideoItem videoItem : videoItemList) {
			if (!TextUtils.isEmpty(mSelectedList.get(0)) &&
					mSelectedList.get(0).equals(videoItem.getImagePath())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when exactly one of the candidate item and the first pick is a video, meaning a photo
	 * and a video would be mixed.
	 */
	private boolean containPhotoAndVideoBoth(final ImageItem imageItem) {
		if (mSelectedList == null || mSelectedList.isEmpty()) {
			return false;
		}

		PhotoChooseHelper.getHelper().init(mContext.getApplicationContext());
		List<VideoItem> videoItemList = PhotoChooseHelper.getHelper().getVideoItemList();

		boolean isCurrVideo = videoItemList.contains(imageItem); // current select is video
		boolean isFirstVideo = false; // first select is video
		for (VideoItem videoItem : videoItemList) {
			if (!TextUtils.isEmpty(mSelectedList.get(0)) &&
					mSelectedList.get(0).equals(videoItem.getImagePath())) {
				isFirstVideo = true;
			}
		}

		if (!isCurrVideo && !isFirstVideo) { // both are image
			return false;
		}
		else if (isCurrVideo && isFirstVideo) { // both are video
			return false;
		}
		else { // 二者不同
			return true;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Cells are inflated once and keep their holder as the tag, so a recycled view only has
		// its data rebound.
		if (convertView == null) {
			convertView = infalter.inflate(
					R.layout.aliwx_multi_pick_gallery_item, null);
			holder = new ViewHolder();
			holder.imageItem = (WXNetworkImageView) convertView
					.findViewById(R.id.image_item);
			// Forces the thumbnail to the square column width computed in the constructor.
			ViewGroup.LayoutParams params =  holder.imageItem.getLayoutParams();
			params.height = mItemWidth;
			params.width = mItemWidth;
			holder.imageCheck = (TextView) convertView
					.findViewById(R.id.image_check);
			holder.hotRegionRelativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.hot_region);

			holder.videoTipLayout = (RelativeLayout) convertView.findViewById(R.id.video_tip_layout);
			holder.videoDurationTextView = (TextView) convertView.findViewById(R.id.video_duration);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ImageItem imageItem = mImageItemList.get(position);
		final String filePath = imageItem.getImagePath();
		// Falls back to the full image path unless the thumbnail path is set and names a file that
		// exists and is not empty.
		String thumbnailPath = imageItem.getImagePath();

		if (!TextUtils.isEmpty(imageItem.getThumbnailPath())) {
			final File thumbnailFile = new File(imageItem.getThumbnailPath());
			if (thumbnailFile.exists() &&
					thumbnailFile.length() > 0) {
				thumbnailPath = imageItem.getThumbnailPath();
			}
		}

		holder.imageItem.setEnable(true);
		holder.imageItem.setDefaultWidth(mItemWidth);
		holder.imageItem.setImageUrl(new IMImageViewConfig(thumbnailPath).setAnimated(true));
		holder.imageItem.setDefaultImageResId(R.drawable.aliwx_default_gallery_image_gray);
		holder.imageItem.setIMErrorImageResId(R.drawable.aliwx_default_gallery_image_gray);
		// Position tags let the click handler map a tapped view back to its row; here only the hot
		// region is given this adapter as its listener.
		holder.imageCheck.setTag(position);
		if (mSelectedList.contains(filePath)) {
			// The badge shows the 1-based pick order; for example, the third path in mSelectedList
			// shows 3.
			holder.imageCheck.setText(""+(mSelectedList.indexOf(filePath)+1));
			holder.imageCheck.setBackgroundResource(R.drawable.aliwx_chatting_quick_pick_blue_circle_bg);
		} else {
			holder.imageCheck.setText("");
			holder.imageCheck.setBackgroundResource(R.drawable.aliwx_common_checkbox_normal_20);
		}
		holder.hotRegionRelativeLayout.setOnClickListener(this);
		holder.hotRegionRelativeLayout.setTag(position);

		if (imageItem instanceof VideoItem) {
			holder.videoTipLayout.setVisibility(View.VISIBLE);
			// The duration is read as milliseconds.
			holder.videoDurationTextView.setText(TimeUtils.strToFormatTime(((VideoItem) imageItem).getDuration(), TimeUnit.MILLISECONDS));
		} else {
			holder.videoTipLayout.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	public void clearCache() {
	}
	
	/**
	 * Empties the very list object passed in by the caller, since the adapter holds it without
	 * copying.
	 */
	public void clear() {
		mImageItemList.clear();
		notifyDataSetChanged();
	}

	public void recycle() {
	}

	public void setMaxCount(int maxCount) {
		mMaxCount = maxCount;
	}

	/**
	 * Returns the shared list itself, so edits by callers change the selection the badges show.
	 */
	public List<String> getSelectedSet() {
		return mSelectedList;
	}

	@Override
	public void onClick(View v) {
		// Both the check view, when it is a Button, and the hot region go to the same handler.
		if(v.getId() == R.id.image_check && v instanceof Button){
			checkBtnClick(v);
		}else if(v.getId() == R.id.hot_region && v instanceof RelativeLayout){
			checkBtnClick(v);
		}
	}

	private void checkBtnClick(View v) {
		Object tag = v.getTag();
		// The listener fires after every tap with a position tag, including taps refused by the
		// count limit or by a size check.
		if(tag != null && tag instanceof Integer){
			int position = (Integer) tag;
			changeSelection(v, position);
			if(mOnCheckChangedListener != null) {
				mOnCheckChangedListener.OnCheckChanged();
			}
		}
	}

	public void setOnCheckChangedListener(OnCheckChangedListener onCheckedChangedListener) {
		mOnCheckChangedListener = onCheckedChangedListener;
	}

	public class ViewHolder {
		WXNetworkImageView imageItem;
		TextView imageCheck;
		RelativeLayout hotRegionRelativeLayout;
		RelativeLayout videoTipLayout;
		TextView videoDurationTextView;
	}

	public void setMaxToast(String maxToast) {
		mMaxToast = maxToast;
	}
}
