/*
 * Describes one visual effect as one of five kinds: a Spine id, an additive Spine id, a particle
 * timeline name, a sprite name or a trail id. parseSpecWithType turns prefixed spec strings into
 * instances through fromName, preloading timeline and sprite resources first. createVfxWithTrail
 * checks the fields in a fixed order and spawns an effect of the first kind that is set. fromId
 * and fromName build an instance from a type code 1 to 5.
 */
package com.taltavik.newgameproject;

import app.common.PlatformService2;
import app.common.SpriteFrame;
import app.debug.DebugManager;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vec3;
import effects.ParticleEffectManager;

import java.io.IOException;

public class VfxData {
    /**
     * Zero means unset for both Spine ids, null for the names, and -999 for trailId.
     */
    public int vfxId = 0;
    public int additiveVfxId = 0;
    public String timelineName = null;
    public String spriteName = null;
    public int trailId = -999;

    public static GameEntity createVfx(VfxData data, float x, float y, boolean facingRight, int drawOrder, float archWidth, float archHeight, boolean autoAnchor, GameEntity follow, boolean mirroredByArch, Bone t) {
        // An index of -1 means no template, so a trail effect gets the default trail.
        return createVfxWithTrail(data, x, y, facingRight, drawOrder, archWidth, archHeight, autoAnchor, follow, mirroredByArch, t, -1);
    }

    public static GameEntity createVfxWithTrail(VfxData data, float x, float y, boolean facingRight, int drawOrder,
                                                float archWidth, float archHeight, boolean autoAnchor,
                                                GameEntity follow, boolean mirroredByArch, Bone t, int trailTemplateIndex) {
        AnimatedGameObject animatedGameObject = null;
        // Priority: additive Spine, then Spine, then sprite, then timeline, then trail; only the
        // first set field is used.
        if (data.additiveVfxId != 0) {
            // Only this branch passes facingRight; the others pass mirroredByArch for the
            // direction argument.
            animatedGameObject = AdditiveVFX.createAdditiveVFX(data.additiveVfxId, x, y, facingRight, drawOrder, archWidth, archHeight, autoAnchor, 1f, 1f, 1f, 1f, 1, follow, mirroredByArch, t);
        } else if (data.vfxId != 0) {
            animatedGameObject = VFX.createVFX(data.vfxId, x, y, mirroredByArch, drawOrder, archWidth, archHeight, autoAnchor, 1f, 1f, 1f, 1f, t, follow, true,false);
        } else if (data.spriteName != null) {
            animatedGameObject = SpriteVFX.createVFX(PlatformService2.hashString(data.spriteName), x, y, mirroredByArch, drawOrder, archWidth, archHeight, autoAnchor, 1f, 1f, 1f, 1f, t, follow, -1);
        } else if (data.timelineName != null && GameController.isAdPending) {
            ParticleVFX particleVfx = ParticleVFX.create(data.timelineName, x, y, mirroredByArch, 1, archWidth, archHeight, false, 255, 255, 255, 255, t, follow, false, false, true);
            animatedGameObject = particleVfx;
            // Restart only if create returned an effect.
            if (animatedGameObject != null) particleVfx.restart();
        } else if (data.trailId != -999) {
            TrailTemplate template = null;
            // A template is looked up only for a real index with a loaded template list; otherwise
            // the default trail is created.
            if (trailTemplateIndex != -1 && TrailEffect.templates != null) {
                template = (TrailTemplate) TrailEffect.templates.get(trailTemplateIndex);
            }
            if (template == null) {
                animatedGameObject = TrailEffect.createDefaultTrail(data.trailId, 40, x, y, mirroredByArch, archHeight, t, follow);
            } else {
                animatedGameObject = TrailEffect.spawnTrail((TrailTemplate) TrailEffect.templates.get(trailTemplateIndex), x, y, mirroredByArch, t, follow);
            }
        }
        // Null when no field is set.
        return animatedGameObject;
    }


    public static GameEntity createVfxAtPosition(VfxData data, Vec3 position, boolean facingRight, int drawOrder, float archWidth, float archHeight, boolean autoAnchor, GameEntity follow, boolean mirroredByArch, Bone t) {
        return createVfx(data, position.coordX, position.coordY, facingRight, drawOrder, archWidth, archHeight, autoAnchor, follow, mirroredByArch, t);
    }

    public static GameEntity createVfxAtPositionWithTrail(VfxData data, Vec3 position, boolean facingRight, int drawOrder, float archWidth, float archHeight, boolean autoAnchor, GameEntity follow, boolean mirroredByArch, Bone t, int trailTemplateIndex) {
        return createVfxWithTrail(data, position.coordX, position.coordY, facingRight, drawOrder, archWidth, archHeight, autoAnchor, follow, mirroredByArch, t, trailTemplateIndex);
    }

    public static VfxData fromId(int id, int typeCode) {
        VfxData data = new VfxData();

        // Codes: 1 Spine, 2 additive Spine, 3 timeline, 4 sprite, 5 trail; any other code returns
        // an instance with every field unset.
        if (typeCode == 1) {
            data.vfxId = id;
        } else if (typeCode == 2) {
            data.additiveVfxId = id;
        } else if (typeCode == 3) {
            // For codes 3 and 4 the id is turned back into its name through the cached string
            // table.
            data.timelineName = PlatformService2.getCachedString(id);
        } else if (typeCode == 4) {
            data.spriteName = PlatformService2.getCachedString(id);
        } else if (typeCode == 5) {
            data.trailId = id;
        }
        return data;
    }

    public static VfxData fromName(String name, int typeCode) {
        VfxData data = new VfxData();

        if (typeCode == 1) {
            data.vfxId = PlatformService2.hashString(name);
        } else if (typeCode == 2) {
            data.additiveVfxId = PlatformService2.hashString(name);
        } else if (typeCode == 3) {
            data.timelineName = name;
        } else if (typeCode == 4) {
            data.spriteName = name;
        } else if (typeCode == 5) {
            // The trail id is derived from the name by TrailEffect.
            data.trailId = TrailEffect.parseTypeCode(name);
        }

        return data;
    }

    public static boolean loadTimelineEffect(String name) {
        // On failure the missing effect is logged at level 2 and false is returned, which makes
        // the parse return null.
        try {
            ParticleEffectManager.getInstance().preloadEffect("Images/GameObjects/particleEffects/" + name);
            return true;
        } catch (RuntimeException e) {

            try {
                e.printStackTrace();
                DebugManager.log("VFXData Effect Missing: " + name, (short) 2);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return false;
        }
    }

    public static boolean loadSpriteFrames(String name) {
        int key = PlatformService2.hashString(name);
        // Frames are loaded only when the cache exists and has no entry for the name; an
        // IOException is printed and true is still returned, so sprite specs never parse to null.
        if (SpriteVFX.spriteFramesLoaded != null && SpriteVFX.spriteFramesLoaded.get(key) == null) {
            try {
                SpriteVFX.spriteFramesLoaded.put(key, SpriteFrame.loadSprites("Images/Sprites/" + name));
                // Each newly loaded sprite gets an animation time of 1000.
                SpriteVFX.animTime.put(PlatformService2.hashString(name), 1000);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public static VfxData parseSpec(String spec) {
        // Specs without a prefix are treated as additive Spine.
        return parseSpecWithType(spec, 2);
    }

    public static VfxData parseSpecWithType(String spec, int defaultType) {
        // "---" marks no effect.
        if (spec == null || spec.equals("---")) {
            return null;
        } else if (spec.startsWith("spine/")) {
            return fromName(spec.substring(6), 1);
        } else if (spec.startsWith("additiveSpine/")) {
            return fromName(spec.substring(14), 2);
        } else if (spec.startsWith("timelineFX/")) {
            String name = spec.substring(11);
            if (!loadTimelineEffect(name)) {
                return null;
            }
            return fromName(name, 3);
        } else if (spec.startsWith("trailSprite/")) {
            return fromName(spec.substring(12), 5);
        } else if (spec.startsWith("sprite/")) {
            String name = spec.substring(7);
            if (!loadSpriteFrames(name)) {
                return null;
            }
            return fromName(name, 4);
        } else {
            // Without a prefix only the timeline type preloads; a sprite default type does not
            // load frames.
            if (defaultType == 3 && !loadTimelineEffect(spec)) {
                return null;
            }
            return fromName(spec, defaultType);
        }
    }
}
