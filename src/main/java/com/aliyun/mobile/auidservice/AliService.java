/*
 * Carries seven public String fields for one service and lets them cross an Android Parcel.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order, so the two must change together.
 */
package com.aliyun.mobile.auidservice;

import android.os.Parcel;
import android.os.Parcelable;

public class AliService implements  Parcelable {
	public String id;
	public String name;
	public String webRUL;
	public String iconURL;
	public String registerURL;
	public String description;
	public String boundAccount;
	/**
	 * Sets every field to the empty string, whereas the two-argument constructor leaves the other
	 * five fields null.
	 */
	public AliService() {
		id = "";
		name = "";
		webRUL = "";
		iconURL = "";
		registerURL = "";
		description= "";
		boundAccount = "";
		}
	public AliService(String id, String boundAccount) {
			this.id = id;
			this.boundAccount = boundAccount;
			}
	/**
	 * Copies each field reference; because Strings are immutable, later assignments to either
	 * object do not affect the other.
	 */
	public AliService(AliService service) {
		this.id = service.id;
		this.name = service.name;
		this.webRUL = service.webRUL;
		this.iconURL = service.iconURL;
		this.registerURL = service.registerURL;
		this.description = service.description;
		this.boundAccount = service.boundAccount;
		}
    /**
     * Returns 0 because only strings are written and no file descriptors.
     */
    public int describeContents() { 
        return 0; 
    } 
    
    public static final Parcelable.Creator CREATOR = new Creator() {
        public AliService[] newArray(int size) {
            return new AliService[size];
        }         
        public AliService createFromParcel(Parcel in) {
            return new AliService(in);
        }
    }; 
    
    public AliService(Parcel source) {
            this.id = source.readString(); 
            this.name = source.readString(); 
            this.webRUL = source.readString(); 
            this.iconURL = source.readString(); 
            this.registerURL = source.readString();
            this.description = source.readString();
            this.boundAccount = source.readString(); 
		}

	public AliService(Parcelable p) {
		}
	

    /**
     * Must match the Parcel constructor field for field; a null field is written as a null string
     * and read back as null.
     */
    public void writeToParcel(Parcel dest, int parcelableFlags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(webRUL); 
            dest.writeString(iconURL);
            dest.writeString(registerURL);
            dest.writeString(description);
            dest.writeString(boundAccount);
     }
}
