/*
 * Encrypts or decrypts raw bytes with AES under the given key bytes. The padding flag picks the
 * transformation: false means ECB without padding, and true means the provider's default for plain
 * "AES". Each call builds a fresh Cipher and lets every JCA exception propagate.
 */
package com.melvorix.modulesdk.cipher;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    public static byte[] encrypt(byte[] keyhex, byte[] cleartexthex, boolean padding) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // AES accepts only 16-, 24- or 32-byte keys; any other length makes init throw
        // InvalidKeyException.
        SecretKeySpec key = new SecretKeySpec(keyhex, "AES");
        // Without padding the input length must be a multiple of the AES block size.
        Cipher cipher = Cipher.getInstance(!padding ? "AES/ECB/NoPadding" : "AES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(cleartexthex);
    }


    /**
     * Use the same padding flag that was used to encrypt. A mismatch either leaves padding bytes
     * in the output or makes doFinal fail.
     */
    public static byte[] decrypt(byte[] keyhex, byte[] cleartext, boolean padding) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec key = new SecretKeySpec(keyhex, "AES");
        Cipher cipher = Cipher.getInstance(!padding ? "AES/ECB/NoPadding" : "AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(cleartext);
    }
}
