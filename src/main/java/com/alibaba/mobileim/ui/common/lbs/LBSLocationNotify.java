package com.alibaba.mobileim.ui.common.lbs;

import com.amap.api.location.AMapLocation;

/**
 * Told the location that LBSManager found, or null when it found none.
 */
public interface LBSLocationNotify {

	void onLocationFind(AMapLocation location);
}
