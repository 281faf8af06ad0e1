package com.alibaba.tcms.network;

/**
 * The kind of data network: its name (getType) and the code handed to the channel (getTypeCode).
 */
public enum CommuType {
    COMMU_NULL("null", 0),
    COMMU_UNKNOWN("unknown", 1),
    COMMU_WIFI("wifi", 2),
    COMMU_NET("net", 3),
    COMMU_CMWAP("cmwap", 4),
    COMMU_UNIWAP("uniwap", 5),
    COMMU_CTWAP("ctwap", 6),
    COMMU_3GWAP("3gwap", 7),
    COMMU_3GNET("3gnet", 8),
    COMMU_CMNET("cmnet", 9),
    COMMU_UNINET("uninet", 10);

    private final String type;
    private final int typeCode;

    CommuType(String type, int typeCode) {
        this.type = type;
        this.typeCode = typeCode;
    }

    public String getType() {
        return type;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public boolean isValidNetworkStatus() {
        return this != COMMU_NULL;
    }
}
