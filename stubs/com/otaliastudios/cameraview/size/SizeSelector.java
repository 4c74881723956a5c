// Stand-in for the camera library: only what the plug-in uses.
package com.otaliastudios.cameraview.size;

import java.util.List;

public interface SizeSelector {
    /** Returns the sizes of the source that this rule keeps. */
    List<Size> select(List<Size> source);
}
