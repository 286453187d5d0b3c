/*
 * Contract for a receiver of formatted text-field results: an array-return flag, a result callback
 * and a conversion map.
 */
package com.fr.android.write;

import android.support.annotation.NonNull;

import java.util.Map;

/**
 * to share textfield result
 *
 */
public interface IFTextReceivable {
	
	public boolean isReturnArray();
	
	public void onTextFormated(@NonNull String result);

    Map<String, String> createConvertMap();
}
