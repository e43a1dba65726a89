/*
 * A consumable store item whose id may end in an "X" and a count, so one entry grants several of a
 * base item. populate reads the JSON node for the base name. saveLevels hands the goods to
 * GadgetManager or PlayerProgress by matching substrings of the id. While the canvas id is 500,
 * saveLevels also counts the use and registers a gadget purchase. isDisabled caps holdings at
 * maxCount.
 */
package app.store;

import app.game.GadgetManager;
import app.game.PlayerProgress;
import app.game.Wallet;
import app.screens2.GameOverScreen;
import app.screens2.PauseScreen;
import app.screens3.GameplayScreen;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.newgameproject.LevelManager;

public class Consumable extends UpgradableItem
{
	public Consumable(String itemId, int itemType)
	{
		super(itemId, itemType);
		markPurchased();
	}

	@Override
	public void populate(JsonValue data,int itemCount,JsonValue sharedValues)
	{
		// item ids may carry a quantity suffix, e.g. "<name>X<count>"
		String[] temp = GeometryUtil.splitString(itemId, "X");
		if (temp.length > 1)
		{
			// With a suffix, the base name is looked up inside the first child of data. Both
			// branches pass data's "ItemInfo" node as shared values instead of the sharedValues
			// argument.
			super.populate(data.child.get(temp[0]),itemCount, data.get("ItemInfo"));
		}
		else
		{
			super.populate(data, itemCount, data.get("ItemInfo"));
		}
	}


	@Override
	public void upgradeLevel(int levelIndex, String levelName)
	{
		// The caller's levelName is replaced by the base name, so a quantity suffix never reaches
		// the parent.
		super.upgradeLevel(levelIndex, getItemName());
	}

	@Override
	public void saveLevels()
	{
		// Only the first id substring that matches grants anything, so the order of these checks
		// decides the branch for an id that holds two keys.
		if(itemId.contains("airstrike"))
		{
			GadgetManager.addAirstrike( getQuantity(), true, null);
		}
		else if(itemId.contains(UpgradeStats.Pickups.lifeKey))
		{
			PlayerProgress.addLives(getQuantity());
		}
		else if(itemId.contains("adrenaline"))
		{
			GadgetManager.addAdrenaline(getQuantity(), true, null);
		}
		else if(itemId.contains(UpgradeStats.Pickups.bulletsKey) )
		{
			// The bullets item grants no count: it syncs damage on the gun waiting in PauseScreen
			// and clears it so the sync runs once.
			if(PauseScreen.pendingGun!=null)
			{
				PauseScreen.pendingGun.syncDamage();
				PauseScreen.pendingGun=null;
			}
		}
		else if(itemId.contains(UpgradeStats.Pickups.energyDrinkKey))
		{
			PlayerProgress.addEnergyDrinks(1);
			// Exactly one drink is added whatever the suffix. With canvas id 500, gameplay screen
			// 405 resumes the game and 401 calls useEnergyDrinkOrRetry; other screens only get the
			// drink.
			if(GameManager.currentCanvas!=null&&GameManager.currentCanvas.screenId==500&&GameplayScreen.currentScreen.screenId==405) GameOverScreen.resumeGame();
			else if(GameManager.currentCanvas!=null&&GameManager.currentCanvas.screenId==500&&GameplayScreen.currentScreen.screenId==401) PlayerProgress.useEnergyDrinkOrRetry(null);
		}
		else if(itemId.contains("chaserDrone"))
		{
			GadgetManager.addChaserDrone(getQuantity(), true, null);
		}
		else if(itemId.contains("machineGunDrone"))
		{
			GadgetManager.addMachineGunDrone(getQuantity(), true, null);
		}

		else if(itemId.contains("heavyDrone"))
		{
			GadgetManager.addHeavyDrone(getQuantity(), true, null);
		}


		// This second pass needs a current mode and canvas id 500. It counts the use unless the
		// mode id is 1001 or the mode is time limited. It then registers a purchase for the gadget
		// kinds only, not for lives, bullets or energy drinks.
		if(LevelManager.currentMode!=null&&GameManager.currentCanvas!=null&&GameManager.currentCanvas.screenId==500)
		{
			if(1001!=LevelManager.currentMode.modeId&&!LevelManager.currentMode.timeLimited)incrementTimes();

			if(itemId.contains("adrenaline"))
			{
				GadgetManager.purchaseGadget(UpgradeStats.Pickups.Adrenaline.typeId, null);
			}
			else if(itemId.contains("airstrike"))
			{
				GadgetManager.purchaseGadget(UpgradeStats.Pickups.Airstrike.typeId, null);
			}
			else if(itemId.contains("heavyDrone"))
			{
				GadgetManager.purchaseGadget(UpgradeStats.Pickups.HeavyDrone.typeId, null);
			}

			else if(itemId.contains("chaserDrone"))
			{
				GadgetManager.purchaseGadget(UpgradeStats.Pickups.ChaserDrone.typeId, null);
			}


			else if(itemId.contains("machineGunDrone"))
			{
				GadgetManager.purchaseGadget(UpgradeStats.Pickups.MachineGunDrone.typeId, null);
			}
		}
	}

	public int getAmount(String currency)
	{
		if(currency.equals("life")) return PlayerProgress.getLives();
		return GadgetManager.getGadgetCountByName(getItemName(), null);
	}

	@Override
	public int getPurchaseStatus(int state,int slot, int currencyIndex)
	{
		// A queued build returns 9 before any other check. An unpurchased item returns 8 outside
		// state 101, then 15, 11, or 3 or 4 depending on whether the unlock cost is affordable.
		if(BuildQueue.isBuilding(itemId,state)) return 9;
		if (!isPurchased) {
			if(state!=101) return 8;
			if(unlockCost.isUnavailable()) return 15;
			if(unlockCost.isRestricted(slot)) return 11;
			return Wallet.canAfford(unlockCost.get(slot), slot) ? 3 : 4;
		}
		if(state==101) return 10;
		if(state==100) return !Wallet.canAfford(buildCost.get(slot),slot)?4:2;
		if(hasNextLevel(state)) return !Wallet.canAfford(levels[state][levelIndexes[state]+1].getUpgradeCost(slot),slot)?4:1;
		return 12;
	}

	@Override
	public boolean isDisabled()
	{
		// Example: maxCount 10 with 8 held. An X3 pack gives 11 > 10 and is disabled; an X2 pack
		// gives 10 and falls through to the parent check.
		if(maxCount < getAmount(getItemName()) + getQuantity()) return true;
		return super.isDisabled();
	}

	@Override
	public float getMaxValue(int index)
	{
		if (itemId=="airstrike") {
			if (index == 0) return  20;
			else if (index == 1) return 50;
			else if (index == 2) return 300;
		}
			if (itemId=="adrenaline"){
				if (index == 0) return 20;
			}
			return super.getMaxValue(index);
	}

	@Override
	public void onSelected() {}

	public String getItemName()
	{
		// Example: "heavyDroneX2" yields "heavyDrone"; an id with no "X" comes back whole.
		return GeometryUtil.splitString(itemId, "X")[0];
	}
	public int getQuantity()
	{
		String[] temp = GeometryUtil.splitString(itemId, "X");
		if (temp.length > 1)
		{
			return Integer.parseInt(temp[1]);
		}
		return 1;
	}

}
