/*
 * Encrypts a string with single DES in ECB mode and PKCS5 padding, returning Base64 text; failures
 * surface as exceptions to the caller.
 */
package com.quarotro.oa.common;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密: DES/ECB/PKCS5Padding keyed with the first 8 UTF-8 bytes of the key, Base64 text out.
 */
public class DesUtil {

    public static String encrypt(String data, String key) throws Exception {
        // DESKeySpec uses only the first 8 key bytes and throws when there are fewer.
        DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(spec);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        // Padding rounds up to 8 bytes: 5 bytes of data give 8 cipher bytes, 12 Base64 characters.
        byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(encrypted);
    }
}
