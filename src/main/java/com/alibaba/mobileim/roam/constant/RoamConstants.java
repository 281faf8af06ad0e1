/*
 * Shared constants for roaming expressions: package id prefixes, JSON field names written by
 * RoamPacker and read by RoamUnPacker, preference-name prefixes used by RoamConfigManager, and
 * roam status codes.
 */
package com.alibaba.mobileim.roam.constant;

/**
 * 漫游常量
 */
public class RoamConstants {

    //表情包前缀

    public static final String PREFIX_TEAM="team_" ;//群组
    /**
     * RoamPacker and RoamUnPacker choose how to pack or parse a package by which of these prefixes
     * its roam id starts with; ids with any other start are skipped.
     */
    public static final String PREFIX_CUSTOM="custom_" ;//自定义
    public static final String PREFIX_SHOP="shop_" ;//店铺

    //漫游组包相关重要常量
    public static final String PROPERTY="face_index";//保存属性值
    public static final String ROAM="roam";//漫游根目录
    public static final String List="list";//表情包和表情列表
    public static final String DIRNAME="list";//表情列表
    public static final String FILEID="fileId";
    public static final String PPOINT=".";//点
    public static  final  String  UNDERLINE="_";//下划线

    /**
     * RoamConfigManager appends the user key to these, so each user gets separate preference
     * entries.
     */
    public static final String ROAM_CONFIG_OPEN="configopen";//漫游功能是否打开
    public static final String ROAM_CONFIG_MAIN="configmain";//当前用户是否是主用户
    public static final String ROAM_CONFIG_SYNC="configsyncsuc";//远程表情是否首次同步成功
    public static final  String ROAM_CONFIG_HAS_TEAM="confighasteam";//是否包含群组表情

    //操作类型
    public static  final  int STATUS_SAVE=0;//默认状态
    /**
     * RoamUnPacker sets this on every package and expression it builds from server data;
     * RoamPacker leaves out single packages and expressions marked STATUS_DELETE.
     */
    public static  final  int STATUS_ADD_SERVER=1;//服务器加的
    public static  final  int STATUS_ADD_LOCAL=2;//添加的
    public static  final  int STATUS_DELETE=3;//删除的

    //解析相关
    public static final String CUSTOM_NAME = "自定义表情";
    public static final String CUSTOM_ID = "custom_default";
    public static final String TEAM_ID = "team_default";
    public static final String LOGO = "logo";
    public static final String SUFFIX = "suffix";
    public static final String PID = "pid";
    public static final String PName = "pname";
    public static final String ShopID = "sid";
    public static final String URL = "url";
    public static final String MD5 = "md5";
    public static final String EXTEND = "ext";
    public static final String EName = "name";
    public static final String HEIGHT = "height";
    public static final String WIDTH = "width";
}
