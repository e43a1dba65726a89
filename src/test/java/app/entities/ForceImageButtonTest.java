package app.entities;

import static org.junit.Assert.assertEquals;

import com.taltavik.newgameproject.EntityMapInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;

@RunWith(RobolectricTestRunner.class)
public class ForceImageButtonTest {
    /** A map button's data "item|level" gives the item and the level its actions act on. */
    @Test
    public void buttonDataSplitsAtThePipe() {
        GameStart.begin();
        EntityMapInfo info = new EntityMapInfo();
        info.init();
        info.tintColor = new float[] {1, 1, 1, 1};
        info.attributes.put("data", "gun2|3");
        ForceImageButton button = new ForceImageButton(info, 0, 1001);
        button.onCreatedAllObjects();
        assertEquals("gun2", button.actionData);
        assertEquals(3, button.levelIndex);
    }
}
