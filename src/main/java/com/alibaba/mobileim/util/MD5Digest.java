/*
 * Computes an MD5 digest incrementally. Bytes pass through update into a four-byte buffer, which
 * addWord packs little-endian into a sixteen-word block. Each full block runs through
 * processBlock, which folds it into the four chaining registers. digest pads the message, writes
 * the registers out as 16 bytes and then resets, so the object can hash a new message afterwards.
 * The running state lives in the instance between calls, so bytes of two messages must not be
 * interleaved on one object.
 */
package com.alibaba.mobileim.util;

/**
 * MD5的算法
 *
 */
public class MD5Digest {

    /**
     * buffer must exist before reset runs, since reset clears it; blockWords is already allocated
     * by its field initializer.
     */
    public MD5Digest() {
        bufferCount = 0;
        buffer = new byte[4];
        reset();
    }

    /**
     * Copies the full running state into fresh arrays, so the copy can be finished with digest to
     * hash the input so far while the original keeps accepting bytes.
     */
    public MD5Digest(MD5Digest md5digest) {
        buffer = new byte[md5digest.buffer.length];
        System.arraycopy(md5digest.buffer, 0, buffer, 0, md5digest.buffer.length);
        bufferCount = md5digest.bufferCount;
        totalBytes = md5digest.totalBytes;
        regA = md5digest.regA;
        regB = md5digest.regB;
        regC = md5digest.regC;
        regD = md5digest.regD;
        System.arraycopy(md5digest.blockWords, 0, blockWords, 0, md5digest.blockWords.length);
        wordCount = md5digest.wordCount;
    }

    public void update(byte input) {
        buffer[bufferCount++] = input;
        if (bufferCount == buffer.length) {
            addWord(buffer, 0);
            bufferCount = 0;
        }
        totalBytes++;
    }

    /**
     * Adds j bytes of in starting at offset i. Single bytes go in until the word buffer is empty,
     * then whole words are packed straight from in, and at most four leftover bytes take the
     * single-byte path. Example: with bufferCount 2 and j 11, 2 single bytes go in, then two
     * direct words, then 1 single byte.
     */
    public void update(byte[] in, int i, int j) {
        for (; bufferCount != 0 && j > 0; j--)
            update(in[i++]);

        for (; j > buffer.length; j -= buffer.length) {
            addWord(in, i);
            i += buffer.length;
            totalBytes += buffer.length;
        }

        for (; j > 0; j--)
            update(in[i++]);

    }

    /**
     * out needs 16 bytes from offset i. Registers are written A to D, each least significant byte
     * first. The returned 16 is the digest length, and the reset afterwards discards all state.
     */
    public int digest(byte[] out, int i) {
        padMessage();
        writeIntLE(regA, out, i);
        writeIntLE(regB, out, i + 4);
        writeIntLE(regC, out, i + 8);
        writeIntLE(regD, out, i + 12);
        reset();
        return 16;
    }

    public int getByteLength() {
        return 64;
    }

    public void reset() {
        totalBytes = 0L;
        bufferCount = 0;
        for (int i = 0; i < buffer.length; i++)
            buffer[i] = 0;

        // The standard MD5 initial chaining values.
        regA = 0x67452301;
        regB = 0xefcdab89;
        regC = 0x98badcfe;
        regD = 0x10325476;
        wordCount = 0;
        for (int j = 0; j != blockWords.length; j++)
            blockWords[j] = 0;

    }

    /**
     * j is between 4 and 23 here, and 32 - j binds before the shift; >>> keeps the sign bit from
     * being copied in.
     */
    private int rotateLeft(int i, int j) {
        return i << j | i >>> 32 - j;
    }

    /**
     * funcF to funcI are the four MD5 round functions: bitwise selection, selection driven by the
     * third argument, parity, and the mix used in the last round.
     */
    private int funcF(int i, int j, int k) {
        return i & j | ~i & k;
    }

    private int funcG(int i, int j, int k) {
        return i & k | j & ~k;
    }

    private int funcH(int i, int j, int k) {
        return i ^ j ^ k;
    }

    private int funcI(int i, int j, int k) {
        return j ^ (i | ~k);
    }

    /**
     * Runs four rounds of 16 steps over the current block, each step adding a round function, one
     * message word and a fixed constant, then rotating and adding the neighbouring register.
     * Results are added to regA to regD, then the block and wordCount are cleared so the next word
     * lands at index 0 of a zeroed block, which padding relies on.
     */
    private void processBlock() {
        int i = regA;
        int j = regB;
        int k = regC;
        int l = regD;
        i = rotateLeft(i + funcF(j, k, l) + blockWords[0] - 0x28955b88, 7) + j;
        l = rotateLeft(l + funcF(i, j, k) + blockWords[1] - 0x173848aa, 12) + i;
        k = rotateLeft(k + funcF(l, i, j) + blockWords[2] + 0x242070db, 17) + l;
        j = rotateLeft(j + funcF(k, l, i) + blockWords[3] - 0x3e423112, 22) + k;
        i = rotateLeft(i + funcF(j, k, l) + blockWords[4] - 0xa83f051, 7) + j;
        l = rotateLeft(l + funcF(i, j, k) + blockWords[5] + 0x4787c62a, 12) + i;
        k = rotateLeft(k + funcF(l, i, j) + blockWords[6] - 0x57cfb9ed, 17) + l;
        j = rotateLeft(j + funcF(k, l, i) + blockWords[7] - 0x2b96aff, 22) + k;
        i = rotateLeft(i + funcF(j, k, l) + blockWords[8] + 0x698098d8, 7) + j;
        l = rotateLeft(l + funcF(i, j, k) + blockWords[9] - 0x74bb0851, 12) + i;
        k = rotateLeft(k + funcF(l, i, j) + blockWords[10] - 0xa44f, 17) + l;
        j = rotateLeft(j + funcF(k, l, i) + blockWords[11] - 0x76a32842, 22) + k;
        i = rotateLeft(i + funcF(j, k, l) + blockWords[12] + 0x6b901122, 7) + j;
        l = rotateLeft(l + funcF(i, j, k) + blockWords[13] - 0x2678e6d, 12) + i;
        k = rotateLeft(k + funcF(l, i, j) + blockWords[14] - 0x5986bc72, 17) + l;
        j = rotateLeft(j + funcF(k, l, i) + blockWords[15] + 0x49b40821, 22) + k;
        i = rotateLeft(i + funcG(j, k, l) + blockWords[1] - 0x9e1da9e, 5) + j;
        l = rotateLeft(l + funcG(i, j, k) + blockWords[6] - 0x3fbf4cc0, 9) + i;
        k = rotateLeft(k + funcG(l, i, j) + blockWords[11] + 0x265e5a51, 14) + l;
        j = rotateLeft(j + funcG(k, l, i) + blockWords[0] - 0x16493856, 20) + k;
        i = rotateLeft(i + funcG(j, k, l) + blockWords[5] - 0x29d0efa3, 5) + j;
        l = rotateLeft(l + funcG(i, j, k) + blockWords[10] + 0x2441453, 9) + i;
        k = rotateLeft(k + funcG(l, i, j) + blockWords[15] - 0x275e197f, 14) + l;
        j = rotateLeft(j + funcG(k, l, i) + blockWords[4] - 0x182c0438, 20) + k;
        i = rotateLeft(i + funcG(j, k, l) + blockWords[9] + 0x21e1cde6, 5) + j;
        l = rotateLeft(l + funcG(i, j, k) + blockWords[14] - 0x3cc8f82a, 9) + i;
        k = rotateLeft(k + funcG(l, i, j) + blockWords[3] - 0xb2af279, 14) + l;
        j = rotateLeft(j + funcG(k, l, i) + blockWords[8] + 0x455a14ed, 20) + k;
        i = rotateLeft(i + funcG(j, k, l) + blockWords[13] - 0x561c16fb, 5) + j;
        l = rotateLeft(l + funcG(i, j, k) + blockWords[2] - 0x3105c08, 9) + i;
        k = rotateLeft(k + funcG(l, i, j) + blockWords[7] + 0x676f02d9, 14) + l;
        j = rotateLeft(j + funcG(k, l, i) + blockWords[12] - 0x72d5b376, 20) + k;
        i = rotateLeft(i + funcH(j, k, l) + blockWords[5] - 0x5c6be, 4) + j;
        l = rotateLeft(l + funcH(i, j, k) + blockWords[8] - 0x788e097f, 11) + i;
        k = rotateLeft(k + funcH(l, i, j) + blockWords[11] + 0x6d9d6122, 16) + l;
        j = rotateLeft(j + funcH(k, l, i) + blockWords[14] - 0x21ac7f4, 23) + k;
        i = rotateLeft(i + funcH(j, k, l) + blockWords[1] - 0x5b4115bc, 4) + j;
        l = rotateLeft(l + funcH(i, j, k) + blockWords[4] + 0x4bdecfa9, 11) + i;
        k = rotateLeft(k + funcH(l, i, j) + blockWords[7] - 0x944b4a0, 16) + l;
        j = rotateLeft(j + funcH(k, l, i) + blockWords[10] - 0x41404390, 23) + k;
        i = rotateLeft(i + funcH(j, k, l) + blockWords[13] + 0x289b7ec6, 4) + j;
        l = rotateLeft(l + funcH(i, j, k) + blockWords[0] - 0x155ed806, 11) + i;
        k = rotateLeft(k + funcH(l, i, j) + blockWords[3] - 0x2b10cf7b, 16) + l;
        j = rotateLeft(j + funcH(k, l, i) + blockWords[6] + 0x4881d05, 23) + k;
        i = rotateLeft(i + funcH(j, k, l) + blockWords[9] - 0x262b2fc7, 4) + j;
        l = rotateLeft(l + funcH(i, j, k) + blockWords[12] - 0x1924661b, 11) + i;
        k = rotateLeft(k + funcH(l, i, j) + blockWords[15] + 0x1fa27cf8, 16) + l;
        j = rotateLeft(j + funcH(k, l, i) + blockWords[2] - 0x3b53a99b, 23) + k;
        i = rotateLeft(i + funcI(j, k, l) + blockWords[0] - 0xbd6ddbc, 6) + j;
        l = rotateLeft(l + funcI(i, j, k) + blockWords[7] + 0x432aff97, 10) + i;
        k = rotateLeft(k + funcI(l, i, j) + blockWords[14] - 0x546bdc59, 15) + l;
        j = rotateLeft(j + funcI(k, l, i) + blockWords[5] - 0x36c5fc7, 21) + k;
        i = rotateLeft(i + funcI(j, k, l) + blockWords[12] + 0x655b59c3, 6) + j;
        l = rotateLeft(l + funcI(i, j, k) + blockWords[3] - 0x70f3336e, 10) + i;
        k = rotateLeft(k + funcI(l, i, j) + blockWords[10] - 0x100b83, 15) + l;
        j = rotateLeft(j + funcI(k, l, i) + blockWords[1] - 0x7a7ba22f, 21) + k;
        i = rotateLeft(i + funcI(j, k, l) + blockWords[8] + 0x6fa87e4f, 6) + j;
        l = rotateLeft(l + funcI(i, j, k) + blockWords[15] - 0x1d31920, 10) + i;
        k = rotateLeft(k + funcI(l, i, j) + blockWords[6] - 0x5cfebcec, 15) + l;
        j = rotateLeft(j + funcI(k, l, i) + blockWords[13] + 0x4e0811a1, 21) + k;
        i = rotateLeft(i + funcI(j, k, l) + blockWords[4] - 0x8ac817e, 6) + j;
        l = rotateLeft(l + funcI(i, j, k) + blockWords[11] - 0x42c50dcb, 10) + i;
        k = rotateLeft(k + funcI(l, i, j) + blockWords[2] + 0x2ad7d2bb, 15) + l;
        j = rotateLeft(j + funcI(k, l, i) + blockWords[9] - 0x14792c6f, 21) + k;
        regA += i;
        regB += j;
        regC += k;
        regD += l;
        wordCount = 0;
        for (int i1 = 0; i1 != blockWords.length; i1++)
            blockWords[i1] = 0;

    }

    /**
     * Reads in[i] to in[i + 3] as a little-endian word, so four bytes must be available from i.
     * Filling the sixteenth word runs processBlock, so wordCount never stays at 16.
     */
    private void addWord(byte[] in, int i) {
        blockWords[wordCount++] = in[i] & 0xff | (in[i + 1] & 0xff) << 8 | (in[i + 2] & 0xff) << 16
                | (in[i + 3] & 0xff) << 24;
        if (wordCount == 16)
            processBlock();
    }

    private void writeIntLE(int i, byte out[], int j) {
        out[j] = (byte) i;
        out[j + 1] = (byte) (i >>> 8);
        out[j + 2] = (byte) (i >>> 16);
        out[j + 3] = (byte) (i >>> 24);
    }

    /**
     * The length goes in words 14 and 15, low half first. If padding has already filled word 14
     * (wordCount 15), that block is processed first and the length goes into a fresh zeroed block.
     */
    private void appendBitLength(long l) {
        if (wordCount > 14) {
            processBlock();
        }
        blockWords[14] = (int) (l & 0xffffffffL);
        blockWords[15] = (int) (l >>> 32);
    }

    /**
     * The bit length is taken before padding because the padding bytes also pass through update
     * and raise totalBytes. A 0x80 byte is appended, then zeros up to the next word boundary.
     * Example: for 56 bytes l is 448; 0x80 and three zeros fill word 14, so appendBitLength
     * processes that block and puts the length in a second one.
     */
    public void padMessage() {
        long l = totalBytes << 3;
        update((byte) -128);
        while (bufferCount != 0)
            update((byte) 0);
        appendBitLength(l);
        processBlock();
    }

    private static final int digestLength = 16;
    private static final int blockLength = 64;
    /**
     * Per-round rotation amounts; processBlock writes the same values as literals.
     */
    private static final int shift11 = 7;
    private static final int shift12 = 12;
    private static final int shift13 = 17;
    private static final int shift14 = 22;
    private static final int shift21 = 5;
    private static final int shift22 = 9;
    private static final int shift23 = 14;
    private static final int shift24 = 20;
    private static final int shift31 = 4;
    private static final int shift32 = 11;
    private static final int shift33 = 16;
    private static final int shift34 = 23;
    private static final int shift41 = 6;
    private static final int shift42 = 10;
    private static final int shift43 = 15;
    private static final int shift44 = 21;
    /**
     * Holds up to three bytes of an incomplete word between update calls; bufferCount says how
     * many are pending.
     */
    private byte[] buffer;
    private int bufferCount;
    /**
     * Count of bytes fed in, used by padMessage for the bit length.
     */
    private long totalBytes;
    private int regA;
    private int regB;
    private int regC;
    private int regD;
    /**
     * The 16 words of the current 64-byte block; the first wordCount of them are filled.
     */
    private int[] blockWords = new int[16];
    private int wordCount;
}
