package com.taltavik.newgameproject.player;

import static org.junit.Assert.assertEquals;

import app.bullets.PlayerBullet;
import com.badlogic.gdx.graphics.Color;
import com.taltavik.gamemanager.BoneBoundEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.newgameproject.player.rides.PlayerTank;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** A ride tells a bullet that hits it that it was stopped there (event 12). */
@RunWith(RobolectricTestRunner.class)
public class RideBulletTest {

    @Test
    public void bulletHittingTankIsStoppedThere() {
        GameStart.begin();
        Play.gameplay();
        Play.level();
        PlayerTank tank = Play.bare(PlayerTank.class);
        tank.mode = PlayerTank.Mode.STAND;
        tank.currentHP = tank.maxHP = 10;
        tank.damageTakenMultiplier = 1;
        tank.tintColor = new Color(Color.WHITE);
        tank.animation = new BoneBoundEntity(tank, Play.skeleton(new String[0], "hurt"));
        List<Integer> events = new ArrayList<>();
        PlayerBullet bullet = new PlayerBullet() {
            @Override
            public void onExternalEvent(int event, GameEntity sender) {
                if (sender == tank) events.add(event);
            }
        };
        bullet.damage = 1;
        bullet.onCollision(tank);
        assertEquals(Arrays.asList(12, 11), events);
        assertEquals(9, tank.currentHP, 0);
    }
}
