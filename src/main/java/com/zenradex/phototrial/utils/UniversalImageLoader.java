/*
 * Builds the image loader's setup: the configuration embeds getOptions() as its default display
 * options, so images shown without options of their own are cached the same way, and getInstance()
 * returns the library's single loader that the configuration is applied to.
 */
package com.zenradex.phototrial.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's settings for the shared Universal Image Loader. Callers init the loader with
 * initUniversalLoaderConfiguration when isInited() is false, then display with getOptions().
 */
public class UniversalImageLoader {

    /**
     * The library's one shared loader.
     */
    public static ImageLoader getInstance() {
        return ImageLoader.getInstance();
    }

    /**
     * Built on the application context, so the loader holds no activity.
     */
    public static ImageLoaderConfiguration initUniversalLoaderConfiguration(Context context) {
        // getOptions() builds fresh options on each call, so these defaults always match what
        // callers pass when they display an image.
        return new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .defaultDisplayImageOptions(getOptions())
                .build();
    }

    /**
     * Images are kept in memory and on disk, so icons still show offline; GetCourse clears both
     * when the course changes.
     */
    public static DisplayImageOptions getOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
