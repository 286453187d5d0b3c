// Stand-in for Umeng push's UmengNotificationClickHandler (not served by Maven Central): the app overrides it; no notification arrives here.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
