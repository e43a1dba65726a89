/*
 * Abstract base for rapid-fire guns. It sets gunType 7 so that a later loadStats in the subclass
 * gives a spread of 0.04, guards dispose with its own isBusy flag, and keeps Gun's tick and
 * syncDamage behaviour.
 */
package app.gun;

public abstract class RapidGun extends Gun {
    public int burstCount = 1;
    public boolean isBusy = false;

    public RapidGun(int gunId, String gunKey, int damage, String particleName, String impactName, int level) {
        super(gunId, gunKey, damage, particleName, impactName, level);

        gunType = 7;
    }

    @Override
    public void dispose() {
        if (isBusy) {
            return;
        }
        isBusy = true;
        super.dispose();
        isBusy = false;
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

    }

    @Override
    public void onDetach(Gun gun) {

    }

    @Override
    public void syncDamage() {
        this.currentDamage = damage;
    }
}
