/*
 * Exercises the cropper component in a Robolectric activity, hosting its view in a FrameLayout
 * that records each requestDisallowInterceptTouchEvent call. Test images are dark JPEGs with a
 * white rectangle whose corners are (60,40) and (239,159), so corner detection has a known answer.
 * The tests cover image data with and without given corners, scanning, cropping a convex and a
 * crossed quadrilateral, rotation and touch handling, and callback results gather in answers.
 */
package com.cyronor.uniplugin.imagecropper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageCropperComponentTest {
    /**
     * The tail of an image-data JSON: it closes the imageUrl string and adds four corners
     * clockwise from top-left, (60,40) (240,40) (240,160) (60,160), on the white rectangle's outer
     * edges.
     */
    private static final String CORNERS = "\",\"cropPoint\":[{\"x\":60,\"y\":40},{\"x\":240,\"y\":40},{\"x\":240,\"y\":160},{\"x\":60,\"y\":160}]}";
    private final List<Object> answers = new ArrayList<>();
    private final List<Boolean> disallowed = new ArrayList<>();
    private Activity activity;
    private ImageCropperComponent component;

    @Before
    public void showCropper() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        component = new ImageCropperComponent(new UniSDKInstance(activity), null, null);
        // Overriding the parent lets the test see when the cropper's touch handling asks it not to
        // intercept.
        FrameLayout parent = new FrameLayout(activity) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                disallowed.add(disallow);
            }
        };
        parent.addView(component.getHostView());
        activity.setContentView(parent);
    }

    /** A dark width x height JPEG with a light rectangle from (60,40) to (239,159), clipped to the image. */
    private String image(int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Pixel i sits at x = i % width and y = i / width; for a 300 x 200 image, i = 12060 is
            // (60, 40), the first white pixel.
            int x = i % width;
            int y = i / width;
            pixels[i] = x >= 60 && x < 240 && y >= 40 && y < 160 ? Color.WHITE : Color.rgb(40, 30, 20);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // Files are named by width alone, so two images of the same width overwrite each other.
        File file = new File(activity.getCacheDir(), width + ".jpg");
        ImageUtils.save(bitmap, file);
        return file.getAbsolutePath();
    }

    /** Checks a found corner, a Point or an answered [x, y], to within 2 px. */
    private static void assertNear(int x, int y, Object corner) {
        // A Point is compared by its fields; any other corner must be an int[] holding x then y,
        // the form the component answers with.
        int[] xy = corner instanceof Point ? new int[]{((Point) corner).x, ((Point) corner).y} : (int[]) corner;
        assertTrue(Arrays.toString(xy), Math.abs(xy[0] - x) <= 2 && Math.abs(xy[1] - y) <= 2);
    }

    @Test
    public void imageDataFindsCornersUnlessFourAreGiven() {
        component.setImageData("{\"imageUrl\":\"" + image(300, 200) + "\"}");
        Point[] found = component.getHostView().getCropPoints();
        assertNear(60, 40, found[0]);
        assertNear(239, 159, found[2]);

        // Given corners are used as they are, so the exact JSON values come back instead of the
        // detected (239,159).
        component.setImageData("{\"imageUrl\":\"" + image(300, 200) + CORNERS);
        assertEquals("[Point(60, 40), Point(240, 40), Point(240, 160), Point(60, 160)]",
                Arrays.toString(component.getHostView().getCropPoints()));

        // Corners found within 50 px of each other turn auto-scan off: the whole image is shown.
        component.setImageData("{\"imageUrl\":\"" + image(90, 70) + "\"}");
        // In the 90 x 70 image the white area is clipped to x 60..89 and y 40..69, about 30 x 30,
        // which is under the 50 px spacing; the blank call that follows must leave the first point
        // at (0, 0).
        component.setImageData(" ");
        assertEquals(new Point(0, 0), component.getHostView().getCropPoints()[0]);
    }

    @Test
    public void scanPointAnswersTheCornersInOrder() {
        // scanPoint takes a path, not JSON, and answers only the corners: lt, rt, rb and lb,
        // clockwise from top-left.
        component.scanPoint(image(300, 200), answers::add);
        JSONObject corners = (JSONObject) answers.get(0);
        assertNear(60, 40, corners.get("lt"));
        assertNear(239, 40, corners.get("rt"));
        assertNear(239, 159, corners.get("rb"));
        assertNear(60, 159, corners.get("lb"));
        assertFalse(corners.containsKey("imageUrl"));
    }

    @Test
    public void cropCutsOutAConvexQuadrilateralOnly() {
        component.setImageData("{\"imageUrl\":\"" + image(300, 200) + CORNERS);
        // The CORNERS crop is 240 - 60 = 180 wide and 160 - 40 = 120 high, and pixel (90, 60)
        // inside it must stay near white; the OR with 0x0f0f0f absorbs JPEG noise in the low bits
        // of each channel.
        component.crop(answers::add);
        JSONObject cropped = (JSONObject) answers.get(0);
        assertArrayEquals(new int[]{240, 160}, (int[]) cropped.get("rb"));
        Bitmap bitmap = BitmapFactory.decodeFile(cropped.getString("imageUrl"));
        assertEquals(180, bitmap.getWidth());
        assertEquals(120, bitmap.getHeight());
        assertEquals(Color.WHITE, bitmap.getPixel(90, 60) | 0x0f0f0f);

        // Swapping the second and third corners gives a crossed, non-convex shape, and that crop
        // must answer without imageUrl and with every corner at [0, 0].
        component.getHostView().setCropPoints(new Point[]{new Point(60, 40), new Point(240, 160), new Point(240, 40), new Point(60, 160)});
        component.crop(answers::add);
        JSONObject failed = (JSONObject) answers.get(1);
        assertFalse(failed.containsKey("imageUrl"));
        for (String corner : new String[]{"lt", "rt", "rb", "lb"}) {
            assertArrayEquals(new int[]{0, 0}, (int[]) failed.get(corner));
        }
    }

    @Test
    public void rotatingImageSwapsTheShownSize() {
        component.setImageData("{\"imageUrl\":\"" + image(300, 200) + "\"}");
        // Turning the 300 x 200 image by 90 degrees must show a 200 x 300 bitmap.
        component.rotatingImage(90);
        Bitmap shown = ((BitmapDrawable) component.getHostView().getDrawable()).getBitmap();
        assertEquals(200, shown.getWidth());
        assertEquals(300, shown.getHeight());
    }

    @Test
    public void touchDownAsksTheParentNotToIntercept() {
        // A MOVE with no DOWN before it asks the parent nothing, and the DOWN asks exactly once,
        // with true.
        component.getHostView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 5, 0));
        assertTrue(disallowed.isEmpty());
        component.getHostView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(Arrays.asList(true), disallowed);
    }
}
