/*
 * Serializable holder for one activity card, made only of public mutable fields with no behaviour.
 * The fixed serialVersionUID keeps stored instances readable as long as the field layout stays
 * compatible.
 */
package com.alibaba.mobileim.ui.model;

import java.io.Serializable;

public class ActivityCardVO implements Serializable {
    
    private static final long serialVersionUID = 1743449411911208338L;
    public String activityPic;
    public String title;
    public String address;
    public long activityDate;
    public int count;
    public int fanCount;
    public long activityId;
    public double lat;
    public double lng;
    public String h5Url;
    public String tradeRecordId;
}
