/*
 * Disables one named entity when performed.
 */
package app.action;

import app.entities.InteractiveEntity;
import com.taltavik.gamemanager.LevelManager;

public class MarkVisitedAction extends Action2 {
    public InteractiveEntity target;

    public MarkVisitedAction(String entityName) {
        // The name is looked up once, at construction, so the entity must already be registered; a
        // missing name leaves target null and perform does nothing.
        target = (InteractiveEntity) LevelManager.namedEntities.get(entityName);
    }

    public boolean flag = false;

    @Override
    public void perform(LevelManager levelManager, InteractiveEntity entity) {
        if (target != null) {
            target.isDisabled = true;
        }
    }
}
