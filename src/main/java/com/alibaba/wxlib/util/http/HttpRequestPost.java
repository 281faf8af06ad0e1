/*
 * Sends a form POST through HttpURLConnection and returns the response body, choosing between a
 * URL-encoded path and a multipart file upload. execute sends requests with a non-null fileParams
 * map through doUploadHttpPost and all others through doHttpPostDefault. Both methods count each
 * attempt and record success or failure against the URL with its query removed. On HTTP 200 the
 * body is either handed as one string to jsonInterpret.onSuccess, with null returned, or read into
 * a byte array that is returned. A failed attempt is retried once through doUploadHttpPost,
 * guarded by the shared mIsRetried flag, and when a callback is present a final failure reaches
 * onError.
 */
package com.alibaba.wxlib.util.http;

import android.os.SystemClock;

import com.alibaba.wxlib.log.BaseLog;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.wxlib.util.SysUtil;
import org.apache.http.entity.mime.MultipartEntity;
import com.alibaba.wxlib.util.https.CreateHttpOrHtppsUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpRequestPost extends HttpRequest {
	private static final String TAG = "HttpRequestPost";
	/**
	 * Charset used to decode the response text into lines when a callback is present.
	 */
	private final String charset = "UTF-8";
    /**
     * Multipart boundary: each part starts with "--" plus this value, and the closing delimiter
     * written in doUploadHttpPost is that same text followed by "--".
     */
    private final String BOUNDARY = "-------HTTPPOST";//边界标识
	/**
	 * Form fields; never null after construction because appendAppid creates the map if needed,
	 * and it always holds at least appId.
	 */
	protected Map<String, String> params;
	/**
	 * Maps a form field name to a local file path; null selects the URL-encoded path in execute,
	 * and any non-null map, even an empty one, selects the upload path.
	 */
	protected Map<String, String> fileParams;
	/**
	 * Set before the single retry and never cleared here, so an instance retries at most once over
	 * its life, even across several execute calls.
	 */
	private boolean mIsRetried;

	/**
	 * The params map passed in is changed in place, because appendAppid adds an appId entry to it.
	 */
	public HttpRequestPost(Map<String, String> params, Map<String, String> fileParams, IWxCallback callback, String url) {
		super(callback,url);
		this.params = params;
		this.fileParams = fileParams;
		appendAppid(this.params);
	}
	/**
	 * Plain form POST with no files and no callback, so execute takes doHttpPostDefault and a
	 * failure shows only as a null result.
	 */
	public HttpRequestPost(Map<String, String> params, String url) {
		this(params, null,null,url);
	}
	
	@Override
	public byte[] execute() {
		// An empty but non-null fileParams still takes the upload path, which then sends a
		// URL-encoded body.
		if (this.fileParams != null) {
			return doUploadHttpPost();
		} else {
			return doHttpPostDefault();
		}
	}
	
	/**
	 * Reassigning p changes only the local copy, which is why a new map is also stored in
	 * this.params; any existing appId entry is overwritten with sAppType as a string.
	 */
	private void appendAppid(Map<String,String>p){
		if(p == null){
			p = new HashMap<String, String>();
			this.params = p;
		}
		p.put("appId",""+sAppType);
	}

	/**
	 * Writes params as an encoded form body and reads the reply. On failure it falls back to one
	 * doUploadHttpPost attempt, and exceptions are logged and handled the same as a non-200 reply.
	 */
	protected byte[] doHttpPostDefault() {
		BaseLog.d(TAG, "doUploadHttpPost");
		byte[] a = null;
		long start = SystemClock.elapsedRealtime();
		HttpURLConnection conn = null;
		OutputStream out = null;
		InputStream in = null;
		int httpCode = 0;
        BufferedReader outBuf = null;

        try {
			conn = CreateHttpOrHtppsUtil.create(new URL(this.url));
			conn.setConnectTimeout(5000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			int index = this.url.indexOf("?");
			String finalu = index == -1 ? this.url : this.url.substring(0,index);
			finalu = getMonitorUrl(finalu).url;
			AppMonitorWrapper.counterCommit("Core","http",finalu,1);

			// No Content-Type is set on this path; the body is key=value pairs with both keys and
			// values URL-encoded.
			if (this.params != null && this.params.size() > 0) {
				byte[] data = getPostDataString(this.params).getBytes();
				out = new DataOutputStream(conn.getOutputStream());
				out.write(data);
				int first = data.length;
				out.flush();
				out.close();
			} else {
				out = null;
			}

			// getResponseCode sends the request if writing has not, and throws on a network
			// failure, which leaves httpCode at 0 for the later onError.
			httpCode = conn.getResponseCode();
            if(httpCode == 200){
                AppMonitorWrapper.alarmCommitSuccess("Core","http",finalu);
            }else{
                AppMonitorWrapper.alarmCommitFail("Core","http",finalu, String.valueOf(httpCode),conn.getResponseMessage());
            }
            // Any code other than 200, including other 2xx codes, counts as a failure and leads to
            // the retry below.
            if(httpCode != HttpURLConnection.HTTP_OK){
                BaseLog.w(TAG, "url:" + this.url + " httpCode:" + httpCode);
                a = null;
            }else{
                in = conn.getInputStream();
                if(this.jsonInterpret != null){
                    // Lines are joined without their line breaks, so a multi-line body reaches
                    // onSuccess as a single line.
                    outBuf = new BufferedReader(new InputStreamReader(in,charset));
                    StringBuilder sb = new StringBuilder();
                    String line = outBuf.readLine();
                    while (line != null){
                        sb.append(line);
                        line = outBuf.readLine();
                    }
                    if(SysUtil.isDebug()){
                        BaseLog.d(TAG,sb.toString());
                    }
                    this.jsonInterpret.onSuccess(sb.toString());
                    int length = sb.length();
                    // the result was delivered to the callback, no retry
                    return null;
                }else{
                    // Without a callback the raw bytes are buffered in 1024-byte reads and
                    // returned.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    byte[] buff = new byte[1024];
                    int len;
                    while ((len = in.read(buff)) != -1) {
                        baos.write(buff, 0, len);
                    }

                    a = baos.toByteArray();
                    baos.close();
                    if(SysUtil.isDebug()){
                        BaseLog.d(TAG,new String(a));
                    }
                }

            }
		} catch (Exception e) {
			BaseLog.w(TAG, e.toString());
		}finally{
			// Each close is guarded on its own, so one failing close does not skip the others.
			if ( conn != null)
				conn.disconnect();
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					BaseLog.e(TAG, e.getMessage(), e);
				}
			}
			if (out!=null) {
				try {
					out.close();
				} catch (IOException e) {
					BaseLog.e(TAG, e.getMessage(), e);
				}
			}
            if (outBuf != null) {
                try {
                    outBuf.close();
                } catch (IOException e) {
                    BaseLog.e(TAG, e.getMessage(), e);
                }
            }
		}
		// With a callback, a failure either triggers the one retry or, once already retried,
		// onError with the last httpCode and an empty message. The retry runs doUploadHttpPost,
		// which reports onError itself if it fails, so this call then only returns its null.
		if (jsonInterpret != null && a==null) {
            if(mIsRetried){
                a = null;
                jsonInterpret.onError(httpCode,"");
            }else{
                mIsRetried = true;
                BaseLog.d(TAG, "doUploadHttpPost retry");
                a = doUploadHttpPost();
            }
        }else{
            // Without a callback a failure is retried once, and otherwise null is returned with no
            // other signal.
            if(a==null && !mIsRetried){
                mIsRetried = true;
                BaseLog.d(TAG, "doUploadHttpPost retry");
                a = doUploadHttpPost();
            }
        }
		return a;
	}

	/**
	 * Unlike getRequestData, this encodes keys too, e.g. {"a b":"c&d"} gives "a+b=c%26d"; an empty
	 * map gives an empty string.
	 */
	private String getPostDataString(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}

		return result.toString();
	}

	/**
	 * Sends params and the files named in fileParams as one body, with the same response,
	 * monitoring and retry handling as doHttpPostDefault. It is also the retry target of that
	 * method.
	 */
	protected byte[] doUploadHttpPost() {
        BaseLog.d(TAG, "doUploadHttpPost");
        byte[] a = null;
        long start = SystemClock.elapsedRealtime();
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;
        int httpCode = 0;
        BufferedReader outBuf = null;

        try {
            URL networkUrl = new URL(url);

            conn = CreateHttpOrHtppsUtil.create(url);
            conn.setConnectTimeout(5000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");

            // Multipart is chosen only when there is at least one file; otherwise the body below
            // is URL-encoded.
            if (fileParams != null && fileParams.size() > 0) {
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + this.BOUNDARY);
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            int index = this.url.indexOf("?");
            String finalu = index == -1 ? this.url : this.url.substring(0, index);
            finalu = getMonitorUrl(finalu).url;
            AppMonitorWrapper.counterCommit("Core", "http", finalu, 1);

            // The whole body, files included, is written only when params is non-empty.
            // appendAppid puts appId into params, making the map when none was given, so that
            // always holds.
            if (this.params != null && this.params.size() > 0) {
                // When files are present this yields only the form-field parts, since
                // getRequestData writes file headers only for an empty field map.
                StringBuffer sb = getRequestData(this.params, this.fileParams, null);
                byte[] data = sb.toString().getBytes();
                out = new DataOutputStream(conn.getOutputStream());

                out.write(data);
                int first = data.length;
                // Each file gets its own header part, built by passing an empty field map and a
                // one-entry file map, followed directly by the file's bytes read from its path in
                // 1024-byte chunks.
                if (fileParams != null && fileParams.size() > 0) {
                    Iterator<Map.Entry<String, String>> it = fileParams.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> entry = it.next();
                        out.write(getRequestData(new HashMap<String, String>(), Collections.singletonMap(entry.getKey(), entry.getValue()), null).toString().getBytes());
                        // A missing or unreadable path throws here, which ends the attempt in the
                        // catch below and leads to the retry.
                        DataInputStream dis = new DataInputStream(new FileInputStream(entry.getValue()));
                        try {
                            int bytes = 0;
                            byte[] bufferOut = new byte[1024];
                            while ((bytes = dis.read(bufferOut)) != -1) {
                                out.write(bufferOut, 0, bytes);
                                first += bytes;
                            }
                        } finally {
                            // Closed in finally so the file handle is released even when writing
                            // to the connection fails.
                            dis.close();
                        }
                    }
                    // Closing delimiter: "--" plus BOUNDARY plus "--", which is the text each part
                    // starts with, plus two more dashes at the end.
                    byte[] end_data = ("\r\n" + "---------" + "HTTPPOST--" + "\r\n").getBytes();
                    out.write(end_data);
                }
                out.flush();
                out.close();
            } else {
                out = null;
            }

            httpCode = conn.getResponseCode();
            if(httpCode == 200){
                AppMonitorWrapper.alarmCommitSuccess("Core","http",finalu);
            }else{
                AppMonitorWrapper.alarmCommitFail("Core","http",finalu, String.valueOf(httpCode),conn.getResponseMessage());
            }
            if(httpCode != HttpURLConnection.HTTP_OK){
                BaseLog.w(TAG, "url:" + this.url + " httpCode:" + httpCode);
                a = null;
            }else{
                in = conn.getInputStream();
                if(this.jsonInterpret != null){
                        outBuf = new BufferedReader(new InputStreamReader(in,charset));
                        StringBuilder sb = new StringBuilder();
                        String line = outBuf.readLine();
                        while (line != null){
                            sb.append(line);
                            line = outBuf.readLine();
                        }
                    if(SysUtil.isDebug()){
                        BaseLog.d(TAG,sb.toString());
                    }
                        this.jsonInterpret.onSuccess(sb.toString());
                int length = sb.length();
                        // the result was delivered to the callback, no retry
                        return null;
                    }else{
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();

                        byte[] buff = new byte[1024];
                        int len;
                        while ((len = in.read(buff)) != -1) {
                            baos.write(buff, 0, len);
                        }

                        a = baos.toByteArray();
                        baos.close();
                        if(SysUtil.isDebug()){
                            BaseLog.d(TAG,new String(a));
                        }
                    }

            }
            } catch (Exception e) {
                BaseLog.w(TAG, e.toString());
        }finally{
			if ( conn != null)
				conn.disconnect();
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					BaseLog.e(TAG, e.getMessage(), e);
				}
			}
			if (out!=null) {
				try {
					out.close();
				} catch (IOException e) {
					BaseLog.e(TAG, e.getMessage(), e);
				}
			}
            if (outBuf != null) {
                try {
                    outBuf.close();
                } catch (IOException e) {
                    BaseLog.e(TAG, e.getMessage(), e);
                }
            }
        }
		// Same retry rule as doHttpPostDefault; on the retried call mIsRetried is already true, so
		// a second failure ends in onError instead of another attempt.
		if (jsonInterpret != null && a==null) {
            if(mIsRetried){
                a = null;
                jsonInterpret.onError(httpCode,"");
            }else{
                mIsRetried = true;
                BaseLog.d(TAG, "doUploadHttpPost retry");
                a = doUploadHttpPost();
            }
        }else{
            if(a==null && !mIsRetried){
                mIsRetried = true;
                BaseLog.d(TAG, "doUploadHttpPost retry");
                a = doUploadHttpPost();
            }
        }
		return a;
	}

	/**
	 * Matches lower-case suffixes only, so "PNG" falls to the default; any unmatched or empty
	 * suffix is sent as image/jpeg.
	 */
	private String getContentType(String type){
        if("jpg".equals(type) || "jpeg".equals(type)){
            return "image/jpeg";
        }else if("png".equals(type)){
            return "image/png";
        }else if("amr".equals(type)){
            return "application/octet-stream";
        }else if("zip".equals(type)){
            return "application/zip";
        }
        return "image/jpeg";
    }
	
	/**
	 * Takes the text after the last dot anywhere in the path. For example, "/a/pic.png" gives
	 * "png", "/a/pic." and "/a/pic" give "", and a dot in a folder name, as in "/a.b/pic", gives
	 * "b/pic".
	 */
	private String getSuffix(String pathString){
		String suffix = "";
		int lastIndexOf = pathString.lastIndexOf('.');
		if(lastIndexOf != -1 && (lastIndexOf + 1)<pathString.length()){
			suffix = pathString.substring(lastIndexOf+1);
		}
		return suffix;
	}

	/**
	 * Builds the body text. With both maps non-empty, each field becomes a multipart part.
	 * File part headers are added only when stringMap is empty, so each can be written just
	 * before its own file's bytes.
	 * Otherwise fields become "key=value" pairs joined with '&', with values URL-encoded and keys
	 * not, e.g. {a:"1 2"} gives "a=1+2". Order follows the map's iteration order. Exceptions are
	 * printed and whatever was built so far is returned.
	 */
	private StringBuffer getRequestData(Map<String, String> stringMap, Map<String, String> fileMap, String cookie) {
		StringBuffer stringBuffer = new StringBuffer();
		try {

			// Each field part starts with CRLF, "--" and BOUNDARY, then a name header, a blank
			// line and the raw value; the next part's leading CRLF ends it.
			if(stringMap!=null && stringMap.size() > 0 && fileMap != null && fileMap.size() > 0){
				for (Map.Entry entry : stringMap.entrySet()) {//构建表单字段内容
					stringBuffer.append("\r\n").append("--").append(BOUNDARY).append("\r\n");
					stringBuffer.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
					stringBuffer.append(entry.getValue());
				}
			}else{
				try {
					// Reached when either map is empty; with a null stringMap this throws and is
					// printed, and the empty buffer goes on to the file headers.
					Iterator<Map.Entry<String, String>> it = stringMap.entrySet().iterator();
					while(it.hasNext()){
						Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
						String key = entry.getKey();
						String value = entry.getValue();
						stringBuffer.append(key).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&");
					}
					// Drops the trailing '&', e.g. "a=1&b=2&" becomes "a=1&b=2".
					if(stringBuffer.length() > 0){
						stringBuffer.deleteCharAt(stringBuffer.length()-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The filename is the full path value and Content-Type comes from its suffix; the
			// header ends with a blank line so the file bytes can follow right after.
			if(fileMap != null && fileMap.size() > 0 && (stringMap == null || stringMap.size() == 0)){
				for (Map.Entry entry : fileMap.entrySet()) {
					stringBuffer.append("\r\n").append("--").append(BOUNDARY).append("\r\n");
					stringBuffer.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; "
							+ "filename=\"" + entry.getValue() + "\"\r\n");
					stringBuffer.append("Content-Type:" + getContentType(getSuffix((String) entry.getValue())) + "\r\n\r\n");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringBuffer;
	}

    /**
     * MultipartEntity whose output is counted to report upload progress to jsonInterpret;
     * totalSize must be set above zero before writing for any progress to be sent.
     */
    private class CustomMultiPartEntity extends MultipartEntity {

        private float totalSize;

        public void setTotalSize(float size){
            totalSize = size;
        }

        /**
         * 流处理及监听进度
         */
        @Override
        public void writeTo(OutputStream outputStream) throws IOException {
            // Wraps the target stream on each call, so the count starts again from zero every time
            // writeTo runs.
            super.writeTo(new CountingOutputStream(outputStream));
        }

        /**
         * 定义一个扩展类，并且实现流监听器
         */
        private class CountingOutputStream extends FilterOutputStream {

            private long transferred = 0;

            public CountingOutputStream(OutputStream out) {
                super(out);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                transferred += len;
                //读取数据回调
                if(totalSize > 0 && jsonInterpret != null) {
                    // Uses float division before scaling, e.g. 512 bytes of 2048.0 gives 0.25 *
                    // 100 = 25; the value exceeds 100 if more bytes are written than totalSize.
                    int progress = (int) (transferred / totalSize * 100);
                    jsonInterpret.onProgress(progress);
                }

            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                //写入数据，进行计算
                transferred += 1;

                // Logs once for every single byte written through this method.
                BaseLog.d(TAG,"totalSize" + totalSize +"transferred" + transferred);
                //读取数据回调
                if(totalSize > 0 && jsonInterpret != null) {
                    int progress = (int) (transferred / totalSize * 100);
                    jsonInterpret.onProgress(progress);
                }
            }
        }
    }
}
