// Stand-in for the older security guard SDK's check of a downloaded package's signature.
package com.taobao.wireless.security.sdk.pkgvaliditycheck;

public interface IPkgValidityCheckComponent {

    boolean isPackageValid(String path);
}
