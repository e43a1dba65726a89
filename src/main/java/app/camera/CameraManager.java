/*
 * Holds all camera state in static fields and drives it each frame. During level load, createNode,
 * createAreaNode, createTeleportNode and addLayout fill the nodes list and the cameraProps name
 * map. startWithTarget then applies layouts, picks and attaches a starting node and records the
 * player as target. updateCamera runs per frame: it tests node overlaps against cameraRect and the
 * target position, updates the current node, and turns cameraRect into hostCamera's position and
 * the game camera's scale. Debug keys, debug painting and override snapshots share this state, and
 * dispose or release tear it down.
 */
package app.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.common.ObjectList;
import app.debug.DebugManager;
import app.debug.DebugOverlay;
import app.debug.EntityEditor;
import app.debug.GameLog;
import app.debug.PlacementTool;
import app.screens3.GameplayScreen;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;

/**
 * Manager class for CamNodes, takes care of assigning,
 * removing, transition and any other functions operating on CamNodes
 */
public abstract class CameraManager {

    /**
     * Debug outline thickness, set by updateScale to (int)(2 / camera scale).
     */
    public static float pixelSize;
    /**
     * Entity whose position the overlap tests and fallback view use; updateCamera's fallback
     * branch replaces null with the player.
     */
    public static GameEntity targetEntity;
    public static ScalableRect viewRect;
    public static boolean isActive;
    public static boolean isLocked;
    public static boolean isSuspended;
    public static boolean overrideActive;
    /**
     * nodes keeps creation order for iteration, while cameraProps maps each node name to its node
     * for layouts, exit nodes and dispose.
     */
    public static ObjectList nodes;
    public static KeyValueMap cameraProps;
    public static LevelManager hostCamera;
    public static CameraConfig overrideRect;
    public static CameraConfig overviewRect;
    public static CameraNode currentNode;
    public static boolean inTransition;

    public static ScalableRect cameraRect;
    public static ScalableRect lastCameraRect;
    /**
     * Key code held for debug zooming, or -1 when none is held.
     */
    public static int zoomKey = -1;
    public static boolean showDebug;
    public static boolean showRect;
    public static KeyValueMap layoutMap;
    public static boolean isHeld;
    public static ObjectList listeners;

    public static void start(LevelManager hCam) {
        startWithTarget(hCam, false);

    }

    public static void startWithTarget(LevelManager hCam, boolean integrate) {
        clearLayouts();
        hostCamera = hCam;
        isLocked = false;
        showRect = false;
        viewRect = new ScalableRect();
        try {
            // Any exception in this block, including a NullPointerException when nodes or
            // cameraRect is still null, is caught below and leaves the camera inactive on an 800
            // by 480 rect at hostCamera's position.
            currentNode = (CameraNode) nodes.get(0);

            /**
             * Start at the node that contains the level focus point
             */
            if (integrate) {
                // Picks the first node in creation order that contains the level start point; if
                // none does, node 0 stays current.
                for (int i = 0; i < nodes.size(); i++) {
                    if (((CameraNode) nodes.get(i)).containsPoint(GameplayScreen.levelData.getStartX(), GameplayScreen.levelData.getStartY())) {
                        currentNode = (CameraNode) nodes.get(i);
                        break;
                    }
                }
            }
            /**
             * Attach the starting node with no previous node
             */
            currentNode.attachTo(null);

            // lastCameraRect must be a separate copy because updateCamera copies cameraRect into
            // it each frame.
            lastCameraRect = cameraRect.clone();
            targetEntity = GameplayScreen.gameWorld.getPlayerEntity();

        } catch (Exception e) {
            DebugManager.logInfo("CAUGHT EXCEPTION");
            e.printStackTrace();
            isActive = false;
            cameraRect = new ScalableRect(hCam.cameraPosition.coordX, hCam.cameraPosition.coordY, 800, 480);
            return;
        }
        isSuspended = false;
        isActive = true;
        // The level offset is seeded only once, from the camera rect's left and top; later
        // restarts keep the existing offset.
        if (LevelManager.offset == null) {
            LevelManager.offset = new Vec3(getRectX(), getRectTop());
        }

    }

    /**
     * Signals whether camera is active at any given moment
     */
    public static boolean isRunning() {
        return isActive && cameraRect != null;
    }

    public static boolean isOverrideActive() {
        return overrideActive;
    }

    public static void handleKeyPress(int keyCode) {
        if(DebugManager.topLevelDebug) {
            switch (keyCode) {
                // With topLevelDebug on, 104 toggles node debug drawing, 105 turns debug on and
                // toggles the rect outline, and any other code becomes zoomKey; keys are ignored
                // otherwise.
                case 104:
                    showDebug = !showDebug;
                    break;
                case 105:
                    showDebug = true;
                    showRect = !showRect;
                    break;
                default:
                    zoomKey = keyCode;
            }
        }
    }

    public static void handleKeyRelease(int keyCode) {
        // Only releasing the key that set zoomKey stops zooming; releasing other keys leaves it
        // held.
        if (keyCode == zoomKey)
            zoomKey = -1;
    }

    public static int getCurrentNodeId() {
        // Returns the current settings' killOutOfScreen value, or -999 when there is no node or no
        // settings.
        if (currentNode != null && currentNode.currentSettings != null)
            return currentNode.currentSettings.killOutOfScreen;
        return -999;
    }

    public static void clearLayouts() {
        // Layouts stay in layoutMap, so each call reapplies every stored layout to its parent
        // nodes; a null map means none were added.
        if (layoutMap == null)
            return;
        ObjectCursor keys = layoutMap.keyIterator();
        while (keys.next()) {
            CamNodeLayout layout = (CamNodeLayout) layoutMap.get(keys.current());
            assignNodeRect(layout);
        }
    }

    public static void assignNodeRect(CamNodeLayout layout) {
        String[] parentNodes = layout.parentNames;
        String name = layout.name;
        for (String parentName : parentNodes) {
            CameraNode node = (CameraNode) cameraProps.get(parentName);
            // A missing parent is logged and skipped.
            if (node == null) {
                GameLog.logError("Unable to find parentNode for " + name);
                continue;
            }
            // Coordinates are truncated to int and scale is screen width over layout width; e.g.
            // left 100 and right 500 on an 800-wide screen give 800 / 400 = 2.
            int left = (int) layout.left, top = (int) layout.top, right = (int) layout.right;
            float scale = GameManager.screenWidth / (float) (right - left);
            node.settings.camScale = scale;
            // An already assigned position is logged but still overwritten below.
            if (node.settings.camPosition != null) {
                GameLog.logError(node.name + " already has it's Rect assigned. Cannot assign " + name);
            }
            DebugManager.logInfo(name + "Assigned to " + node.name);
            node.settings.camPosition = new Vec3(left, top, layout.position.coordZ);

        }
    }

    public static void scaleToRect(ScalableRect rect) {
        if (!isOverrideActive())
            return;
        // Scales rect so its width matches the viewRect snapshot taken by setOverride; e.g. a
        // 400-wide rect against an 800-wide viewRect gets a uniform scale of 2.
        float scale = viewRect.getScaledWidth() / rect.getScaledWidth();
        rect.setUniformScale(scale);
    }

    /**
     * Reset the Camera
     */
    public static void reset(boolean integrate) {
        setOverride(false);
        startWithTarget(LevelManager.getInstance(), integrate);
        // cameraProps is dropped only after the restart, so the layouts applied during
        // startWithTarget can still find their parent nodes by name.
        if (cameraProps != null) {
            cameraProps.clear();
        }
        cameraProps = null;
    }

    public static void resume() {
        isSuspended = false;
    }

    public static void suspend() {
        isSuspended = true;
    }

    /**
     * Returns the entity Camera is currently following
     */
    public static GameEntity getTargetEntity() {
        return targetEntity;
    }


    public static void updateListeners() {
        // The player becomes the camera target before listeners run, replacing any other target
        // such as an auto-scroll entity.
        setTargetEntity(GameplayScreen.gameWorld.getPlayerEntity());
        for (int i = 0; listeners != null && i < listeners.size(); i++) {
            CameraListener listener = (CameraListener) listeners.get(i);
            listener.onCameraUpdate();
        }
    }

    public static void paintCamera(PolygonSpriteBatch spriteBatch, Vec3 cameraOffset) {

        if (!isActive) {
            // When inactive, only the fallback rect outline can be drawn and the node list is
            // skipped.
            if (showRect)
                Bitmap.drawRect(spriteBatch, cameraRect.getLeft() - cameraOffset.coordX, cameraRect.getTop() - cameraOffset.coordY,
                        cameraRect.getScaledWidth(), cameraRect.getScaledHeight(), 0, 0, 255, 255, (int) pixelSize);
            return;
        }
        if (showDebug) {

            if (nodes != null)
                for (int i = 0; i < nodes.size(); i++) {
                    ((CameraNode) nodes.get(i)).paint(spriteBatch, cameraOffset);

                }
        }
        if (showRect) {
            if (cameraRect != null) {
                Bitmap.drawRect(spriteBatch, cameraRect.getLeft() - cameraOffset.coordX, cameraRect.getTop() - cameraOffset.coordY,
                        cameraRect.getScaledWidth(), cameraRect.getScaledHeight(), 0, 0, 255, 255, (int) pixelSize);
            }
        }
    }

    public static void paintDebug(PolygonSpriteBatch spriteBatch) {
        // A current node with id 9993 gets its label even with debug drawing off, so with
        // showDebug on it is painted twice.
        if (currentNode != null && currentNode.id == 9993)
            currentNode.paintAnchorLabel(spriteBatch);

        if (!showDebug) {
            return;
        }

        // Shows the inverse of the game camera scale.
        Bitmap.drawStringRaw(spriteBatch, "Current Scale:" + (1 / GameManager.gameCamera.getScale()), 0, 450, 66, 133, 244, 255);
        if (currentNode != null) {
            currentNode.paintAnchorLabel(spriteBatch);
        }
        if (overviewRect != null) {
            Bitmap.drawPixelRect(spriteBatch, 0, 0, 200, 150, 195, 195, 195, 200);
            overviewRect.paintDebugText(spriteBatch, new Vec3(0, 0), new Vec3(0, 0), 211, 0, 234, 200);
        }
    }


    public static void removeNode(CameraNode node) {
        DebugManager.logInfo("Removing CamNode : " + node.name);
        // Only the list entry is removed; the name stays in cameraProps, so findNode skips the
        // node while dispose still reaches it through the map.
        nodes.remove(node);
    }

    /**
     * Initializes the CameraManager
     */
    public static void init() {
        // Only nodes, cameraProps, isLocked and currentNode are reset; listeners and layoutMap
        // keep their contents.
        nodes = new ObjectList();
        cameraProps = new KeyValueMap();
        isLocked = false;
        currentNode = null;
    }

    public static void followRectAndZoom(ScalableRect rect) {
        // Does nothing while the entity editor flag is set; otherwise cameraRect, lastCameraRect,
        // overviewRect, currentNode and hostCamera must be non-null.
        if (EntityEditor.enabled2)
            return;

        cameraRect.copyFrom(rect);
        lastCameraRect.copyFrom(rect);
        overviewRect.camScale = GameManager.screenWidth / rect.getScaledWidth();
        currentNode.zoom = overviewRect.camScale;
        // Centers the screen on rect: left 0 and width 400 on an 800-wide screen give 0 + 200 -
        // 400 = -200, and a scale of 800 / 400 = 2.
        hostCamera.cameraPosition.coordX = (int) (rect.getLeft() + rect.getScaledWidth() / 2 - GameManager.screenWidth / 2);
        hostCamera.cameraPosition.coordY = (int) (rect.getTop() + rect.getScaledHeight() / 2 - GameManager.screenHeight / 2);
        float scale = GameManager.screenWidth / rect.getScaledWidth();
        GameManager.gameCamera.setScale(scale);
    }

    public static void updateScale() {
        if (!showDebug) {
            showRect = false;
        }
        // E.g. scale 0.5 gives 4, while any scale above 2 truncates to 0.
        pixelSize = (int) (2 / GameManager.gameCamera.getScale());
        if (zoomKey != -1 && DebugManager.topLevelDebug) {
            float gScale = GameManager.gameCamera.getScale();
            // Each call while 107 is held shrinks the scale by 1% and 108 grows it by 1%, so zoom
            // speed depends on how often updateScale runs.
            switch (zoomKey) {
                case 107:
                    showRect = true;
                    GameManager.gameCamera.setScale(gScale * 0.99f);
                    break;
                case 108:
                    showRect = true;
                    GameManager.gameCamera.setScale(gScale * 1.01f);
                    break;
            }
        }
    }

    public static void setCurrentNode(CameraNode node) {
        currentNode = node;
    }

    public static void setTargetEntity(GameEntity e) {
        targetEntity = e;
    }

    public static void setOverride(boolean active) {
        // Turning the override on snapshots cameraRect into viewRect, which must already exist
        // from startWithTarget; turning it off keeps the old snapshot.
        overrideActive = active;
        if (overrideActive) {
            followRect(viewRect);
        }
    }

    public static void setScale(int speed, float target, int time) {
        setScaleWithFlag(speed, target, time, false);
    }

    public static void setScaleWithFlag(int speed, float target, int time, boolean isLoop) {
        GameManager.gameCamera.applyScale(speed, target, time);
    }

    public static void showText(int noOfFrames, int marginScale, String text) {
        GameManager.gameCamera.renderText(noOfFrames, marginScale, text);
    }

    public static void showTextAt(int noOfFrames, String text) {
       showText(noOfFrames,1,text);
    }

    public static void dispose() {
        // Nodes are reached through cameraProps, currentNode and the nodes list, so the same node
        // can receive dispose more than once.
        if (cameraProps != null) {
            ObjectCursor iterator = cameraProps.keyIterator();
            while (iterator.next()) {
                if (cameraProps.get(iterator.current()) != null)
                    ((CameraNode) cameraProps.get(iterator.current())).dispose();
            }
            cameraProps.clear();
        }
        cameraProps = null;
        if (hostCamera != null)
            hostCamera.dispose();
        hostCamera = null;
        if (overrideRect != null)
            overrideRect.release();
        overrideRect = null;
        if (overviewRect != null)
            overviewRect.release();
        overviewRect = null;
        if (currentNode != null)
            currentNode.dispose();
        currentNode = null;
        if (cameraRect != null)
            cameraRect.resetFlag();
        cameraRect = null;
        if (lastCameraRect != null)
            lastCameraRect.resetFlag();
        lastCameraRect = null;
        // Unlike release, dispose tears down the target entity with _deallocateClass and frees the
        // owned rects and nodes; listeners are not cleared here.
        if (targetEntity != null)
            targetEntity._deallocateClass();
        targetEntity = null;
        if (nodes != null) {
            for (int i = 0; i < nodes.size(); i++) {

                if (nodes.get(i) != null) {
                    {
                        ((CameraNode) nodes.get(i)).dispose();
                    }
                }
            }
            nodes.clear();
        }
        nodes = null;
        layoutMap = null;
    }

    public static CameraNode createNode(float[] positionData, KeyValueMap attributes) {
        if (nodes == null)
            nodes = new ObjectList();

        String newNodeName = (String) attributes.get("name");
        // The "attributes" value is a ';'-separated list of key=value pairs that becomes the
        // node's config map.
        String[] values = GeometryUtil.splitString((String) attributes.get("attributes"), ";");
        KeyValueMap kv = GeometryUtil.parseKeyValues(values, "=");
        CameraNode newNode = new CameraNode(newNodeName, new Vec3(positionData[0], positionData[1], positionData[2]), attributes, kv);
        nodes.add(newNode);
        if (cameraProps == null) {
            cameraProps = new KeyValueMap();
        }
        cameraProps.put(newNodeName, newNode);
        // Only teleport nodes may name a parent through belongsTo; for a plain node it is just
        // logged.
        if(kv.containsKey("belongsTo")){
            GameLog.logError("Only teleport node can become exit node. " + newNode.name + " is not a teleportnode");
        }
        return newNode;
    }

    public static void addListener(CameraListener subscriber) {
        if (listeners == null)
            listeners = new ObjectList();
        listeners.add(subscriber);
    }

    public static void assignExitNode(String list, ChaseTrigger node) {
        // The parent must already be in cameraProps; an unknown name leaves parent null and the
        // next line throws NullPointerException. An existing exit node is logged and then
        // replaced.
        CameraNode parent = (CameraNode) cameraProps.get(list);
        if (parent.settings.trigger != null) {
            GameLog.logError(parent.name + " already has exit node (" + parent.settings.trigger.name + ") assigned. Cannot assign " + node.name);
        }
        parent.settings.trigger = node;
        DebugManager.logInfo(node.name + " assigned to " + parent.name + " as exit node");
    }

    public static CameraNode createAreaNode(float[] positionData, KeyValueMap attributes) {
        if (nodes == null)
            nodes = new ObjectList();

        String newNodeName = (String) attributes.get("name");
        String[] values = GeometryUtil.splitString((String) attributes.get("attributes"), ";");
        KeyValueMap kv = GeometryUtil.parseKeyValues(values, "=");

        CameraNode newNode = new AreaCamNode(newNodeName, new Vec3(positionData[0], positionData[1], positionData[2]), attributes, kv);
        nodes.add(newNode);
        if (cameraProps == null) {
            cameraProps = new KeyValueMap();
        }
        cameraProps.put(newNodeName, newNode);
        return newNode;
    }

    public static ChaseTrigger createTeleportNode(float[] positionData, KeyValueMap attributes) {
        if (nodes == null)
            nodes = new ObjectList();

        String newNodeName = (String) attributes.get("name");
        String[] values = GeometryUtil.splitString((String) attributes.get("attributes"), ";");
        KeyValueMap kv = GeometryUtil.parseKeyValues(values, "=");
        ChaseTrigger anchor = new ChaseTrigger(newNodeName, new Vec3(positionData[0], positionData[1], positionData[2]), attributes, kv);
        nodes.add(anchor);

        if (cameraProps == null) {
            cameraProps = new KeyValueMap();
        }
        cameraProps.put(newNodeName, anchor);
        // Because the parent is looked up immediately, the node named by belongsTo must be created
        // before this teleport node.
        if (kv.containsKey("belongsTo")) {
            assignExitNode((String) kv.get("belongsTo"), anchor);
        }
        return anchor;
    }

    public static boolean isSuspendedState() {
        return isSuspended;
    }

    public static void addLayout(float[] positionData, KeyValueMap attributes) {
        if (layoutMap == null)
            layoutMap = new KeyValueMap();
        CamNodeLayout layout = new CamNodeLayout(positionData, attributes);
        // Layouts are applied later by clearLayouts, so their parent nodes may be created after
        // them.
        layoutMap.put(layout.name, layout);
    }


    public static void release() {
        // Drops references without disposing nodes, rects or hostCamera; only the target entity is
        // deallocated and listeners are cleared.
        if (listeners != null)
            listeners.clear();
        listeners = null;
        if (cameraProps != null) {
            cameraProps.clear();
        }
        cameraProps = null;
        hostCamera = null;
        overrideRect = null;
        overviewRect = null;
        currentNode = null;
        if (targetEntity != null)
            targetEntity.deallocateEntity();
        targetEntity = null;
        nodes = null;
        layoutMap = null;
    }

    /**
     * Camera rect read from the level for one or more parent nodes and applied by assignNodeRect.
     */
    public static class CamNodeLayout {
        public String name;
        public String parentNames[];
        public float left;
        public float top;
        public float right, bottom;
        public Vec3 position;
        public float scale;

        public CamNodeLayout(float[] positionData, KeyValueMap attributes) {
            String[] values = GeometryUtil.splitString((String) attributes.get("attributes"), ";");
            KeyValueMap kv = GeometryUtil.parseKeyValues(values, "=");
            // belongsTo may list several comma-separated parent names, and each parent gets this
            // layout's rect.
            parentNames = GeometryUtil.split((String) kv.get("belongsTo"), ",");
            name = (String) attributes.get("name");
            float[] bounds = GeometryUtil.parseFloatArray((String) attributes.get("bounds"));
            // bounds are offsets from the layout position, truncated to int; e.g. bounds
            // 0,0,400,240 at position (100, 50) give left 100, top 50, right 500, bottom 290.
            left = (int) (bounds[0] + positionData[0]);
            top = (int) (bounds[1] + positionData[1]);
            right = (int) (bounds[2] + positionData[0]);
            bottom = (int) (bounds[3] + positionData[1]);
            // Division is in float, so a zero-width layout gives an infinite or NaN scale instead
            // of an exception.
            scale = GameManager.screenWidth / (right - left);
            position = new Vec3(positionData[0], positionData[1], positionData[2]);
        }

    }

    public static void updateFollowing() {
        if (nodes == null)
            return;
        // If the current node reports an overlap with cameraRect and the target position, it runs
        // onLeave and no other node is checked this frame. Otherwise its touched flag is cleared
        // and each overlapping node gets handleOverlap with the current node.
        if (currentNode.overlaps(cameraRect, targetEntity.position)) {
            currentNode.onLeave();
            return;
        } else {
            if (currentNode.touched) {
                currentNode.clearTouched();
            }
        }
        for (int i = 0; i < nodes.size(); i++) {
            CameraNode anchor = (CameraNode) nodes.get(i);
            if (!anchor.overlaps(cameraRect, targetEntity.position))
                continue;
            anchor.handleOverlap(currentNode);
        }
    }

    public static void updateFollowingLocked() {
        if (nodes == null)
            return;
        // Unlike updateFollowing there is no early return: touched is checked every frame and all
        // nodes are scanned even after onLeave.
        if (currentNode.overlaps(cameraRect, targetEntity.position)) {
            currentNode.onLeave();
        }
        if (currentNode.touched) {
            currentNode.clearTouched();
        }
        for (int i = 0; i < nodes.size(); i++) {
            CameraNode anchor = (CameraNode) nodes.get(i);
            if (!anchor.overlaps(cameraRect, targetEntity.position))
                continue;
            anchor.handleOverlap(currentNode);
        }
    }

    public static void notifyArea(int id, boolean doTransition) {
        for (int i = 0; i < nodes.size(); i++) {
            // Every node is cast to AreaCamNode, so a plain CameraNode in the list makes the cast
            // throw ClassCastException; nodes whose area matches id are attached with the current
            // node as previous.
            AreaCamNode node = (AreaCamNode) nodes.get(i);
            if (node.area == id) {
                node.attachTo(getCurrentNode());
            }
            // The shared static transition is set to 1 on each pass of the loop when doTransition
            // is true.
            if (doTransition)
                CameraNode.transition = 1;
        }
    }

    public static CameraNode findNode(String name) {
        for (int i = 0; i < nodes.size(); i++) {
            // The match is case-insensitive and the first match in creation order wins; null means
            // no node has that name.
            if (name.equalsIgnoreCase(((CameraNode) nodes.get(i)).name))
                return (CameraNode) nodes.get(i);
        }
        return null;
    }

    public static float getCenterX() {
        // Uses the raw left and right fields, while getRectWidth uses the scaled width.
        return (cameraRect.left + cameraRect.right) / 2.f;
    }

    public static float getCenterY() {
        return (cameraRect.top + cameraRect.bottom) / 2.f;
    }



    public static void updateCamera() {

        if (hostCamera == null)
            return;
        // The offset is copied before the position is updated below, so it holds the previous
        // frame's camera position.
        hostCamera.cameraOffset.coordX = (hostCamera.cameraPosition.coordX);
        hostCamera.cameraOffset.coordY = (hostCamera.cameraPosition.coordY);
        if(DebugManager.topLevelDebug) {
            DebugOverlay.logDebugFill("cam scale", GameManager.gameCamera.getScale());
        }
        // While suspended, only the offset copy above runs.
        if (isSuspended)
            return;
        updateScale();

        if (isLocked)
            inTransition = false;
        else
            inTransition = targetEntity == null ? false : (targetEntity.ID == 100 || targetEntity.ID == 1010);

        if (!isActive || PlacementTool.placementActive) {
            if (targetEntity == null)
                targetEntity = GameplayScreen.gameWorld.getPlayerEntity();
            // The fallback view centers the target horizontally and places it 0.85 of the screen
            // height below the camera y; e.g. an 800x480 screen and target (1000, 600) give (600,
            // 192).
            LevelManager.getInstance().cameraPosition.coordX = targetEntity.position.coordX - (GameManager.screenWidth * 0.5f);
            LevelManager.getInstance().cameraPosition.coordY = targetEntity.position.coordY - (GameManager.screenHeight * 0.85f);
            cameraRect = new ScalableRect(LevelManager.getInstance().cameraPosition.coordX,
                    LevelManager.getInstance().cameraPosition.coordY, GameManager.screenWidth, GameManager.screenHeight);
            return;
        }

        if (!isLocked)
            updateFollowing();
        else {
            updateFollowingLocked();
        }
        // Snapshot taken before currentNode.update(), so lastCameraRect holds the rect from before
        // this frame's node update.
        lastCameraRect.copyFrom(cameraRect);
        currentNode.update();
        if (!showRect) {
            if (!EntityEditor.enabled2) {
                // Centers the screen on cameraRect and zooms so its scaled width fills the screen
                // width; the editor flag leaves position and scale alone.
                hostCamera.cameraPosition.coordX = (cameraRect.getLeft() + cameraRect.getScaledWidth() / 2 - GameManager.screenWidth / 2);
                hostCamera.cameraPosition.coordY = (cameraRect.getTop() + cameraRect.getScaledHeight() / 2 - GameManager.screenHeight / 2);
                float scale = GameManager.screenWidth / cameraRect.getScaledWidth();
                GameManager.gameCamera.setScale(scale);
            }
        } else {
            // With the debug outline shown, the view follows the target directly and the scale is
            // left to the zoom keys.
            hostCamera.cameraPosition.coordX = (targetEntity.position.coordX - GameManager.screenWidth / 2);
            hostCamera.cameraPosition.coordY = (targetEntity.position.coordY - GameManager.screenHeight / 2);
        }


    }

    public static float getRectBottom() {
        return cameraRect.bottom;
    }

    public static float getRectHeight() {
        return (cameraRect.getScaledHeight());
    }

    public static float getRectLeft() {
        return (getRectX());
    }

    public static float getRectRight() {
        // The right edge is the left edge plus the scaled width.
        return (getRectX() + getRectWidth());
    }

    public static float getRectY() {
        return (cameraRect.top);
    }

    public static float getRectWidth() {
        return (cameraRect.getScaledWidth());
    }

    public static float getRectX() {
        return (cameraRect.left);
    }

    public static float getRectTop() {
        return (cameraRect.top);
    }

    public static CameraNode getCurrentNode() {
        return currentNode;
    }

    public static void followRect(ScalableRect copy) {
        // Copies cameraRect into the given rect, not the other way round; setOverride uses it to
        // snapshot viewRect.
        copy.copyFrom(cameraRect);
    }

}
