// Stand-in for the AppMonitor performance/alarm analytics SDK: commits are accepted and dropped.
package com.alibaba.mtl.appmonitor;

import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

public class AppMonitor {

    public static class Stat {
        public static void commit(String module, String monitorPoint, DimensionValueSet dimensionValues,
                                  MeasureValueSet measureValues) {
        }

        public static void commit(String module, String monitorPoint, String[] dimensionNames,
                                  String[] dimensionValues, String[] measureNames, String[] measureValues) {
        }
    }

    public static class Alarm {
        public static void commitSuccess(String module, String monitorPoint) {
        }

        public static void commitSuccess(String module, String monitorPoint, String arg) {
        }

        public static void commitFail(String module, String monitorPoint, String errorCode, String errorMsg) {
        }

        public static void commitFail(String module, String monitorPoint, String arg, String errorCode, String errorMsg) {
        }
    }

    public static class Counter {
        public static void commit(String module, String monitorPoint, double value) {
        }

        public static void commit(String module, String monitorPoint, String arg, double value) {
        }
    }
}
