// The mtop gateway stand-in's share-password APIs: a password made for a shared page is kept (under
// no one user) and read back by the text or the page's url that a chat carries.
package mtopsdk.gateway;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

class TaoPasswordApis {
    private static final String GEN = "mtop.taobao.wireless.share.password.gen";
    private static final String GET = "mtop.taobao.wireless.share.password.get";
    private static final String KEY_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
    private static final SecureRandom random = new SecureRandom();

    static boolean serves(String api) {
        return GEN.equals(api) || GET.equals(api);
    }

    /**
     * gen: a new password key for the page, with the text to share it by; get: what the password
     * (type "tao") or the page url (type "copy") found in passwordText stands for, null when none
     * is known.
     */
    static JSONObject handle(MtopGateway gateway, String api, JSONObject p) throws JSONException {
        if (GEN.equals(api)) {
            StringBuilder key = new StringBuilder("\uffe5");
            for (int i = 0; i < 11; i++) {
                key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
            }
            key.append('\uffe5');
            String text = p.optString("content").length() > 0 ? p.optString("content") + " " + key : key.toString();
            gateway.store("", "taopassword").put(key.toString(), new JSONObject().put("password", key.toString())
                    .put("content", text).put("url", p.optString("url")).put("title", p.optString("title"))
                    .put("picUrl", p.optString("picUrl")).put("bizId", p.optString("bizId")));
            return new JSONObject().put("password", key.toString()).put("content", text).put("url", p.optString("url"));
        }
        String text = p.optString("passwordText");
        boolean byUrl = "copy".equals(p.optString("passwordType"));
        for (JSONObject record : gateway.store("", "taopassword").values()) {
            String url = record.optString("url");
            if (byUrl ? url.length() > 0 && text.contains(url) : text.contains(record.optString("password"))) {
                return new JSONObject().put("templateId", "common").put("password", record.optString("password"))
                        .put("bizId", record.optString("bizId")).put("url", url).put("content", record.optString("content"))
                        .put("title", record.optString("title")).put("picUrl", record.optString("picUrl"));
            }
        }
        return null;
    }
}
