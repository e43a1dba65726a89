package com.taltavik.gamemanager;

import analytics2.Storage;
import com.badlogic.gdx.Gdx;

/**
 * Analytics storage in the app's local files.
 */
public class GdxFileIO implements Storage {
    @Override
    public String read(String url) {
        // Paths are relative to the app's local storage. libGDX throws when reading a missing
        // file.
        return Gdx.files.local(url).readString();
    }

    @Override
    public boolean exists(String url) {
        return Gdx.files.local(url).exists();
    }

    @Override
    public void write(String url, String data, boolean isAppend) {
        // With isAppend false the file is replaced.
        Gdx.files.local(url).writeString(data, isAppend);
    }

    /**
     * The platform name that AnalyticsHelper.getPlatform reads ("android" on Android).
     */
    @Override
    public String getPath() {
        return Gdx.app.getType().name().toLowerCase();
    }

    @Override
    public void put(String key, String value) {
        // The key is used as the file path, and the value replaces the file's contents.
        write(key, value, false);
    }
}
