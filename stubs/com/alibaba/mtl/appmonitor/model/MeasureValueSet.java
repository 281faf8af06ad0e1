// Stand-in for the AppMonitor SDK's set of measured values of one statistic.
package com.alibaba.mtl.appmonitor.model;

public class MeasureValueSet {
}
