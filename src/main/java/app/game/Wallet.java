package app.game;

import app.common.PrefsStore;
import app.store.PackManager;
import app.store.ScaledVector;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.GameStats;

/**
 * Currency types: 0 is PC, 1 is RC and 2 is USD; balances are static and saved as strings.
 */
public class Wallet {

    // ── Fields used in outer (non-static) scope ──────────────────────────────
    public boolean isActive = false;

    // ── Fields used in static scope ──────────────────────────────────────────
    public static float rcBalance;
    public static float pcBalance;
    public static float spentPc;
    public static float spentRc;

    // ── Static methods ───────────────────────────────────────────────────────

    /** Resets both balances to 0. */
    public static void resetBalances() {
        // Resets only the balances; the spend totals are kept.
        rcBalance = 0f;
        pcBalance = 0f;
    }

    /** Loads balances and spend totals from the preferences. */
    public static void load() {
        if (PlayerProgress.loaded) {
            // Values are stored as float strings; a malformed stored value makes parseFloat throw.
            pcBalance  = Float.parseFloat(PrefsStore.getString("PC", "0"));
            rcBalance  = Float.parseFloat(PrefsStore.getString("RC", "0"));
            spentPc    = Float.parseFloat(PrefsStore.getString("SPEND_PC", "0"));
            spentRc    = Float.parseFloat(PrefsStore.getString("SPEND_RC", "0"));
        } else {
            // Player data not loaded: start from zero
            clearBalances();
        }
    }

    /** Zeroes PC and RC only. */
    public static void clearBalances() {
        pcBalance = 0f;
        rcBalance = 0f;
    }

    /**
     * Adds currency and persists it. In debug mode PC amounts are scaled
     * and added to RC.
     */
    public static void addCurrency(float amount, int currencyType) {
        // Amounts of any type other than 0 or 1 are dropped without being stored.
        if (currencyType != 0) {
            if (currencyType == 1) {
                rcBalance += amount;
                PrefsStore.putString("RC", rcBalance + "");
            }
        } else if (GameController.isDebugMode) {
            // In debug mode PC is scaled and credited to RC, so the PC balance never changes then.
            int scaled = (int) ScaledVector.scale(amount);
            rcBalance += scaled;
            PrefsStore.putString("RC", rcBalance + "");
        } else {
            // PC is truncated to an int, e.g. 2.7 adds 2, while RC keeps the fraction.
            pcBalance += (int) amount;
            PrefsStore.putString("PC", pcBalance + "");
        }
    }

    /**
     * Deducts currency. Triggers store event packs when thresholds are crossed.
     */
    public static void spend(int amount, int currencyType) {
        if (GameController.isDebugMode && currencyType == 0) {
            // Same debug conversion as in addCurrency, so the debit goes to the balance that was
            // credited.
            amount = (int) ScaledVector.scale(amount);
            currencyType = 1;
        }
        if (currencyType != 0) {
            if (currencyType == 1) {
                // There is no funds check here; callers use canAfford first, or the balance can go
                // negative.
                rcBalance -= amount;
                spentRc   += amount;
                PrefsStore.putString("SPEND_RC", spentRc + "");

                // While screen 500 is shown, the spend is also counted in the game stats
                BaseScreen cmCurrent = GameManager.currentCanvas;
                if (cmCurrent != null && cmCurrent.screenId == 500) {
                    GameStats.addCoins(amount);
                }

                // Trigger the event pack once spentRc reaches 20000
                if (spentRc >= 20000f) {
                    PackManager.triggerEvent("EVENT_CASH_SUPPLY");
                }
                PrefsStore.putString("RC", rcBalance + "");
            }
        } else {
            pcBalance -= amount;
            spentPc   += amount;
            PrefsStore.putString("SPEND_PC", spentPc + "");
            PrefsStore.putString("PC", pcBalance + "");
            // PC threshold is 80 in spent total, checked after the write, so it also fires on
            // every later spend.
            if (spentPc >= 80f) {
                PackManager.triggerEvent("EVENT_GOLD_SUPPLY");
            }
        }
    }

    /**
     * Returns true if the player can afford the cost. Converts PC→RC in debug mode.
     */
    public static boolean canAfford(float amount, int currencyType) {
        if (GameController.isDebugMode && currencyType == 0) {
            amount      = ScaledVector.scale(amount);
            currencyType = 1;
        }
        if (GameController.isDebugMode && currencyType == 2) {
            currencyType = 1;
        }
        // A negative cost is always refused, before the currency checks.
        if (amount < 0f) return false;
        if (currencyType != 0) {
            // Type 2 always counts as affordable outside debug mode; any other unknown type is
            // refused.
            if (currencyType != 1) return currencyType == 2;
            return amount <= rcBalance;
        }
        return amount <= pcBalance;
    }

    /** Returns the PC balance for type 0, otherwise the RC balance. */
    public static float getBalance(int currencyType) {
        // Every type other than 0, including 2, reports the RC balance.
        return currencyType == 0 ? pcBalance : rcBalance;
    }

    /** Returns the display symbol of a currency type. */
    public static String getCurrencySymbol(int currencyType) {
        if (currencyType == 1) return "~";
        if (currencyType == 2) return "USD";
        // Unknown types return null, so callers must handle a missing symbol.
        return currencyType == 0 ? "|" : null;
    }

    /** Maps "RC" to 1, "PC" to 0 and anything else to 2. */
    public static int currencyTypeOf(String currencyString) {
        // Throws NullPointerException when given null; the match ignores case.
        if (currencyString.equalsIgnoreCase("RC")) return 1;
        return currencyString.equalsIgnoreCase("PC") ? 0 : 2;
    }

    public static void init() {
    }
}
