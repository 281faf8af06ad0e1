package unnamed;

/**
 * http请求结果，在主线程回调
 */
public interface RequestCallback {

    void onSuccess(String result);

    /**
     * @param code http状态码，网络错误为-1
     */
    void onError(int code);
}
