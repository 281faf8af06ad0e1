package com.alibaba.mobileim.gingko.model.logistics_cainiao.detail;

/**
 * The state of the package as the trace service sends it. The detail page shows the status of the
 * list entry instead, so none of it is read.
 */
public class PackageStatus {
}
