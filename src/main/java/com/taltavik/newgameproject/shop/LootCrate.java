/*
 * Builds a loot crate of three rolled items and grants each item to the player while building. For
 * each slot, the crate's chance table picks an item rarity, and that rarity's item table is
 * searched with a roll drawn by randomIntInRange(1, 101). The placeholder names WeaponPart and
 * Skill are swapped for a random part that is not at max level, or a skill that is not visible. A
 * placeholder with nothing left rerolls into other entries. Each resolved item passes through
 * giveReward before it is returned; giveReward adds parts, activates a skill or grants a plain
 * reward. LootTables.load must have run first, since every table is read from its static fields.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.RandomBag;

import app.debug.DebugManager;
import app.game.PlayerProgress;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.store.ShopManager;
import app.store.SkillRegistry;
import app.store.TimedSkill;
import app.store.UpgradableItem;

public class LootCrate {
    public RolledItem[] items;
    public CrateRarity crateRarity;

    public LootCrate() {
    }

    public static LootCrate generateCrate(CrateRarity rarity) {
        DebugManager.logInfo("---------generatingLootCrate-------");

        DebugManager.logInfo("rarity: " + rarity);

        LootCrate crate = new LootCrate();
        // Always three slots, matching the three card views of CardPickState.
        crate.items = new RolledItem[3];
        crate.crateRarity = rarity;


        // One chance table serves all three slots, so each slot's rarity is rolled on its own from
        // the same odds.
        LootTables.ChanceTable rates = rateTableFor(rarity);
        for (int i = 0; i < crate.items.length; i++) {
            DebugManager.logInfo("Picking Item Rarity");

            ItemRarity itemRarity = rollItemRarity(rates);
            DebugManager.logInfo("itemRarity chosen: "+itemRarity);
            LootTables.ItemTable table = itemTableFor(itemRarity);
            crate.items[i] = pickItem(table, itemRarity);
        }
        DebugManager.logInfo("==generated==");

        return crate;
    }

    /**
     * Any rarity other than Common, Rare or Epic, including null, falls through to the legendary
     * table.
     */
    public static LootTables.ItemTable itemTableFor(ItemRarity rarity) {
        if (rarity == ItemRarity.Common) {
            return LootTables.commonItemTable;
        } else if (rarity == ItemRarity.Rare) {
            return LootTables.rareItemTable;
        } else if (rarity == ItemRarity.Epic) {
            return LootTables.epicItemTable;
        } else {
            return LootTables.legendaryItemTable;
        }
    }


    /**
     * Anything besides Common and Legendary, including null, uses the rare crate rates.
     */
    public static LootTables.ChanceTable rateTableFor(CrateRarity rarity) {
        if (rarity == CrateRarity.Common) {
            return LootTables.commonCrateRates;
        } else if (rarity == CrateRarity.Legendary) {
            return LootTables.legendaryCrateRates;
        } else {
            return LootTables.rareCrateRates;
        }
    }

    public static String randomSkill() {
        //get random Skill from All Skills
        ObjectList skills = SkillRegistry.getSkills();
        // The registry list is copied into an array for the RandomBag.
        TimedSkill[] tempSkills = new TimedSkill[skills.size()];
        for (int i = 0; i < tempSkills.length; i++) {
            tempSkills[i] = (TimedSkill) skills.get(i);
        }

        RandomBag randomBag = new RandomBag(tempSkills, false);

        TimedSkill getRandom = (TimedSkill) randomBag.next();
        // Draws until the bag returns null and returns the first skill whose name is not visible
        // in the shop; if every drawn skill is visible, it returns null.
        while (getRandom != null) {
            boolean isVisble = ShopManager.isItemVisible(getRandom.name);
            if (!isVisble) {
                return getRandom.name;
            }
            getRandom = (TimedSkill) randomBag.next();
        }
        return null;
    }

    public static String randomWeaponPart(ItemRarity rarity) {
        //pick a random weapon part of this rarity that is not maxed yet
        ObjectList coll = poolFor(rarity);
        String[] ids = (String[]) coll.toArray();
        RandomBag bag = new RandomBag(ids, false);
        String itemId = (String) bag.next();
        // Returns the first drawn id whose item is not at max level; if the bag runs out it
        // returns null, which makes pickItemByRoll reroll.
        while (itemId != null) {
            UpgradableItem item = ShopManager.getItem(itemId);
            if (!item.isMaxLevel) {
                return itemId;
            }
            itemId = (String) bag.next();
        }
        return null;
    }

    public static ObjectList poolFor(ItemRarity rarity) {
        // Each rarity draws from its own id list in ShopManager; the result is null only for a
        // null rarity.
        if (rarity == ItemRarity.Common)
        {
            return ShopManager.pendingRefunds;
        } else if (rarity == ItemRarity.Rare) {
            return ShopManager.lastPurchases;
        } else if (rarity == ItemRarity.Epic) {
            return ShopManager.ownedItems;
        } else if (rarity == ItemRarity.Legendary) {
            return ShopManager.restoredIds;
        }

        return null;
    }

    public static void giveReward(RolledItem rolledItem) {
        DebugManager.logInfo("giving reward....");

        //get item
        UpgradableItem upgradable = ShopManager.getItem(rolledItem.itemName);
        // The branches are checked in order: an item with parts, then a registered skill of item
        // type 10, then any other name. Names that ShopManager does not know also land in the last
        // branch and go to PlayerProgress with the amount as text.
        boolean hasParts = upgradable == null ? false : upgradable.hasParts();
        if (upgradable != null && hasParts)//weapon Part
        {
            //increase Parts by 1
            upgradable.parts++;

            // Parts are clamped at maxParts, and the item is equipped when it reaches them: an
            // item at 4 of 5 parts goes to 5 and equipItem runs, while an item already at 5 stays
            // at 5 and is equipped again.
            if (upgradable.parts >= upgradable.maxParts) {
                upgradable.parts = upgradable.maxParts;
                ShopManager.equipItem(upgradable.itemName);
            }
            DebugManager.logInfo("reward part: " + upgradable+", "+upgradable.parts);

            // Parts are saved on every grant, whether or not they were clamped.
            upgradable.saveParts();
        } else if (upgradable != null && upgradable.itemType == 10 && SkillRegistry.hasSkill(upgradable.itemId))//skill
        {
            DebugManager.logInfo("activateSkill " + rolledItem.itemName);

            // The rolled amount is passed to the skill unchanged.
            SkillRegistry.activateSkill(upgradable.itemId, rolledItem.amount);

        } else {
            PlayerProgress.grantReward(rolledItem.itemName, rolledItem.amount + "");
        }
    }

    public static RolledItem pickItem(LootTables.ItemTable table, ItemRarity rarity) {
        // The roll is an int drawn by randomIntInRange(1, 101) and is passed to the recursive
        // picker.
        int randomNo = PlatformService2.randomIntInRange(1, 101);

        DebugManager.logInfo("picking item... ");

        return pickItemByRoll(table, rarity, randomNo);
    }

    public static RolledItem pickItemByRoll(LootTables.ItemTable table, ItemRarity rarity, int randomNo) {
        DebugManager.logInfo("randomNo: " + randomNo);

        for (int i = 0; i < table.entries.length; i++) {
            float val = randomNo;
            LootTables.ItemEntry entries = table.entries[i];
            // Entries cover consecutive (min, max] ranges built by ItemTable. With chances 40, 30
            // and 30, a roll of 55 falls in (40, 70] and picks the second entry; a roll of 1 hits
            // the first entry because its min is 0.
            if (val > entries.minRoll && val <= entries.maxRoll) {
                RolledItem rolledItem = new RolledItem();
                String item = entries.itemName;
                DebugManager.logInfo("item picked: " + item);

                // Placeholder names are compared without regard to case, so "weaponpart" also
                // resolves to a part.
                if (item.toUpperCase().equals("WeaponPart".toUpperCase())) {
                    item = randomWeaponPart(rarity);
                } else if (item.toUpperCase().equals("Skill".toUpperCase()))
                {
                    DebugManager.logInfo("Picking random skill..");
                    // Sets item to null when every skill is visible.
                    item = randomSkill();
                }
                if (item == null) {
                    DebugManager.logInfo("item invalid. picking again..: ");

                    // Rerolls below this entry's max, so later entries cannot be hit, until some
                    // entry below it is reached. The first entry has none below, so it rerolls
                    // above its max.
                    int offset = (int) entries.maxRoll;
                    // With entries ending at 40 and 70, a null from the second entry rerolls with
                    // randomIntInRange(1, 70), while a null from the first entry, whose min is 0,
                    // rerolls with randomIntInRange(41, 101).
                    randomNo = entries.minRoll < 1 ? PlatformService2.randomIntInRange(offset + 1, 101) : PlatformService2.randomIntInRange(1, offset);
                    return pickItemByRoll(table, rarity, randomNo);
                }
                rolledItem.itemName = item;
                rolledItem.amount = entries.amount;
                rolledItem.rarity = rarity;

                // The item is granted here, while the crate is being generated, not when its card
                // is revealed.
                giveReward(rolledItem);

                // For part items, amount is replaced by the item's part count after the grant, for
                // example 5 for a part that just reached 5 of 5.
                if (ShopManager.containsItem(rolledItem.itemName))
                {
                    UpgradableItem upgradable = ShopManager.getItem(rolledItem.itemName);
                    if (upgradable.hasParts())
                        rolledItem.amount = upgradable.parts;
                }


                DebugManager.logInfo("item selected: " + rolledItem);

                return rolledItem;
            }
        }

        // Returns null when no entry contains the roll, such as a roll above the last max when a
        // table's chances add up to less than the roll.
        return null;
    }

    public static ItemRarity rollItemRarity(LootTables.ChanceTable r) {
        int myRandomNo = PlatformService2.randomIntInRange(1, 101);

        DebugManager.logInfo("rolling item rarity random: "+myRandomNo);

        float roll = myRandomNo;
        // The chances act as cumulative thresholds: with 60, 25, 10 and 5, a roll of 80 is above
        // 60 and at most 85, so it gives Rare, and a roll of 97 is above 95, so it gives
        // Legendary.
        if (roll <= r.commonChance) {
            return ItemRarity.Common;
        }

        if (roll > r.commonChance && roll <= r.commonChance + r.rareChance) {
            return ItemRarity.Rare;
        }

        if (roll > r.commonChance + r.rareChance && roll <= r.commonChance + r.rareChance + r.epicChance) {
            return ItemRarity.Epic;
        }

        // legendaryChance is never read; Legendary takes every roll above the sum of the other
        // three chances.
        return ItemRarity.Legendary;
    }

    public static class RolledItem {
        public ItemRarity rarity;
        public String itemName;
        public int amount;

        public RolledItem() {
        }

        @Override
        public String toString() {
            return rarity + ": " + amount + " " + itemName;
        }
    }

    public enum ItemRarity {
        Common, Rare, Epic, Legendary;

        public static ItemRarity[] getAll() {
            // Returns a new array on each call, in declaration order.
            return new ItemRarity[]{Common, Rare, Epic, Legendary};
        }
    }

    public enum CrateRarity {
        Common, Rare, Legendary;

        public static CrateRarity[] getAll() {
            return new CrateRarity[]{Common, Rare, Legendary};
        }


        /**
         * Uses the argument, not the constant it is called on; the returned ids are the same keys
         * that LootTables.load reads crate rates from.
         */
        public String getID(CrateRarity crateRarity) {
            switch (crateRarity) {
                case Common:
                    return "commonCrate";
                case Rare:
                    return "rareCrate";
                case Legendary:
                    return "legendaryCrate";
                default:
                    return null;
            }
        }

        public static void _deallocateStatic() {
        }

        public void _deallocateClass() {
        }
    }
}
