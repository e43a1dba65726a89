/*
 * Decides on every update whether an ad-status overlay is visible, using the "data" attribute read
 * at construction and GameController's ad flags. Debug or ad-free mode always hides it. Otherwise,
 * data containing "adDownloaded" shows it only while a video is available, and "adDownloading"
 * shows it only while none is. Any other data leaves visibility unchanged.
 */
package com.taltavik.gamemanager;

import animation.entity.ParallaxBoundsEntity;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameController;

public class AdStatusOverlay extends ParallaxBoundsEntity {
    public String adState;
    public boolean isDeallocating = false;

    public AdStatusOverlay(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        adState = entityMapInfo.attributes.get("data");
    }

    /**
     * The flag blocks re-entrant calls while the parent teardown runs.
     */
    public void _deallocateClass() {
        if (isDeallocating)
            return;
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    public void update() {
        super.update();

        if(GameController.isDebugMode || GameController.isAdFree) {
            hide = true;
            setVisible(!hide);
            return;
        }

        if(adState.contains("adDownloaded")) {
            if(GameController.isVideoAvailable()) hide = false;
            else hide = true;

            setVisible(!hide);
        }else if(adState.contains("adDownloading")) {
            if(!GameController.isVideoAvailable()) hide = false;
            else hide = true;

            setVisible(!hide);
        }
    }
}
