// Stand-in for the crash reporter: a source of the fields of a crash report.
package com.alibaba.motu.crashreporter.builder.collectorService.collector;

import com.alibaba.motu.crashreporter.global.CrashReportField;

import java.util.Map;

public interface InternalCollector {
    void collect(Map<CrashReportField, String> collectedDatas);
}
