/*
 * Holds a row of IFAction buttons for one session and keeps them in step with the action bus. The
 * constructor registers the bar under its sessionID, and IFActionEventBus.publish then calls
 * onEvent, which shows, hides or sets the state of each action whose target matches. Subclasses
 * must create actionContainer, where the buttons are placed, before any action is added or
 * removed.
 */
package com.fr.android.parameter.ui.action;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.fr.android.stable.IFLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of actions of one session, registered on the action bus so state and visibility events of
 * their targets reach them.
 */
public abstract class IFActionBar extends LinearLayout {

    protected final List<IFAction> actions = new ArrayList<IFAction>();
    protected LinearLayout actionContainer;
    protected String sessionID;

    public IFActionBar(Context context, String sessionID) {
        super(context);
        this.sessionID = sessionID;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        IFActionEventBus.getInstance().registerBar(sessionID, this);
    }

    /**
     * The action of class cls in this bar, created and added the first time.
     */
    @SuppressWarnings("unchecked")
    public <T extends IFAction> T addAction(Class<T> cls) {
        T existing = getAction(cls);
        if (existing != null) {
            return existing;
        }
        try {
            // Needs a public constructor taking only a Context. Any failure, such as a missing
            // constructor, is logged and rethrown as IllegalArgumentException.
            T action = cls.getConstructor(Context.class).newInstance(getContext());
            actions.add(action);
            actionContainer.addView(action, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            return action;
        } catch (Exception e) {
            IFLogger.error("cannot create action " + cls.getName() + ": " + e);
            throw new IllegalArgumentException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends IFAction> T getAction(Class<T> cls) {
        for (IFAction action : actions) {
            // This is an exact class match, so an action whose class is a subclass of cls is not
            // found.
            if (action.getClass() == cls) {
                return (T) action;
            }
        }
        return null;
    }

    public void hideAllActions() {
        for (IFAction action : actions) {
            action.setVisible(false);
        }
    }

    public void removeAllActions() {
        // After this, getAction returns null for every class, and addAction creates fresh
        // instances.
        actions.clear();
        actionContainer.removeAllViews();
    }

    public void setActionEnabled(Class<? extends IFAction> cls, boolean enabled) {
        IFAction action = getAction(cls);
        if (action != null) {
            action.setEnabled(enabled);
        }
    }

    void onEvent(IFActionEvent event) {
        for (IFAction action : actions) {
            // Page actions also answer targets 5 and 7, so a visibility event for page up shows or
            // hides the whole paging button. Bars ignore press events (type 7) and any other type.
            if (action.getTarget() == event.target || (action instanceof IFPageAction && ((IFPageAction) action).hasTarget(event.target))) {
                if (event.type == IFActionEvent.TYPE_VISIBLE) {
                    action.setVisible(event.booleanValue());
                } else if (event.type == IFActionEvent.TYPE_STATE) {
                    action.onState(event.value);
                }
            }
        }
    }
}
