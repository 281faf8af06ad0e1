/*
 * Collects small writes in an in-memory buffer and sends them to the file in one write, either
 * when the buffer fills or before any other file operation. Every read, seek, length, pointer or
 * size change flushes first, so each one sees the buffered bytes as already written.
 */
package com.alibaba.mobileim.filetransfer.utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * RandomAccessFile that gathers writes in a buffer of bufferSize bytes before they reach the file.
 */
public class BufferedRandomAccessFile extends RandomAccessFile {

    private final byte[] mBuffer;
    /**
     * Number of bytes at the start of mBuffer that are not yet in the file.
     */
    private int mCount;

    public BufferedRandomAccessFile(String name, String mode, int bufferSize) throws FileNotFoundException {
        super(name, mode);
        mBuffer = new byte[bufferSize];
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // A write at least as large as the buffer flushes what is pending and then goes straight
        // to the file. With bufferSize 0, every write takes this path.
        if (len >= mBuffer.length) {
            flush();
            super.write(b, off, len);
            return;
        }
        // If the data does not fit in the space left, the pending bytes go out first to keep the
        // order. For example, with a buffer of 8192 bytes holding 8000, a 500-byte write flushes
        // the 8000 and then buffers the 500.
        if (len > mBuffer.length - mCount) {
            flush();
        }
        System.arraycopy(b, off, mBuffer, mCount, len);
        mCount += len;
    }

    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(int b) throws IOException {
        // The single-byte write is not buffered, so pending bytes are flushed first to keep them
        // ahead of it in the file.
        flush();
        super.write(b);
    }

    @Override
    public int read() throws IOException {
        flush();
        return super.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
        flush();
        return super.read(b);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        flush();
        return super.read(b, off, len);
    }

    @Override
    public long getFilePointer() throws IOException {
        // The pending bytes are flushed so the pointer includes them.
        flush();
        return super.getFilePointer();
    }

    @Override
    public long length() throws IOException {
        flush();
        return super.length();
    }

    @Override
    public void seek(long pos) throws IOException {
        flush();
        super.seek(pos);
    }

    @Override
    public void setLength(long newLength) throws IOException {
        flush();
        super.setLength(newLength);
    }

    /**
     * Public so callers can push pending bytes to the file without closing it.
     */
    public void flush() throws IOException {
        if (mCount > 0) {
            super.write(mBuffer, 0, mCount);
            mCount = 0;
        }
    }

    @Override
    public void close() throws IOException {
        // Without this flush, bytes still in the buffer would be lost when the file closes.
        flush();
        super.close();
    }
}
