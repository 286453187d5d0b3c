/*
 * A landscape variant of the phone fill-in report page: the constructor forwards every argument to
 * IFReportUI4PhoneWrite unchanged, and the only change is that isOrientationPortrait answers
 * false.
 */
package com.fr.android.report;

import android.content.Context;

import com.fr.android.stable.IFReportShowType;
import com.fr.android.utils.IFHyperLinkDynamicHandler;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * The fill-in report page on a phone turned sideways (the upright one's bars and submit).
 */
public class IFReportUI4PhoneHorizontalWrite extends IFReportUI4PhoneWrite {

    /**
     * All arguments go to the parent constructor in the same order; nothing else is set up here.
     */
    public IFReportUI4PhoneHorizontalWrite(Context context, org.mozilla.javascript.Context cx, Scriptable scope, String title,
                                           JSONObject pageData, String sessionID, IFReportShowType type, boolean isFavourite,
                                           IFHyperLinkDynamicHandler handler, int entryInfoId, int width, int height,
                                           float minMagnificationWidth, float minMagnificationHeight) {
        super(context, cx, scope, title, pageData, sessionID, type, isFavourite, handler, entryInfoId, width, height,
                minMagnificationWidth, minMagnificationHeight);
    }

    /**
     * Answers false whatever the device's real orientation, so any code asking this object hears
     * landscape; everything else is inherited unchanged.
     */
    @Override
    protected boolean isOrientationPortrait() {
        return false;
    }
}
