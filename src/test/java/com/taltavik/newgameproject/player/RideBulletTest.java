package com.taltavik.newgameproject.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.bullets.PlayerBullet;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.newgameproject.player.rides.PlayerTank;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** A standing ride tells a bullet that hits it that it hurt it (event 11); while hurt, only that it was stopped there (12). */
@RunWith(RobolectricTestRunner.class)
public class RideBulletTest {
    GameStart game;

    @After
    public void stop() {
        game.stop();
    }

    /** The events a fresh player bullet hears from the tank it hits. */
    static List<Integer> hit(PlayerTank tank) {
        List<Integer> events = new ArrayList<>();
        PlayerBullet bullet = new PlayerBullet() {
            @Override
            public void onExternalEvent(int event, GameEntity sender) {
                // Only events from this tank are kept, so the asserted order is the tank's own.
                if (sender == tank) events.add(event);
            }
        };
        // With a damage of 1, a hit that hurts lowers currentHP by exactly one.
        bullet.damage = 1;
        bullet.onCollision(tank);
        return events;
    }

    @Test
    public void bulletHittingTankIsStoppedThere() throws Exception {
        game = GameStart.launch(0);
        Play.levelOne(game);
        // boarded as the ride switcher builds it when the player touches a map's rideable enemy
        PlayerTank tank = (PlayerTank) RideBuildTest.board(game, "21");
        assertTrue(game.framesUntil(() -> tank.mode == PlayerTank.Mode.STAND, 60));
        float hp = tank.currentHP;
        assertEquals(Arrays.asList(12, 11), hit(tank));
        assertEquals(hp - 1, tank.currentHP, 0);
        // The tank is still hurt from the first hit, so both events are stops (12) and currentHP
        // does not fall again.
        assertEquals(Arrays.asList(12, 12), hit(tank));
        assertEquals(hp - 1, tank.currentHP, 0);
    }
}
