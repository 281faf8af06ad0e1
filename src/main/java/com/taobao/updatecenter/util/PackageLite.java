/*
 * Reads an APK archive's package name, version code, version name and application meta-data
 * without installing it. It uses the package manager of the application that UpdateCenterUtils
 * holds.
 */
package com.taobao.updatecenter.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;

/**
 * The name, version and meta-data that an APK file's manifest declares, read through the
 * platform's package manager.
 */
class PackageLite {
    String packageName;
    int versionCode;
    String versionName;
    Bundle metaData;

    static PackageLite parse(File apk) throws IOException {
        PackageInfo info = UpdateCenterUtils.getApplication().getPackageManager()
                .getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_META_DATA);
        // An archive the package manager cannot parse comes back as null and is reported as an
        // IOException, so callers need no null check.
        if (info == null) {
            throw new IOException("not a package: " + apk);
        }
        PackageLite lite = new PackageLite();
        lite.packageName = info.packageName;
        lite.versionCode = info.versionCode;
        lite.versionName = info.versionName;
        // metaData stays null when the archive has no application info or declares no meta-data.
        lite.metaData = info.applicationInfo != null ? info.applicationInfo.metaData : null;
        return lite;
    }
}
