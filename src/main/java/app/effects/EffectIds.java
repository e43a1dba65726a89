package app.effects;

import app.util.Utility2;

/**
 * Effect ids, as VFX keys its effect types: the hash of the effect's name (VFX.SMALL_BLAST is
 * the id of "smallBlast").
 */
public class EffectIds {
    public static int fromName(String name) {
        // Equal names give equal ids; renaming an effect changes its id.
        return Utility2.hashString(name);
    }
}
