/*
 * Runs one update check on its own thread. requestUpdate sends a GET built from the client
 * version, the app id and the app's build numbers. parseVersionInfo reads the XML reply into the
 * public fields and the three flags. run then turns those flags into one status code and posts it
 * through UpdateStatusListenerMgr with the given Handler. The flags mean something only after
 * requestUpdate returns, so run reads them straight after calling it: 4 for no usable connection,
 * 1 for a reply that could not be read, 3 for an update with its UpdateInfo, and 2 for no update.
 */
package com.alibaba.mobileim.util;

import android.os.Handler;
import android.util.Xml;

import com.alibaba.mobileim.listener.UpdateStatusListener.UpdateInfo;
import com.alibaba.mobileim.listener.UpdateStatusListener.UpdateStatusListenerMgr;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * 应用升级帮助类
 * 
 */
public class UpdateHelper  extends Thread {
	public static final String  UPDATE_URL_FORMAT = "https://update.example/wc_update.htm?cv=%s&app=%s&ap=%s";
    public static final String APK_NAME_FORMAT="apk%s.%s.%s";
    public static final String CLIENT_VERSION = "1.2.4";
    public static final String APP_ID = "YOUR_APP_ID";

    public static final String TAG_NEW_VERSION = "new-version";
    public static final String TAG_UPDATE_URL = "update-url";
    public static final String TAG_DESC = "desc";
    public static final String TAG_DESC_LINK = "desc-link";

    /**
     * Filled from the child elements of the reply; each stays null if its element is absent.
     */
    public String newVersion = null;
    public String updateUrl = null;
    public String desc = null;
    public String descLink = null;
    /**
     * 这个标志位明确升级的网络是没有问题的，与没有检查到更新版本的情况区分开来。
     */
    private boolean connected = false;
    private static final String TAG_VERSION_INFO = "versioninfo";
    /**
     * 升级信息是否解析成功。
     */
    private boolean hasVersionInfo = false;
    /**
     * 解析是否有升级内容的主要标志，返回true表示有升级内容。
     */
    private boolean hasUpdate = false;
    
    
    String source = null;
	Handler handler = null;

	public UpdateHelper(String source, Handler handler) {
		super("Update");
		this.source = source;
		this.handler = handler;
	}

    /**
     * Reads the root with nextTag, then treats each child as a start tag, its text and an end tag,
     * until the root's end tag stops the loop. Any exception while walking clears hasVersionInfo.
     * run checks that flag before hasUpdate, so a reply that breaks halfway reports status 1 even
     * if updateUrl was already read.
     */
    private void parseVersionInfo(InputStream input) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(input, null);
        } catch (XmlPullParserException e) {
            hasVersionInfo = false;
        }
        try {
            int next;
            next = parser.getEventType();
            next = parser.nextTag();
            String name = parser.getName();
            // 根节点名称不作校验
            if (TAG_VERSION_INFO.equals(TAG_VERSION_INFO)) {
                hasVersionInfo = true;
            }
            next = parser.nextTag();
            if (next == XmlPullParser.END_TAG) {
                // 空的versioninfo节点，视为没有升级内容。
                hasUpdate = false;
                return;
            }
            if (!hasVersionInfo) {
                return;
            }

            while (next == XmlPullParser.START_TAG) {
                name = parser.getName();
                if (TAG_NEW_VERSION.equals(name)) {
                    // Steps from the start tag to its text event, so getText returns the element's
                    // content.
                    parser.next();
                    newVersion = parser.getText();
                } else if (TAG_UPDATE_URL.equals(name)) {
                    parser.next();
                    updateUrl = parser.getText();
                } else if (TAG_DESC.equals(name)) {
                    parser.next();
                    desc = parser.getText();
                } else if (TAG_DESC_LINK.equals(name)) {
                    parser.next();
                    descLink = parser.getText();
                }
                // The first nextTag moves to this child's end tag. The second lands on the next
                // child's start tag, or on the root's end tag, which ends the loop.
                parser.nextTag();
                next = parser.nextTag();
            }

        } catch (Exception e) {
            hasVersionInfo =  false;
        }

        // An update is reported only when a non-empty update-url was read; new-version alone does
        // not count.
        if (updateUrl != null && updateUrl.length() > 0) {
            hasUpdate = true;
        }
    }

		
		public void requestUpdate() {
			// The ap parameter comes from APK_NAME_FORMAT; for example major 3, minor 1, build 20
			// gives "apk3.1.20".
			String url = String.format(UPDATE_URL_FORMAT, CLIENT_VERSION, APP_ID,String.format(APK_NAME_FORMAT,ALiConfig.versionMajor,ALiConfig.versionMinor,ALiConfig.versionBuild));
			final int MAX_RETRIES = 3;
			int retires = 0;
			HttpURLConnection urlConnection = null;
			InputStream stream = null;
			int status = -1;
			try {
				// 响应码无效时重新连接
				while (status == -1) {
					URL urlObject = new URL(url);
					// Drops the previous attempt's connection before opening a new one.
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
					urlConnection = (HttpURLConnection) urlObject.openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.setRequestProperty("Content-Type", "//text plain");
					urlConnection.setRequestProperty("Connection", "close");
					urlConnection.setConnectTimeout(5 * 1000);
					status = urlConnection.getResponseCode();
					if (++retires > MAX_RETRIES) {
						break;
					}
				}// end while
				if (status == HttpURLConnection.HTTP_OK) {
					stream = urlConnection.getInputStream();
					// Set before parsing, so a reply that was reached but fails to parse ends as
					// status 1 rather than 4.
					connected = true;
					parseVersionInfo(stream);
				}
			} catch (IOException e) {
				// Any IOException, including the five-second connect timeout, is reported as no
				// connection.
				connected = false;
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (Exception e) {
						 AliLog.log("Update", e.toString());
					}
				}
				if (urlConnection != null) {
					try {
						urlConnection.disconnect();
					} catch (Exception e) {
						 AliLog.log("Update", e.toString());
					}
				}
			}
		}
	
		
		public void run() {
			requestUpdate();
            if (!connected) { //没有网络连接。
                UpdateStatusListenerMgr.notifyStatus(handler, 4 , null);
            } else if(!hasVersionInfo){ //返回的信息不正确。
                UpdateStatusListenerMgr.notifyStatus(handler, 1 , null);
            } else if (hasUpdate) { //通知用户更新。
                UpdateStatusListenerMgr.notifyStatus(handler, 3 , new UpdateInfo(newVersion, updateUrl, desc, descLink));
            } else { //已经是最新版本。
                UpdateStatusListenerMgr.notifyStatus(handler, 2 , null);
            }
		}
		
		

}
