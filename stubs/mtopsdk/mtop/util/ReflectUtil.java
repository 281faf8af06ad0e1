// Stand-in for the mtop SDK's reflection helper: turns a typed request object or a parameter map
// into the request's JSON data.
package mtopsdk.mtop.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import mtopsdk.mtop.domain.MtopRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReflectUtil {

    public static String converMapToDataStr(Map<String, String> map) {
        if (map == null) {
            return "{}";
        }
        return new JSONObject(map).toString();
    }

    /**
     * API_NAME, VERSION, NEED_ECODE and NEED_SESSION name the API; every other instance field that
     * is set goes into the data. The old client SDK's request objects are read the same way.
     */
    public static MtopRequest convertToMtopRequest(Object object) {
        MtopRequest request = new MtopRequest();
        JSONObject data = new JSONObject();
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(object);
                } catch (IllegalAccessException e) {
                    continue;
                }
                String name = field.getName();
                if ("API_NAME".equals(name)) {
                    request.setApiName((String) value);
                } else if ("VERSION".equals(name)) {
                    request.setVersion((String) value);
                } else if ("NEED_ECODE".equals(name)) {
                    request.setNeedEcode(Boolean.TRUE.equals(value));
                } else if ("NEED_SESSION".equals(name)) {
                    request.setNeedSession(Boolean.TRUE.equals(value));
                } else if (value != null && !data.has(name)) {
                    request.dataParams.put(name, String.valueOf(value));
                    try {
                        data.put(name, value instanceof Number || value instanceof Boolean ? value
                                : value.getClass().isArray() ? new JSONArray(value) : String.valueOf(value));
                    } catch (JSONException e) {
                        // a non-finite number: left out of the data
                    }
                }
            }
        }
        request.setData(data.toString());
        return request;
    }
}
