/*
 * Keeps the web cache's files in one folder, plus an index file with one header line per file.
 * init must run first: it loads the index into an access-ordered map. After that, write stores a
 * file's body, updates or appends its header line, and evicts least recently used entries until at
 * most capacity remain. getFileInfo lookups count as uses for that order. All public methods
 * synchronize on the cache.
 */
package android.taobao.windvane.cache;

import com.alibaba.mobileim.xblink.util.TaoLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The files of the web cache in one folder, with an index file of one header line per file (see
 * FileInfoParser). It holds at most capacity files; the least recently used goes first.
 */
public class FileCache {

	private static final String TAG = "FileCache";
	private static final String INDEX_FILE = "wvcache.index";

	private final String dirPath;
	private final int capacity;
	private final boolean isInner;
	/**
	 * The third argument true orders the map by access, so iteration starts at the least recently
	 * used entry.
	 */
	private final LinkedHashMap<String, FileInfo> infos = new LinkedHashMap<String, FileInfo>(16, 0.75f, true);

	public FileCache(String dirPath, int capacity, boolean isInner) {
		this.dirPath = dirPath;
		this.capacity = capacity;
		this.isInner = isInner;
	}

	/**
	 * Reads the index; entries marked invalid or expired are left out.
	 */
	public synchronized void init() {
		new File(dirPath).mkdirs();
		File index = new File(dirPath, INDEX_FILE);
		if (!index.exists()) {
			return;
		}
		try {
			RandomAccessFile raf = new RandomAccessFile(index, "r");
			try {
				byte[] all = new byte[(int) raf.length()];
				raf.readFully(all);
				int start = 0;
				// Only lines ending in '\n' are parsed, so a last line without one is ignored.
				// Each entry's pos is the byte offset where its line starts.
				for (int i = 0; i < all.length; i++) {
					if (all[i] == '\n') {
						FileInfo info = FileInfoParser.getFileInfo(all, start, i - start);
						if (info != null) {
							info.setPos(start);
							// An entry whose file is gone from the folder is not loaded, even when
							// its header is still valid.
							if (info.isValid() && new File(dirPath, info.getFileName()).exists()) {
								infos.put(info.getFileName(), info);
							}
						}
						start = i + 1;
					}
				}
			} finally {
				raf.close();
			}
		} catch (IOException e) {
			TaoLog.e(TAG, "init: read index failed, " + e.getMessage());
		}
	}

	public String getDirPath() {
		return dirPath;
	}

	public boolean isInner() {
		return isInner;
	}

	public synchronized FileInfo getFileInfo(String fileName) {
		return infos.get(fileName);
	}

	/**
	 * Writes data as the file of info and records info in the index.
	 */
	public synchronized boolean write(FileInfo info, ByteBuffer data) {
		try {
			RandomAccessFile file = new RandomAccessFile(new File(dirPath, info.getFileName()), "rw");
			try {
				// Truncating first means a shorter new body leaves none of the old file's bytes
				// behind.
				file.setLength(0);
				file.getChannel().write(data);
			} finally {
				file.close();
			}
			RandomAccessFile index = new RandomAccessFile(new File(dirPath, INDEX_FILE), "rw");
			try {
				FileChannel channel = index.getChannel();
				FileInfo old = infos.get(info.getFileName());
				// A name already in the map keeps its old index position, so its header line is
				// rewritten in place. A new name is passed to the parser with mode 4.
				if (old != null) {
					info.setPos(old.getPos());
					FileInfoParser.updateFileInfo(2, info, channel);
				} else {
					FileInfoParser.updateFileInfo(4, info, channel);
				}
				infos.put(info.getFileName(), info);
				// For example, with capacity 2, entries a then b, and no reads since: writing c
				// evicts a, deletes its file and passes a's header with mode 3.
				while (infos.size() > capacity) {
					Iterator<Map.Entry<String, FileInfo>> eldest = infos.entrySet().iterator();
					FileInfo gone = eldest.next().getValue();
					eldest.remove();
					new File(dirPath, gone.getFileName()).delete();
					FileInfoParser.updateFileInfo(3, gone, channel);
				}
			} finally {
				index.close();
			}
			return true;
		} catch (IOException e) {
			TaoLog.e(TAG, "write failed: " + info.getFileName() + ", " + e.getMessage());
			return false;
		}
	}

	/**
	 * Deletes every cached file and the index.
	 */
	public synchronized void clear() {
		// This deletes every entry that listFiles returns, including the index file itself.
		File[] files = new File(dirPath).listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		infos.clear();
	}
}
