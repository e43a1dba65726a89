/*
 * Entity that makes itself the camera's target entity and moves, either along its pathWay or by a
 * fixed velocity each update. Scrolling starts on the switch event "activate", when the isActive
 * attribute is true, or when the FrameTimer started by resetGameObject fires in update. Reaching
 * the path end hands the camera target back to the player entity. Position, velocity and the
 * restart point can be changed through switch events, and nothing is drawn outside debug mode.
 */
package app.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.common.KeyValueMap;
import app.debug.DebugManager;
import app.screens3.GameplayScreen;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;

public class AutoScrollEntity extends AnimatedGameObject {


    public float startX;
    public float startY;
    public FrameTimer timer;
    public boolean autoScroll;
    public float timeInterval;


    public AutoScrollEntity(EntityMapInfo eMapInfo){
        // The constructor calls initialize() before readParameters(), so the timer is built again
        // once the "timeInterval" attribute has been read.
        super(9996, eMapInfo);
        initialize();
        readParameters(eMapInfo.attributes);
        timer = new FrameTimer(timeInterval);
    }

    public void initialize() {
        startX = position.coordX;
        startY = position.coordY;
        // Defaults that readParameters, called after this method, replaces with the velocityX and
        // velocityY attributes.
        velocity = new Vec3(1,1);
        pathType = 2;
        CameraManager.setTargetEntity(this);
        timer = new FrameTimer(timeInterval);
    }
    @Override
    public boolean onCollision(AnimatedGameObject obj) {
        return false;
    }
    @Override
    public void onSwitchEvent(Switch_v2 sw, String id, float value) {
        if (id.equalsIgnoreCase("activate")) {
            // The autoScroll check makes repeated activations while already scrolling do nothing;
            // a value of 0 never stops scrolling.
            if (value != 0 && !autoScroll) {
                startScroll();
                autoScroll = true;
            }
        } else if (id.equalsIgnoreCase("posX")) {
            startX = (value);
        } else if (id.equalsIgnoreCase("posY")) {
            // The incoming Y value is negated before it is stored, unlike posX.
            startY = -value;
        }
        // These checks are case-sensitive and sit outside the else-if chain above, so they run for
        // every id.
        if (id.equals("velocityX")) {
            velocity.coordX = value;
        }
        if (id.equals("velocityY")) {
            velocity.coordY = value;
        }
    }

    @Override
    public void onPathEndReached() {
        autoScroll = false;
        CameraManager.setTargetEntity(GameplayScreen.gameWorld.getPlayerEntity());
    }


    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Vec3 cameraOffset) {
        if (DebugManager.topLevelDebug) {
            Bitmap.fillRect(spriteBatch, (position.coordX - cameraOffset.coordX), (position.coordY - cameraOffset.coordY), 5f, 5f, 0, 0, 255, 255);
            Bitmap.drawStringColored(spriteBatch,"autoScroll: "+ autoScroll , position.coordX - cameraOffset.coordX, position.coordY - cameraOffset.coordY,255,0,0, 255);
            if (pathWay != null)
                pathWay.drawEdges(spriteBatch, cameraOffset);
        }
    }
    @Override
    public void resetGameObject() {
        autoScroll = false;
        position.coordX = startX;
        position.coordY = startY;
        if (pathWay != null)
            pathWay.initialize(this,-1);
        // autoScroll is false here, so movement waits until update sees timer.tick() return true
        // and turns it on.
        timer.start();
        startScroll();
    }
    public final void readParameters(KeyValueMap eMapInfo) {
        movementSpeed = Float.parseFloat((String)eMapInfo.getOrDefault("speed", "6"));
        autoScroll = Boolean.parseBoolean((String)eMapInfo.getOrDefault("isActive", "false"));
        // When no "scale" key is given, the default is the camera's current scale, so the setScale
        // call below keeps the present zoom.
        String scaleString =(String) eMapInfo.getOrDefault("scale", "" + GameManager.gameCamera.getScale());
        GameManager.gameCamera.setScale(Float.parseFloat(scaleString));
        // Defaults are timeInterval 3, velocityX and velocityY 1, and speed 6.
        timeInterval = Float.parseFloat(entityMapInfo.attributes.getOrDefault("timeInterval", "3"));

        velocity.coordX = Float.parseFloat(entityMapInfo.attributes.getOrDefault("velocityX", "1"));
        velocity.coordY = Float.parseFloat(entityMapInfo.attributes.getOrDefault("velocityY", "1"));
    }

    public final void startScroll() {
        // Only when the timer is not counting down does the entity jump to the camera centre, so
        // scrolling begins from the current view.
        if(!timer.isRunning()){
            position.coordX = CameraManager.getCenterX();
            position.coordY = CameraManager.getCenterY();
        }

        if (pathWay != null)
            pathWay.initialize(this,-1);
        CameraManager.setTargetEntity(this);
    }
    @Override
    public void update() {
        if (timer.isRunning()) {
            if (timer.tick()) {
                autoScroll = true;
                timer.stop();
            }
        }

        // The camera target is reasserted every update while scrolling, overriding any other
        // setTargetEntity call made since the last update.
        if (autoScroll) {
            CameraManager.setTargetEntity(this);
            if (pathWay != null)
                moveAlongPath();
            else{
                // Without a path the velocity is added once per update, not scaled by deltaTime or
                // movementSpeed as in moveAlongPath.
                position.coordX += velocity.coordX;
                position.coordY += velocity.coordY;
            }
        }
    }
    private void moveAlongPath(){
       // pathWay.advance returns the new direction; position then moves by velocity times
       // movementSpeed times deltaTime, e.g. (1, 0) at speed 6 with deltaTime 0.5 moves 3 units
       // right.
       velocity =  pathWay.advance(position, velocity, movementSpeed, pathType);
        this.position.coordX = (this.position.coordX + velocity.coordX * movementSpeed * deltaTime);
        this.position.coordY = (this.position.coordY + velocity.coordY * movementSpeed * deltaTime);
    }
    
    @Override
    public void delayedUpdate() {
    }
    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect rectangle) {
        return true;
    }
    
    @Override
    public void animationStateComplete(int animCompleted) {

    }

    @Override
    public void animationEvent(int track, float time, String name) {

    }
    
    @Override
    public void deallocate() {

    }
    public boolean isDeallocating = false;

    @Override
    public void _deallocateClass() {
        // The guard stops re-entrant calls from releasing the timer and calling
        // super._deallocateClass() twice.
        if (isDeallocating)
            return;
        isDeallocating = true;

        if (timer != null)
            timer.resetFlag();
        timer = null;
        super._deallocateClass();
        isDeallocating = false;
    }
}
