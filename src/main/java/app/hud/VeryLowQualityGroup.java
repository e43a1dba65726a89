/*
 * Works like LowQualityGroup but matches the "veryLow" ammo status. Every update it shows or hides
 * the group and all of its children. The test follows the loadout slot named by the "data"
 * attribute. Everything is hidden when there is no current level and the mode is missing or has id
 * 1001. Otherwise one of four keys picks the first or second primary, the first pistol or the
 * melee weapon, and the group is shown only while that gun's status equals "veryLow". Visibility
 * is recomputed each frame.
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

public class VeryLowQualityGroup extends StaminaBoundsEntity {


	/**
	 * Taken from the "data" attribute. A null value throws at the first equals once the early exit
	 * is passed.
	 */
	public String dataKey;
	/**
	 * Stops nested _deallocateClass calls from re-entering during the superclass deallocation. It
	 * is reset once that returns.
	 */
	public boolean isDeallocating =false;

	public VeryLowQualityGroup(EntityMapInfo _entInfo) {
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
	public void paintEntity(PolygonSpriteBatch spriteBatch, Vec3 cameraPos) {
		super.paintEntity(spriteBatch, cameraPos);
	}

	@Override
	public void paintOnGUI(PolygonSpriteBatch spriteBatch) {
		super.paintOnGUI(spriteBatch);
	}

	@Override
	public void update() {
		// This runs after the superclass update, so these hide flags win for the current frame.
		super.update();
		Level currentLevel = LevelManager.getCurrentLevel();
		// Without a level, and in mode 1001 or no mode, the group and all children are hidden and
		// the ammo checks are skipped.
		if (currentLevel == null && (LevelManager.currentMode == null || LevelManager.currentMode.modeId == 1001)) {
			hide = true;
			if (childrenList != null) {
				for (int i = 0; i < childrenList.size(); i++) {
					((GameEntity) childrenList.get(i)).hide = true;
				}
			}
			return;
		}

		// The key, a gun in the slot and a status of exactly "veryLow" must all hold. A "low"
		// status or an empty slot hides the group.
		if(dataKey.equals("veryLowPrimary1") && ArmoryLoadout.getPrimaryAt(0) != null && ArmoryLoadout.getAmmoStatus(ArmoryLoadout.getPrimaryAt(0).gunName).equals("veryLow") ){
			if (childrenList != null){
				for(int i=0; i<childrenList.size();i++){
					((GameEntity)childrenList.get(i)).hide =false;

				}
			}
			this.hide = false;
		}else if(dataKey.equals("veryLowPrimary2") && ArmoryLoadout.getPrimaryAt(1) != null && ArmoryLoadout.getAmmoStatus(ArmoryLoadout.getPrimaryAt(1).gunName).equals("veryLow") ){
			if (childrenList != null){
				for(int i=0; i<childrenList.size();i++){
					((GameEntity)childrenList.get(i)).hide =false;
				}
			}
			this.hide = false;
		}else if(dataKey.equals("veryLowPistol") && ArmoryLoadout.getPistolAt(0) != null && ArmoryLoadout.getAmmoStatus(ArmoryLoadout.getPistolAt(0).gunName).equals("veryLow") ){
			if (childrenList != null){
				for(int i=0; i<childrenList.size();i++){
					((GameEntity)childrenList.get(i)).hide =false;
				}
			}
			this.hide = false;
		}else if(dataKey.equals("veryLowMelee") && ArmoryLoadout.getMeleeGun() != null && ArmoryLoadout.getAmmoStatus(ArmoryLoadout.getMeleeGun()).equals("veryLow") ){
			if (childrenList != null){
				for(int i=0; i<childrenList.size();i++){
					((GameEntity)childrenList.get(i)).hide =false;
				}
			}
			this.hide = false;

		} else {
			if (childrenList != null){
				for(int i=0; i<childrenList.size();i++){
					((GameEntity)childrenList.get(i)).hide =true;
				}
			}
			this.hide = true;
		}
	}
}
