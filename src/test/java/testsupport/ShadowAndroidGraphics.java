package testsupport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's GPU check, which needs EGL that Robolectric lacks: reports OpenGL ES 2.0 as there. */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        // Fixed answer, so no test ever sees a device without OpenGL ES 2.0.
        return true;
    }
}
