// Stand-in for the UserTrack (UT) SDK's crash listener type.
package com.ut.mini.crashhandler;

public interface IUTCrashCaughtListner {
}
