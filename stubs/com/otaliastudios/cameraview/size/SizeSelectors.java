// Stand-in for the camera library: only what the plug-in uses.
package com.otaliastudios.cameraview.size;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class SizeSelectors {

    private static SizeSelector keep(Predicate<Size> rule) {
        return source -> source.stream().filter(rule).collect(Collectors.toList());
    }

    public static SizeSelector minWidth(int width) {
        return keep(size -> size.getWidth() >= width);
    }

    public static SizeSelector maxWidth(int width) {
        return keep(size -> size.getWidth() <= width);
    }

    public static SizeSelector maxHeight(int height) {
        return keep(size -> size.getHeight() <= height);
    }

    public static SizeSelector aspectRatio(AspectRatio ratio, float delta) {
        return keep(size -> Math.abs(AspectRatio.of(size.getWidth(), size.getHeight()).toFloat() - ratio.toFloat()) <= delta);
    }

    public static SizeSelector and(SizeSelector... selectors) {
        return source -> {
            List<Size> kept = source;
            for (SizeSelector selector : selectors) {
                kept = selector.select(kept);
            }
            return kept;
        };
    }
}
