/*
 * Keeps the player's progress and settings in static fields and mirrors changes into PrefsStore as
 * strings under fixed keys; loadProgress reads them back with defaults. Stamina, drinks, lives,
 * crates and best waves change through small add, remove and set methods, most of which save at
 * once. Experience flows from addXp into advanceRank, which queues reached ranks in the
 * comma-separated rankRewardsPending string. grantRankRewards later looks up each queued rank in
 * RankTable, hands out its rewards through grantReward and clears the queue, so RankTable's ranks
 * must be loaded first.
 */
package app.game;

import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.PrefsStore;
import app.core.GameModeConfig;
import app.currency.RankUtils;
import app.debug.DebugManager;
import app.screens2.PauseScreen;
import app.screens3.GameplayScreen;
import app.store.PurchaseHelper;
import app.store.ShopManager;
import app.store.UpgradeStats;
import app.entities.InteractiveEntity;
import listeners.AudioFocusListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.DayRecord;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.GameContext;

public class PlayerProgress {

    public static String profileId = "P1";
    /**
     * Capped at maxStamina by addStamina but never floored, so spending more than is held leaves
     * it negative.
     */
    public static int stamina = 1;
    public static int maxStamina = 10;
    public static int energyDrinks = 0;
    public static int rank = 1;
    public static float xp = 0;
    public static float sfxMultiplier = 1f;
    public static float musicMultiplier = 1f;
    public static boolean diagonalShooting;
    public static boolean fullscreenMode;
    public static int gadgetsPurchased = 0;
    public static boolean musicEnabled = true;
    public static boolean vibrationEnabled = true;

    /**
     * Holds comma-separated rank numbers, each followed by a comma, whose rewards are not yet
     * granted. For example, climbing from rank 1 to rank 3 leaves 2,3, here.
     */
    public static String rankRewardsPending = "";

    public static int commonCrates = 0;
    public static int rareCrates = 0;
    public static int legendaryCrates = 0;
    public static boolean visitedCrate = false;
    public static boolean visitedRareCrate = false;
    /**
     * Set to 2 or 1 by refreshCashMultiplier, depending on whether the doubleCash shop item is
     * visible; it stays 0 until that method first runs.
     */
    public static int cashMultiplier = 0;

    public static int lives = 0;
    public static int controllerPreference = 0;
    public static boolean loaded = false;

    public static int bestWave = 0;
    public static int bestWaveMercenary = 0;
    public static int bestWaveTimeTrial = 0;
    public static int bestWaveBossRush = 0;

    /**
     * Counts the waves reached in the current run; onGameOver compares it with the stored bests.
     */
    public static int roundCounter = 0;
    public static float tempFloat;

    public static String getProfileId() {
        return profileId;
    }

    public static boolean hasEnoughStamina(int staminaRequired) {
        // refill runs before the comparison so the check sees whatever stamina StaminaTimer.refill
        // adds.
        StaminaTimer.refill();
        return stamina >= staminaRequired;
    }

    public static boolean isMusicEnabled() {
        return musicEnabled;
    }

    public static void setMusicEnabled(boolean isMusicEnabled) {

        musicEnabled = isMusicEnabled;
    }

    public static void advanceRank() {
        // Ranks 5, 10, 15, 20 and 25 each pass their own fixed identifier string to
        // GameController.onAdEventEnded. The new rank is saved afterwards whatever its value.
        rank++;
        switch (rank) {
            case 5:
                GameController.onAdEventEnded("CgkI24a4iNEJEAIQJw");
                break;
            case 10:
                GameController.onAdEventEnded("CgkI24a4iNEJEAIQKA");
                break;
            case 15:
                GameController.onAdEventEnded("CgkI24a4iNEJEAIQKQ");
                break;
            case 20:
                GameController.onAdEventEnded("CgkI24a4iNEJEAIQKg");
                break;
            case 25:
                GameController.onAdEventEnded("CgkI24a4iNEJEAIQKw");
                break;
        }
        PrefsStore.putString("currentRank", rank + "");
    }

    public static void incrementRoundCounter() {
        roundCounter++;
    }

    public static boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public static boolean isMusicAudible() {
        return musicMultiplier != 0;
    }

    public static boolean isSfxAudible() {
        return sfxMultiplier != 0;
    }

    public static void loadProgress() {
        // Numeric values are parsed from stored strings, so a malformed number throws
        // NumberFormatException and stops loading. A missing key falls back to the default given
        // beside it.
        RankUtils.initRankTable();
        commonCrates = Integer.parseInt(PrefsStore.getString("commonLootCrate", "0"));
        rareCrates = Integer.parseInt(PrefsStore.getString("rareLootCrate", "0"));
        legendaryCrates = Integer.parseInt(PrefsStore.getString("legendaryLootCrate", "0"));
        visitedCrate = Boolean.parseBoolean(PrefsStore.getString("hasPlayerVistedCrate", "false"));
        visitedRareCrate = Boolean.parseBoolean(PrefsStore.getString("hasPlayerVistedCrateRare", "false"));

        // The flag is written before the crate is added, so the free common crate is granted only
        // on the first load of a save.
        if (!Boolean.parseBoolean(PrefsStore.getString("freeCommonCrate", "false"))) {
            PrefsStore.putString("freeCommonCrate", "true");
            addCommonCrates(1);
        }

        gadgetsPurchased = Integer.parseInt(PrefsStore.getString("total_gadgets_purchased", "0"));
        controllerPreference = Integer.parseInt(loadControllerPreference());
        boolean prologuePlayed = PrefsStore.getString("prologuePlayed", "false").equals("true");

        loaded = true;

        bestWave = Integer.parseInt(PrefsStore.getString("BestWave", "0"));
        bestWaveMercenary = Integer.parseInt(PrefsStore.getString("BestWave_Mercenary", "0"));
        bestWaveTimeTrial = Integer.parseInt(PrefsStore.getString("BestWave_TimeTrial", "0"));
        bestWaveBossRush = Integer.parseInt(PrefsStore.getString("BestWaveBossRush", "0"));

        // Defaults differ per key: a fresh save starts with 3 stamina, 1 energy drink, rank 1 and
        // 0 xp.
        stamina = Integer.parseInt(PrefsStore.getString("storageStamina", "3"));
        StaminaTimer.load();
        DayRecord.load();
        energyDrinks = Integer.parseInt(PrefsStore.getString("storageEnergyDrink", "1"));
        rank = Integer.parseInt(PrefsStore.getString("currentRank", "1"));
        xp = Float.parseFloat(PrefsStore.getString("xp", "0"));
        // Lives are not read from storage; each load starts with 3.
        lives = 3;
        sfxMultiplier = Float.parseFloat(PrefsStore.getString("storageSFXMultiplier", "1"));
        musicMultiplier = Float.parseFloat(PrefsStore.getString("storageMusicMultiplier", "1"));
        diagonalShooting = Boolean.parseBoolean(PrefsStore.getString("storageDiagonalShooting", "false"));

        // Fullscreen is turned off on every load, whatever value was stored under
        // storageFullscreenMode.
        fullscreenMode = false;
        PlatformService2.exitFullScreen();

        if (getLives() <= 0) {
            resetLives();
        }
        restoreProfileId(profileId);

        if (!loaded) {
            resetProgress();
        }

    }

    public static void refreshCashMultiplier() {
        cashMultiplier = (ShopManager.isItemVisible("doubleCash") ? 2 : 1);
    }

    public static void resetLives() {
        GameModeConfig currentMode = LevelManager.currentMode;
        // Modes other than 1001 that are not time limited take their life count from extraCount.
        // No mode, mode 1001 or a time-limited mode gets 3.
        if (currentMode != null && currentMode.modeId != 1001 && !currentMode.timeLimited) {
            lives = currentMode.extraCount;
        } else {
            lives = 3;
        }
    }

    public static void useLife() {
        lives -= 1;
    }

    public static void setSfxEnabled(boolean enabled) {
        // On maps to full volume 1 and off to 0, so toggling replaces any partial volume set
        // earlier.
        setSfxVolume(enabled ? 1 : 0);
    }

    public static void setMusicAndPlay(boolean enabled, boolean save, Runnable toDoAfter) {
        setMusicVolume(enabled ? 1 : 0, save, toDoAfter);
    }

    /**
     * Volume is clamped to 0..1 before use, and the clamped multiplier is what is saved.
     */
    public static void setMusicVolume(float volume, boolean save, Runnable toDoAfter) {
        musicMultiplier = GeometryUtil.clamp(0f, 1f, volume);
        if (musicMultiplier > 0f) {
            if (save) {
                if (musicEnabled == true) {
                    MusicManager.scheduleTrackSwitch();
                    if (toDoAfter != null) toDoAfter.run();
                }else {
                    GameContext.requestAudioFocusOnThread(new AudioFocusListener() {
                        @Override
                        public void onFocusResult(int status) {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    MusicManager.scheduleTrackSwitch();
                                    PlayerProgress.setMusicEnabled(true);

                                    if (toDoAfter != null) toDoAfter.run();

                                }
                            });

                        }
                    });
                }
            } else {
                MusicManager.scheduleTrackSwitch();
            }
        } else {
            MusicManager.resumeTrack();
        }

        // Both the on/off flag and the clamped multiplier are stored; volume 1.4 saves true and
        // 1.0.
        if (save) {
            PrefsStore.putString("storageMusic", "" + (musicMultiplier > 0));
            PrefsStore.putString("storageMusicMultiplier", musicMultiplier + "");
        }
    }

    public static void setSfxVolume(float volume) {
        // Clamping maps 1.5 to 1 and -0.2 to 0; at 0 every playing sound is stopped.
        sfxMultiplier = GeometryUtil.clamp(0f, 1f, volume);
        if (sfxMultiplier == 0) {
            SoundManager.stopAll();
        }
        PrefsStore.putString("storageSFX", "" + (volume > 0));
        PrefsStore.putString("storageSFXMultiplier", sfxMultiplier + "");
    }

    public static void setVibrationEnabled(boolean enabled) {
        vibrationEnabled = enabled;
        PrefsStore.putString("storageVibration", "" + enabled);
    }

    public static void loadSettings() {
        // The current field value is the default, so when no key is stored vibration keeps
        // whatever it held.
        vibrationEnabled = Boolean.parseBoolean(PrefsStore.getString("storageVibration", "" + vibrationEnabled));
    }

    public static void drawDebugInfo(PolygonSpriteBatch sb) {
        if (!DebugManager.topLevelDebug) {
            return;
        }
        ObjectList texts = new ObjectList();
        texts.add("Lives: " + getLives());
        texts.add("MG Drone: " + GadgetManager.getGadgetCountByName("machineGunDrone", null));
        texts.add("Heavy Drone: " + GadgetManager.getGadgetCountByName("heavyDrone", null));
        texts.add("ChaserF Drone: " + GadgetManager.getGadgetCountByName("chaserDrone", null));
        texts.add("Adrenaline: " + GadgetManager.getGadgetCountByName("adrenaline", null));
        texts.add("Airstrike: " + GadgetManager.getGadgetCountByName("airstrike", null));
        for (int i = 0; i < texts.size(); i++) {
            Bitmap.drawStringScaled(sb, (String) texts.get(i), GameManager.screenWidth * 0.6f,
                    GameManager.screenHeight * 0.2f + (i * 25), 1f);
        }
    }

    public static void refillEnergyBar() {
        // Adding maxStamina and letting addStamina clamp fills the bar: stamina 3 plus 10 gives
        // 13, clamped to 10. updateRecharge then runs on the full value.
        addStamina(maxStamina);
        StaminaTimer.updateRecharge();
    }

    public static String loadControllerPreference() {
        // The value is stored as a string that loadProgress parses, with 3 used when nothing is
        // stored.
        return PrefsStore.getString("controllerPreference", "3");
    }

    public static void saveControllerPreference() {
        PrefsStore.putString("controllerPreference", "" + controllerPreference);
    }

    public static void saveLegendaryCrates() {
        PrefsStore.putString("legendaryLootCrate", "" + legendaryCrates);
    }

    public static void saveRareCrates() {
        PrefsStore.putString("rareLootCrate", "" + rareCrates);
    }

    public static void saveCommonCrates() {
        PrefsStore.putString("commonLootCrate", "" + commonCrates);
    }

    public static void setProfileId(String profileId) {
        PlayerProgress.profileId = profileId;
    }

    public static void setLives(int i) {
        lives = i;
    }

    public static void addLives(int i) {
        lives += i;
    }

    public static void restoreProfileId(String profileId) {
        PlayerProgress.profileId = profileId;
    }

    /**
     * Its callers pass the stamina a level start or retry costs: that much is spent, and the
     * recharge deadline starts unless one already runs.
     */
    public static void onRankReached(int rank) {
        addStamina(-rank);
        if (!StaminaTimer.isRecharging()) StaminaTimer.updateRecharge();
    }

    public static void addEnergyDrinks(int qnt) {
        energyDrinks += qnt;
        PrefsStore.putString("storageEnergyDrink", "" + energyDrinks);
    }

    public static void addStamina(int qnt) {
        // Both gains and costs go through here; only the upper cap is applied before saving.
        stamina += qnt;
        if (stamina > maxStamina) {
            stamina = maxStamina;
        }
        PrefsStore.putString("storageStamina", "" + stamina);
    }

    public static void addXp(float xpToAdd) {
        // At the last rank, where rank + 1 is beyond the table, the xp is not added at all.
        int index = rank + 1;
        if (index > RankTable.getRankCount()) {
            return;
        }

        xp += xpToAdd;
        float expForNextRank = RankTable.getRankXp(index);

        // Each pass crosses one rank and carries the remainder. For example, rank 1 with 40 xp
        // plus 100 against a rank-2 threshold of 100 ends at rank 2 with 40 and queues 2,. The
        // loop repeats while the remainder still covers the next threshold.
        while (xp >= expForNextRank) {
            advanceRank();
            xp -= expForNextRank;
            rankRewardsPending += rank + ",";
            setRankRewardsPending(rankRewardsPending);
            PrefsStore.putString("rankRewardsPending", rankRewardsPending);

            // Reaching the last rank sets leftover xp to 0 and ends the loop, since there is no
            // next threshold to read.
            if (rank + 1 > RankTable.getRankCount()) {
                xp = 0;
                break;
            }
            expForNextRank = RankTable.getRankXp(rank + 1);
        }

        PrefsStore.putString("xp", xp + "");
    }

    public static void setRankRewardsPending(String rankRewardsPending) {
        PlayerProgress.rankRewardsPending = rankRewardsPending;
        PrefsStore.putString("rankRewardsPending", rankRewardsPending);
    }

    public static int getStamina() {
        return stamina;
    }

    public static int getEnergyDrinks() {
        return energyDrinks;
    }

    public static int getLives() {
        return lives;
    }

    public static void useEnergyDrinkOrRetry(InteractiveEntity interactiveEntity) {
        // With a drink in stock, one is spent and the bar refilled, and the game restarts only
        // when the canvas is screen 500 and the gameplay screen is 401. With none, a purchase
        // confirmation for the drink opens, tagged with the entity's name when an entity was
        // passed.
        int energyDrinks = PlayerProgress.getEnergyDrinks();
        if (energyDrinks > 0) {
            PlayerProgress.addEnergyDrinks(-1);
            PlayerProgress.refillEnergyBar();

            if (GameManager.currentCanvas != null && GameManager.currentCanvas.screenId == 500 && GameplayScreen.currentScreen.screenId == 401) {
                PauseScreen.restartGame();
            }

        } else {
            if (interactiveEntity == null) {
                PurchaseHelper.confirmPurchase(UpgradeStats.Pickups.energyDrinkKey, null);
            } else {
                PurchaseHelper.confirmPurchase(UpgradeStats.Pickups.energyDrinkKey, interactiveEntity.name);
            }
        }
    }

    public static int getMaxStamina() {
        return maxStamina;
    }

    public static void grantFirstRankReward() {
        // Rank 1's reward set is granted here only while the rank is 1; other ranks get theirs
        // through the pending queue.
        if (rank == 1) {
            grantRankRewards(rank + "");
        }
    }

    /**
     * Rewards as String of format rank1,rank2,rank3,...
     */
    public static void grantRankRewards(String rewardsToGive) {
        if (rewardsToGive == null || rewardsToGive.equals("")) {
            return;
        }
        // Each token must be a rank from 1 to the table's count, since RankTable reads rank - 1,
        // and a non-numeric token throws NumberFormatException. The queue is cleared only after
        // every rank is processed, so an exception part-way leaves it as it was.
        String[] ranks = GeometryUtil.split(rewardsToGive, ",");

        for (int i = 0; i < ranks.length; i++) {
            int rankToGive = Integer.parseInt(ranks[i]);
            KeyValueMap rankRewards = RankTable.getRankRewards(rankToGive);
            for (ObjectCursor it = rankRewards.keyIterator(); it.next(); ) {
                String entry = (String) it.current();
                grantReward(entry, (String) rankRewards.get(entry));
            }

            String[] unlocks = RankTable.getRankUnlocks(rankToGive);
            for (int k = 0; k < unlocks.length; k++) {
                PlayerProgress.unlockItem(unlocks[k]);
            }
        }
        setRankRewardsPending("");
    }

    public static void grantReward(String rewardName, String rewardCount) {
        // A count of exactly 1 for an item the shop has equips that item. Otherwise names are
        // matched case-insensitively by upper-casing both sides, and float counts are truncated to
        // int for gadgets and lives.
        float count = Float.parseFloat(rewardCount);
        DebugManager.logInfo("giveReward: " + rewardName + ", count: " + count);
        if (ShopManager.hasItem(rewardName) && count == 1) {
            ShopManager.equipItem(rewardName);
        } else {
            String rewardNameUppercase = rewardName.toUpperCase();
            String rewardHealthPack = "HealthPack".toUpperCase();
            String rewardPremiumCurrency = "PremiumCurrency".toUpperCase();
            String rewardRegularCurrency = "RegularCurrency".toUpperCase();
            String rewardAdrenaline = "Adrenaline".toUpperCase();
            String rewardAdrenalinePack = "AdrenalinePack".toUpperCase();
            String rewardAirstrike = "AirStrike".toUpperCase();
            String rewardMGDrone = "MachineGunDrone".toUpperCase();
            String rewardHeavyDrone = "HeavyDrone".toUpperCase();
            String rewardChaserDrone = "chaserDrone".toUpperCase();
            String rewardShortMGDrone = "mgDrone".toUpperCase();
            String rewardLives = "lives".toUpperCase();
            String rewardEnergyDrink = "EnergyDrink".toUpperCase();
            String rewardRefillEnergyBar = "RefillEnergyBar".toUpperCase();

            // Currency goes to Wallet with 0 for premium and 1 for regular; a name with no match
            // is only logged at level 4.
            if (rewardNameUppercase.equals(rewardHealthPack)) {

            } else if (rewardNameUppercase.equals(rewardPremiumCurrency)) {
                Wallet.addCurrency(count, 0);
            } else if (rewardNameUppercase.equals(rewardRegularCurrency)) {
                Wallet.addCurrency(count, 1);
            } else if (rewardNameUppercase.equals(rewardAdrenaline) || rewardNameUppercase.equals(rewardAdrenalinePack)) {
                GadgetManager.addAdrenaline((int) count, true, null);
            } else if (rewardNameUppercase.equals(rewardAirstrike)) {
                GadgetManager.addAirstrike((int) count, true, null);
            } else if (rewardNameUppercase.equals(rewardEnergyDrink)) {
                // Unlike the branches that cast the float, this one parses rewardCount with
                // Integer.parseInt, so it needs an integer string.
                addEnergyDrinks(Integer.parseInt(rewardCount));
            } else if (rewardNameUppercase.equals(rewardRefillEnergyBar)) {
                PlayerProgress.refillEnergyBar();
            } else if (rewardNameUppercase.equals(rewardChaserDrone)) {
                GadgetManager.addChaserDrone((int) count, true, null);
            } else if (rewardNameUppercase.equals(rewardHeavyDrone)) {
                GadgetManager.addHeavyDrone((int) count, true, null);
            } else if (rewardNameUppercase.equals(rewardLives)) {
                PlayerProgress.addLives((int) count);
            } else if (rewardNameUppercase.equals(rewardMGDrone) || rewardNameUppercase.equals(rewardShortMGDrone)) {
                GadgetManager.addMachineGunDrone((int) count, true, null);
            } else {
                DebugManager.log("REWARD NOT FOUND: " + rewardNameUppercase + ", " + count, (short) 4);
            }
        }
    }

    public static void redeemPromoCode(String codeValue) {
        // Branches are tested in order and the first match wins. The three social keys compare
        // case-insensitively, credit likeReward premium currency and store done under their key.
        // The currency and stamina keys match when contained anywhere in the code. Anything else
        // is equipped only if the shop has it, with a dialog for names containing Gold or Cash.
        if (codeValue.equalsIgnoreCase(UpgradeStats.SocialRewards.facebookLikeKey)) {
            Wallet.addCurrency(UpgradeStats.SocialRewards.likeReward, 0);
            PrefsStore.putString(UpgradeStats.SocialRewards.facebookLikeKey, "done");

        } else if (codeValue.equalsIgnoreCase("guntry")) {
            app.screens3.PauseScreen.captureResumeState();

        } else if (codeValue.equalsIgnoreCase(UpgradeStats.SocialRewards.twitterLikeKey)) {
            Wallet.addCurrency(UpgradeStats.SocialRewards.likeReward, 0);
            PrefsStore.putString(UpgradeStats.SocialRewards.twitterLikeKey, "done");

        } else if (codeValue.equalsIgnoreCase(UpgradeStats.SocialRewards.youtubeLikeKey)) {
            Wallet.addCurrency(UpgradeStats.SocialRewards.likeReward, 0);
            PrefsStore.putString(UpgradeStats.SocialRewards.youtubeLikeKey, "done");

        } else if (codeValue.contains(UpgradeStats.Economy.premiumCurrencyKey)) {
            Wallet.addCurrency(UpgradeStats.Economy.tier2, 0);
            PlatformService2.showMessageDialog("Thank You", "You received " + SpriteFont.separator + " " + UpgradeStats.Economy.tier2);

        } else if (codeValue.contains(UpgradeStats.Economy.staminaKey)) {
            PlayerProgress.addStamina(UpgradeStats.Economy.tier3);
            PlatformService2.showMessageDialog("Thank You", "You received # # #");

        } else {
            if (ShopManager.containsItem(codeValue)) {
                ShopManager.equipItem(codeValue);
                if (codeValue.contains("Gold")) {
                    PlatformService2.showMessageDialog("Thank You", "You received " + SpriteFont.separator + " " + UpgradeStats.Economy.tier2);
                } else if (codeValue.contains("Cash")) {
                    PlatformService2.showMessageDialog("Thank You", "You received  " + ShopManager.getItemText(0, codeValue));
                }
            }
        }
    }

    public static void unlockItem(String unlockableToUnlock) {
    }

    public static void removeRankReward(int index) {
        // Works from the stored queue, not the field, and rebuilds it without any token equal to
        // index; tokens 2, 3, 2 with index 2 give 3,.
        String[] splitted = GeometryUtil.split(PrefsStore.getString("rankRewardsPending", ""), ",");
        String toReturn = "";
        for (int i = 0; i < splitted.length; i++) {
            if (splitted[i].equals(index + "")) {
                continue;
            }
            toReturn += splitted[i] + ",";
        }

        setRankRewardsPending(toReturn);
    }

    public static int getRoundCounter() {
        return roundCounter;
    }

    public static void resetRoundCounter() {
        roundCounter = 0;
    }

    /**
     * Keeps the best wave of the mode just lost: BestWave_Mercenary for mode 1004,
     * BestWave_TimeTrial for 1009, BestWave for the others. Boss rush (1008) is left to
     * BossRushResultScreen, which writes BestWaveBossRush itself.
     */
    public static void onGameOver() {
        // No current mode counts as mode 0 and updates the general BestWave. A best is written
        // only when the round count beats it.
        int modeId = LevelManager.currentMode == null ? 0 : LevelManager.currentMode.modeId;
        if (modeId == 1008) return;
        if (modeId == 1004 && roundCounter > bestWaveMercenary) {
            bestWaveMercenary = roundCounter;
            PrefsStore.putString("BestWave_Mercenary", roundCounter + "");
        } else if (modeId == 1009 && roundCounter > bestWaveTimeTrial) {
            bestWaveTimeTrial = roundCounter;
            PrefsStore.putString("BestWave_TimeTrial", roundCounter + "");
        } else if (modeId != 1004 && modeId != 1009 && roundCounter > bestWave) {
            bestWave = roundCounter;
            PrefsStore.putString("BestWave", roundCounter + "");
        }
    }

    public static void resetProgress() {
        // Rank and xp are reset in memory only, while the pending queue is cleared in storage too;
        // lives go back to 3.
        Wallet.clearBalances();
        xp = 0;
        rank = 1;
        setRankRewardsPending("");
        lives = 3;
    }

    public static int getCommonCrates() {
        // In debug mode every crate getter reports 0, while the held counts stay as they are.
        if (GameController.isDebugMode) {
            return 0;
        }
        return commonCrates;
    }

    public static int getRareCrates() {
        if (GameController.isDebugMode) {
            return 0;
        }
        return rareCrates;
    }

    public static int getLegendaryCrates() {
        if (GameController.isDebugMode) {
            return 0;
        }
        return legendaryCrates;
    }

    public static void addCommonCrates(int commonCrates) {
        // Adding and removing crates save at once and apply no bounds, so removing more than is
        // held leaves a negative count.
        PlayerProgress.commonCrates += commonCrates;
        saveCommonCrates();
    }

    public static void removeCommonCrates(int commonCrates) {
        PlayerProgress.commonCrates -= commonCrates;
        saveCommonCrates();
    }

    public static void addRareCrates(int rareCrates) {
        PlayerProgress.rareCrates += rareCrates;
        saveRareCrates();
    }

    public static void removeRareCrates(int rareCrates) {
        PlayerProgress.rareCrates -= rareCrates;
        saveRareCrates();
    }

    public static void addLegendaryCrates(int legendaryCrates) {
        PlayerProgress.legendaryCrates += legendaryCrates;
        saveLegendaryCrates();
    }

    public static void removeLegendaryCrates(int legendaryCrates) {
        PlayerProgress.legendaryCrates -= legendaryCrates;
        saveLegendaryCrates();
    }

    public static void setFullscreenMode(boolean isFullscreen) {
        fullscreenMode = isFullscreen;
        if (fullscreenMode) {
            PlatformService2.enterFullScreen();
        } else {
            PlatformService2.exitFullScreen();
        }
        PrefsStore.putString("storageFullscreenMode", "" + fullscreenMode);
    }

    public static float getSfxVolume() {
        return sfxMultiplier;
    }

    public static float getMusicVolume() {
        return musicMultiplier;
    }
}
