/*
 * Round-trips values through PackData and checks two edge cases: a read longer than the input
 * buffer, and the compressed form of a payload with a head. Writing and reading use separate
 * instances over the same array, so the reader has only the bytes to go on.
 */
package com.alibaba.mobileim.itfpack.ItfPacker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class PackDataTest {

    @Test
    public void fieldsComeBackInTheOrderTheyWerePacked() throws Exception {
        byte[] buff = new byte[64];
        PackData out = new PackData();
        out.resetOutBuff(buff);
        out.packInt(-2);
        // Bits are set at both ends, 2^40 and the low byte 0xff (1099511628031 in all), so a long
        // cut to 32 bits would be caught.
        out.packLong(1L << 40 | 0xff);
        out.packString("你好 hi");
        // 0x8001 cast to short is -32767, so the sign bit must survive the round trip.
        out.packShort((short) 0x8001);

        PackData in = new PackData();
        in.resetInBuff(buff);
        assertEquals(-2, in.unpackInt());
        assertEquals(1L << 40 | 0xff, in.unpackLong());
        assertEquals("你好 hi", in.unpackString());
        assertEquals((short) 0x8001, in.unpackShort());
    }

    @Test
    public void readingPastTheEndIsALengthError() {
        PackData in = new PackData();
        in.resetInBuff(new byte[] {0, 0, 0, 9, 1});
        try {
            // The five bytes are too few for what unpackBytes reads, so it must throw
            // PackException; fail() catches a normal return.
            in.unpackBytes();
            fail();
        } catch (PackException e) {
            assertEquals(PackData.PACK_LENGTH_ERROR, e.getErrcode());
        }
    }

    @Test
    public void compressionKeepsTheHeadAndRestoresTheBody() throws Exception {
        // A 3-byte head, 7, 8, 9, followed by 5000 body bytes that repeat every 13.
        byte[] data = new byte[3 + 5000];
        data[0] = 7;
        data[1] = 8;
        data[2] = 9;
        for (int i = 3; i < data.length; i++) {
            data[i] = (byte) (i % 13);
        }
        byte[] packed = PackData.compressData(data, 3);
        // After the 3 head bytes, which are kept as they are, the packed body's length is a
        // multiple of 8.
        assertEquals(0, (packed.length - 3) % 8);
        assertArrayEquals(data, PackData.decompressData(packed, 3));
    }
}
