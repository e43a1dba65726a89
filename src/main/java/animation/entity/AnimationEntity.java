package animation.entity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A timeline effect of the map (an entry with isTimelineFX): it has no picture of its own, its
 * cinematic timelines make the effects. Every GameEntity hook is empty here, so the entities with
 * little behaviour of their own (text labels, the camera handler, the default parent) build on it.
 */
public class AnimationEntity extends GameEntity {
    public AnimationEntity(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }

    /**
     * Leaves the map info unset; TextLabelEntity's string constructor builds on this one.
     */
    protected AnimationEntity() {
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

    /**
     * Draws nothing; a subclass that shows something overrides paint.
     */
    @Override
    public void paint(PolygonSpriteBatch ps, Vec3 cam) {
    }
}
