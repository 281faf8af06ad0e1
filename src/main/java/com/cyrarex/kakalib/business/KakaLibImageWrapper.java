/*
 * Holds one image for decoding in one of two shapes. A preview frame carries bytes, width, height
 * and format. A picture file carries only its name, with data null and the numbers 0.
 * KakaLibAbsDecodeFlow.decode tells the two apart by whether getFileName is non-null.
 */
package com.cyrarex.kakalib.business;

/**
 * An image to decode: a camera preview frame (its bytes, size and ImageFormat) or a picture file.
 */
public class KakaLibImageWrapper {

    private final byte[] data;
    private final int width;
    private final int height;
    private final int format;
    /**
     * Null exactly for preview frames; it decides which MaAnalyzer path decode takes.
     */
    private final String fileName;

    public KakaLibImageWrapper(byte[] data, int width, int height, int format) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.format = format;
        this.fileName = null;
    }

    public KakaLibImageWrapper(String fileName) {
        this.data = null;
        this.width = 0;
        this.height = 0;
        this.format = 0;
        this.fileName = fileName;
    }

    /**
     * The array is kept as it was given, not copied.
     */
    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFormat() {
        return format;
    }

    public String getFileName() {
        return fileName;
    }
}
