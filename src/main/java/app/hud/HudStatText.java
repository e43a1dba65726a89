/*
 * A text label whose content is chosen by a key taken from its map entry's "data" attribute. Each
 * refresh maps that key to one value and writes it as text. Sources include player progress, the
 * armory loadout, the shop, the wallet, gadget counts and the current level or mode. A few keys
 * also hide or show child entities. Refresh runs at construction, on every visible update and on
 * two GUI events, so the label tracks game state without other code pushing changes.
 */
package app.hud;

import animation.entity.TextLabelEntity;
import app.currency.RankUtils;
import app.game.GadgetManager;
import app.game.PlayerProgress;
import app.game.RankTable;
import app.game.Wallet;
import app.screens3.GameplayScreen;
import app.store.ShopManager;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.ArmoryLoadout;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelManager;

public class HudStatText extends TextLabelEntity {
    /**
     * The second piece of the "data" attribute split on ">"; for "x>saviorBestWave" it is
     * "saviorBestWave". It is null when the attribute is absent, and update then skips refreshing.
     */
    public String dataKey;

    public HudStatText(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        dataKey = entityMapInfo.attributes.get("data");
        if (dataKey != null) {
            dataKey = GeometryUtil.splitString(dataKey, ">")[1];
            refresh(dataKey);
        }
    }

    /**
     * Keys are tested in order, and the first matching branch wins. Most tests are exact matches,
     * but "noOfEnergyDrink" and "goldRank" match any key containing them. A key that matches
     * nothing leaves the text unchanged.
     */
    public void refresh(String dataKey) {
        if (dataKey.equals("currentSkin")) {
            setText(ShopManager.getItemIcon(PlayerProgress.getProfileId()));
        } else if (dataKey.equals("currentPrimaryGun"))
            setText(ArmoryLoadout.getPrimaryName(0));
        else if (dataKey.equals("currentPrimaryGun1"))
            setText(ArmoryLoadout.getPrimaryName(0));
        else if (dataKey.equals("currentPrimaryGun2"))
            setText(ArmoryLoadout.getPrimaryName(1));
        else if (dataKey.equals("saviorBestWave")) {
            // A best wave of 0 means no recorded run and shows ": ?". Otherwise the raw number is
            // shown, so a best wave of 12 gives ": 12".
            if (PlayerProgress.bestWave == 0) {
                setText(": " + "?");
            } else {
                setText(": " + PlayerProgress.bestWave);
            }
        } else if (dataKey.equals("saviorBestRank")) {
            if (PlayerProgress.bestWave == 0) {
                setText(": " + "?");
            } else {
                // Rank keys turn the same best wave into a tier and then a rank name, using the
                // same ": ?" placeholder for 0.
                setText(": " + RankUtils.rankName(RankUtils.levelTier(PlayerProgress.bestWave)));
            }
        } else if (dataKey.equals("timeattackBestWave")) {
            if (PlayerProgress.bestWaveTimeTrial == 0) {
                setText(": " + "?");
            } else {
                setText(": " + PlayerProgress.bestWaveTimeTrial);
            }
        } else if (dataKey.equals("timeattackBestRank")) {
            if (PlayerProgress.bestWaveTimeTrial == 0) {
                setText(": " + "?");
            } else {
                setText(": " + RankUtils.rankName(RankUtils.levelTier(PlayerProgress.bestWaveTimeTrial)));
            }
        } else if (dataKey.equals("bossRushBestWave")) {
            if (PlayerProgress.bestWaveBossRush == 0) {
                setText(": " + "?");
            } else {
                setText(": " + PlayerProgress.bestWaveBossRush);
            }
        } else if (dataKey.equals("bossRushBestRank")) {
            if (PlayerProgress.bestWaveBossRush == 0) {
                setText(": " + "?");
            } else {
                setText(": " + RankUtils.rankName(RankUtils.levelTier(PlayerProgress.bestWaveBossRush)));
            }
        } else if (dataKey.equals("mercenaryBestWave")) {
            if (PlayerProgress.bestWaveMercenary == 0) {
                setText(": " + "?");
            } else {
                setText(": " + PlayerProgress.bestWaveMercenary);
            }
        } else if (dataKey.equals("timeTrialBestWave")) {
            if (PlayerProgress.bestWaveTimeTrial == 0) {
                setText(": " + "?");
            } else {
                setText(": " + PlayerProgress.bestWaveTimeTrial);
            }
        } else if (dataKey.equals("mercenaryBestRank")) {
            if (PlayerProgress.bestWaveMercenary == 0) {
                setText(": " + "?");
            } else {
                setText(": " + RankUtils.rankName(RankUtils.levelTier(PlayerProgress.bestWaveMercenary)));
            }
        } else if (dataKey.equals("timeTrialBestRank")) {
            if (PlayerProgress.bestWaveTimeTrial == 0) {
                setText(": " + "?");
            } else {
                setText(": " + RankUtils.rankName(RankUtils.levelTier(PlayerProgress.bestWaveTimeTrial)));
            }
        } else if (dataKey.equals("currentMelee"))
            setText(ShopManager.getItemIcon(ArmoryLoadout.getMeleeGun()));
        else if (dataKey.equals("currentPrimaryGun1"))
            setText(ArmoryLoadout.getPrimaryName(0));
        else if (dataKey.equals("currentPrimaryGun2"))
            setText(ArmoryLoadout.getPrimaryName(1));
        else if (dataKey.equals("currentPistol"))
            setText(ArmoryLoadout.getPistolName(0));
        else if (dataKey.equals("currentMeleePower"))
            setText(ShopManager.getItemCounter(ArmoryLoadout.getMeleeGun()) + "");
        else if (dataKey.equals("currentPrimaryGun1Power"))
            if (ArmoryLoadout.getPrimaryAt(0) == null) setText("");
            else
                setText(ShopManager.getItemCounter(ArmoryLoadout.getPrimaryAt(0).gunName) + "");
        else if (dataKey.equals("currentPrimaryGun2Power")) {
            // With no second primary weapon the power text is blanked and the first child is
            // hidden. Filling the slot shows the child again. Without children only the text
            // changes.
            if (ArmoryLoadout.getPrimaryAt(1) == null) {
                setText("");
                if (childrenList != null) {
                    ((GameEntity) childrenList.get(0)).hide = true;
                }
            } else {
                setText(ShopManager.getItemCounter(ArmoryLoadout.getPrimaryAt(1).gunName) + "");
                if (childrenList != null) {
                    ((GameEntity) childrenList.get(0)).hide = false;
                }
            }
        } else if (dataKey.equals("currentPistolPower"))
            if (ArmoryLoadout.getPistolAt(0) == null) setText("");
            else
                setText(ShopManager.getItemCounter(ArmoryLoadout.getPistolAt(0).gunName) + "");
        else if (dataKey.equals("currentRank"))
            setText(PlayerProgress.rank + "");
        else if (dataKey.contains("noOfEnergyDrink")) {
            // "Buy" appears only when no drinks remain and stamina is below its maximum. With 0
            // drinks and full stamina the label reads "x0".
            if (PlayerProgress.getEnergyDrinks() == 0 && PlayerProgress.stamina != PlayerProgress.maxStamina) {
                setText("Buy");
            } else {
                setText("x" + PlayerProgress.getEnergyDrinks());
            }
        } else if (dataKey.equals("RC"))
            setText(GeometryUtil.formatCount((int) Wallet.getBalance(1)));
        else if (dataKey.equals("PC"))
            setText(GeometryUtil.formatCount((int) Wallet.getBalance(0)));
        else if (dataKey.equals("airstrikeCount")) {
            // In mode 1001 the count is shown against the shop value, for example "2/3"; other
            // modes show the count alone. Both branches read the player from the gameplay world.
            if (1001 == LevelManager.currentMode.modeId) {
                setText(GadgetManager.getGadgetCountByName("airstrike", GameplayScreen.gameWorld.getPlayer()) + "/" + ShopManager.getItemValue("airstrike"));
            } else {
                setText("" + GadgetManager.getGadgetCountByName("airstrike", GameplayScreen.gameWorld.getPlayer()));
            }
        } else if (dataKey.equals("adrenalineCount")) {
            if (1001 == LevelManager.currentMode.modeId) {
                setText(GadgetManager.getGadgetCountByName("adrenaline", GameplayScreen.gameWorld.getPlayer()) + "/" + ShopManager.getItemValue("adrenaline"));
            } else {
                setText("" + GadgetManager.getGadgetCountByName("adrenaline", GameplayScreen.gameWorld.getPlayer()));
            }
        } else if (dataKey.equals("gameMode")) {
            setText(LevelManager.currentMode.modeName);
        } else if (dataKey.equals("lifes")) {
            setText("x" + PlayerProgress.getLives());
        } else if (dataKey.equals("currentRankName")) {
            setText(RankTable.getRankName(PlayerProgress.rank));
        } else if (dataKey.equals("currentLevel")) {
            // The text is blank when there is no mode, no canvas, or the canvas screen is 508.
            // Mode 1001 shows "MISSION" plus the mission number. Any other mode shows its name in
            // upper case. In mode 1001 with no current level, the previous text is kept.
            if (LevelManager.currentMode == null || GameManager.currentCanvas == null || GameManager.currentCanvas.screenId == 508) {
                setText("");
            } else {
                if (LevelManager.currentMode.modeId == 1001) {
                    if (LevelManager.getCurrentLevel() != null) {
                        setText("MISSION " + LevelManager.getCurrentLevel().getMission());
                    }

                } else setText(LevelManager.currentMode.modeName.toUpperCase());
            }
        } else if (dataKey.contains("goldRank")) {
            // The label starts visible and hides only when there is no current level. That hidden
            // state is then copied to every child.
            hide = false;
            if (LevelManager.getCurrentLevel() == null) {
                hide = true;
            } else {
                // Longer keys are tested first because "goldRankS" is contained in "goldRankSP"
                // and "goldRankA" in "goldRankAP". Swapping the order would send the plus keys to
                // the wrong gold entry. Mapping: SP reads index 0, S index 1, AP index 2, A index
                // 3.
                if (dataKey.contains("goldRankSP")) {
                    setText(LevelManager.getCurrentLevel().levelGold[0] + " " + SpriteFont.separator);
                } else if (dataKey.contains("goldRankS")) {
                    setText(LevelManager.getCurrentLevel().levelGold[1] + " " + SpriteFont.separator);
                } else if (dataKey.contains("goldRankAP")) {
                    setText(LevelManager.getCurrentLevel().levelGold[2] + " " + SpriteFont.separator);
                } else if (dataKey.contains("goldRankA")) {
                    setText(LevelManager.getCurrentLevel().levelGold[3] + " " + SpriteFont.separator);
                }
            }

            if (childrenList != null) {
                for (int i = 0; i < childrenList.size(); i++) {
                    ((GameEntity) childrenList.get(i)).hide = hide;
                }
            }
        }
    }

    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        // A nested call during teardown returns at once; the flag is cleared afterwards.
        if (deallocating) return;
        deallocating = true;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void onGUIExternalEvent(int eventType) {
        super.onGUIExternalEvent(eventType);
        // Events 8000 and 8001 force an immediate refresh between frames.
        if (eventType == 8001 || eventType == 8000) {
            refresh(dataKey);
        }
    }

    @Override
    public void update() {
        if (hideUpdateAndPaint) return;
        // The base update runs first and the refresh follows on every visible frame.
        super.update();
        if (dataKey != null) refresh(dataKey);
    }
}
