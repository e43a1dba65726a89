package com.taltavik.platform;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.core2.GameController;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import testsupport.GameStart;
import testsupport.ShadowAndroidGraphics;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class BitmapTest {
    /** A level's loading thread meets a folder with no atlas package; the next folder's package still loads. */
    @Test
    public void missingAtlasLeavesLaterLoadsFree() throws Exception {
        GameStart.begin();
        Bitmap.setup();
        // A daemon thread, so a load still blocked on GL work cannot keep the test JVM alive.
        ExecutorService loadingThread = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        });
        assertNull(load(loadingThread, "Images/none/package"));
        // The same single thread runs this load after the failed one, so a wait left behind by the
        // failure would show here.
        assertNotNull(load(loadingThread, "Images/trails/package"));
        loadingThread.shutdownNow();
    }

    /** Runs the render thread's queued GL work while the loading thread waits for it. */
    private static TextureAtlas load(ExecutorService loadingThread, String name) throws Exception {
        Future<TextureAtlas> atlas = loadingThread.submit(() -> Bitmap.loadAtlas(name));
        // Up to 500 rounds of 10 ms, about 5 s. Each round runs the GL tasks the load is waiting
        // on.
        for (int i = 0; i < 500 && !atlas.isDone(); i++) {
            GameController.runPendingTasks();
            Thread.sleep(10);
        }
        // A load not finished in time yields null.
        return atlas.isDone() ? atlas.get() : null;
    }
}
