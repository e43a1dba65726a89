/*
 * Callback that CameraManager.updateListeners runs on each registered listener.
 */
package app.camera;

public interface CameraListener {
    void onCameraUpdate();
}
