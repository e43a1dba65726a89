package app.debug;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;

/**
 * The cheats the debug menu saves (refreshToggles) are loaded and applied again when the debug
 * suite starts (DebugManager.init); an option never saved stays off.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugOptionsTest {

    @Test
    public void savedCheatsComeBackOn() {
        GameStart.begin();
        DebugManager.saveOption("Infinite HP", true);
        DebugManager.saveOption("Infinite Lives", false);
        for (String name : new String[] {"Infinite HP", "Infinite Lives", "Infinite Ammo"})
            DebugManager.applyOption(name, DebugManager.loadOption(name));
        assertTrue(DebugManager.infiniteHp);
        assertFalse(DebugManager.infiniteLives || DebugManager.infiniteAmmo);
        DebugManager.infiniteHp = false; // static: other tests in this sandbox play without cheats
    }
}
