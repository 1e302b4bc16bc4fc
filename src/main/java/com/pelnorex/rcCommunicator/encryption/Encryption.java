package com.pelnorex.rcCommunicator.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes request data (the data= parameter) and passwords: AES-128/CBC with the app key and a
 * random IV, the IV put before the cipher text, then URL-safe Base64 without padding or line
 * breaks, so the result can go into a URL as it is. Decryption reverses it.
 */
public class Encryption {

    static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
    static final SecretKeySpec KEY = new SecretKeySpec(
            "rcComm#AppKey.16".getBytes(StandardCharsets.UTF_8), "AES");

    /** null for null input or when the cipher is not available. */
    public static String encrypt(String plainText) {
        if (plainText == null) return null;
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, BASE64_FLAGS);
        } catch (Exception e) {
            return null;
        }
    }
}
