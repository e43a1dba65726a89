package app.debug;

import app.common.PlatformService2;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.newgameproject.EntitySpawner;

public abstract class DebugText {

    // spawns a copy of the named object at the cursor, with a time-based suffix for a unique name
    public static void showFloatingText(int x, int y, String text){
        // The cursor is turned into world coordinates; x and y add a horizontal and vertical offset,
        // which are zero for the (0, 0) call.
        float worldX = DebugManager.toScreenX(GameManager.getCursorX());
        float worldY = DebugManager.toScreenY(GameManager.getCursorY());
        String timeStamp = "" + PlatformService2.getCurrentTimeMillis();
        int len = timeStamp.length();
        // Takes five digits from the middle of the millisecond time. It needs at least 10 digits
        // or substring throws.
        String reducedTimeStamp =  timeStamp.substring(len/2, len/2+5);
        // The last four characters of the name are replaced by that time fragment, so the name
        // must be at least four characters long.
        new EntitySpawner().spawnGameObject(LevelManager.getInstance(), text.substring(0, text.length() - 4) + reducedTimeStamp,worldX + x, worldY + y);
    }
}
