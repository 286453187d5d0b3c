package com.fr.android.utils;

/**
 * Opens a hyperlink of a report or form whose target is a dynamic parameter string.
 */
public interface IFHyperLinkDynamicHandler {

    void doHyperLinkDynamic(String tempUrl);
}
