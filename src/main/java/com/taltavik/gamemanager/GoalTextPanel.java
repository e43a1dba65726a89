package com.taltavik.gamemanager;

import animation.entity.ParallaxBoundsEntity;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A decoration image of the map, made for the entries that name it.
 */
public class GoalTextPanel extends ParallaxBoundsEntity {
    /**
     * All behaviour comes from ParallaxBoundsEntity.
     */
    public GoalTextPanel(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }
}
