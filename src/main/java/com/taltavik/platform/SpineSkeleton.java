/*
 * Wraps a Spine skeleton and its animation state for one game object, and turns Spine callbacks
 * into game actions. Track 0 plays an animation chosen by a hashed name id. The complete callback
 * counts loops, and when the requested count is reached it sets a pending flag that update or
 * updateWithInterval later passes to the owner listener. Spine events are routed by their float
 * value to a text display, vibration, sound play or stop commands, slow motion, or the owner.
 * Sound channels reported back through onEvent are kept so they can be stopped, refreshed or
 * logged, and static helpers draw skeletons and paint entities attached to slots.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.taltavik.gamemanager.AnimationControl;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.Vec3;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.SoundCallback;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.StopToggleScreen;
import app.screens3.GameplayScreen;
import app.camera.CameraManager;
import app.common.KeyValueMap;
import app.common.ObjectCursor;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.common.SkeletonListener;
import app.common.SoundEffect;
import app.debug.DebugManager;
import app.debug.DebugOverlay;
import animation.entity.SkeletonAsset;
import game.collision.CollisionGrid;

/**
 * Implements SoundCallback so SoundManager can hand back, through onEvent, the channel id of a
 * sound this skeleton started.
 */
public class SpineSkeleton implements SoundCallback {
    public static boolean drawDebug;
    public TextureAtlas atlas;
    public Skeleton skeleton;
    public AnimationStateData stateData;
    public AnimationState animationState;
    public SkeletonJson json;
    /**
     * Counts completions of animationId since the last setAnimation; checkLoopCount compares it
     * with loopTotal.
     */
    public int loopCounter;
    public boolean loopFinished;
    /**
     * loopTotal of -1 means the track loops and completions are not counted; a positive n means
     * the animation plays n times, restarted after each completion.
     */
    public int loopTotal, animationId;
    /**
     * Number of updateWithInterval calls skipped since time last advanced; reset to 0 once it
     * reaches the interval.
     */
    public int skipCounter;
    public ObjectList listeners;
    /**
     * Never negative, because setTimeScale stores the absolute value; it multiplies the fixed 1/60
     * s step in advanceTime.
     */
    public float timeScale;
    public float scale;
    /**
     * Gates only the events that go to postEvent; sound, slow-motion and owner events are handled
     * whatever its value.
     */
    public boolean eventsEnabled;
    /**
     * When false, update skips updateWorldTransform but still advances and applies the animation;
     * updateWithInterval does not read it.
     */
    public boolean updateEnabled;
    public GameEntity entity;
    public String entityName;
    public SkeletonListener owner;
    public String skeletonPath;
    /**
     * Holds, under key 1, an int array of sound ids that onAnimationInterrupted stops.
     */
    public KeyValueMap soundEvents;
    /**
     * Maps an event's float value to the SpineEventData command it triggers.
     */
    public KeyValueMap soundEventData;
    public SkeletonAsset loadData;
    /**
     * Sound id to the Long channel id of its playing instance, one channel per sound; created only
     * when the asset supplies soundEvents.
     */
    public KeyValueMap soundChannels;
    public boolean flagS = false;
    public boolean flagT = false;
    /**
     * Counts updates that advance time: it runs 1, 2, ... 31, and the 31st increment passes 30,
     * refreshes looping sounds and resets it to 0.
     */
    public int frameCounter = 0;
    /**
     * Set from the Spine complete callback inside animationState.update and cleared after
     * applyAnimation, so the owner is told outside Spine's callback.
     */
    public boolean completePending;
    /**
     * Shared by every instance; each constructor call reassigns it from GameGDX.instance.
     */
    public static SkeletonRenderer defaultRenderer = GameGDX.instance.skeletonRenderer;
    /**
     * Scratch matrices reused by every drawSkeletonFull call instead of being allocated per draw.
     */
    public static Matrix4 savedTransform = new Matrix4(), drawTransform = new Matrix4();
    /**
     * Keys are Slot objects, so each entry belongs to one skeleton instance; entries are pruned
     * while drawing and all cleared by releaseStatic.
     */
    public static ObjectMap<Slot, Array<GameEntity>> slotEntities = new ObjectMap<Slot, Array<GameEntity>>();
    /**
     * Two triangles, 0-1-2 and 2-3-0, cover a region attachment's four corners; the same array is
     * stored by reference for every region slot.
     */
    public static final short[] quadTriangles = {0, 1, 2, 2, 3, 0};

    public SpineSkeleton(SkeletonListener listener, TextureAtlas textureatlas, SkeletonData skeletondata) {
        defaultRenderer = GameGDX.instance.skeletonRenderer;
        atlas = textureatlas;
        skeleton = new Skeleton(skeletondata);
        // Every instance is mirrored vertically before any animation is applied.
        skeleton.setFlipY(true);
        stateData = new AnimationStateData(skeleton.getData());
        animationState = new AnimationState(stateData);
        // Only the event and complete callbacks act; the other four are left empty.
        animationState.addListener(new AnimationState.AnimationStateListener(){
            @Override
            public void start(AnimationState.TrackEntry trackentry) {
            }

            @Override
            public void interrupt(AnimationState.TrackEntry trackentry) {
            }

            @Override
            public void event(AnimationState.TrackEntry trackentry, Event event) {
                // The track index is passed along, but handleEvent does not branch on it.
                handleEvent(trackentry.getTrackIndex(), event);
            }

            @Override
            public void complete(AnimationState.TrackEntry trackentry) {
                // A completion on any track is counted only when its animation's hashed name
                // equals animationId.
                checkLoopCount(animationId(trackentry.getAnimation()), -99);
            }

            @Override
            public void end(AnimationState.TrackEntry trackentry) {
            }

            @Override
            public void dispose(AnimationState.TrackEntry track) {
            }
        });
        setTimeScale(1.0F);
        setScale(1.0F);
        setOwnerEntity(listener);
        eventsEnabled = true;
        updateEnabled = true;
    }

    public SpineSkeleton(SkeletonListener listener, SkeletonAsset asset) {
        // The atlas and skeleton data come from the asset; the sound maps below are read from the
        // same asset.
        this(listener, asset.atlas, asset.skeletonData);
        skeletonPath = asset.skeletonPath;
        soundEvents = asset.animationFlags;
        soundEventData = asset.particleEvents;
        loadData = asset;
        // soundChannels exists only when soundEvents does, so the sound paths below work only for
        // skeletons built from an asset.
        if (soundEvents != null) soundChannels = new KeyValueMap(soundEvents.size());
    }

    public static void drawSkeleton(PolygonSpriteBatch polygonspritebatch, Skeleton skeleton1) {
        // Draws at the batch's own transform, with premultiplied alpha off.
        drawSkeletonFull(polygonspritebatch, skeleton1, Vec3.ZERO, false);
    }

    /**
     * Records the skeleton's mesh, tinted with the entity's tint colour when it has one, in
     * CollisionGrid's maps under the entity's animation id: per draw-order slot, its vertices (x,
     * y, colour, u, v, as the batch takes them), triangles and texture. CustomBullet.paintFromCache
     * draws the bullets of that animation from them.
     */
    public static void drawSkeleton(PolygonSpriteBatch polygonspritebatch, Skeleton skeleton1, GameEntity motionObject) {
        // When painting is stopped, the tint is not applied and the cache is left as it was.
        if (StopToggleScreen.animationPaintStopped)
            return;

        // The tint is written into the skeleton's colour and is not restored, so it stays for
        // later draws.
        if (motionObject.tintColor != null) skeleton1.getColor().set(motionObject.tintColor);
        // Three fresh maps replace any earlier entries for this animation id, so the cache holds
        // the last pose recorded for that id, keyed by draw-order index.
        KeyValueMap vertices = new KeyValueMap(), triangles = new KeyValueMap(), textures = new KeyValueMap();
        CollisionGrid.getInstance().objectMap.put(motionObject.animation.animationId, vertices);
        CollisionGrid.getInstance().lookupMap.put(motionObject.animation.animationId, triangles);
        CollisionGrid.getInstance().indexMap.put(motionObject.animation.animationId, textures);
        for (int i = 0; i < skeleton1.getDrawOrder().size; i++) {
            Slot slot = skeleton1.getDrawOrder().get(i);
            if (slot.getAttachment() instanceof RegionAttachment) {
                RegionAttachment region = (RegionAttachment) slot.getAttachment();
                // The array that updateWorldVertices returns is copied so the stored pose survives
                // the next call; false asks for colours without premultiplied alpha.
                vertices.put(i, region.updateWorldVertices(slot, false).clone());
                triangles.put(i, quadTriangles);
                textures.put(i, region.getRegion().getTexture());
            } else if (slot.getAttachment() instanceof MeshAttachment) {
                MeshAttachment mesh = (MeshAttachment) slot.getAttachment();
                vertices.put(i, mesh.updateWorldVertices(slot, false).clone());
                triangles.put(i, mesh.getTriangles());
                textures.put(i, mesh.getRegion().getTexture());
            }
        }
    }

    public static void drawSkeletonAt(PolygonSpriteBatch polygonspritebatch, Skeleton skeleton1, Vec3 point) {
        drawSkeletonFull(polygonspritebatch, skeleton1, point, false);
    }

    /**
     * Draws the skeleton moved by -point (the camera), through the batch's transform.
     */
    public static void drawSkeletonFull(PolygonSpriteBatch polygonspritebatch, Skeleton skeleton1, Vec3 point, boolean pma) {
        // Returns before touching the batch transform, so paused painting leaves it unchanged.
        if (StopToggleScreen.animationPaintStopped)
            return;
        savedTransform.set(polygonspritebatch.getTransformMatrix());
        // With point (100, 50), a vertex at world (120, 60) is drawn at (20, 10).
        polygonspritebatch.setTransformMatrix(drawTransform.set(savedTransform).translate(-point.coordX, -point.coordY, 0));
        // Set on every call because the renderer is shared by all skeletons.
        defaultRenderer.setPremultipliedAlpha(pma);
        defaultRenderer.draw(polygonspritebatch, skeleton1);
        // The batch transform is restored before the attached entities are painted; each entity
        // gets point to apply the offset itself.
        polygonspritebatch.setTransformMatrix(savedTransform);
        for (Slot slot : skeleton1.getDrawOrder()) {
            Array<GameEntity> attached = slotEntities.get(slot);
            if (attached == null) continue;
            // The loop runs backwards so removeIndex does not shift an entity that is still to be
            // visited.
            for (int i = attached.size - 1; i >= 0; i--) {
                if (attached.get(i).shouldRemove()) attached.removeIndex(i);
                else attached.get(i).paintFromSlot(polygonspritebatch, point);
            }
        }
    }

    /**
     * Attaches an entity to a slot; it is painted after the slot's skeleton, with its camera.
     */
    public static void attachToSlot(Slot slot, GameEntity entity) {
        // The list is created on first use; adding the same entity twice paints it twice.
        if (!slotEntities.containsKey(slot)) slotEntities.put(slot, new Array<GameEntity>());
        slotEntities.get(slot).add(entity);
    }

    /**
     * The slot of that name, else the first slot on the bone of that name.
     */
    public static Slot findSlotOfBone(Skeleton skeleton, String name) {
        // A slot named exactly name wins; otherwise the loop stops at the first slot in slot order
        // whose bone has that name, and returns null if there is none.
        Slot found = skeleton.findSlot(name);
        for (int i = 0; found == null && i < skeleton.getSlots().size; i++) {
            if (skeleton.getSlots().get(i).getBone().getData().getName().equals(name)) found = skeleton.getSlots().get(i);
        }
        return found;
    }

    public static void drawSkeletonWithFlag(PolygonSpriteBatch polygonspritebatch, Skeleton skeleton1, boolean pma) {
        drawSkeletonFull(polygonspritebatch, skeleton1, Vec3.ZERO, pma);
    }

    /**
     * Animations are known by the hash (PlatformService2.hashString) of their name.
     */
    public static int animationId(Animation animation) {
        // Two animations match only when their hashes match.
        return PlatformService2.hashString(animation.getName());
    }

    public static Animation findAnimation(SkeletonData data, int id) {
        // Linear scan on every call; it returns the first animation in data order whose id
        // matches.
        for (Animation animation : data.getAnimations()) {
            if (animationId(animation) == id) return animation;
        }
        // The null result reaches setAnimationById, where Spine rejects it.
        return null;
    }

    /**
     * Throws IllegalArgumentException when the skeleton has no animation with that id.
     */
    public static void setAnimationById(AnimationState state, int track, int id, boolean loop, Skeleton skeleton) {
        // The loop flag decides whether Spine repeats the animation by itself.
        state.setAnimation(track, findAnimation(skeleton.getData(), id), loop);
    }

    public static void drawEntitySkeleton(PolygonSpriteBatch polygonspritebatch, Skeleton skeleton1, GameEntity motionObject) {
        drawSkeleton(polygonspritebatch, skeleton1, motionObject);
    }


    public static void releaseStatic() {
        // Drops every slot attachment of every skeleton at once.
        slotEntities.clear();
    }

    public static void noOp() {
    }

    public void setOwnerEntity(SkeletonListener listener) {
        owner = listener;

        if (listener != null) {
            // With a null listener only owner is cleared; entity and entityName keep their
            // previous values.
            entityName = listener.getClass().getSimpleName();

            if (listener instanceof GameEntity) {
                // entity is set only for GameEntity owners; sound volume, bounds checks and log
                // labels read it.
                entity = (GameEntity) listener;
            }
        }
    }

    public void assignEntity(SkeletonListener l) {
        setOwnerEntity(l);
    }

    public void mixAnimationsById(int i, int j, float mix) {
        // An unknown id gives null here, which is passed to setMix unchecked, unlike in
        // mixAnimationsNotify.
        Animation animation = findAnimation(stateData.getSkeletonData(), i);
        Animation animation1 = findAnimation(stateData.getSkeletonData(), j);
        stateData.setMix(animation, animation1, mix);
    }

    public void mixAnimations(Animation fromAnimation, Animation toAnimation, float mix) {
        stateData.setMix(fromAnimation, toAnimation, mix);
    }

    /**
     * Here the mix is set by name even when the from-animation lookup returns null.
     */
    public void mixAnimationsByName(String from, String to, float mix) {
        Animation fromAnimation = stateData.getSkeletonData().findAnimation(from);
        // This overload of setMix looks up both names in the skeleton data itself.
        stateData.setMix(from, to, mix);
    }

    public void mixAnimationsNotify(int from, int to, float mix) {
        Animation fromAnimation = findAnimation(stateData.getSkeletonData(), from);
        // Returns silently when either id is unknown, so listeners hear only about mixes that were
        // actually set.
        if (fromAnimation == null)
            return;
        Animation toAnimation = findAnimation(stateData.getSkeletonData(), to);
        if (toAnimation == null)
            return;
        stateData.setMix(fromAnimation, toAnimation, mix);
        if (getListeners() != null) {
            ObjectCursor iter = getListeners().iterator();
            while (iter.next()) {
            // Each entry must be an AnimationControl; addListener adds only that type.
            AnimationControl pc = (AnimationControl) iter.current();
            pc.setMix(fromAnimation, toAnimation, mix);
        }
    }
    }

    public void addListener(AnimationControl pc) {
        if (listeners == null) {
            // Created on the first add, so getListeners returns null until then.
            listeners = new ObjectList();
        }
        listeners.add(pc);
    }

    public void setTimeScale(float f) {
        // A value of -0.5 is stored as 0.5, so the animation never runs backwards.
        timeScale = Math.abs(f);
    }

    public final boolean handleSlowMotionEvent(float id) {
        // An event whose float is 0, or is not in the map, returns false so handleEvent offers it
        // to the owner.
        if (soundEventData == null || id == 0 || !soundEventData.containsKey(id)) return false;

        SpineEventData d = (SpineEventData) soundEventData.get(id);
        if (d.command == SpineEventData.Command.START_SLOW_MOTION) {
            // The world is refreshed before the time scale starts, which uses the event's scale,
            // duration and fade.
            GameplayScreen.gameWorld.refresh();
            GameplayScreen.startTimeScale(d.slowMotionScale, d.slowMotionDuration, d.slowMotionFade);
            return true;
        }
        return false;
    }

    public final boolean handleSoundEvent(float id) {
        // Returns false unless all three sound maps exist, so the event falls through to the
        // slow-motion check.
        if (soundEvents == null || soundChannels == null || soundEventData == null || id == 0 || !soundEventData.containsKey(id)) return false;

        SpineEventData d = (SpineEventData) soundEventData.get(id);
        // A stop removes the stored channel and returns true even when nothing was playing, so the
        // event is consumed.
        if (d.command == SpineEventData.Command.STOP_SOUND) {
            int soundId = d.soundId;
            Long channelId = (Long) soundChannels.get(soundId);
            if (channelId != null) {
                SoundManager.stopSoundInstance(soundId, channelId);
                soundChannels.remove(soundId);
            }
            return true;
        }

        float vol = d.volume;
        // Any loopCount other than -1 plays once; the volume is scaled by the entity's, for
        // example 0.8 × 0.5 = 0.4.
        if (d.command == SpineEventData.Command.PLAY_SOUND && d.loopCount != -1) {
            int soundId = d.soundId;
            SoundManager.playNamedSound(soundId, entity != null ? vol * entity.volume : vol, false, "ONCE SPINE SOUND from " + entity + ", path: ", this);
            return true;

        } else if (d.command == SpineEventData.Command.PLAY_SOUND && d.loopCount == -1) {
            int soundId = d.soundId;
            Long channelId = (Long) soundChannels.get(soundId);
            // A looping sound already playing on its stored channel is not started again, so
            // repeated keys do not stack copies.
            if (channelId != null && SoundManager.isSoundPlaying(soundId, channelId)) {
                return true;
            }
            SoundManager.playDelayedSound(soundId, entity == null ? vol : vol * entity.volume, true, null, this, vol);
            return true;
        }

        // Any other command returns false and leaves the event for the next handler.
        return false;
    }

    public void stopAllSounds() {
        if (soundChannels == null)
            return;
        // Entries are removed through the cursor while iterating; entries holding null stay in the
        // map.
        ObjectCursor i = soundChannels.keyIterator();
        while(i.next()) {
            int key = (int) i.current();
            Long channelId = (Long) soundChannels.get(key);
            if(channelId != null) {
                SoundManager.stopSoundInstance(key, channelId);
                i.remove();
            }
        }
    }

    public void update() {
        // A global pause skips everything, including pending-completion delivery and the sound
        // refresh.
        if (StopToggleScreen.animationUpdateStopped)
            return;
        if (updateEnabled) {
            // World transforms are computed from the pose the previous applyAnimation left, before
            // this call advances the time.
            skeleton.updateWorldTransform();
        }
        // Spine fires its callbacks inside this update, so completePending may be set here and
        // then handled further down in the same call.
        advanceTime();
        applyAnimation();
        if (DebugManager.topLevelDebug) {
            DebugOverlay.skeletonUpdates++;
            DebugOverlay.logSkeletonUpdate(owner);
        }

        // The owner is told after the pose is applied, and outside Spine's callback, so it may
        // call setAnimation from there.
        if (completePending) {
            completePending = false;
            if (owner != null)
            owner.animationStateCompleteOfSkeleton(animationId);
        }

        // refresh looping sound volumes every 30 updates
        if (++frameCounter > 30) {
            updateLoopingSounds();
            frameCounter = 0;
        }
    }

    private void updateLoopingSounds() {
        // Volumes come from the entity, so nothing is refreshed for a skeleton without one.
        if (soundChannels == null || entity == null) return;

        ObjectCursor i = soundChannels.keyIterator();
        while(i.next()) {
            int key = (int) i.current();
            long soundId = (Long) soundChannels.get(key);
            SoundEffect so = SoundManager.getSound(key);
            float vol = entity.volume;
            // Finished channels are dropped; playing ones take the entity's current volume,
            // without the event's volume factor.
            if (!so.isPlaying(soundId)) {
                i.remove();
            } else
                    so.updateVolume(soundId, vol);
        }
    }

    /**
     * With interval 2, calls 1 and 2 only raise skipCounter and call 3 advances, so the animation
     * runs at one third of the speed of update; an interval of 0 advances on every call.
     */
    public void updateWithInterval(int updateInterval) {
        // Unlike the time advance, the world transform is updated on every call.
        skeleton.updateWorldTransform();
        if (skipCounter >= updateInterval) {
            skipCounter = 0;
            advanceTime();
            applyAnimation();
            if (DebugManager.topLevelDebug) {
                DebugOverlay.skeletonUpdates++;
                DebugOverlay.logSkeletonUpdate(owner);
            }

            if(completePending) {
                completePending = false;
                if (owner != null)
                    owner.animationStateCompleteOfSkeleton(animationId);
            }

            if (++frameCounter > 30) {
                updateLoopingSounds();
                frameCounter = 0;
            }
        } else {
            skipCounter++;
        }
    }

    public void advanceTime() {
        // A fixed 1/60 s step times timeScale, whatever the real frame time; timeScale 2 gives
        // 0.0333 s per update.
        animationState.update(timeScale * 0.016666668F);
    }

    public void checkLoopCount(int loopAnimationId, int param) {
        // With loopTotal 3, the first two completions restart the track without looping and the
        // third sets completePending. With 1, the first completion does. With 0, neither branch
        // runs, so no completion is signalled.
        if (loopTotal != -1 && loopAnimationId == animationId) {
            loopCounter++;
            if (loopCounter < loopTotal) {
                setAnimationById(animationState, 0, animationId, false, skeleton);
            } else if (loopCounter == loopTotal){
                completePending = true;
                loopFinished = true;
            }
        }
    }

    /**
     * Event float values that handleEvent matches before trying the sound and slow-motion maps.
     */
    final static float MOVE_SHADOW_ASSIGN = 783, PARTICLE_CLEANUP = 784, ANIMATED_PARTICLE_CLEANUP = 785, MA = 786, ANIMATED_PARTICLE = 787;

    public void handleEvent(int track, Event event) {
        // The dispatch key is the event's float value, not its name.
        float id = event.getFloat();

        if (id == MOVE_SHADOW_ASSIGN || id == MA) {
            if (eventsEnabled) {
                // Without an entity the event is always posted; with one, only while its bounds
                // lie inside LevelManager.paintRect.
                if (entity == null || (entity.areObjectBoundsInsideRect(LevelManager.paintRect))) {
                    postEvent(event);
                }
            }
        } else if (id == PARTICLE_CLEANUP || id == ANIMATED_PARTICLE_CLEANUP) {
            // no action for these events

        } else if (id == ANIMATED_PARTICLE) {
            // The event string is split at commas and the parts are passed as arguments for the
            // vibration.
            GameController.vibrateFromArgs(GeometryUtil.splitString(event.getString(), ","));

        } else {

            // sound and slow-motion commands
            if (handleSoundEvent(id))
                return;
            if (handleSlowMotionEvent(id))
                return;

            if (owner != null)
                owner.animationEventOfSkeleton(event.getInt(), id, event.getString());
        }
    }

    public void applyAnimation() {
        // Writes the current track poses into the skeleton's local bone values; world transforms
        // follow on the next update.
        animationState.apply(skeleton);
    }

    public final void postEvent(Event event) {
        // The debug label is built only when top-level debugging is on; otherwise null is passed.
        String animationString = DebugManager.topLevelDebug ? entity + ", anim: " + PlatformService2.getCachedString(animationId) : null;
        logEvent(event.getString(), animationString);
    }

    public void clearListeners() {
        if (listeners != null) {
            // Empties the list but keeps the object, so getListeners returns an empty list rather
            // than null.
            listeners.clear();
        }
    }

    public void onDispose() {
    }

    public void dispose() {
        // Disposes the asset and the atlas, then drops the Spine objects; update and draw can no
        // longer be used on this instance.
        if(loadData != null) loadData.dispose();
        if(atlas != null) atlas.dispose();
        animationState = null;
        stateData = null;
        skeleton = null;
        json = null;
        atlas = null;
    }

    public String getAnimationName() {
        // Looks the id up in PlatformService2's cached string table.
        return PlatformService2.getCachedString(animationId);
    }

    public ObjectList getListeners() {
        return listeners;
    }

    public float getTimeScaleValue() {
        return timeScale;
    }

    /** Called back from {@link SoundManager} when a sound is started. Stores the channel id under the sound id
     * and applies the given volume unless it is -1. */
    @Override
    public void onEvent(int soundId, long chId, float volume) {
        // A channel id of -1 means no instance was started, so nothing is recorded.
        if(chId == -1L) return;

        // Replaces any channel already stored for this sound id.
        soundChannels.put(soundId, chId);

        SoundEffect so = SoundManager.getSound(soundId);
        if(so != null && volume != -1.0F) so.setVolume(chId, volume);
    }

    public final void onAnimationInterrupted(int previousAnimation, int newAnimation) {
        if (soundEvents != null && soundChannels != null) {
            // Every sound listed under key 1 is stopped whenever the animation id changes,
            // whichever animation is starting.
            int[] stopAnimations = (int[]) soundEvents.get(1);
            for (int i = 0; i < stopAnimations.length; i++) {
                Long soundChannelId = (Long) soundChannels.get(stopAnimations[i]);
                if (soundChannelId != null) {
                    SoundManager.stopSoundInstance(stopAnimations[i], soundChannelId);
                    soundChannels.remove(stopAnimations[i]);
                }
            }
        }

        // The owner is told after those sounds have been stopped.
        if (owner != null)
            owner.animationInterruptedOfSkeleton(previousAnimation, newAnimation);
    }

    public final void logEvent(String msg, String animStringDEBUG) {
        String[] arr = GeometryUtil.splitString(msg, ",");
        // For "hit" the key is "hit" or "hit2" with equal chance; for "a,b,c" one of the three is
        // picked at random; the chosen text is hashed before being shown.
        CameraManager.showTextAt(PlatformService2.hashString(arr.length == 1? PlatformService2.randomBoolean()? arr[0]+"2" : arr[0] : arr[PlatformService2.randomIntBelow(arr.length)]), animStringDEBUG);
    }

    public void logLoopingSounds() {
        if (soundChannels == null) return;

        ObjectCursor i = soundChannels.keyIterator();
        while(i.next()) {
            int key = (int) i.current();
            SoundEffect so = SoundManager.getSound(key);
            Long soundId = (Long) soundChannels.get(key);
            // Only channels whose sound is still playing are logged.
            if (soundId != null && so != null && so.isPlaying(soundId))
                DebugManager.log("LOOPED SPINE SOUND from " + entity + ", path: " + so.path, (short) 32);
        }
    }

    public void setAnimation(int id, int loopCount) {
        // Setting the same id again restarts it without the interruption step, so its looping
        // sounds keep playing.
        if (animationId != id)
            onAnimationInterrupted(animationId, id);

        animationId = id;
        // Loop bookkeeping is reset before the track changes, so completions of the new animation
        // count from zero.
        loopTotal = loopCount;
        loopCounter = 0;
        try {
            loopFinished = false;
            // Only -1 makes a looping track; every other count plays once and relies on
            // checkLoopCount to restart.
            setAnimationById(animationState, 0, id, loopCount == -1, skeleton);
        } catch(IllegalArgumentException e1) {
            // A missing animation is logged and not rethrown.
            DebugManager.logInfo("ANIM: "+ PlatformService2.getCachedString(id)+" NOT FOUND IN entity: "+entity+" , skeleton path: "+ skeletonPath);
        }
    }

    public void setAnimationLooped(int id, boolean flag) {
        // true maps to -1, looping forever; false maps to 1, playing once and then notifying the
        // owner.
        setAnimation(id, ((flag ? -1 : 1)));
    }

    public void setAnimationByName(String animationName, int loopCount) {
        // Hashed with the same function as animationId, so names and ids pick the same animation.
        setAnimation(PlatformService2.hashString(animationName), loopCount);
    }

    public void setAnimationByNameLooped(String name, boolean flag) {
        setAnimationLooped(PlatformService2.hashString(name), flag);
    }

    public void setScale(float value) {
        scale = value;
    }

    /**
     * hackFix called a per-animation member of the maker's Spine runtime, which the served jar
     * lacks (README).
     */
    public SpineSkeleton(SkeletonListener listener, SkeletonAsset skeletonAsset, boolean hackFix) {
        // The flag is not read; construction is the same as with the two-argument constructor.
        this(listener, skeletonAsset);
    }
}
