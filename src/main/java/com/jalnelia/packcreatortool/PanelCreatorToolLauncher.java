package com.jalnelia.packcreatortool;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.SlotData;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.PathAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.jalnelia.packcreatortool.toolinterfaces.IGeneralInterface;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * Starts the pack maker: a headless libGDX application gives it files, stored settings and a
 * render thread, then the main window opens.
 */
public class PanelCreatorToolLauncher extends ApplicationAdapter implements IGeneralInterface, AttachmentLoader {
    /**
     * Id of the thread that ran create, which this program treats as its render thread.
     */
    public long renderThreadId;

    public static void main(String[] args) {
        // Reading skeletons and files needs none of libGDX's native code.
        GdxNativesLoader.disableNativesLoading = true;
        // The headless application calls create on its own thread.
        new HeadlessApplication(new PanelCreatorToolLauncher());
    }

    @Override
    public void create() {
        // Recorded before the tool is queued, so it is set by the time the tool is built.
        renderThreadId = Thread.currentThread().getId();
        // Set before the tool is queued, so it is already in place when the tool's constructor
        // runs.
        PanelCreatorTool.generalInterface = this;
        // The Swing window is built on the event dispatch thread, not on the render thread.
        SwingUtilities.invokeLater(PanelCreatorTool::new);
    }

    public long getRenderThreadId() {
        return renderThreadId;
    }

    public String getString(String key, String defaultValue) {
        // Every setting lives in the one preferences store named PanelCreatorTool.
        return Gdx.app.getPreferences("PanelCreatorTool").getString(key, defaultValue);
    }

    public void saveString(String key, String value) {
        Preferences preferences = Gdx.app.getPreferences("PanelCreatorTool");
        preferences.putString(key, value);
        // Flushed at once, so each saved value is written without waiting for exit.
        preferences.flush();
    }

    public void clearStorage() {
        Preferences preferences = Gdx.app.getPreferences("PanelCreatorTool");
        preferences.clear();
        // The flush makes the clearing stick, just as each save does.
        preferences.flush();
    }

    public void loadSkeleton(String path, float scale, boolean json, ArrayList animationNames, ArrayList boneNames, ArrayList slotNames) {
        // path is relative to libGDX local storage and names the folder that holds the skeleton
        // file.
        FileHandle folder = Gdx.files.local(path);
        SkeletonData data;
        // Both readers use this launcher as the attachment loader and multiply coordinates by
        // scale.
        if (json) {
            SkeletonJson reader = new SkeletonJson(this);
            reader.setScale(scale);
            data = reader.readSkeletonData(folder.child("skeleton.json"));
        } else {
            SkeletonBinary reader = new SkeletonBinary(this);
            reader.setScale(scale);
            data = reader.readSkeletonData(folder.child("skeleton.skel"));
        }
        // Names are appended to what the lists already hold; the lists are never cleared here.
        for (Animation animation : data.getAnimations())
            animationNames.add(animation.getName());
        for (BoneData bone : data.getBones())
            boneNames.add(bone.getName());
        for (SlotData slot : data.getSlots())
            slotNames.add(slot.getName());
    }

    // Attachments without texture regions: only the names are read.
    public RegionAttachment newRegionAttachment(Skin skin, String name, String path) {
        return new RegionAttachment(name);
    }

    public MeshAttachment newMeshAttachment(Skin skin, String name, String path) {
        return new MeshAttachment(name);
    }

    public BoundingBoxAttachment newBoundingBoxAttachment(Skin skin, String name) {
        return new BoundingBoxAttachment(name);
    }

    public PathAttachment newPathAttachment(Skin skin, String name) {
        return new PathAttachment(name);
    }
}
