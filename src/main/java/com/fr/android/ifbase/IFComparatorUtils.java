package com.fr.android.ifbase;

/**
 * Null-safe comparisons.
 */
public class IFComparatorUtils {

    private IFComparatorUtils() {
    }

    /**
     * Two nulls are equal; a null and a non-null are not.
     */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Like equals for strings, ignoring letter case.
     */
    public static boolean equalsNoCap(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
