// Stand-in for the gateway API "mtop.sys.newDeviceId" (gives a device its server-side id): the answer's data.
package mtop.sys.newDeviceId;

import android.taobao.common.i.IMTOPDataObject;

public class Data implements IMTOPDataObject {
    private String device_id;

    public String getDevice_id() {
        return device_id;
    }
}
