/*
 * Serialises expression packages into roaming JSON strings, the reverse of RoamUnPacker. packDir
 * writes the directory, one summary entry per package under "list"; packRoamPackage writes one
 * package in full by routing on its roam id prefix to the custom, shop or team packer. Custom and
 * team output carry a logo and an expression list, while shop output carries only the shop id.
 * Deleted packages and expressions are left out of single-package output, and on a JSON error or
 * unsupported input those methods return an empty string.
 */
package com.alibaba.mobileim.roam.parse;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.expressionpkg.base.domain.model.Expression;
import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.roam.bean.RoamPackageList;
import com.alibaba.mobileim.roam.constant.RoamConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打包类 <br>
 * <b>功能描述:</b><br>
 * <ul>
 * <li>组数据 <br>
 * </ul>
 */
public class RoamPacker implements IRoamPack{
    private static final String TAG = "RoamCenter";

    /**
     * 表情分类json
     *
     * @return
     */
    @Override
    public String packDir(RoamPackageList packList) {
        // Created before the try: if any put throws, "list" is never added and the method returns
        // "{}".
        JSONObject package_json = new JSONObject();
        JSONArray packageList_json = new JSONArray();

        JSONObject package_json_item = null;

        try {
            // 1.---------------表情包列表json打包--------------------
            for (ExpressionPkg calssify_item : packList.list) {
                /*
                 * 格式如下：
                 * {"list":[{"pid":"123","pname":"小破孩","logo":"..."}, {...}
				 * , ...]}
				 */
                if (calssify_item != null) {
                    // Directory entries are written whatever the roam status, so a package marked
                    // STATUS_DELETE is still listed here although packRoamPackage returns "" for
                    // it.
                    if(calssify_item.getRoamId().startsWith(RoamConstants.PREFIX_CUSTOM)){//自定义表情包的单独打包
                        package_json_item = new JSONObject();
                        package_json_item.put(RoamConstants.PID, calssify_item.getRoamId());
                        package_json_item.put(RoamConstants.PName, calssify_item.getName());
                        package_json_item.put(RoamConstants.LOGO,  calssify_item.getLogoUrl());//存放logo
                        packageList_json.put(package_json_item);
                    }else if(calssify_item.getRoamId().startsWith(RoamConstants.PREFIX_SHOP)){//店铺表情类比与自定义也需要单独打包
                        package_json_item = new JSONObject();
                        package_json_item.put(RoamConstants.PID, calssify_item.getRoamId());
                        package_json_item.put(RoamConstants.PName, calssify_item.getName());
                        // A shop entry carries its shop id under "sid" in place of a logo;
                        // RoamUnPacker.unpackDir reads it back as a long and drops the entry if
                        // that fails.
                        package_json_item.put(RoamConstants.ShopID, calssify_item.getShopId());//存放shopId
                        packageList_json.put(package_json_item);
                    }else if(calssify_item.getRoamId().startsWith(RoamConstants.PREFIX_TEAM)){//群组表情包的打包
                        package_json_item = new JSONObject();
                        package_json_item.put(RoamConstants.PID, calssify_item.getRoamId());
                        package_json_item.put(RoamConstants.PName, calssify_item.getName());
                        package_json_item.put(RoamConstants.LOGO,  calssify_item.getLogoUrl());//存放logo
                        packageList_json.put(package_json_item);
                    }
                    //其他类型的表情包暂不支持
                }
            }
            package_json.put("list", packageList_json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: one custom package gives
        // {"list":[{"pid":"custom_1","pname":"Mine","logo":"..."}]}; an empty list or one with
        // only unsupported prefixes gives {"list":[]}.
        return package_json.toString();
    }

    /**
     * 获得一个表情包以及其下面所有表情的json
     *
     * @return
     */
    @Override
    public String packRoamPackage(ExpressionPkg itemPack) {
        // Prefix routing: roam id "team_7" fails the custom_ and shop_ tests and goes to
        // packTeamRoamPackage; "face_7" matches none and falls through to return "".
        if (itemPack!=null&&!TextUtils.isEmpty(itemPack.getRoamId())) {
            if(itemPack.getRoamId().startsWith(RoamConstants.PREFIX_CUSTOM)){//自定义表情包的单独打包
               return packCustomRoamPackage(itemPack);
            }else if(itemPack.getRoamId().startsWith(RoamConstants.PREFIX_SHOP)){//店铺表情类比与自定义也需要单独打包
                return packShopRoamPackage(itemPack);
            }else if(itemPack.getRoamId().startsWith(RoamConstants.PREFIX_TEAM)){//群组表情包的打包
                return packTeamRoamPackage(itemPack);
            }
            //其他类型的表情包暂不支持
        }
        return "";
    }

    /**
     * Writes pid, pname, logo and a "list" array of the package's expressions. Returns "" for a
     * null or deleted package and also if any put throws, so callers cannot tell those cases
     * apart.
     */
    public String packCustomRoamPackage(ExpressionPkg itemPack) {

        if (itemPack == null || itemPack.getRoamStatus() == RoamConstants.STATUS_DELETE) {
            //要么这个表情包被删除
            //要么就是远程的表情包被删了或者下载失败，相当于漫游已经被删除
            return "";
        }
        JSONObject itemPack_json = new JSONObject();
        JSONArray expressionList_json = new JSONArray();

        JSONObject expressionItem_json = null;

        try {
            // 2.---------------表情分类下所有表情数据打包---------------------
            /*
             * 格式如下：
			 * {pid:"100",pname:"definebiaoqing",logo:"/sdcard/logo.gif",list:
			 * [{
			 * name="kewu909",md5:"dfsdfasdf",url:"kewu909@dfsdfas.gif",ext:"gif"
			 * }, {...}, ... ]}
			 */
            // 表情包信息
            itemPack_json.put(RoamConstants.PID, itemPack.getRoamId());
            itemPack_json.put(RoamConstants.PName, itemPack.getName());
            //logo
            itemPack_json.put(RoamConstants.LOGO,itemPack.getLogoUrl());

            // 表情包下表情求信息
            for (Expression item : itemPack.expressionList) {
                // Expressions marked STATUS_DELETE are dropped from the roamed copy, so the output
                // list can be shorter than expressionList or empty; the "list" key is still
                // written.
                if (item == null || item.getRoamStatus() == RoamConstants.STATUS_DELETE) {
                    continue;
                }
                expressionItem_json = new JSONObject();
                if(!TextUtils.isEmpty(item.getName())){//名字不为空的时候才存放这个字段
                    expressionItem_json.put(RoamConstants.EName, item.getName());
                }
                // The dynamic path goes under "url"; RoamUnPacker uses that one value as both the
                // dynamic and the preview path.
                expressionItem_json.put(RoamConstants.URL, item.getDynamicPath());
                expressionItem_json.put(RoamConstants.MD5, item.getMd5());
                expressionItem_json.put(RoamConstants.EXTEND, item.getMineType());
                expressionList_json.put(expressionItem_json);
            }

            itemPack_json.put("list", expressionList_json);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return itemPack_json.toString();
    }
    /**
     * Shop packages roam as a header only: pid, pname and sid, with no logo and no expression
     * list, so unpacking one gives a package with no expressions.
     */
    public String packShopRoamPackage(ExpressionPkg itemPack) {

        if (itemPack == null || itemPack.getRoamStatus() == RoamConstants.STATUS_DELETE) {
            //要么这个表情包被删除
            //要么就是远程的表情包被删了或者下载失败，相当于漫游已经被删除
            return "";
        }
        try {
            WxLog.i(TAG,"packShopRoamPackage "+ itemPack.toString());
            JSONObject itemPack_json = new JSONObject();
            // 表情包信息
            itemPack_json.put(RoamConstants.PID, itemPack.getRoamId());
            itemPack_json.put(RoamConstants.PName, itemPack.getName());
            itemPack_json.put(RoamConstants.ShopID, itemPack.getShopId());//商店表情存放的是shopId
            return itemPack_json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Same output shape and rules as packCustomRoamPackage, whose code this matches line for line;
     * a change to one format needs the same change in the other to keep RoamUnPacker's custom and
     * team parsers in step.
     */
    public String packTeamRoamPackage(ExpressionPkg itemPack) {

        if (itemPack == null || itemPack.getRoamStatus() == RoamConstants.STATUS_DELETE) {
            //要么这个表情包被删除
            //要么就是远程的表情包被删了或者下载失败，相当于漫游已经被删除
            return "";
        }
        JSONObject itemPack_json = new JSONObject();
        JSONArray expressionList_json = new JSONArray();

        JSONObject expressionItem_json = null;

        try {
            // 2.---------------表情分类下所有表情数据打包---------------------
            /*
             * 格式如下：
			 * {pid:"100",pname:"definebiaoqing",logo:"/sdcard/logo.gif",list:
			 * [{
			 * name="kewu909",md5:"dfsdfasdf",url:"kewu909@dfsdfas.gif",ext:"gif"
			 * }, {...}, ... ]}
			 */
            // 表情包信息
            itemPack_json.put(RoamConstants.PID, itemPack.getRoamId());
            itemPack_json.put(RoamConstants.PName, itemPack.getName());
            //logo,群表情存放logo
            itemPack_json.put(RoamConstants.LOGO,  itemPack.getLogoUrl());

            // 表情包下表情求信息
            for (Expression item : itemPack.expressionList) {
                if (item == null || item.getRoamStatus() == RoamConstants.STATUS_DELETE) {
                    continue;
                }
                expressionItem_json = new JSONObject();
                if(!TextUtils.isEmpty(item.getName())){//名字不为空的时候才存放这个字段
                    expressionItem_json.put(RoamConstants.EName, item.getName());
                }
                expressionItem_json.put(RoamConstants.URL, item.getDynamicPath());//群表情存放dynamicPath
                expressionItem_json.put(RoamConstants.MD5, item.getMd5());
                expressionItem_json.put(RoamConstants.EXTEND, item.getMineType());
                expressionList_json.put(expressionItem_json);
            }

            itemPack_json.put("list", expressionList_json);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return itemPack_json.toString();
    }
}
