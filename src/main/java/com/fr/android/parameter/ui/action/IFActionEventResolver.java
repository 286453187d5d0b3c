package com.fr.android.parameter.ui.action;

/**
 * Acts on the events published for the session it is registered under.
 */
public interface IFActionEventResolver {

    void resolve(IFActionEvent event);
}
