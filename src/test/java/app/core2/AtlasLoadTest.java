package app.core2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import com.badlogic.gdx.utils.GdxRuntimeException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.GameStart;

@RunWith(RobolectricTestRunner.class)
public class AtlasLoadTest {
    /** An atlas that fails to load frees the one-at-a-time flag, so the next load does not wait forever. */
    @Test
    public void aFailedLoadLeavesTheNextOneFree() {
        GameStart.begin();
        // A missing atlas throws.
        assertThrows(GdxRuntimeException.class, () -> Bitmap2.loadAtlas("Images/GUI/none/skeleton.atlas"));
        // The one-at-a-time flag is cleared even after the failure.
        assertFalse(Bitmap2.atlasLoading);
        assertNotNull(Bitmap2.loadAtlas("Images/GUI/PauseScreen/skeleton/skeleton.atlas"));
    }
}
