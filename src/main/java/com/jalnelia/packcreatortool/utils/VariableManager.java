package com.jalnelia.packcreatortool.utils;

import java.util.LinkedHashMap;

/**
 * The open project's runtime variables by name, as the "Runtime Variables" tab lists them.
 */
public class VariableManager {
    /**
     * Insertion order is kept, so the tab lists variables in the order they were loaded or typed.
     */
    public static final LinkedHashMap<String, String> variables = new LinkedHashMap<>();

    public static void reset() {
        variables.clear();
    }
}
