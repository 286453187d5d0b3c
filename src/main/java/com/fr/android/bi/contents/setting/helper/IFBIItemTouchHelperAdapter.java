package com.fr.android.bi.contents.setting.helper;

/**
 * A list whose rows can be dragged to another place.
 */
public interface IFBIItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    boolean canMove(int source, int target);

    void notifyDataChange();
}
