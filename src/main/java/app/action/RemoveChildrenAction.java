/*
 * Removes every child of one named entity when performed.
 */
package app.action;

import app.entities.InteractiveEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.LevelManager;

public class RemoveChildrenAction extends Action2{

    public GameEntity node;
    public RemoveChildrenAction(String nodeName)
    {
        // The lookup runs once, at construction; a name that isn't found leaves node null, and
        // perform then throws NullPointerException.
        node=(GameEntity) LevelManager.namedEntities.get(nodeName);
    }
    public boolean flag=false;
    @Override
    public void perform(LevelManager levelManager, InteractiveEntity entity) {
        node.removeAllChildren();
    }
}
