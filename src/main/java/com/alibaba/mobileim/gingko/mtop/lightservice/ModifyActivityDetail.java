/*
 * Edits an activity's time, venue, price, quantity and contact data. The constructor only stores
 * the values, getTopObject packs them into a nested JSON item string on a publish request, and
 * onApiResponse turns the reply into "SUCCESS", a server message or "FAILURE". On success it also
 * posts an ActivityEditEvent carrying itemId on the default EventBus.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.eventbus.lightservice.ActivityEditEvent;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;

import de.greenrobot.event.EventBus;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * edit detail information of activity
 * 修改分会场时间地点等信息
 * 或者修改主会场的信息
 * 
 */
class ModifyActivityDetail implements MtopServiceManager.MTopBiz<String> {
    /**
     * The values are stored as passed. lat and lng go into the venue's location units, and
     * quantity becomes quantity.max in the item.
     */
    private String beginTime,endTime,enrollDeadline,address,tel,audit;
    private String provinceCode,cityCode,districtCode;
    private Long activityType,itemId;
    private int quantity;
    private double price,lat,lng;
    public ModifyActivityDetail(String beginTime, String endTime, String enrollDeadline,
                                Long activityType, String provinceCode, String cityCode, String districtCode,
                                String address, double price, int quantity, String tel, String audit,
                                Long itemId, double lat, double lng){
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.enrollDeadline = enrollDeadline;
        this.activityType = activityType;
        this.provinceCode = provinceCode;
        this.cityCode = cityCode;
        this.districtCode = districtCode;
        this.address = address;
        this.price = price;
        this.quantity = quantity;
        this.tel = tel;
        this.audit = audit;
        this.itemId = itemId;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        MtopTaobaoSellIlifePublishRequest request = new MtopTaobaoSellIlifePublishRequest();

        JSONObject jItem = new JSONObject();
        try{
            JSONObject jTime = new JSONObject();
            jTime.put("start",beginTime);
            jTime.put("end",endTime);
            // buyLimit, which carries enrollDeadline, is sent only when activityType is 0, so
            // other types ignore the deadline. activityType is unboxed here, so it must not be
            // null.
            if(activityType == 0)
                jTime.put("buyLimit",enrollDeadline);
            jTime.put("timeType",activityType);

            JSONObject jUnits = new JSONObject();
            jUnits.put("province",provinceCode);
            jUnits.put("city",cityCode);
            jUnits.put("district",districtCode);
            jUnits.put("address",address);
            jUnits.put("lng",lng);
            jUnits.put("lat",lat);

            JSONObject jAddress = new JSONObject();
            jAddress.put("locationUnits",jUnits);

            JSONObject jQuantity = new JSONObject();
            jQuantity.put("max",quantity);

            jItem.put("tel",tel);
            jItem.put("time",jTime);
            jItem.put("venue", jAddress);
            // Any price above -1 is sent, so passing -1 or lower leaves price out of the item,
            // while 0 is sent as a real price.
            if(price > -1)
                jItem.put("price",price);
            jItem.put("audit",audit);
            jItem.put("quantity",jQuantity);
            jItem.put("itemId",itemId);

        }catch (JSONException e) {
            // After a JSONException the error is logged and the partly built item is still sent.
            WxLog.e("WXRuntimeException", e.getMessage(), e);
        }

        request.jsonItem = jItem.toString();
        return request;
    }

    @Override
    public String onApiResponse(int code, ApiResponse apiResponse, MtopResponse mtopResult) {
        String response = null;
        // Code 1 is success and tells listeners which itemId changed.
        if(code == 1){
            EventBus.getDefault().post(new ActivityEditEvent(true, itemId));
            response = "SUCCESS";
        }else{
            try {
                // The first ret entry is JSON array text whose first element is the message.
                // Example: ["E::Time invalid"] becomes "Time invalid" once the part up to "::" is
                // dropped. A missing or malformed entry falls through to "FAILURE".
                response = new JSONArray((String) apiResponse.getRet().get(0)).optString(0);
                if (response.contains("::")) {
                    response = response.substring(response.indexOf("::") + 2);
                }
            } catch (Exception e) {
                response = "FAILURE";
            }
            // The API-not-found and session-expired messages are replaced by "FAILURE", so callers
            // see them as generic failures rather than as message text.
            if (response.equalsIgnoreCase("请求的API不存在")) {
                response = "FAILURE";
            } else if (response.equalsIgnoreCase("Session过期")) {
                response = "FAILURE";
            }
        }
        return response;
    }


}
