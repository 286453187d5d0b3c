/*
 * Connects GalleryFinal's image-loader interface to Universal-Image-Loader. Each call makes sure
 * the shared loader is set up and builds display options that skip caching. It then hands the view
 * to the loader, wrapped so that the size it reports is the one the picker asked for.
 * clearMemoryCache passes straight through to the shared loader.
 */
package com.quarotro.oa.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * GalleryFinal的图片加载器, drawing the picker's pictures with Universal-Image-Loader.
 */
public class UILImageLoader implements cn.finalteam.galleryfinal.ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, Drawable defaultDrawable,
                             final int width, final int height) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // On first use the singleton is set up with default settings, so the picker works even
        // when nothing else has initialised it.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));
        }
        // Nothing is cached on disk or in memory. RGB_565 keeps two bytes per pixel with no alpha,
        // and defaultDrawable covers the loading, empty and failed cases.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(false)
                .cacheInMemory(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(defaultDrawable)
                .showImageForEmptyUri(defaultDrawable)
                .showImageOnFail(defaultDrawable)
                .resetViewBeforeLoading(true)
                .build();
        String uri = path != null && path.startsWith("/") ? "file://" + path : path;
        // The picture is decoded no larger than the size the picker asks for.
        imageLoader.displayImage(uri, new ImageViewAware(imageView) {
            @Override
            public int getWidth() {
                // A width of 0 or less falls back to the view's own size, and the height below
                // works the same way.
                return width > 0 ? width : super.getWidth();
            }

            @Override
            public int getHeight() {
                return height > 0 ? height : super.getHeight();
            }
        }, options);
    }

    @Override
    public void clearMemoryCache() {
        ImageLoader.getInstance().clearMemoryCache();
    }
}
