// Part of the mtop gateway stand-in: the client's builds. The publisher's side publishes a build
// (publish()): its file is served on loopback, and the update check answers the newest build that
// is newer than the asking version.
package mtopsdk.gateway;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UpdateApis {

    /**
     * The publisher's side: a build of version (dotted numbers) with its notes and its file.
     */
    public static void publish(String version, String notes, byte[] apk) throws IOException, JSONException {
        String md5;
        try {
            md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        JSONObject build = new JSONObject().put("name", "wangxin4android").put("version", version).put("info", notes)
                .put("url", MtopGatewayServer.keep(apk)).put("size", apk.length).put("md5", md5).put("pri", 0);
        MtopGateway gateway = MtopGateway.getInstance();
        synchronized (gateway) {
            gateway.store("", "build").put(version, build);
        }
    }

    /** mtop.atlas.getBaseUpdateList: the newest build newer than the request's version */
    static JSONObject baseUpdateList(MtopGateway gateway, JSONObject p) throws JSONException {
        JSONObject newest = null;
        for (JSONObject build : gateway.store("", "build").values()) {
            if (compare(build.getString("version"), p.optString("version")) > 0
                    && (newest == null || compare(build.getString("version"), newest.getString("version")) > 0)) {
                newest = build;
            }
        }
        JSONObject answer = new JSONObject().put("hasAvailableUpdate", newest != null);
        return newest == null ? answer : answer.put("updateInfo", newest);
    }

    /** compares dotted versions number by number ("4.10" after "4.9"); what is no number counts as 0 */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(number(x, i), number(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static long number(String[] parts, int i) {
        try {
            return i < parts.length ? Long.parseLong(parts[i].replaceAll("[^0-9].*", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
