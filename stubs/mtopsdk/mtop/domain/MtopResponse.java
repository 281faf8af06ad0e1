// Stand-in for the mtop SDK's response: the gateway's JSON body ({"ret": ["CODE::msg"], "data": {}})
// and the result code read from it.
package mtopsdk.mtop.domain;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public class MtopResponse implements Serializable {
    public static final String SUCCESS = "SUCCESS";
    public static final String ERRCODE_NETWORK_ERROR = "ANDROID_SYS_NETWORK_ERROR";
    public static final String ERRCODE_PARSE_ERROR = "ANDROID_SYS_JSONDATA_PARSE_ERROR";
    private static final String SDK_ERROR_PREFIX = "ANDROID_SYS_";
    private static final String SYSTEM_ERROR_PREFIX = "FAIL_SYS_";
    private static final String ERRCODE_REQUEST_EXPIRED = "FAIL_SYS_REQUEST_EXPIRED";
    private static final String ERRCODE_API_LOCKED = "FAIL_SYS_API_LOCKED";
    private static final String ERRCODE_ILLEGAL_SIGN = "FAIL_SYS_ILLEGAL_SIGN";

    public enum ResponseSource {
        NETWORK_REQUEST
    }

    private String retCode;
    private String retMsg;
    private byte[] bytedata;
    private transient JSONObject dataJsonObject;
    /**
     * responseCode and headerFields are never assigned in this stub, so getResponseCode always
     * gives 0, getHeaderFields null, is41XResult false, and isApiLockedResult is true only through
     * the return code; the SDK fills them from the HTTP answer.
     */
    private int responseCode;
    private Map<String, List<String>> headerFields;
    private ResponseSource source = ResponseSource.NETWORK_REQUEST;

    public MtopResponse(String retCode, String retMsg) {
        this.retCode = retCode;
        this.retMsg = retMsg;
    }

    public MtopResponse(byte[] bytedata) {
        this.bytedata = bytedata;
        try {
            JSONObject json = new JSONObject(new String(bytedata, "utf-8"));
            JSONArray ret = json.optJSONArray("ret");
            if (ret != null && ret.length() > 0) {
                String[] parts = ret.getString(0).split("::", 2);
                retCode = parts[0];
                retMsg = parts.length > 1 ? parts[1] : "";
            }
            dataJsonObject = json.optJSONObject("data");
        } catch (JSONException e) {
            retCode = ERRCODE_PARSE_ERROR;
            retMsg = e.getMessage();
        } catch (UnsupportedEncodingException e) {
            retCode = ERRCODE_PARSE_ERROR;
            retMsg = e.getMessage();
        }
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public byte[] getBytedata() {
        return bytedata;
    }

    public JSONObject getDataJsonObject() {
        return dataJsonObject;
    }

    public boolean isApiSuccess() {
        return SUCCESS.equals(retCode);
    }

    /**
     * The HTTP status of the answer; 0 when no answer came.
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * The answer's headers; null when no answer came.
     */
    public Map<String, List<String>> getHeaderFields() {
        return headerFields;
    }

    public ResponseSource getSource() {
        return source;
    }

    public boolean isNetworkError() {
        return ERRCODE_NETWORK_ERROR.equals(retCode);
    }

    public boolean isMtopSdkError() {
        return retCode != null && retCode.startsWith(SDK_ERROR_PREFIX);
    }

    public boolean isSystemError() {
        return retCode != null && retCode.startsWith(SYSTEM_ERROR_PREFIX);
    }

    public boolean isExpiredRequest() {
        return ERRCODE_REQUEST_EXPIRED.equals(retCode);
    }

    /**
     * The gateway limits the caller with an HTTP status from 410 to 419.
     */
    public boolean is41XResult() {
        return responseCode >= 410 && responseCode <= 419;
    }

    public boolean isApiLockedResult() {
        return responseCode == 420 || ERRCODE_API_LOCKED.equals(retCode);
    }

    public boolean isIllegelSign() {
        return ERRCODE_ILLEGAL_SIGN.equals(retCode);
    }

    public boolean isSessionInvalid() {
        return "ERR_SID_INVALID".equals(retCode) || "FAIL_SYS_SESSION_EXPIRED".equals(retCode);
    }
}
