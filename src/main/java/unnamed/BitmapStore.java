/*
 * Builds a client tag from the package name, "_android_" and the version name; if the package
 * lookup fails the version part is empty.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 客户端标识(ttid)：应用包名加版本
 */
public class BitmapStore {

    public static String getClientTag(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return context.getPackageName() + "_android_" + version;
    }
}
