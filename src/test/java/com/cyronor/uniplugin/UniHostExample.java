/*
 * Plays the host runtime for one described page. It loads a page JSON, whose path comes from the
 * page system property, registers the plug-in's hooks and builds the named component in a
 * Robolectric activity. It applies the page's properties through the annotated setters, then
 * invokes each listed call by reflection with a printing callback. After each call it drains the
 * main looper and answers any started gallery pick with the page's picked file or with a cancel.
 * It ends by printing the host view's state and the size of each image path the callbacks
 * answered.
 */
package com.cyronor.uniplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.otaliastudios.cameraview.CameraView;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.pqpo.smartcropperlib.view.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Does the uni-app runtime's part for one page, under Robolectric:
 * mvn -q test -Dtest=UniHostExample -Dpage=example/camera.json
 */
@RunWith(RobolectricTestRunner.class)
public class UniHostExample {

    @Test
    public void runPage() throws Exception {
        JSONObject page = read(System.getProperty("page", "example/camera.json"));
        JSONObject plugin = read("src/main/assets/dcloud_uniplugins.json").getJSONArray("nativePlugins").getJSONObject(0);
        ((UniAppHookProxy) create(plugin.getString("hooksClass"), RuntimeEnvironment.getApplication()))
                .onCreate(RuntimeEnvironment.getApplication());

        // setup drives the activity through create, start and resume so the component's view can
        // be shown in it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UniComponent<?> component = null;
        for (Object entry : plugin.getJSONArray("plugins")) {
            // If several entries share the name, the last one wins; if none matches, component
            // stays null and getHostView below throws a NullPointerException.
            if (((JSONObject) entry).getString("name").equals(page.getString("component"))) {
                component = (UniComponent<?>) create(((JSONObject) entry).getString("class"), activity);
            }
        }
        activity.setContentView(component.getHostView());

        JSONObject properties = page.getJSONObject("properties");
        for (Method method : component.getClass().getMethods()) {
            UniComponentProp prop = method.getAnnotation(UniComponentProp.class);
            // Only setters whose UniComponentProp name is a key in properties are called, and
            // fastjson converts the value to the setter's first parameter type.
            if (prop != null && properties.containsKey(prop.name())) {
                method.invoke(component, properties.getObject(prop.name(), method.getParameterTypes()[0]));
            }
        }

        List<String> images = new ArrayList<>();
        for (Object call : page.getJSONArray("calls")) {
            String name = ((JSONObject) call).getString("method");
            JSONArray args = ((JSONObject) call).getJSONArray("args");
            // Each answer is printed, and an image path is recorded from imageUrl when the answer
            // is a JSONObject or else from the answer itself; null and empty paths are skipped,
            // and a non-String path fails the cast.
            UniJSCallback callback = answer -> {
                System.out.println(name + " answered " + JSON.toJSONString(answer));
                Object image = answer instanceof JSONObject ? ((JSONObject) answer).get("imageUrl") : answer;
                if (image != null && !"".equals(image)) {
                    images.add((String) image);
                }
            };
            // Every public method with the call's name is invoked, overloads included. A
            // UniJSCallback parameter gets the callback, and any other parameter reads args at its
            // own index, so with a callback in slot 0 the first value must sit at args[1].
            for (Method method : component.getClass().getMethods()) {
                if (method.getName().equals(name)) {
                    Class<?>[] types = method.getParameterTypes();
                    Object[] values = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        values[i] = types[i] == UniJSCallback.class ? callback : args.getObject(i, types[i]);
                    }
                    method.invoke(component, values);
                }
            }
            // Idling runs work posted to the main looper, such as picture delivery, before the
            // started-activity check.
            shadowOf(Looper.getMainLooper()).idle();
            // Reading the next started activity consumes it, so each gallery pick is answered only
            // once.
            ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
            if (gallery != null) {
                // With no picked key, the pick is reported as cancelled with no data; otherwise it
                // is reported as OK with a file Uri.
                String picked = page.getString("picked");
                component.onActivityResult(gallery.requestCode, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                        picked == null ? null : new Intent().setData(Uri.fromFile(new File(picked))));
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        // The host view's type decides the report: a CameraView prints its state, and any other
        // view is cast to CropImageView.
        if (component.getHostView() instanceof CameraView) {
            CameraView camera = (CameraView) component.getHostView();
            System.out.println("camera: opened " + camera.isOpened() + ", flash " + camera.getFlash() + ", facing " + camera.getFacing());
        } else {
            CropImageView cropper = (CropImageView) component.getHostView();
            System.out.println("cropper: image " + ((BitmapDrawable) cropper.getDrawable()).getBitmap().getWidth() + " x "
                    + ((BitmapDrawable) cropper.getDrawable()).getBitmap().getHeight() + ", corners " + Arrays.toString(cropper.getCropPoints()));
        }
        for (String image : images) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Only the header is read, so the size comes back without decoding pixels; an
            // unreadable file leaves both at -1.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image, bounds);
            System.out.println(image + ": " + bounds.outWidth + " x " + bounds.outHeight);
        }
    }

    static JSONObject read(String path) throws Exception {
        // Relative paths resolve against the process's working directory.
        return JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
    }

    /** Creates a registered class through the host's constructor. */
    static Object create(String className, Context context) throws Exception {
        // Every registered class, the hooks class included, needs a public constructor taking
        // (UniSDKInstance, AbsVContainer, AbsComponentData); the parent and the data are passed as
        // null.
        return Class.forName(className).getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                .newInstance(new UniSDKInstance(context), null, null);
    }
}
