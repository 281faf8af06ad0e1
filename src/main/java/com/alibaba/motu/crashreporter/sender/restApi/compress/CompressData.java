/*
 * Compresses a slice of a byte array with java.util.zip.Deflater, using a 1024-byte preset
 * dictionary derived from a fixed string. Compress checks its arguments, copies the slice and gets
 * the dictionary from buildDictionary. It then passes both to deflate. The dictionary is cached in
 * a static field after its first successful build and reused by later calls. Each failure path
 * returns null instead of throwing, so callers must check the result.
 */
package com.alibaba.motu.crashreporter.sender.restApi.compress;

import com.alibaba.motu.crashreporter.logger.MotuLogger;

import java.util.Arrays;
import java.util.zip.Deflater;

public class CompressData {
    /**
     * Size of the dictionary and the modulus of its index walk; encryptData must encode to at
     * least this many bytes, or buildDictionary throws inside its try and returns null.
     */
    private static int ENCRYDATA_LENGTH = 1024;
    private static String encryptData = "YnBsaXN0MDDUAQIDBAUGFRZYJHZlJHZlcnNpb25YJG9iamVjdHNZJGFyY2hpY2hpdmVyVCR0b3ASAAGGoKMHCA9VJG51JG51bGzTCQoLDA0OViRjbGFzc1xOU0NvU0NvbG9yU3BhY2VVTlNSR0KAAhACTxAgTxAgMC4wNzQ1MDk4MDcgMC40NjY2NjY3NjY3IDAuMjM5MjE1NwDSEBESE1okY2xhY2xhc3NuYW1lWCRjbGFzc2VzV05TQ29sQ29sb3KiEhRYTlNPYmplY3RfEA9OU0tlU0tleWVkQXJjaGl2ZXLRFxhUcm9vdIABdIABCBEaIy0yNztBSE9cYmRmiY6ZoqqtoqqttsjL0AAAAAAAAAEBAAAAAAAAABkAABkAAAAAAAAAAAAAAAAAAADSYnBsaXN0aXN0MDDUAQIDBAUGFRZYJHZlcnNpb25Yb25YJG9iamVjdHNZJGFyY2hpdmVyVCR0VCR0b3ASAAGGoKMHCA9VJG51bGzTCQoLCQoLDA0OViRjbGFzc1xOU0NvbG9yU3BhU3BhY2VVTlNSR0KAAhACTxAYMC41NTY4NTY4NjI3NyAwLjE1Njg2Mjc1IDAA0hAR0hAREhNaJGNsYXNzbmFtZVgkY2xhc3Nlc3Nlc1dOU0NvbG9yohIUWE5TT2JqZWN0ZWN0XxAPTlNLZXllZEFyY2hpdmVy0RcY0RcYVHJvb3SAAQgRGiMtMjc7QUhPXGJkXGJkZoGGkZqipa7Aw8gAAAAAAAABAQAAAQAAAAAAAAAZAAAAAAAAAAAAAAAAAA==AA==eWVkQXJjaGl2ZXLRFxhUcm9vdIABdIABCBEaIy0yNztBSE9cYmRmiY6ZoqqtoqqttsjL0AAAAAAAAAEBAAAAAAAAABkAABkAAAAAAAAAAAAAAAAAAADSYnBsaXN0aXN0MDDUAQIDBAUGFRZYJHZlcnNpb25Yb25YJG9iamVjdHNZJGFyY2hpdmVyVCR0VCR0b3ASAAGGoKMHCA9VJG51bGzTCQoLCQoL";

    private static byte[] dictionary = null;

    private static byte[] buildDictionary() {
        try {
            // Built only once; after a failure the field is set back to null, so the next call
            // tries again.
            if (null == dictionary) {
                dictionary = new byte[ENCRYDATA_LENGTH];

                for (int i = 0; i < ENCRYDATA_LENGTH; i++) {
                    // Byte i is the XOR of the string byte at (333 + i) % 1024 and the byte at i /
                    // 2: for i = 0 that is bytes 333 and 0, and for i = 1000 it is bytes 309 and
                    // 500.
                    byte k = encryptData.getBytes()[(333 + i) % ENCRYDATA_LENGTH];
                    byte j = encryptData.getBytes()[i / 2];

                    k = (byte) (j ^ k);

                    dictionary[i] = k;
                }
            }
        } catch (Exception err) {
            MotuLogger.e("build deflate dic err", err);
            dictionary = null;
        }

        return dictionary;
    }

    public static byte[] Compress(byte[] src, int offset, int length, int maxResBytes) {
        byte[] res = null;
        try {
            // Null is returned for a null source, a negative offset, or a zero or negative length
            // or output limit.
            if (null == src || offset < 0 || length <= 0 || maxResBytes <= 0) {
                return null;
            }
            // The slice must end within src: offset 10 with length 5 needs at least 15 bytes.
            if (src.length < (offset + length)) {
                return null;
            }

            byte[] dictionary = buildDictionary();
            if (null != dictionary) {
                // Compressing a copy leaves src untouched; res stays null when no dictionary could
                // be built.
                res = deflate(Arrays.copyOfRange(src, offset, offset + length), dictionary, maxResBytes);
            }
        } catch (Exception err) {
            MotuLogger.e("compress err!");
        }
        return res;
    }

    private static byte[] deflate(byte[] src, byte[] dic, int maxResBytes) {
        Deflater defl = null;
        byte[] res = null;
        try {
            // The whole buffer is allocated up front, and the result is cut to the bytes written.
            res = new byte[maxResBytes];
            defl = new Deflater();
            // The dictionary is set before any input is compressed, and inflating the output needs
            // the same 1024 bytes.
            defl.setDictionary(dic);
            defl.setInput(src);
            defl.finish();
            // A single deflate call after finish writes at most maxResBytes bytes, and count is
            // the number actually written.
            int count = defl.deflate(res);
            res = Arrays.copyOf(res, count);
            defl.end();
        } catch (Exception err) {
            MotuLogger.e("deflate err", err);
            res = null;
        }
        return res;
    }
}
