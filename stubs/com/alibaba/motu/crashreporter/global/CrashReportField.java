// Stand-in for the crash reporter: the names of the fields that a crash report collects (the
// collectors of this build add none).
package com.alibaba.motu.crashreporter.global;

public enum CrashReportField {
}
