package com.alibaba.mobileim.roam.config;

/**
 * 一个用户的漫游配置
 */
public class RoamConfig {
    /** 漫游功能是否打开 */
    public boolean isRoamOpen;
    /** 是否是主账号 */
    public boolean isMainAccount;
    /** 远程表情是否首次同步成功 */
    public boolean isRoamSyncSuccess;
}
