package com.taltavik.gamemanager;

import effects.ParticleEffectManager;

/**
 * An entity's particle-effect animation: the effect effectName from the folder path, placed at the
 * owner and following it.
 */
public class SoundParticleEntity extends EntityBinding {
    public SoundParticleEntity(String path, String effectName, GameEntity owner) {
        entity = owner;
        // The effect starts at the owner's position, scale, rotation and depth, with the draw
        // order cut to an int.
        particleEntity = ParticleEffectManager.createEffect(path, effectName, owner.position.coordX, owner.position.coordY, owner.getScaleX(),
                (int) owner.drawOrder, owner.rotation, owner.position.coordZ, null, false, owner);
    }

    @Override
    public int getWidth() {
        // Zero while the effect has no bounds.
        return particleEntity.bounds == null ? 0 : particleEntity.bounds.maxX - particleEntity.bounds.minX;
    }

    @Override
    public int getHeight() {
        return particleEntity.bounds == null ? 0 : particleEntity.bounds.maxY - particleEntity.bounds.minY;
    }

    @Override
    public void setAnimation(int animationId, boolean restart, int playCount) {
        // Only a restart has an effect; the animation id and play count are ignored.
        if (restart) particleEntity.restart();
    }

    @Override
    public void setFrame(int frame) {
    }

    @Override
    public void updateTransform() {
        particleEntity.update();
    }

    @Override
    public void release() {
        // Drops only the owner reference; the effect itself is left as it is.
        entity = null;
    }
}
