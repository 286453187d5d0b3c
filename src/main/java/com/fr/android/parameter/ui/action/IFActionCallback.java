package com.fr.android.parameter.ui.action;

/**
 * Called when the action it is set on is pressed.
 */
public interface IFActionCallback<T extends IFAction> {

    void performAction(T action);
}
