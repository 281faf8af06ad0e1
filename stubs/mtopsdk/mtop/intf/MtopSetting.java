// Stand-in for the mtop SDK's static settings (app key slot and app version sent with requests).
package mtopsdk.mtop.intf;

public class MtopSetting {
    static int onlineAppKeyIndex;
    static int dailyAppKeyIndex;
    static String appVersion;

    public static void setAppKeyIndex(int onlineIndex, int dailyIndex) {
        onlineAppKeyIndex = onlineIndex;
        dailyAppKeyIndex = dailyIndex;
    }

    public static void setAppVersion(String version) {
        appVersion = version;
    }
}
