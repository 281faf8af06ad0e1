/*
 * Describes a contact by user id and app key. A YWAppContactImplBuilder carries the two
 * identifiers into the constructor, and the show name and prefix are set afterwards through
 * setters. Equality and hashing rest only on user id and app key, so two instances with different
 * show names or prefixes count as the same contact in hash-based collections.
 */
package com.alibaba.mobileim.contact;

public class YWAppContactImpl implements IYWContact {


    /**
     * Copies only the builder's user id and app key, so show name and prefix start null.
     */
    public YWAppContactImpl(YWAppContactImplBuilder builder) {
        this.mUserId = builder.mUserId;
        this.mAppKey = builder.mAppKey;
    }

	//用户描述,备注
	private String mShowName;
	

	private String mPrefix;

	private String mUserId;

	private String mAppKey;


    @Override
    public String getAvatarPath() {
        return null;
    }

    @Override
    public String getShowName() {
        return mShowName;
    }

    public String getPrefix() {
        return mPrefix;
    }

    public void setPrefix(String prefix) {
        this.mPrefix = prefix;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }


    public void setShowName(String showName) {
        this.mShowName = showName;
    }


    public void setAppKey(String appKey) {
        this.mAppKey = appKey;
    }


    public String getAppKey() {
        return mAppKey;
    }

	@Override
	public boolean equals(Object o) 
	{
		if (this == o)
			return true;
		if ((o == null) || (getClass() != o.getClass()))
			return false;
    
    
		YWAppContactImpl that = (YWAppContactImpl)o;
		
		// Null-safe comparison: two null user ids match, while null against non-null does not.
		if (mUserId != null ? !mUserId.equals(that.mUserId) : that.mUserId != null)   
			return false;
		
		if (mAppKey != null ? !mAppKey.equals(that.mAppKey) : that.mAppKey != null)   
		return false;

		return true;
	}
	
  
	@Override
	public int hashCode()
    {
		// Null fields add 0, so a null user id with app key "a" gives 31 * 0 + 97 = 97. Changing
		// user id or app key through the setters changes this hash, so an instance already stored
		// in a hashed collection would no longer be found there.
		int result = mUserId != null? mUserId.hashCode() : 0;
		result = 31 * result + (mAppKey != null? mAppKey.hashCode() : 0);
		return result;
    }
	

    public static class YWAppContactImplBuilder{
        private String mUserId;
        private String mAppKey;

        public YWAppContactImplBuilder(String mUserId, String mAppKey) {
            this.mUserId = mUserId;
            this.mAppKey = mAppKey;
        }

        public String getmUserId() {
            return mUserId;
        }

        public String getmAppKey() {
            return mAppKey;
        }
    }



}
