package com.quarotro.oa.utils;

import java.io.UnsupportedEncodingException;

/**
 * Base64解码 (line breaks in the text are ignored).
 */
public class Base64 {

    public static byte[] decode(String str) throws UnsupportedEncodingException {
        return java.util.Base64.getMimeDecoder().decode(str.getBytes("UTF-8"));
    }
}
