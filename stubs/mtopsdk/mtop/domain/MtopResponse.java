// Stand-in for the mtop SDK's response: the gateway's JSON body ({"ret": ["CODE::msg"], "data": {}})
// and the result code read from it.
package mtopsdk.mtop.domain;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class MtopResponse implements Serializable {
    public static final String SUCCESS = "SUCCESS";
    public static final String ERRCODE_NETWORK_ERROR = "ANDROID_SYS_NETWORK_ERROR";
    public static final String ERRCODE_PARSE_ERROR = "ANDROID_SYS_JSONDATA_PARSE_ERROR";

    private String retCode;
    private String retMsg;
    private byte[] bytedata;
    private transient JSONObject dataJsonObject;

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

    public boolean isSessionInvalid() {
        return "ERR_SID_INVALID".equals(retCode) || "FAIL_SYS_SESSION_EXPIRED".equals(retCode);
    }
}
