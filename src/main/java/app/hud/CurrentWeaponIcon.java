/*
 * Shows the icon of an item chosen by the key after ">" in the data attribute, such as the
 * player's skin or a weapon from the current loadout. The image is resolved at construction and
 * again on GUI event 8001. Nothing is drawn while the image is null.
 */
package app.hud;

import app.currency.ItemAssets;
import app.currency.StaminaBoundsEntity;
import app.game.PlayerProgress;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.ArmoryLoadout;
import com.taltavik.newgameproject.EntityMapInfo;

public class CurrentWeaponIcon extends StaminaBoundsEntity {
    /**
     * Holds only the part after ">". It stays null when the entity has no data attribute, and then
     * no image is loaded at construction.
     */
    public String itemKey;

    public CurrentWeaponIcon(EntityMapInfo mapInfo) {
        super(mapInfo);
        Object obj = mapInfo.attributes.get("data");
        if (obj != null) {
            itemKey = (String) obj;
            String[] parts = GeometryUtil.split(itemKey, ">");
            itemKey = parts[1];
            updateGunImage();
        }
    }

    /**
     * The image is cleared first so that a key resolving to nothing leaves no old icon behind.
     * Skin keys match by substring and the rest by equality. For example,
     * "icon>currentPrimaryGun2" gives primary slot 1, while currentPrimaryGun and
     * currentPrimaryGun1 both give slot 0. Keys that match nothing load the bitmap named by the
     * key itself, just as rc and pc do.
     */
    public final void updateGunImage() {
        image = null;
        if (itemKey.contains("playerSkin") || itemKey.contains("currentSkin")) {
            image = ItemAssets.loadBitmap(PlayerProgress.getProfileId());
        } else if (itemKey.equals("currentPrimaryGun")) {
            image = ArmoryLoadout.getPrimaryBitmap(0);
        } else if (itemKey.equals("currentPrimaryGun1")) {
            image = ArmoryLoadout.getPrimaryBitmap(0);
        } else if (itemKey.equals("currentPrimaryGun2")) {
            image = ArmoryLoadout.getPrimaryBitmap(1);
        } else if (itemKey.equals("currentMelee")) {
            image = ItemAssets.loadBitmap(ArmoryLoadout.getMeleeGun());
        } else if (itemKey.equals("currentPistol")) {
            image = ArmoryLoadout.getPistolBitmap(0);
        } else if (itemKey.equals("rc")) {
            image = ItemAssets.loadBitmap("rc");
        } else if (itemKey.equals("pc")) {
            image = ItemAssets.loadBitmap("pc");
        } else {
            image = ItemAssets.loadBitmap(itemKey);
        }
    }

    public boolean isReleasing = false;
    public void _deallocateClass() {
        if(isReleasing) return;
        isReleasing = true;

        super._deallocateClass();
        isReleasing = false;
    }

    public void onGUIExternalEvent(int eventId) {
        // On event 8001 the image is rebuilt from the current loadout and profile.
        if (eventId == 8001) {
            updateGunImage();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch ppb, Vec3 cameraPos) {
        // Skips the base paint entirely when no bitmap was resolved.
        if (image == null) return;

        super.paint(ppb, cameraPos);
    }

    public void paintEntity(PolygonSpriteBatch ppb, Vec3 cameraPos) {
        super.paintEntity(ppb, cameraPos);
    }

    public void paintOnGUI(PolygonSpriteBatch ppb) {
        super.paintOnGUI(ppb);
    }

    public void update() {
        super.update();
    }
}
