// Stand-in for the Taobao fork of Volley's byte[] pool: keeps returned buffers, up to a total
// size, and hands out the smallest one that is large enough.
package com.taobao.volley.toolbox;

import java.util.ArrayList;
import java.util.List;

public class ByteArrayPool {
    private final List<byte[]> mBuffers = new ArrayList<byte[]>();
    private final int mSizeLimit;
    private int mCurrentSize = 0;

    public ByteArrayPool(int sizeLimit) {
        mSizeLimit = sizeLimit;
    }

    public synchronized byte[] getBuf(int len) {
        byte[] best = null;
        for (byte[] buf : mBuffers) {
            if (buf.length >= len && (best == null || buf.length < best.length)) {
                best = buf;
            }
        }
        if (best == null) {
            return new byte[len];
        }
        mBuffers.remove(best);
        mCurrentSize -= best.length;
        return best;
    }

    public synchronized void returnBuf(byte[] buf) {
        if (buf == null || buf.length > mSizeLimit) {
            return;
        }
        mBuffers.add(buf);
        mCurrentSize += buf.length;
        while (mCurrentSize > mSizeLimit) {
            mCurrentSize -= mBuffers.remove(0).length;
        }
    }
}
