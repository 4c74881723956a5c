package com.cyronor.uniplugin.cameraview;

import android.graphics.Bitmap;

/**
 * Bitmap helpers for the camera: the cropper's, with the source kept after downsampling.
 */
public class ImageUtils extends com.cyronor.uniplugin.imagecropper.ImageUtils {

    public static Bitmap compressBySampleSize(Bitmap src, int maxWidth, int maxHeight) {
        return compressBySampleSize(src, maxWidth, maxHeight, false);
    }
}
