package com.taltavik.riextensions.recorder.dataContainers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The resource names of one kind (fonts, skeleton paths, bitmap paths) that a recording refers
 * to. A name gets the next index when first recorded, and the data containers store that index
 * instead of the name; for skeleton parts the slot each name was last drawn in is kept too.
 */
public class MetaDataContainer extends RecorderDataContainer {
    private static final long serialVersionUID = 1L;
    public final String type;
    public final ArrayList<String> names;
    public final HashMap<String, Integer> indices = new HashMap<>();
    public final HashMap<String, Integer> occurrences = new HashMap<>();

    public MetaDataContainer(int initialCapacity, String type) {
        this.type = type;
        names = new ArrayList<>(initialCapacity);
    }

    /** The index of the name, or -1 when it was not recorded yet. */
    public int getCachedIndex(String name) {
        Integer index = indices.get(name);
        // -1 can never clash with a recorded index, because indices start at 0.
        return index == null ? -1 : index;
    }

    public void recordMetaData(String name) {
        // A name that is already recorded keeps its first index, so indices stored earlier stay
        // valid.
        if (indices.containsKey(name)) return;
        // The index is the name's list position. The first name gets 0 and the third gets 2, so
        // names.get(index) gives the name back.
        indices.put(name, names.size());
        names.add(name);
    }

    public void setOccurrence(String name, int slotIndex) {
        // Only the latest slot is kept; a later call for the same name overwrites it.
        occurrences.put(name, slotIndex);
    }

    public void clear() {
        names.clear();
        indices.clear();
        occurrences.clear();
    }
}
