/*
 * Main window of the pack editor: it builds the Swing frame with the hierarchy tree, the condition
 * and action editors and a runtime variable tab, and manages project folders under IapPackProjects
 * in local storage. The constructor stores itself in the static instance that AssetEditor and
 * SecondaryAssetsManager read, resets the variable, spot and id managers, and then reopens the
 * project named in generalInterface's saved "lastOpenedProject" string. Menu commands create,
 * export or load projects through IapPackProjects/<name>/pack.json. Asset imports and panel
 * changes both refresh the condition and action editors.
 */
package com.jalnelia.packcreatortool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import app.common.PlatformService2;
import com.jalnelia.packcreatortool.toolinterfaces.IDynamicIapPanelManager;
import com.jalnelia.packcreatortool.toolinterfaces.IGeneralInterface;
import com.jalnelia.packcreatortool.toolinterfaces.IPanel;
import com.jalnelia.packcreatortool.toolinterfaces.IPanelCreatorTool;
import com.jalnelia.packcreatortool.treeeditor.ImportListener;
import com.jalnelia.packcreatortool.treeeditor.PanelHierarchyTree;
import com.jalnelia.packcreatortool.utils.SpotManager;
import com.jalnelia.packcreatortool.utils.VariableManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanelCreatorTool implements ActionListener, PanelChangedListener, ChangeListener, IPanelCreatorTool {
    /**
     * Set by the constructor, so it refers to the most recently built tool.
     */
    public static PanelCreatorTool instance;
    /**
     * Must be assigned before the constructor runs, because the constructor calls it to read the
     * last opened project.
     */
    public static IGeneralInterface generalInterface;
    public static IDynamicIapPanelManager dynamicIapPanelManager;

    public JFrame frame;
    public JMenu fileMenu;
    public JMenu recentProjectsMenu;
    public static int panelWidth;
    public static int panelHeight;

    public final JPanel leftPanel;

    public final PanelHierarchyTree hierarchyTree;
    public final JTabbedPane tabbedPane;
    public final VariableEditor variableEditor;
    public final ConditionEditorPanel conditionEditor;
    public final ActionEditorPanel actionEditor;

    public IPanel currentPanel;

    public final SecondaryAssetsManager secondaryAssets;

    public boolean projectDirty;
    /**
     * The folder holding the loaded pack.json, or the absolute folder of a newly created project.
     */
    public String currentProjectPath;

    public static ConditionEditorPanel getConditionEditor(PanelCreatorTool mainApp) {
        return mainApp.conditionEditor;
    }

    public static ActionEditorPanel getActionEditor(PanelCreatorTool mainApp) {
        return mainApp.actionEditor;
    }

    /**
     * Maps the ten built-in screen names to ids 0 through 9, for example "shop" to 9; any other
     * name gets PlatformService2.hashString(s). A null name throws a NullPointerException from the
     * string switch.
     */
    public static int getScreenIdFromName(String s) {

        switch (s) {
            case "menu":
                return 0;
            case "level_select":
                return 1;
            case "character_select":
                return 2;
            case "level_loading":
                return 3;
            case "level_pause":
                return 4;
            case "level_complete":
                return 5;
            case "level_over":
                return 6;
            case "help":
                return 7;
            case "credits":
                return 8;
            case "shop":
                return 9;
        }

        return PlatformService2.hashString(s);
    }

    /**
     * Registers a listener on each new asset editor so every successful import refreshes both the
     * condition and the action editors.
     */
    @Override
    public void onAssetEditorCreated(AssetEditor assetEditor) {
        assetEditor.addImportListener(new ImportListener() {
            @Override
            public void assetImported() {
                getConditionEditor(PanelCreatorTool.this).refresh();
                getActionEditor(PanelCreatorTool.this).refresh();

            }
        });
    }

    /**
     * Builds the whole window and then opens the last project. The UIManager defaults are set
     * first because Swing components read them when they are created.
     */
    public PanelCreatorTool() {
        instance = this;
        secondaryAssets = new SecondaryAssetsManager();

        UIManager.put("MenuBar.background", Color.ORANGE);
        UIManager.put("MenuItem.background", Color.CYAN);
        UIManager.put("MenuItem.opaque", Boolean.TRUE);

        // Every default key containing ".font" is replaced with a bold 14-point TimesNewRoman
        // font.
        Enumeration keys = UIManager.getDefaults().keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement().toString();
            if (key.contains(".font"))
                UIManager.put(key, new Font("TimesNewRoman", Font.BOLD, 14));
        }

        final Dimension panelSize = new Dimension(1536, 864);
        frame = new JFrame("IAP Pack Maker");

        frame.setSize(panelSize);
        frame.setResizable(false);

        // The managers are reset before the tree and the editors below are constructed.
        VariableManager.reset();
        SpotManager.init();
        IAPIdsManager.init();

        leftPanel = new JPanel(new GridLayout(2, 1));

        hierarchyTree = new PanelHierarchyTree(this);

        JPanel variablesAndFlags = new JPanel(new GridLayout(1, 2));

        tabbedPane = new JTabbedPane();
        JComponent panel1 = variablesAndFlags;
        tabbedPane.addTab("Edit Options", null, panel1,
                null);

        variableEditor = new VariableEditor();

        tabbedPane.addTab("Runtime Variables", null, variableEditor,
                null);

        tabbedPane.addChangeListener(this);

        conditionEditor = new ConditionEditorPanel();
        actionEditor = new ActionEditorPanel();

        variablesAndFlags.add(conditionEditor);
        variablesAndFlags.add(actionEditor);

        // The main area is a two-column grid holding leftPanel and the hierarchy tree, placed at
        // the top of a fixed 1536 by 864 frame.
        final JPanel backgroundPanel = new JPanel(new GridLayout(1, 2));
        backgroundPanel.add(leftPanel);
        backgroundPanel.add(hierarchyTree);

        final JPanel backgroundPanel2 = new JPanel();
        backgroundPanel2.setLayout(new GridLayout(1, 2));
        backgroundPanel2.setPreferredSize(panelSize);

        backgroundPanel2.add(backgroundPanel);

        createMenuBar();

        frame.getContentPane().add(backgroundPanel2, BorderLayout.PAGE_START);

        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        frame.pack();
        frame.setVisible(true);

        {
            frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Falls back to "UntitledProject" when no project was saved; the wait cursor covers
            // the load.
            loadProject(generalInterface.getString("lastOpenedProject", "UntitledProject"), true);
            frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

    }

    /**
     * Adds the three command items wired to this listener, then appends the recent-projects
     * submenu, which needs fileMenu to exist.
     */
    public final void createMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        fileMenu = new JMenu("Menu");

        JMenuItem clearStorage = new JMenuItem("Clear Storage");
        clearStorage.addActionListener(this);

        JMenuItem newProject = new JMenuItem("New Project");
        newProject.addActionListener(this);

        JMenuItem export = new JMenuItem("Export");
        export.addActionListener(this);

        fileMenu.add(clearStorage);
        fileMenu.add(newProject);
        fileMenu.add(export);

        refreshRecentProjects();

        menuBar.add(fileMenu);

        frame.setJMenuBar(menuBar);
    }

    /**
     * Drops the old submenu and adds one item per entry in IapPackProjects. Each item's text is
     * later taken as a project name by actionPerformed. When the folder is missing, listFiles
     * returns null and no submenu is added.
     */
    public void refreshRecentProjects() {
        if (recentProjectsMenu != null) {
            fileMenu.remove(recentProjectsMenu);
        }

        File[] folders = Gdx.files.local("IapPackProjects").file().listFiles();
        if (folders != null) {
            fileMenu.addSeparator();

            recentProjectsMenu = new JMenu("Recent Projects");
            for (int i = 0; i < folders.length; i++) {
                String name = folders[i].getName();

                JMenuItem tmpProject = new JMenuItem(name);
                recentProjectsMenu.add(tmpProject);
                tmpProject.addActionListener(this);
            }

            fileMenu.add(recentProjectsMenu);
            recentProjectsMenu.addActionListener(this);
        }
    }

    public String getCurrentProjectName() {
        return hierarchyTree.getProjectName();
    }

    /**
     * Loads IapPackProjects/<name>/pack.json into the tree when it exists: it reads the file,
     * records its folder, clears the tree, loads the contents and selects the root. resetVariables
     * both clears VariableManager first and is passed on to the tree. When the file is missing,
     * the tree is left as it is.
     */
    public final void loadProject(String projectName, boolean resetVariables) {
        if (resetVariables)
            VariableManager.reset();

        //open file
        FileHandle projectFile = Gdx.files.local("IapPackProjects/" + projectName + "/pack.json");
        if (projectFile.exists()) {
            File loadFile = projectFile.file();

            String fileContents = hierarchyTree.readFileContents(loadFile);

            currentProjectPath = loadFile.getParent();
            hierarchyTree.resetProject();
            hierarchyTree.loadProject(null, currentProjectPath, fileContents, resetVariables);
            hierarchyTree.selectRoot();
        }

        // Saves the tree's current project name, not the argument, so a missing pack.json records
        // whatever project was already shown.
        generalInterface.saveString("lastOpenedProject", getCurrentProjectName() + "");
        PanelCreatorTool.instance.variableEditor.refresh();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Any exception from a command is printed and the window stays open.
        try {
            if (e.getSource() instanceof JMenuItem) {
                JMenuItem menuItem = (JMenuItem) e.getSource();
                String buttonText = menuItem.getText();

                // Any other menu text is taken as a project folder name.
                switch (buttonText) {
                    case "Clear Storage":
                        generalInterface.clearStorage();
                        break;
                    case "New Project":
                        // Cancelling the dialog returns null and does nothing; a blank name shows
                        // the error message.
                        String projectName = JOptionPane.showInputDialog(frame, "Project name:");
                        if (projectName != null && !newProject(projectName))
                            JOptionPane.showMessageDialog(frame, "A project needs a name", "Error", JOptionPane.PLAIN_MESSAGE);
                        break;
                    case "Export":
                        exportProject();
                        break;
                    default:
                        // any other item is a recent project
                        frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        loadProject(buttonText, true);
                        frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Makes IapPackProjects/<name> and shows a fresh tree for it; an empty name is refused and
     * leaves the open project as it is.
     */
    public boolean newProject(String projectName) {
        // Choosing a name whose folder already holds a pack.json does not load it, and the next
        // export overwrites that file.
        if (projectName.trim().isEmpty())
            return false;
        FileHandle folder = Gdx.files.local("IapPackProjects/" + projectName);
        folder.mkdirs();
        currentProjectPath = folder.file().getAbsolutePath();
        hierarchyTree.projectName = projectName;
        VariableManager.reset();
        hierarchyTree.resetProject();
        hierarchyTree.selectRoot();
        // Saving the name here makes the next start open this new project.
        saveLastOpenedProject(projectName);
        refreshRecentProjects();
        variableEditor.refresh();
        return true;
    }

    /**
     * Writes the open project's pack.json: its panels as the tree reads them, its variables, the
     * product ids its actions sell, and its assets with the files they use.
     */
    public void exportProject() {
        // The id list and both asset maps are reset first, so only entries added while this export
        // walks the tree are written.
        IAPIdsManager.init();
        secondaryAssets.jsonAssets.clear();
        secondaryAssets.filePaths.clear();
        try {
            JSONObject pack = hierarchyTree.toJson((PanelHierarchyNode) hierarchyTree.tree.getModel().getRoot());
            pack.put("variables", new JSONObject(VariableManager.variables));
            pack.put("iap_ids", new JSONArray(IAPIdsManager.ids));
            pack.put("assets", new JSONArray(secondaryAssets.getAssetObjects()));
            pack.put("files", new JSONArray(secondaryAssets.getFilePaths()));
            // Written with two-space indentation and overwriting any earlier pack.json. Only
            // JSONException is caught here; other errors propagate to actionPerformed's catch.
            Gdx.files.local("IapPackProjects/" + getCurrentProjectName() + "/pack.json").writeString(pack.toString(2), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Refreshes the menu so a project written for the first time shows up in it.
        refreshRecentProjects();
    }

    public void saveLastOpenedProject(String projectName) {
        generalInterface.saveString("lastOpenedProject", projectName + "");
    }

    /**
     * Called when a panel changes so both editors rebuild from the current panel.
     */
    @Override
    public void panelChanged() {
        conditionEditor.refresh();
        actionEditor.refresh();
    }

    /**
     * When the runtime variables tab is selected, it is refreshed so variables added elsewhere
     * show up.
     */
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() instanceof JTabbedPane) {
            Container test = (Container) ((JTabbedPane) e.getSource()).getSelectedComponent();

            //if this is the variable editor then update
            if (test instanceof VariableEditor) {
                ((VariableEditor) test).refresh();
            }
        }
    }


}
