package android.taobao.windvane.cache;

import java.io.InputStream;

/**
 * A cached file ready to answer a page's request: its MIME type, path and open stream.
 */
public class WrapFileInfo extends FileInfo {

	private String mimeType;
	private String absolutePath;
	private InputStream fileStream;

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	public InputStream getFileStream() {
		return fileStream;
	}

	public void setFileStream(InputStream fileStream) {
		this.fileStream = fileStream;
	}
}
