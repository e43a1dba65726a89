package com.taltavik.riextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;
import app.config.AppInitConfig;
import app.core2.GameController;
import app.core2.PlatformServices;
import app.screens3.LevelSelectScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import testsupport.GameStart;

@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {
    /** HDMI plugs reach the game once the remote config turns the listener on, on devices with HDMI-CEC. */
    @Test
    public void hdmiPlugsReachTheGameWhenEnabledOnCecDevices() throws Exception {
        AndroidLauncher launcher = GameStart.begin();
        List<String> heard = new CopyOnWriteArrayList<>();
        // The platform proxy records the name of every call it gets and returns null.
        GameController.platform = (PlatformServices) Proxy.newProxyInstance(PlatformServices.class.getClassLoader(),
                new Class<?>[] {PlatformServices.class}, (proxy, method, args) -> { heard.add(method.getName()); return null; });
        Intent unplugged = new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", false);

        // A fresh config map, so only the flag set here is seen.
        RemoteConfigManager.configMap = new app.common.KeyValueMap();
        RemoteConfigManager.configMap.put("hdmi_disconnect_listener_enabled", "true");
        // The listener is enabled but the device has no HDMI-CEC yet, so this unplug must not
        // reach the game.
        launcher.sendBroadcast(unplugged);
        shadowOf(launcher.getPackageManager()).setSystemFeature("android.hardware.hdmi.cec", true);
        // Now the device has HDMI-CEC but the listener is off, so this unplug must not reach the
        // game either.
        RemoteConfigManager.configMap.put("hdmi_disconnect_listener_enabled", "false");
        launcher.sendBroadcast(unplugged);
        // Run posted work and give other threads 200 ms, so a late delivery would show before
        // asserting there was none.
        ShadowLooper.idleMainLooper();
        Thread.sleep(200);
        assertTrue(heard.isEmpty());

        // With both on, unplug and plug each reach the platform once.
        RemoteConfigManager.configMap.put("hdmi_disconnect_listener_enabled", "true");
        launcher.sendBroadcast(unplugged);
        launcher.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", true));
        ShadowLooper.idleMainLooper();
        // Delivery may come on another thread, so wait for both calls.
        assertTrue(GameStart.waitFor(() -> heard.size() == 2));
        assertTrue(heard.containsAll(List.of("onDisconnected", "onConnected")));
    }

    /** Unplugging HDMI pauses the running game and plugging it back resumes it. */
    @Test
    public void hdmiUnplugPausesTheGameAndPlugResumesIt() throws Exception {
        GameStart game = GameStart.launch(1);
        try {
            assertTrue(game.framesUntil(() -> GameManager.currentCanvas instanceof LevelSelectScreen, 600));
            shadowOf(game.launcher.getPackageManager()).setSystemFeature("android.hardware.hdmi.cec", true);
            RemoteConfigManager.configMap.put("hdmi_disconnect_listener_enabled", "true");
            // The ad scale before unplugging, 1 here, which plugging back must restore.
            float scale = com.taltavik.newgameproject.GameController.adScale;
            game.launcher.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", false));
            assertTrue(game.framesUntil(() -> game.launcher.gameGdx.paused, 100));
            // Unplugging pauses the game and sets the ad scale to 0.
            assertEquals(0, com.taltavik.newgameproject.GameController.adScale, 0);
            game.launcher.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", true));
            assertTrue(game.framesUntil(() -> !game.launcher.gameGdx.paused, 100));
            assertEquals(1, scale, 0);
            assertEquals(scale, com.taltavik.newgameproject.GameController.adScale, 0);
        } finally {
            // Stopped in finally, so a failed assert leaves no running game.
            game.stop();
        }
    }

    /** The app-init config can block touches for a while; they come back after its timeout. */
    @Test
    public void configBlocksTouchesUntilItsTimeout() throws Exception {
        AndroidLauncher launcher = GameStart.begin();
        // Touches are blocked for 500 ms.
        AppInitConfig.instance().rawConfig = new JSONObject("{\"touchBlockingConfig\":{\"enabled\":true,\"timeoutInMs\":500}}");
        AppInitConfig.instance().applyConfig();
        int flags = launcher.getWindow().getAttributes().flags;
        assertEquals(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // Applying the config also keeps the screen on.
        assertTrue(GameContext.isKeepScreenOn());

        // Advancing the main looper by 500 ms runs the timeout, which clears the flag.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(0, launcher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
