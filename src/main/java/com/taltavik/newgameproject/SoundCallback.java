/*
 * Receives sound events as an id, a sound instance id and a volume.
 */
package com.taltavik.newgameproject;

public interface SoundCallback {
    void onEvent(int id,long soundInstanceId,float soundVolume);
}
