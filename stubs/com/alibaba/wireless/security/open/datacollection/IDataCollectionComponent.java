// Stand-in for the security guard SDK's device data-collection component.
package com.alibaba.wireless.security.open.datacollection;

public interface IDataCollectionComponent {
    boolean setNick(String nick);
}
