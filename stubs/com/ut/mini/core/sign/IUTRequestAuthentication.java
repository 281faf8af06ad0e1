// Stand-in for the UserTrack (UT) SDK's upload signer type.
package com.ut.mini.core.sign;

public interface IUTRequestAuthentication {
}
