package com.melvorix.modulesdk.encoding;

/**
 * Turns a typed code into the hex form that the module's characteristics take.
 */
public final class TextNormalizer {

    public static String normalize(String text) {
        // One byte a character, two hex digits a byte: "12" gives "3132".
        return HexCodec.bytesToHex(HexCodec.textToBytes(text));
    }
}
