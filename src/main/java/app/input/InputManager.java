package app.input;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.game.EnemyEntity;
import app.screens3.GameplayScreen;

public abstract class InputManager {
    public static boolean blocked = false;//when any virtual control blocked

    public static KeyValueMap states;//map of controlId vs ControlState

    public static boolean startPending;//input comes back on the next frame's begin

    /**
     * Does nothing while blocked or before reset has built the map. Each state is refreshed in map
     * order, with no ordering between states.
     */
    public static void tickAll(){
        if(states == null || blocked) return;

        //refresh all states independently
        ObjectCursor keys = states.keyIterator();
        while (keys.next()){
            ControlState state = (ControlState) states.get((Integer) keys.current());
            state.refresh();
        }
    }

    public static void clearPending() {
    }

    /**
     * Every remaining state gets onShow before its listener is cleared. The map is then dropped,
     * so calls that read states without a null check must not run until reset creates it again.
     */
    public static void disposeAll(){
        if(states == null) return;

        //dereference every controller's listener, then drop the map
        final ObjectCursor keys = states.keyIterator();
        while (keys.next()){
            ControlState state = (ControlState) states.get((Integer) keys.current());

            if(state != null){
                state.onShow();
                state.listener = null;
            }
        }
        states = null;
    }

    /**
     * The deselect runs only if input was not already blocked. Input stays blocked afterwards
     * until unlock or reset is called, whatever the id.
     */
    public static void pressControl(int controlId){
        //reset the matching controller
        ControlState state = (ControlState) states.get(controlId);
        if(state != null && !blocked) state.onDeselect();

        //block controls
        blocked = true;
    }

    public static void unlock(){
        blocked = false;
    }

    /**
     * The order matters. disposeAll clears the old map, a fresh map gets PlayerControls under id
     * 1, rebindListeners replaces that entry, and unlock runs last so no key reaches a half-built
     * map.
     */
    public static void reset(boolean isAppStarted) {
        //dereference and clear all
        disposeAll();

        //always recreate player action state
        states = new KeyValueMap();
        states.put(1, new PlayerControls());

        //ensure all virtual controllers receive listener-related updates
        rebindListeners();

        //unlock controls, with no input left to come back from a level before
        startPending = false;
        unlock();
    }

    public static void onTouchDown(int x, int y, int pointerId) {
    }

    public static void onTouchUp(int x, int y, int pointerId) {
    }

    public static void onTouchDragged(int x, int y, int pointerId) {

    }



    /**
     * Keys for an unknown id, or keys sent while blocked, are dropped without any error.
     */
    public static void keyDown(int key, int controlId) {
        final ControlState state = (ControlState) states.get(controlId);
        if(state != null && !blocked) state.onKeyPressed(key);
    }

    public static void keyUp(int key, int controlId) {
        final ControlState state = (ControlState) states.get(controlId);
        if(state != null && !blocked) state.onKeyReleased(key);
    }

    /**
     * Down held alone in a ride: its input stays with it, as onLevelEnd keeps it.
     */
    public static void onBack() {
        onStart();
    }

    /**
     * Skipped entirely while blocked, so the on-screen controls disappear for as long as input is
     * locked.
     */
    public static void drawAll(PolygonSpriteBatch pSBatch) {
        if(states == null || blocked) return;

        //draw all states
        ObjectCursor keys = states.keyIterator();
        while (keys.next()){
            ControlState state = (ControlState) states.get((Integer) keys.current());
            state.draw(pSBatch);
        }
    }

    public static void selectControl(int controlId) {
        final ControlState state = (ControlState) states.get(controlId);
        if(state != null && !blocked) state.onDeselect();
    }

    /**
     * Unlike selectControl, this ignores the blocked flag, so listeners are reset even while input
     * is locked.
     */
    public static void deselectAll(){
        final ObjectCursor keys = states.keyIterator();
        while (keys.next()){
            ControlState state = (ControlState) states.get((Integer) keys.current());
            if(state != null){
                state.onDeselect();
            }
        }
    }

    public static void onPause() {

    }

    public static void onResume() {

    }

    public static void onGameOver() {

    }

    public static void onLevelStart() {
        onStart();
    }

    /**
     * Called each frame while a ride is ridden: its input stays with it.
     */
    public static void onLevelEnd() {
        onStart();
    }

    public static void flushQueued() {
    }



    /**
     * Input comes back on the next frame's begin, to the player the level has then: a ride's exit
     * calls this before the ride switcher builds the player on foot in its place.
     */
    public static void onStart() {
        startPending = true;
    }

    /**
     * A player touched a ride: input is held while it boards.
     */
    public static void onStop() {
        startPending = false;
        blocked = true;
    }

    /**
     * Each entry is deselected and shown, then swapped for a new PlayerControls that keeps the old
     * listener. The key is removed through the cursor before the new state is put under it.
     */
    public static void rebindListeners(){
        final ObjectCursor keys = states.keyIterator();
        while (keys.next()){
            Integer key = (Integer) keys.current();
            ControlState state = (ControlState) states.get(key);

            //deselect controls
            if(state != null){
                state.onDeselect();
                state.onShow();
            }

            //keep the listener
            ActionListener2 listener = state == null ? null : state.listener;

            //recreate controls

            final ControlState newState = new PlayerControls();
            newState.setListener(listener);

            //remove and replace references
            keys.remove();
            states.put(key, newState);
        }
    }

    /**
     * When no state exists for the id, a PlayerControls is created and stored under that id.
     * Otherwise only the listener of the existing state is replaced.
     */
    public static void setListener(ActionListener2 listener, int controlId) {
        ControlState state = (ControlState) states.get(controlId);
        if(state == null){
            //no controls yet for this id: create them with the listener
            state = new PlayerControls();
            state.setListener(listener);
            states.put(controlId, state);

        }else{
            state.setListener(listener);
        }
    }

    public static void onFrameBegin() {
        if (!startPending) return;
        startPending = false;
        EnemyEntity player = GameplayScreen.gameWorld.getPlayer();
        setListener(player, player.playerId);
        unlock();
    }

    public static void onFrameEnd() {
    }

    /**
     * Mode 1 becomes current, and whatever was current becomes previousMode.
     */
    public static void selectDefaultMode() {
        ControlState.setCurrentMode(1);
    }

    /**
     * A ride switches the controls to its own scheme; releaseControl goes back to the default one.
     */
    public static void enableControl(int controlSchemeId) {
        ControlState.setCurrentMode(controlSchemeId);
    }

    public static void releaseControl(Object controller) {
        selectDefaultMode();
    }
}
