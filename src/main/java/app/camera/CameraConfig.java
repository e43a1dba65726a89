/*
 * Turns one camera node's string key/value config into typed camera settings, and can overlay one
 * config onto another or copy one. Missing numeric settings are held as the sentinel -999, and the
 * lock flags as 0, so that merge, paintDebugText and the copy constructor can tell an unset value
 * from a real one. The scale and scale-maximum values are stored as reciprocals of the configured
 * numbers, and paintDebugText inverts them back for display. Hard limits end up as absolute world
 * coordinates, taken either from the node's position or from the level's map bounds.
 */
package app.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.platform.Bitmap;

import app.debug.DebugManager;
import app.debug.GameLog;
import app.screens3.GameplayScreen;
import app.common.KeyValueMap;

public class CameraConfig {

    //Primary variables
    public int killOutOfScreen = -999; // Kills player when out of screen (default -999)
    /**
     * Re-entry guard for release; it is true only while release runs and is reset to false at the
     * end.
     */
    public boolean disposing = false;

    //Settings
    public Vec3 camPosition;
    /**
     * Holds 1/scale, not the configured scale; -999 means unset.
     */
    public float camScale;
    /**
     * Also stored as a reciprocal (1/scaleMax), so a larger configured maximum gives a smaller
     * stored value.
     */
    public float scaleMax;
    public boolean trapPlayerX; //Keeps the player in current bounds (default false)
    public boolean trapPlayerY;
    /**
     * Three states: 1 when the key is exactly "true", -1 when the key is present with any other
     * value, and 0 when it is absent; merge treats 0 as "no override".
     */
    public byte lockScrollX;
    public byte lockScrollY;
    public int scrollFunction;  //Index into CameraNode.scrollModes (default -999)
    public float lerp;  //Scroll function multiplier (default -999)

    //Offsets
    public float offsetX;
    public float offsetY;

    //Limiters
    public float hardLimitLeft;
    public float hardLimitRight;
    public float hardLimitTop;
    public float hardLimitBottom;
    public boolean ignoreLimits;

    //Uncategorised
    public int maxActivation;
    public int lockDelay; //Delay to trigger lock, in frames
    public boolean isBonusArea;
    public boolean isBossArea;
    public boolean continueMusic;
    /**
     * Null unless a "timer" key gives a length in milliseconds.
     */
    public CountdownTimer timer;
    public boolean keepAlive;
    
    //References
    public CameraNode trigger;

    /**
     * Every value in configData is cast to String, so a non-String value throws
     * ClassCastException; an unparsable number throws NumberFormatException from the parse call.
     */
    public CameraConfig(KeyValueMap baseData, KeyValueMap configData, Vec3 rectPosition) {
        if(configData.containsKey("scaleMax")) {
            scaleMax = Float.parseFloat((String)configData.get("scaleMax"));
            // A value below 1 is only logged, and it is still stored. For example, "2" is stored
            // as 0.5 and "0.5" as 2.
            if (scaleMax < 1) GameLog.logError("Scale max cannot be less than 1 for " + ((String) baseData.get("name")));
            scaleMax = 1/scaleMax;
        } else {
            scaleMax = -999;
        }

        if(configData.containsKey("lockScrollX")) {
            // Only the lowercase, exact string "true" locks the axis; "TRUE" or "yes" give -1, the
            // same as "false".
            lockScrollX =  (((String)configData.get("lockScrollX")).equals("true")) ? (byte)1 : (byte)-1;
        } else {
            lockScrollX = 0;
        }
        if (configData.containsKey("lockScrollY")) {
             lockScrollY =  (((String)configData.get("lockScrollY")).equals("true")) ? (byte)1 : (byte)-1;
        } else {
            lockScrollY = 0;
        }


        // X compares exactly, while Y below ignores case, so "TRUE" sets only trapPlayerY. An
        // absent key leaves the Java default of false.
        if(configData.containsKey("isTrapPlayerX")) {
            trapPlayerX = ((String)configData.get("isTrapPlayerX")).equals("true"); // Default is false

        }
        if (configData.containsKey("isTrapPlayerY")) {
           trapPlayerY = ((String) configData.get("isTrapPlayerY")).equalsIgnoreCase("true"); // Default is false
        }


        //Parse scroll mode
        String scrollFunc = (String) configData.get("scrollFunction");
        scrollFunction = -999;
        // The first case-insensitive match in CameraNode.scrollModes gives the stored index. An
        // unknown name is logged and leaves -999, the same as an absent key.
        if(scrollFunc != null) {
            for (int i = 0; i < CameraNode.scrollModes.length; i++) {
                if (scrollFunc.equalsIgnoreCase(CameraNode.scrollModes[i])) {
                    scrollFunction = i;
                    break;
                }
            }
            if(scrollFunction == -999) {
                GameLog.logError("Unrecognized scrollFunction " + scrollFunc + " for " + (String) baseData.get("name"));
            }
        }


        // -999 marks lerp as unset for merge and the debug display.
        if(configData.containsKey("lerp")) lerp = Float.parseFloat((String)configData.get("lerp"));
        else lerp = -999;

        //Offsets
        offsetX = Float.parseFloat((String)configData.getOrDefault("offsetX", "-999"));
        // Parsing the "-999" default gives the same sentinel that merge and paintDebugText skip.
        offsetY = Float.parseFloat((String)configData.getOrDefault("offsetY", "-999"));

        //Limit
        ignoreLimits = Boolean.parseBoolean((String)configData.getOrDefault("ignoreLimits", "false"));
        // With ignoreLimits set, any hardLimit_* keys are not read, and the limits come from the
        // level's map bounds.
        if (ignoreLimits) {
            applyLevelLimits();
        }else{
            hardLimitTop = Float.parseFloat((String)configData.getOrDefault("hardLimit_top", "-999"));
            hardLimitLeft = Float.parseFloat((String)configData.getOrDefault("hardLimit_left", "-999"));
            hardLimitBottom = Float.parseFloat((String)configData.getOrDefault("hardLimit_bottom", "-999"));
            hardLimitRight = Float.parseFloat((String)configData.getOrDefault("hardLimit_right", "-999"));
//Offset limits
            if (hardLimitTop != -999) hardLimitTop = rectPosition.coordY - hardLimitTop;
            if (hardLimitBottom != -999) hardLimitBottom = rectPosition.coordY + hardLimitBottom;
            if (hardLimitRight != -999) hardLimitRight = rectPosition.coordX + hardLimitRight;
            if (hardLimitLeft != -999) hardLimitLeft = rectPosition.coordX - hardLimitLeft;
        }
        // Stored as a reciprocal, so "2" gives 0.5. A "0" gives Infinity through float division.
        if(configData.containsKey("scale")) camScale = 1/Float.parseFloat((String)configData.get("scale"));
        else camScale = -999;
        // Parsed as a float and then truncated, so "2.7" gives 2.
        if(configData.containsKey("maxActivation")) maxActivation = (int)Float.parseFloat((String)configData.get("maxActivation"));
        else maxActivation = -999;
        // lockDelay is kept only when an axis is explicitly locked (1). The configured value is in
        // seconds and is turned into frames at 60 per second, so "0.5" gives 30.
        if((lockScrollX == 1 || lockScrollY == 1)) {
            if( configData.containsKey("lockDelay")) lockDelay = (int)(Float.parseFloat((String)configData.get("lockDelay")) * 60);
            else lockDelay = 0;
        } else {
            lockDelay = 0;
        }

        // Integer.parseInt rejects decimals, so "1.5" throws NumberFormatException.
        if(configData.containsKey("killPlayerWhenOutOfScreen")) {
            killOutOfScreen = Integer.parseInt((String)configData.get("killPlayerWhenOutOfScreen")); // Default is -999
        }else{
            killOutOfScreen = -999;
        }

        // These flags depend only on whether the key exists, so "isBonusArea" set to "false" still
        // makes the area a bonus area.
        isBonusArea = configData.containsKey("isBonusArea");
        isBossArea = configData.containsKey("isBossArea");
        continueMusic = configData.containsKey("continueMusic");

        // The timer length is read as whole milliseconds.
        if(configData.containsKey("timer")) {
            int timerLength = Integer.parseInt((String)configData.get("timer"));
            timer = new CountdownTimer(timerLength);
        }else{
            timer = null;
        }

        keepAlive = configData.containsKey("keepAlive");
    }

    /**
     * Disposes the owned position, trigger node and timer, and nulls each one. The guard stops a
     * nested call from disposing the same objects twice.
     */
    public void release() {
        if(disposing) return;
        disposing = true;

        if(camPosition != null)  camPosition.dispose();

        camPosition = null;

        // The trigger is disposed even though merge may have shared the same node reference with
        // another config.
        if(trigger != null)    trigger.dispose();   trigger = null;

        if(timer != null)    timer._deallocateClass();   timer = null;

        // The flag is cleared afterwards so that a later release call is not blocked.
        disposing = false;
    }

    /**
     * Overwrites/merges this CameraConfig object with another
     *
     * @param newConfig CameraConfig to merge with
     */
    public void merge(CameraConfig newConfig) {
        if (newConfig == null) GameLog.logError("newConfig is null");

        // The components are written into this config's own camPosition, so it must already be
        // non-null when newConfig carries a position.
        if (newConfig.camPosition != null) {
            camPosition.coordX = newConfig.camPosition.coordX;
            camPosition.coordY = newConfig.camPosition.coordY;
            camPosition.coordZ = newConfig.camPosition.coordZ;
        }
        if (newConfig.camScale != -999) camScale = newConfig.camScale;

        // camScale is updated first, so an unset scaleMax in newConfig falls back to the merged
        // scale and not to the old one.
        if (newConfig.scaleMax == -999) {
            scaleMax = camScale;
        } else {
            scaleMax = newConfig.scaleMax;
        }

        // Only an explicit lock (1) or unlock (-1) overrides; 0 keeps the current setting.
        if (newConfig.lockScrollX != 0) lockScrollX = newConfig.lockScrollX;
        if (newConfig.lockScrollY != 0) lockScrollY = newConfig.lockScrollY;
        if (newConfig.scrollFunction != -999) scrollFunction = newConfig.scrollFunction;
        if (newConfig.lerp != -999) lerp = newConfig.lerp;

        if (newConfig.offsetX != -999) offsetX = newConfig.offsetX;
        if (newConfig.offsetY != -999) offsetY = newConfig.offsetY;

        //Traps
        trapPlayerX = newConfig.trapPlayerX;
        trapPlayerY = newConfig.trapPlayerY;


        // These fields, like the traps above and the limits below, are copied even when newConfig
        // holds -999 or false, so they always follow the newer config. The timer, keepAlive and
        // ignoreLimits fields are not merged.
        lockDelay = newConfig.lockDelay;
        maxActivation = newConfig.maxActivation;
        killOutOfScreen = newConfig.killOutOfScreen;

        isBonusArea = newConfig.isBonusArea;
        isBossArea = newConfig.isBossArea;
        continueMusic = newConfig.continueMusic;

        // The reference is shared, not copied, so both configs point at the same node.
        trigger = newConfig.trigger;

        hardLimitTop = newConfig.hardLimitTop;
        hardLimitBottom = newConfig.hardLimitBottom;
        hardLimitRight = newConfig.hardLimitRight;
        hardLimitLeft = newConfig.hardLimitLeft;
    }

    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Vec3 cameraPos, Vec3 debugPosition) {
        // Draws the debug text in opaque red.
        paintDebugText(polygonSpriteBatch, cameraPos, debugPosition, 255, 0, 0, 255);
    }

    public void paintDebugText(PolygonSpriteBatch polygonSpriteBatch, Vec3 cameraPos, Vec3 debugPosition, int r, int g, int b, int a) {
        int lineNumber = 0;
        if(camPosition != null) Bitmap.drawStringColoredScaled(polygonSpriteBatch, "camPosition: " + camPosition, debugPosition.coordX - cameraPos.coordX, debugPosition.coordY - cameraPos.coordY + lineNumber++ * 12.5f, r, g, b, a, 0.5f);
        if(camScale != -999) Bitmap.drawStringColoredScaled(polygonSpriteBatch, "camScale: " + 1/camScale, debugPosition.coordX - cameraPos.coordX, debugPosition.coordY - cameraPos.coordY + lineNumber++ * 12.5f, r, g, b, a, 0.5f);
        if(scaleMax != -999) Bitmap.drawStringColoredScaled(polygonSpriteBatch, "scaleMax: " + 1/scaleMax, debugPosition.coordX - cameraPos.coordX, debugPosition.coordY - cameraPos.coordY + lineNumber++ * 12.5f, r, g, b, a, 0.5f);

        Bitmap.drawStringColoredScaled(polygonSpriteBatch, "isTrapPlayerX: " + trapPlayerX, debugPosition.coordX - cameraPos.coordX, debugPosition.coordY - cameraPos.coordY + lineNumber++ * 12.5f, r, g, b, a, 0.5f);
        Bitmap.drawStringColoredScaled(polygonSpriteBatch, "isTrapPlayerY: " + trapPlayerY, debugPosition.coordX - cameraPos.coordX, debugPosition.coordY - cameraPos.coordY + lineNumber++ * 12.5f, r, g, b, a, 0.5f);
        if(lockScrollX != 0) Bitmap.drawStringColoredScaled(polygonSpriteBatch, "lockX: " + (lockScrollX == 1 ? "TRUE" : "FALSE"), debugPosition.coordX - cameraPos.coordX, debugPosition.coordY - cameraPos.coordY + lineNumber++ * 12.5f, r, g, b, a, 0.5f);
        if(lockScrollY != 0) Bitmap.drawStringColoredScaled(polygonSpriteBatch, "lockY: " + (lockScrollY == 1 ? "TRUE" : "FALSE"), debugPosition.coordX - cameraPos.coordX, debugPosition.coordY - cameraPos.coordY + lineNumber++ * 12.5f, r, g, b, a, 0.5f);
        // Turns the stored index back into its mode name.
        if(scrollFunction != -999) Bitmap.drawStringColoredScaled(polygonSpriteBatch, "scrollFunction: " + CameraNode.scrollModes[scrollFunction], debugPosition.coordX - cameraPos.coordX, debugPosition.coordY - cameraPos.coordY + lineNumber++ * 12.5f, r, g, b, a, 0.5f);
        if(lerp != -999) Bitmap.drawStringColoredScaled(polygonSpriteBatch, "lerp: " + lerp, debugPosition.coordX - cameraPos.coordX, debugPosition.coordY - cameraPos.coordY + lineNumber++ * 12.5f, r, g, b, a, 0.5f);

        if(offsetX != -999) Bitmap.drawStringColoredScaled(polygonSpriteBatch, "camOffsetX: " + offsetX, debugPosition.coordX - cameraPos.coordX, debugPosition.coordY - cameraPos.coordY + lineNumber++ * 12.5f, r, g, b, a, 0.5f);
        if(offsetY != -999) Bitmap.drawStringColoredScaled(polygonSpriteBatch, "camOffsetY: " + offsetY, debugPosition.coordX - cameraPos.coordX, debugPosition.coordY - cameraPos.coordY + lineNumber++ * 12.5f, r, g, b, a, 0.5f);

        if(maxActivation != -999) Bitmap.drawStringColoredScaled(polygonSpriteBatch, "maxActivation: " + maxActivation, debugPosition.coordX - cameraPos.coordX, debugPosition.coordY - cameraPos.coordY + lineNumber++ * 12.5f, r, g, b, a, 0.5f);
        // As the last line, this one does not advance the counter.
        if(killOutOfScreen != -999) Bitmap.drawStringColoredScaled(polygonSpriteBatch, "killPlayerWhenOutOfScreen: " + killOutOfScreen, debugPosition.coordX - cameraPos.coordX, debugPosition.coordY - cameraPos.coordY + lineNumber * 12.5f, r, g, b, a, 0.5f);
    }

    public void applyLevelLimits() {
        // Uses absolute map edges from the LevelManager singleton, replacing any offset limits. It
        // is called when ignoreLimits is set and by the copy constructor's fallback.
        ScalableRect levelBounds = LevelManager.getInstance().getMapBounds();
        hardLimitTop = levelBounds.getTopEdge();
        hardLimitLeft = levelBounds.getLeftEdge();
        hardLimitBottom = levelBounds.getBottomEdge();
        hardLimitRight = levelBounds.getRightEdge();
    }

    @Override
    public String toString() {
        // Prints the raw stored values, so the scale appears as a reciprocal (0.5 for a configured
        // 2) and the locks as -1, 0 or 1.
        return "camPosition:" + camPosition + '\n' +
                "camScale:" + camScale + '\n' +
                "scaleMax:" + scaleMax + '\n' +
                "isTrapPlayerX:" + trapPlayerX + '\n' +
                "isTrapPlayerY:" + trapPlayerY + '\n' +
                "lockX:" + lockScrollX + '\n' +
                "lockY:" + lockScrollY + '\n' +
                "scrollFunction:" + scrollFunction + '\n' +
                "lerp:" + lerp + '\n' +
                "camOffsetX:" + offsetX + '\n' +
                "camOffsetY:" + offsetY;
    }
    /**
     * Copies the position, the scroll and offset settings, killOutOfScreen and the limits.
     * maxActivation, lockDelay, the area flags, timer, trigger and keepAlive keep their Java
     * defaults.
     */
    public CameraConfig(CameraConfig baseConfig) {
        try {
            // A new Vec3 is built, so the copy does not share the base's position object.
            this.camPosition = new Vec3(baseConfig.camPosition);

            this.camScale = baseConfig.camScale;
            this.scaleMax = baseConfig.scaleMax;
            this.trapPlayerX = baseConfig.trapPlayerX;
            this.trapPlayerY = baseConfig.trapPlayerY;
            this.lockScrollX = baseConfig.lockScrollX;
            this.lockScrollY = baseConfig.lockScrollY;
            this.scrollFunction = baseConfig.scrollFunction;
            this.lerp = baseConfig.lerp;

            this.offsetX = baseConfig.offsetX;
            this.offsetY = baseConfig.offsetY;

            this.killOutOfScreen = baseConfig.killOutOfScreen;

            this.hardLimitLeft = baseConfig.hardLimitLeft;
            this.hardLimitRight = baseConfig.hardLimitRight;
            this.hardLimitTop = baseConfig.hardLimitTop;
            this.hardLimitBottom = baseConfig.hardLimitBottom;
        } catch (NullPointerException e) {
            DebugManager.logInfo("SETTING CAMNODE DEFAULT VALUES BECAUSE OF NULLPOINTER EXCEPTION");
            // On a NullPointerException, such as when baseConfig is null, defaults are used: the
            // player's position, scale 1, both axes explicitly unlocked and scroll mode index 1.
            this.camPosition = new Vec3(GameplayScreen.gameWorld.getPlayer().position);

            this.camScale = 1f;
            this.scaleMax = 1f;
            this.trapPlayerX = false;
            this.trapPlayerY = false;
            this.lockScrollX = -1;
            this.lockScrollY = -1;
            this.scrollFunction = 1;
            this.lerp = 0.1f;

            this.offsetX = 0.5f;
            this.offsetY = 0.7f;


            this.killOutOfScreen = -999;

            // The fallback limits are the level's map bounds.
            applyLevelLimits();
        }
    }
}
