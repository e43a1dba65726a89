/*
 * Scales a bar vertically by the size value of the selected shop item, both on update and before
 * the cinematic timeline update. Its bounds are centred on its position.
 */
package app.hud;

import animation.entity.ParallaxBoundsEntity;
import app.currency.ItemAssets;
import app.store.ShopManager;
import com.taltavik.newgameproject.EntityMapInfo;

public class PowerBar extends ParallaxBoundsEntity {

    public PowerBar(EntityMapInfo mapInfo) {
        super(mapInfo);
        this.pivot.coordX = width / 2.0f;
        this.pivot.coordY = 0;
    }


    @Override
    public void update() {
        super.update();
        // The Y scale is (size + 2) / 7: size 5 gives 1.0, size 0 about 0.29 and size 12 gives
        // 2.0. The X scale stays at 1.02.
        this.setScale(1.02f, (ShopManager.getItemSize(ItemAssets.getSelectedItemId()) + 2) / 7f);
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        super.updateBeforeCinematicTimeLineUpdate();

        // Skips rescaling while nothing is selected.
        if (ItemAssets.getSelectedItemId() != null)
            this.setScale(1.02f,(ShopManager.getItemSize(ItemAssets.getSelectedItemId()) + 2) / 7f);
    }

    @Override
    public void updateObjectBounds() {
        // Puts half the scaled size on each side of the position. The abs keeps left below right
        // and top below bottom under a mirrored, negative scale. The base bounds get the same
        // values.
        this.left = this.baseLeft = this.position.coordX - this.width / 2.0F * Math.abs(getScaleX());
        this.right = this.baseRight = this.position.coordX + this.width / 2.0F * Math.abs(getScaleX());
        this.top = this.baseTop = this.position.coordY - this.height / 2.0F * Math.abs(getScaleY());
        this.bottom = this.baseBottom = this.position.coordY + this.height / 2.0F * Math.abs(getScaleY());
    }
}
