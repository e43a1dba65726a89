package com.taltavik.gamemanager;

import animation.entity.ParallaxScrollPlatform;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A static light of the map: a textured mesh drawn with additive blending.
 */
public class SkippablePaintEntity extends ParallaxScrollPlatform {
    public SkippablePaintEntity(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Vec3 camera) {
        // Additive: the light's colour is added to what is already drawn, so it only brightens.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        super.paint(batch, camera);
        // Puts back the usual alpha blending so later draws on the same batch are unaffected.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
