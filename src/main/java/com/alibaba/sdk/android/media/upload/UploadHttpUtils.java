/*
 * The token request is a GET with the namespace URL-encoded into the query. Every other request
 * goes through post, which builds the whole multipart body in memory, wraps it with a progress
 * listener and a block index, and posts it. uploadFile passes index -1, blockInit passes 0 and
 * blockUpload passes the caller's index, while complete and cancel pass no listener and -1.
 */
package com.alibaba.sdk.android.media.upload;

import com.alibaba.sdk.android.media.Config;
import com.alibaba.sdk.android.media.utils.ByteArrayEntity;
import com.alibaba.sdk.android.media.utils.HttpUtils;
import com.alibaba.sdk.android.media.utils.IoUtils;
import com.alibaba.sdk.android.media.utils.NetworkResponse;
import com.alibaba.sdk.android.media.utils.ProgressListener;
import com.alibaba.sdk.android.media.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The upload service's requests: a token for a namespace, a whole upload as one form, and the
 * block upload (init with the first block, each further block, complete and cancel). Each form is
 * sent as multipart/form-data to Config.UPLOAD_HOST.
 */
final class UploadHttpUtils {

    /**
     * Paths appended to Config.UPLOAD_HOST; each request uses exactly one of them.
     */
    private static final String TOKEN = "/api/token";
    private static final String UPLOAD = "/api/upload";
    private static final String BLOCK_INIT = "/api/block/init";
    private static final String BLOCK_UPLOAD = "/api/block/upload";
    private static final String BLOCK_COMPLETE = "/api/block/complete";
    private static final String BLOCK_CANCEL = "/api/block/cancel";

    static NetworkResponse token(String namespace, HashMap<String, String> headers) throws Exception {
        // URLEncoder.encode throws a NullPointerException for a null namespace, so callers must
        // pass a non-null one.
        return HttpUtils.get(Config.UPLOAD_HOST + TOKEN + "?namespace=" + URLEncoder.encode(namespace, "UTF-8"), headers);
    }

    static NetworkResponse uploadFile(HashMap<String, String> headers, HashMap<String, Object> form, UploadTaskImpl task) throws Exception {
        return post(UPLOAD, headers, form, task, -1);
    }

    static NetworkResponse blockInit(HashMap<String, String> headers, HashMap<String, Object> form, UploadTaskImpl task) throws Exception {
        return post(BLOCK_INIT, headers, form, task, 0);
    }

    static NetworkResponse blockUpload(HashMap<String, String> headers, HashMap<String, Object> form, UploadTaskImpl task, int blockIndex) throws Exception {
        return post(BLOCK_UPLOAD, headers, form, task, blockIndex);
    }

    static NetworkResponse blockComplete(HashMap<String, String> headers, HashMap<String, Object> form) throws Exception {
        return post(BLOCK_COMPLETE, headers, form, null, -1);
    }

    static NetworkResponse blockCancel(HashMap<String, String> headers, HashMap<String, Object> form) throws Exception {
        return post(BLOCK_CANCEL, headers, form, null, -1);
    }

    private static NetworkResponse post(String path, HashMap<String, String> headers, HashMap<String, Object> form,
                                        ProgressListener listener, int blockIndex) throws Exception {
        // A fresh boundary for each request; the same string must appear in the Content-Type and
        // between the parts, or the body cannot be split.
        String boundary = StringUtils.getUUID();
        ByteArrayEntity entity = new ByteArrayEntity(multipart(form, boundary), listener, blockIndex);
        entity.setContentType("multipart/form-data; boundary=" + boundary);
        return HttpUtils.post(Config.UPLOAD_HOST + path, headers, entity);
    }

    /**
     * Each field a part; a file or byte array goes as the part "content" with the upload's name.
     */
    private static byte[] multipart(HashMap<String, Object> form, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // HashMap iteration order is unspecified, so the parts may come out in any order.
        for (Map.Entry<String, Object> entry : form.entrySet()) {
            Object value = entry.getValue();
            // Null values are left out entirely rather than sent empty.
            if (value == null) {
                continue;
            }
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append('"');
            byte[] data;
            // Any File or byte array becomes a file part under its own key, not only one named
            // content; a File is first turned into a single byte array.
            if (value instanceof File || value instanceof byte[]) {
                data = value instanceof File ? IoUtils.getBytes((File) value) : (byte[]) value;
                // The filename is the form's name value; if there is no name entry, StringBuilder
                // appends the text null.
                head.append("; filename=\"").append(form.get("name")).append("\"\r\n")
                        .append("Content-Type: application/octet-stream");
            } else {
                data = String.valueOf(value).getBytes("UTF-8");
            }
            // Example with boundary B and form {size=3, content=three bytes, name=a.jpg}: the
            // content part is --B, CRLF, Content-Disposition: form-data; name="content";
            // filename="a.jpg", CRLF, Content-Type: application/octet-stream, a blank line, the
            // three bytes, and CRLF.
            out.write(head.append("\r\n\r\n").toString().getBytes("UTF-8"));
            out.write(data);
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing boundary ends with two dashes; without it the body is not a complete
        // multipart message.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }
}
