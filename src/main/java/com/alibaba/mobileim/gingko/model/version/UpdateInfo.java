/*
 * Plain holder of fields describing an available update, including full and patch download links
 * and sizes; hasUpdate defaults to false.
 */
package com.alibaba.mobileim.gingko.model.version;

public class UpdateInfo {
    public String name;
    public String version;
    public String url;
    public String md5;
    public int size;
    public int pri;
    public String info;
    public String patchUrl; // 增量更新 链接
    public int patchSize; // 增量更新 包大小
    public boolean hasUpdate = false; // 没有更新
}
