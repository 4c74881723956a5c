// Stand-in for the edge-detecting cropper: a small working replacement of what the plug-in uses.
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;

import me.pqpo.smartcropperlib.SmartCropper;

/**
 * Holds a bitmap and its crop corners lt, rt, rb, lb: setImageToCrop sets them, setCropPoints
 * replaces them, and canRightCrop and crop read them. Unlike the library view, it draws no corner
 * overlay and takes no touch dragging.
 */
public class CropImageView extends ImageView {
    private Bitmap image;
    private Point[] cropPoints;
    private boolean autoScanEnable = true;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the image with the scanned corners, or with the image corners when auto-scan is off. */
    public void setImageToCrop(Bitmap bitmap) {
        image = bitmap;
        setImageBitmap(bitmap);
        if (bitmap == null) {
            cropPoints = null;
        } else if (autoScanEnable) {
            cropPoints = SmartCropper.scan(bitmap);
        } else {
            int right = bitmap.getWidth() - 1;
            int bottom = bitmap.getHeight() - 1;
            cropPoints = new Point[]{new Point(0, 0), new Point(right, 0), new Point(right, bottom), new Point(0, bottom)};
        }
    }

    public void setCropPoints(Point[] cropPoints) {
        this.cropPoints = cropPoints;
    }

    public Point[] getCropPoints() {
        return cropPoints;
    }

    public void setAutoScanEnable(boolean autoScanEnable) {
        this.autoScanEnable = autoScanEnable;
    }

    /** The five style setters: this stand-in draws no overlay. */
    public void setMaskAlpha(int maskAlpha) {
    }

    public void setShowGuideLine(boolean showGuideLine) {
    }

    public void setLineWidth(int lineWidth) {
    }

    public void setShowMagnifier(boolean showMagnifier) {
    }

    public void setMagnifierCrossColor(int magnifierCrossColor) {
    }

    /** True when there are four corners forming a convex quadrilateral. */
    public boolean canRightCrop() {
        if (cropPoints == null || cropPoints.length != 4) {
            return false;
        }
        for (Point point : cropPoints) {
            if (point == null) {
                return false;
            }
        }
        long sign = 0;
        for (int i = 0; i < 4; i++) {
            Point a = cropPoints[i];
            Point b = cropPoints[(i + 1) % 4];
            Point c = cropPoints[(i + 2) % 4];
            long turn = Long.signum((long) (b.x - a.x) * (c.y - b.y) - (long) (b.y - a.y) * (c.x - b.x));
            if (turn == 0 || turn == -sign) {
                return false;
            }
            sign = turn;
        }
        return true;
    }

    /** Maps the quadrilateral lt, rt, rb, lb onto a rectangle, pixel by pixel; null without an image. */
    public Bitmap crop() {
        if (image == null) {
            return null;
        }
        Point lt = cropPoints[0], rt = cropPoints[1], rb = cropPoints[2], lb = cropPoints[3];
        int width = (int) Math.round(Math.max(Math.hypot(rt.x - lt.x, rt.y - lt.y), Math.hypot(rb.x - lb.x, rb.y - lb.y)));
        int height = (int) Math.round(Math.max(Math.hypot(lb.x - lt.x, lb.y - lt.y), Math.hypot(rb.x - rt.x, rb.y - rt.y)));
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        int[] source = new int[imageWidth * imageHeight];
        image.getPixels(source, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        int[] pixels = new int[width * height];
        for (int v = 0; v < height; v++) {
            float t = height > 1 ? v / (height - 1f) : 0;
            for (int u = 0; u < width; u++) {
                float s = width > 1 ? u / (width - 1f) : 0;
                // Blends the corners bilinearly and takes the nearest pixel, where the library
                // applies a true perspective warp, so tilted quadrilaterals come out differently.
                float x = (1 - t) * ((1 - s) * lt.x + s * rt.x) + t * ((1 - s) * lb.x + s * rb.x);
                float y = (1 - t) * ((1 - s) * lt.y + s * rt.y) + t * ((1 - s) * lb.y + s * rb.y);
                int px = Math.min(imageWidth - 1, Math.max(0, Math.round(x)));
                int py = Math.min(imageHeight - 1, Math.max(0, Math.round(y)));
                pixels[v * width + u] = source[py * imageWidth + px];
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
