package com.fr.android.platform.launcher;

/**
 * The viewer's start. When another app embeds the viewer (here: the OA app opening reports), the
 * viewer's own offline mode is not offered, so messages point to the connection settings instead.
 */
public class IFWelcome {

    /**
     * True while the viewer is used from inside another app.
     */
    public static boolean isOutAppUsing = true;

    private IFWelcome() {
    }
}
