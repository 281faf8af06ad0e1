// Stand-in for the mtop SDK's converter from the gateway's JSON answer to a typed BaseOutDo
// (hands on to Gson).
package mtopsdk.mtop.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.domain.BaseOutDo;

public class MtopConvert {
    private static final String TAG = "mtopsdk.MtopConvert";

    /**
     * Null for empty bytes, for a class that is no BaseOutDo, or for JSON that does not parse.
     */
    public static BaseOutDo jsonToOutputDO(byte[] jsonData, Class<?> outClass) {
        if (jsonData == null || jsonData.length == 0 || outClass == null || !BaseOutDo.class.isAssignableFrom(outClass)) {
            return null;
        }
        try {
            return (BaseOutDo) new Gson().fromJson(new String(jsonData, "UTF-8"), outClass);
        } catch (JsonParseException e) {
            TBSdkLog.e(TAG, "jsonToOutputDO " + outClass.getName() + " failed", e);
        } catch (UnsupportedEncodingException e) {
            TBSdkLog.e(TAG, "jsonToOutputDO " + outClass.getName() + " failed", e);
        }
        return null;
    }
}
