/*
 * Lists contacts with letter section headers and an optional checkbox on each row, for picking
 * contacts. A FriendsModelIndexer built over the same list answers every SectionIndexer call.
 * getView uses it to show a header only on the first row of each section. Checkbox state is read
 * from a caller-supplied map keyed by contact id, which this adapter never writes. Head images
 * load through a ContactHeadLoadHelper that loadAsyncTask drives.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;

import java.util.List;
import java.util.Map;

public class SelectContactsAdapter extends WwAsyncBaseAdapter implements SectionIndexer{
  private List<AbstractContact> mContactlist;
  private LayoutInflater mlayoutInflater;
  private FriendsModelIndexer shortNameIndexer;
  /**
   * Maps a contact id (getLid) to its checked state; a missing key counts as unchecked.
   */
  private Map<String ,Boolean> checkMap;
  private ContactHeadLoadHelper mHelper;
  /**
   * When false, every row hides its checkbox and checkMap is never read.
   */
  private boolean  checked;
  private int maxVisibleCount;
  public SelectContactsAdapter(Activity context,List<AbstractContact> contactlist,Map<String ,Boolean> checkMap,boolean checked) {
    mContactlist = contactlist;
    this.checkMap=checkMap;
    this.checked=checked;
    shortNameIndexer = new FriendsModelIndexer(contactlist);
    mlayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mHelper=new ContactHeadLoadHelper(context,this,1);
    
  }
  /**
   * The indexer holds the same list instance. Call this after that list changes, because getView's
   * header logic and the section lookups read from the indexer, not from mContactlist.
   */
  public void updateIndexer(){
    shortNameIndexer.updateIndexer();
  }
  @Override
  public int getPositionForSection(int sectionIndex) {
    return shortNameIndexer.getPositionForSection(sectionIndex);
  }

  @Override
  public int getSectionForPosition(int position) {
    return shortNameIndexer.getSectionForPosition(position);
  }

  @Override
  public Object[] getSections() {
    return shortNameIndexer.getSections();
  }

  /**
   * Resolves a section from its label string through the indexer's getSectionForItem.
   */
  public int getSectionForAlpha(String str) {
    return shortNameIndexer.getSectionForItem(str);
  }
  @Override
  public int getCount() {
    return mContactlist != null ? mContactlist.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return mContactlist != null ? mContactlist.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    if (convertView == null) {
      // Inflating against the parent without attaching keeps the layout params declared on the
      // row's root, so no height is forced here.
      convertView = mlayoutInflater.inflate(R.layout.friends_item, parent,false);
      holder = new ViewHolder();
      holder.headView = (ImageView) convertView.findViewById(R.id.head);
      holder.name = (TextView) convertView.findViewById(R.id.name);
      holder.selfDesc = (TextView) convertView.findViewById(R.id.selfDesc);
      holder.title = (TextView) convertView.findViewById(R.id.title);
      holder.nameInSelect = (TextView) convertView.findViewById(R.id.select_name);
      holder.selectBox =  (CheckBox) convertView.findViewById(R.id.select_box);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    if (mContactlist != null) {
      IContact contact = mContactlist.get(position);
      if(contact != null){
    	 String nickName=contact.getShowName();
        holder.headView.setTag(R.id.head, position);
        mHelper.setHeadView(holder.headView, contact);
        if(contact instanceof IWxContact){
          mHelper.addForceUpdate((IWxContact)contact);
        }
        
        // A header is drawn only when this row is the first row of its section. Example: section A
        // covers rows 0-2 and section B starts at row 3. Row 3 maps to section 1, whose first
        // position is 3, so it shows "B". Row 4 also maps to section 1, but 3 ≠ 4, so its header
        // stays hidden.
        int section = getSectionForPosition(position);
        if (getPositionForSection(section) == position) {
          // The section object is cast to String, so the indexer's sections must be strings.
          String title = (String) shortNameIndexer.getSections()[section];
          holder.title.setText(title);
          holder.title.setVisibility(View.VISIBLE);
        } else {
          holder.title.setVisibility(View.GONE);
        }
        
        // Defaults are restored before the signature check because recycled rows keep the previous
        // contact's visibility and text.
        holder.name.setVisibility(View.VISIBLE);
        holder.nameInSelect.setVisibility(View.GONE);
        holder.selfDesc.setVisibility(View.VISIBLE);
        holder.name.setText(nickName);
        holder.nameInSelect.setText(nickName);

        // With a signature, the row shows the name and the signature. Otherwise only the
        // nameInSelect label shows, carrying the same name.
        if (!TextUtils.isEmpty(contact.getSignatures())) {
          holder.selfDesc.setText(contact.getSignatures());
          holder.selfDesc.setVisibility(View.VISIBLE);
          holder.nameInSelect.setVisibility(View.GONE);
          holder.name.setVisibility(View.VISIBLE);
        } else {
          holder.selfDesc.setVisibility(View.GONE);
          holder.nameInSelect.setVisibility(View.VISIBLE);
          holder.name.setVisibility(View.GONE);
        }
        if(checked){
          holder.selectBox.setVisibility(View.VISIBLE);
          // The null check comes before the Boolean is used. An id absent from the map would
          // otherwise be unboxed from null and throw.
          holder.selectBox.setChecked(checkMap.get(contact.getLid())!=null&&checkMap.get(contact.getLid()));
        }else{
          holder.selectBox.setVisibility(View.GONE);
        }
      }
    }

    return convertView;
  }

  private class ViewHolder {
    ImageView headView;
    TextView name;
    TextView selfDesc;
    TextView title;
    TextView nameInSelect;
    CheckBox selectBox;
  }
  
  
  
  public int getMaxVisibleCount() {
    return maxVisibleCount;
  }
  public void setMaxVisibleCount(int maxVisibleCount) {
    this.maxVisibleCount = maxVisibleCount;
  }
  @Override
  public void loadAsyncTask() {
    mHelper.setMaxVisible(maxVisibleCount);
    mHelper.loadAyncHead();
    mHelper.loadLazyImage();
  }
}
