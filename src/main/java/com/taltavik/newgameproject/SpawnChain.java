/*
 * Manages a chain of beam objects, taken from LightningBoltPool, that jump from target to target.
 * startChain creates the first beam from the player to a given object, but only when no beams are
 * alive. Each time the timer fires, updateChain links a new beam from the last target to the
 * nearest target returned for the tracked list, up to maxCount beams per chain. Every beam is
 * updated each frame; once it reports shouldRemove it is destroyed, recycled and removed. When the
 * last beam goes, the chain state resets so the chain can start again.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.common.ObjectList;
import app.screens3.GameplayScreen;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;

public class SpawnChain {
    /**
     * Cap on the number of beams per chain, including the first. The constructor overwrites the
     * default with its count.
     */
    public int maxCount = 5;
    /**
     * Passed to the pool as the new beam's index, so the first beam gets 0, the second 1, and so
     * on.
     */
    public int spawnCount = 0;
    public FrameTimer spawnTimer;
    public String type;
    public AnimatedGameObject currentObject;
    public ObjectList activeObjects = new ObjectList();
    /**
     * Objects already used as targets in this chain, passed to findNearestTarget together with the
     * current target.
     */
    public ObjectList trackedObjects = new ObjectList();
    public float spawnDistance;

    public VfxData config;
    public SpawnChain(String type, String vfxString, float spawnDistance, float timer, int count) {
        this.type = type;

        // Parse the VFX data string using VfxData.parseSpec()
        this.config = VfxData.parseSpec(vfxString);

        spawnTimer = new FrameTimer(timer);
        maxCount = count;
        this.spawnDistance = spawnDistance;
    }

    public void addObject(LaserBeam object) {
        activeObjects.add(object);
    }

    public void clearObjects() {
        // The loop always takes element 0, because removeObject shrinks the list on each pass. The
        // final removal also resets the chain.
        for (; this.activeObjects.size() > 0; ) {
            ((LaserBeam) activeObjects.get(0)).onDestroy();
            LightningBoltPool.recycleBolt((LaserBeam) activeObjects.get(0));
            removeObject((LaserBeam) activeObjects.get(0));
        }
    }

    public void paintObjects(PolygonSpriteBatch pbInput, Vec3 cameraPos) {
        for (int i = 0; i < activeObjects.size(); i++) {
            ((LaserBeam) activeObjects.get(i)).paint(pbInput, cameraPos);
        }
    }

    public void removeObject(LaserBeam object) {
        activeObjects.remove(object);
        // When the last beam is removed, the timer stops and the target, the tracked list and the
        // count are cleared, which lets startChain run again.
        if (activeObjects.size() == 0) {
            spawnTimer.stop();
            currentObject = null;
            trackedObjects.clear();
            spawnCount = 0;
        }
    }

    public void startChain(AnimatedGameObject parent) {
        // Ignored while any beam of the current chain is still alive.
        if (activeObjects.size() > 0) return;
        // The first beam runs from the player to the parent object. If the pool returns null,
        // nothing changes.
        LaserBeam object = LightningBoltPool.obtainBolt(GameplayScreen.gameWorld.getPlayer(), parent, this.type, config,this.spawnDistance,this.spawnCount);
        if (object != null) {
            addObject(object);
            spawnTimer.start();
            currentObject = parent;
            trackedObjects.add(parent);
            spawnCount++;
        }
    }

    public void updateChain() {
        // Chain the next bolt from the last target to the nearest untracked one
        if (spawnTimer.tick()) {
            // spawnCount includes the first beam, so with maxCount 5 at most four more beams are
            // linked.
            if (spawnCount < maxCount) {
                if (currentObject != null) {
                    AnimatedGameObject targetObject = LevelManager.getInstance().findNearestTarget(currentObject, trackedObjects);
                    if (targetObject != null) {
                        LaserBeam object = LightningBoltPool.obtainBolt(currentObject, targetObject, this.type,config, this.spawnDistance,this.spawnCount);
                        if (object != null) {
                            spawnCount++;
                            trackedObjects.add(targetObject);
                            currentObject = targetObject;
                            addObject(object);
                            // The timer also stops as soon as five beams are alive at the same
                            // time.
                            if (activeObjects.size() == 5) spawnTimer.stop();
                        }
                    }
                }
            }
        }

        for (int i = 0; i < activeObjects.size(); i++) {
            ((LaserBeam) activeObjects.get(i)).update();
            if (((LaserBeam) activeObjects.get(i)).shouldRemove()) {
                ((LaserBeam) activeObjects.get(i)).onDestroy();
                LightningBoltPool.recycleBolt((LaserBeam) activeObjects.get(i));
                removeObject((LaserBeam) activeObjects.get(i));
                // Steps back one index, because the removal shifted the next beam into slot i.
                i--;
            }
        }
    }
}
