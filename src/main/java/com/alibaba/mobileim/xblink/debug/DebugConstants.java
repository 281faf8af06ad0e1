/*
 * Holds the string keys and values that DebugToolsHelper puts into its debug broadcast Bundles.
 * Every such Bundle sets PANEL_TYPE to a message kind, and that kind decides which other keys
 * follow it: the PAGE_* keys for page status, the CACHE_* keys for cache counters, the RULE_* keys
 * for rule results, or WEBVIEW_OPERATE for webview creation and destruction. The two enums pair
 * each constant with a string or int value.
 */
package com.alibaba.mobileim.xblink.debug;

/**
 * webview debug模式:用于需要debug时做标记
 */
public class DebugConstants {

    public static  final String PANEL_TYPE = "panel_type";

    public static  final String PANEL_STATUS_MSG = "panel_status_msg";
    public static  final String PAGE_URL = "page_url";
    public static  final String PAGE_STATUS = "page_status";
    public static  final String PAGE_ERROE_MSG = "page_error_msg";
    public static  final String PAGE_COUNT = "page_open_count";

    public static final String PANEL_CACHE_MSG = "panel_cache_msg";
    /**
     * The CACHE_* strings also serve as counter names in DebugToolsHelper's cacheCounter map, so
     * one string both accumulates a count and labels it in the sent Bundle.
     */
    public  static final String CACHE_NETWORK_FLOW = "network_flow_cost";
    public  static final String CACHE_SAVED_FLOW = "saved_flow";
    public  static final String CACHE_IN_CONTROL = "files_in_control";
    public  static final String CACHE_FROM_CACHE = "from_cache";
    public  static final String CACHE_FROM_NETWORK = "from_network";
    public  static final String CACHE_TOTAL_CACHE_FILES = "total_cache_files";

    public  static final String PANEL_RULE_MSG = "panel_rule_msg";
    public  static final String RULE_LOAD_URL = "load_url";
    public  static final String RULE_RESULT_CODE = "result_code";
    public  static final String RULE_PARSE_RESULT = "result_params";

    public static final String WEBVIEW_OPERATE_MSG = "webview_switch_msg";

    public static final String PANEL_OPERATE_MSG = "panel_operation_msg";

    public  static final String WEBVIEW_OPERATE = "webview_operate";


    public enum PageStatusEnum {
        START("START"),
        LOADING("LOADING"),
        FINISH("FINISH"),
        ERROE("ERROE");
        private String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        private PageStatusEnum(String v) {
            value = v;
        }
    }

    /**
     * The int codes 1 and 2 match the int operate argument that DebugToolsHelper.sendWebViewMsg
     * puts under WEBVIEW_OPERATE.
     */
    public enum WebViewSwitchEnum {
        CREATE(1),
        DESTROY(2);
        private  int value;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        private WebViewSwitchEnum(int v) {
            value = v;
        }
    }



}
