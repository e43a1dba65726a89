/*
 * Decides on every update whether this group and all its children are drawn. The test follows the
 * loadout slot named by the "data" attribute. Everything is hidden when there is no current level
 * and the mode is missing or has id 1001. Otherwise the group is shown only when
 * ArmoryLoadout.getAmmoStatus reports "low" for the gun in that slot. Visibility is recomputed
 * every frame, so it follows ammo changes without any events.
 */
package app.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.currency.StaminaBoundsEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.ArmoryLoadout;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;

/**
 * Decorator group, shows its children only while the matching weapon's ammo is low
 */
public class LowQualityGroup extends StaminaBoundsEntity {

	/**
	 * Read from the "data" attribute. If the attribute is absent this is null, and the first
	 * equals call in update throws once the early exit is passed.
	 */
	public String dataKey;
	/**
	 * Re-entry guard for _deallocateClass. It is cleared again once the superclass deallocation
	 * returns.
	 */
	public boolean isDeallocating =false ;

	public LowQualityGroup(EntityMapInfo _entInfo) {
		super(_entInfo);
		this.dataKey = _entInfo.attributes.get("data");
	}

	@Override
	public void _deallocateClass() {
		if (isDeallocating)
			return;
		isDeallocating = true;

		super._deallocateClass();
		isDeallocating = false;
	}

	@Override
	public void paint(PolygonSpriteBatch spriteBatch, Vec3 cameraPos) {
		super.paint(spriteBatch, cameraPos);
	}

	@Override
	public void update() {
		// The superclass update runs first, so this visibility decision overrides whatever it set
		// for this frame.
		super.update();
		Level currentLevel = LevelManager.getCurrentLevel();
		// The early return skips the ammo checks entirely.
		if (currentLevel == null && (LevelManager.currentMode == null || LevelManager.currentMode.modeId == 1001)) {
			if (childrenList != null) {
				for (int i = 0; i < childrenList.size(); i++) {
					((GameEntity) childrenList.get(i)).hide = true;
				}
			}
			this.hide = true;
			return;
		}

			// Each branch needs the key to match, the slot to hold a gun and that gun's status to
			// be exactly "low". An empty slot, any other status, or an unknown key falls through
			// to the hiding branch.
			if(dataKey.equals("lowPrimary1") && ArmoryLoadout.getPrimaryAt(0) != null && ArmoryLoadout.getAmmoStatus(ArmoryLoadout.getPrimaryAt(0).gunName).equals("low") ){
				if (childrenList != null){
					for(int i=0; i<childrenList.size();i++){
						((GameEntity)childrenList.get(i)).hide =false;
					}
				}
				this.hide = false;
			}else if(dataKey.equals("lowPrimary2") && ArmoryLoadout.getPrimaryAt(1) != null && ArmoryLoadout.getAmmoStatus(ArmoryLoadout.getPrimaryAt(1).gunName).equals("low") ){
				if (childrenList != null) {
					for (int i = 0; i < childrenList.size(); i++) {
						((GameEntity) childrenList.get(i)).hide = false;
					}
				}
				this.hide = false;
			}else if(dataKey.equals("lowPistol") && ArmoryLoadout.getPistolAt(0) != null && ArmoryLoadout.getAmmoStatus(ArmoryLoadout.getPistolAt(0).gunName).equals("low") ){
				this.hide = false;
				if (childrenList != null) {
					for (int i = 0; i < childrenList.size(); i++) {
						((GameEntity) childrenList.get(i)).hide = false;
					}
				}
			}else if(dataKey.equals("lowMelee") && ArmoryLoadout.getMeleeGun() != null && ArmoryLoadout.getAmmoStatus(ArmoryLoadout.getMeleeGun()).equals("low") ){
				this.hide = false;
				if (childrenList != null) {
					for (int i = 0; i < childrenList.size(); i++) {
						((GameEntity) childrenList.get(i)).hide = false;
					}
				}

			} else {
				if (childrenList != null) {
					for (int i = 0; i < childrenList.size(); i++) {
						((GameEntity) childrenList.get(i)).hide = true;
					}
				}
				this.hide = true;
			}
	}
}
