/*
 * Builds a keyframed cinematic track for one entity from JSON and plays it back frame by frame.
 * fromJson reads each named property array and hands it to a parse method, which turns every entry
 * into a Keyframe and appends one timeline. That timeline's frameIndex is the startTime of its
 * last key after sorting, and updateEndTime takes the largest of these as lastFrame. Playback
 * needs start, then repeated update calls with the player set through setPlayer, since update
 * reads the player's deltaTime and passes the player to every timeline. reverse flips direction
 * and swaps each timeline's keys, and update stops advancing once the playhead passes either end.
 */
package cinematic;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.TexturedMesh;
import com.taltavik.gamemanager.cinematic.timeLine.ActionTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.AnimationTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.AudioTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.ColorTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.LocationTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.RotationTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.ScaleTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.UVTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.VertexTimeLine;
import com.taltavik.newgameproject.SoundManager;

import app.common.KeyValueMap;
import app.common.ObjectList;
import app.common.PlatformService2;
import app.debug.DebugOverlay;

/**
 * Holds the timelines of one actor in a cinematic, the single playhead that drives all of them,
 * and the direction and speed applied to that playhead.
 */
public class CinematicSequence {
    /**
     * Counts constructed sequences; the constructor copies it into instanceId and then increments
     * it, so ids run 0, 1, 2 in construction order.
     */
    public static int instanceCount;
    public final int instanceId;
    /**
     * Receives onActorFinished when playback reaches an end, and its _deallocateClass is called on
     * dispose.
     */
    public Cinematic owner;
    /**
     * Entity the timelines are applied to; update dereferences it, so it must be set before the
     * first update.
     */
    public GameEntity player;
    /**
     * Timelines in the order fromJson adds them; update applies them in this order on each tick.
     */
    public ObjectList timelines = new ObjectList();
    /**
     * Largest frameIndex among the timelines, the last frame playback runs to; set by
     * updateEndTime or refreshEndTimes.
     */
    public int lastFrame;
    /**
     * 1 plays forward and -1 backward; 0 makes update return without advancing.
     */
    public int direction = 1;
    /**
     * When set, update switches back to forward play once the playhead lands exactly on stopTime,
     * then clears this flag and sets stopTime to -1.
     */
    public boolean pendingReset = false;
    public float stopTime;
    public static void initStatic() {
    }
    /**
     * Builds the action timeline from the gameAction entries whose text has no "animation"
     * substring; the animation entries of the same array go to parseAnimations instead. Each kept
     * entry's text is split on "|", the first trimmed part becoming actionName and the whole split
     * array, name included, becoming args. Keys are collected in tempKeys and copied into an array
     * of exactly keyCount, so skipped entries leave no gaps; if none are kept, no timeline is
     * added.
     */
    public static void parseActions(CinematicSequence sequence, JsonValue actionsJson) {
        CinematicTimeLine action = new ActionTimeLine();
        Keyframe[] tempKeys = new Keyframe[actionsJson.size];
        int keyCount = 0;
        for (int actionIndex = 0; actionIndex < actionsJson.size; actionIndex++) {
            // Single quotes are stripped from every JSON string before it is compared or parsed,
            // here and in each parse method below.
            String actionData = actionsJson.get(actionIndex).getString("action").replace("'", "");
            if(actionData.contains("animation")) continue;
            // The time is read as a float and truncated to a whole frame, so 12.9 becomes frame
            // 12.
            float frame = Float.parseFloat(actionsJson.get(actionIndex).getString("time").replace("'", ""));
            String[] ar = GeometryUtil.split(actionData,"\\|");
            Keyframe key = new Keyframe((int) frame);
            key.index = keyCount;
            key.actionName = ar[0].trim();
            key.args = ar;
            tempKeys[keyCount++] = key;
        }
        if (keyCount == 0) return;
        action.keyFrames = new Keyframe[keyCount];
        for (int actionKeyIndex = 0; actionKeyIndex < action.keyFrames.length; actionKeyIndex++) {
            action.keyFrames[actionKeyIndex] = tempKeys[actionKeyIndex];
        }
        // currentKey and frameIndex are read after sorting, so they come from the sorted order;
        // frameIndex is this timeline's end frame for updateEndTime.
        action.sortKeys();
        action.currentKey = action.keyFrames[0];
        action.frameIndex = action.keyFrames[action.keyFrames.length - 1].startTime;
        sequence.timelines.add(action);
    }

    /**
     * Builds the animation timeline from the gameAction entries that do contain "animation",
     * skipping the rest, which parseActions handles. The text split on "|" must have at least four
     * parts: part 1 is the animation name, part 2 its integer index and part 3 a loop flag. For
     * example "animation|walk|2|1" gives animName "walk", animIndex 2 and loop true; any flag
     * other than 1 gives false.
     */
    public static void parseAnimations(CinematicSequence sequence, JsonValue animationsJson) {
        CinematicTimeLine action = new AnimationTimeLine();
        Keyframe[] tempKeys = new Keyframe[animationsJson.size];
        int keyCount = 0;
        for (int actionIndex = 0; actionIndex < animationsJson.size; actionIndex++) {

            String actionData = animationsJson.get(actionIndex).getString("action").replace("'", "");
            if(!actionData.contains("animation")) continue;
            float frame = Float.parseFloat(animationsJson.get(actionIndex).getString("time").replace("'", ""));
            String[] ar = GeometryUtil.split(actionData,"\\|");
            int animationIndex = Integer.parseInt(ar[2].trim());
            int loop = Integer.parseInt(ar[3].trim());
            Keyframe key = new Keyframe((int) frame);
            key.index = keyCount;
            key.animName = ar[1].trim();
            // The trimmed name is also hashed with PlatformService2.hashString into animId.
            key.animId = PlatformService2.hashString(key.animName);
            key.animIndex = animationIndex;
            key.loop = loop == 1;
            tempKeys[keyCount++] = key;
        }
        if (keyCount == 0) return;
        action.keyFrames = new Keyframe[keyCount];
        for (int actionKeyIndex = 0; actionKeyIndex < action.keyFrames.length; actionKeyIndex++) {
            action.keyFrames[actionKeyIndex] = tempKeys[actionKeyIndex];
        }
        action.sortKeys();
        action.currentKey = action.keyFrames[0];
        action.frameIndex = action.keyFrames[action.keyFrames.length - 1].startTime;
        sequence.timelines.add(action);
    }

    /**
     * Builds the audio timeline with one key per entry, since no entry is skipped. Each key gets
     * an empty KeyValueMap, which is filled only when the entry has both path and name.
     */
    public static void parseSounds(CinematicSequence sequence, JsonValue soundJson, GameEntity c) {
        CinematicTimeLine sound = new AudioTimeLine();
        sound.keyFrames = new Keyframe[soundJson.size];
        for (int keyIndex = 0; keyIndex < soundJson.size; keyIndex++) {
            String action = soundJson.get(keyIndex).getString("action").replace("'", "");
            float f = Float.parseFloat(soundJson.get(keyIndex).getString("time").replace("'", ""));
            Keyframe key = new Keyframe((int) f);
            key.index = keyIndex;
            key.soundInstance = new KeyValueMap();
            if (soundJson.get(keyIndex).has("path") && soundJson.get(keyIndex).has("name")) {
                // Backslashes become forward slashes before hashing, so a path written with either
                // separator gives the same pathHash and the same loaded sound.
                String soundPath = soundJson.get(keyIndex).getString("path").replace("'", "").replace("\\", "/");
                String soundName = soundJson.get(keyIndex).getString("name").replace("'", "");
                int pathHash = PlatformService2.hashString(soundPath);
                // Entries whose action is "stop" load nothing and read no loopCount, volume, pitch
                // or pan; they keep only soundName and soundId below. Other actions require all
                // four fields as numeric strings.
                if (!action.equals("stop")) {
                    SoundManager.loadSound(pathHash, soundPath);
                    // The sound is registered with SoundManager under pathHash, then looked up by
                    // that hash and stored in soundInstance under the entry's name.
                    key.soundInstance.put(soundName, SoundManager.findSound(pathHash));
                    key.loopCount = Integer.parseInt(soundJson.get(keyIndex).getString("loopCount").replace("'", ""));
                    key.volume = Float.parseFloat(soundJson.get(keyIndex).getString("volume").replace("'", ""));
                    key.pitch = Float.parseFloat(soundJson.get(keyIndex).getString("pitch").replace("'", ""));
                    key.pan = Float.parseFloat(soundJson.get(keyIndex).getString("pan").replace("'", ""));
                }
                key.soundName = soundName;
                key.soundId = pathHash;
            }
            key.action = action;
            sound.keyFrames[keyIndex] = key;
        }
        sound.sortKeys();
        sound.currentKey = sound.keyFrames[0];
        sound.frameIndex = sound.keyFrames[sound.keyFrames.length - 1].startTime;
        sequence.timelines.add(sound);
    }

    /**
     * Builds the color timeline with one key per entry; red, green, blue and alpha are stored
     * exactly as parsed, with no range check or scaling.
     */
    public static void parseColors(CinematicSequence sequence, JsonValue colorJson, GameEntity c) {
        CinematicTimeLine color = new ColorTimeLine();
        color.keyFrames = new Keyframe[colorJson.size];
        for (int keyIndex = 0; keyIndex < colorJson.size; keyIndex++) {
            float red = Float.parseFloat(colorJson.get(keyIndex).getString("red").replace("'", ""));
            float green = Float.parseFloat(colorJson.get(keyIndex).getString("green").replace("'", ""));
            float blue = Float.parseFloat(colorJson.get(keyIndex).getString("blue").replace("'", ""));
            float alpha = Float.parseFloat(colorJson.get(keyIndex).getString("alpha").replace("'", ""));

            float f = Float.parseFloat(colorJson.get(keyIndex).getString("time").replace("'", ""));
            Keyframe key = new Keyframe((int) f);
            // Only "LINEAR" maps to interpolation 0 and every other value becomes 1, so this
            // parser never produces the BEZIER code 2.
            key.interpolation = colorJson.get(keyIndex).getString("interpolation").replace("'", "").equals("LINEAR") ? 0 : 1;
            key.index = keyIndex;
            key.red = red;
            key.green = green;
            key.blue = blue;
            key.alpha = alpha;
            color.keyFrames[keyIndex] = key;
        }
        color.sortKeys();
        color.currentKey = color.keyFrames[0];
        color.frameIndex = color.keyFrames[color.keyFrames.length - 1].startTime;
        sequence.timelines.add(color);
    }

    /**
     * Builds the location timeline with one key per entry, storing x, y and z in posX, posY and
     * posZ unchanged.
     */
    public static void parseLocations(CinematicSequence sequence, JsonValue locJson) {
        //region location handle
        CinematicTimeLine location = new LocationTimeLine();
        location.keyFrames = new Keyframe[locJson.size];

        for (int keyIndex = 0; keyIndex < locJson.size; keyIndex++) {
            float x = Float.parseFloat(locJson.get(keyIndex).getString("x").replace("'", ""));
            float y = Float.parseFloat(locJson.get(keyIndex).getString("y").replace("'", ""));
            float z = Float.parseFloat(locJson.get(keyIndex).getString("z").replace("'", ""));
            //frame
            float f = Float.parseFloat(locJson.get(keyIndex).getString("time").replace("'", "")) ;

            Keyframe key = new Keyframe((int) + f);
            // Interpolation codes used by the location, rotation and scale parsers: LINEAR is 0,
            // BEZIER is 2, and any other text is 1.
            String method = locJson.get(keyIndex).getString("interpolation").replace("'", "");
            if (method.equals("LINEAR")) {
                key.interpolation = 0;
            } else if (method.equals("BEZIER")) {
                key.interpolation = 2;
            } else {
                key.interpolation = 1;
            }
            key.index = keyIndex;
            key.posX = x;
            key.posY = y;
            key.posZ = z;

            //curve parsing
            if (locJson.get(keyIndex).get("bezier_handles") != null) {
                // bezier_handles is an object keyed "0" and "1"; each set present fills one row of
                // a 2x4 array as left x, left y, right x, right y. A missing set is skipped,
                // leaving its row at zeros.
                key.bezierHandles = new float[2][4];
                for (int handleNum = 0; handleNum <= 1; handleNum++) {
                    if (locJson.get(keyIndex).get("bezier_handles").get("" + handleNum) == null)
                        continue;
                    key.bezierHandles[handleNum][0] = Float.parseFloat(locJson.get(keyIndex).get("bezier_handles").get("" + handleNum).getString("handle_left_x").replace("'", ""));
                    key.bezierHandles[handleNum][1] = Float.parseFloat(locJson.get(keyIndex).get("bezier_handles").get("" + handleNum).getString("handle_left_y").replace("'", ""));
                    key.bezierHandles[handleNum][2] = Float.parseFloat(locJson.get(keyIndex).get("bezier_handles").get("" + handleNum).getString("handle_right_x").replace("'", ""));
                    key.bezierHandles[handleNum][3] = Float.parseFloat(locJson.get(keyIndex).get("bezier_handles").get("" + handleNum).getString("handle_right_y").replace("'", ""));
                }
            }
            location.keyFrames[keyIndex] = key;
        }
        location.sortKeys();
        location.currentKey = location.keyFrames[0];
        location.frameIndex = location.keyFrames[location.keyFrames.length - 1].startTime;
        sequence.timelines.add(location);
        //endregion
    }

    /**
     * Builds the rotation timeline, storing each angle relative to the entity's setUpRotation: an
     * x of 90 with setUpRotation.coordX 30 is stored as posX 60.
     */
    public static void parseRotations(CinematicSequence sequence, JsonValue rotations, GameEntity c) {
        CinematicTimeLine rotation = new RotationTimeLine();
        rotation.keyFrames = new Keyframe[rotations.size];
        for (int keyIndex = 0; keyIndex < rotations.size; keyIndex++) {
            float x = Float.parseFloat(rotations.get(keyIndex).getString("x").replace("'", ""));
            float y = Float.parseFloat(rotations.get(keyIndex).getString("y").replace("'", ""));
            float z = Float.parseFloat(rotations.get(keyIndex).getString("z").replace("'", ""));

            float f = Float.parseFloat(rotations.get(keyIndex).getString("time").replace("'", ""));
            Keyframe key = new Keyframe((int) f);
            String method = rotations.get(keyIndex).getString("interpolation").replace("'", "");
            if (method.equals("LINEAR")) {
                key.interpolation = 0;
            } else if (method.equals("BEZIER")) {
                key.interpolation = 2;
            } else {
                key.interpolation = 1;
            }
            key.index = keyIndex;
            key.posX = x - c.setUpRotation.coordX;
            key.posY = y - c.setUpRotation.coordY;
            key.posZ = z - c.setUpRotation.coordZ;
            //curve parsing
            if (rotations.get(keyIndex).get("bezier_handles") != null) {
                // Only the handle set keyed "2" is read, into a single row of left x, left y,
                // right x, right y; there is no presence check for that set here, so an entry with
                // bezier_handles must contain it.
                key.bezierHandles = new float[1][4];
                for (int handleNum = 0; handleNum <= 0; handleNum++) {

                    key.bezierHandles[handleNum][0] = Float.parseFloat(rotations.get(keyIndex).get("bezier_handles").get("2").getString("handle_left_x").replace("'", ""));
                    key.bezierHandles[handleNum][1] = Float.parseFloat(rotations.get(keyIndex).get("bezier_handles").get("2").getString("handle_left_y").replace("'", ""));
                    key.bezierHandles[handleNum][2] = Float.parseFloat(rotations.get(keyIndex).get("bezier_handles").get("2").getString("handle_right_x").replace("'", ""));
                    key.bezierHandles[handleNum][3] = Float.parseFloat(rotations.get(keyIndex).get("bezier_handles").get("2").getString("handle_right_y").replace("'", ""));
                }
            }
            rotation.keyFrames[keyIndex] = key;
        }
        rotation.sortKeys();
        rotation.currentKey = rotation.keyFrames[0];
        rotation.frameIndex = rotation.keyFrames[rotation.keyFrames.length - 1].startTime;
        sequence.timelines.add(rotation);
    }
    /**
     * Builds the scale timeline, storing each axis as a ratio to the entity's setUpScale: a z of 2
     * with setUpScale.coordZ 0.5 is stored as posZ 4. Float division means a zero set-up scale
     * gives Infinity or NaN rather than an exception.
     */
    public static void parseScales(CinematicSequence sequence, JsonValue JValue, GameEntity c) {
        CinematicTimeLine scale = new ScaleTimeLine();
        scale.keyFrames = new Keyframe[JValue.size];
        for (int keyIndex = 0; keyIndex < JValue.size; keyIndex++) {
            float x = Float.parseFloat(JValue.get(keyIndex).getString("x").replace("'", ""));
            float y = Float.parseFloat(JValue.get(keyIndex).getString("y").replace("'", ""));
            float z = Float.parseFloat(JValue.get(keyIndex).getString("z").replace("'", ""));
            float f = Float.parseFloat(JValue.get(keyIndex).getString("time").replace("'", ""));
            Keyframe key = new Keyframe((int) f);
            String method = JValue.get(keyIndex).getString("interpolation").replace("'", "");
            if (method.equals("LINEAR")) {
                key.interpolation = 0;
            } else if (method.equals("BEZIER")) {
                key.interpolation = 2;
            } else {
                key.interpolation = 1;
            }

            key.index = keyIndex;
            key.posX = x / c.setUpScale.coordX;
            key.posY = y / c.setUpScale.coordY;
            key.posZ = z / c.setUpScale.coordZ;

            //curve parsing
            if (JValue.get(keyIndex).get("bezier_handles") != null) {
                // Handle sets "0" and "1" are read the same way as in parseLocations.
                key.bezierHandles = new float[2][4];
                for (int handleNum = 0; handleNum <= 1; handleNum++) {
                    if (JValue.get(keyIndex).get("bezier_handles").get("" + handleNum) == null)
                        continue;
                    key.bezierHandles[handleNum][0] = Float.parseFloat(JValue.get(keyIndex).get("bezier_handles").get("" + handleNum).getString("handle_left_x").replace("'", ""));
                    key.bezierHandles[handleNum][1] = Float.parseFloat(JValue.get(keyIndex).get("bezier_handles").get("" + handleNum).getString("handle_left_y").replace("'", ""));
                    key.bezierHandles[handleNum][2] = Float.parseFloat(JValue.get(keyIndex).get("bezier_handles").get("" + handleNum).getString("handle_right_x").replace("'", ""));
                    key.bezierHandles[handleNum][3] = Float.parseFloat(JValue.get(keyIndex).get("bezier_handles").get("" + handleNum).getString("handle_right_y").replace("'", ""));
                }
            }
            scale.keyFrames[keyIndex] = key;
        }
        scale.sortKeys();
        scale.currentKey = scale.keyFrames[0];
        scale.frameIndex = scale.keyFrames[scale.keyFrames.length - 1].startTime;
        sequence.timelines.add(scale);

    }
    /**
     * Creates a sequence and fills it from the JSON object's property arrays, skipping any key
     * that is absent or empty; keys are matched exactly, including their mixed case. Timelines are
     * appended in the order the blocks below run, which fixes the order in which update applies
     * them. Each parser expects every entry to hold the fields it reads. player stays null here
     * until setPlayer is called.
     */
    public static CinematicSequence fromJson(JsonValue JValue, Cinematic owner, GameEntity c) {
        CinematicSequence sequence = new CinematicSequence();
        sequence.owner = owner;
        JsonValue locJson = JValue.get("Location");
        if (locJson != null && locJson.size > 0) {
            parseLocations(sequence, locJson);
        }

        JsonValue rotationJson = JValue.get("ROTATION");
        if (rotationJson != null && rotationJson.size > 0) {
            parseRotations(sequence, rotationJson, c);
        }

        JsonValue action = JValue.get("gameAction");
        if (action != null && action.size > 0) {
            // Both parsers read the same gameAction array and divide its entries by whether the
            // text contains "animation", so the animation timeline, when there is one, is added
            // before the action timeline.
            parseAnimations(sequence, action);
            parseActions(sequence, action);
        }

        JsonValue uvJson = JValue.get("UVS");
        if (uvJson != null && uvJson.size > 0) {
            // UVs must be parsed, and hasUvs set, before vertices: parseVertices reorders the UV
            // meshes of the matching UV key whenever it reorders vertex meshes, and it looks for
            // the UV timeline only when hasUvs is already true.
            parseUvs(sequence, uvJson);
            sequence.hasUvs = true;
        }

        JsonValue vertJson = JValue.get("Vertices");
        if (vertJson != null && vertJson.size > 0) {
            parseVertices(sequence, vertJson, c);
        }


        JsonValue JScaleValue = JValue.get("Scale");
        if (JScaleValue != null && JScaleValue.size > 0) {
            parseScales(sequence, JScaleValue, c);
        }

        JsonValue JColorValue = JValue.get("color");
        if (JColorValue != null && JColorValue.size > 0) {
            parseColors(sequence, JColorValue, c);
        }

        JsonValue JsonValueSound = JValue.get("sound");
        if (JsonValueSound != null && JsonValueSound.size > 0) {
            parseSounds(sequence, JsonValueSound, c);
        }

        // lastFrame is computed once all timelines exist; with no timelines at all it becomes
        // Integer.MIN_VALUE.
        sequence.updateEndTime();
        return sequence;
    }

    /**
     * Builds the UV timeline from strings of the form "[(u,v),(u,v)],[(u,v)]": each bracket group
     * becomes one TexturedMesh and each pair becomes one vertex. Each vertex takes five floats, of
     * which only slots 3 and 4 are set, to u and v. For example "[(0.1,0.2),(0.3,0.4)]" gives one
     * mesh whose ten floats hold 0.1 and 0.2 at 3 and 4, and 0.3 and 0.4 at 8 and 9.
     */
    public static void parseUvs(CinematicSequence sequence, JsonValue uvJson) {

        UVTimeLine uv = new UVTimeLine();
        uv.keyFrames = new Keyframe[uvJson.size];
        for (int uvIndex = 0; uvIndex < uvJson.size; uvIndex++) {
            float f = Float.parseFloat(uvJson.get(uvIndex).getString("time").replace("'", ""));
            Keyframe key = new Keyframe(Math.round((int) f));
            key.interpolation = uvJson.get(uvIndex).getString("interpolation").replace("'", "").equals("LINEAR") ? 0 : 1;
            key.index = uvIndex;
            // Splitting on "],[" leaves a stray "[" on the first group and "]" on the last, which
            // the next two lines strip; the same is done with "(" and ")" inside each group.
            String[] uvPoints = GeometryUtil.split(uvJson.get(uvIndex).getString("UVS"), "],\\[");
            uvPoints[0] = uvPoints[0].replace("[", "");
            uvPoints[uvPoints.length - 1] = uvPoints[uvPoints.length - 1].replace("]", "");
            key.points = new TexturedMesh[uvPoints.length];
            for (int uvPointIndex = 0; uvPointIndex < uvPoints.length; uvPointIndex++) {
                key.points[uvPointIndex] = new TexturedMesh();
                String[] uv3 = GeometryUtil.split(uvPoints[uvPointIndex], "\\),\\(");
                uv3[0] = uv3[0].replace("[", "").replace("(", "");
                uv3[uv3.length - 1] = uv3[uv3.length - 1].replace("]", "").replace(")", "");
                key.points[uvPointIndex].vertices = new float[uv3.length * 5];
                for (int x = 0; x < key.points[uvPointIndex].vertices.length; x += 5) {

                    String[] uv4 = GeometryUtil.split(uv3[x / 5], ",");
                    key.points[uvPointIndex].vertices[x + 3] = Float.parseFloat(uv4[0]);
                    key.points[uvPointIndex].vertices[x + 4] = Float.parseFloat(uv4[1]);

                }
            }
            uv.keyFrames[uvIndex] = key;
        }
        // uvShift is the change in the first U between key 0 and key 1, for example 0.2 to 0.5
        // gives 0.3. With a single key it stays 0; it is taken before sorting, so it uses file
        // order.
        if (uv.keyFrames.length > 1)
            sequence.uvShift = -(uv.keyFrames[0].points[0].vertices[3] - uv.keyFrames[1].points[0].vertices[3]);
        uv.sortKeys();
        uv.currentKey = uv.keyFrames[0];
        uv.frameIndex = uv.keyFrames[uv.keyFrames.length - 1].startTime;
        sequence.timelines.add(uv);
    }

    /**
     * Builds the vertex timeline from strings shaped like the UV strings but holding x,y,z
     * triples. Each x,y is passed through GeometryUtil.rotatePointX and rotatePointY around the
     * origin with the entity's setUpRotation.coordZ and setUpScale x and y, and the results fill
     * slots 0 and 1 of each five-float vertex. Only the z of each mesh's first vertex is kept, in
     * zCoords, as the key for ordering the meshes.
     */
    public static void parseVertices(CinematicSequence sequence, JsonValue vertJson, GameEntity c) {

        VertexTimeLine vert = new VertexTimeLine();

        vert.keyFrames = new Keyframe[vertJson.size];
        for (int keyIndex = 0; keyIndex < vert.keyFrames.length; keyIndex++) {
            float f = Float.parseFloat(vertJson.get(keyIndex).getString("time").replace("'", ""));
            Keyframe key = new Keyframe((int) f);
            key.interpolation = vertJson.get(keyIndex).getString("interpolation").replace("'", "").equals("LINEAR") ? 0 : 1;
            key.index = keyIndex;
            String[] vertPoints = GeometryUtil.split(vertJson.get(keyIndex).getString("verts"), "],\\[");
            vertPoints[0] = vertPoints[0].replace("[", "");
            vertPoints[vertPoints.length - 1] = vertPoints[vertPoints.length - 1].replace("]", "");
            key.points = new TexturedMesh[vertPoints.length];
            float[] zCoords = new float[vertPoints.length];
            for (int pointIndex = 0; pointIndex < vertPoints.length; pointIndex++) {
                key.points[pointIndex] = new TexturedMesh();
                String[] vert3 = GeometryUtil.split(vertPoints[pointIndex], "\\),\\(");
                vert3[0] = vert3[0].replace("[", "").replace("(", "");
                vert3[vert3.length - 1] = vert3[vert3.length - 1].replace("]", "").replace(")", "");
                String[] vert4 = GeometryUtil.split(vert3[0], ",");
                zCoords[pointIndex] = Float.parseFloat(vert4[2]);
                key.points[pointIndex].vertices = new float[vert3.length * 5];
                for (int x = 0; x < key.points[pointIndex].vertices.length; x += 5) {
                    String[] vert5 = GeometryUtil.split(vert3[x / 5], ",");
                    float vertX = Float.parseFloat(vert5[0]);
                    float vertY = Float.parseFloat(vert5[1]);
                    key.points[pointIndex].vertices[x] = GeometryUtil.rotatePointX(0, 0, vertX, vertY, c.setUpRotation.coordZ, c.setUpScale.coordX, c.setUpScale.coordY);
                    key.points[pointIndex].vertices[x + 1] = GeometryUtil.rotatePointY(0, 0, vertX, vertY, c.setUpRotation.coordZ, c.setUpScale.coordX, c.setUpScale.coordY);
                }

            }
            // order meshes by the z of their first vertex, swapping the matching UV meshes along
            if (key.points.length > 1)
                for (int pointIndex = 0; pointIndex < key.points.length - 1; pointIndex++) {
                    for (int indexCheck = pointIndex + 1; indexCheck < key.points.length; indexCheck++) {
                        // Exchange sort into ascending z: z values 3, 1, 2 swap at positions 0 and
                        // 1 to give 1, 3, 2, then at 1 and 2 to give 1, 2, 3; meshes with equal z
                        // are never swapped with each other.
                        if (zCoords[pointIndex] > zCoords[indexCheck]) {
                            float zTemp = zCoords[pointIndex];
                            zCoords[pointIndex] = zCoords[indexCheck];
                            zCoords[indexCheck] = zTemp;
                            TexturedMesh tempPoint = key.points[pointIndex];
                            key.points[pointIndex] = key.points[indexCheck];
                            key.points[indexCheck] = tempPoint;
                            // The UV key used is the one at position key.index in the UV
                            // timeline's key array, and the same two mesh positions are swapped
                            // there so UV mesh i stays beside vertex mesh i. This needs a UV
                            // timeline whose key at that position has at least as many meshes as
                            // this key.
                            if (sequence.hasUvs) {
                                UVTimeLine uvs = null;
                                for (int timeLineCheck = 0; timeLineCheck < sequence.timelines.size(); timeLineCheck++) {
                                    if (!(sequence.timelines.get(timeLineCheck) instanceof UVTimeLine)) {
                                        continue;
                                    }
                                    uvs = (UVTimeLine) sequence.timelines.get(timeLineCheck);
                                    break;
                                }
                                TexturedMesh[] uvTemp = uvs.keyFrames[key.index].points;
                                TexturedMesh uvTempPoint = uvTemp[pointIndex];
                                uvTemp[pointIndex] = uvTemp[indexCheck];
                                uvTemp[indexCheck] = uvTempPoint;
                            }
                        }
                    }
                }
            vert.keyFrames[keyIndex] = key;
        }
        vert.sortKeys();
        vert.currentKey = vert.keyFrames[0];
        vert.frameIndex = vert.keyFrames[vert.keyFrames.length - 1].startTime;
        sequence.timelines.add(vert);
    }

    /**
     * Disposes every non-null timeline, then empties and drops the list and releases owner and
     * player through _deallocateClass. Afterwards timelines is null, so update, start, reverse and
     * both end-time methods would throw a NullPointerException.
     */
    public void dispose() {

        if (timelines != null) {
            for (int i = 0; i < timelines.size(); i++) {
                if(timelines.get(i) == null) continue;
                ((CinematicTimeLine)timelines.get(i)).dispose();
            }

            timelines.clear();
        }
        timelines = null;
        if (owner != null) owner._deallocateClass();
        owner = null;
        if (player != null) player._deallocateClass();
        player = null;
    }

    /**
     * Takes the largest frameIndex over all timelines as lastFrame, without changing the timelines
     * themselves.
     */
    public void updateEndTime() {
        int maxEnd = Integer.MIN_VALUE;
        for (int i = 0; i < timelines.size(); i++) {
            if (maxEnd < ((CinematicTimeLine) timelines.get(i)).frameIndex)
                maxEnd = ((CinematicTimeLine) timelines.get(i)).frameIndex;
        }
        this.lastFrame = maxEnd;
    }

    public int getInstanceId() {
        return instanceId;
    }

    /**
     * Like updateEndTime, but first resets every timeline's frameIndex to the startTime of the
     * last key in its current key array, so the end times follow any change to the keys since
     * parsing. Every timeline needs at least one key.
     */
    public void refreshEndTimes() {
        int maxEnd = Integer.MIN_VALUE;
        for (int i = 0; i < timelines.size(); i++) {
            CinematicTimeLine timeLine = ((CinematicTimeLine) timelines.get(i));
            timeLine.frameIndex = timeLine.keyFrames[timeLine.keyFrames.length - 1].startTime;
            if (maxEnd < ((CinematicTimeLine) timelines.get(i)).frameIndex)
                maxEnd = ((CinematicTimeLine) timelines.get(i)).frameIndex;
        }
        this.lastFrame = maxEnd;
    }
    /**
     * Set once update sees the playhead reach the end in the current direction, so onActorFinished
     * fires once per play; start clears it.
     */
    public boolean finished = false;
    /**
     * Position in frames as a float; update truncates it to an int frame for the timelines.
     */
    public float playhead = -1;
    /**
     * Multiplies the player's deltaTime when update moves the playhead.
     */
    public float speed = 1;
    /**
     * Set by fromJson once a UV timeline has been added; parseVertices checks it before reordering
     * UV meshes.
     */
    public boolean hasUvs;
    public float uvShift;
    /**
     * Rewinds for playback in the current direction: forward starts at -1 and backward at
     * lastFrame + 1, one frame outside each end, and each timeline is told to seek in that
     * direction.
     */
    public void start(){
        finished = false;
        playhead = -1;
        if(direction == -1) playhead = lastFrame + 1;
        for (int i = 0; i < timelines.size(); i++) {
            ((CinematicTimeLine)timelines.get(i)).seek(direction);
        }
    }
    /**
     * Flips the direction and swaps each timeline's keys; the playhead and finished flag are left
     * as they are.
     */
    public void reverse(){
        direction *= -1;
        for (int i = 0; i < timelines.size(); i++) {
            ((CinematicTimeLine)timelines.get(i)).swapKeys();
        }

    }

    ;
    public CinematicSequence() {
        instanceId = instanceCount++;
    }

    public void setPlayer(GameEntity gameObject) {
        player = gameObject;
    }

    /**
     * Advances playback by one tick, skipping every timeline whose type is listed in types. The
     * first check returns early when the playhead is already past the end in the current direction
     * or direction is 0; since && binds tighter than ||, it reads as forward and past lastFrame,
     * or backward and below 0, or stopped.
     */
    public void update(CinematicTimeLine.TimeLineType... types) {
        if(direction == 1 && playhead > lastFrame || (direction == -1 && playhead < 0) || direction == 0){
            if(playhead > lastFrame) playhead = lastFrame;
            return;
        }

        loop:
        for (int i = 0; i < timelines.size(); i++) {
            CinematicTimeLine action = (CinematicTimeLine) timelines.get(i);
            for (CinematicTimeLine.TimeLineType type : types) {
                if (action.type == type) {
                    continue loop;
                }
            }
            // A timeline is applied to the player only when advanceKey reports a key reached at
            // the truncated playhead, and the player is then notified with the timeline and the
            // exact float playhead.
            if (action.advanceKey((int) playhead,direction,owner,player)) {
                DebugOverlay.logDebugExtra(player.name + " | " + owner.name + " | " + action.type.name(), (int) playhead);
                action.applyKeyFrame(player, (int) playhead);
                player.onCinematicTimeLineApplied(action,playhead,owner);
            }
        }

        // With direction 1, speed 1 and a deltaTime of 0.5, a playhead of 10 moves to 10.5;
        // backward play subtracts the same amount.
        playhead += direction*speed*player.deltaTime;
        // Reaching or passing the end calls onActorFinished and returns before the clamps below,
        // so the playhead can stay beyond the end; on the next update the early return clamps only
        // the forward side back to lastFrame.
        if(!finished && ((direction == 1 && playhead >= lastFrame) || (direction == -1 && playhead <= 0 ) )){
            finished = true;
            owner.onActorFinished(player,this);
            return;
        }
        // Outside the finish path the playhead is kept within 0 to lastFrame.
        if(playhead > lastFrame) playhead = lastFrame;
        if(playhead < 0) playhead = 0;
        // The comparison is exact float equality, so the reset happens only when the playhead
        // lands on stopTime exactly, for example at 0 or lastFrame after the clamps above.
        if(playhead == stopTime && pendingReset){
            direction = 1;
            pendingReset = false;
            stopTime = -1;
        }
    }

}
