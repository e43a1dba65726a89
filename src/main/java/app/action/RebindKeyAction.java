/*
 * Starts remapping the input action named by the entity's tag.
 */
package app.action;

import app.entities.ActionSwitch;
import app.entities.InteractiveEntity;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.AG2Action;
import com.taltavik.platform.inputmapping.PlayerInputMapper;

public class RebindKeyAction extends Action2 {
    public RebindKeyAction(String actionkey) {
    }

    @Override
    public void perform(LevelManager levelManager, InteractiveEntity entity) {
        // The entity must be an ActionSwitch. Remapping starts before player input mapping is
        // switched off, and then the entity's on-text asks for a key.
        GameGDX.inputHandler.startRemap(AG2Action.parseAction(entity.tag),(ActionSwitch)entity);
        PlayerInputMapper.setActive(false);
        entity.onText.updateContent("Press Any Key");
    }
}
