/*
 * Lists the connection kinds, each with a numeric code and a lowercase APN-style string.
 * IMNetworkManager compares a mobile network's lowercased extra info against these strings.
 * getCommuType does the reverse, exact and case-sensitive lookup: "cmnet" gives COMMU_CMNET, while
 * "CMNET" or any unmatched string gives null rather than COMMU_NULL.
 */
package com.im.av.logic.manage;

import android.text.TextUtils;

public enum  IMCommuType {
    /**
     * 空， 表示切换有问题
     */
    COMMU_NULL(0,null),
    /**
     * 连的是wifi网络
     */
    COMMU_WIFI(1,"wifi"),
    /**
     * 连的是默认apn的网络
     */
    COMMU_NET(2,"#777"),
    /**
     *连的是联通网络
     */
    COMMU_UNIWAP(3,"uniwap"),
    /**
     * 以前连接的电信wap网络
     */
    COMMU_CTWAP(4,"ctwap"),
    /**
     * 以前连移动跟联通的wap网络
     */
    COMMU_3GWAP(5,"3gwap"),
    /**
     * 以前连移动的wap网络
     */
    COMMU_CMWAP(6,"cmwap"),
    /**
     * 连的是未知网络
     */
    COMMU_UNKNOWN(7,"unknow"),

    /**
     * 连的是3g(3gnet)
     */
    COMMU_3GNET(8,"3gnet"),
    /**
     * 连的是中国移动网络(cmnet)
     */
    COMMU_CMNET(9,"cmnet"),
    /**
     * 连的是中国联通网络
     */
    COMMU_UNINET(10,"uninet");
    /**
     * 网络类型字串
     */
    private final String type;
    /**
     * 网络类型代码
     */
    private final int typeCode;
    IMCommuType(int typeCode,String type){
        this.type=type;
        this.typeCode=typeCode;
    }
    public int getTypeCode(){return this.typeCode;}
    public String getType(){
        return type;
    }
    public boolean isValidNetworkStatus() {
        // True for every constant except COMMU_NULL and COMMU_UNKNOWN.
        return this == COMMU_WIFI || this==COMMU_3GWAP || this == COMMU_CTWAP || this == COMMU_NET || this==COMMU_UNIWAP || this == COMMU_CMWAP || this == COMMU_3GNET  || this==COMMU_CMNET || this==COMMU_UNINET;
    }
    public static IMCommuType getCommuType(String type){
        IMCommuType[] types = IMCommuType.values();
        for(IMCommuType commuType :types){
            String comType = commuType.getType();
            // The emptiness test skips COMMU_NULL, whose type is null, so even a null argument
            // finds no match and returns null.
            if(!TextUtils.isEmpty(comType) && comType.equals(type)){
                return commuType;
            }
        }
        return null;
    }
}
