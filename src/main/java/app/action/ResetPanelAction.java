/*
 * Activates the tutorial display of a named purchase button.
 */
package app.action;

import app.entities.InteractiveEntity;
import shop.PurchaseButton;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;

public class ResetPanelAction extends Action2{
    public boolean flag=false;
    public PurchaseButton target;
    public ResetPanelAction(String entityName)
    {
        GameEntity namedEntity=(GameEntity)LevelManager.namedEntities.get(entityName);
        // Only a PurchaseButton is kept; any other type, or a name that isn't found, leaves target
        // null, and perform then does nothing.
        if(namedEntity instanceof PurchaseButton)
        target=(PurchaseButton)namedEntity;
    }

    @Override
    public void perform(LevelManager levelManager, InteractiveEntity entity) {
        if(target!=null)
            target.tutorialDisplay.activate();
    }
}
