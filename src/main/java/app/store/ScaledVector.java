/*
 * Holds three float components, one per currency, where a negative value marks a currency that
 * cannot pay. Values come from a comma-separated string or from a copy of another vector.
 */
package app.store;

import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.newgameproject.GameController;

public class ScaledVector {
    public float[] values;

    public ScaledVector(ScaledVector other) {
        super();
        // Every component starts at -1 and is overwritten before the constructor ends.
        this.values = new float[]{-1f, -1f, -1f};
        int i;
        for (i = 0; i < this.values.length; ++i) {
            this.values[i] = other.get(i);
        }

        // The copy always sets the third component to zero, whatever the source held.
        this.values[2] = 0f;
    }

    public static float scale(float value) {
        // Multiplies by maxPercent and minAdDelay, the same factors the string constructor applies
        // to component 0 in debug mode.
        return (GameController.maxPercent * value) * GameController.minAdDelay;
    }

    public float get(int index) {
        return this.values[index];
    }

    /** No currency can pay it. */
    public boolean isUnavailable() {
        return get(0) < 0 && get(1) < 0 && get(2) < 0;
    }

    /** This currency can't pay it. */
    public boolean isRestricted(int index) {
        return get(index) < 0;
    }

    public boolean isZero() {
        if (this.get(1) == 0f && this.get(0) == 0f && this.get(2) == ((float) 0)) {
            return true;
        }

        return false;
    }

    public boolean isAxisZero(int index) {
        if (!this.isZero() && this.get(index) == 0f) {
            return true;
        }

        return false;
    }

    public ScaledVector(String text) {
        super();
        // Needs at least three comma-separated numbers, which map to components by position.
        String[] parts = GeometryUtil.split(text, ",");
        this.values = new float[]{-1f, -1f, -1f};
        this.values[1] = Float.parseFloat(parts[1]);
        this.values[0] = Float.parseFloat(parts[0]);
        this.values[2] = Float.parseFloat(parts[2]);
        // Outside debug mode the parsed values stay unscaled and the zero fallback below never
        // runs.
        if (!GameController.isDebugMode) {
            return;
        }

        int i;
        for (i = 0; i < this.values.length; ++i) {
            if (i == 0) {
                this.values[i] = this.values[i] * GameController.maxPercent * GameController.minAdDelay;
            }
            else if (i == 1) {
                this.values[i] *= GameController.minAdDelay;
            }
            else {
                this.values[i] = this.values[i] * GameController.maxAdTime * GameController.minAdDelay;
            }
        }

        // Fall back to the other components when the middle one is zero.
        if (this.values[1] == ((float) 0)) {
            this.values[1] = this.values[0];
        }

        // Example in debug mode, with components scaling to 0, 0 and 5: component 1 copies 0 from
        // component 0, stays zero, and so takes 5 from component 2.
        if (this.values[1] != ((float) 0)) {
            return;
        }

        this.values[1] = this.values[2];
    }
}
