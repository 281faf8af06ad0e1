// Stand-in for the media SDK's upload service, on loopback: it gives upload tokens for a
// namespace, takes an upload as one form or in blocks (init with the first block, further blocks,
// complete or cancel), keeps each file in memory and serves it back at the url it answered with.
// Its address goes into the SDK's setting Config.UPLOAD_HOST.
package com.alibaba.sdk.android.media.server;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class MediaServer implements HttpHandler {
    private static final String SID_SCHEME = "UPLOAD_SID_SG ";
    private static final long TOKEN_LIFE = 24L * 3600 * 1000;

    private final HttpServer server;
    /** token -> namespace */
    private final Map<String, String> tokens = new HashMap<String, String>();
    /** namespace + uri -> the file */
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** uploadId -> the fields of the init and the parts received, by number */
    private final Map<String, Map<String, Object>> blockUploads = new HashMap<String, Map<String, Object>>();

    private MediaServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts listening on 127.0.0.1 at the port (0 for any free one).
     */
    public static MediaServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        MediaServer server = new MediaServer(http);
        http.createContext("/", server);
        http.start();
        return server;
    }

    /**
     * The address to put in Config.UPLOAD_HOST.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                get(exchange, path);
                return;
            }
            Map<String, Object> form = parseForm(exchange);
            String namespace = authorize(exchange);
            if (namespace == null) {
                answer(exchange, 400, error("InvalidToken"));
            } else if ("/api/upload".equals(path)) {
                byte[] content = (byte[]) form.get("content");
                answer(exchange, 200, check(form, content) ? store(namespace, form, content) : error("InvalidContent"));
            } else if ("/api/block/init".equals(path)) {
                byte[] content = (byte[]) form.get("content");
                if (!check(form, content)) {
                    answer(exchange, 400, error("InvalidContent"));
                    return;
                }
                String uploadId = newId();
                form.put("namespace", namespace);
                form.put("parts", new TreeMap<Integer, byte[]>());
                parts(form).put(1, content);
                synchronized (this) {
                    blockUploads.put(uploadId, form);
                }
                answer(exchange, 200, new JSONObject().put("uploadId", uploadId).put("id", newId())
                        .put("eTag", md5(content)).put("requestId", newId()));
            } else if ("/api/block/upload".equals(path)) {
                Map<String, Object> upload = blockUpload(form);
                byte[] content = (byte[]) form.get("content");
                if (upload == null || !check(form, content)) {
                    answer(exchange, 400, error("InvalidUpload"));
                    return;
                }
                parts(upload).put(Integer.parseInt((String) form.get("partNumber")), content);
                answer(exchange, 200, new JSONObject().put("eTag", md5(content)).put("requestId", newId()));
            } else if ("/api/block/complete".equals(path)) {
                complete(exchange, form);
            } else if ("/api/block/cancel".equals(path)) {
                synchronized (this) {
                    blockUploads.remove(form.get("uploadId"));
                }
                answer(exchange, 200, new JSONObject().put("requestId", newId()));
            } else {
                answer(exchange, 404, error("NotFound"));
            }
        } catch (JSONException e) {
            answer(exchange, 400, "{\"message\":\"InvalidArgument\"}".getBytes("UTF-8"));
        }
    }

    private void get(HttpExchange exchange, String path) throws IOException, JSONException {
        if ("/api/common/time".equals(path)) {
            answer(exchange, 200, new JSONObject().put("time", System.currentTimeMillis()));
        } else if ("/api/token".equals(path)) {
            String query = exchange.getRequestURI().getRawQuery();
            String namespace = query != null && query.startsWith("namespace=")
                    ? URLDecoder.decode(query.substring("namespace=".length()), "UTF-8") : null;
            if (namespace == null || namespace.length() == 0) {
                answer(exchange, 400, error("InvalidNamespace"));
                return;
            }
            String token = newId();
            synchronized (this) {
                tokens.put(token, namespace);
            }
            answer(exchange, 200, new JSONObject().put("token", token)
                    .put("expiration", System.currentTimeMillis() + TOKEN_LIFE).put("requestId", newId()));
        } else {
            byte[] file;
            synchronized (this) {
                file = files.get(path);
            }
            if (file == null) {
                answer(exchange, 404, error("NotFound"));
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", mimeType(file));
            answer(exchange, 200, file);
        }
    }

    private void complete(HttpExchange exchange, Map<String, Object> form) throws IOException, JSONException {
        Map<String, Object> upload = blockUpload(form);
        if (upload == null) {
            answer(exchange, 400, error("InvalidUpload"));
            return;
        }
        JSONArray list = new JSONArray(new String(Base64.decode((String) form.get("parts"), Base64.URL_SAFE), "UTF-8"));
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        for (int i = 0; i < list.length(); i++) {
            JSONObject part = list.getJSONObject(i);
            byte[] data = parts(upload).get(Integer.parseInt(part.getString("partNumber")));
            if (data == null || !md5(data).equals(part.getString("eTag"))) {
                answer(exchange, 400, error("InvalidPart"));
                return;
            }
            whole.write(data);
        }
        byte[] content = whole.toByteArray();
        if (form.containsKey("md5") && !md5(content).equals(form.get("md5"))) {
            answer(exchange, 400, error("InvalidContent"));
            return;
        }
        synchronized (this) {
            blockUploads.remove(form.get("uploadId"));
        }
        answer(exchange, 200, store((String) upload.get("namespace"), upload, content));
    }

    /**
     * The namespace that the request's token was given for; null for a token this server did not
     * give.
     */
    private synchronized String authorize(HttpExchange exchange) {
        String value = exchange.getRequestHeaders().getFirst("Authorization");
        if (value == null || !value.startsWith(SID_SCHEME)) {
            return null;
        }
        try {
            // Nothing here ever removes or times out a token, so a token stays accepted after the
            // expiration that /api/token reported for it.
            return tokens.get(new String(Base64.decode(value.substring(SID_SCHEME.length()), Base64.URL_SAFE), "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    private synchronized Map<String, Object> blockUpload(Map<String, Object> form) {
        return blockUploads.get(form.get("uploadId"));
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<Integer, byte[]> parts(Map<String, Object> upload) {
        return (TreeMap<Integer, byte[]>) upload.get("parts");
    }

    /**
     * The content is there, of the size the form gives and, when it gives one, of its MD5.
     */
    private static boolean check(Map<String, Object> form, byte[] content) {
        return content != null && String.valueOf(content.length).equals(form.get("size"))
                && (!form.containsKey("md5") || md5(content).equals(form.get("md5")));
    }

    private JSONObject store(String namespace, Map<String, Object> form, byte[] content) throws JSONException {
        String dir = form.containsKey("dir") ? (String) form.get("dir") : "";
        String uri = dir + "/" + form.get("name");
        synchronized (this) {
            files.put("/" + namespace + uri, content);
        }
        String mimeType = mimeType(content);
        return new JSONObject().put("dir", dir).put("name", form.get("name")).put("uri", uri)
                .put("url", url() + "/" + namespace + uri).put("requestId", newId()).put("mimeType", mimeType)
                .put("isImage", mimeType.startsWith("image/")).put("fileSize", content.length)
                .put("fileModified", System.currentTimeMillis()).put("fileId", md5(content));
    }

    private static String mimeType(byte[] content) {
        try {
            String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(content));
            return type != null ? type : "application/octet-stream";
        } catch (IOException e) {
            return "application/octet-stream";
        }
    }

    /**
     * The parts of a multipart/form-data body: text fields as strings, file parts as bytes.
     */
    private static Map<String, Object> parseForm(HttpExchange exchange) throws IOException {
        Map<String, Object> form = new HashMap<String, Object>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return form;
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write("\r\n".getBytes("UTF-8"));
        all.write(read(exchange.getRequestBody()));
        byte[] body = all.toByteArray();
        byte[] delimiter = ("\r\n--" + type.substring(at + "boundary=".length())).getBytes("UTF-8");
        byte[] blank = "\r\n\r\n".getBytes("UTF-8");
        for (int start = indexOf(body, delimiter, 0); start >= 0; ) {
            start += delimiter.length;
            int end = indexOf(body, delimiter, start);
            int headEnd = indexOf(body, blank, start);
            if (end < 0 || headEnd < 0 || headEnd > end) {
                break;
            }
            String head = new String(body, start, headEnd - start, "UTF-8");
            int name = head.indexOf("name=\"") + "name=\"".length();
            byte[] value = new byte[end - headEnd - blank.length];
            System.arraycopy(body, headEnd + blank.length, value, 0, value.length);
            form.put(head.substring(name, head.indexOf('"', name)), head.contains("filename=") ? value : new String(value, "UTF-8"));
            start = end;
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i + pattern.length <= data.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("code", message).put("message", message).put("requestId", newId());
    }

    private static void answer(HttpExchange exchange, int status, JSONObject json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        answer(exchange, status, json.toString().getBytes("UTF-8"));
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
