package app.debug;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.newgameproject.EntityMapInfo;
import app.common.KeyValueMap;

public class ObjectTransformState {
    // region Initial and checkpoint state

    public GameEntity target; //Target object that this transform state belongs to

    public float initialX;
    public float initialY;
    public float initialZ;

    public float initialRotation;

    public float initialScaleX;
    public float initialScaleY;

    public float initialTintR;
    public float initialTintG;
    public float initialTintB;
    public float initialTintA;

    //Checkpoint parameters for quick access
    public float checkpointX;
    public float checkpointY;
    public float checkpointZ;

    public float checkpointRotation;

    public float checkpointScaleX;
    public float checkpointScaleY;

    // endregion

    // region Additional parameters

    public String extraProps  = "";
    /**
     * Pending tag; a non-null value marks the object as changed
     */
    public String pendingTag = null;
    /**
     * Defines custom property modification
     */
    public String customProp = null;

    // endregion

    /**
     * Holds the initial transformation parameters for the target object.
     * @param target the object whose transform is tracked
     */
    public ObjectTransformState(GameEntity target){
        // Fills in a missing name, map info and attribute map on the target itself, so the getters
        // below can read attributes without null checks.
        if(target.name == null){
            target.name = "null";
        }
        if(target.entityMapInfo==null){
            target.entityMapInfo = new EntityMapInfo();
        }
        if(target.entityMapInfo.attributes==null){
            target.entityMapInfo.attributes= new KeyValueMap();
        }
        //<editor-fold desc="Save initial state">
        initialX = target.position.coordX;
        initialY = target.position.coordY;
        initialZ = target.position.coordZ;
        //Store initial rotation
        initialRotation = target.rotation;

        //Store initial scale
        initialScaleX = target.getScaleX();
        initialScaleY = target.getScaleY();

        //Store initial tint
        initialTintR = target.tintColor.r;
        initialTintG = target.tintColor.g;
        initialTintB = target.tintColor.b;
        initialTintA = target.tintColor.a;
        //</editor-fold>

        this.target = target;
    }

    /**
     * Restores the initial transform state (no modification)
     */
    public void restoreInitialState(){

        //<editor-fold desc="Restore initial state, reset everything back to original">
        //Restore initial x, y and z
        target.position.coordX = initialX;
        target.position.coordY = initialY;
        target.position.coordZ = initialZ;

        // Draw order follows z; it is set before EntityEditor.syncDrawOrder so that call sees the
        // restored value.
        target.drawOrder = initialZ;
        EntityEditor.syncDrawOrder(target);

        target.rotation = initialRotation;

        target.setScale(initialScaleX,initialScaleY);

        target.tintColor.r = initialTintR;
        target.tintColor.g = initialTintG;
        target.tintColor.b = initialTintB;
        target.tintColor.a = initialTintA;
        //</editor-fold>

        //No custom property anymore
        customProp = null;
    }


    /**
     * Gets the x value of object
     * @return float
     */
    public float getX(){
        // When "scene_0_values" is set, the saved scene values win over the captured initial
        // state; fields are "|"-separated as x|y|z|rotation|scaleX|scaleY, so index 0 is x.
        if(target.entityMapInfo.attributes.get("scene_0_values")!=null){
            return 	Float.parseFloat(GeometryUtil.splitString(target.entityMapInfo.attributes.get("scene_0_values"),"|")[0]);
        }else{
            return initialX;
        }
    }

    /**
     * Gets the y value of object
     * @return float
     */
    public float getY(){
        if(target.entityMapInfo.attributes.get("scene_0_values")!=null){
            return 	Float.parseFloat(GeometryUtil.splitString(target.entityMapInfo.attributes.get("scene_0_values"),"|")[1]);
        }else{
            return initialY;
        }
    }

    /**
     * Gets the z value of object
     * @return float
     */
    public float getZ(){
        if(target.entityMapInfo.attributes.get("scene_0_values")!=null){
            return 	Float.parseFloat(GeometryUtil.splitString(target.entityMapInfo.attributes.get("scene_0_values"),"|")[2]);
        }else{
            return initialZ;
        }
    }

    /**
     * Gets the rotation value of object
     * @return float
     */
    public float getRotation(){
        if(target.entityMapInfo.attributes.get("scene_0_values")!=null){
            return 	Float.parseFloat(GeometryUtil.splitString(target.entityMapInfo.attributes.get("scene_0_values"),"|")[3]);
        }else{
            return initialRotation;
        }
    }

    /**
     * Gets the scaleX value of object
     * @return float
     */
    public float getScaleX(){
        if(target.entityMapInfo.attributes.get("scene_0_values")!=null){
            return 	Float.parseFloat(GeometryUtil.splitString(target.entityMapInfo.attributes.get("scene_0_values"),"|")[4]);
        }else{
            return initialScaleX;
        }
    }
    /**
     * Gets the scaleY value of object
     * @return float
     */
    public float getScaleY(){
        if(target.entityMapInfo.attributes.get("scene_0_values")!=null){
            return 	Float.parseFloat(GeometryUtil.splitString(target.entityMapInfo.attributes.get("scene_0_values"),"|")[5]);
        }else{
            return initialScaleY;
        }
    }

    /**
     * Serialize the state of the object.
     * @return String
     */
    public String serialize(){
        // Positions and rotation are saved as scene value plus the live offset from the initial
        // state, e.g. scene x 100, initial 40, current 55 gives 115; scale is multiplied by the
        // live ratio instead, e.g. 2 * (1.5 / 1.0) = 3.
        String serialized = "";

        serialized+="positionX="+(getX()+target.position.coordX-initialX)+",";
        serialized+="positionY="+(getY()+target.position.coordY-initialY)+",";
        serialized+="rotation="+(getRotation()+target.rotation-initialRotation)+",";
        // Division by initialScaleX gives infinity or NaN if the object started with zero scale.
        serialized+="scaleX="+(getScaleX()*(target.getScaleX()/initialScaleX))+",";
        serialized+="scaleY="+(getScaleY()*(target.getScaleY()/initialScaleY))+",";
        serialized+="positionZ="+(getZ()+target.position.coordZ-initialZ)+",";
        serialized+="tintColor="+target.tintColor.r+"|"+target.tintColor.g+"|"+target.tintColor.b+"|"+target.tintColor.a+",";
        // customProp is written even when null, giving "customProp=null"; extraProps is appended
        // with no separator, so it has to supply its own leading comma.
        serialized+="customProp="+customProp;

        serialized+= extraProps;

        return serialized;
    }

    /**
     * Checks whether the object is unchanged from its initial state
     * @return boolean
     */
    public boolean isUnchanged(){

        //If there was a transform change, return false
        if(target.position!=null){
            // Transform deltas are rounded to hundredths so float drift under 0.005 does not count
            // as a change; tint is compared exactly, and a pending tag or custom property alone
            // marks the object changed.
            if(        roundToHundredths(target.position.coordX-initialX)!=0 || roundToHundredths(target.position.coordY-initialY)!=0 || roundToHundredths(target.position.coordZ-initialZ)!=0
                    || roundToHundredths(target.rotation-initialRotation)!=0 || roundToHundredths(target.getScaleX()-initialScaleX)!=0 || roundToHundredths(target.getScaleY()-initialScaleY)!=0
                    || target.tintColor.r!=initialTintR || target.tintColor.g!=initialTintG || target.tintColor.b!=initialTintB || target.tintColor.a!=initialTintA
                    || pendingTag!=null || customProp!=null) {
                return false;
            }
        }

        // A null position skips every check, so the object reports unchanged.
        return true;
    }

    /**
     * Saves the current state of the object as a checkpoint for quick restore
     */
    public void saveCheckpoint(){
        //<editor-fold desc="Save current state">
        //Save x, y and z to quickly access as checkpoint
        checkpointX = target.position.coordX;
        // Tint is not part of the checkpoint, so restoreCheckpoint leaves the current tint as it
        // is.
        checkpointY = target.position.coordY;
        checkpointZ = target.position.coordZ;

        //Save rotation
        checkpointRotation = target.rotation;

        //Save scale
        checkpointScaleX = target.getScaleX();
        checkpointScaleY = target.getScaleY();
        //</editor-fold>
    }

    /**
     * Restores from the checkpoint
     */
    public void restoreCheckpoint(){
        //<editor-fold desc="Restore saved checkpoint state">
        //Restore checkpoint x, y and z
        target.position.coordX = checkpointX;
        target.position.coordY = checkpointY;
        target.position.coordZ = checkpointZ;
        // Z doubles as draw order, so both are restored together before EntityEditor.syncDrawOrder
        // runs.
        target.drawOrder = checkpointZ;
        EntityEditor.syncDrawOrder(target);

        target.rotation = checkpointRotation;

        target.setScale(checkpointScaleX,checkpointScaleY);
        //</editor-fold>

        //No custom property anymore
        customProp = null;
    }

    // region Utility

    public float roundToHundredths(float value){
        // Example: 0.004 becomes 0.0 and 0.006 becomes 0.01.
        return ((float) Math.round(value * 100)) / 100;
    }

    // endregion

    @Override
    public String toString() {
        // Shows the same values serialize writes, rounded to hundredths and without tint or custom
        // property.
        return "x = "+roundToHundredths(getX()+target.position.coordX-initialX)+" y = "+roundToHundredths(getY()+target.position.coordY-initialY)
                +" z = "+roundToHundredths(getZ()+target.position.coordZ-initialZ)+" rot = "+roundToHundredths(getRotation()+target.rotation-initialRotation)
                +" sx = "+roundToHundredths((getScaleX()*(target.getScaleX()/initialScaleX)))+" sy = "+roundToHundredths((getScaleY()*(target.getScaleY()/initialScaleY)));
    }
}
