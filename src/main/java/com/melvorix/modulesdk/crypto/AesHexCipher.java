/*
 * Decodes a hex key and a hex message with HexCodec, then encrypts them with AesCipher without
 * padding, so the message must fill whole 16-byte blocks. Any failure is printed and returned as
 * null.
 */
package com.melvorix.modulesdk.crypto;

import com.melvorix.modulesdk.cipher.AesCipher;
import com.melvorix.modulesdk.encoding.HexCodec;

public final class AesHexCipher {

    public static byte[] encryptHex(String keyHex, String messageHex) {
        try {
            return encrypt(HexCodec.keyFromHex(keyHex), HexCodec.fromHex(messageHex));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    private static byte[] encrypt(byte[] keyHex, byte[] messageHex) {
        byte[] res = null;
        try {
            res = AesCipher.encrypt(keyHex, messageHex, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
