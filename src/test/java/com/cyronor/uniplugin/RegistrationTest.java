/*
 * Reads the plug-in registration from the assets JSON and runs the first native plugin's hooks
 * class through onCreate with the Robolectric application. It then checks that each listed plugin
 * is a component whose class builds through the host's three-argument constructor into a
 * UniComponent.
 */
package com.cyronor.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Test
    public void registeredClassesStartThroughTheHostsConstructor() throws Exception {
        JSONObject plugin = UniHostExample.read("src/main/assets/dcloud_uniplugins.json").getJSONArray("nativePlugins").getJSONObject(0);
        Object hook = UniHostExample.create(plugin.getString("hooksClass"), RuntimeEnvironment.getApplication());
        ((UniAppHookProxy) hook).onCreate(RuntimeEnvironment.getApplication());
        // Exactly two entries are expected, so adding or removing a registered component in the
        // JSON also needs this count changed.
        assertEquals(2, plugin.getJSONArray("plugins").size());
        for (Object entry : plugin.getJSONArray("plugins")) {
            assertEquals("component", ((JSONObject) entry).getString("type"));
            assertTrue(UniComponent.class.isAssignableFrom(
                    UniHostExample.create(((JSONObject) entry).getString("class"), RuntimeEnvironment.getApplication()).getClass()));
        }
    }
}
