package com.melvorix.modulesdk.encoding;

import java.nio.charset.StandardCharsets;

/**
 * Conversions between bytes, hex strings (two characters a byte, no separators, so callers can
 * slice them by position) and text (one character a byte).
 */
public final class HexCodec {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String bytesToHex(byte[] bytes) {
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Bytes are signed: 0xAB shifts to 0xFFFFFFFA, and the mask leaves 0xA.
            hex[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0F];
            hex[i * 2 + 1] = DIGITS[bytes[i] & 0x0F];
        }
        return new String(hex);
    }

    public static byte[] hexToBytes(String hex) {
        // An odd length drops the last character; a non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // parseInt gives 0 to 255 and the cast wraps it, so "FF" becomes -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static String bytesToText(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    public static byte[] textToBytes(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * A message given in hex.
     */
    public static byte[] fromHex(String hex) {
        return hexToBytes(hex);
    }

    /**
     * A key given as hex characters (the phone id): the module takes the characters themselves as
     * the AES key, as writePayloads and writeCryptedSwReset do.
     */
    public static byte[] keyFromHex(String keyHex) {
        // Not decoded: "1A2B" gives four bytes, one per character.
        return textToBytes(keyHex);
    }
}
