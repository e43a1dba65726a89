/*
 * Creates a booster of a named kind at the player's current position and keeps the last result in
 * a static slot that deactivateCurrent and reset act on. createBooster fills a key-value map that
 * describes a sprite and has an EntityMapInfo parse it. It then attaches an enableButton attribute
 * and picks the concrete booster class from the lower-cased name.
 */
package com.taltavik.newgameproject;

import app.common.KeyValueMap;
import app.common.PlatformService2;
import app.screens3.GameplayScreen;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;

/**
 * Builds booster game objects by name at the player's position.
 */
public class BoosterFactory {

    public static SimpleGameObject currentBooster;

    public static SimpleGameObject createBooster(String boosterName) {
        SimpleGameObject booster = null;
        // Cleared first, so a name that matches no case leaves null here rather than an earlier
        // booster.
        currentBooster = null;


        EntityMapInfo mapInfo = new EntityMapInfo();
        Vec3 position = GameplayScreen.gameWorld.getPlayer().position;
        float x = position.coordX;
        float y = position.coordY;

        KeyValueMap map = new KeyValueMap();


        // The unique id suffix keeps two boosters of the same kind from sharing a name.
        map.put("name", "BoosterVariant_" + boosterName + "_" + PlatformService2.getUniqueId());
        // The position is written as a text triple, and its depth is fixed at 9 whatever the
        // player's own depth.
        map.put("position", "(" + x + ", " + y + " , " + 9.0f + ")");
        map.put("type", "gameObject");
        map.put("mapPath", mapInfo.currentMapPath);
        map.put("scale", "(" + 1.f + ", " + 1.f + ", " + 1.0 + ")");
        map.put("rotation", "(" + 0 + ", " + 0 + ", " + "270" + ")");
        mapInfo.parseSprite(LevelManager.getInstance(), map);
        KeyValueMap attributes = new KeyValueMap();
        attributes.put("enableButton", "true");
        mapInfo.attributes = attributes;
        // Matching ignores case, so "Shield" and "SHIELD" both build a ShieldPowerup. drone1 and
        // drone2 build the same class with different numbers. Any other name returns null, and a
        // null name throws here.
        switch (boosterName.toLowerCase()) {
            case "magnet":
                booster = new MagnetPickup(202020, mapInfo);
                break;
            case "shield":
                booster = new ShieldPowerup(303030, mapInfo);
                break;
            case "laser":
                booster = new Laser(404040, mapInfo);
                break;
            case "airstrike":
                booster = new AirStrike(101010, mapInfo);
                break;
            case "drone1":
                booster = new Drone(505050, mapInfo);
                break;
            case "drone2":
                booster = new Drone(606060, mapInfo);
                break;
        }
        currentBooster = booster;
        return booster;
    }

    /**
     * Ends the current booster early. Does nothing when the last createBooster produced no
     * booster.
     */
    public static void deactivateCurrent() {
        if (currentBooster != null) {
            currentBooster.deactivate();
        }
    }

    /** Drops the current booster; called when the gameplay screen is released. */
    public static void reset() {
        currentBooster = null;
    }

}
