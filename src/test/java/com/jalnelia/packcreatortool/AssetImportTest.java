package com.jalnelia.packcreatortool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.jalnelia.packcreatortool.utils.VariableManager;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The pack maker started as its launcher starts it, driven through its window, menu and dialogs
 * on assets picked from outside the working folder. Its window needs a display: the tests run
 * under xvfb-run.
 */
public class AssetImportTest {
    /**
     * The pid in the name keeps concurrent runs from sharing project folders or preferences.
     */
    static final String PROJECT = "PackTest" + ProcessHandle.current().pid();
    PanelCreatorToolLauncher launcher = new PanelCreatorToolLauncher();
    PanelCreatorTool tool;
    File outside;

    @Before
    public void start() throws Exception {
        // The assets are copied to a temp folder outside the working folder.
        // "broken/skeleton.json" holds only "{", which is not valid JSON.
        outside = Files.createTempDirectory("picked").toFile();
        for (String name : new String[] {"skeleton.json", "skeleton.atlas", "skeleton.png"})
            Files.copy(new File("src/main/assets/Images/GUI/viewLevelSelect", name).toPath(), new File(outside, name).toPath());
        Files.copy(new File("src/main/assets/donotdelete/happy.png").toPath(), new File(outside, "banner.png").toPath());
        new File(outside, "broken").mkdir();
        Files.writeString(new File(outside, "broken/skeleton.json").toPath(), "{");
        // as main starts it, with its settings kept apart from the tool's own
        PanelCreatorTool.instance = null;
        GdxNativesLoader.disableNativesLoading = true;
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.preferencesDirectory = ".prefs/" + PROJECT;
        new HeadlessApplication(launcher, config);
        // instance is cleared above, so this waits up to 500 × 20 ms = 10 s for this run's tool
        // and its visible frame.
        for (int i = 0; i < 500 && (PanelCreatorTool.instance == null || PanelCreatorTool.instance.frame == null || !PanelCreatorTool.instance.frame.isShowing()); i++)
            Thread.sleep(20);
        tool = PanelCreatorTool.instance;
        // Runs nothing, but returns only after the event queue has handled everything queued
        // before it.
        SwingUtilities.invokeAndWait(() -> { });
    }

    @After
    public void end() throws Exception {
        // The frame is disposed on the event thread before the app exits.
        SwingUtilities.invokeAndWait(() -> tool.frame.dispose());
        Gdx.app.exit();
        Gdx.files.external(".prefs/" + PROJECT).deleteDirectory();
        for (String project : new String[] {PROJECT, PROJECT + "b"})
            Gdx.files.local("IapPackProjects/" + project).deleteDirectory();
        // The shared projects folder is deleted only once it is empty, so other projects stay.
        if (Gdx.files.local("IapPackProjects").list().length == 0)
            Gdx.files.local("IapPackProjects").delete();
    }

    @Test
    public void exportedProjectReopensAsEdited() throws Exception {
        // File menu item 1 asks for a project name. The opened project becomes lastOpenedProject.
        click(tool.fileMenu.getItem(1), PROJECT);
        assertEquals(PROJECT, launcher.getString("lastOpenedProject", ""));
        AssetEditor editor = ((PanelHierarchyNode) tool.currentPanel).assetEditor;
        click(importButton(editor), new File(outside, "banner.png"));
        // The skeleton import replaces the banner, so it is the asset the reopened editor shows,
        // with its json, atlas and png as the three exported files.
        click(importButton(editor), new File(outside, "skeleton.json"));
        // Swing components are edited only on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            ((JCheckBox) editor.positionEditor.getComponent(1)).setSelected(true);
            ((JTextField) editor.positionEditor.getComponent(2)).setText("0.25,0.75");
            ((JTextField) editor.expiryEditor.getComponent(1)).setText("3600");
            tool.conditionEditor.conditionsText.setText("level = 5");
            // Fills the template's "hit = " entry, which exports as iap_ids ["pack_gold"].
            tool.actionEditor.actionsText.setText(tool.actionEditor.actionsText.getText().replace("hit = ", "hit = pack_gold"));
            tool.variableEditor.variablesText.setText("level = 1");
        });
        // File menu item 2 exports to pack.json.
        click(tool.fileMenu.getItem(2));
        String exported = Gdx.files.local("IapPackProjects/" + PROJECT + "/pack.json").readString();

        // A blank name, once confirmed, leaves the current project open.
        click(tool.fileMenu.getItem(1), " ", null);
        assertEquals(PROJECT, tool.getCurrentProjectName());
        click(tool.fileMenu.getItem(1), PROJECT + "b");
        // Recent projects are the last entry of the file menu. Reopening from there reloads the
        // project from disk.
        JMenu recent = (JMenu) tool.fileMenu.getMenuComponent(tool.fileMenu.getMenuComponentCount() - 1);
        for (int i = 0; i < recent.getItemCount(); i++) {
            if (recent.getItem(i).getText().equals(PROJECT))
                click(recent.getItem(i));
        }

        AssetEditor reopened = ((PanelHierarchyNode) tool.currentPanel).assetEditor;
        JSONObject pack = new JSONObject(exported);
        assertEquals("IapPackProjects/" + PROJECT + "/packAsset" + reopened.assetHash + "/skeleton", reopened.assetPath);
        assertEquals("{\"enable\":true,\"iconPos\":\"0.25,0.75\",\"scale\":\"1.0\"}", reopened.getPositionJson().getJSONObject("menu").toString());
        assertEquals("3600", reopened.getExpiryJson().getString("expire_time"));
        assertEquals("level = 5\n", tool.conditionEditor.conditionsText.getText());
        assertTrue(tool.actionEditor.actionsText.getText().contains("hit = pack_gold\n"));
        assertEquals("[\"pack_gold\"]", pack.getJSONArray("iap_ids").toString());
        assertEquals("1", VariableManager.variables.get("level"));
        assertEquals(3, pack.getJSONArray("files").length());
        for (int i = 0; i < 3; i++)
            assertTrue(Gdx.files.local(pack.getJSONArray("files").getString(i)).exists());
        click(tool.fileMenu.getItem(2));
        // Exporting again after the reopen yields the same file, so the round trip loses nothing.
        assertEquals(exported, Gdx.files.local("IapPackProjects/" + PROJECT + "/pack.json").readString());

        // File menu item 0 clears lastOpenedProject.
        click(tool.fileMenu.getItem(0));
        assertEquals("none", launcher.getString("lastOpenedProject", "none"));
    }

    @Test
    public void failedImportKeepsTheAssetItReplaced() throws Exception {
        click(tool.fileMenu.getItem(1), PROJECT);
        AssetEditor editor = ((PanelHierarchyNode) tool.currentPanel).assetEditor;
        click(importButton(editor), new File(outside, "skeleton.json"));
        String path = editor.assetPath;
        int hash = editor.assetHash;
        // The broken import's error dialog is confirmed with null. The previous asset's path and
        // hash must survive.
        click(importButton(editor), new File(outside, "broken/skeleton.json"), null);
        assertEquals(path, editor.assetPath);
        assertEquals(hash, editor.assetHash);
    }

    static AbstractButton importButton(AssetEditor editor) {
        return (AbstractButton) editor.tabContentPanel.getComponent(0);
    }

    /**
     * Clicks the button and answers each dialog that opens in turn: a name is typed in, a file
     * picked in the chooser, and null just confirms.
     */
    static void click(AbstractButton button, Object... answers) throws Exception {
        // invokeLater is used because a modal dialog holds doClick until it is answered, and
        // invokeAndWait would wait on it forever.
        SwingUtilities.invokeLater(button::doClick);
        for (Object answer : answers) {
            JDialog dialog = null;
            // Waits up to 10 s for each dialog. Of several showing dialogs, the last one listed is
            // taken.
            for (int i = 0; i < 500 && dialog == null; i++) {
                Thread.sleep(20);
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing())
                        dialog = (JDialog) window;
                }
            }
            JDialog shown = dialog;
            SwingUtilities.invokeAndWait(() -> {
                JFileChooser chooser = find(shown, JFileChooser.class);
                if (chooser != null) {
                    // For a chooser the answer must be a File. Otherwise it is a String to type
                    // in, or null.
                    chooser.setSelectedFile((File) answer);
                    chooser.approveSelection();
                } else {
                    if (answer != null)
                        find(shown, JTextField.class).setText((String) answer);
                    // The first button found in component order is clicked, so this relies on the
                    // dialog's layout.
                    find(shown, JButton.class).doClick();
                }
            });
        }
        // Lets the last answer's effects finish before the caller checks them.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /**
     * Searches depth first and returns the first match in component order, or null if there is
     * none.
     */
    static <T> T find(Container container, Class<T> type) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component))
                return type.cast(component);
            T found = component instanceof Container ? find((Container) component, type) : null;
            if (found != null)
                return found;
        }
        return null;
    }
}
