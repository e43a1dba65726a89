package app.currency;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.action.Action2;
import app.entities.ActionSwitch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.EntityMapInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;
import testsupport.Play;

/** A menu map's global-action node runs its actions when the buttons it checks are all off. */
@RunWith(RobolectricTestRunner.class)
public class CinematicTriggerTest {

    @Test
    public void checkingTheButtonsRunsTheActionsOnlyWhenAllAreOff() {
        GameStart.begin();
        Play.gameplay();
        Play.level();
        // the map's panel and toggle buttons: the menu map (an engine scene) builds them on its own art
        GameEntity panel = Play.bare(CinematicTrigger.class);
        ActionSwitch first = Play.bare(ActionSwitch.class);
        ActionSwitch second = Play.bare(ActionSwitch.class);
        LevelManager.namedEntities.put("panel", panel);
        LevelManager.namedEntities.put("s_GUI_ButtonToggle.001", first);
        LevelManager.namedEntities.put("s_GUI_ButtonToggle.002", second);

        // The node as the map loader makes it, once every object of the map exists.
        EntityMapInfo info = new EntityMapInfo();
        info.init();
        info.name = "guiGlobalAction";
        // An opaque white tint is set, as the map loader gives every node one.
        info.tintColor = new float[] {1, 1, 1, 1};
        // The action "hide>panel" hides the entity registered as "panel".
        info.attributes.put("action", "hide>panel");
        // The comma-separated buttons are looked up in onCreatedAllObjects, so they must be
        // registered before it runs.
        info.attributes.put("toggleButtonsToCheck", "s_GUI_ButtonToggle.001,s_GUI_ButtonToggle.002");
        CinematicTrigger trigger = new CinematicTrigger(info);
        // The node is registered under its name so that triggerGlobalAction can find it.
        LevelManager.namedEntities.put("guiGlobalAction", trigger);
        trigger.onCreatedAllObjects();

        // The parameter is the node's name and the method to call, separated by "|".
        Action2 check = Action2.create("triggerGlobalAction", "guiGlobalAction|checkAllButtonsOff", null);
        // With one button on, the check must not run the actions.
        second.isOn = true;
        check.perform(LevelManager.getInstance(), null);
        assertFalse(panel.hide);
        second.isOn = false;
        check.perform(LevelManager.getInstance(), null);
        assertTrue(panel.hide);
    }
}
