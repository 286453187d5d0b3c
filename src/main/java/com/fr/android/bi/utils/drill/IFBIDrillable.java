/*
 * Lets an object hand out the IFBIDriller for its drill steps.
 */
package com.fr.android.bi.utils.drill;

public interface IFBIDrillable {
    IFBIDriller getDriller();
}
