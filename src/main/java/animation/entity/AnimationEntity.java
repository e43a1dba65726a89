package animation.entity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A timeline effect of the map (an entry with isTimelineFX): it has no picture of its own, its
 * cinematic timelines make the effects.
 */
public class AnimationEntity extends GameEntity {
    public AnimationEntity(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }

    @Override
    public void update() {
    }

    @Override
    public void animationEvent(int trackIndex, float time, String name) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void paint(PolygonSpriteBatch ps, Vec3 cam) {
    }
}
