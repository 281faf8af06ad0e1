/*
 * Parses roaming JSON back into ExpressionPkg and Expression objects, using the same field names
 * as RoamPacker. unpackDir reads the directory into a RoamPackageList of header-only packages;
 * unpackRoamPackage reads one package by peeking at its pid prefix and handing the raw string to
 * the custom, shop or team parser, which parses it again. Packages and expressions built from
 * server data are marked STATUS_ADD_SERVER. Malformed directory JSON yields an empty list, while
 * the single-package methods return null for malformed JSON, an empty pid or an unknown prefix.
 */
package com.alibaba.mobileim.roam.parse;

import android.text.TextUtils;

import com.alibaba.mobileim.expressionpkg.base.domain.model.Expression;
import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.expressionpkg.utils.Utils;
import com.alibaba.mobileim.roam.bean.RoamPackageList;
import com.alibaba.mobileim.roam.constant.RoamConstants;
import com.alibaba.sdk.android.expression.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解包<br>
 * <b>功能描述:</b><br>
 * <ul>
 * <li>解析json <br>
 * </ul>
 */
public class RoamUnPacker implements IRoamUnPack {
    /**
     * 1.表情分类json解析
     *
     * @param jsonData
     * @return
     */
    @Override
    public RoamPackageList unpackDir(String jsonData) {

        // Null or empty input is replaced by "{}" so parsing succeeds and the method returns an
        // empty list rather than null.
        if (TextUtils.isEmpty(jsonData) || "".equals(jsonData)) {
            jsonData = "{}";
        }

        // Created before parsing, so callers always get a list, which is empty if the JSON cannot
        // be parsed or has no "list" array.
        RoamPackageList list = new RoamPackageList();
        // 表情类分
        try {
            /*
             * 解析格式如下：
			 * {"list":[{"pid":"100","pname":"小破孩"}, ...]}
			 */
            JSONObject jsonobj = new JSONObject(jsonData);
            JSONArray jary = jsonobj.optJSONArray("list");
            JSONObject jsonobj_item = null;
            if (jary != null) {
                for (int i = 0; i < jary.length(); i++) {
                    jsonobj_item = jary.optJSONObject(i);
                    if (jsonobj_item == null) {
                        continue;
                    }
                    // optString returns "" for a missing pid, which starts with none of the
                    // prefixes, so such an entry is skipped like an unsupported prefix.
                    String id = jsonobj_item.optString(RoamConstants.PID);
                    String pname = jsonobj_item.optString(RoamConstants.PName);
                    //ROAM ID,存放到roamId字段
                    if(id.startsWith(RoamConstants.PREFIX_CUSTOM)){
                        // 表情包图标
                        String logo = jsonobj_item.optString(RoamConstants.LOGO);
                        // Directory entries carry only the header: roam id, name, status and logo;
                        // their expressions come from unpackRoamPackage.
                        ExpressionPkg expressPack = new ExpressionPkg();
                        /**
                          * id存放的是漫游的以custom开头,或者以team开头的id
                          */
                        expressPack.setRoamId(id);

                        expressPack.setName(pname);
                        expressPack.setRoamStatus(RoamConstants.STATUS_ADD_SERVER);//远程获得的，状态改成远程添加的

                        expressPack.setLogoUrl(logo);//存放logo
                        list.list.add(expressPack);
                    }else if(id.startsWith(RoamConstants.PREFIX_SHOP)){//店铺独立表情
                        String shopId = jsonobj_item.optString(RoamConstants.ShopID);//存放shopId
                        Long shopIdValue;
                        try {
                            // Example: sid "123" becomes 123L, while "" or "abc" throws
                            // NumberFormatException and the entry is dropped.
                            shopIdValue = Long.valueOf(shopId);
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        ExpressionPkg expressPack = new ExpressionPkg();
                        expressPack.setRoamStatus(RoamConstants.STATUS_ADD_SERVER);//远程获得的，状态改成远程添加的
                        // The shop id is stored as a long; an entry whose sid is not a decimal number is skipped.
                        expressPack.setShopId(shopIdValue);
                        expressPack.setRoamId(id);
                        expressPack.setName(pname);
                        list.list.add(expressPack);
                    }else if (id.startsWith(RoamConstants.PREFIX_TEAM)){//群组表情
                        // 表情包图标
                        String logo = jsonobj_item.optString(RoamConstants.LOGO);
                        ExpressionPkg expressPack = new ExpressionPkg();
                        /**
                         * id存放的是漫游的以custom开头,或者以team开头的id
                         */
                        expressPack.setRoamId(id);
                        expressPack.setName(pname);
                        expressPack.setRoamStatus(RoamConstants.STATUS_ADD_SERVER);//远程获得的，状态改成远程添加的

                        expressPack.setLogoUrl(logo);//存放logo
                        list.list.add(expressPack);
                    }//其他的暂时不解析
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析一个表情包以及其下面所有表情的json
     *
     * @param jsonData
     * @return
     */
    @Override
    public ExpressionPkg unpackRoamPackage(String jsonData) {
        // Only pid is read here to pick a parser; the chosen parser gets the original string and
        // reads pid again, so routing and parsing both depend on the same field.
        String id=null;
        try{
            JSONObject itemPack_json = new JSONObject(jsonData);
            id= itemPack_json.optString(RoamConstants.PID);
            if(TextUtils.isEmpty(id)){
               // 组数据时候，打错包，或出现异常，导致数据为空，直接返回即可。
                return null;
            }
            if (id.startsWith(RoamConstants.PREFIX_CUSTOM)) {
                return unpackCustomRoamPackage(jsonData);
            } else if (id.startsWith(RoamConstants.PREFIX_SHOP)) {
                return unpackShopRoamPackage(jsonData);
            } else if (id.startsWith(RoamConstants.PREFIX_TEAM)) {
                return unpackTeamRoamPackage(jsonData);
            }
            // A pid with an unsupported prefix, e.g. "face_1", returns null.
            return null;
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Builds a package with roam id, name and logo, then one Expression per object in "list";
     * returns null for an empty pid or JSON that cannot be parsed.
     */
    public ExpressionPkg unpackCustomRoamPackage(String jsonData) {

        ExpressionPkg itemPack = null;
        try {
            JSONObject itemPack_json = new JSONObject(jsonData);

            String id= itemPack_json.optString(RoamConstants.PID);
            if(TextUtils.isEmpty(id)){
                // 组数据时候，打错包，或出现异常，导致数据为空，直接返回即可。
                return null;
            }
            String pname = itemPack_json.optString(RoamConstants.PName);

            itemPack = new ExpressionPkg();

            itemPack.setRoamId(id);
            itemPack.setName(pname);

            // When pname equals CUSTOM_ID the logo field is ignored and logoUrl holds the decimal
            // text of a drawable resource id instead of a URL, so code reading logoUrl must handle
            // both forms.
            if (RoamConstants.CUSTOM_ID.equals(pname)) {
                itemPack.setLogoUrl("" + R.drawable.custom_expression_logo);
            } else {
                itemPack.setLogoUrl( itemPack_json.optString(RoamConstants.LOGO));//存放logo
            }
            /*
             * 解析格式如下：
			 * {list:
			 * [{name="kewu909",md5:"dfsdfasdf",url:"kewu909@dfsdfas.gif",ext
			 * :"gif"}, ... ]}
			 */
            JSONArray jary = itemPack_json.optJSONArray("list");
            JSONObject jsonobj_item = null;
            if (jary != null) {
                for (int i = 0; i < jary.length(); i++) {
                    jsonobj_item = jary.optJSONObject(i);
                    if (jsonobj_item == null) {
                        continue;
                    }

                    Expression item = new Expression();

                    item.setRoamStatus(RoamConstants.STATUS_ADD_SERVER);//远程获得的，状态改成远程添加的


                    // The single "url" value becomes both dynamic and preview path, and Utils
                    // derives width and height from it.
                    String url = jsonobj_item.optString(RoamConstants.URL);
                    item.setDynamicPath(url);
                    item.setPreviewPath(url);
                    // A missing name, md5 or ext becomes an empty string through optString, not
                    // null.
                    item.setName(jsonobj_item.optString(RoamConstants.EName));
                    item.setMd5(jsonobj_item.optString(RoamConstants.MD5));
                    item.setMineType(jsonobj_item.optString(RoamConstants.EXTEND));
                    item.setWidth(Utils.safeGetWidth(url));
                    item.setHeight(Utils.safeGetHeight(url));
                    // Copies the package's pid as it stands now; this method sets only roam id,
                    // name and logo on the package, never its pid.
                    item.setPid(itemPack.getPid());

                   itemPack.expressionList.add(item);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return itemPack;
    }
    /**
     * Reads only pid, pname and sid, since shop packages carry no logo or expressions; returns
     * null when pid or sid is empty.
     */
    public ExpressionPkg unpackShopRoamPackage(String jsonData) {

        ExpressionPkg itemPack = null;
        try {
            JSONObject itemPack_json = new JSONObject(jsonData);

            String id= itemPack_json.optString(RoamConstants.PID);
            String pname = itemPack_json.optString(RoamConstants.PName);
            if(TextUtils.isEmpty(id)){
                // 组数据时候，打错包，或出现异常，导致数据为空，直接返回即可。
                return null;
            }

            itemPack = new ExpressionPkg();

            itemPack.setRoamId(id);
            // 表情包名称
            itemPack.setName(pname);

            String shopStr = itemPack_json.optString(RoamConstants.ShopID);
            if (!TextUtils.isEmpty(shopStr)) {
                // E.g. sid "123" is stored as 123L.
                itemPack.setShopId(Long.valueOf(shopStr));
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return itemPack;
    }
    /**
     * Same steps as unpackCustomRoamPackage with two differences: the built-in case stores the
     * team drawable as logo, and expressions get no width or height.
     */
    public ExpressionPkg unpackTeamRoamPackage(String jsonData) {

        ExpressionPkg itemPack = null;
        try {
            JSONObject itemPack_json = new JSONObject(jsonData);

            String id= itemPack_json.optString(RoamConstants.PID);
            if(TextUtils.isEmpty(id)){
                return null;//get到的数据有问题
            }
            String pname = itemPack_json.optString(RoamConstants.PName);

            itemPack = new ExpressionPkg();

            itemPack.setRoamId(id);
            itemPack.setName(pname);


            // The built-in test compares pname with CUSTOM_ID, as unpackCustomRoamPackage does,
            // then stores the team drawable id as text.
            if (RoamConstants.CUSTOM_ID.equals(pname)) {
                // 表情包图标
                itemPack.setLogoUrl("" + R.drawable.team_expression_logo);
            } else {
                // 表情包图标
                itemPack.setLogoUrl( itemPack_json.optString(RoamConstants.LOGO));//存放logo
            }
            /*
             * 解析格式如下：
			 * {list:
			 * [{name="kewu909",md5:"dfsdfasdf",url:"kewu909@dfsdfas.gif",ext
			 * :"gif"}, ... ]}
			 */
            JSONArray jary = itemPack_json.optJSONArray("list");
            JSONObject jsonobj_item = null;
            if (jary != null) {
                for (int i = 0; i < jary.length(); i++) {
                    jsonobj_item = jary.optJSONObject(i);
                    if (jsonobj_item == null) {
                        continue;
                    }

                    Expression item = new Expression();

                    item.setRoamStatus(RoamConstants.STATUS_ADD_SERVER);//远程获得的，状态改成远程添加的

                    item.setDynamicPath( jsonobj_item.optString(RoamConstants.URL));
                    // The URL is read twice, so dynamic and preview paths get the same string.
                    item.setPreviewPath(jsonobj_item.optString(RoamConstants.URL));
                    item.setName(jsonobj_item.optString(RoamConstants.EName));
                    item.setMd5(jsonobj_item.optString(RoamConstants.MD5));
                    item.setMineType(jsonobj_item.optString(RoamConstants.EXTEND));
                    // As in the custom parser, the package pid copied here is not set by this
                    // method.
                    item.setPid(itemPack.getPid());

                   itemPack.expressionList.add(item);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return itemPack;
    }

}
