/*
 * Encrypts and decrypts strings with AES in the transformation set below, keyed by the MD5 digest
 * of a key string. encrypt turns UTF-8 plaintext into Base64 text without line breaks. decrypt
 * reverses both steps, so it needs the same key string that encrypted the text.
 */
package com.up91.common.android.helper;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 128-bit key derived from any string (its MD5), Base64 text for storage.
 */
public final class AES {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private AES() {
    }

    public static String encrypt(String key, String plain) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keyOf(key));
        byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String cipherText) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keyOf(key));
        // Bad Base64, a padding failure or a null key reaches the caller through the declared
        // Exception.
        byte[] out = cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec keyOf(String key) throws Exception {
        // MD5 always yields 16 bytes, exactly a 128-bit AES key, whatever the length of the key
        // string.
        byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(raw, "AES");
    }
}
