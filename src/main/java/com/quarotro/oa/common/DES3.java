package com.quarotro.oa.common;

import com.quarotro.oa.utils.Constants;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES加解密: DESede/CBC/PKCS5Padding with the key Constants.DES_KEY (UTF-8 bytes) and a fixed IV;
 * the cipher text travels as Base64 text.
 */
public class DES3 {

    private static final String ALGORITHM = "DESede";
    private static final String TRANSFORMATION = "DESede/CBC/PKCS5Padding";
    /** 向量 (8 bytes) */
    private static final String IV = "oaDes3Iv";

    /**
     * 加密
     *
     * @param plainText 明文
     * @return Base64 of the cipher text, or null if encryption fails
     */
    public static String Encode(String plainText) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解密
     *
     * @param encryptText Base64 of the cipher text
     * @return 明文, or null if the text cannot be decrypted
     */
    public static String Decode(String encryptText) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            byte[] decrypted = cipher.doFinal(Base64.getMimeDecoder().decode(encryptText.trim()));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static SecretKey key() throws Exception {
        DESedeKeySpec spec = new DESedeKeySpec(Constants.DES_KEY.getBytes(StandardCharsets.UTF_8));
        return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec);
    }
}
