package com.alibaba.mobileim.ui.thirdapp;

public class TBIntentFilterConstant {
    //start mytaobao
    /**
     * <pre>
     * intent param values
     * {@link #PARAM_CALLER}
     * {@link #PARAM_USER_ID}
     * </pre>
     */
    public static final String ACTION_START_MYTAOBAO = "action_start_tb_mytaobao";


    //start detail
    /**
     * <pre>
     * intent param values
     * {@link #PARAM_CALLER}
     * {@link #PARAM_USER_ID}
     * {@link #DETAIL_IN_PARAM_ITEM_ID}
     * </pre>
     */
    public static final String ACTION_START_DETAIL = "action_start_tb_detail";


    //start logistic list
    /**
     * <pre>
     * intent param values
     * {@link #PARAM_CALLER}
     * {@link #PARAM_USER_ID}
     * </pre>
     */
    public static final String ACTION_START_LOGISTICLIST = "action_start_tb_logisticlist";


    //start order list
    /**
     * <pre>
     * intent param values
     * {@link #PARAM_CALLER}
     * {@link #PARAM_USER_ID}
     * </pre>
     */
    public static final String ACTION_START_ORDERLIST = "action_start_tb_orderlist";


    //start shop
    /**
     * <pre>
     * intent param values
     * {@link #PARAM_CALLER}
     * {@link #PARAM_USER_ID}
     * {@link #SHOP_IN_PARAM}
     * </pre>
     */
    public static final String ACTION_START_SHOP = "action_start_tb_shop";


    //start allspark
    /**
     * <pre>
     * intent param values
     * {@link #PARAM_CALLER}
     * {@link #PARAM_USER_ID}
     * {@link #ALLSPARK_PARAM_FEEDID}
     * </pre>
     */
    public static final String ACTION_START_ALLSPARK = "action_start_tb_allspark";


    /************** in param *****************************/

    //common
    public static final String PARAM_CALLER = "caller";
    public static final String PARAM_USER_ID = "userid";

    public static final String CALLER_WX = "wangxin";


    public static final String DETAIL_IN_PARAM_ITEM_ID = "item_id";
    public static final String SHOP_IN_PARAM = "nick";

    public static final String ALLSPARK_PARAM_FEEDID = "id";
    public static final String ALLSPARK_PARAM_SNSID = "snsid";
}
