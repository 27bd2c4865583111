// Stand-in for dm7's ViewFinderView1: only the camera area's size.
package me.dm7.barcodescanner.core;

import android.content.Context;

public class ViewFinderView1 {
    private ViewFinderView1() {
    }

    /**
     * Height of the camera area for a usable screen of width x height pixels: a 4:3 preview
     * across the width, but at most half the height so the page stays in view.
     */
    public static int calcCameraHeight(Context context, int width, int height) {
        return Math.min(width * 3 / 4, height / 2);
    }
}
