/*
 * Hammer gun that records every hammer it spawns in bullets so it can tear them down. onDetach and
 * syncDamage destroy the listed hammers, onRemove also empties the list, and dispose drops the
 * list, which onAttach rebuilds. Shots come from HammerBullet's pool with the shared effectData,
 * and each hammer is flagged as player-owned before it is listed.
 */
package app.gun;

import app.bullets.HammerBullet;
import app.common.ObjectList;
import app.game.EnemyEntity;
import game.collision.BaseBullet;
import com.taltavik.gamemanager.Color8;
import com.taltavik.newgameproject.ListenerRegistry;
import com.taltavik.newgameproject.SoundManager;

public class HammerGun extends Gun {
    public ObjectList bullets;
    public boolean isBusy = false;

    public HammerGun(int gunId, String gunKey, int damage, String particleName, String impactName) {
        super(gunId, gunKey, damage, particleName, impactName, LEVEL_ONE);

        // Set before loadStats so that getSpread yields 0.2 for type 3.
        gunType = 3;
        bullets = new ObjectList();

        loadStats("hammerGun");

        // Registers this gun's clips plus the plasma pair, under the same ids and paths that
        // PlasmaGun and NuclearBlaster use.
        SoundManager.loadSound(221, "audio/player/guns/alienGuns/hammerGun.ogg");
        SoundManager.loadSound(202, "audio/player/guns/alienGuns/plasmaGun.ogg");
        SoundManager.loadSound(2211, "audio/player/guns/alienGuns/hammerGun_CR.ogg");
        SoundManager.loadSound(2021, "audio/player/guns/alienGuns/plasmaGun_CR.ogg");

        primaryColor = new Color8(255, 0, 0, 255);
        secondaryColor = new Color8(255, 155, 0, 255);
    }

    public static Gun create(EnemyEntity owner) {
        return ListenerRegistry.getEntry(owner, 4);
    }

    public static void clearConfig() {

    }

    public static void resetStatics() {

    }

    @Override
    public boolean shoot(EnemyEntity owner) {
        HammerBullet hammer = (HammerBullet) BaseBullet.spawn(HammerBullet.pool, HammerBullet.class, effectData);
        // With no hammer from the pool, nothing is listed and Gun.fire spends no ammo.
        if (hammer == null) return false;
        // the player's hammer leaves the list when it ends, and the level when it leaves the screen
        hammer.playerOwned = true;
        bullets.add(hammer);
        return true;
    }

    @Override
    public void dispose() {
        if (isBusy) {
            return;
        }
        isBusy = true;
        super.dispose();
        // The list goes after the base dispose. clearBullets and onRemove then return early on
        // null, and onAttach builds a fresh list.
        bullets = null;
        isBusy = false;
    }

    @Override
    public void onRemove() {
        if (bullets == null) {
            return;
        }
        // Destroys each listed hammer, skipping null slots, then empties the list. The loop bound
        // is the size read before the loop.
        int size = bullets.size();
        for (int i = 0; i < size; i++) {
            if (bullets.size() > 0) {
                if (bullets.get(i) != null) {
                    ((HammerBullet) bullets.get(i)).setRemove(true);
                    ((HammerBullet) bullets.get(i)).destroyBullet();
                }
            }
        }
        bullets.clear();
    }

    @Override
    public void tick() {
        if (isReady) {
            return;
        }

        syncDamage();
    }

    @Override
    public void onAttach(Gun gun) {
        // Rebuilds the list that dispose dropped, so shoot can add to it again.
        if (bullets == null) {
            bullets = new ObjectList();
        }
    }

    @Override
    public void onDetach(Gun gun) {
        // Unlike onRemove, this destroys the hammers but leaves them listed.
        clearBullets();
    }

    @Override
    public void syncDamage() {
        this.currentDamage = damage;
        // Besides refilling ammo, this destroys every listed hammer and empties the list.
        if (bullets != null) {
            clearBullets();
            bullets.clear();
        }
    }

    public final void clearBullets() {
        if (bullets == null) {
            return;
        }
        for (int i = 0; i < bullets.size(); i++) {
            if (bullets.size() > 0) {
                if (bullets.get(i) != null) {
                    ((HammerBullet) bullets.get(i)).setRemove(true);
                    ((HammerBullet) bullets.get(i)).destroyBullet();
                }
            }
        }
    }
}
