package com.quarotro.oa.utils;

/**
 * 推送相关的工具
 */
public class JpushUtil {

    /**
     * @return true for null, "" or blank text
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
