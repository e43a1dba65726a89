/*
 * Turns the loot JSON into static tables read by LootCrate: three chance tables giving each
 * crate's item-rarity odds, and four item tables, one per item rarity. load must run before any
 * crate is generated, because every field stays null until then. Item tables turn each entry's
 * percentage into a consecutive roll range starting at 0.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GeometryUtil;

public class LootTables {
    public static ChanceTable commonCrateRates;
    public static ChanceTable rareCrateRates;
    public static ChanceTable legendaryCrateRates;

    public static ItemTable commonItemTable;
    public static ItemTable rareItemTable;
    public static ItemTable epicItemTable;
    public static ItemTable legendaryItemTable;

    public static final String TABLES = "jsonFiles/lootTables.json";

    /** The odds of each crate and the items each rarity rolls, read with the store's catalog. */
    public static void load(JsonValue json) {
        // Each crate object must hold commonItem, rareItem, epicItem and legendaryItem values,
        // since parseChance calls asString on whatever get returns.
        commonCrateRates = new ChanceTable(json.get("commonCrate"));
        rareCrateRates = new ChanceTable(json.get("rareCrate"));
        legendaryCrateRates = new ChanceTable(json.get("legendaryCrate"));
        commonItemTable = new ItemTable(json.get("commonItems"));
        rareItemTable = new ItemTable(json.get("rareItems"));
        epicItemTable = new ItemTable(json.get("epicItems"));
        legendaryItemTable = new ItemTable(json.get("legendaryItems"));
    }

    public static class ChanceTable {
        public float commonChance;
        public float rareChance;
        public float epicChance;
        public float legendaryChance;

        public ChanceTable(JsonValue json) {
            commonChance = parseChance(json.get("commonItem"));
            rareChance = parseChance(json.get("rareItem"));
            epicChance = parseChance(json.get("epicItem"));
            legendaryChance = parseChance(json.get("legendaryItem"));
        }

        /**
         * Drops the last character when the text contains a percent sign, so both "25%" and "25"
         * give 25.0.
         */
        public final float parseChance(JsonValue json) {
            String chance = json.asString();
            if (chance.contains("%")) {
                chance = chance.substring(0, chance.length() - 1);
            }
            return Float.parseFloat(chance);
        }
    }

    public static class ItemEntry {
        public String itemName;
        public int amount;
        public float minRoll;
        public float maxRoll;

        public ItemEntry(String name, float min, float max) {
            // Keys have the form name|amount: "coins|50" gives itemName coins and amount 50, and a
            // key with no amount after the bar throws.
            String[] array = GeometryUtil.split(name, "\\|");
            itemName = array[0];
            amount = Integer.parseInt(array[1]);
            minRoll = min;
            maxRoll = max;
        }
    }

    public static class ItemTable {
        public ItemEntry[] entries;

        public ItemTable(JsonValue json) {
            // Entries keep the order of the JSON children, which is also the order in which
            // pickItemByRoll searches them.
            int count = json.size;
            entries = new ItemEntry[count];

            float min = 0f;
            for (int i = 0; i < count; i++) {
                JsonValue entryJson = json.get(i);
                // The child's key names the item and its value holds the chance.
                String name = entryJson.name();
                float chance = parseChance(entryJson);
                // Each entry's max is its min plus its chance, and that max becomes the next
                // entry's min: chances 40, 30 and 30 give (0, 40], (40, 70] and (70, 100].
                float max = min + chance;
                entries[i] = new ItemEntry(name, min, max);
                min = max;
            }

        }

        public final float parseChance(JsonValue json) {
            String chance = json.asString();
            if (chance.contains("%")) {
                chance = chance.substring(0, chance.length() - 1);
            }
            return Float.parseFloat(chance);
        }

    }
}
