/*
 * Models a shop item that can be shared, with its topics. The private Parcel constructor reads the
 * fields in exactly the order that writeToParcel writes them: four strings, then a typed list of
 * topics. CREATOR uses that constructor, and ShoppingTopic.CREATOR rebuilds each topic. Reordering
 * either side breaks the other.
 */
package com.alibaba.mobileim.gingko.model.shoppingCircle;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An item of the user's shop that can be shared to the shopping circle, with the topics it may
 * be shared to. Passed between the select and share screens as a Parcelable.
 */
public class ShoppingItem implements Parcelable {
	private String auctionId;
	private String title;
	private String pic;
	private String salePrice;
	private List<ShoppingTopic> shoppingTopic;

	/**
	 * The public no-argument constructor leaves every field null, so the getters return null until
	 * the fields are filled.
	 */
	public ShoppingItem() {
	}

	private ShoppingItem(Parcel in) {
		auctionId = in.readString();
		title = in.readString();
		pic = in.readString();
		salePrice = in.readString();
		// If writeTypedList was given null, createTypedArrayList returns null here, so a missing
		// topic list stays null and does not become empty.
		shoppingTopic = in.createTypedArrayList(ShoppingTopic.CREATOR);
	}

	public String getAuctionId() {
		return auctionId;
	}

	public String getTitle() {
		return title;
	}

	public String getPic() {
		return pic;
	}

	public String getSalePrice() {
		return salePrice;
	}

	public List<ShoppingTopic> getShoppingTopic() {
		return shoppingTopic;
	}

	public void setShoppingTopic(List<ShoppingTopic> shoppingTopic) {
		// Copies the list, so later changes to the caller's list do not show up here; null stays
		// null.
		this.shoppingTopic = shoppingTopic == null ? null : new ArrayList<ShoppingTopic>(shoppingTopic);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(auctionId);
		dest.writeString(title);
		dest.writeString(pic);
		dest.writeString(salePrice);
		// Each topic is written with its own writeToParcel, with no class name in front of it,
		// which is why the reader must be given ShoppingTopic.CREATOR.
		dest.writeTypedList(shoppingTopic);
	}

	public static final Parcelable.Creator<ShoppingItem> CREATOR = new Parcelable.Creator<ShoppingItem>() {
		@Override
		public ShoppingItem createFromParcel(Parcel in) {
			return new ShoppingItem(in);
		}

		@Override
		public ShoppingItem[] newArray(int size) {
			return new ShoppingItem[size];
		}
	};
}
