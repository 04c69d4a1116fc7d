/*
 * Shifts bytes by the first byte of Main.keyBytes: encode adds it and decode(byte[]) subtracts it,
 * each byte on its own. Every method returns null for null or empty input.
 */
package com.zalbetor.backsound.codec;

import com.zalbetor.backsound.Main;

public class Encoder {
    /**
     * Byte arithmetic wraps, so encode and decode invert each other: 0x7F plus a key of 5 gives
     * (byte) 0x84, and 0x84 minus 5 gives 0x7F again.
     */
    public static byte[] encode(byte[] brts) {
        byte[] rezz = null;
        if (brts != null && brts.length > 0) {
            rezz = new byte[brts.length];
            int j = 0;
            for (int i = 0; i < brts.length; i++) {
                rezz[i] = (byte) (brts[i] + Main.keyBytes[j]);
                if (j >= Main.keyBytes.length) {
                    j = 0;
                }
            }
        }
        return rezz;
    }

    /**
     * Produces limit bytes from brts[0..limit-1], so limit must not exceed brts.length.
     */
    public static byte[] decode(byte[] brts, int limit) {
        byte[] rezz = null;
        if (brts != null && brts.length > 0) {
            rezz = new byte[limit];
            for (int i = 0; i < limit; i++) {
                final int b = little2big(brts[i] & 0xFF);

                rezz[i] = (byte) (b - Main.keyBytes[0]);


            }

        }
        return rezz;
    }

    public static byte[] decode(byte[] brts) {
        byte[] rezz = null;
        if (brts != null && brts.length > 0) {
            rezz = new byte[brts.length];
            int j = 0;
            for (int i = 0; i < brts.length; i++) {
                rezz[i] = (byte) (brts[i] - Main.keyBytes[j]);
                if (j >= Main.keyBytes.length) {
                    j = 0;
                }
            }
        }
        return rezz;
    }

    /**
     * Reverses the four bytes of an int; for inputs 0..255 only the low byte moves, e.g. 0x12
     * becomes 0x12000000.
     */
    private static int little2big(int i) {
        return (i & 0xff) << 24 | (i & 0xff00) << 8 | (i & 0xff0000) >> 8 | (i >> 24) & 0xff;
    }
}
