package com.taltavik.gamemanager;

import com.taltavik.newgameproject.DrawOrderObject;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * The map's slow-motion draw-order marker.
 */
public class SingletonGameEntity extends DrawOrderObject {
    /**
     * Everything comes from its map entry; it adds no state or behaviour.
     */
    public SingletonGameEntity(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }
}
