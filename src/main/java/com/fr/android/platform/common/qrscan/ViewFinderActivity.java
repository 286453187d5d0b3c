/*
 * Abstract scan screen that DecodeHandler reports to: subclasses supply the Handler that receives
 * decode results, the viewfinder view, and hooks for handling results and redrawing.
 */
package com.fr.android.platform.common.qrscan;

import android.os.Handler;

import com.fr.android.core.base.BaseActivity;
import com.fr.android.platform.common.qrscan.view.ViewfinderView;

/**
 *  扫码界面的基类
 */
public abstract class ViewFinderActivity extends BaseActivity {

    abstract public ViewfinderView getViewfinderView();

    abstract public Handler getHandler();

    abstract public void handleDecode(String result);

    abstract public void drawViewfinder();

}
