package com.alibaba.mobileim.gingko.mtop.lightservice;

/**
 * 灵犀用户和商家都需要的共用业务API定义
 */
public class LsCommonBizDefine {
}
