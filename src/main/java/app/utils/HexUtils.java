/*
 * Turns a string of hex digit pairs into bytes, two characters per byte, and rejects input it
 * can't decode.
 */
package app.utils;

/**
 * Hex text to bytes.
 */
public final class HexUtils {
    private HexUtils() {
    }

    /**
     * @throws IllegalArgumentException for an odd length or a non-hex character
     */
    public static byte[] hexToBytes(String hex) {
        // Each byte needs two characters, so a leftover one can't be decoded; an empty string
        // passes and gives an empty array.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not hex: " + hex.substring(2 * i, 2 * i + 2));
            }
            // The high digit fills the top four bits: "a5" gives 10 << 4 | 5 = 165, stored as the
            // byte -91.
            bytes[i] = (byte) (high << 4 | low);
        }
        return bytes;
    }
}
