package com.fr.android.platform.index.collection;

/**
 * The list of favourite entries. A screen that adds or removes a favourite sets collectionsChange,
 * so the list loads again when it is shown next.
 */
public class IFFragment4Collections {

    public static boolean collectionsChange = false;

    private IFFragment4Collections() {
    }
}
