/*
 * Watches the camera and shows a direction pointer when the view lingers. While the current camera
 * node's scroll function is not 1, a 10-unit timer runs. When it fires with the camera still
 * within 1000 units of the last recorded X, the pointer is created or shown at the camera centre.
 */
package com.taltavik.newgameproject;

import app.camera.CameraManager;
import app.screens3.GameplayScreen;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.LevelManager;

public class SwitchTracker {
    public boolean wasActive = false;
    public float lastX;
    public DirectionPointer vehicle;
    public FrameTimer timer = new FrameTimer(10.0F);

    public SwitchTracker() {

    }

    public void tick() {
        // Nothing is tracked while the camera is overridden or stopped.
        if(CameraManager.isOverrideActive() || !CameraManager.isRunning()) return;
        updateActive();
        checkDistance();
    }

    public final void checkDistance() {
        // The timer advances only while the camera stays within 1000 units of lastX; a larger move
        // just resets lastX without touching the timer.
        if(Math.abs(CameraManager.getCenterX()-lastX) < 1000) {
            if (timer.advance(GameplayScreen.getTimeScale())) {
                ensureVehicle();
                recordPosition();
            }
        } else recordPosition();
    }

    public final void updateActive() {
        boolean isActive = CameraManager.getCurrentNode().settings.scrollFunction == 1;
        // Reacts only to changes: entering scroll function 1 stops the timer and hides the
        // pointer, and leaving it records X and restarts the timer.
        if(wasActive && !isActive) onDeactivate();
        else if(!wasActive && isActive) onActivate();
        wasActive = isActive;
    }

    public final void onActivate() {
        timer.stop();
        if(vehicle != null) vehicle.hide();
    }

    public final void onDeactivate() {
        recordPosition();
        timer.start();
    }

    public final void recordPosition() {
        lastX = CameraManager.getCenterX();
    }

    public final void ensureVehicle() {
        if(vehicle == null) {
            vehicle = new DirectionPointer(CameraManager.getCenterX(), CameraManager.getCenterY(), GameplayScreen.gameWorld.getPlayer().drawOrder);
            LevelManager.getInstance().addEntity(vehicle);
        } else if(!vehicle.areObjectBoundsInsideRect(LevelManager.paintRect)) vehicle.position.setXY(CameraManager.getCenterX(), CameraManager.getCenterY());
        if(!vehicle.isActive()) vehicle.show();
    }
}
