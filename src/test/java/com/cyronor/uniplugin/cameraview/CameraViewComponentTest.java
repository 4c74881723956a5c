/*
 * Exercises the camera component in a Robolectric activity, with a fresh component whose host view
 * is the content view for each test. Callback answers gather in answers, and pictures reach the
 * component through a task posted to the main looper, so tests idle that looper before reading
 * them. The tests cover the picture-size rule, the gallery pick and its downsampling, the flash
 * and facing mapping, and how the open state follows calls, lifecycle and permission results.
 */
package com.cyronor.uniplugin.cameraview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CameraViewComponentTest {
    /**
     * Every callback answer, kept in order; takePhoto clears it, and the album test reads it by
     * index.
     */
    private final List<Object> answers = new ArrayList<>();
    private Activity activity;
    private CameraViewComponent component;
    private CameraView camera;

    @Before
    public void showCamera() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        component = new CameraViewComponent(new UniSDKInstance(activity), null, null);
        camera = component.getHostView();
        activity.setContentView(camera);
    }

    /**
     * Reads only the JPEG header and returns width then height; an unreadable path gives {-1, -1}.
     */
    private static int[] size(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        return new int[]{bounds.outWidth, bounds.outHeight};
    }

    /**
     * Clearing first makes index 0 this picture's answer, and idling lets the posted picture reach
     * the listener before it is read.
     */
    private int[] takePhoto() {
        answers.clear();
        component.takePhoto(answers::add);
        shadowOf(Looper.getMainLooper()).idle();
        return size((String) answers.get(0));
    }

    @Test
    public void picSizeRuleChoosesThePhotoSize() {
        // Blank and whitespace-only rules are expected to leave the size unrestricted, so the
        // largest frame wins; 4000 x 3000 and 3000 x 4000 tie on area, and the first listed, 4000
        // x 3000, is taken.
        component.setPicSize("");
        component.setPicSize(" ");
        assertArrayEquals(new int[]{4000, 3000}, takePhoto());
        // A 3:4 rule keeps only portrait frames such as 3000 x 4000 and 2250 x 3000, and the
        // larger of these, 3000 x 4000, is taken.
        component.setPicSize("{\"x\":3,\"y\":4}");
        assertArrayEquals(new int[]{3000, 4000}, takePhoto());
    }

    @Test
    public void openAlbumAnswersThePickDownsampledAndReopensTheCamera() throws Exception {
        component.openAlbum(answers::add);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals("image/jpeg", started.intent.getType());
        // The results below are sent with this same request code 1.
        assertEquals(1, started.requestCode);
        // Pausing closes the camera, so the open state after the cancelled result shows that the
        // result itself reopens it.
        component.onActivityPause();
        component.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertTrue(camera.isOpened());
        assertTrue(answers.isEmpty());

        File picked = new File(activity.getFilesDir(), "picked.jpg");
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        ImageUtils.save(bitmap, picked);
        // A 600 x 800 pick needs sample size 2: at 1, 600 > 320; at 2, 300 <= 320 and 400 <= 470,
        // which gives 300 x 400.
        component.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Halved to fit the 320 x 470 screen.
        assertArrayEquals(new int[]{300, 400}, size((String) answers.get(0)));

        Uri content = Uri.parse("content://gallery/images/1");
        shadowOf(activity.getContentResolver()).registerInputStream(content, new FileInputStream(picked));
        // A content Uri is read through the ContentResolver, and its copy must be the only file in
        // the cache directory, since the file Uri pick above wrote nothing there.
        component.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(content));
        assertEquals(1, activity.getCacheDir().list().length);
        assertArrayEquals(new int[]{300, 400}, size((String) answers.get(1)));

        shadowOf(activity.getContentResolver()).registerInputStream(content, new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException();
            }
        });
        // A stream that throws on its first read makes the pick fail, and the failure is answered
        // with an empty string instead of a path.
        component.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(content));
        assertEquals("", answers.get(2));
    }

    @Test
    public void downsamplingKeepsTheBitmapWhenTheScreenIsUnknownAndPassesNull() {
        Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        // A negative limit means the screen size is unknown, so the very same bitmap object comes
        // back, and a null source passes through as null.
        assertSame(bitmap, ImageUtils.compressBySampleSize(bitmap, -1, -1));
        assertNull(ImageUtils.compressBySampleSize(null, 320, 470));
    }

    @Test
    public void setFlashMapsTypesAndToggleFacingSwitches() {
        // Types 0 to 3 map in order to OFF, ON, AUTO and TORCH, and an out-of-range type such as 7
        // falls back to AUTO.
        Flash[] expected = {Flash.OFF, Flash.ON, Flash.AUTO, Flash.TORCH, Flash.AUTO};
        int[] types = {0, 1, 2, 3, 7};
        for (int i = 0; i < types.length; i++) {
            component.setFlash(types[i]);
            assertEquals(expected[i], camera.getFlash());
        }
        // Facing starts at BACK, so two toggles return to it.
        component.toggleFacing();
        assertEquals(Facing.FRONT, camera.getFacing());
        component.toggleFacing();
        assertEquals(Facing.BACK, camera.getFacing());
    }

    @Test
    public void cameraOpensOnCreateAndFollowsCallsLifecycleAndPermission() {
        // The camera is already open once the view is shown, with no call from the test.
        assertTrue(camera.isOpened());
        component.closeCamera();
        assertFalse(camera.isOpened());
        component.reOpenCamera();
        assertTrue(camera.isOpened());
        component.onActivityPause();
        assertFalse(camera.isOpened());
        component.onActivityResume();
        assertTrue(camera.isOpened());

        String[] permissions = {Manifest.permission.CAMERA};
        component.closeCamera();
        // A denied camera permission result leaves the camera closed, and a granted one for the
        // same request code 1 opens it.
        component.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(camera.isOpened());
        component.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(camera.isOpened());
        component.destoryCamera();
        assertFalse(camera.isOpened());
        // Only the final state is checked: whatever the resume after destoryCamera does,
        // onActivityDestroy must leave the camera closed.
        component.onActivityResume();
        component.onActivityDestroy();
        assertFalse(camera.isOpened());
    }
}
