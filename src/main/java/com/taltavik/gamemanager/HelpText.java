package com.taltavik.gamemanager;

import animation.entity.TextLabelEntity;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A help text placed on the map.
 */
public class HelpText extends TextLabelEntity {
    /**
     * All behaviour comes from TextLabelEntity.
     */
    public HelpText(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }
}
