/*
 * Wraps an annotated remote-service interface for order queries. The constructor builds a proxy
 * through LoginApi.createService, and each public method forwards its arguments unchanged to the
 * matching proxy call, returning the raw ApiResponse. The annotations name the remote API and its
 * version, mark the call as needing login, and bind each argument to a request key.
 */
package unnamed;

import com.taobao.cli.annotation.API;
import com.taobao.cli.annotation.MTopParam;
import com.taobao.cli.annotation.MtopLoginAuth;
import com.taobao.cli.annotation.Param;
import com.taobao.cli.annotation.Version;
import com.taobao.cli.vo.ApiResponse;

/**
 * mtop交易订单接口，需要登录
 */
public class OrderApi {

    /**
     * The Param keys are the request field names sent to the server, so renaming a Java parameter
     * is harmless, but changing a key changes the request.
     */
    public interface Service {

        @API(name = "mtop.im.order.queryOrderList")
        @Version("1.0")
        @MTopParam
        @MtopLoginAuth
        ApiResponse queryOrderList(@Param(key = "pageNo") int pageNo, @Param(key = "listShipped") boolean listShipped,
                @Param(key = "pageSize") int pageSize, @Param(key = "identityType") int identityType);

        @API(name = "mtop.im.order.searchOrderList")
        @Version("1.0")
        @MTopParam
        @MtopLoginAuth
        ApiResponse searchOrderList(@Param(key = "pageNo") int pageNo, @Param(key = "listShipped") boolean listShipped,
                @Param(key = "pageSize") int pageSize, @Param(key = "identityType") int identityType,
                @Param(key = "searchKey") String searchKey, @Param(key = "searchType") int searchType);

        @API(name = "mtop.im.order.queryOrderDetail")
        @Version("1.0")
        @MTopParam
        @MtopLoginAuth
        ApiResponse queryOrderDetail(@Param(key = "isBuyerView") boolean isBuyerView,
                @Param(key = "orderId") long orderId);
    }

    private Service mService;

    public OrderApi() {
        reset();
    }

    /**
     * Rebuilds the proxy; every call made afterwards goes through the new instance.
     */
    public void reset() {
        mService = (Service) LoginApi.createService(Service.class);
    }

    public ApiResponse queryOrderList(int pageNo, boolean listShipped, int pageSize, int identityType) {
        return mService.queryOrderList(pageNo, listShipped, pageSize, identityType);
    }

    public ApiResponse searchOrderList(int pageNo, boolean listShipped, int pageSize, int identityType,
            String searchKey, int searchType) {
        return mService.searchOrderList(pageNo, listShipped, pageSize, identityType, searchKey, searchType);
    }

    public ApiResponse queryOrderDetail(boolean isBuyerView, long orderId) {
        return mService.queryOrderDetail(isBuyerView, orderId);
    }
}
