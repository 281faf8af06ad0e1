// Stand-in for the security guard SDK's store of the app keys shipped in its image.
package com.alibaba.wireless.security.open.staticdatastore;

import com.alibaba.wireless.security.open.SecException;

public interface IStaticDataStoreComponent {

    String getAppKeyByIndex(int index, String authCode) throws SecException;
}
