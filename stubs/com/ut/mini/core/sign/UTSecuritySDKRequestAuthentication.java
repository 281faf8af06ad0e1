// Stand-in for the UserTrack (UT) SDK's upload signer that signs through the security SDK; the
// stand-in SDK uploads nothing, so nothing is signed.
package com.ut.mini.core.sign;

public class UTSecuritySDKRequestAuthentication implements IUTRequestAuthentication {

    public UTSecuritySDKRequestAuthentication(String appKey) {
    }
}
