/*
 * Moves the game to the view named by target, either at once or after running the actions tied to
 * the current view. perform turns target into a view id and returns if it is already showing. If
 * the current view has no action script, the view is reset straight away. Otherwise the entity
 * first gets a deferred "changeView>target" list to run when the cinematic ends, and then the
 * script's actions run.
 */
package app.action;

import app.currency.GameScreen;
import app.entities.InteractiveEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.GameController;

public class ChangeViewAction2 extends Action2 {
    public String target;
    public ChangeViewAction2(String target)
    {
        this.target=target;
    }
    public boolean flag=false;

    @Override
    public void perform(LevelManager levelManager, InteractiveEntity entity) {
        int targetViewId= AnimationNames.getViewId(target);
        int currentViewId=GameManager.currentCanvas.screenId;
        // already on the target view
        if(targetViewId==currentViewId)
            return;

        // The string found for the current view id is parsed as an action script; null means there
        // is nothing to play first.
        String currentCinematic=AnimationNames.ViewTable.getViewName(currentViewId);
        if(currentCinematic==null)
        {
            for (int i = 0; i < 20; i++) {
            }
            GameController.resetGameView(AnimationNames.getViewId(target));
        }
        else {
            //cinematic has been chosen, trigger the cinematic
            Action2[] actions= GeometryUtil.parseActions(currentCinematic, entity);
            //trigger the cinematic and change the view after the end of the cinematic
            String nextViews=">"+target;
            entity.priorityCinematicEnd =((GameScreen)GameManager.currentCanvas).mapName;
            // With target "shop", the deferred script is "changeView>shop".
            entity.onCinematicEndActions = GeometryUtil.parseActions("changeView"+nextViews,entity);
            // The deferred actions and the map name are set on the entity before this loop runs,
            // so they are already in place when any of these actions runs.
            for (int i = 0; i < actions.length; i++) {
                actions[i].perform(levelManager,entity);
            }
        }
    }
}
