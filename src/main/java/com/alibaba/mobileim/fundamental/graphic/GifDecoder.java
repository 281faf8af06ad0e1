/*
 * Decodes a whole GIF stream into bitmaps, each as large as the full canvas. read resets the frame
 * list and then parses the header and the block sequence. A graphic control extension sets the
 * disposal, transparency and delay for the next image. Each image is LZW-decoded into pixels and
 * then drawn by setPixels onto a copy of the earlier frame, as the previous frame's disposal
 * requires. Any read problem sets the status field and returns 0 instead of throwing, and the
 * loops stop once status is no longer STATUS_OK.
 */
package com.alibaba.mobileim.fundamental.graphic;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a GIF (87a/89a) into its frames, each drawn over the ones before it as the GIF's
 * disposal methods say.
 */
public class GifDecoder {

    /**
     * Values that read returns.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OPEN_ERROR = 2;

    /**
     * GIF codes are at most 12 bits, so the LZW tables hold 4096 entries.
     */
    private static final int MAX_STACK_SIZE = 4096;

    private InputStream in;
    private int status;
    private int width;
    private int height;
    private boolean gctFlag;
    private int gctSize;
    private int[] gct;
    private int[] act;
    private int bgIndex;
    private int bgColor;
    private int lastBgColor;
    private boolean interlace;
    /**
     * Position and size of the current image within the canvas.
     */
    private int ix, iy, iw, ih;
    /**
     * Rectangle of the previous image, which disposal method 2 clears.
     */
    private int lrx, lry, lrw, lrh;
    private Bitmap image;
    private Bitmap lastImage;
    /**
     * Big enough for the largest data sub-block, whose size byte can be at most 255.
     */
    private final byte[] block = new byte[256];
    private int blockSize;
    private int dispose;
    private int lastDispose;
    private boolean transparency;
    private int delay;
    private int transIndex;
    /**
     * LZW dictionary: each code is its prefix code followed by one suffix byte. pixelStack
     * collects the expanded bytes in reverse order.
     */
    private short[] prefix;
    private byte[] suffix;
    private byte[] pixelStack;
    private byte[] pixels;
    private List<GifFrame> frames = new ArrayList<GifFrame>();

    public List<GifFrame> getFrames() {
        return frames;
    }

    public int getFrameCount() {
        return frames.size();
    }

    /**
     * Reads the whole GIF and closes the stream; returns STATUS_OK or an error status.
     */
    public int read(InputStream is) {
        status = STATUS_OK;
        // Frames and the global color table are reset so that an earlier call leaves nothing
        // behind in them.
        frames = new ArrayList<GifFrame>();
        gct = null;
        if (is == null) {
            status = STATUS_OPEN_ERROR;
            return status;
        }
        in = is instanceof BufferedInputStream ? is : new BufferedInputStream(is);
        try {
            readHeader();
            if (!err()) {
                readContents();
                // A valid header with no image in it still counts as a format error.
                if (frames.isEmpty()) {
                    status = STATUS_FORMAT_ERROR;
                }
            }
        } finally {
            try {
                // The caller's stream is closed whatever the outcome.
                is.close();
            } catch (IOException e) {
                // nothing left to read
            }
        }
        return status;
    }

    private boolean err() {
        return status != STATUS_OK;
    }

    private int read() {
        try {
            // At end of stream this returns -1. In readContents, -1 falls into the default case
            // and ends parsing with a format error.
            return in.read();
        } catch (IOException e) {
            status = STATUS_FORMAT_ERROR;
            return 0;
        }
    }

    private int readShort() {
        // Little-endian: the bytes 0x40 and 0x01 give 0x0140 = 320.
        return read() | (read() << 8);
    }

    /**
     * Reads one sub-block: a size byte, then that many bytes into block. A size of 0 is the
     * terminator. A short read sets a format error and returns the count actually read.
     */
    private int readBlock() {
        blockSize = read();
        int n = 0;
        if (blockSize > 0) {
            try {
                while (n < blockSize) {
                    int count = in.read(block, n, blockSize - n);
                    if (count == -1) {
                        break;
                    }
                    n += count;
                }
            } catch (IOException e) {
                // handled below
            }
            if (n < blockSize) {
                status = STATUS_FORMAT_ERROR;
            }
        }
        return n;
    }

    private int[] readColorTable(int ncolors) {
        int nbytes = 3 * ncolors;
        byte[] c = new byte[nbytes];
        int n = 0;
        try {
            while (n < nbytes) {
                int count = in.read(c, n, nbytes - n);
                if (count == -1) {
                    break;
                }
                n += count;
            }
        } catch (IOException e) {
            // handled below
        }
        if (n < nbytes) {
            status = STATUS_FORMAT_ERROR;
            return null;
        }
        // The table always has 256 entries, so any 8-bit pixel index is in range. Entries past
        // ncolors stay 0 and are drawn as transparent.
        int[] tab = new int[256];
        for (int i = 0, j = 0; i < ncolors; i++) {
            int r = c[j++] & 0xff;
            int g = c[j++] & 0xff;
            int b = c[j++] & 0xff;
            // The alpha is forced opaque so that only an entry set to 0 on purpose counts as
            // transparent. For example, the bytes 12 34 56 become 0xff123456.
            tab[i] = 0xff000000 | (r << 16) | (g << 8) | b;
        }
        return tab;
    }

    private void readHeader() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            id.append((char) read());
        }
        // Only the "GIF" prefix is checked, so any version string after it is accepted.
        if (!id.toString().startsWith("GIF")) {
            status = STATUS_FORMAT_ERROR;
            return;
        }
        width = readShort();
        height = readShort();
        int packed = read();
        gctFlag = (packed & 0x80) != 0;
        // The low three bits n give 2 << n colors: 7 gives 256 and 0 gives 2.
        gctSize = 2 << (packed & 7);
        bgIndex = read();
        read(); // pixel aspect ratio
        if (gctFlag && !err()) {
            gct = readColorTable(gctSize);
            bgColor = gct == null ? 0 : gct[bgIndex];
        }
    }

    private void readContents() {
        boolean done = false;
        while (!(done || err())) {
            int code = read();
            // 0x2C starts an image and 0x21 an extension, where only the graphic control extension
            // (0xF9) is parsed and all others are skipped. 0x3B is the trailer that ends the loop,
            // a stray 0x00 is passed over, and any other byte is a format error.
            switch (code) {
                case 0x2C:
                    readImage();
                    break;
                case 0x21:
                    code = read();
                    if (code == 0xf9) {
                        readGraphicControlExt();
                    } else {
                        skip();
                    }
                    break;
                case 0x3b:
                    done = true;
                    break;
                case 0x00:
                    break;
                default:
                    status = STATUS_FORMAT_ERROR;
            }
        }
    }

    private void readGraphicControlExt() {
        read(); // block size
        int packed = read();
        // Bits 2 to 4 hold the disposal method. An unspecified value of 0 is treated as 1, so the
        // next frame is drawn over this one.
        dispose = (packed & 0x1c) >> 2;
        if (dispose == 0) {
            dispose = 1;
        }
        transparency = (packed & 1) != 0;
        // The delay is stored in hundredths of a second, so a value of 10 becomes 100 ms.
        delay = readShort() * 10;
        transIndex = read();
        read(); // block terminator
    }

    private void readImage() {
        ix = readShort();
        iy = readShort();
        iw = readShort();
        ih = readShort();
        int packed = read();
        boolean lctFlag = (packed & 0x80) != 0;
        int lctSize = 2 << (packed & 7);
        interlace = (packed & 0x40) != 0;
        // A local color table applies to this image only. Without one, act is the gct array
        // itself.
        act = lctFlag ? readColorTable(lctSize) : gct;
        // With a local table, or when the background index is also the transparent index, the
        // background counts as transparent (0).
        if (lctFlag) {
            bgColor = 0;
        } else if (bgIndex == transIndex) {
            bgColor = 0;
        }
        int save = 0;
        // The transparent entry is set to 0 for this image so setPixels leaves those pixels alone.
        // When act is gct, this changes the shared table, which is why the entry is restored after
        // the frame.
        if (transparency && act != null) {
            save = act[transIndex];
            act[transIndex] = 0;
        }
        if (act == null) {
            status = STATUS_FORMAT_ERROR;
        }
        if (err()) {
            return;
        }
        decodeImageData();
        // Skips the sub-blocks left after the LZW data, up to the terminator.
        skip();
        if (err()) {
            return;
        }
        image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        setPixels();
        frames.add(new GifFrame(image, delay));
        if (transparency) {
            act[transIndex] = save;
        }
        // This frame's disposal, rectangle, bitmap and background are remembered so that setPixels
        // can apply them to the next frame.
        lastDispose = dispose;
        lrx = ix;
        lry = iy;
        lrw = iw;
        lrh = ih;
        lastImage = image;
        lastBgColor = bgColor;
        // Transparency and delay are cleared so that an image without its own control extension
        // gets neither.
        transparency = false;
        delay = 0;
    }

    /**
     * Builds the full canvas for the current image. When the previous disposal is 1 it starts from
     * the previous frame, when it is 2 it starts from that frame with its rectangle cleared, and
     * when it is 3 it starts from the frame before that one. With disposal 0, or no earlier frame,
     * it starts from a blank canvas.
     */
    private void setPixels() {
        int[] dest = new int[width * height];
        if (lastDispose > 0) {
            if (lastDispose == 3) {
                // The current image is not yet in frames, so size()-1 is the previous frame and
                // size()-2 is the one before it.
                int n = frames.size() - 2;
                lastImage = n >= 0 ? frames.get(n).getImage() : null;
            }
            if (lastImage != null) {
                lastImage.getPixels(dest, 0, width, 0, 0, width, height);
                if (lastDispose == 2) {
                    // The cleared area becomes fully transparent when the current image uses
                    // transparency, and the previous background color otherwise.
                    int c = transparency ? 0 : lastBgColor;
                    for (int i = 0; i < lrh; i++) {
                        int n1 = (lry + i) * width + lrx;
                        int n2 = n1 + lrw;
                        // Rows and columns outside the canvas are skipped so that an oversized
                        // rectangle cannot go out of bounds.
                        for (int k = n1; k < n2 && k < dest.length; k++) {
                            if (k >= 0) {
                                dest[k] = c;
                            }
                        }
                    }
                }
            }
        }
        int pass = 1;
        int inc = 8;
        int iline = 0;
        for (int i = 0; i < ih; i++) {
            int line = i;
            if (interlace) {
                if (iline >= ih) {
                    pass++;
                    switch (pass) {
                        case 2:
                            iline = 4;
                            break;
                        case 3:
                            iline = 2;
                            inc = 4;
                            break;
                        case 4:
                            iline = 1;
                            inc = 2;
                            break;
                    }
                }
                line = iline;
                iline += inc;
            }
            line += iy;
            // Rows below the canvas are dropped, and dlim cuts each row off at the canvas's right
            // edge.
            if (line < height) {
                int k = line * width;
                int dx = k + ix;
                int dlim = Math.min(dx + iw, k + width);
                // Source rows stay in decode order. Only the destination line moves when the image
                // is interlaced.
                int sx = i * iw;
                while (dx < dlim) {
                    int c = act[pixels[sx++] & 0xff];
                    // A color of 0 is transparent, so the pixel underneath is kept.
                    if (c != 0) {
                        dest[dx] = c;
                    }
                    dx++;
                }
            }
        }
        image.setPixels(dest, 0, width, 0, 0, width, height);
    }

    /**
     * LZW-decodes iw*ih color indices into pixels. For example, a minimum code size of 8 gives
     * clear = 256, end = 257, the first free code 258 and a starting code size of 9 bits.
     */
    private void decodeImageData() {
        int npix = iw * ih;
        // The pixel buffer is only ever grown, and a larger one is reused for smaller images.
        if (pixels == null || pixels.length < npix) {
            pixels = new byte[npix];
        }
        if (prefix == null) {
            prefix = new short[MAX_STACK_SIZE];
            suffix = new byte[MAX_STACK_SIZE];
            pixelStack = new byte[MAX_STACK_SIZE + 1];
        }
        int dataSize = read();
        int clear = 1 << dataSize;
        int endOfInformation = clear + 1;
        int available = clear + 2;
        int oldCode = -1;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        for (int code = 0; code < clear; code++) {
            prefix[code] = 0;
            suffix[code] = (byte) code;
        }
        int datum = 0, bits = 0, count = 0, first = 0, top = 0, pi = 0, bi = 0;
        for (int i = 0; i < npix; ) {
            if (top == 0) {
                // Codes are packed least significant bit first across sub-blocks, so bytes are
                // added above the bits already held in datum until a full code is there.
                if (bits < codeSize) {
                    if (count == 0) {
                        count = readBlock();
                        // When the data runs out, decoding stops and the remaining pixels are set
                        // to 0 below.
                        if (count <= 0) {
                            break;
                        }
                        bi = 0;
                    }
                    datum += (block[bi] & 0xff) << bits;
                    bits += 8;
                    bi++;
                    count--;
                    continue;
                }
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                // A code beyond the next free entry cannot be decoded, so it ends decoding just as
                // the end code does.
                if (code > available || code == endOfInformation) {
                    break;
                }
                // A clear code resets the code size and the dictionary to their starting state.
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                // The first code after a reset is always a single byte and is output directly.
                if (oldCode == -1) {
                    pixelStack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                // Handles a code that is not in the table yet: its expansion is the previous
                // string plus that string's first byte.
                if (code == available) {
                    pixelStack[top++] = (byte) first;
                    code = oldCode;
                }
                // Follows the prefix chain down to a single byte, pushing suffixes in reverse
                // order.
                while (code > clear) {
                    pixelStack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                // Once the dictionary is full, decoding stops.
                if (available >= MAX_STACK_SIZE) {
                    break;
                }
                pixelStack[top++] = (byte) first;
                prefix[available] = (short) oldCode;
                suffix[available] = (byte) first;
                available++;
                // The code width grows when the next free code reaches a power of two. With
                // codeSize 9, available reaching 512 gives 512 & 511 = 0, so the size becomes 10
                // and the mask 511 + 512 = 1023.
                if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
                    codeSize++;
                    codeMask += available;
                }
                oldCode = inCode;
            }
            // Each pass of the outer loop pops one pixel, and a new code is read only once the
            // stack is empty.
            top--;
            pixels[pi++] = pixelStack[top];
            i++;
        }
        for (int i = pi; i < npix; i++) {
            pixels[i] = 0;
        }
    }

    /**
     * Reads sub-blocks until the zero-size terminator or an error, which passes over extension
     * data and the tail of image data.
     */
    private void skip() {
        do {
            readBlock();
        } while (blockSize > 0 && !err());
    }
}
