package app.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The session recorder turns on and sizes its buffers from the remote config. */
@RunWith(RobolectricTestRunner.class)
public class RecorderConfigTest {

    @Test
    public void enabledConfigSetsUrlAndDerivedFrameCounts() throws Exception {
        JSONObject json = new JSONObject("{\"enabled\":\"true\",\"recording_config\":{"
                + "\"url\":\"http://127.0.0.1:1/rec\",\"recording_fps\":20,\"recording_buffer_duration\":10}}");
        assertTrue(RecorderConfig.applyRemoteConfig(json));
        assertEquals("http://127.0.0.1:1/rec", RecorderConfig.recordingUrl);
        assertEquals(200, RecorderConfig.frameBufferSize);
        assertEquals(3, RecorderConfig.updateFrameStep);
    }

    @Test
    public void configNotEnabledIsRefused() throws Exception {
        assertFalse(RecorderConfig.applyRemoteConfig(new JSONObject("{\"enabled\":\"yes\"}")));
        assertFalse(RecorderConfig.applyRemoteConfig(new JSONObject("{}")));
    }
}
