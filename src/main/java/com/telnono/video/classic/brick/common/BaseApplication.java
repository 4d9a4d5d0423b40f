/*
 * Captures an activity's visible content as a Bitmap by enabling the drawing cache of the decor
 * view's first child, copying the cached image, then disabling the cache.
 */
package com.telnono.video.classic.brick.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;

public class BaseApplication {
    public static Bitmap takeScreenshot(Activity activity) {
        ViewGroup rootView = (ViewGroup)activity.getWindow().getDecorView();
        rootView = (ViewGroup) rootView.getChildAt(0);

        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache();
        Bitmap bmpScreen = Bitmap.createBitmap(rootView.getDrawingCache(true));
        rootView.setDrawingCacheEnabled(false);
        return bmpScreen;
    }
}
