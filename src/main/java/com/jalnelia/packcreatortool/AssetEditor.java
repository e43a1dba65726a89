/*
 * Swing panel that imports one image or skeleton asset for a hierarchy node and shows a scaled
 * preview with scale fields. A file arrives through the import button's chooser, a drop onto the
 * Asset tab, or the saved JSON passed to the constructor, and these lead to importAsset.
 * importAsset picks the asset folder, copies files into the open project when they lie elsewhere,
 * has skeleton data loaded on the render thread into the animation, bone and slot lists, and then
 * calls showPreview. The volatile loadFinished and loadFailed flags are shared between the calling
 * thread and the posted render task. After a successful import the position editor is refreshed
 * and each registered ImportListener is told, and toJson reads back the values the preview set.
 */
package com.jalnelia.packcreatortool;

import com.badlogic.gdx.Gdx;
import app.common.PlatformService2;
import app.util.Utility2;
import com.jalnelia.packcreatortool.toolinterfaces.IAssetEditor;
import com.jalnelia.packcreatortool.treeeditor.ImportListener;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

import org.json.JSONObject;

public class AssetEditor extends JPanel implements ActionListener, IAssetEditor {
    /**
     * Starting text for the two scale fields; loadFromJson overwrites them and showPreview copies
     * them into new text fields.
     */
    public String importScale = "1.0f";
    public String scale = "1.0f";
    /**
     * Created only by showPreview, so toJson returns null until a preview has been built.
     */
    public JTextField importScaleField;
    public JTextField scaleField;
    /**
     * Saved path, relative to local storage or starting at IapPackProjects, with forward slashes;
     * skeletons keep the bare "skeleton" base without an extension.
     */
    public String assetPath;
    public String assetId;
    public String assetType;
    /**
     * Set only after a preview succeeds; it is the number in the packAsset<hash> folder name and
     * is written back by toJson.
     */
    public int assetHash;
    public JFileChooser fileChooser;
    /**
     * Filled by loadSkeleton during a skeleton load and cleared at the start of every import, so
     * names from an earlier asset never remain.
     */
    public final ArrayList animationNames;
    public final ArrayList boneNames;
    public final ArrayList slotNames;
    public final PositionEditor positionEditor;
    public final ExpiryEditor expiryEditor;
    /**
     * Raw list of ImportListener objects, called in insertion order after each successful import.
     */
    public ArrayList importListeners;
    public PanelHierarchyNode hierarchyNode;
    /**
     * Only read by getParentBoneNames; may be null for a top-level asset.
     */
    public AssetEditor parentAssetEditor;

    /**
     * Rebuilt on each skeleton preview from the name lists that are current at that moment.
     */
    public JComboBox animationCombo;
    public JComboBox boneCombo;

    public JCheckBox skeletonPreviewCheckBox;
    public JPanel skeletonPanel;
    /**
     * Both panels are removed and rebuilt by every showPreview call, so repeated imports replace
     * the old preview instead of stacking.
     */
    public JPanel controlsPanel;
    /**
     * The Asset tab's content; the listener-only constructor leaves it, the position editor and
     * the expiry editor null.
     */
    public final JPanel tabContentPanel;

    /**
     * Builds no user interface: only the name lists and one import listener are set up, and
     * fileChooser and hierarchyNode stay null.
     */
    public AssetEditor(ImportListener importListener) {
        super();
        tabContentPanel = null;
        animationNames = new ArrayList();
        boneNames = new ArrayList();
        slotNames = new ArrayList();
        positionEditor = null;
        expiryEditor = null;
        importListeners = new ArrayList();
        importListeners.add(importListener);
    }

    /**
     * Builds the chooser, the Asset tab with its button and drop target, and the Spots and Expiry
     * tabs, and loads the saved asset last. That order matters because importAsset and showPreview
     * need tabContentPanel, hierarchyNode and positionEditor to exist already.
     */
    public AssetEditor(JSONObject expiryInfo, PanelHierarchyNode parentNode, AssetEditor parentAssetEditor, JSONObject positionInfo, JSONObject assetInfo) {
        animationNames = new ArrayList();
        boneNames = new ArrayList();
        slotNames = new ArrayList();
        importListeners = new ArrayList();

        hierarchyNode = parentNode;
        this.parentAssetEditor = parentAssetEditor;

        fileChooser = new JFileChooser("Select Asset For Panel");
        // Accepts names ending in .png or .json in any case; directories are accepted so the
        // chooser can still walk folders, and hidden files are let through as well.
        FileFilter filter = new FileFilter() {
            public boolean accept(File file) {
                String name = file.getName().toLowerCase();
                return (file.isHidden() || name.endsWith(".png") || name.endsWith(".json")
                        || file.isDirectory());
            }

            public String getDescription() {
                return "Accepted asset types";
            }
        };
        fileChooser.setFileFilter(filter);

        JButton importButton = new JButton("Import/Replace New Asset");
        // actionPerformed opens the chooser only when the event source is a JButton, and this
        // button is the only one the panel creates.
        importButton.addActionListener(this);

        JLabel dragAndDropLabel = new JLabel("Drag and Drop to import/replace any asset (.png or .json or .skel)");
        dragAndDropLabel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(null, "", TitledBorder.CENTER,
                        TitledBorder.DEFAULT_POSITION),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        tabContentPanel = new JPanel();
        tabContentPanel.add(importButton);
        tabContentPanel.add(new JLabel("OR"));
        tabContentPanel.add(dragAndDropLabel);
        // Handles only file-list drops and imports just the first dropped file. Its hash comes
        // from the Transferable's hashCode, while a chooser import hashes the file path.
        tabContentPanel.setDropTarget(new DropTarget() {
            public void drop(DropTargetDropEvent dtde) {
                Transferable tr = dtde.getTransferable();
                if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    dtde.acceptDrop(DnDConstants.ACTION_COPY);
                    try {
                        List fileList = (List) tr.getTransferData(DataFlavor.javaFileListFlavor);
                        File file = (File) fileList.get(0);
                        importAsset(file, tr.hashCode());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The position editor gets this editor so it can query the name lists; it is refreshed
        // after every successful import.
        positionEditor = new PositionEditor(this, positionInfo);
        expiryEditor = new ExpiryEditor(expiryInfo);

        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab("Asset", null, tabContentPanel);

        tabbedPane.addTab("Spots", positionEditor);
        tabbedPane.addTab("Expiry Values", expiryEditor);
        tabbedPane.setPreferredSize(new Dimension(768, 432));
        add(tabbedPane);

        // Runs after all tabs exist; a null assetInfo leaves the panel empty.
        loadFromJson(assetInfo);

    }

    /**
     * Appends without checking, so a listener added twice is called twice per import.
     */
    public void addImportListener(ImportListener importListener) {
        importListeners.add(importListener);
    }

    /**
     * Written by loadAsset, possibly on the render thread, and polled by importAsset on the
     * calling thread; volatile makes those writes visible across threads.
     */
    public volatile boolean loadFinished;
    public volatile boolean loadFailed;


    /**
     * Files already under the working directory but outside IapPackProjects are used where they
     * lie; anything else is copied into IapPackProjects/<project>/packAsset<hash>, so equal hashes
     * share and overwrite one folder.
     */
    public final File getAssetDirectory(File file, int hash) {
        // A plain substring test on the path: under local storage but not in IapPackProjects means
        // the file is used in place. For example, <local>/art/ref.png is used where it is, while
        // <local>/IapPackProjects/P/x.png or /tmp/x.png is copied.
        boolean insideProject = file.getPath().contains(Gdx.files.getLocalStoragePath()) && !file.getPath().contains("IapPackProjects");
        String assetsFolderPath = Gdx.files.getLocalStoragePath() + "IapPackProjects/" + PanelCreatorTool.instance.getCurrentProjectName();

        //create assets folder only for imported assets
        File assetDirectory;
        if (insideProject) {
            assetDirectory = file.getParentFile();
        } else {
            File assetsFolder = new File(assetsFolderPath);
            // mkdir creates one level at a time, so IapPackProjects, then the project folder, then
            // the packAsset folder are made in order. Failures are not reported here; importAsset
            // checks that the folder exists. For example, hash 42 in project P gives
            // <local>IapPackProjects/P/packAsset42.
            assetsFolder.getParentFile().mkdir();
            assetsFolder.mkdir();

            String assetFolderName = "/packAsset" + hash;
            assetDirectory = new File(assetsFolderPath + assetFolderName + "/");
            assetDirectory.mkdir();
        }

        return assetDirectory;
    }

    /**
     * Array form of animationNames, used to fill the animation combo box.
     */
    public String[] getAnimationNames() {
        return Utility2.toArray(animationNames);
    }

    /**
     * Scales are read from the text fields' current text rather than the importScale and scale
     * strings, so edits made after the preview are saved. Any exception is printed and null is
     * returned, the same as before a preview exists.
     */
    public JSONObject toJson() {
        try {
            if (importScaleField == null || scaleField == null)
                return null;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", assetId);

            jsonObject.put("type", assetType);

            jsonObject.put("path", assetPath);

            // Stored as a string because loadFromJson reads it back with getString and
            // Integer.parseInt.
            jsonObject.put("hash", assetHash + "");

            jsonObject.put("import_scale", importScaleField.getText());
            jsonObject.put("scale", scaleField.getText());
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String[] getBoneNames() {
        return Utility2.toArray(boneNames);
    }

    /**
     * Returns an empty array when there is no parent editor, so callers never receive null.
     */
    public String[] getParentBoneNames() {
        if (parentAssetEditor != null) {
            return parentAssetEditor.getBoneNames();
        } else
            return new String[0];
    }

    public String[] getSlotNames() {
        return Utility2.toArray(slotNames);
    }

    public JSONObject getExpiryJson() {
        return expiryEditor.toJson();
    }

    public JSONObject getPositionJson() {
        return positionEditor.toJson();
    }

    /**
     * Turns the asset folder into the path loadSkeleton takes: the local storage prefix is cut for
     * in-place assets, and copied assets keep everything from the last IapPackProjects segment on.
     * For example, with a "/" separator, /home/u/IapPackProjects/P/packAsset42 becomes
     * IapPackProjects/P/packAsset42. loadFinished is set after the try, even on failure, so the
     * wait loop in importAsset always sees it once this method runs.
     */
    public final void loadAsset(boolean insideProject, String assetsFolderPath, File fileToOpen) {
        try {
            String assetTestPath = "";
            if (insideProject)
                assetTestPath = assetsFolderPath.replace(Gdx.files.getLocalStoragePath(), "");
            else
                assetTestPath = assetsFolderPath.substring(assetsFolderPath.lastIndexOf("IapPackProjects" + File.separator));

            // fileToOpen is skeleton.json in the source folder; only whether it exists is passed
            // on.
            boolean isNewImage = fileToOpen.exists();
            PanelCreatorTool.generalInterface.loadSkeleton(assetTestPath, 1f, isNewImage, animationNames, boneNames, slotNames);
        } catch (Exception e) {
            e.printStackTrace();
            loadFailed = true;
        }

        loadFinished = true;
    }

    /**
     * Reads path, type and an optional hash. A missing hash falls back to hashString of the stored
     * path. Types other than "skeleton" and "bitmap" are ignored, and a missing key or a
     * non-numeric hash is printed and leaves the panel empty.
     */
    public void loadFromJson(JSONObject assetInfo) {
        if (assetInfo != null) {
            try {
                String importPath = assetInfo.getString("path");
                String type = assetInfo.getString("type");
                String hash;
                if (assetInfo.has("hash"))
                    hash = assetInfo.getString("hash");
                else
                    hash = PlatformService2.hashString(importPath) + "";

                if (type.equals("skeleton")) {
                    importScale = assetInfo.getString("import_scale");
                    scale = assetInfo.getString("scale");

                    // Skeleton paths are saved without an extension, so .json is tried first and
                    // then .skel; if neither exists, nothing is imported and no error is shown.
                    File assetFile = new File(importPath + ".json");
                    if (!assetFile.exists())
                        assetFile = new File(importPath + ".skel");
                    if (assetFile.exists())
                        importAsset(assetFile, Integer.parseInt(hash));
                } else if (type.equals("bitmap")) {
                    scale = assetInfo.getString("scale");

                    // A bitmap is not checked here; a missing file surfaces as importAsset's error
                    // dialog when the copy or the preview read fails.
                    File assetFile = new File(importPath);
                    importAsset(assetFile, Integer.parseInt(hash));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Replaces any earlier preview, reads the image at importPath, and shows it at a third of its
     * size inside a fixed 320 by 184 scroll pane. For example, a 900 by 600 image is shown at 300
     * by 200. It then records the asset's type, id and saved path and, for skeletons, adds the
     * preview checkbox and the animation and bone combos. A null importPath, reached by a skeleton
     * with neither skeleton.png nor ref.png, makes the read throw, and the caller reports that.
     */
    public void showPreview(Path importPath, String type) throws IOException {

        if (controlsPanel != null)
            tabContentPanel.remove(controlsPanel);

        if (skeletonPanel != null)
            tabContentPanel.remove(skeletonPanel);

        controlsPanel = new JPanel();
        controlsPanel.setLayout(new BoxLayout(controlsPanel, BoxLayout.Y_AXIS));

        JPanel preview = new JPanel();
        JPanel comboPanel = new JPanel();

        byte[] imgBuffer = Files.readAllBytes(importPath);
        BufferedImage newBufferedImage = null;
        try (ByteArrayInputStream buffer = new ByteArrayInputStream(imgBuffer)) {
            newBufferedImage = ImageIO.read(buffer);
        }

        Image img = new ImageIcon(newBufferedImage).getImage();
        Image newImg = img.getScaledInstance(img.getWidth(null) / 3, img.getHeight(null) / 3,
                java.awt.Image.SCALE_SMOOTH);

        ImageIcon preview_img = new ImageIcon(newImg);
        JLabel iconLabel = new JLabel();

        iconLabel.setPreferredSize(new Dimension(preview_img.getIconWidth(), preview_img.getIconHeight()));
        iconLabel.setIcon(preview_img);

        JScrollPane scrollPanel = new JScrollPane(iconLabel);
        scrollPanel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPanel.setPreferredSize(new Dimension(256 + 64, 153 + 31));

        JLabel scaleLabel = new JLabel("Scale:");
        scaleField = new JTextField(scale);
        scaleField.setColumns(4);
        scaleField.addActionListener(this);

        preview.add(scrollPanel);
        comboPanel.add(scaleLabel);
        comboPanel.add(scaleField);

        // Created for every type even though only skeletons show it, so toJson's null check passes
        // for bitmaps too and writes the default import scale.
        importScaleField = new JTextField(importScale);
        importScaleField.setColumns(4);
        importScaleField.addActionListener(this);

        if (type.equals("skeleton")) {
            comboPanel.add(new JLabel("Import Scale:"));
            comboPanel.add(importScaleField);
        }

        controlsPanel.add(preview);
        controlsPanel.add(comboPanel);
        tabContentPanel.add(controlsPanel);
        tabContentPanel.revalidate();

        assetType = type;
        // The id joins the node's text with its class's hashCode, so editors under nodes of the
        // same class with the same text get the same id.
        assetId = hierarchyNode.toString() + "_" + hierarchyNode.getClass().hashCode();
        // Unlike importAsset, only the local storage prefix is tested here, so files copied into
        // IapPackProjects also take the first branch and keep a path starting at IapPackProjects.
        boolean insideProject = importPath.toString().contains(Gdx.files.getLocalStoragePath());
        String testPath = importPath.toString().replace(Gdx.files.getLocalStoragePath(), "");

        // Skeleton image names are mapped to the bare "skeleton" base so loadFromJson can add .json or
        // .skel back on; backslashes become slashes for the saved path.
        if (insideProject)
            assetPath = testPath;
        else
            assetPath = importPath.toString().substring(importPath.toString().lastIndexOf("IapPackProjects" + File.separator));
        // For example, IapPackProjects/P/packAsset7/ref.png is saved as
        // IapPackProjects/P/packAsset7/skeleton.
        if (type.equals("skeleton"))
            assetPath = assetPath.replace("skeleton.png", "skeleton").replace("ref.png", "skeleton");
        assetPath = assetPath.replace("\\", "/");

        if (assetType.equals("skeleton")) {
            skeletonPanel = new JPanel();
            skeletonPanel.setLayout(new BoxLayout(skeletonPanel, BoxLayout.Y_AXIS));

            skeletonPreviewCheckBox = new JCheckBox("Select for Skeleton Preview");
            skeletonPreviewCheckBox.addActionListener(this);

            skeletonPanel.add(skeletonPreviewCheckBox);

            JPanel animationsPanel = new JPanel();
            // The combos read the name lists that loadAsset filled; importAsset waits for that
            // load to finish before calling this method.
            animationCombo = new JComboBox(getAnimationNames());
            animationsPanel.add(new JLabel("Animations:"));
            animationsPanel.add(animationCombo);

            skeletonPanel.add(animationsPanel);

            JPanel bonesPanel = new JPanel();
            boneCombo = new JComboBox(getBoneNames());
            bonesPanel.add(new JLabel("Bones:"));
            bonesPanel.add(boneCombo);

            skeletonPanel.add(bonesPanel);

            tabContentPanel.add(skeletonPanel);

        }

        comboPanel.revalidate();
        comboPanel.repaint();
    }

    /**
     * Runs the whole import: it clears the name lists, resolves the asset folder and branches on
     * the file name. A skeleton copies its sibling files, loads on the render thread while this
     * thread waits, and then previews; a bitmap is copied if needed and previewed directly.
     * Failures show an error dialog and print the stack trace, and listeners run only when
     * loadFailed stays false.
     */
    public void importAsset(File file, int hash) {

        try {
            animationNames.clear();
            boneNames.clear();
            slotNames.clear();

            String assetsFolderPath = "";
            // The same test getAssetDirectory uses; when true, no file is copied and the original
            // paths are kept.
            boolean insideProject = file.getPath().contains(Gdx.files.getLocalStoragePath()) && !file.getPath().contains("IapPackProjects");

            File assetDirectory = getAssetDirectory(file, hash);

            assetsFolderPath = assetDirectory.getPath();

            // Returns silently when the folder could not be created, leaving the previous asset's
            // data in place except for the cleared name lists.
            if (!assetDirectory.exists())
                return;

            Path importPath = file.toPath();
            Path fileName = importPath.getFileName();

            File fileToOpen = null;
            // Any file name containing "skeleton" takes this branch, and the other files are
            // looked up by fixed names in the same source folder: ref.png, skeleton.png,
            // skeleton.atlas, skeleton.json and skeleton.skel.
            if (fileName.getFileName().toString().contains("skeleton")) {

                //load required files
                String refPath = file.getParentFile().getPath() + "/ref.png";
                String atlasPath = file.getParentFile().getPath() + "/skeleton.png";
                String skelAtlasPath = file.getParentFile().getPath() + "/skeleton.atlas";
                String skeletonPath = file.getParentFile().getPath() + "/skeleton.json";
                String skelPath = file.getParentFile().getPath() + "/skeleton.skel";

                // Points at the source skeleton.json even when only a .skel exists; loadAsset uses
                // only whether it exists.
                fileToOpen = new File(skeletonPath);
                File assetFile;

                File atlasFile = new File(atlasPath);
                File atlasAssetFile;

                File skelAtlasFile = new File(skelAtlasPath);
                File skelAtlasAssetFile;

                File refFile = new File(refPath);
                File refAssetFile;

                File skeletonFile = new File(skeletonPath);

                File skelFile = new File(skelPath);

                // The preview image is ref.png when present, otherwise skeleton.png, otherwise
                // null, because the ref check runs second and overwrites importPath.
                if (insideProject) {
                    if (atlasFile.exists()) {
                        atlasAssetFile = atlasFile;
                        importPath = atlasAssetFile.toPath();
                    } else {
                        importPath = null;
                    }

                    if (refFile.exists()) {
                        refAssetFile = refFile;
                        importPath = refAssetFile.toPath();
                    }

                } else {
                    // Copies skeleton.json, or skeleton.skel only when no json exists.
                    // REPLACE_EXISTING lets a re-import with the same hash overwrite the packAsset
                    // folder.
                    if (skeletonFile.exists()) {
                        assetFile = new File(assetsFolderPath + "/skeleton.json");
                        Files.copy(skeletonFile.toPath(), assetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);

                    } else if (skelFile.exists()) {
                        File skelCopyFile = new File(assetsFolderPath + "/skeleton.skel");
                        Files.copy(skelFile.toPath(), skelCopyFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }


                    if (atlasFile.exists())
                        atlasAssetFile = new File(assetsFolderPath + "/skeleton.png");
                    else
                        atlasAssetFile = null;

                    // As in the in-place branch, a copied ref.png below replaces this path as the
                    // preview image.
                    if (atlasFile.exists()) {
                        Path path = Files.copy(atlasFile.toPath(), atlasAssetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        importPath = path;
                    } else {
                        importPath = null;
                    }

                    if (skelAtlasFile.exists()) {
                        skelAtlasAssetFile = new File(assetsFolderPath + "/skeleton.atlas");
                        Files.copy(skelAtlasFile.toPath(), skelAtlasAssetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    if (refFile.exists()) {
                        refAssetFile = new File(assetsFolderPath + "/ref.png");
                        Path path = Files.copy(refFile.toPath(), refAssetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        importPath = path;
                    }
                }

                try {
                    // Both flags are reset before the load starts so the wait loop does not stop
                    // on values left by an earlier import.
                    loadFailed = false;

                    loadFinished = false;

                    // the skeleton has to be loaded on the render thread
                    if (Thread.currentThread().getId() != PanelCreatorTool.generalInterface.getRenderThreadId()) {

                        final String finalAssetsFolderPath = assetsFolderPath;
                        final File finalFileToOpen = fileToOpen;

                        // Off the render thread, loadAsset is posted and this thread then polls
                        // below. When a button press or a drop calls this, that is the Swing event
                        // thread, which stays blocked until the render thread runs the task.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                AssetEditor.this.loadAsset(insideProject, finalAssetsFolderPath, finalFileToOpen);
                            }
                        });
                    } else
                        loadAsset(insideProject, assetsFolderPath, fileToOpen);

                    // Polls every 100 ms; on the render thread loadAsset has already finished, so
                    // the loop exits at once.
                    while (!loadFinished) {
                        Thread.sleep(100);
                    }

                    // assetHash changes only on success; after a failed load it keeps the previous
                    // asset's hash.
                    if (!loadFailed) {
                        showPreview(importPath, "skeleton");
                        assetHash = hash;
                    } else
                        JOptionPane.showMessageDialog(this, "Error Loading asset, exception occurred, check in logs", "Error", JOptionPane.PLAIN_MESSAGE);
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(this, "Error Loading asset, exception occurred, check in logs", "Error", JOptionPane.PLAIN_MESSAGE);
                    e.printStackTrace();
                }
            } else {
                // Reset here because only the skeleton branch sets the flag, and the listener
                // block below checks it.
                loadFailed = false;
                // The copy keeps the original file name inside the packAsset folder, and
                // importPath then points at the copy, so the preview and the saved path use it.
                if (!insideProject)
                    importPath = Files.copy(importPath, new File(assetsFolderPath + "/" + fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);

                showPreview(importPath, "bitmap");
                assetHash = hash;
            }

            // Only loadFailed gates this block; an error caught by the skeleton branch's inner
            // catch during the preview leaves it false.
            if (!loadFailed) {

                if (positionEditor != null)
                    positionEditor.refresh();

                for (int i = 0; i < importListeners.size(); i++) {
                    ((ImportListener) importListeners.get(i)).assetImported();
                }
            }
        } catch (Exception e) {
            // Reached by copy errors and by bitmap preview errors.
            JOptionPane.showMessageDialog(this, "Error Loading asset, exception occurred, check in logs", "Error", JOptionPane.PLAIN_MESSAGE);
            e.printStackTrace();
        }
    }

    /**
     * The scale fields and the skeleton checkbox also send their events here, but only a JButton
     * source opens the chooser. Hashing the chosen path means re-importing the same file reuses
     * its packAsset folder.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof JButton && fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            importAsset(file, PlatformService2.hashString(file.getPath()));
        }
    }
}
