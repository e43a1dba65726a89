/*
 * Builds decoration entities for the level editor and routes editor events to the decoration
 * loaders. The layer keeps loaders in decoratorMap. onMessage points each loader at a directory,
 * onKeyDown forwards key codes to them, and onNotify releases them.
 * DecorationLoader.createDecorations calls the static createDecoration once per placement point.
 * It picks an image or animation builder from the file path, and that builder registers the new
 * entity in LevelManager's caches, in the spatial grid cells and in EntityEditor.entityStates.
 * setBounds stores the area that VerticalDecorator.clipToArea later reads through getInstance.
 */
package app.decoration;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.platform.Bitmap;

import java.io.File;

import javax.swing.JOptionPane;

import app.common.KeyValueMap;
import app.debug.DebugLayer;
import app.debug.DebugManager;
import app.debug.EntityEditor;
import app.debug.ObjectTransformState;
import animation.entity.SkeletonAsset;

/**
 * Editor layer that owns the decoration loaders; only the enable, disable and key-down callbacks do
 * anything, the rest are empty overrides.
 */
public class DecorationManager extends DebugLayer {
    public KeyValueMap decoratorMap;
    /**
     * Screen-space bounds written only by setBounds. VerticalDecorator.clipToArea converts each
     * one with screenToWorldX/Y and accepts either ordering of min and max, so swapped values
     * still clip correctly.
     */
    public float minX, maxX, minY, maxY;

    public static DecorationManager instance;
    /**
     * Building the map here means onKeyDown and onNotify have loaders to iterate even before the
     * first onMessage.
     */
    public DecorationManager() {
        initMap();
    }

    /**
     * Lazily creates the shared layer; VerticalDecorator reaches the bounds through this accessor.
     */
    public static DecorationManager getInstance() {
        if (instance == null) {
            instance = new DecorationManager();
        }
        return instance;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void render(PolygonSpriteBatch g, float scale) {

    }

    @Override
    public void render3D(ModelBatch batch) {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch g) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void touchDragged(int pointer, int x, int y) {

    }

    @Override
    public void touchDown(int pointer, int x, int y) {

    }

    @Override
    public void touchUp(int pointer, int x, int y) {

    }

    @Override
    public void advance() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void update() {

    }

    @Override
    public void onDebugUserInput(int id, String text) {

    }

    @Override
    public void onDebugDialogResult(int id, int result, String[] data) {

    }

    @Override
    public void onMessage(String levelName) {
        // Rebuilds the map on every enable so a loader released by a previous disable is fetched
        // again through its own getInstance.
        initMap();
        // the map holds each decoration type's loader
        for(Object key : decoratorMap.keys()){
            ((DecorationLoader)decoratorMap.get((String) key)).setPath("C:/Users/LevelDesigner/Desktop/automated");
        }
    }

    @Override
    public void onNotify(String message) {
        // Each loader releases itself, then the map is cleared; onKeyDown after this and before
        // the next onMessage throws a NullPointerException because decoratorMap is null.
        for(Object key : decoratorMap.keys()){
            ((DecorationLoader)decoratorMap.get((String) key)).release();
        }
        decoratorMap = null;
    }

    @Override
    public void onDebugSwipe(int x, int y) {

    }

    @Override
    public void onKeyDown(int keyCode, int character) {
        // The key code is passed on as an event code, so each loader decides what a given
        // value means; VerticalDecorator reacts only to 113 and 167.
        for(Object key : decoratorMap.keys()){
            ((DecorationLoader)decoratorMap.get((String) key)).onEvent(keyCode);
        }
    }

    @Override
    public void onDebugKeyUp(int keyCode, int character) {

    }
    /**
     * Values are stored as given with no ordering check, since clipToArea tolerates min greater
     * than max.
     */
    public void setBounds(float min_x, float max_x, float min_y, float max_y) {
        minX = min_x;
        maxX = max_x;
        minY = min_y;
        maxY = max_y;
    }
    /**
     * Create a map of decoration types to load.
     */
    public final void initMap() {
        // Map keys are display names and values are DecorationLoader singletons, which onMessage,
        // onNotify and onKeyDown cast to DecorationLoader.
        decoratorMap = new KeyValueMap();
        decoratorMap.put("Vertical Decorator", VerticalDecorator.getInstance());
    }
    public static GameEntity createDecoration(String filePath, DecorationSettings settings){
        // Returns null unless top-level debugging is on, a LevelManager exists and
        // EntityEditor.enabled2 is set; createDecorations skips null results, so nothing is placed
        // outside the editor.
        if(!DebugManager.topLevelDebug || LevelManager.getInstance() == null) {
            return null;
        }
        if(!EntityEditor.enabled2){
            return null;
        }
        // determine decoration type
        String decorationType = "default";
        // get the path
        filePath = filePath.replace("\\", "/");
        // The path must contain at least one slash after the backslash replacement, otherwise
        // substring(0, -1) throws.
        int sIndex = filePath.lastIndexOf("/");
        String directory = filePath.substring(0, sIndex);
        File dir = new File(directory);
        // listFiles returns null when the directory does not exist, which leaves the type as
        // "default" for non-png paths.
        File[] files = dir.listFiles();
        // determine type:
        if (filePath.endsWith(".png")) {
            decorationType = "decorationImage";
        } else {
            // For non-png paths the first sibling ending in .json or .skel selects animation, or
            // .xml selects VFX; File.listFiles has no guaranteed order, so a folder holding both
            // kinds may resolve either way.
            if (files != null) {
                for (File file : files) {
                    if (file.getAbsolutePath().endsWith(".json") || file.getAbsolutePath().endsWith(".skel")) {
                        decorationType = "decorationAnimation";
                        break;
                    } else if (file.getAbsolutePath().endsWith(".xml")) {
                        decorationType = "decorationVFX";
                        break;
                    }
                }
            }
        }
        // attempt creation per type
        switch (decorationType){
            case "decorationImage":{
                return createImageDecoration(filePath, settings);
            }
            case "decorationAnimation":{
                return createAnimationDecoration(filePath, settings);
            }
        }
        // Only image and animation have builders, so "decorationVFX" and "default" both end here
        // with null.
        return null;
    }

    public static GameEntity createImageDecoration(String filePath, DecorationSettings settings) {

        // create the image from filepath
        Bitmap bitmap = new Bitmap(filePath);

        // set origin : center-bottom of bitmap
        float originX = GeometryUtil.screenToWorldX(settings.origin.coordX + (float)bitmap.getWidth() * settings.offsetX);
        // Example: origin (500, 300), bitmap 200x100, positionOffset "50,0" so offsetX 0.5, and
        // scale 0.8 with attachFromBottom gives screen x 500+100=600 and screen y 300-40=260, both
        // converted to world units.
        float originY;
        if(settings.attachFromBottom) {
            originY = GeometryUtil.screenToWorldY(settings.origin.coordY - (((float)bitmap.getHeight() / 2f) * settings.scale) + (float) bitmap.getHeight() * settings.offsetY);
        } else {
            originY = GeometryUtil.screenToWorldY(settings.origin.coordY + (float)bitmap.getHeight() * settings.offsetY);
        }
        float originZ = settings.origin.coordZ;

        // get name
        int i = 0;
        String utilName = filePath;
        // Finds a free entity name by suffixing a counter, so if "deco/a.png" is taken and
        // "deco/a.png1" too, the result is "deco/a.png2".
        while(LevelManager.namedEntities.get(utilName) != null){
            i++;
            utilName = filePath + i;
        }

        // get texture name
        String utilTexture = filePath.substring(filePath.lastIndexOf("/") + 1);

        // generate key value map
        KeyValueMap keyValueList = new KeyValueMap();

        keyValueList.put("type", "decorationImage");
        keyValueList.put("name", utilName);
        keyValueList.put("position", "(" + originX + "," + originY + "," + originZ + ")");
        // Rotation is written as zero here; the randomized settings.rotation is assigned to the
        // entity only after create.
        keyValueList.put("rotation", "(0,0,0)");
        keyValueList.put("scale", "(" + settings.scale + "," + settings.scale + "," + settings.scale + ")");
        // The texture key is the bare file name, and the bitmap is put in bitmapCache under that
        // same name before createImageEntity reads the map.
        keyValueList.put("texture", utilTexture);
        keyValueList.put("attributes", "");
        keyValueList.dump();

        // assign entity and texture
        LevelManager.getInstance().bitmapCache.put(utilTexture, bitmap);
        GameEntity decorationImage = LevelManager.getInstance().createImageEntity(keyValueList);
        decorationImage.create();
        // Besides addGameObjectToCells, the loop below appends the entity to each cell listed in
        // cellID by growing that cell's array by one slot; an exception in one cell is printed and
        // the remaining cells are still processed.
        LevelManager.getInstance().spatialGrid.addGameObjectToCells(decorationImage);

        // set rotation
        decorationImage.rotation = settings.rotation;

        for (int j = 0; j < decorationImage.cellID.length; j++) {
            try {
                // add to cell
                LevelManager.getInstance().spatialGrid.cells[decorationImage.cellID[j]].entities = GeometryUtil.growEntityArray(LevelManager.getInstance().spatialGrid.cells[decorationImage.cellID[j]].entities, 1);
                LevelManager.getInstance().spatialGrid.cells[decorationImage.cellID[j]].entities[LevelManager.getInstance().spatialGrid.cells[decorationImage.cellID[j]].entities.length - 1] = decorationImage;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // set tint
        decorationImage.tintColor = settings.tintColor;

        // add entity state for export
        ObjectTransformState objectTransformState = new ObjectTransformState(decorationImage);

        // Export data records the type, texture name and identity hash, and the state is stored
        // under the entity itself as key, with pendingTag holding the full image path.
        objectTransformState.extraProps = ",type=decorationImage," +
                "texture=" + utilTexture +
                ",hashCode=" + decorationImage.hashCode();

        objectTransformState.pendingTag = filePath;

        EntityEditor.entityStates.put(decorationImage, objectTransformState);

        return decorationImage;
    }

    /**
     * The path handed in is treated as a file inside the animation folder; only the folder and its
     * contents are used.
     */
    public static GameEntity createAnimationDecoration(String filePath, DecorationSettings settings) {
        //get the folder path and the folder name
        int sIndex = filePath.lastIndexOf("/");
        String folderPath = filePath.substring(0, sIndex);
        // Example: "lvl/deco/tree/tree" gives folderPath "lvl/deco/tree" and folderDir "tree".
        String folderDir = folderPath.substring(folderPath.lastIndexOf("/") + 1);

        File dir = new File(folderPath);
        File[] files = dir.listFiles();
        String scmlPath = null;
        String textureName = null;

        String animToSet = null;
        if (files != null) {
            // Later files overwrite earlier ones, so scmlPath ends as the last .json or .skel
            // listed and textureName as the last file whose relative path lacks "skeleton".
            for (File file : files) {
                //search for the scmlPath
                if (file.getAbsolutePath().endsWith(".json")) {
                    scmlPath = file.getAbsolutePath();
                } else if (file.getAbsolutePath().endsWith(".skel")) {
                    scmlPath = file.getAbsolutePath();
                }

                if (!file.getAbsolutePath().replace("\\", "/").replace(folderPath, "").contains("skeleton")) {
                    textureName = file.getName();
                }
            }
        }

        //create the animation from the filePath
        SkeletonAsset animation = null;
        if (scmlPath != null) {
            try {
                // The boolean tells SkeletonAsset whether the data is JSON rather than .skel, and
                // settings.scale is applied here, which is why the entity map later writes scale
                // (1,1,1).
                animation = new SkeletonAsset(folderPath, settings.scale, scmlPath.endsWith(".json"));
            } catch (Exception ex) {
                ex.printStackTrace();
                // showMessageDialog is modal, so the editor waits for acknowledgement before null
                // is returned to the caller.
                JOptionPane.showMessageDialog(null, "decorationAnimation could not be loaded. Look in console...");
                return null;
            }
        }

        float height = 0;
        if (animation != null) {
            // The first animation of the skeleton becomes the one played, stored later as
            // animToSet in both attributes and export data.
            animToSet = animation.skeletonData.getAnimations().get(0).getName();
            // Half of the skeleton's height plays the role of half the bitmap height in
            // createImageDecoration.
            height = animation.skeletonData.getHeight() / 2;
        }

        // Offsets scale with skeleton width and height, as bitmap size does for images; offsetX
        // 0.5 on a 300-wide skeleton moves x by 150 screen units.
        float originX = GeometryUtil.screenToWorldX(settings.origin.coordX + animation.skeletonData.getWidth() * settings.offsetX);
        float originY;
        if(settings.attachFromBottom) {
            originY = GeometryUtil.screenToWorldY(settings.origin.coordY - (height * settings.scale) + animation.skeletonData.getHeight() * settings.offsetY);
        } else {
            originY = GeometryUtil.screenToWorldY(settings.origin.coordY + animation.skeletonData.getHeight() * settings.offsetY);
        }

        float originZ = settings.origin.coordZ;

        int i = 0;
        String utilName = textureName;
        // Names are made unique from textureName with the same counter suffix scheme as image
        // decorations.
        while(LevelManager.namedEntities.get(utilName) != null){
            i++;
            utilName = textureName + i;
        }

        // generate key value map
        KeyValueMap keyValueList = new KeyValueMap();

        keyValueList.put("type", "decorationAnimation");
        keyValueList.put("name", utilName);
        keyValueList.put("position", "(" + originX + "," + originY + "," + originZ + ")");
        keyValueList.put("rotation", "(0,0,0)");
        keyValueList.put("scale", "(1,1,1)");
        // The tint in the map is fixed; the entity's tintColor is then replaced by
        // settings.tintColor after create.
        keyValueList.put("tint", "(0.733226,0.733226,0.733226,1.0)");
        keyValueList.put("texture", folderDir);
        keyValueList.put("attributes", "animToSet=" + animToSet);
        keyValueList.dump();

        //assign entity and texture
        LevelManager.getInstance().fileCache.put(folderDir, animation);
        // The SkeletonAsset is cached in fileCache under folderDir, the same name written as the
        // texture key.
        GameEntity decorationAnimation = LevelManager.getInstance().createAnimationEntity(keyValueList);
        decorationAnimation.create();
        LevelManager.getInstance().spatialGrid.addGameObjectToCells(decorationAnimation);

        // tint
        decorationAnimation.tintColor = settings.tintColor;

        // rotation
        decorationAnimation.rotation = settings.rotation;

        for (int j = 0; j < decorationAnimation.cellID.length; j++) {
            try {
                // add to cell
                LevelManager.getInstance().spatialGrid.cells[decorationAnimation.cellID[j]].entities = GeometryUtil.growEntityArray(LevelManager.getInstance().spatialGrid.cells[decorationAnimation.cellID[j]].entities, 1);
                LevelManager.getInstance().spatialGrid.cells[decorationAnimation.cellID[j]].entities[LevelManager.getInstance().spatialGrid.cells[decorationAnimation.cellID[j]].entities.length - 1] = decorationAnimation;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // add entity state for export
        ObjectTransformState objectTransformState = new ObjectTransformState(decorationAnimation);

        objectTransformState.extraProps = ",type=decorationAnimation," +
                "texture=" + folderDir +
                ",animToSet=" + animToSet +
                ",ref=" + textureName +
                ",hashCode=" + decorationAnimation.hashCode();

        // Unlike images, pendingTag here holds the folder path rather than the file path.
        objectTransformState.pendingTag = folderPath;

        EntityEditor.entityStates.put(decorationAnimation, objectTransformState);

        return decorationAnimation;
    }
}
