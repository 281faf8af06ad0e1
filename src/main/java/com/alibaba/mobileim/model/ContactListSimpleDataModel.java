/*
 * Keeps an in-memory list of contact entries, each a ContactMap wrapping a ContactModel that is
 * also stored under the key "USER". The list implementation is picked once at construction from
 * CLSDModelType and sets how entries are placed. addContact and removeContact both match entries
 * through removeEqual, and loadDataToListView replaces the whole list.
 */
package com.alibaba.mobileim.model;

import com.alibaba.mobileim.util.AliArrayList;
import com.alibaba.mobileim.util.ContactMap;
import com.alibaba.mobileim.util.FrontSelfAdapList;
import com.alibaba.mobileim.util.SortedArrayList;

import java.util.Iterator;
import java.util.List;

/**
 * 维护联系人信息
 *
 */
public class ContactListSimpleDataModel{
	public enum CLSDModelType{
		Sorted,
		Front;
	}
	
	public AliArrayList mDatas ;
	
	/**
	 * Every type except Front, including the default branch, gets a SortedArrayList; a null type
	 * throws NullPointerException from the switch.
	 */
	public ContactListSimpleDataModel(CLSDModelType type){
		switch (type) {
		case Sorted:
			mDatas = new SortedArrayList();
			break;
		case Front:
			mDatas = new FrontSelfAdapList();
			break;
		default:
			mDatas = new SortedArrayList();
			break;
		}
	}
	
	public boolean addContact(ContactModel cm){
		if(cm == null)
			return false;
		ContactMap cMap = new ContactMap(cm);
		cMap.put("USER", cm);
		// Removing any equal entry first keeps one entry per contact, so the result is true only
		// when removeEqual returned -1, meaning nothing was replaced.
		int i = mDatas.removeEqual(cMap);
		mDatas.addItem(cMap);
		return i == -1;
	}
	
	public int getContactPosition(ContactModel contact) {
		int i = 0;
		// The position follows mDatas iteration order. Every stored entry must hold a ContactModel
		// under "USER" with a non-null contact field.
		for (ContactMap cm : (Iterable<ContactMap>) mDatas) {
			if(((ContactModel)cm.get("USER")).contact.equals(contact.contact))
				return i;
			i++;
		}
		return -1;
	}
	
	public List getDatas(){
		return mDatas;
	}
	
	/**
	 * A null list leaves the current data untouched. Otherwise the data is cleared first, and a
	 * non-ContactModel element throws ClassCastException with the list only partly filled.
	 */
	public void loadDataToListView(List listData){
		if(listData != null){
			mDatas.clear();
			for (Iterator iterator = listData.iterator(); iterator.hasNext();) {
			  	ContactModel contactModel = (ContactModel) iterator.next();
			  	ContactMap cMap = new  ContactMap(contactModel);
		    	cMap.put("USER", contactModel);
		    	mDatas.addItem(cMap);
			  }

		}
	}
	
	public boolean removeContact(String contact){
		if(contact == null)
			return false;
		// A model built from the id alone serves only as a probe for removeEqual; it is never
		// stored.
		ContactModel contactModel = new ContactModel(contact);
		ContactMap cMap = new  ContactMap(contactModel);
    	cMap.put("USER", contactModel);
    	int i = mDatas.removeEqual(cMap);
    	return i != -1;
	}
}
