/*
 * Maps a logistics status code to a two-element array holding a display label and a color hex
 * string. Several codes share a label: three pre-shipment codes give the same pending label, and
 * four transit codes give the same in-transit label. Colors group by stage: orange for pending or
 * awaiting pickup, green while moving, red for problems, and grey once signed.
 */
package com.alibaba.mobileim.ui.plugin.logistics_cainiao;

import android.text.TextUtils;

public class LogisticsUtil
{
    /**
     * 本地计算的状态Status和对应颜色Color
     * @param logisticsStatus 当前状态值
     * @return 根据当前物流状态，获取对应的状态描述和对应的颜色值
     */
    public static final String[] getLocalStatusAndColor(String logisticsStatus) {
        // Both values default to empty strings, so a null, empty or unlisted code returns {"",
        // ""}. The list adapter tests each index for emptiness and falls back to the server's
        // description and a fixed grey.
        String status = "";
        String statusColor = "";
        if (!TextUtils.isEmpty(logisticsStatus)) {
            // 待发货
            if (TextUtils.equals("CREATE", logisticsStatus)) {
                status = "待发货";
                statusColor = "#FFA033";
            }
            else if (TextUtils.equals("WAREHOUSE_ACCEPT", logisticsStatus)) {
                status = "待发货";
                statusColor = "#FFA033";
            }
            else if (TextUtils.equals("WAREHOUSE_PROCESS", logisticsStatus)) {
                status = "待发货";
                statusColor = "#FFA033";
            }
            else if (TextUtils.equals("WAREHOUSE_CONFIRMED", logisticsStatus)) {
                // 出库
                status = "已出库";
                statusColor = "#FFA033";
            }
            else if (TextUtils.equals("CONSIGN", logisticsStatus)) {
                // 待揽收
                status = "待揽收";
                statusColor = "#FFA033";
            }
            else if (TextUtils.equals("ACCEPT", logisticsStatus)) {
                // 运输中
                status = "运输中";
                statusColor = "#1BB11B";
            }
            else if (TextUtils.equals("LH_HO", logisticsStatus)) {
                // 运输中
                status = "运输中";
                statusColor = "#1BB11B";
            }
            else if (TextUtils.equals("CC_HO", logisticsStatus)) {
                // 运输中
                status = "运输中";
                statusColor = "#1BB11B";
            }
            else if (TextUtils.equals("TRANSPORT", logisticsStatus)) {
                // 运输中
                status = "运输中";
                statusColor = "#1BB11B";
            }
            else if (TextUtils.equals("DELIVERING", logisticsStatus)) {
                // 派送中
                status = "派送中";
                statusColor = "#1BB11B";
            }
            else if (TextUtils.equals("FAILED", logisticsStatus)) {
                // 包裹异常
                status = "包裹异常";
                statusColor = "#FF3333";
            }
            else if (TextUtils.equals("REJECT", logisticsStatus)) {
                // 拒签
                status = "拒签";
                statusColor = "#FF3333";
            }
            else if (TextUtils.equals("AGENT_SIGN", logisticsStatus)) {
                // 待提货
                status = "待提货";
                statusColor = "#FFA033";
            }
            else if (TextUtils.equals("SIGN", logisticsStatus)) {
                // 签收
                status = "已签收";
                statusColor = "#666666";
            }
        }
        // Each call returns a new array with the label at index 0 and the color at index 1. The
        // list adapter calls this up to four times for each row it binds.
        return new String[]{status,statusColor};
    }
}
