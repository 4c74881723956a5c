// Stand-in for the edge-detecting cropper: a small working replacement of what the plug-in uses.
package me.pqpo.smartcropperlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

public class SmartCropper {
    /** Colour distance (sum over the three channels) above which a pixel is not background. */
    private static final int DIFFERENCE = 96;

    /** The real library loads its edge-detection model here; this replacement has none to load. */
    public static void buildImageDetector(Context context) {
    }

    /**
     * Finds a document's corners lt, rt, rb, lb: the border colour is the background, and of the
     * sampled pixels that differ from it the corners are the extremes of x+y and x-y. Gives the
     * image corners when nothing differs and an empty array for a null bitmap.
     */
    public static Point[] scan(Bitmap bitmap) {
        if (bitmap == null) {
            return new Point[0];
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int background = bitmap.getPixel(0, 0);
        int step = Math.max(1, Math.min(width, height) / 200);
        Point[] corners = new Point[4];
        int[] best = new int[4];
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                int pixel = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(pixel) - Color.red(background)) + Math.abs(Color.green(pixel) - Color.green(background))
                        + Math.abs(Color.blue(pixel) - Color.blue(background)) <= DIFFERENCE) {
                    continue;
                }
                int[] scores = {-x - y, x - y, x + y, y - x};
                for (int i = 0; i < 4; i++) {
                    if (corners[i] == null || scores[i] > best[i]) {
                        corners[i] = new Point(x, y);
                        best[i] = scores[i];
                    }
                }
            }
        }
        if (corners[0] == null) {
            return new Point[]{new Point(0, 0), new Point(width - 1, 0), new Point(width - 1, height - 1), new Point(0, height - 1)};
        }
        return corners;
    }
}
