package com.fr.android.ifbase;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Null-safe string helpers.
 */
public class IFStringUtils {

    /**
     * GB2312 orders its first-level Chinese characters by pinyin, so the code where each initial
     * letter starts is enough to find a character's initial. LETTER_BOUNDS[i] is the first code of
     * LETTERS[i]; the first level ends at LEVEL_ONE_END.
     */
    private static final int[] LETTER_BOUNDS = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8,
            0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1
    };
    private static final char[] LETTERS = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm',
            'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'
    };
    private static final int LEVEL_ONE_END = 0xD7F9;
    private static final Charset GB2312 = Charset.forName("GB2312");

    private IFStringUtils() {
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * Empty or only whitespace.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * A decimal number such as "12", "-3.5" or "1e3"; "NaN", "Infinity" and blanks are not.
     */
    public static boolean isNumber(String s) {
        if (isBlank(s)) {
            return false;
        }
        try {
            double d = Double.parseDouble(s.trim());
            return !Double.isNaN(d) && !Double.isInfinite(d);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * null and the text "null" (what JSON gives for a null value) become "".
     */
    public static String removeNullStr(String s) {
        return s == null || "null".equals(s) ? "" : s;
    }

    public static int getLength(String s) {
        return s == null ? 0 : s.length();
    }

    public static boolean contains(String s, String part) {
        return s != null && part != null && s.contains(part);
    }

    /**
     * Splits on the delimiter taken literally (not as a regular expression). Empty parts are kept;
     * a null or empty text gives an empty array, an empty delimiter the whole text.
     */
    public static String[] split(String s, String delimiter) {
        if (isEmpty(s)) {
            return new String[0];
        }
        if (isEmpty(delimiter)) {
            return new String[]{s};
        }
        List<String> parts = new ArrayList<String>();
        int start = 0;
        int index;
        while ((index = s.indexOf(delimiter, start)) >= 0) {
            parts.add(s.substring(start, index));
            start = index + delimiter.length();
        }
        parts.add(s.substring(start));
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * The text in the given charset; the platform charset when that one is unknown, no bytes for
     * null.
     */
    public static byte[] getBytes(String s, String charset) {
        if (s == null) {
            return new byte[0];
        }
        try {
            return s.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }

    /**
     * 汉字转拼音首字母: each first-level Chinese character becomes the initial of its pinyin
     * ("报表" gives "bb"); other characters are kept as they are.
     */
    public static String getFirstLetter(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder result = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            result.append(c < 0x80 ? c : firstLetterOf(c));
        }
        return result.toString();
    }

    private static char firstLetterOf(char c) {
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        if (bytes.length != 2) {
            return c;
        }
        int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
        if (code < LETTER_BOUNDS[0] || code > LEVEL_ONE_END) {
            return c;
        }
        for (int i = LETTER_BOUNDS.length - 1; i >= 0; i--) {
            if (code >= LETTER_BOUNDS[i]) {
                return LETTERS[i];
            }
        }
        return c;
    }
}
