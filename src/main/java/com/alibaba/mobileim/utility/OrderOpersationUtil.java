/*
 * Maps an order's trade status to the actions a buyer can take on it. Each OpersationEnum constant
 * names the single OrderStatusEnum it applies to. The lookup scans those constants in declaration
 * order and collects the ones that match.
 */
package com.alibaba.mobileim.utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单可进行的操作
 *
 */
public class OrderOpersationUtil {

    /**
     * 订单交易状态
     *
     */
    public enum OrderStatusEnum {

        /**
         * The strings are display text; lookups match the constant names, not these strings.
         */
        WAIT_BUYER_PAY("待付款"), WAIT_SELLER_SEND_GOODS("买家已付款"), WAIT_BUYER_CONFIRM_GOODS("卖家已发货"), TRADE_FINISHED("交易成功"), CREATE_CLOSED_OF_TAOBAO("交易关闭");

        private String statusDesc;

        private OrderStatusEnum(String statusDesc) {
            this.statusDesc = statusDesc;
        }

        public String getStatusDesc() {
            return statusDesc;
        }
    }

    /**
     * 订单可进行的操作
     *
     */
    public enum OpersationEnum {
        /**
         * Two actions share WAIT_BUYER_CONFIRM_GOODS, while TRADE_FINISHED and
         * CREATE_CLOSED_OF_TAOBAO have no action.
         */
        pay("付款", OrderStatusEnum.WAIT_BUYER_PAY), alertsend("提醒卖家发货", OrderStatusEnum.WAIT_SELLER_SEND_GOODS), querylogistics(
                "查看物流", OrderStatusEnum.WAIT_BUYER_CONFIRM_GOODS), confirmreceipt("确认收货", OrderStatusEnum.WAIT_BUYER_CONFIRM_GOODS);
        private String opersationDesc;
        private OrderStatusEnum orderStatus;

        private OpersationEnum(String opersationDesc, OrderStatusEnum orderStatus) {
            this.opersationDesc = opersationDesc;
            this.orderStatus = orderStatus;
        }

        public OrderStatusEnum getOrderStatus() {
            return orderStatus;
        }
        
        public String getDesc() {
            return opersationDesc;
        }
    }

    /**
     * 返回指定订单状态下可进行的操作集合
     * 
     * @param orderStatus 订单状态名
     * @return 可进行的操作
     */
    public static List<OpersationEnum> getOpersationEnumByOrderStatus(String orderStatus) {
        // Matching is exact and case-sensitive. "WAIT_BUYER_CONFIRM_GOODS" gives [querylogistics,
        // confirmreceipt]. "TRADE_FINISHED", an unknown name or null gives an empty list, never
        // null.
        List<OpersationEnum> result = new ArrayList<OpersationEnum>();
            for (OpersationEnum e : OpersationEnum.values()) {
                if (e.getOrderStatus().name().equals(orderStatus)) {
                    result.add(e);
                }
            }
        return result;
    }
}
