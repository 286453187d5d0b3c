/*
 * Callback that receives the target name chosen in the relate dialog.
 */
package com.fr.android.bi.utils.relate;

public interface IFBIRelateListListener {
    void getTargetNameOfClickedItem(String targetName);
}
