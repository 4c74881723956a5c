/*
 * Wraps a camera preview view as a uni-app component. The host view is created with audio off and
 * JPEG output and is opened at once, and JS calls then drive flash, facing, opening and closing,
 * photo capture and an album pick. Capture and album pick both end by writing a JPEG, named by the
 * current millisecond, into the external cache directory and passing its absolute path (or an
 * empty string) to a JS callback. The album flow spans two calls: openAlbum stores the callback
 * and starts the picker with request code 1, and onActivityResult later reads it back. Activity
 * resume, pause and destroy reopen, close and destroy the camera.
 */
package com.cyronor.uniplugin.cameraview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.size.AspectRatio;
import com.otaliastudios.cameraview.size.SizeSelector;
import com.otaliastudios.cameraview.size.SizeSelectors;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.io.File;

public class CameraViewComponent extends UniComponent<CameraView> {

    /**
     * Set by openAlbum and read in onActivityResult when request code 1 returns; each openAlbum
     * call replaces the previous callback.
     */
    private UniJSCallback openAlbumCallback;

    public CameraViewComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected CameraView initComponentHostView(Context context) {
        CameraView cameraView = new CameraView(context);
        // The view is opened right here so the preview runs as soon as the component exists; later
        // openCamera calls check isOpened() first, so this open is not repeated.
        cameraView.setAudio(Audio.OFF);
        cameraView.setPictureFormat(PictureFormat.JPEG);
        cameraView.open();

        return cameraView;
    }

    /**
     * The prop is a JSON string parsed into a Point whose x and y give the wanted aspect ratio; an
     * empty string or a null parse result leaves the current picture size unchanged.
     */
    @UniComponentProp(name = "picSize")
    public void setPicSize(String picSize) {
        if (TextUtils.isEmpty(picSize)) {
            return;
        }

        Point point = JSONObject.parseObject(picSize, Point.class);
        if (point == null) {
            return;
        }

        int width = point.x;
        int height = point.y;
        SizeSelector maxWidth = SizeSelectors.maxWidth(3000);
        SizeSelector maxHeight = SizeSelectors.maxHeight(4000);
        SizeSelector sizeLimits = SizeSelectors.and(
                SizeSelectors.minWidth(2000), maxWidth, maxHeight);
        // A size must match the ratio exactly (tolerance 0), be at least 2000 and at most 3000
        // wide, and be at most 4000 high; for picSize {"x":3,"y":4}, sizes 2400x3200 and 3000x4000
        // pass but 1536x2048 fails on width.
        SizeSelector selector = SizeSelectors.and(
                SizeSelectors.aspectRatio(AspectRatio.of(width, height), 0), sizeLimits);

        getHostView().setPictureSize(selector);
    }

    @UniJSMethod
    public void takePhoto(UniJSCallback callback) {
        getHostView().takePicture();
        getHostView().addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult result) {
                super.onPictureTaken(result);

                // The JS callback is invoked from inside the bitmap callback, so the caller gets
                // its path only once the picture has been turned into a bitmap.
                result.toBitmap(bitmap -> {
                    if (bitmap != null) {
                        File file = new File(getContext().getExternalCacheDir().getAbsolutePath(), System.currentTimeMillis() + ".jpg");
                        ImageUtils.save(bitmap, file);
                        Log.i("cyronor", "takePhoto：" + file.getAbsolutePath());
                        callback.invoke(file.getAbsolutePath());
                    } else {
                        callback.invoke("");
                    }
                });

                // takePhoto adds a new listener on every call, so each one removes itself after
                // its first picture to avoid saving and answering again on later captures.
                getHostView().removeCameraListener(this);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The camera is reopened whatever the request or result code, since leaving for the picker
        // paused the activity and onActivityPause closed it.
        openCamera();

        if (resultCode == Activity.RESULT_OK) {
            // Only request code 1, the pick started by openAlbum, is handled; a cancelled pick
            // (result not OK) sends no callback at all.
            switch (requestCode) {
                case 1:

                    Uri uri = data.getData();
                    File fileResult = new File(getContext().getExternalCacheDir().getAbsolutePath(), System.currentTimeMillis() + ".jpg");
                    File picked = CommUtils.uriToFileApiQ(uri, getContext());
                    Bitmap inputBitmap = picked == null ? null : BitmapFactory.decodeFile(picked.getAbsolutePath());
                    // The picked image is decoded and passed through compressBySampleSize with the
                    // screen width and height as its targets before being saved under a new cache
                    // name.
                    Bitmap compressed = ImageUtils.compressBySampleSize(inputBitmap, CommUtils.getScreenWidth(getContext()), CommUtils.getScreenHeight(getContext()));
                    boolean saved = ImageUtils.save(compressed, fileResult);
                    Log.i("cyronor", "open album=" + fileResult.getAbsolutePath());
                    // An empty string tells the caller the pick could not be read, as in takePhoto.
                    openAlbumCallback.invoke(saved ? fileResult.getAbsolutePath() : "");
                    break;
            }
        }
    }

    @UniJSMethod
    public void openAlbum(UniJSCallback callback) {
        // The callback must be kept before the picker starts, because the result arrives later in
        // onActivityResult rather than here.
        openAlbumCallback = callback;

        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/jpeg");
        ((Activity) getHostView().getContext()).startActivityForResult(intent, 1);
    }

    /**
     * 打开或关闭闪光
     * 0:OFF
     * 1:ON
     * 2:AUTO
     * 3:TORCH
     */
    @UniJSMethod
    public void setFlash(int type) {
        // Starting at AUTO means an unlisted type such as 7 falls through the switch and still
        // sets AUTO.
        Flash flash = Flash.AUTO;
        switch (type) {
            case 0:
                flash = Flash.OFF;
                break;
            case 1:
                flash = Flash.ON;
                break;
            case 2:
                flash = Flash.AUTO;
                break;
            case 3:
                flash = Flash.TORCH;
                break;
        }
        getHostView().setFlash(flash);
    }

    /**
     * 切换镜头
     */
    @UniJSMethod
    public void toggleFacing() {
        // Each call flips between the two lenses and applies the returned facing.
        Facing facing = getHostView().toggleFacing();
        getHostView().setFacing(facing);
    }

    @UniJSMethod
    public void closeCamera() {
        // The isOpened() guard makes a second close, such as a JS call followed by
        // onActivityPause, do nothing.
        if (getHostView().isOpened()) {
            getHostView().close();
        }
    }

    @UniJSMethod
    public void reOpenCamera() {
        openCamera();
    }

    @UniJSMethod
    public void destoryCamera() {
        // Same teardown as onActivityDestroy, but callable from JS.
        getHostView().destroy();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Resume and pause pair up so the camera is only held while the page is in front.
        openCamera();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        closeCamera();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        getHostView().destroy();
    }

    /**
     * Shared by resume, album return, permission grant and reOpenCamera; the isOpened() check
     * makes any overlapping second open a no-op.
     */
    private void openCamera() {
        if (!getHostView().isOpened()) {
            getHostView().open();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked and the request code is ignored, so any granted
        // first permission opens the camera; a denial leaves it as it was.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // requestCode 请求权限时传入
            openCamera();
        }
    }

}
