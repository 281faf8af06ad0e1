// Stand-in for the old Taobao client SDK's device id service.
package android.taobao.common.i;

import android.content.Context;

import java.util.concurrent.Future;

public interface IDeviceIDManager {

    void clear(Context ctx, String ssoToken);

    Future<String> getDeviceID(Context ctx, String key);

    String getLocalDeviceID(Context ctx, String key);
}
