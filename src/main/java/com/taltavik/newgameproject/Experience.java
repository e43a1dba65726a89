/*
 * Keeps static, session-wide XP and streak state for enemy kills. initialize must run first,
 * because onEnemyKilled and update use its timers; after reset nulls them, update's catch only
 * logs. Kills of ownerless enemies on screen 500 add streak-weighted XP to a pending amount and
 * restart gainTimer, and every fifth kill raises the multiplier up to 5. When gainTimer's tick
 * returns true, update pays out the pending amount and resets the streak. It then starts
 * extraTimer, whose expiry clears lastGainedXp.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import app.debug.DebugManager;
import app.game.PlayerProgress;
import app.game.Wallet;
import app.store.SkillRegistry;

public abstract class Experience {

    public static float xpScale;
    public static float xpBonus;
    public static int totalXp;

    public static FrameTimer gainTimer;
    public static FrameTimer extraTimer;

    public static float pendingXp;
    public static float lastXpGain;

    public static int streakMultiplier;
    public static int killsSinceStreak;

    public static float lastGainedXp;

    public static float accumulatedXp;
    public static int maxStreakMultiplier;

    public static void onLevelLoaded() {
    }

    /**
     * Leaves streakMultiplier at 0, unlike initialize, which starts it at 1.
     */
    public static void reset() {
        gainTimer = null;
        extraTimer = null;

        pendingXp = 0;
        lastXpGain = 0;

        streakMultiplier = 0;
        killsSinceStreak = 0;

        accumulatedXp = 0;
        maxStreakMultiplier = 0;
        totalXp = 0;
    }

    /**
     * Example: xpScale 2, base 10 and cashMultiplier 1 give 20, or 40 with doubleCashSkill active.
     * With a multiplier of 3 the result is 60 and the skill is ignored.
     */
    public static float computeXp(float baseXp) {
        int cashMultiplier = PlayerProgress.cashMultiplier;
        // This local shadows the static totalXp field.
        float totalXp = (xpScale * baseXp * cashMultiplier);
        if (cashMultiplier == 1) {
            if (SkillRegistry.doubleCashSkill.isActive()) {
                return totalXp * 2;
            }
        }
        return totalXp;
    }

    public static float getAccumulatedXp() {
        return accumulatedXp;
    }

    public static void initialize() {
        gainTimer = new FrameTimer(5f);
        extraTimer = new FrameTimer(5f);

        pendingXp = 0;
        lastXpGain = 0;

        streakMultiplier = 1;
        killsSinceStreak = 0;

        accumulatedXp = 0;
        totalXp = 0;
        maxStreakMultiplier = 1;
    }

    public static void onEnemyKilled(AnimatedGameObject enemy) {
        if (GameManager.currentCanvas.screenId != 500) return;
        // Kills of enemies that have an owner are not counted.
        if (enemy.isEnemy && enemy.enemy.owner == null) {
            gainTimer.start();
            killsSinceStreak++;

            // Example: streak 2, maxHP 50, xpMultiplier 1 and bonus 1 add 100.
            pendingXp += streakMultiplier
                    * enemy.maxHP
                    * enemy.xpMultiplier
                    * xpBonus;

            totalXp += (enemy.maxHP * streakMultiplier * enemy.xpMultiplier * xpBonus);
            // Tracks the running pending total, not this kill's share.
            lastXpGain = pendingXp;

            // Example: the 5th kill raises the multiplier from 1 to 2 and the 10th to 3; it stops
            // at 5 from the 20th kill.
            if (killsSinceStreak % 5 == 0) {
                streakMultiplier++;
                if (streakMultiplier > 5) streakMultiplier = 5;
                if (streakMultiplier > maxStreakMultiplier) maxStreakMultiplier = streakMultiplier;
            }
        }
    }

    public static void paint(PolygonSpriteBatch polyBatch) {
    }

    public static void setScale(float _scale) {
        xpScale = _scale;
    }

    public static void setBonus(float _bonus) {
        xpBonus = _bonus;
    }

    public static void update() {
        try {
            if (gainTimer.tick()) {
                lastGainedXp = pendingXp;
                DebugManager.logInfo("Got XP " + lastGainedXp);
                PlayerProgress.addXp(lastGainedXp);

                // lastXpGain equals pendingXp here, so the same amount is scaled for both
                // accumulatedXp and the wallet.
                accumulatedXp += computeXp(lastXpGain);
                Wallet.addCurrency(computeXp(lastXpGain), 1);
                gainTimer.stop();
                streakMultiplier = 1;
                killsSinceStreak = 0;

                pendingXp = 0;
                lastXpGain = 0;

                extraTimer.start();
            }

            if (extraTimer.tick()) {
                extraTimer.stop();
                lastGainedXp = 0;
            }
        } catch (Exception e) {
            DebugManager.logInfo("Extra update after deallocation...");
        }
    }
}
