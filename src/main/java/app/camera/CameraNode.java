/*
 * Defines a camera region in the level that takes over the shared camera when something overlaps
 * it, then steers the camera rectangle each frame. The constructor turns config maps into
 * world-space bounds and a CameraConfig. attachTo either seeds CameraManager's overview settings
 * and camera rect (first node) or merges into them and inherits zoom, offsets and target rect from
 * the previous node. update then reads CameraManager state, picks a follow target through the
 * scroll function, eases zoom, and either snaps, plays the entry transition, or smooths toward the
 * target. Locking and edge anchoring run only while CameraManager.inTransition is set.
 */
package app.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.debug.DebugManager;
import app.debug.DebugOverlay;
import app.debug.GameLog;
import app.common.KeyValueMap;
import app.screens3.GameplayScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;

public class CameraNode {
    public static final String[] scrollModes = new String[]{"scrollOnGround","scrollAlways"};
    public String name;
    /**
     * Activation area in world coordinates, with origin already added by the constructor;
     * overlaps, containsPoint and paint all test against it.
     */
    public ScalableRect bounds;
    public Vec3 origin;
    /**
     * This node's own config; currentSettings is instead pointed at the shared
     * CameraManager.overviewRect in update, so edits through it (such as the lockDelay countdown)
     * change shared state, not this object.
     */
    public CameraConfig settings;

    public CameraConfig currentSettings;
    /**
     * Only 0 changes behaviour in overlaps (rect-vs-bounds test); every other value, including 2
     * to 5, uses the point test.
     */
    public int activateMode;

    /**
     * After update runs, targetRect and rect are the same objects as CameraManager.lastCameraRect
     * and cameraRect, so every setter call on them writes through to the manager.
     */
    public ScalableRect targetRect;
    public ScalableRect rect;
    public Vec3 camTarget;
    public Vec3 playerPos;
    /**
     * Kept as screenWidth divided by visible width, e.g. 1280 / 800 gives 1.6.
     */
    public float zoom;
    public int updateCount = 0;
    public float offsetX;
    public float offsetY;
    public ScalableRect cachedRect;
    public boolean disposed = false;
    /**
     * -1 means no anchor; 0, 1, 2 and 3 pin the top, right, bottom and left edge respectively, as
     * re-applied in update and set in applyAnchorLimits.
     */
    public int anchorState = -1;
    public float anchorPos;
    public ScalableRect lastRect;
    public boolean moving;
    public boolean snapping;
    /**
     * Static, so one transition progress (0 to 1) is shared by every node; setStartRect resets it
     * and lerpToTarget advances it.
     */
    public static float transition;
    public int id = 9994;

    /**
     * Reused on each paint call to hold the bounds' top-left edge for settings.paintDebug.
     */
    public Vec3 paintOffset = new Vec3();

    public CameraNode(String name, Vec3 origin,KeyValueMap baseData, KeyValueMap configData){
        //Parse Data
        float[] bounds = GeometryUtil.parseFloatArray((String) baseData.get("bounds"));
        // bounds is read as x1,y1,x2,y2 relative to origin and truncated to int, e.g.
        // "10,20,110,70" with origin (100,200) gives a rect at (110,220) sized 100 by 50.
        int x1 = (int)(bounds[0] + origin.coordX);
        int y1 = (int)(bounds[1] + origin.coordY);
        int x2 = (int)(bounds[2] + origin.coordX);
        int y2 = (int)(bounds[3] + origin.coordY);
        this.bounds = new ScalableRect(x1,y1,x2-x1,y2-y1);
        settings = new CameraConfig(baseData,configData, origin);
        // With camPosition cleared here, attachTo sees settings.camPosition as null and leaves
        // moving false unless snapping, and validate reports the cam rect as missing.
        settings.camPosition = null;
        String activateBy = (String)configData.getOrDefault("activateBy","");



        // A missing or unrecognised activateBy falls back to mode 1.
        if(activateBy.equals("cameraCollision"))this.activateMode = 0;
    else if(activateBy.equals("playerCollision"))this.activateMode = 1;
    else if(activateBy.equals("cameraTopCollision"))this.activateMode = 4;
    else if(activateBy.equals("cameraRightCollision"))this.activateMode = 3;
    else if(activateBy.equals("cameraBottomCollision"))this.activateMode = 5;
    else if(activateBy.equals("cameraLeftCollision"))this.activateMode = 2;
    else this.activateMode = 1;
        this.origin = origin;
        this.camTarget = new Vec3();
        this.name = name;
    }

    public static void reset(){

    }

    public void dispose() {
        // Guards against releasing the owned rects and vectors twice.
        if(disposed) return;
        disposed = true;

        if (settings != null) {
            settings.release();
        }
        settings = null;
        currentSettings = null;
        if (bounds != null) {
            bounds.resetFlag();
        }
        bounds = null;
        if (origin != null) {
            origin.dispose();
        }
        origin = null;
        if (targetRect != null) {
            targetRect.resetFlag();
        }
        targetRect = null;
        if (rect != null) {
            rect.resetFlag();
        }
        rect = null;
        if (cachedRect != null) {
            cachedRect.resetFlag();
        }
        cachedRect = null;
        if (camTarget != null) {
            camTarget.dispose();
        }
        camTarget = null;
        // playerPos is only dropped, not disposed, because update points it at the target entity's
        // own position.
        playerPos = null;
        if (lastRect != null) {
            lastRect.resetFlag();
        }
        lastRect = null;
        if (paintOffset != null) {
            paintOffset.dispose();
        }
        paintOffset = null;

        disposed = false;
    }

    /**
     * A null node marks this as the first node: it validates itself (failure only logs), copies
     * its settings into a new overviewRect and builds cameraRect at camPosition sized
     * screen/camScale, e.g. 1280x720 at scale 2 gives 640x360. Otherwise it merges its settings
     * into the existing overview and carries over the previous node's zoom, offsets and target
     * rect, so following continues from where that node left off.
     */
    public void attachTo(CameraNode node){
        if(node==null){
            if(!validate()){
                GameLog.logError(name + " should be primeNode!!!");
            }
            CameraManager.overviewRect = new CameraConfig(settings);
            CameraManager.cameraRect = new ScalableRect(CameraManager.overviewRect.camPosition.coordX,CameraManager.overviewRect.camPosition.coordY,GameManager.screenWidth/CameraManager.overviewRect.camScale,GameManager.screenHeight /CameraManager.overviewRect.camScale);
            moving = settings.camPosition != null;
            zoom = settings.camScale;
        }else{
            CameraManager.overviewRect.merge(settings);
            zoom = node.zoom;
            CameraManager.setCurrentNode(this);
            moving = settings.camPosition != null;
            targetRect = node.targetRect;
            offsetX=node.offsetX;
            offsetY=node.offsetY;
        }
        if(moving || snapping){
            // The start rect is a clone because cameraRect keeps being mutated during the
            // transition, and lastRect must stay at the starting position.
            setStartRect(CameraManager.cameraRect.clone());
        }

        // Called on every attach so the new node's trap flags replace whatever the previous node
        // set.
        syncPlayerFlags();

        // Counts activations; handleOverlap and checkRelease compare it with
        // settings.maxActivation.
        updateCount++;
    }

    public void update(){
        // While a manager override is active the node leaves all camera state untouched.
        if (CameraManager.isOverrideActive()) {
            return;
        }
        // Re-read every frame because the manager may have swapped these objects since the last
        // call.
        currentSettings = CameraManager.overviewRect;
        rect = CameraManager.cameraRect;
        targetRect = CameraManager.lastCameraRect;
        playerPos = CameraManager.targetEntity.position;
        updateTarget();

        //scale
        if(zoom != currentSettings.camScale){
            // Eases 30% of the remaining gap per frame, e.g. 1 toward 2 gives 1.3, then 1.51, and
            // snaps to the target once within 0.001 so it cannot creep forever.
            zoom = GeometryUtil.lerp(zoom, currentSettings.camScale, 0.3f);
            rect.setBaseWidth(GameManager.screenWidth / zoom);
            rect.setBaseHeight(GameManager.screenHeight / zoom);
            zoom = Math.abs(zoom - currentSettings.camScale) < 0.001f ? currentSettings.camScale : zoom;
        }else{
            rect.setBaseWidth(GameManager.screenWidth / currentSettings.camScale);
            rect.setBaseHeight(GameManager.screenHeight / currentSettings.camScale);
        }

        // Once the player is beyond what scaleMax allows, the expansion stops and the rect is
        // reset to the last stored target rect.
        if(isOutsideAnchor()) {
            rect.setBaseWidth(targetRect.getScaledWidth());
            rect.setBaseHeight(targetRect.getScaledHeight());
            rect.copyFrom(targetRect);
        } else if (moving) {
            // During the entry transition, locking and anchoring below are skipped entirely.
            lerpToTarget();
            return;
        } else {

            // updateTarget has just moved rect to the new follow position, and targetRect still
            // holds the previous result, so this smooths the step by currentSettings.lerp.
            rect.setBaseCenterX(GeometryUtil.lerp(targetRect.getLeft(), rect.getLeft(), this.currentSettings.lerp));
            rect.setBaseCenterY(GeometryUtil.lerp(targetRect.getTop(), rect.getTop(), this.currentSettings.lerp));
            rect.setBaseWidth(GeometryUtil.lerp(targetRect.getScaledWidth(), rect.getScaledWidth(), this.currentSettings.lerp));
            rect.setBaseHeight(GeometryUtil.lerp(targetRect.getScaledHeight(), rect.getScaledHeight(), this.currentSettings.lerp));
        }
        if(!CameraManager.inTransition){
            return;
        }
        // Either axis being locked (value 1) triggers updateLock, which also handles the lockDelay
        // countdown.
        if(currentSettings.lockScrollX==1 ||currentSettings.lockScrollY==1){
            updateLock();
        }
        // Re-pins the anchored edge so the view grows away from it, e.g. state 2 keeps the bottom
        // edge where targetRect's bottom was.
        if(anchorState != -1){
            switch (anchorState){
                case 0:
                    rect.setBaseCenterY(targetRect.getTop());
                    break;
                case 1:
                    rect.setBaseCenterX(targetRect.getRightEdge()-rect.getScaledWidth());
                    break;
                case 3:
                    rect.setBaseCenterX(targetRect.getLeft());
                    break;
                case 2:
                    rect.setBaseCenterY(targetRect.getBottomEdge()-rect.getScaledHeight());
                    break;
            }
        }
        applyAnchorLimits();
        targetRect.copyFrom(rect);
        // Zoom is derived from the final width and raised to scaleMax if it fell below, so the
        // view never gets wider than scaleMax permits.
        zoom = GameManager.screenWidth/rect.getScaledWidth();
        if(zoom<currentSettings.scaleMax)
            zoom=currentSettings.scaleMax;
    }

    /**
     * Computed once when the class is initialised, so later changes to the screen size are not
     * reflected.
     */
    public static final float aspectRatio = (float) GameManager.screenWidth/ GameManager.screenHeight;
    /**
     * Widens the view so a player near a locked edge stays at least 50 units inside it, working on
     * a clone that is only applied if the resulting scale is still above scaleMax. Example with
     * lockScrollY, top 0, bottom 360, player y 20: height becomes 360-20+50 = 390, top moves to
     * -30, bottom stays at 360, and width becomes 390 times the aspect ratio.
     */
    public final void applyAnchorLimits() {
        // A scaleMax of -999 disables anchoring, and nothing happens while a lock delay is still
        // counting down.
        if(currentSettings.scaleMax == -999 || currentSettings.lockDelay > 0)return;
        ScalableRect cachedRect = rect.clone();
        if(currentSettings.lockScrollY==1){
            if(playerPos.coordY<rect.getTop()+50){
                cachedRect.setBaseHeight(rect.getBottomEdge()-playerPos.coordY+50);
                cachedRect.setBaseWidth(aspectRatio*cachedRect.getScaledHeight());
                cachedRect.setBaseCenterY(playerPos.coordY-50);
                anchorState = 2;
                anchorPos = rect.getBottomEdge();
            }else if(playerPos.coordY>rect.getBottomEdge()-50) {
                cachedRect.setBaseHeight(playerPos.coordY+50-cachedRect.getTopEdge());
                cachedRect.setBaseWidth(aspectRatio * cachedRect.getScaledHeight());
                anchorState = 0;
                anchorPos = rect.getTopEdge();
            }

        }
        if(currentSettings.lockScrollX==1){
            if(playerPos.coordX<rect.getLeftEdge()+50){
                cachedRect.setBaseWidth(rect.getRightEdge()-playerPos.coordX+50);
                cachedRect.setBaseHeight(cachedRect.getScaledWidth()/aspectRatio);
                cachedRect.setBaseCenterX(playerPos.coordX-50);
                anchorState = 1;
                anchorPos = rect.getRightEdge();
            }else if(playerPos.coordX>rect.getRightEdge()-50){
                cachedRect.setBaseWidth(playerPos.coordX+50-cachedRect.getLeftEdge());
                cachedRect.setBaseHeight(cachedRect.getScaledWidth()/aspectRatio);
                anchorState = 3;
                anchorPos = rect.getLeftEdge();
            }
        }
        float scale = GameManager.screenWidth/cachedRect.getScaledWidth();
        if(scale>currentSettings.scaleMax){
            rect.copyFrom(cachedRect);
        }
        // When no expansion was needed, the scale equals camScale and the anchor is released.
        if(Math.abs(scale-currentSettings.camScale)<0.001f){
            anchorState = -1;
        }
        // With neither axis locked (both -1), anchoring is cleared outright.
        if((currentSettings.lockScrollX == -1 && currentSettings.lockScrollY == -1) || currentSettings.scaleMax == -999){
            anchorState = -1;
        }
    }

    /**
     * True when the player's distance from the anchored edge plus the 50-unit margin exceeds the
     * largest view at scaleMax. Example: scaleMax 1, screenHeight 720, state 2, bottom edge 360,
     * player y -400 gives 810 > 720. Returns false whenever scaleMax equals camScale, since no
     * expansion is possible then.
     */
    public final boolean isOutsideAnchor() {
        if(anchorState == -1 || currentSettings.scaleMax == currentSettings.camScale)return false;
        else{
            switch (anchorState){
                case 2:
                    if(targetRect.getBottomEdge()-playerPos.coordY+50 > GameManager.screenHeight/currentSettings.scaleMax)return true;
                    break;
                case 0:
                    if(playerPos.coordY-targetRect.getTopEdge()+50 > GameManager.screenHeight/currentSettings.scaleMax)return true;
                    break;
                case 1:
                    if(targetRect.getRightEdge()-playerPos.coordX+50 > GameManager.screenWidth/currentSettings.scaleMax)return true;
                    break;
                case 3:
                    if(playerPos.coordX-targetRect.getLeftEdge()+50 > GameManager.screenWidth/currentSettings.scaleMax)return true;
                    break;
            }
        }
        return false;
    }

    public void handleOverlap(CameraNode node) {
        // Marked touched even when the handover below is skipped.
        touched = true;

        // node is the previously active node; it may remove itself through checkRelease before
        // this node inherits its state in attachTo.
        if(!node.equals(this) && node.canActivate()) {
            // -999 means unlimited activations.
            if (settings.maxActivation != -999 && updateCount >= settings.maxActivation)return;
            node.checkRelease(this);
            this.attachTo(node);
        }
    }

    public void clearTouched(){
        touched = false;
    }

    public boolean canActivate(){
        return true;
    }

    /**
     * Gathers every missing field into one message rather than stopping at the first. The
     * sentinels are -999 for numbers and 0 for the lock flags, where 1 is locked and -1 is
     * unlocked.
     */
    public boolean validate(){
        String reasons = "";
        if (settings.camPosition == null) {
            reasons = reasons + "[*]Cam Rect is missing\n";
        }
        if (settings.offsetX == -999) {
            reasons = reasons + "[*]offsetX is missing\n";
        }
        if (settings.offsetY == -999) {
            reasons = reasons + "[*]offsetY is missing\n";
        }
        if (settings.lockScrollX == 0) {
            reasons = reasons + "[*]lockScrollX is missing\n";
        }
        if (settings.lockScrollY == 0) {
            reasons = reasons + "[*]lockScrollY is missing\n";
        }
        if (settings.scrollFunction == -999) {
            reasons = reasons + "[*]scrollFunction is missing\n";
        }
        if (settings.lerp == -999) {
            reasons = reasons + "[*]lerp is missing\n";
        }
        if (reasons.equals("")) {
            return true;
        }
        DebugManager.logInfo("CamNode " + name + " is not primeNode for following reasons\n" + reasons);
        return false;
    }

    public void onLeave() {
    }

    public boolean touched;

    public void checkRelease(CameraNode node) {
        // Removes this node once it has used up its activations, unless keepAlive holds it.
        if(settings.maxActivation != -999 && updateCount >= settings.maxActivation && !settings.keepAlive){
            CameraManager.removeNode(this);
        }
    }

    public void followScroll() {
        followX();
        followY();
        clampPosition();
        // rect is given camTarget minus half its size, so camTarget ends up at its centre.
        rect.setBaseCenterX(camTarget.coordX - rect.getScaledWidth() / 2);
        rect.setBaseCenterY(camTarget.coordY - rect.getScaledHeight() / 2);
    }

    /**
     * camTarget first takes the current rect centre, so any axis the scroll function does not
     * follow keeps its position.
     */
    public void updateTarget(){

        camTarget.coordX = GeometryUtil.average(rect.getLeftEdge(),rect.getRightEdge());
        camTarget.coordY = GeometryUtil.average(rect.getTopEdge(),rect.getBottomEdge());
        switch (currentSettings.scrollFunction) {
            case 0:
                followGrounded();
                break;
            case 1:
                followScroll();

                break;
            default:
                // An unknown scrollFunction leaves camTarget at the rect centre and only logs.
                if (DebugManager.topLevelDebug)
                    DebugOverlay.logDebugTiming("CameraController", "Scroll function is absent for CamNode " + name);
                DebugManager.logInfo("Scroll function is absent for CamNode " + name);
        }
    }

    @Override
    public String toString() {return name;}

    /**
     * Horizontal following is constant, but vertical following waits until the player is on the
     * ground, so jumps don't bob the camera.
     */
    public final void followGrounded() {
        followX();
        if (GameplayScreen.gameWorld.getPlayer().isOnGround) {
            followY();
        }
        clampPosition();
        rect.setBaseCenterX(camTarget.coordX - rect.getScaledWidth() / 2);
        rect.setBaseCenterY(camTarget.coordY - rect.getScaledHeight() / 2);
    }

    /**
     * Keeps the view inside the hard limits, skipping locked axes; a limit of -999 is off. Left
     * and bottom are checked first and win if the view is wider than the gap. Example:
     * hardLimitLeft 0, width 640, target x 200 gives 200-320 <= 0, so x becomes 320.
     */
    public final void clampPosition() {
        if(currentSettings.lockScrollX!=1) {
            if (camTarget.coordX - (rect.getScaledWidth() / 2) <= currentSettings.hardLimitLeft && currentSettings.hardLimitLeft != -999)
                camTarget.coordX = currentSettings.hardLimitLeft + rect.getScaledWidth() / 2;
            else if (camTarget.coordX + (rect.getScaledWidth() / 2) >= currentSettings.hardLimitRight && currentSettings.hardLimitRight != -999)
                camTarget.coordX = currentSettings.hardLimitRight - rect.getScaledWidth() / 2;
        }
        if(currentSettings.lockScrollY!=1) {
            if (camTarget.coordY + (rect.getScaledHeight() / 2) >= currentSettings.hardLimitBottom && currentSettings.hardLimitBottom != -999)
                camTarget.coordY = currentSettings.hardLimitBottom - rect.getScaledHeight() / 2;
            else if (camTarget.coordY - (rect.getScaledHeight() / 2) <= currentSettings.hardLimitTop && currentSettings.hardLimitTop != -999)
                camTarget.coordY = currentSettings.hardLimitTop + rect.getScaledHeight() / 2;
        }
    }

    public final void followX(){
        // offsetX is a fraction of the width, e.g. width 640 and offsetX 0.3 give s = 128 units
        // ahead of the player.
        float s = rect.getScaledWidth()*(0.5f-currentSettings.offsetX);
        // For target entities with these IDs, the lead flips with facing direction and only eases
        // while horizontal speed exceeds 2; others always ease, 2% per frame.
        if(CameraManager.targetEntity.ID==100 || CameraManager.targetEntity.ID==1010){
            s = GameplayScreen.gameWorld.getPlayer().facingDirection*s;
            if(Math.abs(GameplayScreen.gameWorld.getPlayer().velocity.coordX)>2){
                offsetX = GeometryUtil.lerp(offsetX, s, 0.02f);
            }
        }else {
            offsetX = GeometryUtil.lerp(offsetX, s, 0.02f);
        }

        camTarget.coordX = playerPos.coordX +offsetX;
    }

    public final void followY(){
        // Unlike X, the vertical offset is applied at once with no easing.
        offsetY = rect.getScaledHeight()*(0.5f-currentSettings.offsetY);
        camTarget.coordY = playerPos.coordY +offsetY;
    }

    public final void syncPlayerFlags(){
        if(settings.trapPlayerX ){
            GameplayScreen.gameWorld.setTrapPlayerX(true);
        }else{
            GameplayScreen.gameWorld.setTrapPlayerX(false);
        }
        if(settings.trapPlayerY ){
            GameplayScreen.gameWorld.setTrapPlayerY(true);
        }else{
            GameplayScreen.gameWorld.setTrapPlayerY(false);
        }

    }

    /**
     * Starting a transition restarts the shared static progress for all nodes.
     */
    public void setStartRect(ScalableRect startRect){
        moving = true;
        transition = 0;
        lastRect = startRect;
    }

    public boolean containsPoint(float x, float y) {
        // Strict comparisons, so a point exactly on an edge is outside.
        return x > bounds.getLeftEdge() && x < bounds.getRightEdge() && y > bounds.getTopEdge() && y < bounds.getBottomEdge();
    }

    /**
     * Blends from lastRect to a destination at camPosition sized from camScale, with height
     * derived from aspectRatio.
     */
    public void lerpToTarget() {
        ScalableRect unlockedRect;
        float width, height;
        width = GameManager.screenWidth / currentSettings.camScale;
        height = width/ aspectRatio;
        unlockedRect = new ScalableRect(currentSettings.camPosition.coordX,currentSettings.camPosition.coordY, width, height);
        // When the manager is locked, the player position is moved to the destination centre;
        // playerPos is the target entity's own vector, so the entity itself moves.
        if(CameraManager.isLocked){
            playerPos.coordX = unlockedRect.getCenterX();
            playerPos.coordY = unlockedRect.getCenterY();
        }else {
            // Unlocked axes track the live rect instead of the fixed camPosition.
            if(currentSettings.lockScrollX!=1)unlockedRect.setBaseCenterX(rect.getLeft());
            if(currentSettings.lockScrollY!=1)unlockedRect.setBaseCenterY(rect.getTop());
        }
        // moving is cleared once progress is within 0.02 of 1, but this frame's blend is still
        // applied.
        if (Math.abs(transition - 1) < 0.02f) {
            moving = false;
        }
        //x,y,w,h lerp
        rect.setBaseCenterX( GeometryUtil.lerp(lastRect.getLeft(), unlockedRect.getLeft(), transition));
        rect.setBaseCenterY( GeometryUtil.lerp(lastRect.getTop(), unlockedRect.getTop(), transition));
        rect.setBaseWidth( GeometryUtil.lerp(lastRect.getScaledWidth(), unlockedRect.getScaledWidth(), transition));
        rect.setBaseHeight( GeometryUtil.lerp(lastRect.getScaledHeight(), unlockedRect.getScaledHeight(), transition));
        // Progress eases toward 1 by the lerp factor, e.g. 0.1 gives 0, 0.1, 0.19, 0.271 and so
        // on.
        transition = GeometryUtil.lerp(transition, 1, currentSettings.lerp);
        targetRect.copyFrom(rect);
        zoom=currentSettings.camScale;
    }

    public final void updateLock() {
        // Each call consumes one tick of the delay on the shared settings, and locking begins only
        // after it reaches 0.
        if(currentSettings.lockDelay > 0){
            currentSettings.lockDelay--;
            return;
        }

        // Locked axes are held at the previous frame's position.
        if(currentSettings.lockScrollX==1)rect.setBaseCenterX( targetRect.getLeft());
        if(currentSettings.lockScrollY==1)rect.setBaseCenterY( targetRect.getTop());
    }

    // mode 0 tests the camera rect against the bounds, every other mode tests the point
    public boolean overlaps(ScalableRect GameCamRect, Vec3 point) {


        if(activateMode==0){
            // Strict comparisons, so rects that merely share an edge do not overlap.
            return GameCamRect.getLeftEdge() < bounds.getRightEdge() && GameCamRect.getRightEdge() > bounds.getLeftEdge() && GameCamRect.getTopEdge() < bounds.getBottomEdge() && GameCamRect.getBottomEdge() > bounds.getTopEdge();
        }else{
            return point.coordX > bounds.getLeftEdge() &&
                    point.coordX < bounds.getRightEdge() &&
                    point.coordY > bounds.getTopEdge() &&
                    point.coordY < bounds.getBottomEdge();
        }

    }

    public void paint(PolygonSpriteBatch g, Vec3 cameraOffset){
        // Any exception while drawing is caught and logged, so a broken node cannot stop the debug
        // pass.
        try{
        // The current node is drawn green and the others grey.
        if(CameraManager.currentNode.equals(this)){
            Bitmap.drawPixel(g,bounds.getLeft() - cameraOffset.coordX, bounds.getTop() - cameraOffset.coordY, bounds.getScaledWidth(), bounds.getScaledHeight(), 0,255,0, 150);
        }else{
            Bitmap.drawPixel(g,bounds.getLeft() - cameraOffset.coordX, bounds.getTop() - cameraOffset.coordY, bounds.getScaledWidth(), bounds.getScaledHeight(), 128,128,128, 100);
        }

        paintOffset.coordX = bounds.getLeftEdge();
        paintOffset.coordY = bounds.getTopEdge();
        settings.paintDebug(g, cameraOffset, paintOffset);
        // The countdown text appears only on the current node, while a locked axis is still
        // waiting out lockDelay.
        if(CameraManager.currentNode.equals(this) && (currentSettings.lockScrollX==1 || currentSettings.lockScrollY==1) && currentSettings.lockDelay>0)Bitmap.drawText(g,"Locking in "+(currentSettings.lockDelay/60),bounds.getLeft() - cameraOffset.coordX, origin.coordY - cameraOffset.coordY,255,255,255,255);
        }catch (Exception e){
            DebugManager.logInfo("Exception in CamNode paint :)");
        }

    }

    /**
     * Writes the label in fixed screen coordinates next to the pinned edge, rotated for the right
     * (1) and left (3) sides.
     */
    public void paintAnchorLabel(PolygonSpriteBatch g){
        switch (anchorState){
            case 0:
                Bitmap.drawStringRaw(g, "ANCHORED", 350, 0, 255,0,0, 150);
                break;
            case 1:
                Bitmap.drawStringTransformed(g, "ANCHORED", 800, 200,255,0,0, 150, 1, 0, 0, 270);
                break;
            case 2:
                Bitmap.drawStringRaw(g, "ANCHORED", 350, 450, 255,0,0, 150);
                break;
            case 3:
                Bitmap.drawStringTransformed(g, "ANCHORED", 0, 200,255,0,0, 150, 1, 0, 0, 90);
        }
    }
}
