// Stand-in for Umeng share's UMImage (not served by Maven Central): an image given as a drawable resource or a URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final int resource;
    private final String url;

    public UMImage(Context context, int resource) {
        this.resource = resource;
        this.url = null;
    }

    public UMImage(Context context, String url) {
        this.resource = 0;
        this.url = url;
    }

    /** Null when the image is a resource. */
    public String getUrl() {
        return url;
    }
}
