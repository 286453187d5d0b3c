/*
 * Callback taking the drill target id, target type, value and session id.
 */
package com.fr.android.bi.utils;

public interface IFBIDrillInterface {
    void doDrill(String drillTargetId, String targetType, String value, String sessionID);
}
