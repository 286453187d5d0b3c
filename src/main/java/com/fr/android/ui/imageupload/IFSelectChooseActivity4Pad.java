package com.fr.android.ui.imageupload;

/**
 * The picture chooser of upload cells on a pad: the same, with more pictures in a row.
 */
public class IFSelectChooseActivity4Pad extends IFSelectChooseActivity {

    @Override
    protected int getColumnCount() {
        return 6;
    }
}
