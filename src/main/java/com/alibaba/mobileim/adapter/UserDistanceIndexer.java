/*
 * Builds distance sections for a contact list by walking it in its given order and starting a
 * section when an item's bucket (distance / 100) enters a new band. Buckets below 10 get one
 * section each, buckets 10 to 99 are grouped by tens, and bucket 100 and above share a single "50"
 * label; labels pair a number with the mile_away or kilo_mile_away string. As in TimeIndexer,
 * labels and start positions are parallel lists searched with binarySearch.
 */
package com.alibaba.mobileim.adapter;

import android.content.res.Resources;

import com.alibaba.mobileim.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.Contact;
import unnamed.ContactList;

public class UserDistanceIndexer implements IAdapterIndexer {
	
	private List mSections;
	private List mPositions;
	private int mCount;
	private int lastDistance = -1;
	private ContactList list;
	private Resources resources;
	
	@Override
	public void updateIndexer(Object list) {
		updateIndexer((ContactList)list);
	}
	
	public UserDistanceIndexer(ContactList list,Resources res) {
		this.resources = res;
		this.list = list;
		updateIndexer();
	}
	
	@Override
	public int getPositionForSection(int section) {
		if (section >= 0 && section < mSections.size()) {
			return (Integer)mPositions.get(section);
		}else{
			return -1;
		}
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = -1;
		if(position >= 0 && position < mCount){
			section = Collections.binarySearch(mPositions, position);
			if(section < 0) section = -section - 2;
		}
		return section;
	}

	@Override
	public Object[] getSections() {
		return mSections.toArray();
	}
	
	public void addItem(Contact item,int position){
		// Every item is counted, even when it opens no section.
		mCount++;
		// For example, distance 250 gives bucket 2 and the label 200 with mile_away. Bucket 0 is
		// raised to 1, so distances 0 to 199 share one section.
		int distance = item.getDistance() / 100;
		if(lastDistance != distance){
			if(distance < 10){
				if(distance == 0){
					distance = 1;
					if(lastDistance == distance){
						return;
					}
				}
				mSections.add( 100 * distance + resources.getString(R.string.mile_away));
			}else if(distance >= 10 && distance < 100){
				// Distances 1500 and 1900 (buckets 15 and 19) share the label 1 with
				// kilo_mile_away, since 15 / 10 and 19 / 10 are both 1.
				if(distance / 10 == lastDistance /10){
					return;
				}
				mSections.add(distance/10 + resources.getString(R.string.kilo_mile_away));
			}else{
				// Buckets of 100 and above share one "50" section. It is skipped when in the same
				// hundred as the last bucket, or when the last bucket is 100 or above.
				if(distance / 100 == lastDistance /100 || (distance / 100 > lastDistance/100 && lastDistance >= 100)){
					return;
				}
				// For example, buckets 120 and then 350 open one section: 350 is skipped because
				// lastDistance is already 120.
				mSections.add("50" + resources.getString(R.string.kilo_mile_away));
			}
			mPositions.add(position);
			lastDistance = distance;
		}
	}

	@Override
	public void clearIndexr() {
		mSections.clear();
		mPositions.clear();
		mCount = 0;
	}

	@Override
	public void updateIndexer() {
		mSections = new ArrayList();
		mPositions = new ArrayList();
		mCount = 0;
		// Reset to -1 so that a first item with a nonnegative distance opens a section.
		lastDistance = -1;
		if(list != null){
			int size = list.getCount();
			for(int i=0;i<size;i++){
				addItem((Contact)list.get(i),i);
			}
		}
	}
	
	public void updateIndexer(ContactList list){
		this.list = list;
		updateIndexer();
	}

}
