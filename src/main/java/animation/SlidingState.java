/*
 * Moves two positions toward their targets six units per update, then waits on a FrameTimer built
 * with 0.5 before moving to stage 1; stage 2 slides them back. The constructor runs onStart
 * through start(), which enters stage 0 and starts the timer; in stage 0, prepareSlide sets the
 * start values. onUpdate then steps the positions for the current stage, and onStateChanged resets
 * values on entering a stage.
 */
package animation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtil;

public class SlidingState extends AnimationState2 {
    public FrameTimer effect;
    public SlidingState(){
        this.start(); // the subclass constructor calls start(), not onStart()
        stage = 0;
    }
    public float posA;
    public float posB;
    public float endA;
    public float endB;

    public float startA;
    public boolean busy = false;

    /**
     * Releases the timer; the busy flag guards against re-entrant calls.
     */
    @Override
    public void dispose() {
        if (busy) {
            return;
        }

        busy = true;

        if (effect != null) {
            effect.resetFlag();
        }
        effect = null;

        super.dispose();
        busy = false;
    }

    public float startB;

    @Override
    public void onDispose() {
    }

    @Override
    public void onStart() {
        setState(0);
        super.finished = false;

        effect = new FrameTimer(0.5f);
        effect.start();
    }

    @Override
    public void onRender(PolygonSpriteBatch batch) {
        float leftTop = lerp(startA, endA, posA);
        float rightTop = lerp(startB, endB, posB);
    }

    @Override
    public void onStateChanged(int newState) {
        switch(newState) {
            case 0:
                prepareSlide();
                break;
            case 1:
                resetStartA();
                break;
            case 2:
                break;
            case 3:
                break;
        }
    }

    public void onUpdate() {
        switch(getState()){
            case 0:

                posA += 6;
                if(posA > endA)posA = endA;

                posB -= 6;
                if(posB < endB)posB = endB;

                // Clamping assigns the end values exactly, so == holds once both arrive, and the
                // timer must also tick. With endB at its default 0 and a screen height of 480,
                // posB needs 80 updates.
                if(posA == endA && posB == endB && effect.tick())setState(1);
                break;
            case 1:

                break;
            case 2:
                posA -= 6;
                if(posA < endA)posA = endA;

                posB += 6;
                if(posB > endB)posB = endB;

                if(posA == endA && posB == endB)setState(3);
                break;
        }
    }

    /**
     * The smaller bound is always taken as start, so lerp(0, 100, p) and lerp(100, 0, p) give the
     * same result; pos goes to smootherstep with those ordered bounds.
     */
    public final float lerp(float startF, float endF, float pos){
        float start = startF < endF ? startF : endF;
        float end = start == startF ? endF : startF;
        float difference = end - start;
        difference *= GeometryUtil.smootherstep( start, end, pos);
        return start + difference;
    }

    public final void prepareSlide() {
        endA = 0.0f;

        posA = startA;

        // posB and startB both begin at the screen height, so posB slides downward toward endB.
        posB = startB = GameManager.screenHeight;
    }

    public final void resetStartA() {
        startA = 0.f;
    }

}
