package com.quarotro.oa.utils;

/**
 * 3DES加密, the same algorithm as com.quarotro.oa.common.DES3 (it delegates there).
 */
public class DES3 {

    public static String Encode(String plainText) {
        return com.quarotro.oa.common.DES3.Encode(plainText);
    }
}
