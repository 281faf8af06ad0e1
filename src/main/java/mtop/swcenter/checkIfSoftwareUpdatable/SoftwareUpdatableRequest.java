package mtop.swcenter.checkIfSoftwareUpdatable;

import android.taobao.common.i.IMTOPDataObject;

/**
 * Asks the software center which of the installed apps (appMap: package name to versionCode, as
 * a JSON object) can be updated.
 */
public class SoftwareUpdatableRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.swcenter.checkIfSoftwareUpdatable";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    private String deviceId = null;
    private String appMap = null;
    private String userNick = null;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppMap(String appMap) {
        this.appMap = appMap;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }
}
