// Stand-in for the camera library: only what the plug-in uses.
package com.otaliastudios.cameraview.size;

public class AspectRatio {
    private final float ratio;

    private AspectRatio(float ratio) {
        this.ratio = ratio;
    }

    public static AspectRatio of(int x, int y) {
        return new AspectRatio((float) x / y);
    }

    public float toFloat() {
        return ratio;
    }
}
