// Stand-in for the camera library: only what the plug-in uses.
package com.otaliastudios.cameraview.controls;

public enum Audio {
    OFF
}
