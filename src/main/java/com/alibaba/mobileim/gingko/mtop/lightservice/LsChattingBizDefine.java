package com.alibaba.mobileim.gingko.mtop.lightservice;

/**
 * 群聊相关的业务API定义
 */
public class LsChattingBizDefine {
}
