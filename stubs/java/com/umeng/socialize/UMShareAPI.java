// Stand-in for Umeng share's UMShareAPI (not served by Maven Central): a singleton that takes activity results; no platform client answers here.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI sInstance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    /** No share client is ever started, so there is nothing to route. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
