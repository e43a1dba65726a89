/*
 * Camera node tied to a numbered area, read from the "area" config value; CameraManager.notifyArea
 * attaches it when called with a matching id. setStartRect restarts the shared transition at 0.
 * Each lerpToTarget call then blends rect from lastRect toward a goal rect built from
 * currentSettings, stepping transition by 0.02.
 */
package app.camera;

import app.common.KeyValueMap;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;

public class AreaCamNode extends CameraNode {

    public int area;

    public AreaCamNode(String name, Vec3 position, KeyValueMap baseData, KeyValueMap configData) {
        super(name, position, baseData, configData);
        // A non-numeric "area" value makes Integer.parseInt throw NumberFormatException, so
        // construction fails.
        area = Integer.parseInt((String) configData.get("area"));
    }

    @Override
    public void setStartRect(ScalableRect goal) {
        super.setStartRect(goal);
        // transition is static in CameraNode (notifyArea writes CameraNode.transition), so this
        // restart affects every node.
        transition = 0;
    }

    @Override
    public void lerpToTarget() {
        // Goal width is screenWidth / camScale and height is that width / aspectRatio; e.g. 800 /
        // 2 = 400 wide, and with aspectRatio 2, 200 high.
        float scale = GameManager.screenWidth / currentSettings.camScale;
        float scaleH = scale / CameraNode.aspectRatio;
        ScalableRect goal = new ScalableRect(currentSettings.camPosition.coordX, currentSettings.camPosition.coordY, scale, scaleH);
        if (CameraManager.isLocked) {
            playerPos.coordX = goal.getCenterX();
            playerPos.coordY = goal.getCenterY();
        }
        // Checked before the step below, so moving clears on the call where transition is within
        // 0.02 of 1, about 50 calls after a restart at 0.
        if (Math.abs(transition - 1) < 0.02f) {
            moving = false;
        }

        rect.setBaseCenterX(GeometryUtil.lerp(lastRect.getLeft(), goal.getLeft(), transition));
        rect.setBaseCenterY(GeometryUtil.lerp(lastRect.getTop(), goal.getTop(), transition));
        rect.setBaseWidth(GeometryUtil.lerp(lastRect.getScaledWidth(), goal.getScaledWidth(), transition));
        rect.setBaseHeight(GeometryUtil.lerp(lastRect.getScaledHeight(), goal.getScaledHeight(), transition));
        transition += 0.02f;
        targetRect.copyFrom(rect);
        zoom = currentSettings.camScale;
    }

    public boolean isDisposing = false;

    @Override
    public void dispose() {
        if (isDisposing)
            return;
        // The flag stops a re-entrant dispose from running super.dispose() again while it is still
        // in progress; clearing it afterwards lets later calls run.
        isDisposing = true;
        super.dispose();
        isDisposing = false;
    }
}
