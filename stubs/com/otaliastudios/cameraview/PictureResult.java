// Stand-in for the camera library: only what the plug-in uses.
package com.otaliastudios.cameraview;

import android.graphics.BitmapFactory;

public class PictureResult {
    private final byte[] data;

    PictureResult(byte[] data) {
        this.data = data;
    }

    /** Decodes the JPEG; the callback gets null when it cannot be decoded. */
    public void toBitmap(BitmapCallback callback) {
        callback.onBitmapReady(BitmapFactory.decodeByteArray(data, 0, data.length));
    }
}
