/*
 * Screen that plays a fixed run of cinematic nodes and sets up its own menu buttons. The
 * constructor parses the cinematic actions and clears LevelManager.currentMode. initGame builds
 * the GameScreenBase and registers the named GUI nodes in the inherited name lists. The overrides
 * change focus and back handling around two buttons: back presses a visible toggle before falling
 * back to the default, and updateScene moves selection off one button while it can't be seen.
 * updateGuarded blocks nested calls through the isUpdating flag.
 */
package app.currency;

import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.ArmoryLoadout;
import com.taltavik.newgameproject.LevelManager;
import app.common.ObjectList;
import app.scene.GameScreenBase;

public class CinematicLevel extends GameScreen {
    public boolean isUpdating = false;
    public static boolean inputLocked;

    public CinematicLevel() {
        super(514);

        // Each comma-separated entry has the form action>node name; all seven here use the
        // playCinematic action.
        actionList = GeometryUtil.parseActions("playCinematic>Cinematic_Node.003,playCinematic>Cinematic_Node.001,playCinematic>Cinematic_Node.007,playCinematic>Cinematic_Node.018,playCinematic>Cinematic_Node.020,playCinematic>s_Cinematic_Node.28621,playCinematic>s_Cinematic_Node.001", null);
        LevelManager.currentMode = null;
    }

    public static void clearState() {
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only when there are no selectables or none of them matches
        // the toggle test below.
        ObjectList nodes = sceneManager.getSelectables();
        if (nodes != null) {
            for (int i = 0; i < nodes.size(); i++) {
                // The first node that is visible, on screen and whose string form contains the
                // toggle's name gets a confirm-down and is disposed; the early return skips
                // super.onBackPressed.
                if (!((TimedProgress) nodes.get(i)).isHidden() && Selector.isOnScreen(((TimedProgress) nodes.get(i))) && ((((TimedProgress) nodes.get(i)).toString()).contains("s_GUI_ButtonToggle.001"))) {
                    ((TimedProgress) nodes.get(i)).onConfirmDown();
                    ((TimedProgress) nodes.get(i)).dispose();
                    return;
                }
            }
        }

        super.onBackPressed();
    }

    @Override
    public void initGame() {
        baseScreen = new GameScreenBase(2007, AnimationNames.screenTable.get(stateId), this);

        pendingMap = "survivalOptionPanel_GUI_Button.001";
        dynamicNames.add("s_button_1");
        staticNames.add("s_GUI_MultiStateButton.003");
        staticNames.add("s_GUI_MultiStateButton.022");
        staticNames.add("s_GUI_MultiStateButton.001");
        staticNames.add("s_GUI_MultiStateButton.043");
        staticNames.add("s_GUI_MultiStateButton.068");
        staticNames.add("s_GUI_MultiStateButton.044");
        staticNames.add("s_GUI_MultiStateButton.075");
        staticNames.add("s_GUI_MultiStateButton.017");
        staticNames.add("s_GUI_MultiStateButton");
        staticNames.add("s_GUI_MultiStateButton.011");
        staticNames.add("s_GUI_MultiStateButton.035");
        staticNames.add("s_GUI_MultiStateButton.065");
        staticNames.add("s_GUI_MultiStateButton.034");
        staticNames.add("s_GUI_MultiStateButton.060");
        layers.add("s_GUI_Button.35882");
        layers.add("s_GUI_Button.35885");
        layers.add("s_GUI_Button.35883");
        layers.add("s_GUI_Button.35884");
        layers.add("s_GUI_Button.001");
        layers.add("s_GUI_Button.009");

    }

    @Override
    public void advance() {
        // The lock is cleared before the base class advances.
        inputLocked = false;
        super.advance();

        // Screen id 500 skips both the usable-item reset and the loadout hook; every other id runs
        // them after the base advance.
        if(getScreenId()!=500){
            LevelManager.resetUsableItemsWithAirstrike();
            ArmoryLoadout.onLoadHook();
        }
    }


    @Override
    public void updateScene() {
        TimedProgress n = sceneManager.getSelected();

        // When the selected node contains this button name but is hidden or off screen, focus
        // jumps to s_button_1, the dynamic name added in initGame.
        if (n != null && (n.isHidden() || !(Selector.isOnScreen(n))) && (n.toString()).contains("s_GUI_MultiStateButton.053")) {
            sceneManager.forceSelectByName("s_button_1");
        }
    }

    @Override
    public void updateGuarded() {
        // Re-entry guard: a call made while super.updateGuarded is still running returns at once
        // instead of recursing.
        if (isUpdating)
            return;

        isUpdating = true;

        super.updateGuarded();

        isUpdating = false;
    }

    @Override
    public void onMouseMoved(int x, int y) {
        super.onMouseMoved(x, y);
    }
}
