/*
 * A store entry for a player gun, plus static helpers used around it. One helper resets shared
 * state in each listed gun class, one builds a Gun subclass from an id string, and one creates the
 * bullet pool for that id. populate reads the shared fireRate, and getPriority turns current stats
 * into a rating kept in offset; the rating is recomputed after each upgrade. itemType 8 uses a
 * shorter stat layout than other types, which changes stat caps, blocked levels and the priority
 * formula.
 */
package app.store;

import app.common.ObjectList;
import app.gun.ArmedGun;
import app.gun.BeamGun;
import app.gun.BurstGun;
import app.gun.ChargeBase;
import app.gun.FireGun;
import app.gun.Gun;
import app.gun.HammerGun;
import app.gun.LaserGun;
import app.gun.MachineGun;
import app.gun.NuclearBlaster;
import app.gun.PlasmaGun;
import app.gun.ShockGun;
import app.gun.SpreadGun;
import app.gun.TurretGun;
import app.gun.WideGun;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.GameController;
import game.collision.BaseBullet;

public class GunWeapon extends UpgradableItem
{
	/**
	 * Read from the shared "fireRate" string, or 1 when absent; it scales the priority linearly.
	 */
	public float fireRate;

	public GunWeapon(String itemId, int itemType) {
		super(itemId, itemType);
	}

	public static void initWeapons()
	{
		FireGun.resetStatics();
		ArmedGun.resetStatics();
		Gun.resetStatics();
		HammerGun.resetStatics();
		SpreadGun.resetStatics();
		LaserGun.resetStatics();
		BeamGun.resetStatics();
		MachineGun.resetStatics();
		PlasmaGun.resetStatics();
		NuclearBlaster.resetStatics();
		ChargeBase.resetStatics();
		TurretGun.resetStatics();
		BurstGun.resetStatics();
		ShockGun.resetStatics();
		WideGun.resetStatics();
	}

	/**
	 * Matching ignores case. An unknown id returns null, so the caller gets no gun.
	 */
	public static Gun createWeapon(String weapon) {
		if (weapon.equalsIgnoreCase("fireGun"))
			return FireGun.create(null);
		if (weapon.equalsIgnoreCase("grenadeLauncher"))
			return ArmedGun.create(null);
		if (weapon.equalsIgnoreCase("hammerGun"))
			return HammerGun.create(null);
		if (weapon.equalsIgnoreCase("homingGun"))
			return SpreadGun.create(null);
		if (weapon.equalsIgnoreCase("laserGun"))
			return LaserGun.create(null);
		if (weapon.equalsIgnoreCase("thunderGun"))
			return BeamGun.create(null);
		if (weapon.equalsIgnoreCase("machineGun5"))
			return MachineGun.create(null);
		if (weapon.equalsIgnoreCase("rocketLauncher1"))
			return ChargeBase.create(null);
		if (weapon.equalsIgnoreCase("shotGun5"))
			return TurretGun.create(null);
		if (weapon.equalsIgnoreCase("smg4"))
			return BurstGun.create(null);
		if (weapon.equalsIgnoreCase("weaponX"))
			return ShockGun.create(null);
		if (weapon.equalsIgnoreCase("wideGun"))
			return WideGun.create(null);
		if (weapon.equalsIgnoreCase("plasmaGun"))
			return PlasmaGun.create(null);
        if(weapon.equalsIgnoreCase("nuclearBlaster")) return NuclearBlaster.create(null);
		return null;
	}

	/**
	 * Creates the bullet pool for the id rather than playing a sound. machineGun5 and smg4 share
	 * one pool, as do laserGun and thunderGun; unknown ids do nothing.
	 */
	public static void playWeaponSfx(String itemId) {
		if (itemId.equalsIgnoreCase("fireGun"))
			BaseBullet.createFireBallPool();
		else if (itemId.equalsIgnoreCase("grenadeLauncher"))
			BaseBullet.createPlayerGrenadePool();
		else if(itemId.equalsIgnoreCase("hammerGun"))
			BaseBullet.createHammerPool();
		else if(itemId.equalsIgnoreCase("homingGun"))
			BaseBullet.createHomingBulletPool();
		else if(itemId.equalsIgnoreCase("machineGun5"))
			BaseBullet.createPlayerMachineGunPool();
		else if(itemId.equalsIgnoreCase("rocketLauncher1"))
			BaseBullet.createRocketPool();
		else if(itemId.equalsIgnoreCase("shotGun5"))
			BaseBullet.createShotGunPool();
		else if(itemId.equalsIgnoreCase("smg4"))
			BaseBullet.createPlayerMachineGunPool();
		else if(itemId.equalsIgnoreCase("weaponX"))
			BaseBullet.createWeaponXBulletPool();
		else if(itemId.equalsIgnoreCase("wideGun"))
			BaseBullet.createWideGunPool();
		else if(itemId.equalsIgnoreCase("plasmaGun"))
			BaseBullet.createPlasmaGunPool();
		else if(itemId.equalsIgnoreCase("laserGun"))
			BaseBullet.createLaserBeamPool();
		else if(itemId.equalsIgnoreCase("thunderGun"))
			BaseBullet.createLaserBeamPool();
		else if(itemId.equalsIgnoreCase("nuclearBlaster"))
			BaseBullet.createNuclearBlasterPool();
	}

	@Override
	public void populate(JsonValue data, int itemCount,JsonValue sharedValues)
	{
		super.populate(data, itemCount,sharedValues);
		if (GameController.isDebugMode)
		{
			// Debug mode moves the build price into slot 1 and makes slots 0 and 2 free. Example:
			// [50, 0, 5] becomes [0, 50, 0], while [0, 0, 5] takes slot 2 and becomes [0, 5, 0].
			if (buildCost.values[1] == 0)
				buildCost.values[1] = buildCost.values[0];
			if (buildCost.values[1] == 0)
				buildCost.values[1] = buildCost.values[2];

			buildCost.values[0] = 0;
			buildCost.values[2] = 0;
		}

        if (sharedValues.has("fireRate")) {
            fireRate = Float.parseFloat(sharedValues.getString("fireRate"));
        }else{
            fireRate = 1;
        }

        // Called for its side effect of setting offset; the returned value is discarded.
        getPriority();
	}


	@Override
	public void saveLevels()
	{
		// Parts are filled to maxParts before the parent saves, so the saved state always has full
		// parts.
		parts = maxParts;
		super.saveLevels();
	}
	@Override
	public void onSelected()
	{
		// Selecting the gun both marks it purchased and saves it through the override above.
		this.markPurchased();
		this.saveLevels();
	}

	@Override
	public void onDeselected()
	{
		isFree = false;
	}

	@Override
	public ObjectList getIcon() {
		return ShopManager.purchaseCache;
	}

	@Override
	public float getMaxValue(int index)
	{
		// Caps per stat index: five for ordinary guns and three for itemType 8. Any other index
		// gives 0.
		if(itemType!=8) {
			if (index == 0) return 20;
			else if (index == 1) return 400;
			else if (index == 2) return 1;
			else if (index == 3) return 50;
			else if (index == 4) return 300;
		}
		else
		{
			if(index==0) return 20;
			else if(index==1) return 50;
			else if(index==2) return 300;
		}

		return 0;
	}

	@Override
	public int getPurchaseStatus(int state,int slot, int currencyIndex)
	{
		// The item type is passed as the currency index, so the caller's value is ignored.
		return super.getPurchaseStatus(state, slot, itemType);
	}

	@Override
	public void onReset()
	{
		isFree = true;
	}

	@Override
	public boolean isBlocked(int levelIndex)
	{
		// itemType 8 blocks only level 0; other guns block levels 0 and 1.
		if(itemType == 8)
		{
			if(levelIndex == 0) return true;
		}
		else
		{
			if(levelIndex == 0 || levelIndex == 1) return true;
		}
		return false;
	}

	@Override
	public void upgradeLevel(int levelIndex, String levelName)
	{
		super.upgradeLevel(levelIndex, levelName);
		this.getPriority();
	}
	@Override
	public int getPriority()
	{
		// The rating is stat 2 (type 8) or stat 4 (other types) times stat 0 times 10 times
		// fireRate, stored in offset and truncated on return. Example: stat 0 "2", stat 4 "1.5"
		// and fireRate 1 give 30. A non-numeric current name throws NumberFormatException.
		if(itemType == 8) offset = Float.parseFloat(getCurrentName(2))*Float.parseFloat(getCurrentName(0))*10*fireRate;
		else offset = Float.parseFloat(getCurrentName(4))*Float.parseFloat(getCurrentName(0))*10*fireRate;
		return (int) offset;
	}

	@Override
	public int getStartingCount(int levelIndex) {
		// Level 0 starts at 100 for every type; all other levels start at 1.
		if (itemType == 8 && levelIndex == 0) return 100;
		if(levelIndex == 0) return 100;
		return 1;
	}

	@Override
	public void loadCachedInfo() {
	}
}
