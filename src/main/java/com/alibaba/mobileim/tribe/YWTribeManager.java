package com.alibaba.mobileim.tribe;

/**
 * 群管理，即{@link com.alibaba.mobileim.YWIMCore#getTribeService()}给出的群服务
 */
public interface YWTribeManager extends IYWTribeService {
}
