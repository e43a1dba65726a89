package com.jalnelia.packcreatortool.treeeditor;

import com.badlogic.gdx.Gdx;
import com.jalnelia.packcreatortool.AssetEditor;
import com.jalnelia.packcreatortool.IAPIdsManager;
import com.jalnelia.packcreatortool.PanelCreatorTool;
import com.jalnelia.packcreatortool.PanelHierarchyNode;
import com.jalnelia.packcreatortool.VariableEditor;
import com.jalnelia.packcreatortool.utils.VariableManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The panels of the open pack project as a tree; the selected panel's asset editor is shown in
 * the tool's left panel, above the tool's tabs.
 */
public class PanelHierarchyTree extends JScrollPane implements TreeSelectionListener {
    public final PanelCreatorTool tool;
    /**
     * Starts with no root; the constructor puts one in through resetProject.
     */
    public final JTree tree = new JTree(new DefaultTreeModel(null));
    /**
     * Name of the root until loadProject renames it after the project folder.
     */
    public String projectName = "UntitledProject";

    public PanelHierarchyTree(PanelCreatorTool tool) {
        this.tool = tool;
        tree.addTreeSelectionListener(this);
        setViewportView(tree);
        // Last, after tool is set, because newNode reports the root's asset editor to tool.
        resetProject();
    }

    public String getProjectName() {
        return projectName;
    }

    public String readFileContents(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable file reads as an empty object, so loading it gives a bare root with no
            // asset.
            return "{}";
        }
    }

    /**
     * Leaves only a root panel with no asset.
     */
    public void resetProject() {
        // The root keeps the current projectName and gets empty conditions, actions, position,
        // expiry and asset.
        tree.setModel(new DefaultTreeModel(newNode(projectName, null, new JSONObject())));
    }

    /**
     * Reads a panel (name, asset, position, expiry, children) from fileContents and adds it under
     * parent; with no parent it becomes the root, named after the project folder, and with
     * resetVariables its "variables" fill VariableManager.
     */
    public void loadProject(Object parent, String projectPath, String fileContents, boolean resetVariables) {
        try {
            JSONObject json = new JSONObject(fileContents);
            if (parent == null)
                projectName = new File(projectPath).getName();
            // A child is named by its "name" key, or "panel" when that key is missing.
            PanelHierarchyNode node = newNode(parent == null ? projectName : json.optString("name", "panel"), (PanelHierarchyNode) parent, json);

            JSONObject variables = json.optJSONObject("variables");
            // Adds to the current variables without clearing them. Children are loaded with
            // resetVariables off, so only the root's "variables" count.
            if (resetVariables && variables != null) {
                Iterator<String> keys = variables.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    VariableManager.variables.put(key, variables.getString(key));
                }
            }

            JSONArray children = json.optJSONArray("children");
            for (int i = 0; children != null && i < children.length(); i++)
                loadProject(node, projectPath, children.getJSONObject(i).toString(), false);

            // The model is replaced only after the whole tree is built, so the tree never shows a
            // partly loaded project.
            if (parent == null)
                tree.setModel(new DefaultTreeModel(node));
        } catch (JSONException e) {
            // If the root's text does not parse, the tree keeps showing its current model.
            e.printStackTrace();
        }
    }

    public PanelHierarchyNode newNode(String name, PanelHierarchyNode parent, JSONObject json) {
        PanelHierarchyNode node = new PanelHierarchyNode(name);
        if (parent != null)
            parent.add(node);
        // Conditions and actions are filled before the asset editor is built from the same json.
        VariableEditor.fill(node.conditions, json.optJSONObject("conditions"));
        VariableEditor.fill(node.actions, json.optJSONObject("actions"));
        // A root gets no parent editor.
        node.assetEditor = new AssetEditor(json.optJSONObject("expiry"), node, parent != null ? parent.assetEditor : null,
                json.optJSONObject("position"), json.optJSONObject("asset"));
        // Every editor is reported, both for loaded panels and for the root of a reset.
        tool.onAssetEditorCreated(node.assetEditor);
        return node;
    }

    /**
     * A panel and its children in the shape loadProject reads. Each asset and the files it uses
     * are handed to the tool's SecondaryAssetsManager, and each product id its actions name to
     * IAPIdsManager.
     */
    public JSONObject toJson(PanelHierarchyNode node) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", node.toString());
        // A panel with no asset is saved without an "asset" key, and none of its files are listed.
        JSONObject asset = node.assetEditor.toJson();
        if (asset != null) {
            json.put("asset", asset);
            tool.secondaryAssets.addAsset(asset);
            String path = asset.getString("path");
            // The folder keeps its trailing slash: "packs/a/hero" gives "packs/a/". A path with no
            // slash gives "".
            String folder = path.substring(0, path.lastIndexOf('/') + 1);
            // A skeleton brings its json, skel, atlas and png files plus ref.png from its folder;
            // any other type brings just the path.
            String[] files = asset.getString("type").equals("skeleton")
                    ? new String[] {path + ".json", path + ".skel", path + ".atlas", path + ".png", folder + "ref.png"} : new String[] {path};
            for (String file : files) {
                // Only files that exist are listed, with their paths relative to local storage.
                if (Gdx.files.local(file).exists())
                    tool.secondaryAssets.addFilePath(Gdx.files.getLocalStoragePath() + "IapPackProjects/" + projectName, file);
            }
        }
        json.put("position", node.assetEditor.getPositionJson());
        json.put("expiry", node.assetEditor.getExpiryJson());
        json.put("conditions", new JSONObject(node.conditions));
        json.put("actions", new JSONObject(node.actions));
        // Each non-empty product id is listed once across all panels, because this adds to
        // IAPIdsManager without clearing it.
        for (String id : node.actions.values()) {
            if (!id.isEmpty() && !IAPIdsManager.ids.contains(id))
                IAPIdsManager.ids.add(id);
        }
        JSONArray children = new JSONArray();
        for (int i = 0; i < node.getChildCount(); i++)
            children.put(toJson((PanelHierarchyNode) node.getChildAt(i)));
        json.put("children", children);
        return json;
    }

    public void selectRoot() {
        // Row 0 is the root, so this shows the root's editor through valueChanged.
        tree.setSelectionRow(0);
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        PanelHierarchyNode node = (PanelHierarchyNode) tree.getLastSelectedPathComponent();
        // When the selection is cleared, the previous panel stays shown.
        if (node == null)
            return;
        tool.currentPanel = node;
        // Rebuilt every time, because the left panel holds only the current editor and the tabs.
        tool.leftPanel.removeAll();
        tool.leftPanel.add(node.assetEditor);
        tool.leftPanel.add(tool.tabbedPane);
        tool.leftPanel.revalidate();
        tool.leftPanel.repaint();
        // Last, once currentPanel and the left panel hold the new node.
        tool.panelChanged();
    }
}
