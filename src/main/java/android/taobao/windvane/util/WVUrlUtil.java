package android.taobao.windvane.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Kinds of the URLs that pages load, told by the path's extension.
 */
public class WVUrlUtil {

	/**
	 * An http or https URL.
	 */
	public static boolean isCommonUrl(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	public static boolean isRes(String url) {
		String ext = extension(url);
		return "js".equals(ext) || "css".equals(ext);
	}

	public static boolean isImg(String url) {
		String ext = extension(url);
		return "png".equals(ext) || "jpg".equals(ext) || "jpeg".equals(ext) || "gif".equals(ext) || "webp".equals(ext);
	}

	public static boolean isHtml(String url) {
		String ext = extension(url);
		return "html".equals(ext) || "htm".equals(ext);
	}

	/**
	 * The MIME type of the URL's extension, "" when unknown.
	 */
	public static String getMimeType(String url) {
		String ext = extension(url);
		if ("js".equals(ext)) {
			return "application/x-javascript";
		} else if ("css".equals(ext)) {
			return "text/css";
		} else if ("jpg".equals(ext) || "jpeg".equals(ext)) {
			return "image/jpeg";
		} else if ("png".equals(ext) || "webp".equals(ext) || "gif".equals(ext)) {
			return "image/" + ext;
		} else if (isHtml(url)) {
			return "text/html";
		}
		return "";
	}

	/**
	 * The MIME type of a Content-Type header, without its parameters: "text/html; charset=utf-8"
	 * gives "text/html".
	 */
	public static String parseMimeType(String contentType) {
		if (TextUtils.isEmpty(contentType)) {
			return "";
		}
		int semicolon = contentType.indexOf(';');
		return (semicolon < 0 ? contentType : contentType.substring(0, semicolon)).trim().toLowerCase(Locale.US);
	}

	private static String extension(String url) {
		if (url == null) {
			return "";
		}
		String path = Uri.parse(url).getPath();
		if (path == null) {
			return "";
		}
		int dot = path.lastIndexOf('.');
		return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
	}
}
