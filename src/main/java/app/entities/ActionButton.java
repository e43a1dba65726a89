/*
 * Drives a tappable button from a skeletal animation. The constructor builds the AnimatedEntity
 * with the pressed animation as its starting animation, registers this button as an animation
 * listener and parses the tag into mission data. A release while the pressed animation is showing
 * runs the on-click actions and plays the released animation once. When a track completes, the
 * listener switches back to the pressed animation and runs the steam actions. Hit testing,
 * selection size and highlight scaling come from the animation and its deformer, not from a
 * collider or bitmap.
 */
package app.entities;

import animation.entity.AnimatedEntity;
import animation.entity.SkeletonAsset;
import app.action.Action2;
import app.common.PlatformService2;
import app.currency.ItemAssets;
import app.game.Wallet;
import app.screens4.DialogScreen;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.ScalableRect;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.AnimationNames;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;

/**
 * ActionButton is an animated spine entity that reacts to touch, by playing different animations and causing actions (defined in onClickActions) to be performed.
 */
public class ActionButton extends InteractiveEntity {

    /**
     * Owns rendering, hit regions and animation state; it shares this entity's position object
     * after syncAttachedPosition and is torn down in _deallocateClass.
     */
    public AnimatedEntity animatedSprite;

    /**
     * Run each time an animation track completes; read from the steamActions attribute, falling
     * back to actions.
     */
    public Action2 steamActions[];
    /**
     * Run on a release while the pressed animation is current, or directly through
     * runClickActions.
     */
    public Action2 onClickActions[];



    /**
     * Compared with animation.animationId; onReleasedAt reacts only while pressedAnimation is
     * current.
     */
    public int idleAnimation = AnimationNames.buttonStates.idle;
    public int pressedAnimation = AnimationNames.buttonStates.pressed;
    public int releasedAnimation = AnimationNames.buttonStates.released;
    public int lockedAnimation = AnimationNames.buttonStates.locked;

    /**
     * Guards _deallocateClass against re-entry while teardown is running; it is cleared at the end
     * so a later call runs in full.
     */
    public boolean isDeallocating = false;
    /**
     * Title and message parsed from the askUser attribute; the message text decides whether the
     * weapon-power dialog opens on release.
     */
    public String askUserMessage;
    public String askUserTitle;
    /**
     * Sprite scale captured when highlighting starts; setHighlightScale multiplies from it and
     * unhighlighting restores it.
     */
    public float lastScale;

    /**
     * Order matters: the base constructor has already set tag from the data attribute, which
     * parseMissionData reads. entityID is passed as the base renderMode, so base bitmap drawing
     * happens only when it is 1.
     */
    public ActionButton(SkeletonAsset skeletonAsset, EntityMapInfo entityMapInfo, int entityID, int id) {
        super(entityMapInfo, entityID, id);
        initAnimation(skeletonAsset, entityMapInfo);


        parseMissionData();

    }

    /**
     * Draws the base content first, then the skeleton, then the deformer attachments on top when a
     * deformer exists.
     */
    @Override
    public void paintContent(PolygonSpriteBatch polygonSpriteBatch, Vec3 cameraPos) {

        super.paintContent(polygonSpriteBatch, cameraPos);
        animatedSprite.paint(polygonSpriteBatch, cameraPos);
        if(animatedSprite.deformer != null){
            animatedSprite.deformer.draw(polygonSpriteBatch,cameraPos);
        }
    }
    @Override
    public boolean isPointInside(float x, float y){
        // Hit testing uses the deformer attachment named boundingBox and bypasses the hide check;
        // a missing deformer or attachment name counts as a miss.
        if(animatedSprite.deformer != null && "boundingBox".equalsIgnoreCase(animatedSprite.deformer.getAttachmentAt(x,y))){
            return true;
        }
        return false;
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) {
            return;
        }

        isDeallocating = true;

        if (animatedSprite != null) {
            animatedSprite._deallocateClass();
        }

        animatedSprite = null;
        steamActions = null;
        onClickActions = null;

        super._deallocateClass();

        isDeallocating = false;
    }

    @Override
    public void onDragged(int type, int x, int y) {

    }


    /**
     * Fires when any track finishes, for example the released animation that onReleasedAt plays
     * once. It restarts the pressed animation with count -1 and runs the steam actions, which
     * makes the button ready for the next release.
     */
    @Override
    public void animationStateComplete(int trackIndex) {

        playAnimation(pressedAnimation, -1);

        runActions(steamActions);

    }

    @Override
    public boolean areObjectBoundsInsideRect(ScalableRect rect) {
        return true;
    }


    @Override
    public void onPressedAt(int type, int x, int y) {

    }

    /**
     * Checks run in order. Hidden or disabled buttons ignore the release. A locked one shows the
     * lock reason if set and plays sound 152. Outside mode 1002, an askUser message about weapon
     * power with Level.needsUpgrade() true opens a dialog instead. Only then does the click fire,
     * and only while the pressed animation is current.
     */
    @Override
    public void onReleasedAt(int type, int x, int y) {



        if (hide || isDisabled)
            return;


        if (isLocked) {
        	if(reasonForLock != null)
        	PlatformService2.showMessageDialog(titleForLock, reasonForLock);

            SoundManager.playSoundBasic(152, false);
            return;
        }

        if(LevelManager.currentMode.modeId != 1002){

            if(askUserMessage!= null && askUserMessage.contains("Your weapon power") && Level.needsUpgrade()){
                // In mode 1008 the dialog offers only the upgrade button with a fixed message;
                // otherwise it offers upgrade and start with the askUser message. This entity's
                // name goes with the dialog.
                if ( LevelManager.currentMode.modeId == 1008) {
                    PlatformService2.createDialogWithFlags(2010, askUserTitle,"If your weapon power is too low this mission might get too difficult to clear.",new String[]{"UPGRADE"},new String[]{name},new boolean[]{true});
                }else {
                    PlatformService2.createDialogWithFlags(2010, askUserTitle,askUserMessage,new String[]{"UPGRADE","START"},new String[]{name},new boolean[]{true,false});
                }
                // Takes the first screen of the current canvas to be the dialog just created, and
                // makes its close sprite visible.
                DialogScreen dia = (DialogScreen) GameManager.currentCanvas.getScreens().get(0);
                dia.closeSprite.visible = true;
                return;
            }

        }

        // Requiring the pressed animation means a release while the released animation plays does
        // nothing until animationStateComplete restores it.
        if (animatedSprite.animation.animationId == pressedAnimation) {

            SoundManager.playSoundBasic(157, false);

            runActions(onClickActions);

            playAnimation(releasedAnimation, 1);
        }

    }


    @Override
    public void onUpdateState() {

    }

    @Override
    public float getTutorialWidthOffset() {
        // 30% of the deformer's size; this needs a deformer, unlike the bitmap-based base version.
        return animatedSprite.deformer.getWidth() * 0.3f;
    }

    @Override
    public float getTutorialHeightOffset() {
        return animatedSprite.deformer.getHeight() * 0.3f;
    }


    @Override
    public float getSelectHeight() {
        // Falls back to the deformer height when the animation reports zero.
        float height = animatedSprite.animation.getHeight();
        if(height == 0.0f){
            return animatedSprite.deformer.getHeight();
        }
        return height;
    }

    @Override
    public float getSelectX() {
        // These two level-select buttons move their selection point 40 units right, alongside
        // their narrower selection width in getSelectWidth.
        if (name.equals("levelSelectGUI_mercenary.png") || name.equals("levelSelectGUI_saviour.png")){

            return super.getSelectX() + 40f;
        }
        return super.getSelectX();
    }


    @Override
    public void syncAttachedPosition() {

        // Assigns the same Vec3 object rather than a copy, so any later change to this entity's
        // position moves the sprite too.
        animatedSprite.position = position;
    }

    /**
     * The animToSet attribute is set to the pressed animation's cached name before the sprite is
     * built, so the sprite starts in the state onReleasedAt requires. askUser must hold
     * title|message: the part before | becomes the title and the part after becomes the message.
     */
    public final void initAnimation(SkeletonAsset asset, EntityMapInfo mapInfo) {

        mapInfo.name.contains("saviour.png");
        mapInfo.attributes.put("animToSet", PlatformService2.getCachedString(pressedAnimation));
        mapInfo.name = mapInfo.name;
        animatedSprite = new AnimatedEntity(asset, mapInfo);
        animatedSprite.animation.platformObject.listeners.add(this);
        if (mapInfo.attributes.containsKey("askUser") ){
            askUserTitle = GeometryUtil.split(mapInfo.attributes.get("askUser"), "\\|")[0];
            askUserMessage = GeometryUtil.split(mapInfo.attributes.get("askUser"), "\\|")[1];
        }


    }

    /**
     * Runs the click actions and plays the released animation once, skipping the hide, lock, mode
     * and pressed-animation checks of onReleasedAt.
     */
    public void runClickActions() {

        runActions(onClickActions);

        playAnimation(releasedAnimation, 1);


    }

    /**
     * Splits tag on |. Part 0 gives actionData, part 1 levelIndex and part 2 extraValue. A part
     * containing current takes the selected item's id or index instead, and part 2 containing
     * current is left unset. For tag a|3|b: actionData a, levelIndex 3, extraValue
     * Wallet.currencyTypeOf(b). A non-numeric part 1 throws NumberFormatException.
     */
    public void parseMissionData() {
        String data = tag;

        if (data == null)
            return;

        String parts[] = GeometryUtil.split(data, "\\|");

        if (parts[0].contains("current"))
            actionData =  ItemAssets.getSelectedItemId();

        else
        actionData = parts[0];

        if (parts.length > 1) {

            if (parts[1].contains("current"))
                levelIndex = ItemAssets.getSelectedIndex();

            else
                levelIndex = Integer.parseInt(parts[1]);

        }

        if (parts.length > 2 && !parts[2].contains("current")) {

            extraValue = Wallet.currencyTypeOf(parts[2]);

        }
    }

    /**
     * count is handed to the animation as its repeat count; this class passes -1 when restoring
     * the pressed animation and 1 for the released one.
     */
    public void playAnimation(int animIndex, int count) {

        animatedSprite.animation.setAnimation(animIndex,false,count);

    }

    /**
     * Width comes from the animation, or from the deformer when that is zero. The two level-select
     * buttons use 60% of it: an animation width of 200 gives 120.
     */
    @Override
    public float getSelectWidth() {
        float width = 0.0f;

        if(name.equals("levelSelectGUI_mercenary.png") || name.equals("levelSelectGUI_saviour.png")){
             width = animatedSprite.animation.getWidth();
             if(width == 0.0f){
                 return animatedSprite.deformer.getWidth()*0.6f;
             }
             return width*0.6f;
        }
        width = animatedSprite.animation.getWidth();
        if(width == 0.0f){
            return animatedSprite.deformer.getWidth();
        }
        return width;
    }

    /**
     * Action lists are parsed here, after the base class has resolved its named references, not in
     * the constructor.
     */
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if (attributes.containsKey("steamActions"))
            steamActions = parseActions((String) attributes.get("steamActions"));
        else
            steamActions = parseActions((String) attributes.get("actions"));

        onClickActions = parseActions((String) attributes.get("onClickActions"));


    }

    /**
     * Example: with lastScale 0.5 and target 1.2 the sprite scale becomes 0.6. The base
     * scaleMultiplier and attached entity are not touched.
     */
    @Override
    public void setHighlightScale(float target) {
        // Scales relative to the scale saved in setHighlighted(true).
        animatedSprite.setScale(target * lastScale);
    }

    @Override
    public void setHighlighted(boolean highlight) {
        // Replaces the base highlight entirely, so scaleMultiplier and any attached entity stay as
        // they are.
        if(highlight) {
            lastScale = animatedSprite.getScaleX();
        }
        else {
            animatedSprite.setScale(lastScale);
        }
    }

    @Override
    public boolean shouldUpdateObject(ScalableRect rect) {
        return true;
    }
}
