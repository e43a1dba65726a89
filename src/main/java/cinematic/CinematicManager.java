/*
 * Static registry for Cinematic entities. cinematicsById maps each UID to its registered
 * cinematic, keepAliveCinematics holds those flagged keepAlive, and activeCinematics lists those
 * currently playing. Cinematic.activate and deactivate add and remove through addToActive and
 * removeFromActive, and updateAll ticks the active list each frame, waking or sleeping each
 * cinematic. clearAll deallocates the contents and nulls every collection, so initialize must run
 * again before the registry is reused. Debug helpers select a cinematic by screen position and
 * toggle it with a key.
 */
package cinematic;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;

import app.camera.CameraManager;
import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.common.ObjectList;

public abstract class CinematicManager {
    public static KeyValueMap cinematicsById;
    public static KeyValueMap keepAliveCinematics;
    public static Cinematic selectedCinematic;
    public static ObjectList activeCinematics;

    /**
     * Each collection is deallocated and then set to null; a cinematic held in several collections
     * is deallocated once per collection.
     */
    public static void clearAll() {
        KeyValueMap keepAliveMap = keepAliveCinematics;
        if (keepAliveMap != null) {
            ObjectCursor keyIterator = keepAliveMap.keyIterator();
            while (keyIterator.next()) {
                if (keepAliveCinematics.get(keyIterator.current()) != null) {
                    ((Cinematic) keepAliveCinematics.get(keyIterator.current()))._deallocateClass();
                }
            }
            keepAliveCinematics.clear();
        }
        keepAliveCinematics = null;
        KeyValueMap byIdMap = cinematicsById;
        if (byIdMap != null) {
            ObjectCursor idIterator = byIdMap.keyIterator();
            while (idIterator.next()) {
                if (cinematicsById.get(idIterator.current()) != null) {
                    ((Cinematic) cinematicsById.get(idIterator.current()))._deallocateClass();
                }
            }
            cinematicsById.clear();
        }
        cinematicsById = null;
        Cinematic cinematic = selectedCinematic;
        if (cinematic != null) {
            cinematic._deallocateClass();
        }
        selectedCinematic = null;
        ObjectList objectList = activeCinematics;
        if (objectList != null) {
            for (int i = 0; i < activeCinematics.size(); i++) {
                if (objectList.get(i) != null) {
                    ((Cinematic) objectList.get(i))._deallocateClass();
                }
            }
            objectList.clear();
        }
        activeCinematics = null;
    }

    public static void addToActive(Cinematic cinematic) {
        activeCinematics.add(cinematic);
    }

    /**
     * Keys are UIDs, so a second cinematic with the same UID replaces the first in the map.
     */
    public static void addCinematic(Cinematic cinematic) {
        if (cinematicsById == null) {
            cinematicsById = new KeyValueMap();
            activeCinematics = new ObjectList();
        }
        cinematicsById.put(cinematic.getUID(), cinematic);
        if (cinematic.keepAlive) {
            keepAliveCinematics.put(cinematic.getUID(), cinematic);
        }
    }

    public static void removeFromActive(Cinematic cinematic) {
        activeCinematics.remove(cinematic);
    }

    /**
     * Replaces all three collections with empty ones without deallocating what they held.
     */
    public static void initialize() {
        cinematicsById = new KeyValueMap();
        activeCinematics = new ObjectList();
        keepAliveCinematics = new KeyValueMap();
    }

    // key 154 toggles the selected cinematic on or off
    public static void onToggleKey(int key) {
        if (key == 154) {
            Cinematic cinematic = selectedCinematic;
            if (cinematic != null) {
                if (cinematic.active) {
                    cinematic.deactivate();
                } else {
                    cinematic.activate();
                }
            }
        }
    }

    public static void notifyCreatedAllObjects() {
        // Takes a key snapshot, then calls createdAllObjects on each registered cinematic in the
        // map's key order.
        Object[] keys = cinematicsById.keys();
        for (int i = 0; i < keys.length; i++) {
            ((Cinematic) cinematicsById.get((Integer) keys[i])).createdAllObjects();
        }
    }

    public static void paintActive(PolygonSpriteBatch polygonSpriteBatch, Vec3 vec3) {
        for (int i = 0; i < activeCinematics.size(); i++) {
            ((Cinematic) activeCinematics.get(i)).paint(polygonSpriteBatch, vec3);
        }
    }

    public static void paintAll(PolygonSpriteBatch polygonSpriteBatch, Vec3 vec3) {
        Object[] keys = cinematicsById.keys();
        for (int i = 0; i < keys.length; i++) {
            ((Cinematic) cinematicsById.get((Integer) keys[i])).paint(polygonSpriteBatch, vec3);
        }
    }

    /**
     * Converts the screen point to world space, then tests it against every cinematic's strict
     * bounds. Example: rect x 500 and camera scale 2 turn screenX 100 into world x 550. When
     * several overlap, the last one in values order stays selected.
     */
    public static void selectCinematicAt(int pointer, float screenX, float screenY) {
        Object[] values = cinematicsById.values();
        // screen position converted to world position
        float rectX = CameraManager.getRectX() + (screenX * 1.0f / GameManager.gameCamera.getScale());
        float rectTop = CameraManager.getRectTop() + (screenY * 1.0f / GameManager.gameCamera.getScale());
        for (int i = 0; i < values.length; i++) {
            Cinematic cinematic = (Cinematic) values[i];
            if (cinematic.left < rectX && cinematic.right > rectX && cinematic.top < rectTop && cinematic.bottom > rectTop) {
                Cinematic previous = selectedCinematic;
                if (previous != null) {
                    previous.selected = false;
                }
                selectedCinematic = cinematic;
                cinematic.selected = true;
            }
        }
    }

    /**
     * Cinematics without activateOnLoad update every frame while active; activateOnLoad ones
     * update only while their bounds overlap the update rectangle. One that was not updated last
     * frame is woken before updating, and one that falls outside the rectangle after updating is
     * put to sleep.
     */
    public static void updateAll() {
        for (int i = 0; i < activeCinematics.size(); i++) {
            Cinematic cinematic = (Cinematic) activeCinematics.get(i);
            if (!cinematic.activateOnLoad || cinematic.shouldUpdateObject(LevelManager.updateRect)) {
                if (!cinematic.wasUpdatedLastFrame()) {
                    cinematic.wakeUp();
                }
                ((Cinematic) activeCinematics.get(i)).update();
            } else if (cinematic.wasUpdatedLastFrame()) {
                cinematic.sleep();
            }
        }
    }
}
