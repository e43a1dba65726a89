/*
 * Reports whether stamina is below its maximum, both as label text and by showing exactly one of
 * two named panel entities. The panels are looked up by name once all map objects exist. Each
 * visible update then recomputes the status, which also toggles the panels' visibility.
 * Deallocation tears both panels down before the base label.
 */
package app.hud;

import animation.entity.ParallaxBoundsEntity;
import animation.entity.TextLabelEntity;
import app.game.PlayerProgress;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.EntityMapInfo;

public class EnergyPanel extends TextLabelEntity {

    public ParallaxBoundsEntity rechargingPanel;
    public ParallaxBoundsEntity energyFullPanel;

    public final String rechargingText = "RECHARGING...";
    public final String energyFullText = "ENERGY FULL";


    public EnergyPanel(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }

    /**
     * Stamina equal to or above the maximum counts as full. Both panel fields are dereferenced
     * here, so onCreatedAllObjects must have resolved them before the first update.
     */
    public String getStatusText() {
        if (PlayerProgress.getStamina() < PlayerProgress.getMaxStamina()) {

            energyFullPanel.setVisible(false);
            rechargingPanel.setVisible(true);
            return rechargingText;
        } else {

            energyFullPanel.setVisible(true);
            rechargingPanel.setVisible(false);
            return energyFullText;
        }
    }

    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        // A nested call made during this teardown returns at once instead of freeing the panels
        // twice. The flag is cleared at the end so a later call runs normally.
        if (deallocating) return;
        deallocating = true;

        if (rechargingPanel != null)
            rechargingPanel._deallocateClass();

      rechargingPanel = null;


        if (energyFullPanel != null)
            energyFullPanel._deallocateClass();
        energyFullPanel = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Resolution waits until every map object has been created so the named panels can be
        // found. A name that is missing leaves its field as it was.
        if(LevelManager.namedEntities.getOrDefault("upperPanel_recharging", null) != null){

        Object object  = LevelManager.namedEntities.get("upperPanel_recharging");
                rechargingPanel=(ParallaxBoundsEntity)object;
        }
        if(LevelManager.namedEntities.getOrDefault("upperPanel_energyFull", null) != null) {

            Object object = LevelManager.namedEntities.get("upperPanel_energyFull");
            energyFullPanel = (ParallaxBoundsEntity) object;
        }

    }

    @Override
    public void update() {
        if (hideUpdateAndPaint) return;
        // Only the status text is refreshed here; the base label update is not called.
        text =getStatusText();
    }
}
