package com.jalnelia.packcreatortool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Importing a skeleton into a pack: the editor has the launcher read it on the render thread and
 * lists its animations, bones and slots. The tool's window needs a display, so the asset editor
 * is made in its listener-only form.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetImportTest {

    @Test
    public void importedSkeletonListsItsNames() {
        Gdx.files = new HeadlessFiles();
        PanelCreatorToolLauncher launcher = new PanelCreatorToolLauncher();
        launcher.renderThreadId = Thread.currentThread().getId();
        PanelCreatorTool.generalInterface = launcher;
        AssetEditor editor = new AssetEditor(() -> { });
        // a skeleton already under the working directory is used where it lies
        String folder = Gdx.files.getLocalStoragePath() + "src/test/resources/spine";
        editor.loadAsset(true, folder, new File(folder, "skeleton.json"));
        assertFalse(editor.loadFailed);
        assertArrayEquals(new String[] {"move"}, editor.getAnimationNames());
        assertArrayEquals(new String[] {"root", "arm"}, editor.getBoneNames());
        assertArrayEquals(new String[] {"box"}, editor.getSlotNames());
    }
}
