/*
 * Binds a list of GifModel entries into RecyclerView rows, each showing one network image, and
 * reports row clicks to a registered listener. onCreateViewHolder inflates a row and makes the
 * adapter itself the click handler. onBindViewHolder stores the row position in the row's tag, and
 * onClick reads it back to pass that position to the listener.
 */
package com.alibaba.mobileim.kit.gifseach.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.BaseImageLoadFeature;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.kit.gifseach.model.GifModel;
import com.alibaba.sdk.android.R;

import java.util.List;

public class GifSearchAdapter extends RecyclerView.Adapter<GifSearchAdapter.ViewHolder> implements View.OnClickListener
{
  private static final String TAG = "GifSearchAdapter";
  private Context mContext;

  private List<GifModel> mGifList;

  /**
   * Stays null until setOnItemClickListener is called, and clicks before then are ignored.
   */
  private OnRecyclerViewItemClickListener mOnItemClickListener = null;

  public GifSearchAdapter(Context context, List<GifModel> gifList)
  {
    mContext = context;
    mGifList = gifList;
  }

  @Override
  public GifSearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    View inflate = LayoutInflater.from(mContext).inflate(R.layout.aliwx_gif_search_item_layout, parent,false);
    GifSearchAdapter.ViewHolder viewHolder = new GifSearchAdapter.ViewHolder(inflate);
    // One shared listener serves every row and tells rows apart by the position tag set in
    // onBindViewHolder.
    inflate.setOnClickListener(this);
    return viewHolder;
  }

  @Override
  public void onClick(View v)
  {
    if(mOnItemClickListener != null) {
      mOnItemClickListener.onItemClick(v, (int)v.getTag());
    }
  }

  @Override
  public void onBindViewHolder(GifSearchAdapter.ViewHolder viewHolder, int position)
  {
    // Recycled rows move to new positions, so the tag is set again on every bind and onClick
    // always reads the current position.
    viewHolder.itemView.setTag(position);
    GifModel gifModel = mGifList.get(position);
    String url = gifModel.getMain();
    String thumb = gifModel.getGifThumb();
    // A row with no thumbnail falls back to the main URL. With neither URL, the else branch below
    // leaves only the default gray image.
    if (TextUtils.isEmpty(thumb)){
      thumb = url;
    }
    int animated  = gifModel.getIs_animated();

    if (!(TextUtils.isEmpty(thumb))) {
      // The tag under R.id.gif_iv records whether this bind's image has loaded: false here, then
      // true once the success listener below runs.
      viewHolder.gifView.setTag(R.id.gif_iv, false);
      viewHolder.gifView
          .setDefaultImageResId(R.drawable.aliwx_default_gallery_image_gray);
      viewHolder.gifView
          .setSuccListener(new BaseImageLoadFeature.LoadSuccListener() {
            public void onSuccess(ImageView view, String url,
                                  Drawable drawable, boolean isFromDiskCache, Object... extras) {
              WxLog.d("GifSearchAdapter", "gifsearch onsuccess:" + url);
              view.setTag(R.id.gif_iv, true);
            }
          });
        // Animated entries load with image type 0 and all others with type 1. GifSearchManager's
        // search results always set the flag to 1.
        if(animated ==1) {
          viewHolder.gifView.setImageUrl(new IMImageViewConfig(thumb).setImageType(0));
        }else {
          viewHolder.gifView.setImageUrl(new IMImageViewConfig(thumb).setImageType(1));
        }
    } else {
      viewHolder.gifView
          .setDefaultImageResId(R.drawable.aliwx_default_gallery_image_gray);
    }
  }

  @Override
  public long getItemId(int position)
  {
    // Ids are positions, so they change whenever items are inserted or removed.
    return position;
  }

  @Override
  public int getItemCount()
  {
    // A null list gives zero rows instead of throwing.
    return mGifList == null ? 0 : mGifList.size();
  }

  public void setOnItemClickListener(OnRecyclerViewItemClickListener listener)
  {
    mOnItemClickListener = listener;
  }

  protected static class ViewHolder extends RecyclerView.ViewHolder {
    WXNetworkImageView gifView;


    public ViewHolder(View itemView) {
      super(itemView);
      gifView = (WXNetworkImageView)itemView.findViewById(R.id.gif_iv);
    }
  }

}
