/*
 * send builds the URL and body from the request's parameters and opens the connection. It writes
 * the body for POST, then stores the status and the full response body on the request. formEncode
 * and multipartEncode render each parameter, and readAll drains a stream into memory. IOExceptions
 * become InvokeException, and the connection is disconnected on both success and failure.
 */
package com.taobao.cli.conn;

import com.taobao.cli.HttpParameter;
import com.taobao.cli.HttpRequest;
import com.taobao.cli.HttpResponse;
import com.taobao.cli.exception.InvokeException;
import com.taobao.cli.invoker.HttpMethod;
import com.taobao.cli.parameter.FileHttpParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends an HttpRequest with HttpURLConnection and puts the status and body on it. GET sends the
 * parameters in the query; POST sends them as a form, or as multipart when a file is among them.
 * Parameters that render to null are left out.
 */
public class AndroidHttpConnection {

	private static final String CHARSET = "UTF-8";
	/**
	 * Applies to connecting and to reading, each separately.
	 */
	private static final int TIMEOUT = 15000;
	/**
	 * Separates the parts of a multipart body and is also named in the Content-Type header.
	 */
	private static final String BOUNDARY = "----CliFormBoundary7MA4YWxkTrZu0gW";

	public void send(HttpRequest request) throws InvokeException {
		HttpURLConnection conn = null;
		try {
			// A null parameter array is treated as empty.
			HttpParameter[] params = request.getParameters() == null ? new HttpParameter[0] : request.getParameters();
			boolean multipart = false;
			// A single file parameter makes the whole POST body multipart.
			for (HttpParameter p : params) {
				if (p instanceof FileHttpParameter) {
					multipart = true;
				}
			}
			String url = request.getUrl();
			if (request.getMethod() == HttpMethod.GET) {
				// For GET, file parameters are dropped from the query by formEncode.
				String query = formEncode(params);
				if (query.length() > 0) {
					// Appends with '&' when the URL already has a query. For example, "/p?a=1"
					// with "b=2" becomes "/p?a=1&b=2".
					url += (url.indexOf('?') < 0 ? "?" : "&") + query;
				}
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (request.getMethod() == HttpMethod.GET) {
				conn.setRequestMethod("GET");
			} else {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				byte[] body;
				if (multipart) {
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					// The whole body, file contents included, is built in memory before anything
					// is written.
					body = multipartEncode(params);
				} else {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
					body = formEncode(params).getBytes(CHARSET);
				}
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			// A status of 400 or above is not thrown. Its body is read from the error stream, and
			// when that stream is null the body is empty.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			request.setHttpRespone(new HttpResponse(code, in == null ? new byte[0] : readAll(in)));
		} catch (IOException e) {
			throw new InvokeException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private String formEncode(HttpParameter[] params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (HttpParameter p : params) {
			String value = p.render();
			// Files are left out of form and query text.
			if (p.getKey() == null || value == null || p instanceof FileHttpParameter) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Key and value are URL-encoded as UTF-8, so for example "a b" becomes "a+b".
			sb.append(URLEncoder.encode(p.getKey(), CHARSET)).append('=').append(URLEncoder.encode(value, CHARSET));
		}
		return sb.toString();
	}

	private byte[] multipartEncode(HttpParameter[] params) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (HttpParameter p : params) {
			String value = p.render();
			// A file whose source is null renders null and is skipped here, so getFile below is
			// never null.
			if (p.getKey() == null || value == null) {
				continue;
			}
			// Each part opens with the boundary line and ends with CRLF. The body ends with the
			// boundary followed by "--".
			out.write(("--" + BOUNDARY + "\r\n").getBytes(CHARSET));
			if (p instanceof FileHttpParameter) {
				File file = ((FileHttpParameter) p).getFile();
				// The filename sent is the rendered value, which for a FileHttpParameter is the
				// file's name.
				out.write(("Content-Disposition: form-data; name=\"" + p.getKey() + "\"; filename=\"" + value
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
				// readAll closes the file stream.
				out.write(readAll(new FileInputStream(file)));
			} else {
				out.write(("Content-Disposition: form-data; name=\"" + p.getKey() + "\"\r\n\r\n").getBytes(CHARSET));
				out.write(value.getBytes(CHARSET));
			}
			out.write("\r\n".getBytes(CHARSET));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes(CHARSET));
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			// Closes the stream even when a read fails.
			in.close();
		}
	}
}
