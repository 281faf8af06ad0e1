/*
 * Shows the saved search keywords as list rows, each with a delete icon, backed by a list of
 * record items that can be swapped at any time. Clicking a row's delete icon removes that keyword
 * from the shared record manager, reloads the adapter's list from the manager and asks the owning
 * fragment to redisplay the records. Rows are recycled: each inflated view keeps a holder in its
 * tag, and the delete icon's tag holds the keyword of the row it currently shows.
 */
package com.alibaba.mobileim.ui.search;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.presenter.search.FTSSearchRecordMgr;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;

import java.util.List;

public class FTSSearchRedordAdapter extends WwAsyncBaseAdapter {

  private LayoutInflater mlayoutInflater;
  private List<FTSSearchRecordMgr.RecordItem> recordItemList;
  private FTSSearchFragment fragment;

  public FTSSearchRedordAdapter(Activity activity, List<FTSSearchRecordMgr.RecordItem> recordItemList, FTSSearchFragment fragment) {
    this.recordItemList = recordItemList;
    mlayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.fragment = fragment;
  }

  @Override
  public int getCount() {
    // A null list counts as empty, so the list shows no rows.
    return recordItemList != null ? recordItemList.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    // Returns null when no list is set; getView then leaves the row's text unchanged.
    return recordItemList != null ? recordItemList.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }


  private static class ViewHolder {
    public TextView textView;
    public ImageView imageView;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (null == convertView) {
      convertView = mlayoutInflater.inflate(R.layout.fts_search_record_normal_item, parent, false);
      ViewHolder holder = new ViewHolder();
      holder.textView = (TextView) convertView.findViewById(R.id.keyword);
      holder.imageView = (ImageView) convertView.findViewById(R.id.del);

      // The listener is attached only when a view is first inflated, so it reads the keyword from
      // the icon's tag at click time rather than capturing this position, which a recycled view
      // may no longer show.
      holder.imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String keyword = (String) v.getTag();
          FTSSearchRecordMgr.getInstance().removeItem(keyword);
          setDataList(FTSSearchRecordMgr.getInstance().getRecordItemList());
          fragment.showRecordItemList();
        }
      });
      convertView.setTag(holder);
    }
    ViewHolder vh = (ViewHolder) convertView.getTag();
    if (null != vh) {
      FTSSearchRecordMgr.RecordItem recordItem = (FTSSearchRecordMgr.RecordItem) getItem(position);
      if (null != recordItem) {
        vh.textView.setText(recordItem.data);
        // Set on every bind so a recycled row deletes the keyword it now displays.
        vh.imageView.setTag(recordItem.data);
      }
    }
    return convertView;
  }

  public void setDataList(List<FTSSearchRecordMgr.RecordItem> recordItemList) {
    this.recordItemList = recordItemList;
    // Makes the list redraw its rows from the new list; the delete click relies on this to drop
    // the removed row.
    notifyDataSetChanged();
  }

  @Override
  public void loadAsyncTask() {

  }


}
