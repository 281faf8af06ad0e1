/*
 * Base for one-shot raw socket exchanges. A subclass sets host, port and cmd, sendRequest sends
 * the command and reads the whole reply, and the subclass's parseContent turns the bytes into a T.
 * sendIPRequest only tests whether host and port accept a connection. Every failure is logged and
 * turned into null or false rather than thrown.
 */
package com.alibaba.wxlib.util.http;

import android.text.TextUtils;

import com.alibaba.wxlib.log.BaseLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

abstract class AbstractSocketRequest<T> {
	protected static final String TAG = "AbstractSocketRequest";

	protected String host;

	protected int port;
	
	protected static byte[] CRLF = { (byte) 13, (byte) 10 };
	
	private static final byte CR = 13;
	private static final byte LF = 10;

	public T sendRequest() {
		Socket socket = null;
		OutputStream out = null;
		InputStream input = null;
		byte[] content = null;
		T res = null;
		try {
			socket = new Socket();
			// Connecting waits at most 1 second; after that, each read waits at most 2 seconds for
			// data.
			socket.connect(new InetSocketAddress(this.host, this.port), 1000);
			socket.setSoTimeout(2000);

			out = socket.getOutputStream();
			if (!TextUtils.isEmpty(cmd)) {
				out.write(cmd.getBytes());
			}
			// Two CRLFs follow the command, so the peer sees cmd followed by an empty line; with
			// no cmd, only the two line breaks are sent.
			out.write(CRLF);
			out.write(CRLF);
			out.flush();
			
			input = socket.getInputStream();

			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;

				// Reads until the peer closes the stream. If the peer stays silent for 2 seconds,
				// the read throws SocketTimeoutException and the inner catch logs it. content then
				// stays null and the method returns null, even if some bytes had already arrived.
				while ((len = input.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				content = bos.toByteArray();

				// parseContent runs only for a non-empty reply; an empty reply returns null.
				if (content != null && content.length > 0) {
					res = this.parseContent(content);
				}
			} catch (Exception e) {
				BaseLog.e(TAG, e.toString());
			}

		} catch (Exception e) {
			BaseLog.e(TAG, e.toString());
		} finally {
			// Close connections
			if (input != null)
				try {
					input.close();
				} catch (IOException ignore) {
				}
			if (out != null)
				try {
					out.close();
				} catch (IOException ignore) {
				}
			if (socket != null)
				try {
					socket.close();
				} catch (IOException ignore) {
				}
		}

		return res;
	}

	protected String  cmd;
	
	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	
	public String getCmd() {
		return cmd;
	}


	public void setCmd(String cmd) {
		this.cmd = cmd;
	}


	public abstract T parseContent(byte[] content);

	public boolean sendIPRequest() {
		Socket socket = null;
		OutputStream out = null;
		InputStream input = null;
		boolean res = false;
		try {
			socket = new Socket();
			// Success means only that a TCP connection opened within 2 seconds; nothing is sent
			// and the socket is closed at once.
			socket.connect(new InetSocketAddress(this.host, this.port), 2 * 1000);
			socket.setSoTimeout(2 * 1000);
			res = true;

		} catch (Exception e) {
			BaseLog.e(TAG, e.toString());
		} finally {
			// Close connections
			if (input != null)
				try {
					input.close();
				} catch (IOException ignore) {
				}
			if (out != null)
				try {
					out.close();
				} catch (IOException ignore) {
				}
			if (socket != null)
				try {
					socket.close();
				} catch (IOException ignore) {
				}
		}

		return res;
	}
}
