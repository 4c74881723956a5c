package com.cyronor.uniplugin.imagecropper;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers: JPEG saving, downsampling and rotation.
 */
public class ImageUtils {

    /**
     * Writes the bitmap as a JPEG file, making its folder if needed. Returns false for a null
     * bitmap or when the file cannot be written.
     */
    public static boolean save(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return false;
        }
        file.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shrinks the bitmap by the smallest power-of-two sample size that makes it fit within
     * maxWidth x maxHeight. A limit of 0 or less is unknown, and the bitmap is kept as it is.
     * With recycle set, the source is freed when a new bitmap was made.
     */
    public static Bitmap compressBySampleSize(Bitmap src, int maxWidth, int maxHeight, boolean recycle) {
        if (src == null || maxWidth <= 0 || maxHeight <= 0) {
            return src;
        }
        int sampleSize = 1;
        while (src.getWidth() / sampleSize > maxWidth || src.getHeight() / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        if (sampleSize == 1) {
            return src;
        }
        Bitmap result = Bitmap.createScaledBitmap(src, src.getWidth() / sampleSize, src.getHeight() / sampleSize, true);
        if (recycle) {
            src.recycle();
        }
        return result;
    }

    /**
     * Returns the bitmap turned clockwise by the given degrees; null in gives null out.
     */
    public static Bitmap rotateImage(Bitmap bitmap, int degrees) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
