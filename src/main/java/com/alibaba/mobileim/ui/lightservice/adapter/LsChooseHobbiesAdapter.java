/*
 * Shows hobby tiles and remembers which adapter positions the user has switched on, in a
 * SparseBooleanArray keyed by position. getView builds each tile, tags it with its position and
 * sends clicks to onClick. onClick flips the tile's selected state, stores the new state and
 * recolours its text and icon. For positions already marked, getView replays onClick so that a
 * rebuilt tile shows its stored selection.
 */
package com.alibaba.mobileim.ui.lightservice.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.ui.model.Hobby;

import java.util.List;

public class LsChooseHobbiesAdapter extends BaseAdapter implements View.OnClickListener{
	private LayoutInflater mLayoutInflater;
	private List<Hobby> mLsHobbyItems = null;
	/**
	 * Maps position to selected state, and a missing key reads as false. Keys are positions, not
	 * hobbies, so after setmLsHobbyItems swaps the list the old flags apply to whatever items now
	 * sit at those positions.
	 */
	private SparseBooleanArray mSelected = new SparseBooleanArray();
	
	public LsChooseHobbiesAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// With no list set, the adapter reports no rows, so getView is never asked for one.
		return mLsHobbyItems!=null?mLsHobbyItems.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the Hobby at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every bind gives a fresh tile with the click
		// listener attached; the stored selection is reapplied to it.
		View view = mLayoutInflater.inflate(R.layout.ls_choose_hobbies_item, parent, false);
		view.setTag(position);
		view.setOnClickListener(this);
		TextView textHobby = (TextView)view.findViewById(R.id.text_hobby);
		textHobby.setText(mLsHobbyItems.get(position).getName());
		ImageView iconHobby = (ImageView)view.findViewById(R.id.icon_hobby);
		iconHobby.setImageResource(mLsHobbyItems.get(position).getLocalResourceDefault());
		// A fresh tile starts unselected, so onClick stores !false = true (unchanged) and paints
		// the tile white.
		if (mSelected.get(position)) {
			onClick(view);
		}
		return view;
	}

	public void setmLsHobbyItems(List<Hobby> mLsHobbyItems) {
		this.mLsHobbyItems = mLsHobbyItems;
	}

	@Override
	public void onClick(View v){
		// Records the state the view is about to take. The tag must be the Integer position set in
		// getView, or the cast fails.
		mSelected.put((Integer)v.getTag(), !v.isSelected());
		if(v.isSelected()){
			v.setSelected(false);
			TextView text = (TextView)v.findViewById(R.id.text_hobby);
			ImageView iconView = (ImageView)v.findViewById(R.id.icon_hobby);
			text.setTextColor(Color.parseColor("#333333"));
			iconView.setColorFilter(0x00000000);
		}else{
			v.setSelected(true);
			TextView text = (TextView)v.findViewById(R.id.text_hobby);
			ImageView iconView = (ImageView)v.findViewById(R.id.icon_hobby);
			text.setTextColor(Color.WHITE);
			iconView.setColorFilter(Color.WHITE);			
		}
	}
}
