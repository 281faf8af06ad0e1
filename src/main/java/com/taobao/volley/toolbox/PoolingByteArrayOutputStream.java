package com.taobao.volley.toolbox;

import android.taobao.util.TaoLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A variation of {@link java.io.ByteArrayOutputStream} that uses a pool of byte[] buffers instead
 * of always allocating them fresh, saving on heap churn.
 */
public class PoolingByteArrayOutputStream extends ByteArrayOutputStream {
    /**
     * Buffer pool that output streams should use (dependency-injected).
     */
    private final ByteArrayPool mPool;

    /**
     * Default buffer size.
     */
    private static final int DEFAULT_SIZE = 256;

    public PoolingByteArrayOutputStream(ByteArrayPool pool) {
        this(pool, DEFAULT_SIZE);
    }

    public PoolingByteArrayOutputStream(ByteArrayPool pool, int size) {
        mPool = pool;
        TaoLog.Logv("pool", "@@@ array PoolingByteArrayOutputStream " + this.hashCode() + "init len:" + size);
        // Requests below 256 bytes are raised to 256, so a size of 16 still takes a 256-byte
        // buffer from the pool.
        buf = mPool.getBuf(Math.max(size, DEFAULT_SIZE));
    }

    @Override
    public void close() throws IOException {
        mPool.returnBuf(buf);
        // After close, buf is null and any further write fails in expand.
        buf = null;
        super.close();
    }

    @Override
    public void finalize() {
        mPool.returnBuf(buf);
    }

    /**
     * Ensures there is enough space in the buffer for the given number of additional bytes.
     */
    private void expand(int i) {
        /* Can the buffer handle @i more bytes, if not expand it */
        if (count + i <= buf.length) {
            return;
        }
        // Asks for twice the needed total so small writes do not copy every time; with count 300
        // and 10 more bytes, the pool is asked for 620.
        byte[] newbuf = mPool.getBuf((count + i) * 2);
        System.arraycopy(buf, 0, newbuf, 0, count);
        TaoLog.Logv("pool","@@@ array copy for stream" + this.hashCode() + "in expand len:" + newbuf.length );

        // The old buffer goes back to the pool only after its bytes are copied out.
        mPool.returnBuf(buf);
        buf = newbuf;
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        expand(len);
        super.write(buffer, offset, len);
    }

    @Override
    public synchronized void write(int oneByte) {
        expand(1);
        super.write(oneByte);
    }
}
