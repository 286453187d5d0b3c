/*
 * Reports whether a vertical scroll has reached its start or its end.
 */
package com.fr.android.report;

public interface IFVerticalScrollStatusListener {

    boolean isScroll2Start();

    boolean isScroll2End();

}
