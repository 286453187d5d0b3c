/*
 * Maps a parameter type code to another code string: "52", "48" and "61" give "3", "49" and "51"
 * give "0", and any other code gives null; a null argument makes the String switch throw
 * NullPointerException.
 */
package com.fr.android.bi.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class IFBIDirectHelper {

    private IFBIDirectHelper() {
    }

    @Nullable
    public static String getDirectTypeFromParameterType(@NonNull String fanruanParaType) {
        String para = null;
        switch (fanruanParaType) {
            case "52":
            case "48":
            case "61":
                para = "3";
                break;
            case "49":
            case "51":
                para = "0";
                break;
            default:
                break;
        }
        return para;
    }

}
