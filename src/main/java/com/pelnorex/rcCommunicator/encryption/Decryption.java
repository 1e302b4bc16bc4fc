package com.pelnorex.rcCommunicator.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Reverses Encryption.encrypt (URL-safe Base64 of IV + AES-128/CBC cipher text).
 */
public class Decryption {

    /** null for null input or text that is not a valid encoding. */
    public static String decrypt(String encryptedText) {
        if (encryptedText == null) return null;
        try {
            byte[] in = Base64.decode(encryptedText.trim(), Encryption.BASE64_FLAGS);
            if (in.length <= 16) return null;
            Cipher cipher = Cipher.getInstance(Encryption.TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, Encryption.KEY, new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
