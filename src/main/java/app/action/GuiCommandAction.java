/*
 * Runs one GUI command by sending its string to a store, settings, social, screen or level
 * operation. perform walks a single if/else chain. Some tests need an exact match and others only
 * need the key to appear somewhere in command, so the first test that matches wins. Order
 * therefore decides the branch for a string that holds several keys. Many branches use shared
 * static managers, named entities from LevelManager, or the current canvas cast to GameScreen. A
 * command that matches no test does nothing.
 */
package app.action;

import app.currency.GameScreen;
import app.currency.ItemAssets;
import app.currency.SideMissionManager;
import app.common.DeferredList;
import app.common.KeyValueMap;
import app.common.PlatformService2;
import app.debug.DebugManager;
import app.entities.ActionSwitch;
import app.entities.ForceImageButton;
import app.entities.InteractiveEntity;
import app.game.PlayerProgress;
import app.gauge.StatBoostGauge;
import levelselect.LevelSelectScreen;
import app.scene.MainScreen;
import app.scene.MenuScreen;
import app.screens.ArmoryTutorialScreen;
import app.screens3.GameplayScreen;
import app.screens3.PauseScreen;
import shop.UpgradeButton;
import app.social.SocialLinks;
import app.store.PackManager;
import app.store.PurchaseHelper;
import app.store.ShopManager;
import app.store.UpgradeStats;
import animation.entity.ParallaxScrollPlatform;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.ArmoryLoadout;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.Level;

public class GuiCommandAction extends Action2{
     /**
      * data is read only by the two control-mapping tests near the end, and only after every
      * command test before them has failed.
      */
     public String data;
     /**
      * Selects the branch; some commands carry a parameter after a pipe, as in "gameMode|name" or
      * "setSlot|3".
      */
     public String command;
     public boolean flag=false;
    public GuiCommandAction(String data,String command)
    {
        this.data=data;
        this.command=command;
    }

    @Override
    public void perform(LevelManager levelManager, InteractiveEntity entity) {
        // equals is called on command directly, so a null command throws before any branch runs.
        if(command.equals("startGame"))
        {
            com.taltavik.newgameproject.LevelManager.startGame();
        }else if(command.equals("soundOff"))
            {
               PlayerProgress.setSfxEnabled(false);
            } else if(command.equals("hideGUISidePacks")){
            PackManager.setSpritesHidden(true);
        }else if(command.equals("unHideGUISidePacks")){
            PackManager.setSpritesHidden(false);
        }
             else if(command.equals("soundOn"))
            {
                PlayerProgress.setSfxEnabled(true);
                GameController. showSaveMeAd();
            }else if(command.equals("changeToCrateView")){
            // The selected id is checked against four ShopManager collections in order, and the
            // first one that holds it picks the view. An owned id beats a pending refund, a null
            // id returns at once, and an id found in none of them leaves the view as it is.
            String crateType =  ItemAssets.getSelectedItemId();
            if(crateType == null)return;
             if(ShopManager.ownedItems.contains(crateType)){
                GameController.resetGameView(528);
             }else if(ShopManager.pendingRefunds.contains(crateType)){
                GameController.resetGameView(527);
             }else if (ShopManager.lastPurchases.contains(crateType)){
                GameController.resetGameView(529);
            }else if(ShopManager.restoredIds.contains(crateType)){
                GameController.resetGameView(528);

            }
        }else if(command.equalsIgnoreCase("insufficientCurrency")){
            // The cost comes from the entity's action data, level index and extra value, and is
            // narrowed to int for the dialog; this test ignores case.
            long cost= (long) ShopManager.getItemCost(entity.actionData,entity.levelIndex,entity.extraValue);
            PurchaseHelper.showInsufficientFunds(entity.extraValue,entity.name, (int) cost);
        }
        else if(command.contains("scrollParentLeft")){
            // Scrolling happens only when the canvas is a GameScreen, otherwise nothing happens;
            // left moves the target by -5 and right by 5.
            if(GameManager.currentCanvas!=null && GameManager.currentCanvas instanceof GameScreen){
                    GameScreen gameScreen = (GameScreen)GameManager.currentCanvas;
                    gameScreen.levelMap.scrollParent.adjustTarget(-5.0f,false);
             }
        }
        else if(command.contains("scrollParentRight")){
            if(GameManager.currentCanvas!=null && GameManager.currentCanvas instanceof GameScreen){
                GameScreen gameScreen = (GameScreen)GameManager.currentCanvas;
                gameScreen.levelMap.scrollParent.adjustTarget(5.0f,false);
            }
        }
        else if(command.contains("setLeftItem")){
            if(GameManager.currentCanvas!=null && GameManager.currentCanvas instanceof GameScreen){
                GameScreen gameScreen = (GameScreen)GameManager.currentCanvas;
                // Moves the scroll parent's selection back one item; setRightItem moves it forward
                // one.
                gameScreen.levelMap.scrollParent.selectPrevious();
            }
        }else if(command.contains("setRightItem")){
            if(GameManager.currentCanvas!=null && GameManager.currentCanvas instanceof GameScreen){
                GameScreen gameScreen = (GameScreen)GameManager.currentCanvas;
                gameScreen.levelMap.scrollParent.selectNext();
            }
        }else if(command.contains("setGUIPlayerState")){
            // The player shown in the GUI goes back to its idle state.
            GameplayScreen.gameWorld.refresh();
        }
        else if(command.contains("activateSwitchForGunPrev")) {
            PackManager.setSpritesHidden(true);
            ArmoryTutorialScreen.runTutorialAction();
        }else if(command.equals("changeRifleButtonActions")) {
            // These named buttons must exist with these exact types, or the casts or calls throw.
            ActionSwitch s1 = (ActionSwitch)LevelManager.namedEntities.get("s_GUI_Button.002");
            ActionSwitch s3 =  (ActionSwitch)LevelManager.namedEntities.get("s_GUI_Button.016");
            ActionSwitch s2 =  (ActionSwitch)LevelManager.namedEntities.get("s_GUI_Button.003");
            ActionSwitch s4 =  (ActionSwitch)LevelManager.namedEntities.get("s_GUI_Button.004");
            ForceImageButton forceImageButton = (ForceImageButton) LevelManager.namedEntities.get("s_GUI_Button.001");
            // The .001 button is unlocked before the four switches check their conditions again.
            forceImageButton.isLocked=false;
            s1.refreshConditions();
            s3.refreshConditions();
            s2.refreshConditions();
            s4.refreshConditions();
            // While the second primary slot item is visible, any gun in primary slot 1 is taken
            // out of the loadout by its name.
            if(ShopManager.isItemVisible("secondPrimaryGunSlot")) {
                if (ArmoryLoadout.getPrimaryAt(1)!= null) {
                    ArmoryLoadout.removeGun(ArmoryLoadout.getPrimaryAt(1).gunName);
                }
            }
        }
        else if(command.equals("musicOff"))
        {
            PlayerProgress.setMusicAndPlay(false, true,null);;
        }
        else if(command.equals("musicOn"))
            {
            PlayerProgress.setMusicAndPlay(true, true,null);
        }else if(command.equals("vibrationOff"))
        {
            PlayerProgress.setVibrationEnabled(false);

        }
        else if(command.equals("vibrationOn"))
        {
            PlayerProgress.setVibrationEnabled(true);
        }
        else if(command.equals("facebook"))
        {
            SocialLinks.openFacebookPage();
        }
        else if(command.equals("facebookWithReward"))
        {
            // The reward key is stored as the menu's pending cinematic before the external page
            // opens; the other two social reward branches do the same with their own keys.
            MenuScreen.pendingCinematic = UpgradeStats.SocialRewards.facebookLikeKey;
            SocialLinks.openFacebookPage();
        }

        else if(command.equals("twitter"))
        {
            SocialLinks.openTwitterPage();
        }
        else if(command.equals("twitterWithReward"))
        {
            MenuScreen.pendingCinematic =UpgradeStats.SocialRewards.twitterLikeKey;
            SocialLinks.openTwitterPage();
        }
        else if(command.equals("youtubeWithReward"))
            {
                MenuScreen.pendingCinematic =UpgradeStats.SocialRewards.youtubeLikeKey;
                PlatformService2.openUrl("https://www.youtube.com/user/sample-channel");
            }
        else if(command.equals("feedback"))
        {

            PlatformService2.notifyGameReady();
        }
        else if(command.equals("googleplus"))
        {
            // no action
        }
        else if(command.equals("GPGSConnect"))
        {
            DebugManager.logInfo("Sign In pressed");


        }
        else if(command.equals("GPGSDisconnect"))
        {
            // no action
        }
        else if(command.equals("calNextUpdateGuiBar"))
        {
            // Valid only when the entity is an UpgradeButton; its level index picks the gauge
            // level to highlight for the selected item.
            UpgradeButton upgradeButton = (UpgradeButton)entity;
            int index =upgradeButton.levelIndex;

            StatBoostGauge.highlightByLevel(ItemAssets.getSelectedItemId(),index);
        } else if(command.contains("playEndAnim")){
            // This branch and the two after it cast the canvas without a check, so they need a
            // GameScreen to be showing.
            GameScreen gameScreen= (GameScreen) GameManager.currentCanvas;
            gameScreen.levelMap.playEndAnimation();
        }
        else if(command.contains("hideBackPanel")){
            GameScreen gameScreen= (GameScreen) GameManager.currentCanvas;
            gameScreen.levelMap.hideBackPanel();
            // Hiding the back panel also resets the selected item index to 0.
            ItemAssets.setSelectedIndex(0);
        }else if(command.contains("showAllBackPanel")){
            GameScreen gameScreen= (GameScreen) GameManager.currentCanvas;
            gameScreen.levelMap.showAllBackPanel();
            // Clears the tutorial flag that the insideUpgradeDiplay command sets.
            ArmoryTutorialScreen.cinematicPending =false;
        }
        else if(command.contains("triggerGUIEvent")){

            LevelManager.getInstance().onGUIExternalEvent(8000);
        }
        else if(command.contains("gameMode"))
        {
            // For "gameMode|Arena" the part after the pipe names the survival mode, and it is
            // selected before event 8001 is sent; split[1] must exist.
            String [] split=GeometryUtil. split(command,"\\|");
            com.taltavik.newgameproject.LevelManager.selectSurvivalModeByName(split[1]);
            LevelManager.getInstance().onGUIExternalEvent(8001);
        }
        else if(command.contains("useEnergyDrink"))
        {
            // At or above maxStamina the player sees a message and the method returns before
            // anything is used; otherwise a drink or retry is used and event 8001 follows.
            if (PlayerProgress.getStamina() >= PlayerProgress.maxStamina)
           {
               PlatformService2.showMessageDialog("Full Stamina"," You have full stamina.");
               return;
           }
           PlayerProgress.useEnergyDrinkOrRetry(entity);
            LevelManager.getInstance().onGUIExternalEvent(8001);
        }else if(command.contains("getCurrencyConvertor")){
            GameScreen gameScreen = (GameScreen)GameManager.currentCanvas;
            gameScreen.setScreen(GameScreen.hudPanel);
        }else if(command.contains("setGuiMapScreen")) {
            GameScreen gameScreen = (GameScreen) GameManager.currentCanvas;
            gameScreen.switchToBaseScreen();
        }
        else if(command.equals("onBackKey")){
            // Only a null canvas is skipped; any other canvas is cast to GameScreen and runs its
            // screen actions for this entity.
            if(GameManager.currentCanvas != null){
                GameScreen gameScreen = (GameScreen)GameManager.currentCanvas;
                gameScreen.runScreenActions(entity);
            }
        }else if(command.equals("insideUpgradeDiplay")){
            ArmoryTutorialScreen.cinematicPending=true;
        }else if(command.equals("resetLevelSelectNode")){
                    // The current screen must be a LevelSelectScreen on a GameScreen canvas.
                    LevelSelectScreen node = (LevelSelectScreen)((GameScreen)GameManager.currentCanvas).currentScreen;
                    // The current canvas must be a GameScreen whose current screen is a
                    // LevelSelectScreen, or the casts throw.
                    node.updateSelectedLevel();
        }else if(command.equals("setControlSelectScreen")){
            GameController.resetGameView(523);
        }else if(command.equals("startPrologue")){
            // The level whose id equals Level.instanceCount is selected before the view is reset.
            com.taltavik.newgameproject.LevelManager.selectLevelById(Level.instanceCount);
            GameController.resetGameView(500);
        }else if(command.equals("reducedStaminaForLevel")) {
            // All lookup entities are disabled first. After that, mode 1001 with a current level
            // passes that level's stamina requirement to onRankReached, and a time-limited mode
            // passes the side mission's configured cost. Any other mode, or a null mode, passes
            // nothing.
            DeferredList array = LevelManager.getInstance().lookupEntities;
            for (int i = 0; i < array.size(); i++) {
                InteractiveEntity ent = (InteractiveEntity) array.get(i);
                ent.isDisabled = true;
            }
            if (com.taltavik.newgameproject.LevelManager.currentMode != null && com.taltavik.newgameproject.LevelManager.currentMode.modeId ==1001 && com.taltavik.newgameproject.LevelManager.getCurrentLevel() != null) {
                PlayerProgress.onRankReached(com.taltavik.newgameproject.LevelManager.getCurrentLevel().getStaminaRequired());
            } else if(com.taltavik.newgameproject.LevelManager.currentMode != null && com.taltavik.newgameproject.LevelManager.currentMode.timeLimited) {
                PlayerProgress.onRankReached(SideMissionManager.unlockInfo.config.staminaCost);
            }
        }else if(command.equals("resetCurrentLevel")) {
            // After the level is cleared, the named decoration polygon is hidden if it exists, and
            // event 8000 is sent only when a LevelManager instance exists.
            com.taltavik.newgameproject.LevelManager.clearCurrentLevel();
            KeyValueMap map = LevelManager.namedEntities;
            if(map != null && LevelManager.namedEntities.get("levelSelectGUI_Deco_Polygon.005") != null){
                ParallaxScrollPlatform parallaxScrollPlatform = (ParallaxScrollPlatform) LevelManager.namedEntities.get("levelSelectGUI_Deco_Polygon.005");
                parallaxScrollPlatform.setVisible(false);
            }
            if(LevelManager.getInstance()!=null)LevelManager.getInstance().onGUIExternalEvent(8000);
        }
        else if(command.contains("setSlot"))
        {
            String [] split=GeometryUtil. split(command,"\\|");
            // The slot number in the command counts from 1, so "setSlot|3" stores 2 in cacheCount.
            ItemAssets.cacheCount= Integer.parseInt(split[1])-1;
        }
        else if(command.contains("leaderboard")  || command.contains("achievement"))
        {
            // no action

        }
        else  if(command.contains("showAdStamina")) {
            GameController.showRewardedAdNoListener(UpgradeStats.Economy.staminaKey,"stamina");
        }
        else  if(command.contains("showAdGold")) {
            GameController.showRewardedAdNoListener(UpgradeStats.Economy.premiumCurrencyKey,"gold");
        }
        else if(command.contains("leftSwipe"))
            GameManager.currentCanvas.
                    onScrollEvent(118, -999);
        else if(command.contains("rightSwipe"))
            GameManager.currentCanvas.
                    onScrollEvent(119, -999);
        else if(command.contains("incMusicMultiplier"))
            PlayerProgress.setMusicVolume((PlayerProgress.getMusicVolume() + .1f),true ,null);
        else if(command.contains("decMusicMultiplier"))
            PlayerProgress.setMusicVolume((PlayerProgress.getMusicVolume() - .1f),true ,null);
        else if(command.contains("incSoundMultiplier"))
            PlayerProgress.setSfxVolume((PlayerProgress.getSfxVolume() + .1f));
        else if(command.contains("decSoundMultiplier"))
            PlayerProgress.setSfxVolume((PlayerProgress.getSfxVolume() - .1f));
        
        else if(command.contains("windowedModeOff"))
            PlayerProgress.setFullscreenMode(true);
        else if(command.contains("windowedModeOn"))
            PlayerProgress.setFullscreenMode(false);
        
        else if(command.contains("controlsToDefault"))            
            MainScreen.resetMappings();
        else if(command.contains("controlScreenAccept")){
            // Mappings are saved before the back press leaves the screen; controlScreenCancel only
            // goes back and does not save.
            MainScreen.saveMappings();
            GameManager.currentCanvas.onBackPressed();
        }else if(command.contains("controlScreenCancel"))            
            GameManager.currentCanvas.onBackPressed();
        else if(data.contains("setCurrentControlMapping") && command.contains("controller"))
        {
            // Reached only when no earlier command test matched and data names the mapping
            // command. Controller picks mode 2 and keyboard picks mode 1, and switchMode then
            // applies the mode.
            MainScreen.currentMode=2;
            MainScreen.switchMode();
        }
        else if(data.contains("setCurrentControlMapping") && command.contains("keyboard"))
        {
            MainScreen.currentMode=1;
            MainScreen.switchMode();
        } else if(command.contains("restore")){
            // no action
        }else if(command.contains("buyFullGame")){
            // Shows a Yes/No dialog with id 501.
            PlatformService2.showDialogWithOptions(501,"Buy Full Game ", "Please purchase full game to continue playing. Would you like to buy now? ",new String[]{"Yes","No"});

        }else if(command.contains("setGunTryMap")){
            // Captures the pause screen's resume state; showAdGunTry below shows a rewarded ad
            // under the "guntry" key.
            PauseScreen.captureResumeState();
        }else if(command.contains("showAdGunTry")){
            GameController.showRewardedAdNoListener("guntry","ShowingGunTry");
        }
        else if(command.contains("weaponHelp")) {

        } else if(command.contains("moreGames")){
        }
    }
}
