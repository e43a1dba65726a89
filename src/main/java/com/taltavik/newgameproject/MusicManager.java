package com.taltavik.newgameproject;

import app.common.MusicTrack;

/**
 * The one music track that plays at a time. The method names are the ones the screens call: by
 * their call sites resumeTrack and scheduleResume pause the track, stopTrack and
 * scheduleTrackSwitch resume it, and suspendTrack and scheduleDefaultFade stop it. The screens
 * pair resumeTrack with SoundManager.updateAll and stopTrack with SoundManager.pauseAll, which
 * pause and resume the effects.
 */
public class MusicManager {
    public static MusicTrack musicTrack;

    /**
     * Tracks started by id; id 1 is the menu music.
     */
    public static final String[] TRACKS = {null, "audio/music/menuMusic/menuMusic.ogg"};

    public static boolean isMusicActive() {
        // A track whose music failed to load counts as not playing.
        return musicTrack != null && musicTrack.music != null && musicTrack.isPlaying();
    }

    public static boolean isPlaying() {
        return isMusicActive();
    }

    public static void loadTrackAndPlay(float volume, String path, int loop) {
        // The old track is disposed first, so only one is ever held.
        releaseTrack();
        musicTrack = new MusicTrack(volume, path, loop);
        // A path that fails to load leaves a track with no music, which the other calls skip.
        if (musicTrack.music != null) musicTrack.play();
    }

    public static void loadTrackAndPause(float volume, String path, int loop) {
        // Plays at once, like loadTrackAndPlay.
        loadTrackAndPlay(volume, path, loop);
    }

    public static void scheduleTrackChange(float volume, String path, int loop) {
        loadTrackAndPlay(volume, path, loop);
    }

    public static void playTrackById(int id) {
        // Full volume, looping (-1). Index 0 of TRACKS is null, so there is no track for id 0.
        loadTrackAndPlay(1.0f, TRACKS[id], -1);
    }

    public static void stopTrackAfterFade() {
        // Only puts the original volume back; the track goes on playing.
        restoreVolume();
    }

    public static void resumeTrack() {
        if (musicTrack != null && musicTrack.music != null) musicTrack.pause();
    }

    public static void scheduleResume() {
        resumeTrack();
    }

    public static void stopTrack() {
        if (musicTrack != null && musicTrack.music != null) musicTrack.resume();
    }

    public static void scheduleTrackSwitch() {
        stopTrack();
    }

    public static void suspendTrack() {
        // Stops playback but keeps the track object; releaseTrack disposes it.
        if (musicTrack != null) musicTrack.stop();
    }

    public static void scheduleDefaultFade() {
        suspendTrack();
    }

    public static void scheduleFadeTo(float volume) {
        setVolume(volume);
    }

    public static void setVolume(float volume) {
        if (musicTrack != null) musicTrack.setVolume(volume);
    }

    public static void applyVolume() {
        // Sets the track's current volume on it again.
        if (musicTrack != null) setVolume(musicTrack.getVolume());
    }

    public static void restoreVolume() {
        if (musicTrack != null) setVolume(musicTrack.getOriginalVolume());
    }

    public static void releaseTrack() {
        if (musicTrack != null && musicTrack.music != null) musicTrack.dispose();
        musicTrack = null;
    }

    public static void resetState() {
        // Forgets the track without disposing it.
        musicTrack = null;
    }

    public static void release() {
        releaseTrack();
    }
}
