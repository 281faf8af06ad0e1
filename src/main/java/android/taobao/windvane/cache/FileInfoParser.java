/*
 * Reads and writes the one-line header at the start of each stored cache record. The header has
 * fixed-width fields separated by '-': a 13-digit expire time, a 32-character file name, a
 * 2-character type code and a free-length version. getFileInfo decodes a header from raw bytes;
 * updateFileInfo applies an operation code to a FileInfo and then rewrites its header into the
 * FileChannel at the record's position through refreshFileInfo. A static table maps type codes to
 * MIME types in both directions.
 */
package android.taobao.windvane.cache;

import com.alibaba.mobileim.xblink.util.TaoLog;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

/**
 * 保存的cache文件，第一行为文件信息，对文件信息的处理操作，在这个类实现
 * 
 */
public class FileInfoParser {

    /**
     * The version field starts at index 50, so a parsable header must be longer than this.
     */
    public static final int FILE_INFO_MIN_LEN = 50;

    /**
     * 1000 * 60 * 10 = 600,000 ms, used when a record is stored with no expire time.
     */
    private static final long MIN_EXPIRE_TIME = 1000 * 60 * 10; // 过期时间最低10分钟

    private static Map<String, String> mimeTypes = new HashMap<String, String>();

    static {
        mimeTypes.put("01", "application/x-javascript");
        mimeTypes.put("02", "text/css");
        mimeTypes.put("03", "image/jpeg");
        mimeTypes.put("04", "image/png");
        mimeTypes.put("05", "image/webp");
        mimeTypes.put("06", "image/gif");
        mimeTypes.put("10", "text/html");
    }

    /**
     * 从字节数组获取文件属性
     */
    public static FileInfo getFileInfo(byte[] buf, int start, int end) {
        FileInfo fileInfo = null;
        try {
            // UTF-8 is always supported, so the catch only satisfies the checked exception.
            fileInfo = getFileInfo(new String(buf, start, end, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return fileInfo;
    }

    /**
     * 从字串获取文件属性
     */
    private static FileInfo getFileInfo(String firstLineStr) {
        FileInfo fileInfo = null;

        // Only the separators at 13 and 46 are checked. For example, "1234567890123-" followed by
        // a 32-character name and "-02-3" is 51 characters long and parses to expire
        // 1234567890123, type "02" and version "3"; anything shorter or misaligned yields null.
        if (firstLineStr.length() > FileInfoParser.FILE_INFO_MIN_LEN && firstLineStr.charAt(13) == '-' &&
                firstLineStr.charAt(46) == '-') {
            fileInfo = new FileInfo();

            long expireTime = 0l;
            try {
                // A non-numeric expire field rejects the whole header with null.
                expireTime = Long.parseLong(firstLineStr.substring(0, 13));
                fileInfo.setExpireTime(expireTime);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return null;
            }
            // 0-12: expire time
            // 13: -
            // 14-45: file name /32
            // 46: -
            // 47-48: file type /2
            // 49: -
            // 50-: version
            fileInfo.setFileName(firstLineStr.substring(14, 46));
            fileInfo.setType(firstLineStr.substring(47, 49));
            String version = firstLineStr.substring(50);
            // Trimming drops the trailing newline and padding that the raw line may carry.
            fileInfo.setVersion(version.trim());
        }

        return fileInfo;
    }

    /**
     * 设置文件属性
     * 
     * @param type 操作类型
     * @param fileInfo 文件属性
     */
    public static FileInfo updateFileInfo(int type, FileInfo fileInfo, FileChannel fChannel) {
        if (TaoLog.getLogStatus()) {
            TaoLog.d("FileInfoParser", "updateFileInfo filename:" +
                    fileInfo.getFileName() + "operation:" + type);
        }
        // Code 1 rewrites the header as is, 2 adds a default expiry and rewrites, 3 marks the
        // record invalid and rewrites, and 4 adds a default expiry and moves the record to the
        // current end of the channel before writing; any other code writes nothing.
        switch (type) {
            case 1:
                refreshFileInfo(fileInfo, fChannel);
                break;
            case 2:
                // 存储，未指定过期时间，则默认10分钟
                long curTime = System.currentTimeMillis();
                if (fileInfo.getExpireTime() == 0) {
                    // For example, a curTime of 1,000,000 gives an expire time of 1,600,000.
                    fileInfo.setExpireTime(curTime + MIN_EXPIRE_TIME);
                }
                refreshFileInfo(fileInfo, fChannel);
                break;
            case 3:
                fileInfo.setValid(false);
                refreshFileInfo(fileInfo, fChannel);
                break;
            case 4:
                long toNow = System.currentTimeMillis();
                if (fileInfo.getExpireTime() == 0) {
                    fileInfo.setExpireTime(toNow + MIN_EXPIRE_TIME);
                }

                try {
                    // Using the channel size as the position appends the new record; if the size
                    // cannot be read, the old position is kept and the header is still written
                    // there.
                    fileInfo.setPos(fChannel.size());
                } catch (IOException e) {
                    TaoLog.e("FileInfoParser", "updateFileInfo setPos error:" + fileInfo.getFileName() + ". fChannel.size():" + e.getMessage());
                }
                refreshFileInfo(fileInfo, fChannel);
                break;
        }

        return fileInfo;
    }

    /**
     * 更新文件属性
     * 
     * @param fileInfo 文件属性
     */
    private static void refreshFileInfo(FileInfo fileInfo, FileChannel fc) {
        long time = System.currentTimeMillis();

        // A null composition writes nothing and leaves the file untouched.
        byte[] bArray = fileInfo.composeFileInfoStr();
        if (bArray != null) {
            ByteBuffer bb = ByteBuffer.allocate(bArray.length + 1);
            bb.put(bArray);
            // The trailing newline ends the header so the parser can split off the first line; the
            // buffer is then rewound to 0 so the write sends all of it.
            bb.put((byte)'\n');

            ((Buffer) bb).position(0);

            try {
                // A positional write leaves the channel's own position unchanged; write errors are
                // logged and not rethrown.
                fc.write(bb, fileInfo.getPos());
            } catch (IOException e) {
                TaoLog.e("FileInfoParser", "refreshFileInfo: write error. " + e.getMessage());
            }
            
            if (TaoLog.getLogStatus()) {
                TaoLog.d("FileInfoParser", "refreshFileInfo time cost:" +
                        (System.currentTimeMillis() - time));
            }
        }
    }

    public static String getMIMEType(String type) {
        String mimeType = mimeTypes.get(type);
        // Unknown codes map to an empty string rather than null.
        return TextUtils.isEmpty(mimeType) ? "" : mimeType;
    }

    public static String getTypeCode(String mimeType) {
        // A linear reverse lookup; every value is distinct, so at most one key matches, and an
        // unknown MIME type yields "00".
        for (Map.Entry<String, String> e : mimeTypes.entrySet()) {
            if (e.getValue().equals(mimeType)) {
                return e.getKey();
            }
        }

        return "00";
    }
}
