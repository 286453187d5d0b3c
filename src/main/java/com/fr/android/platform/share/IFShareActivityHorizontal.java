/*
 * Opens the same annotation screen as its parent, adding no behaviour of its own.
 */
package com.fr.android.platform.share;

import android.os.Bundle;

public class IFShareActivityHorizontal extends IFShareActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
