// Stand-in for the camera library: only what the plug-in uses.
// Pictures are plain grey JPEG frames of the chosen sensor size, handed to the listeners later on the main looper.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.size.Size;
import com.otaliastudios.cameraview.size.SizeSelector;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraView extends View {
    private static final List<Size> SENSOR_SIZES = Arrays.asList(new Size(4000, 3000),
            new Size(3000, 4000), new Size(2250, 3000), new Size(1080, 1920));

    private final List<CameraListener> listeners = new ArrayList<>();
    private boolean opened;
    private SizeSelector pictureSize;
    private Flash flash = Flash.OFF;
    private Facing facing = Facing.BACK;

    public CameraView(Context context) {
        super(context);
    }

    /**
     * This only sets the flag at once, with no permission check; the library checks the camera
     * permission and opens asynchronously.
     */
    public void open() {
        opened = true;
    }

    public void close() {
        opened = false;
    }

    public boolean isOpened() {
        return opened;
    }

    public void destroy() {
        close();
        listeners.clear();
    }

    /**
     * The audio setting is ignored here.
     */
    public void setAudio(Audio audio) {
    }

    public void setPictureFormat(PictureFormat format) {
    }

    public void setPictureSize(SizeSelector selector) {
        pictureSize = selector;
    }

    /**
     * Pictures here are grey frames of the largest listed size the selector keeps, not a capture
     * from a device camera as in the library.
     */
    public void takePicture() {
        if (!opened) {
            return;
        }
        List<Size> sizes = pictureSize == null ? SENSOR_SIZES : pictureSize.select(SENSOR_SIZES);
        Size size = Collections.max(sizes.isEmpty() ? SENSOR_SIZES : sizes,
                Comparator.comparingInt(s -> s.getWidth() * s.getHeight()));
        Bitmap frame = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        PictureResult result = new PictureResult(jpeg.toByteArray());
        new Handler(Looper.getMainLooper()).post(() -> {
            for (CameraListener listener : new ArrayList<>(listeners)) {
                listener.onPictureTaken(result);
            }
        });
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void removeCameraListener(CameraListener listener) {
        listeners.remove(listener);
    }

    public Flash getFlash() {
        return flash;
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
    }

    public Facing getFacing() {
        return facing;
    }

    public void setFacing(Facing facing) {
        this.facing = facing;
    }

    /** Switches between the back and front camera and returns the new facing. */
    public Facing toggleFacing() {
        setFacing(facing == Facing.BACK ? Facing.FRONT : Facing.BACK);
        return facing;
    }
}
