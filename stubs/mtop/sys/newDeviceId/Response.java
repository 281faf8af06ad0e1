// Stand-in for the gateway API "mtop.sys.newDeviceId" (gives a device its server-side id): the answer.
package mtop.sys.newDeviceId;

import android.taobao.apirequest.BaseOutDo;

public class Response extends BaseOutDo {
    private Data data;

    @Override
    public Object getData() {
        return data;
    }
}
