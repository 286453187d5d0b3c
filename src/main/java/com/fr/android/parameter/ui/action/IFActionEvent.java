package com.fr.android.parameter.ui.action;

/**
 * An event on the action bus of one report/form session. target names the action (5 page up,
 * 6 page turn, 7 page down, 8 collect, 9 filter), type what happened (2 show or hide it, 6 set its
 * state, 7 it was pressed); value carries the state for types 2 and 6.
 */
public class IFActionEvent {

    public static final int TYPE_VISIBLE = 2;
    public static final int TYPE_STATE = 6;
    public static final int TYPE_PERFORM = 7;

    public final String sessionID;
    public final int target;
    public final int type;
    public final Object value;

    public IFActionEvent(String sessionID, int target, int type, Object value) {
        this.sessionID = sessionID;
        this.target = target;
        this.type = type;
        this.value = value;
    }

    public boolean booleanValue() {
        return value instanceof Boolean && (Boolean) value;
    }
}
