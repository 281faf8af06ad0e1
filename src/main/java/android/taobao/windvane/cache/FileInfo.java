package android.taobao.windvane.cache;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * One cached file: its name (the MD5 of its URL), type code, version and expiry, and where its
 * header line stands in the cache index.
 */
public class FileInfo {

	/**
	 * Versions are padded to this width, so that a header is rewritten in place.
	 */
	private static final int VERSION_WIDTH = 32;

	private String fileName;
	private String type;
	private String version;
	private long expireTime;
	private long pos;
	private boolean valid = true;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public long getPos() {
		return pos;
	}

	public void setPos(long pos) {
		this.pos = pos;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/**
	 * Not marked invalid and not expired.
	 */
	public boolean isValid() {
		return valid && expireTime > System.currentTimeMillis();
	}

	/**
	 * The header line as FileInfoParser reads it: expiry (13 digits, 0 once invalid), name, type
	 * and version, joined by '-'; null without a 32-character name.
	 */
	public byte[] composeFileInfoStr() {
		if (fileName == null || fileName.length() != 32) {
			return null;
		}
		String v = version == null ? "" : version;
		if (v.length() > VERSION_WIDTH) {
			v = v.substring(0, VERSION_WIDTH);
		}
		String t = type == null || type.length() != 2 ? "00" : type;
		String line = String.format(Locale.US, "%013d-%s-%s-%-" + VERSION_WIDTH + "s", valid ? expireTime : 0L, fileName, t, v);
		try {
			return line.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
