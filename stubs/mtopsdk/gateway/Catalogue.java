// Part of the mtop gateway stand-in: what exists on the gateway's side before any request (the
// plugins that can be installed, the shops that sellers keep), read from the JSON files beside it.
package mtopsdk.gateway;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

class Catalogue {

    /**
     * The records of the data file name.json, by their field key, in the file's order.
     */
    static LinkedHashMap<String, JSONObject> read(String name, String key) {
        LinkedHashMap<String, JSONObject> records = new LinkedHashMap<String, JSONObject>();
        InputStream in = Catalogue.class.getResourceAsStream(name + ".json");
        if (in == null) {
            throw new IllegalStateException("no gateway data file " + name + ".json");
        }
        try {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            JSONArray array = new JSONArray(text.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                records.put(array.getJSONObject(i).getString(key), array.getJSONObject(i));
            }
            return records;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("bad gateway data file " + name + ".json", e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
