/*
 * Declares no fields or methods, so an instance carries no data of its own.
 */
package com.alibaba.mobileim.lib.model.hongbao;

public class LeaveHongbaoMessageResponse {
}
