package com.alibaba.mobileim.gingko.mtop.lightservice;

/**
 * 定义买家相关业务
 */
public class LsBuyerBizDefine {

}
