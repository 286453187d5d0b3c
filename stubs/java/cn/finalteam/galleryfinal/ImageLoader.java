// Stand-in for GalleryFinal's ImageLoader (not served by Maven Central): what an app gives the picker to draw thumbnails.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageLoader {

    /** Shows the image at path (a file path) in imageView, at most width x height, with defaultDrawable until it is loaded. */
    void displayImage(Activity activity, String path, ImageView imageView, Drawable defaultDrawable, int width, int height);

    void clearMemoryCache();
}
