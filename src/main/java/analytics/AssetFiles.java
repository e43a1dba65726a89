/*
 * Implements libGDX Files for Android by handing out AssetFileHandle instances, and only Internal
 * handles receive the AssetManager so they read packaged assets. The local and external roots are
 * absolute directory paths ending in '/'. Handles resolve Local paths against the local root
 * returned by getLocalStoragePath.
 */
package analytics;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.badlogic.gdx.Files;

import java.io.File;

public class AssetFiles implements Files {
    /**
     * Null when external lookup was not requested or no external files directory exists;
     * isExternalStorageAvailable reports exactly this.
     */
    public final String externalRoot;
    public final String internalRoot;
    public final AssetManager assets;

    public AssetFiles(AssetManager assets, ContextWrapper context, boolean findExternal) {
        this.assets = assets;

        String appRoot = context.getFilesDir().getAbsolutePath();
        // A trailing '/' is added so relative paths can be appended directly.
        this.internalRoot = appRoot.endsWith("/") ? appRoot : appRoot + "/";
        
        if (findExternal) {
            this.externalRoot = resolveExternalPath(context);
        } else {
            this.externalRoot = null;
        }
    }

    @Override
    public String getExternalStoragePath() {
        return this.externalRoot;
    }

    @Override
    public String getLocalStoragePath() {
        return this.internalRoot;
    }

    @Override
    public boolean isLocalStorageAvailable() {
        // Always true because the root is the app's own files directory.
        return true;
    }

    @Override
    public boolean isExternalStorageAvailable() {
        return this.externalRoot != null;
    }

    @Override
    public AssetFileHandle absolute(String path) {
        return new AssetFileHandle(this, null, path, FileType.Absolute);
    }

    @Override
    public AssetFileHandle classpath(String path) {
        return new AssetFileHandle(this, null, path, FileType.Classpath);
    }

    @Override
    public AssetFileHandle external(String path) {
        return new AssetFileHandle(this, null, path, FileType.External);
    }

    @Override
    public AssetFileHandle getFileHandle(String path, FileType type) {
        // Only Internal handles get the AssetManager; every other type works through FileHandle's
        // java.io behaviour.
        return new AssetFileHandle(this, type == FileType.Internal ? this.assets : null, path, type);
    }

    public String resolveExternalPath(ContextWrapper context) {
        // getExternalFilesDir returns null when external storage is unavailable, and that null
        // becomes externalRoot.
        File externalDir = context.getExternalFilesDir(null);
        if (externalDir != null) {
            String externalPath = externalDir.getAbsolutePath();
            return externalPath.endsWith("/") ? externalPath : externalPath + "/";
        }
        return null;
    }

    @Override
    public AssetFileHandle internal(String path) {
        return new AssetFileHandle(this, this.assets, path, FileType.Internal);
    }

    @Override
    public AssetFileHandle local(String path) {
        return new AssetFileHandle(this, null, path, FileType.Local);
    }
}
