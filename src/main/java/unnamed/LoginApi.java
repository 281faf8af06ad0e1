/*
 * Thin wrapper over a generated client for the mtop login calls. The nested Service interface maps
 * each method to a remote API name and version through annotations, and each @Param key becomes a
 * request field. createService builds a POST proxy against the gateway URL read from preferences.
 * The constructor and reset both rebuild that proxy, and each public method forwards its arguments
 * unchanged.
 */
package unnamed;

import com.alibaba.mobileim.utility.PrefsTools;
import com.taobao.cli.annotation.API;
import com.taobao.cli.annotation.MTopParam;
import com.taobao.cli.annotation.Param;
import com.taobao.cli.annotation.Version;
import com.taobao.cli.invoker.HttpMethod;
import com.taobao.cli.util.Environment;
import com.taobao.cli.vo.ApiResponse;

/**
 * mtop登录接口：取公钥、密码登录、带验证码登录、用session token自动登录
 */
public class LoginApi {

    /**
     * mtop网关地址的设置项
     */
    static final String GATEWAY = "mtop_gateway";

    public interface Service {

        @API(name = "mtop.im.user.getPubKey")
        @Version("1.0")
        @MTopParam
        ApiResponse requestPubKey(@Param(key = "loginId") String loginId);

        @API(name = "mtop.im.user.login")
        @Version("1.0")
        @MTopParam
        ApiResponse login(@Param(key = "username") String username, @Param(key = "password") String password,
                @Param(key = "token") String token, @Param(key = "topToken") String topToken,
                @Param(key = "appKey") String appKey, @Param(key = "t") String time);

        /**
         * Shares the API name with login and only adds the checkCodeId and checkCode fields.
         */
        @API(name = "mtop.im.user.login")
        @Version("1.0")
        @MTopParam
        ApiResponse loginWithCheckCode(@Param(key = "username") String username,
                @Param(key = "password") String password, @Param(key = "token") String token,
                @Param(key = "topToken") String topToken, @Param(key = "appKey") String appKey,
                @Param(key = "t") String time, @Param(key = "checkCodeId") String checkCodeId,
                @Param(key = "checkCode") String checkCode);

        @API(name = "mtop.im.user.autoLogin")
        @Version("1.0")
        @MTopParam
        ApiResponse autoLogin(@Param(key = "token") String token, @Param(key = "topToken") String topToken,
                @Param(key = "appKey") String appKey, @Param(key = "t") String time);
    }

    /**
     * Replaced by reset, so calls made after a reset go through the new proxy.
     */
    private Service mService;

    public LoginApi() {
        reset();
    }

    /**
     * 网关地址取设置，默认本机
     */
    static Object createService(Class<?> clz) {
        // The preference under GATEWAY overrides the local default; it is read each time a service
        // is created, so a changed value takes effect on the next reset.
        String url = PrefsTools.getStringPrefs(SessionManager.getContext(), GATEWAY, "http://127.0.0.1/rest/api3.do");
        return Environment.getApiService(clz, HttpMethod.POST, url);
    }

    /**
     * 环境或密钥变了以后重建接口
     */
    public void reset() {
        // The cast holds because createService receives Service.class.
        mService = (Service) createService(Service.class);
    }

    public ApiResponse requestPubKey(String loginId) {
        return mService.requestPubKey(loginId);
    }

    public ApiResponse login(String username, String password, String token, String topToken, String appKey,
            String time) {
        return mService.login(username, password, token, topToken, appKey, time);
    }

    public ApiResponse loginWithCheckCode(String username, String password, String token, String topToken,
            String appKey, String time, String checkCodeId, String checkCode) {
        return mService.loginWithCheckCode(username, password, token, topToken, appKey, time, checkCodeId,
                checkCode);
    }

    public ApiResponse autoLogin(String token, String topToken, String appKey, String time) {
        return mService.autoLogin(token, topToken, appKey, time);
    }
}
