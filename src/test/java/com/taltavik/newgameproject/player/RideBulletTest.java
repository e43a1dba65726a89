package com.taltavik.newgameproject.player;

import static org.junit.Assert.assertEquals;

import app.booster.BoosterManager;
import app.bullets.PlayerBullet;
import com.taltavik.platform.Bitmap;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.EntitySpawner;
import com.taltavik.newgameproject.player.rides.PlayerTank;
import game.collision.TrailSettings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** A ride tells a bullet that hits it that it was stopped there (event 12), and once it stands, that it hurt it (11). */
@RunWith(RobolectricTestRunner.class)
public class RideBulletTest {

    /** The events a fresh player bullet hears from the tank it hits. */
    static List<Integer> hit(PlayerTank tank) {
        List<Integer> events = new ArrayList<>();
        PlayerBullet bullet = new PlayerBullet() {
            @Override
            public void onExternalEvent(int event, GameEntity sender) {
                if (sender == tank) events.add(event);
            }
        };
        bullet.damage = 1;
        bullet.onCollision(tank);
        return events;
    }

    @Test
    public void bulletHittingTankIsStoppedThere() {
        GameStart.begin();
        Play.gameplay();
        LevelManager level = Play.level();
        Bitmap.setup();
        BoosterManager.init();
        // as the ride switcher builds it when the player boards a map's tank
        EntityMapInfo info = new EntityMapInfo();
        info.init();
        PlayerTank tank = new PlayerTank(21, 1, new TrailSettings(), info);
        EntitySpawner.addEntityAndObject(level, tank, "tank");
        app.screens3.GameplayScreen.gameWorld.addPlayer(tank, 0);
        float hp = tank.currentHP;
        assertEquals(Arrays.asList(12, 12), hit(tank));
        assertEquals(hp, tank.currentHP, 0);
        for (int i = 0; i < 60 && tank.mode != PlayerTank.Mode.STAND; i++) level.updateAll();
        assertEquals(Arrays.asList(12, 11), hit(tank));
        assertEquals(hp - 1, tank.currentHP, 0);
    }
}
