/*
 * Caps the bytes this pooled output stream will hold at limitLen when it is positive, shortening
 * or dropping writes that would pass the cap; a zero or negative limit means no cap.
 */
package com.taobao.volley.toolbox;

public class PoolingByteArrayOutputStreamExt extends PoolingByteArrayOutputStream {
    int limitLen = 0;

    public PoolingByteArrayOutputStreamExt(ByteArrayPool pool, int size, int limit) {
        super(pool, size);
        limitLen = limit;
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        if (limitLen > 0) {
            if (this.size() + len > limitLen) {
                // Keeps only the room left; e.g. with limit 10, size 8 and len 5, len becomes 2.
                len = limitLen - this.size();
                if (len <= 0) {
                    return;
                }
            }
        }
        super.write(buffer, offset, len);
    }

    @Override
    public synchronized void write(int oneByte) {
        if (limitLen > 0) {
            if (this.size() + 1 > limitLen) {
                return;
            }
        }
        super.write(oneByte);
    }
}
