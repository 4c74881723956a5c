package com.cyronor.uniplugin.cameraview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Looper;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraViewComponentTest {
    private final List<Object> answers = new ArrayList<>();
    private Activity activity;
    private CameraViewComponent camera;

    @Before
    public void showCamera() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        camera = new CameraViewComponent(new UniSDKInstance(activity), null, null);
        activity.setContentView(camera.getHostView());
    }

    @Test
    public void takePhotoSavesAPictureOfTheChosenSize() {
        assertTrue(camera.getHostView().isOpened());
        camera.setPicSize("{\"x\":3,\"y\":4}");
        camera.takePhoto(answers::add);
        shadowOf(Looper.getMainLooper()).idle();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile((String) answers.get(0), bounds);
        assertEquals(3000, bounds.outWidth);
        assertEquals(4000, bounds.outHeight);
    }
}
