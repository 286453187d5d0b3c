package com.fr.android.utils;

import android.content.BroadcastReceiver;

/**
 * A receiver for the viewer's own broadcasts, registered through IFBroadCastManager.
 */
public abstract class IFBroadcastReceiver extends BroadcastReceiver {
}
