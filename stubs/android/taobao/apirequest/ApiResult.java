// Stand-in for the old Taobao client SDK: the result of one API request, its HTTP status, the gateway's ret code and the typed
// answer.
package android.taobao.apirequest;

public class ApiResult {
    public static final int NETWORK_ERROR = -1;
    private static final String SUCCESS = "SUCCESS";

    public int resultCode;
    public String errCode;
    public String errDescription;
    public Object data;

    public ApiResult(int resultCode, String errCode, String errDescription) {
        this.resultCode = resultCode;
        this.errCode = errCode;
        this.errDescription = errDescription;
    }

    /** The gateway answered (HTTP 200). */
    public boolean isSuccess() {
        return resultCode == 200;
    }

    /** The API itself succeeded. */
    public boolean isApiSuccess() {
        return SUCCESS.equals(errCode);
    }

    @Override
    public String toString() {
        return "ApiResult[" + resultCode + ", " + errCode + ", " + errDescription + "]";
    }
}
