/*
 * Wraps a cropping view as a uni-app component. The imageData prop loads an image from a path and
 * either applies four given corner points or lets the detector scan for them, and JS calls rotate
 * the image, scan another file, or crop and save. Results go back as a JSON object with [x, y]
 * corners under lt, rt, rb and lb, plus an imageUrl in the external cache directory after a
 * successful crop; failures send all-zero corners and no imageUrl. mCropImageUrl links the calls,
 * since rotatingImage re-reads the file set by the prop. The app hook onCreate initialises
 * SmartCropper's image detector when the application starts.
 */
package com.cyronor.uniplugin.imagecropper;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.io.File;

import me.pqpo.smartcropperlib.SmartCropper;
import me.pqpo.smartcropperlib.view.CropImageView;

/**
 * Uni-App Android SDK 集成进来之后，SDK 会在应用启动时，自动调用插件类 UniAppHookProxy 中的 onCreate 方法
 */
public class ImageCropperComponent extends UniComponent<CropImageView> implements UniAppHookProxy {

    /**
     * Source path from the imageData prop; rotatingImage decodes this file again each time instead
     * of reusing the shown bitmap.
     */
    private String mCropImageUrl;

    public ImageCropperComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected CropImageView initComponentHostView(Context context) {
        // This subclass keeps parent views from taking over touch gestures, so dragging corners
        // inside a scrolling page stays with the crop view.
        return new MyCropImageView(context);
    }

    @UniComponentProp(name = "imageData")
    public void setImageData(String imageDataStr) {
        // The JSON carries imageUrl and an optional cropPoint array; a null parse result leaves
        // the view unchanged.
        ImageData imageData = JSON.parseObject(imageDataStr, ImageData.class);
        if (imageData == null) {
            return;
        }

        mCropImageUrl = imageData.imageUrl;

        startPreview(imageData.cropPoint);

    }

    @UniComponentProp(name = "maskAlpha")
    public void setMaskAlpha(int maskAlpha) {
        getHostView().setMaskAlpha(maskAlpha);
    }

    @UniComponentProp(name = "showGuideLine")
    public void setShowGuideLine(boolean showGuideLine) {
        getHostView().setShowGuideLine(showGuideLine);
    }

    @UniComponentProp(name = "lineWidth")
    public void setLineWidth(int lineWidth) {
        getHostView().setLineWidth(lineWidth);
    }

    @UniComponentProp(name = "showMagnifier")
    public void setShowMagnifier(boolean showMagnifier) {
        getHostView().setShowMagnifier(showMagnifier);
    }

    @UniComponentProp(name = "magnifierCrossColor")
    public void setMagnifierCrossColor(int magnifierCrossColor) {
        getHostView().setMagnifierCrossColor(magnifierCrossColor);
    }

    private void startPreview(Point[] cropPoints) {
        // The decoded image is passed through compressBySampleSize bounded by 2000 and the screen
        // height; rotatingImage and scanPoint use 1500 instead.
        final Bitmap bitmap = ImageUtils.compressBySampleSize(BitmapFactory.decodeFile(mCropImageUrl), 2000, CommUtils.getScreenHeight(getContext()), true);
        // Exactly four supplied points are applied as given; none or any other count falls back to
        // detection.
        if (cropPoints != null && cropPoints.length == 4) {
            getHostView().setImageToCrop(bitmap);
            getHostView().setCropPoints(cropPoints);
        } else {
            Point[] points = SmartCropper.scan(bitmap);
            boolean hasPoint = points.length > 0;
            boolean overlap = hasPoint && checkPointOverlap(points);
            // With no points found, overlap is false and auto-scan stays on; any two scanned
            // corners closer than 50 px in both x and y turn it off. The flag is set before
            // setImageToCrop so it is in place when the image loads.
            getHostView().setAutoScanEnable(!overlap);
            getHostView().setImageToCrop(bitmap);
        }
    }

    @UniJSMethod
    public void rotatingImage(int degrees) {
        // Each call starts from a fresh decode of the original file, so rotatingImage(90) twice
        // shows 90 degrees, not 180; the caller must pass the total angle.
        Bitmap bitmap = ImageUtils.compressBySampleSize(BitmapFactory.decodeFile(mCropImageUrl), 1500, CommUtils.getScreenHeight(getContext()), true);
        bitmap = ImageUtils.rotateImage(bitmap, degrees);
        getHostView().setImageToCrop(bitmap);
    }

    @UniJSMethod
    public void scanPoint(String path, UniJSCallback callback) {
        Bitmap bitmap = ImageUtils.compressBySampleSize(BitmapFactory.decodeFile(path), 1500, CommUtils.getScreenHeight(getContext()), true);
        Point[] points = SmartCropper.scan(bitmap);
        JSONObject retObject = cropResult(null, new int[]{points[0].x, points[0].y},
                new int[]{points[1].x, points[1].y}, new int[]{points[2].x, points[2].y}, new int[]{points[3].x, points[3].y});
        callback.invoke(retObject);
    }

    @UniJSMethod
    public void crop(UniJSCallback callback) {
        CropImageView cropImageView = getHostView();
        // Every failure path (no croppable shape, a null bitmap, or an exception while saving or
        // building the result) answers with cropResultError, so the callback is always invoked
        // once.
        if (cropImageView.canRightCrop()) {
            Point[] cropPoints = cropImageView.getCropPoints();
            Bitmap cropImg = cropImageView.crop();
            if (cropImg != null) {
                try {
                    File file = new File(getContext().getExternalCacheDir().getAbsolutePath(), System.currentTimeMillis() + ".jpg");
                    ImageUtils.save(cropImg, file);
                    Log.i("cyronor", "cropUrl=" + file.getAbsolutePath());
                    JSONObject retObject = cropResult(file.getAbsolutePath(),
                            new int[]{cropPoints[0].x, cropPoints[0].y},
                            new int[]{cropPoints[1].x, cropPoints[1].y},
                            new int[]{cropPoints[2].x, cropPoints[2].y},
                            new int[]{cropPoints[3].x, cropPoints[3].y});
                    callback.invoke(retObject);
                } catch (Exception e) {
                    callback.invoke(cropResultError());
                }
            } else {
                callback.invoke(cropResultError());
            }
        } else {
            callback.invoke(cropResultError());
        }
    }

    private JSONObject cropResultError() {
        // An empty url is left out by cropResult, so on failure callers see four [0, 0] corners
        // and no imageUrl key.
        return cropResult("", new int[]{0, 0}, new int[]{0, 0},
                new int[]{0, 0}, new int[]{0, 0});
    }

    private JSONObject cropResult(String cropUrl,
                                  int[] topLeft,
                                  int[] topRight,
                                  int[] bottomRight,
                                  int[] bottomLeft) {
        JSONObject retObject = new JSONObject() {{
            // The parameter order fixes the keys: lt top-left, rt top-right, rb bottom-right, lb
            // bottom-left.
            put("lt", topLeft);
            put("rt", topRight);
            put("rb", bottomRight);
            put("lb", bottomLeft);
        }};

        // A null or empty cropUrl leaves out imageUrl; scanPoint passes null and errors pass an
        // empty string.
        if (!TextUtils.isEmpty(cropUrl)) {
            retObject.put("imageUrl", cropUrl);
        }
        return retObject;
    }

    /**
     * 校验四个点是否有重叠
     */
    private boolean checkPointOverlap(Point[] points) {
        // Each point is compared with every other one, so a single close pair is enough to report
        // overlap.
        for (int i = 0; i < points.length; i++) {
            if (existPoint(points, points[i], i)) {
                return true;
            }
        }
        return false;
    }

    private boolean existPoint(Point[] points, Point point,
                               int index) {
        // Points match when both |dx| and |dy| are under 50: (100,100) and (140,130) match,
        // (100,100) and (160,100) do not; a null point counts as a match, and index skips
        // comparing a point with itself.
        boolean exist = false;
        if (point == null) {
            return true;
        }
        for (int i = 0; i < points.length; i++) {
            if (index != i) {
                if (Math.abs(points[i].x - point.x) < 50
                        && Math.abs(points[i].y - point.y) < 50) {
                    exist = true;
                    break;
                }
            }
        }
        return exist;
    }

    /**
     * 在应用启动时，onCreate 方法会在 Application 的 onCreate 回调方法中执行 一般用于做一些初始化操作
     */
    @Override
    public void onCreate(Application application) {
        // The detector is built once, from the Application, at start-up.
        SmartCropper.buildImageDetector(application);
    }

    /**
     * Nothing is set up for sub-processes.
     */
    @Override
    public void onSubProcessCreate(Application application) {

    }


}
