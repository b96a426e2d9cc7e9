/*
 * Encrypts and decrypts UTF-8 text through one shared cipher builder, so both directions derive
 * the same key and IV from the same two strings. Any failure comes out as an IllegalStateException
 * wrapping the cause: a missing algorithm, malformed Base64 or bad padding. ValidateUtil.decode
 * catches that exception and returns "".
 */
package com.dormefen.sdk.lib.utils.core;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The password cipher agreed with the backend: AES/CBC/PKCS5Padding with the MD5 of the client
 * secret as key and the MD5 of the request's timestamp as IV, sent as Base64 without line breaks.
 */
public class MyAesUtils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encrypt(String text, String clientSecret, String timestamp) {
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, clientSecret, timestamp).doFinal(text.getBytes(UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            // Callers see only this unchecked wrapper. A null text, which fails in getBytes, is
            // wrapped the same way.
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String encrypted, String clientSecret, String timestamp) {
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, clientSecret, timestamp)
                    .doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            return new String(plain, UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, String clientSecret, String timestamp) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // MD5 yields 16 bytes, so the key is always AES-128. String.valueOf makes a null secret
        // hash as the text "null" instead of throwing.
        SecretKeySpec key = new SecretKeySpec(md5.digest(String.valueOf(clientSecret).getBytes(UTF_8)), "AES");
        // digest() resets md5, so this second hash does not depend on the first. Its 16 bytes
        // match the AES block size that the CBC IV needs.
        IvParameterSpec iv = new IvParameterSpec(md5.digest(String.valueOf(timestamp).getBytes(UTF_8)));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, iv);
        return cipher;
    }
}
