// Stand-in for Umeng share's ShareAction (not served by Maven Central): open() shows no panel and shares nothing; it records the action as the last one so it can be read.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ShareAction {

    private static ShareAction sLastOpened;

    private final Activity activity;
    private UMWeb media;
    private List<SHARE_MEDIA> displayList = Collections.emptyList();
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = Arrays.asList(platforms);
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /** Records this action; the listener is not called, as no platform is reached. */
    public void open() {
        synchronized (ShareAction.class) {
            sLastOpened = this;
        }
    }

    /** The action most recently opened, or null. */
    public static synchronized ShareAction getLastOpened() {
        return sLastOpened;
    }

    public Activity getActivity() {
        return activity;
    }

    public UMWeb getMedia() {
        return media;
    }

    public List<SHARE_MEDIA> getDisplayList() {
        return displayList;
    }
}
