/*
 * Provides libGDX file handles on Android. Internal paths are read from the packaged assets
 * through AssetManager. Local paths resolve under the local storage root of the owning AssetFiles,
 * and other types use FileHandle's own behaviour. Every handle made by child, parent or list
 * carries the same AssetFiles, AssetManager and type, so these rules hold for the whole tree of
 * handles.
 */
package analytics;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AssetFileHandle extends FileHandle {
    /**
     * Used only by Internal handles; AssetFiles passes null for every other type.
     */
    public final AssetManager assets;
    public AssetFiles appFiles;

    public AssetFileHandle(AssetFiles appFiles, AssetManager assets, String fileName, FileType type) {
        // Backslashes become '/' so Windows-style paths work as asset and File paths.
        super(fileName.replace('\\', '/'), type);
        this.appFiles = appFiles;
        this.assets = assets;
    }

    public AssetFileHandle(AssetFiles appFiles, AssetManager assets, File file, FileType type) {
        super(file, type);
        this.appFiles = appFiles;
        this.assets = assets;
    }

    @Override
    public FileHandle child(String name) {
        name = name.replace('\\', '/');
        // new File(parent, name) with an empty parent resolves against the filesystem root and
        // gives "/name", so the root handle builds the path from name alone.
        if (this.file.getPath().length() == 0) {
            return new AssetFileHandle(this.appFiles, this.assets, new File(name), this.type);
        }
        return new AssetFileHandle(this.appFiles, this.assets, new File(this.file, name), this.type);
    }

    /**
     * For Internal, a path exists if it opens as an asset file or, failing that, lists at least
     * one entry as a folder; if both attempts throw, it does not exist.
     */
    @Override
    public boolean exists() {
        if (this.type == FileType.Internal) {
            String fileName = this.file.getPath();
            try {
                this.assets.open(fileName).close();
                return true;
            } catch (Exception e) {
                try {
                    return this.assets.list(fileName).length <= 0 ? false : true;
                } catch (Exception e2) {
                    return false;
                }
            }
        }
        return super.exists();
    }

    @Override
    public File file() {
        // Local paths are joined to the AssetFiles local root, which always ends with '/'.
        if (this.type == FileType.Local) {
            return new File(this.appFiles.getLocalStoragePath(), this.file.getPath());
        }
        return super.file();
    }

    /**
     * For Internal, a folder is recognised only by having entries, so an empty asset folder
     * reports false.
     */
    @Override
    public boolean isDirectory() {
        if (this.type != FileType.Internal) {
            return super.isDirectory();
        }
        try {
            boolean hasChildren = this.assets.list(this.file.getPath()).length > 0;
            return hasChildren;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * For Internal, the size comes from the asset's file descriptor, which is closed on every path
     * out; when openFd fails, FileHandle's own length is returned instead.
     */
    @Override
    public long length() {
        if (this.type != FileType.Internal) {
            return super.length();
        }
        AssetFileDescriptor assetFileDescriptor = null;
        long length;
        try {
            assetFileDescriptor = this.assets.openFd(this.file.getPath());
            length = assetFileDescriptor.getLength();
        } catch (IOException e2) {
            if (assetFileDescriptor != null) {
                try {
                    assetFileDescriptor.close();
                } catch (IOException e3) {
                }
            }
            return super.length();
        } catch (Throwable th) {
            if (assetFileDescriptor != null) {
                try {
                    assetFileDescriptor.close();
                } catch (IOException e4) {
                }
            }
            // Any other throwable still closes the descriptor before it propagates.
            throw th;
        }
        try {
            assetFileDescriptor.close();
        } catch (IOException e) {
        }
        return length;
    }

    @Override
    public FileHandle[] list() {
        if (this.type != FileType.Internal) {
            return super.list();
        }
        try {
            // AssetManager returns names relative to this folder, so each is joined onto this path
            // to build the child handle.
            String[] relativePaths = this.assets.list(this.file.getPath());
            FileHandle[] handles = new FileHandle[relativePaths.length];
            int n = handles.length;
            for (int i = 0; i < n; i++) {
                handles[i] = new AssetFileHandle(this.appFiles, this.assets, new File(this.file, relativePaths[i]), this.type);
            }
            return handles;
        } catch (Exception ex) {
            throw new GdxRuntimeException("Error listing children: " + this.file + " (" + this.type + ")", ex);
        }
    }

    /**
     * A top-level path has no parent file: Absolute handles go to "/", and other types go to the
     * empty path that child() treats as root.
     */
    @Override
    public FileHandle parent() {
        File parent = this.file.getParentFile();
        if (parent == null) {
            if (this.type == FileType.Absolute) {
                parent = new File("/");
            } else {
                parent = new File("");
            }
        }
        return new AssetFileHandle(this.appFiles, this.assets, parent, this.type);
    }

    /**
     * For Internal, the asset stream is returned open and the caller must close it; an open
     * failure becomes a GdxRuntimeException.
     */
    @Override
    public InputStream read() {
        if (this.type != FileType.Internal) {
            return super.read();
        }
        try {
            return this.assets.open(this.file.getPath());
        } catch (IOException ex) {
            throw new GdxRuntimeException("Error reading file: " + this.file + " (" + this.type + ")", ex);
        }
    }
}
