/*
 * Empty class with no members; it defines nothing here.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

public class LsActMapBizDefine {
}
