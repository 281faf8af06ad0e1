// Stand-in for the older security guard SDK's device data-collection component.
package com.taobao.wireless.security.sdk.datacollection;

public interface IDataCollectionComponent {
    boolean setNick(String nick);
}
