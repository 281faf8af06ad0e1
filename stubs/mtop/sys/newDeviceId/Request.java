// Stand-in for the gateway API "mtop.sys.newDeviceId" (gives a device its server-side id): the request, with the device's facts c0 to c6.
package mtop.sys.newDeviceId;

import android.taobao.common.i.IMTOPDataObject;

public class Request implements IMTOPDataObject {
    public String API_NAME = "mtop.sys.newDeviceId";
    private String device_global_id;
    private boolean new_device;
    private String c0;
    private String c1;
    private String c2;
    private String c3;
    private String c4;
    private String c5;
    private String c6;

    public void setDevice_global_id(String device_global_id) {
        this.device_global_id = device_global_id;
    }

    public void setNew_device(boolean new_device) {
        this.new_device = new_device;
    }

    public void setC0(String c0) {
        this.c0 = c0;
    }

    public void setC1(String c1) {
        this.c1 = c1;
    }

    public void setC2(String c2) {
        this.c2 = c2;
    }

    public void setC3(String c3) {
        this.c3 = c3;
    }

    public void setC4(String c4) {
        this.c4 = c4;
    }

    public void setC5(String c5) {
        this.c5 = c5;
    }

    public void setC6(String c6) {
        this.c6 = c6;
    }
}
