/*
 * Static counters for a level run: coins, kills, pickups, powerups, attempts, a session timer and
 * a shot-accuracy tracker, plus helpers that send currency and booster events to analytics.
 * resetSession starts a fresh run with a new timer, zeroed counters and a fresh Experience.
 * resetStats clears per-level counters and drops the timer, so updateSession, pauseSession,
 * resumeSession and getSessionProgress need resetSession to have run since then. recordEnemyDeath
 * sorts each kill into a counter, and getScore combines stars, attempts and player health.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import app.analytics2.Analytics;
import app.booster.BoosterManager;
import app.common.ObjectList;
import app.common.PrefsStore;
import app.currency.SideMissionManager;
import app.common.KeyValueMap;
import app.game.EnemyEntity;
import app.game.Wallet;
import app.gun.HammerGun;
import app.screens2.ScreenLevelClear;
import app.screens3.GameplayScreen;

public abstract class GameStats {
   /**
    * Kept apart from coinsCollected: coinCount is saved under the "CoinsCollected" preference and
    * rises with each attempt, while addCoins adds only to coinsCollected.
    */
   static public int coinCount = 200;
    static public int coinsCollected;
    static public int enemiesKilled;
    static public int unmatchedCount;
    static public int powerupCount;
    static public int attempts = 0;
    static public FrameTimer levelSession;
    static public int pickupCount;
    public static AccuracyTracker accuracy = new AccuracyTracker();
    public static int mainKills, otherKills;
    public static float timeBonus;

    /**
     * Seconds a time-trial kill adds to the run.
     */
    public static void addTimeBonus(float seconds) {
        timeBonus += seconds;
    }

    public static void reportCoinsCollected() {
        setAttempts(0);
        // The value is stored as a string, so it must be parsed when read back.
        PrefsStore.putString("CoinsCollected", "" + GameStats.getCoinCount());
    }

    public static void incrementPowerups() {
        powerupCount++;
    }

    public static void updateSession(float delta){
        // The frame delta is taken off the timer, which resetSession creates with Float.MAX_VALUE
        // as its starting value.
        levelSession.subtract(delta);
    }


    public static void stopSession() {
        levelSession.start();
    }


    public static void setAttempts(int value) {
        GameStats.attempts = value;
        // A zero value also clears powerupCount, so resetting attempts clears both counters.
        if (value == 0) powerupCount = 0;
    }

    public static void setCoinCount(int value) {
        coinCount = value;
        PrefsStore.putString("CoinsCollected", "" + GameStats.getCoinCount());
    }

    public static void sendCurrencySink(String sinkSource, int count, String level_) {
        // Any failure in building or sending the event is caught and printed, so the caller goes
        // on.
        try {
            final KeyValueMap params = new KeyValueMap();
            params.put("place", sinkSource);
            params.put("level", level_);
            params.put("count", "" + count);
            params.put("currency", "Regular");
            Analytics.logEvent("currencySink", params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendCurrencySinkAsync(final String sinkSource, final int count, final String level_,final boolean purchasedOnPackFullfill_) {
        // Each call starts its own thread, so the event is built and sent off the caller's thread
        // from the captured final arguments.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final KeyValueMap params = new KeyValueMap();
                    params.put("place", sinkSource);
                    params.put("level", level_);
                    params.put("count", "" + count);
                    params.put("currency", "Regular");
                    // Unlike the other fields, this one is stored as a boolean rather than as a
                    // string.
                    params.put("purchasedOnPackFullfill", purchasedOnPackFullfill_);
                    Analytics.logEvent("currencySink", params, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public static void sendCurrencySource(String sinkSource, int count, String level_) {
        try {
            final KeyValueMap params = new KeyValueMap();
            params.put("place", sinkSource);
            params.put("count", "" + count);
            params.put("level", level_);
            params.put("currency", "Regular");
            Analytics.logEvent("currencySource", params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendFreeBoosterUsed(final String sinkSource,final String level_) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final KeyValueMap params = new KeyValueMap();
                    params.put("place", sinkSource);
                    params.put("level", level_);
                    // "free" takes the place of a numeric count for boosters used at no cost.
                    params.put("count", "free");
                    Analytics.logEvent("freeBoosterUsed", params, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public static void addCoins(int count) {
        coinsCollected += count;
    }

    public static int getEnemiesKilled() {
        return enemiesKilled;
    }

    public static int getAttempts() {
        return attempts;
    }

    public static int getSessionProgress() {
        return levelSession.getWholeSeconds();
    }

    public static float getUnmatchedCount() {
        return unmatchedCount;
    }


    public static int getPickupCount() {
        return pickupCount;
    }

    public static int getCoinCount() {
        return coinCount;
    }

    public static float getPowerupCount() {
        return powerupCount;
    }

    public static int getScore() {
        int stars = ScreenLevelClear.getStarsEarned();
        int attempts = GameStats.getAttempts();
        GameEntity player = GameplayScreen.gameWorld.getPlayer();
        float hp =player.currentHP;
        float maxHp = player.maxHP;
        // Health is put on a 0-10 scale: when maxHP is 10 the raw HP is used, otherwise
        // hp/maxHp*10 is truncated; for example, 30 of 50 gives 6, and with 3 stars and 2 attempts
        // the score is 3000+200+60000 = 63200.
        int hpP = (int)((maxHp != 10) ? (hp / maxHp) * 10 : hp);

        return stars * 1000 + attempts * 100 + hpP * 10000;
    }

    public static void resetStats() {
        coinsCollected = 0;
        mainKills = 0;
        otherKills = 0;
        // The timer is dropped here and rebuilt only in resetSession.
        levelSession = null;
        pickupCount = 0;
        accuracy = new AccuracyTracker();
    }

    public static void resetSession() {
        coinsCollected = 0;
        enemiesKilled = 0;
        unmatchedCount = 0;
        Experience.initialize();
        // A new timer replaces the old one, and then stopSession calls start on it.
        levelSession = new FrameTimer(Float.MAX_VALUE);
        stopSession();
        mainKills = otherKills = 0;
        accuracy.reset();
        pickupCount = 0;
        attempts = 0;
    }

    public static void recordEnemyDeath(AnimatedGameObject enemy, GameEntity killer) {
        // Experience sees every death, including those filtered out of the stats below.
        Experience.onEnemyKilled(enemy);


        // Enemies with no enemy data, or with countsTowardStats off, change no counter here.
        if(enemy.enemy==null || !enemy.enemy.countsTowardStats)return;

        // IDs outside both animation groups count as unmatched; the others count as kills, and in
        // mode 1008 each such kill also calls Wallet.addCurrency(2, 0).
        if(!AnimationNames.isInPrimaryGroup(enemy.ID) && !AnimationNames.isInSecondaryGroup(enemy.ID))unmatchedCount++;
        else {
            enemiesKilled++;
            if(LevelManager.currentMode!=null && LevelManager.currentMode.modeId == 1008)Wallet.addCurrency(2,0);
        }

        // Every counted death goes to exactly one of mainKills or otherKills.
        if (enemy.enemy.isMain) mainKills++;
        else otherKills++;
    }

    public static void incrementPickups() {
        pickupCount++;
    }

    public static void renderSession(PolygonSpriteBatch gg2D) {
        Experience.paint(gg2D);
    }

    public static void pauseSession() {
        levelSession.pause();
    }

    public static void resumeSession() {
        levelSession.resume();
    }

    public static void incrementAttempts() {
        attempts++;
        // Each attempt also raises coinCount by one, but does not save it.
        coinCount++;
    }

    public static void handleRetry() {

        // Experience is updated before any screen switch, so it runs on every call.
        Experience.update();

        // currentMode must be non-null here; with no screen showing, an unlocked side mission in a
        // time-limited mode, or an active booster tutorial in mode 1009, switches the screen and
        // returns without ticking the timer.
        if (LevelManager.currentMode.timeLimited && GameplayScreen.currentScreen == null) {
            if (SideMissionManager.isUnlocked()) {
                GameplayScreen.changeScreen(GameplayScreen.confirmScreen);
                return;
            }
        } else if (LevelManager.currentMode.modeId == 1009 && GameplayScreen.currentScreen == null) {
            if (BoosterManager.isTutorialActive()) {
                GameplayScreen.changeScreen(GameplayScreen.secondaryOverlay);
                return;
            }
        }

        if (levelSession != null) levelSession.tick();
    }

    public static class AccuracyTracker {
        public int shotsFired;
        public int shotsHit;

        /**
         * recordHit adds to shotsFired and recordShot adds to shotsHit; getAccuracy divides the
         * first by the second, and recordHit ignores its projectile type.
         */
        public void recordHit(int projectileType) {
            shotsFired++;
        }

        public void recordShot(int projectileType, EnemyEntity entityShooter) {
            // For type 4, a HammerGun is created for the shooter, and 6 is added only when its
            // bullet list is null or empty; every other type adds 1.
            if (projectileType == 4) {
                HammerGun temp = (HammerGun) HammerGun.create(entityShooter);

                ObjectList gunBullets = temp.bullets;
                if (gunBullets == null || gunBullets.size() == 0) {
                    shotsHit += 6;
                }
            } else {
                shotsHit++;
            }

        }


        public float getAccuracy() {
            // The ratio is a percentage rounded to two decimals: 7 and 8 give 70000/8 = 8750,
            // rounded and divided by 100, which is 87.5. When both counters are 0, 0/0 gives NaN
            // and 100 is returned; a zero divisor with a non-zero numerator gives Infinity, which
            // is returned as it is.
            float temp = Math.round(shotsFired * 10000f / shotsHit) / 100f;
            return !Float.isNaN(temp) ? temp : 100;

        }

        public void reset() {
            shotsFired = shotsHit = 0;
        }
    }
}
