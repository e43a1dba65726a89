/*
 * Abstract animation-controller listener base sharing one static scratch vector, which
 * releaseScratch drops by setting it to null.
 */
package app.common;

import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.Vector3;

public abstract class AnimationBase implements AnimationController.AnimationListener{
    public static Vector3 scratchVector = new Vector3();

    public AnimationBase(){
    }

    public static void releaseScratch(){
        scratchVector = null;
    }

}
