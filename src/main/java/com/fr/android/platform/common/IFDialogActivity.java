package com.fr.android.platform.common;

import com.fr.android.core.base.BaseActivity;

/**
 * Base of the viewer screens that show editors and dialogs as support fragments over their
 * content (getSupportFragmentManager, back stack).
 */
public class IFDialogActivity extends BaseActivity {
}
