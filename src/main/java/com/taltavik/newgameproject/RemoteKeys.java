package com.taltavik.newgameproject;

/**
 * Remote config key names that GameController reads.
 */
public class RemoteKeys {
    /**
     * Must match the key name in the remote config exactly.
     */
    public static final String LIMIT = "limit";
}
