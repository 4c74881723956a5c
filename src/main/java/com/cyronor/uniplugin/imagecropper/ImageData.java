/*
 * Target for parsing the imageData prop: image path and optional corner points.
 */
package com.cyronor.uniplugin.imagecropper;

import android.graphics.Point;

public class ImageData {
    public String imageUrl;
    public Point[] cropPoint;
}
