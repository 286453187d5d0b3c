package com.quarotro.oa.interfac;

/** 警告对话框接口
 * add Listener
 * cancel Listener
 */
public abstract class IAlert {
    /**
     * Subclasses must provide addAlertListener; calelAlertListener does nothing unless overridden.
     */
    public abstract void addAlertListener();

    public void calelAlertListener(){}

}
