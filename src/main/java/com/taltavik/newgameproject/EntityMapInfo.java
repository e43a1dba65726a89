/*
 * Holds one map entity's description: name, transform, bounds, tint, attribute map, textures and,
 * for meshes, per-part vertices, triangles and uvs. One of parseSprite, parseMesh or parseSpine
 * fills it from a raw key-value record of string fields. They parse comma- and bracket-delimited
 * text through GeometryUtil helpers and fetch bitmaps or a font through the LevelManager, resolved
 * against the record's mapPath. The raw record is kept as entityMap. Other code reads the public
 * fields directly. clear drops the parsed data and disposes the font handle, while copyFrom and
 * the copy constructor move data between instances.
 */
package com.taltavik.newgameproject;

import app.common.KeyValueMap;
import app.debug.DebugManager;
import com.taltavik.gamemanager.GeometryUtil;
import com.taltavik.gamemanager.LevelManager;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.platform.Bitmap;

import static com.taltavik.gamemanager.GeometryUtil.parseFloatArray;
import static com.taltavik.gamemanager.GeometryUtil.parseFloatArrays;
import static com.taltavik.gamemanager.GeometryUtil.parseIntArray;
import static com.taltavik.gamemanager.GeometryUtil.parseKeyValues;
import static com.taltavik.gamemanager.GeometryUtil.split;
import static com.taltavik.gamemanager.GeometryUtil.splitString;

public class EntityMapInfo {
    /**
     * One entry per mesh part, each a list of vertex tuples; parseMesh reads the z of a part's
     * first vertex (index 2) to order the parts.
     */
    public float[][][] vertices;
    /**
     * One index list per mesh part; in the multi-part case each list is as long as that part's
     * vertex count.
     */
    public int[][] triangles;
    /**
     * Per-part texture coordinates, kept index-aligned with vertices when parseMesh reorders the
     * parts.
     */
    public float[][][] uvs;
    public float[] tintColor;
    /**
     * Set by parseMesh when the tintColor attribute is a bracketed list of single colours, one per
     * part.
     */
    public float[][] tintColors;
    /**
     * Set by parseMesh when the tintColor attribute holds "),(" tuple groups, one group of colours
     * per part.
     */
    public float[][][] tintColorGroups;
    public String name;
    public EntityMapInfo() {

    }

    /**
     * Gives an info built in code, not parsed from a map, an empty attribute map and an identity
     * transform, so callers can fill attributes and position before creating the entity.
     */
    public void init() {
        attributes = new KeyValueMap();
        entityMap = new KeyValueMap();
        position = new float[3];
        rotation = new float[3];
        scale = new float[]{1f, 1f, 1f};
    }
    /**
     * Shallow copy: the new info shares the source's position, rotation, scale, tint, attributes
     * and bounds arrays, so a write through one shows in the other. Mesh data, bitmaps, entityMap,
     * type and paths are not carried over.
     */
    public EntityMapInfo(EntityMapInfo copyFrom) {
        this.name = copyFrom.name;
        this.position = copyFrom.position;
        this.rotation = copyFrom.rotation;
        this.scale = copyFrom.scale;
        this.tintColor = copyFrom.tintColor;
        this.attributes = copyFrom.attributes;
        this.bounds = copyFrom.bounds;
    }

    public float[] position;
    public float[] rotation;
    public float[] scale;
    public float[] bounds;
    public KeyValueMap<String, String> attributes;
    public Bitmap[] bitmaps;
    /**
     * Re-entrancy guard for clear; it is true only while clear runs.
     */
    public boolean deallocating = false;
    public String spinePath;
    public String mapPath;
    public KeyValueMap entityMap;
    public String type;
    /**
     * Font loaded from the record's font key; copyFrom shares this same handle with the source.
     */
    public SpriteFont resourceHandle;
    /**
     * True when the attributes contain a lowEndDevice key, whatever its value.
     */
    public boolean lowEndDevice;

    /**
     * Returns at once if a clear is already under way. Name, paths, type, tintColors and
     * tintColorGroups are left as they are.
     */
    public void clear() {
        if (deallocating) return;
        deallocating = true;
        position = null;
        rotation = null;
        bounds = null;
        scale = null;
        tintColor = null;
        bitmaps = null;
        if (resourceHandle != null) {
            resourceHandle.dispose();
        }
        resourceHandle = null;
        attributes = null;
        entityMap = null;
        vertices = null;
        triangles = null;
        uvs = null;
        deallocating = false;
    }

    /**
     * Splits the texture value on commas and loads each name through the LevelManager relative to
     * mapPath, so mapPath must be set first. The result keeps the listed order: "a.png,b.png"
     * gives two bitmaps.
     */
    public Bitmap[] loadTextures(LevelManager lm, KeyValueMap obj) {
        String[] fileNames = split( (String)obj.get("texture") , ",");
        Bitmap[] textures = new Bitmap[fileNames.length];
        for (int i = 0; i < textures.length; i++) {
            textures[i] = lm.getBitmap(fileNames[i], mapPath);
        }
        return textures;
    }

    /**
     * Last mapPath seen by parseSprite, shared by all instances.
     */
    public static String currentMapPath;

    /**
     * Fills this info from a sprite record. Position, attributes and type are read
     * unconditionally. Rotation and bounds stay null when absent, scale defaults to 1,1,1 and tint
     * to 1,1,1,1. Textures load only when a texture key exists, and a font key loads a SpriteFont
     * into resourceHandle.
     */
    public void parseSprite(LevelManager lm, KeyValueMap obj) {
        String name = (String) obj.get("name");

        // mapPath is set before loadTextures and getSprite, which resolve file names against it.
        currentMapPath = mapPath = (String) obj.get("mapPath");
        float[] position = parseFloatArray( (String)obj.get("position"));
        float[] rotation = obj.containsKey("rotation") ? parseFloatArray( (String)obj.get("rotation")) : null;
        float[] bounds = obj.containsKey("bounds") ? parseFloatArray( (String)obj.get("bounds")) : null;

        float[] scale = {1, 1, 1};
        if (obj.containsKey("scale")) scale = parseFloatArray( (String)obj.get("scale"));
        // Attributes arrive as "k=v;k2=v2" text, split on semicolons and then on equals signs.
        KeyValueMap attributes = parseKeyValues(splitString( (String)obj.get("attributes") , ";"), "=");
        float[] tintColor = attributes != null && attributes.get("tintColor") != null ? parseFloatArray( (String)attributes.get("tintColor") ) : new float[]{1, 1, 1, 1};
        Bitmap[] textures = obj.containsKey("texture") ? loadTextures( lm, obj) : null;


        // Type is trimmed and upper-cased, so " sprite" becomes "SPRITE".
        String type = ((String)obj.get("type")).trim().toUpperCase();

        if(obj.containsKey("font"))
        {
            String fontPath = (String) obj.get("font");
            SpriteFont sprite = lm.getSprite(fontPath, mapPath);
            // A missing font is only logged; resourceHandle is still assigned, to null.
            if(sprite == null)
            {
                DebugManager.logInfo("TSOP");
            }
            resourceHandle = sprite;
        }

        this.name = name;
        this.position = position;
        this.rotation = rotation;
        this.bounds = bounds;
        // Sprite infos carry no per-part tints, so values left by an earlier mesh parse are
        // cleared.
        tintColorGroups = null;
        tintColors = null;
        this.scale = scale;
        this.tintColor = tintColor;
        this.attributes = attributes;
        this.entityMap = obj;
        this.bitmaps = textures;
        this.type = type;
        lowEndDevice = attributes.containsKey( "lowEndDevice" );
    }
    /**
     * Stores the given references as they are, without copying, so the caller's arrays become
     * shared with this info.
     */
    public void setValues(String name,float[] position , float[] rotation , float[] scale ,float[] tintColor ,KeyValueMap attributes)
    {
        this.name = name;
        this.position = position;
        this.rotation = rotation;
        this.scale = scale;
        this.tintColor = tintColor;
        this.attributes = attributes;
    }

    /**
     * Builds a possibly multi-part mesh. A vertices value starting with "[" lists parts separated
     * by "],[", each part a run of "),("-separated tuples; otherwise the whole value is one part.
     * Rotation is set to 0,0,0 and scale to 1,1,1 whatever the record holds. Position, bounds,
     * vertices, triangles, uvs, texture and attributes are all read without a presence check.
     */
    public void parseMesh(LevelManager lm, KeyValueMap obj) {
        String name = (String) obj.get("name");
        this.mapPath = (String) obj.get("mapPath");
        float[] position = parseFloatArray( (String)obj.get("position"));
        float[] bounds = parseFloatArray( (String)obj.get("bounds"));

        float[] rotation = {0, 0, 0};
        float[] scale = {1, 1, 1};
        float[][][] vertices;
        if (((String)obj.get("vertices")).startsWith("[")) {
            String[] meshString = splitString( (String)obj.get("vertices") , "],[");
            vertices = new float[meshString.length][][];
            for (int i = 0; i < meshString.length; i++) {
                vertices[i] = parseFloatArrays(splitString( meshString[i], "),(" ));
            }
        } else {
            vertices = new float[1][][];
            vertices[0] = parseFloatArrays(splitString( (String)obj.get("vertices") , "),(" ));
        }

        int[][] triangles;
        // Multi-part triangles arrive as one flat list cut into consecutive slices, one per part, each
        // as long as that part's vertex count. Example: 2 parts of 3 vertices take indices 0-2 and
        // 3-5. A shorter list throws ArrayIndexOutOfBounds.
        if (((String)obj.get("vertices")).startsWith("[")) {
            triangles = new int[vertices.length][];
            int[] triangles2 = parseIntArray(splitString( (String)obj.get("triangles") , ","));
            int offset = 0;
            for (int i = 0; i < vertices.length; i++) {
                triangles[i] = new int[vertices[i].length];
                for (int j = 0; j < triangles[i].length; j++) {
                    triangles[i][j] = triangles2[offset + j];
                }
                offset += triangles[i].length;
            }
        } else {
            triangles = new int[1][];
            triangles[0] = parseIntArray(splitString( (String)obj.get("triangles") , ","));
        }

        float[][][] uvs;
        // uvs pick their format from their own leading bracket, independent of vertices, so their
        // part count can differ.
        if (((String)obj.get("uvs")).startsWith("[")) {
            String[] uvString = splitString( (String)obj.get("uvs") , "],[");
            uvs = new float[uvString.length][][];
            for (int i = 0; i < uvString.length; i++) {
                uvs[i] = parseFloatArrays(splitString( uvString[i], "),(" ));
            }
        } else {
            uvs = new float[1][][];
            uvs[0] = parseFloatArrays(splitString( (String)obj.get("uvs") , "),(" ));
        }

        Bitmap[] textures;
        // A comma means one bitmap per listed name. Otherwise the single bitmap fills one slot per
        // part: one name and 3 parts gives three references to the same bitmap.
        if (((String)obj.get("texture")).contains(",")) {
            String[] textureNames = split( (String)obj.get("texture"), ",");
            textures = new Bitmap[textureNames.length];
            for (int i = 0; i < textureNames.length; i++) textures[i] = lm.getBitmap(textureNames[i], mapPath);
        } else {
            Bitmap texture = lm.getBitmap( (String)obj.get("texture"), mapPath);
            textures = new Bitmap[vertices.length];
            for (int i = 0; i < textures.length; i++) {
                textures[i] = texture;
            }
        }

        KeyValueMap attributeMap = parseKeyValues(splitString((String)obj.get("attributes") , ";"), "=");

        // Opaque white default; tempTintColor holds whichever value is finally stored at the end.
        this.tintColor = new float[]{1, 1, 1, 1};
        float[] tempTintColor = this.tintColor;
        if (attributeMap.containsKey("tintColor")) {
            String tintColorString = (String)attributeMap.get("tintColor");
            // The "),(" check comes first, so tuple groups win even when the value is bracketed. A
            // bracketed list of single colours fills tintColors, and a plain list replaces
            // tintColor. The first two cases leave tintColor white.
            if (tintColorString.contains("),(")) {
                String[] tintColors = splitString( (String)attributeMap.get("tintColor") , "],[");
                tintColorGroups = new float[tintColors.length][][];
                for (int i = 0; i < tintColorGroups.length; i++) {
                    tintColorGroups[i] = parseFloatArrays(splitString( tintColors[i] , "),(" ));
                }
            } else if (tintColorString.startsWith("[")) {
                String[] tintColors = splitString( (String)attributeMap.get("tintColor") , "],[");
                this.tintColors = new float[tintColors.length][];
                for (int i = 0; i < this.tintColors.length; i++) {
                    this.tintColors[i] = parseFloatArray( tintColors[i] );
                }
            } else {
                tempTintColor = parseFloatArray( (String)attributeMap.get("tintColor") );
                this.tintColor = tempTintColor;
            }
        }


        // order the mesh parts by the depth of their first vertex
        if (vertices.length > 1) {
            // Selection-style sort by the z value of each part's first vertex, ascending.
            // Vertices, uvs, triangles, textures and per-part tints are swapped together so the i-th entries still
            // belong to the same part. uvs and textures need at least as many entries as vertices,
            // or a swap throws.
            for (int i = 0; i < vertices.length - 1; i++) {
                for (int j = i + 1; j < vertices.length; j++) {
                    if (vertices[i][0][2] > vertices[j][0][2]) {
                        float[][] jObject = vertices[j];
                        vertices[j] = vertices[i];
                        vertices[i] = jObject;

                        float[][] uObject = uvs[j];
                        uvs[j] = uvs[i];
                        uvs[i] = uObject;

                        int[] trianglesObject = triangles[j];
                        triangles[j] = triangles[i];
                        triangles[i] = trianglesObject;

                        Bitmap textureObject = textures[j];
                        textures[j] = textures[i];
                        textures[i] = textureObject;

                        // Tint lists may be shorter than the part count; since i < j, checking j
                        // alone keeps both indexes in range.
                        if (this.tintColors != null && j < this.tintColors.length) {
                            float[] tintObject = this.tintColors[j];
                            this.tintColors[j] = this.tintColors[i];
                            this.tintColors[i] = tintObject;
                        }

                        if (tintColorGroups != null && j < tintColorGroups.length) {
                            float[][] tintGroupObject = tintColorGroups[j];
                            tintColorGroups[j] = tintColorGroups[i];
                            tintColorGroups[i] = tintGroupObject;
                        }
                    }
                }
            }
        }

        this.name = name;
        this.position = position;
        this.rotation = rotation;
        this.scale = scale;
        this.vertices = vertices;
        this.triangles = triangles;
        this.uvs = uvs;
        this.bounds = bounds;
        this.tintColor = tempTintColor;
        this.attributes = attributeMap;
        this.entityMap = obj;
        this.bitmaps = textures;
        // The flag depends on the key being present, not on its value.
        lowEndDevice = attributeMap.containsKey( "lowEndDevice" );
}

    /**
     * Fills a skeletal-animation info. Position, rotation and scale are read without a presence
     * check, while bounds is optional. spinePath is the texture value unless the
     * attached_spine_animation_path attribute overrides it. No bitmaps, type or font are loaded
     * here.
     */
    public void parseSpine(LevelManager lm, KeyValueMap obj) {
        String name = (String) obj.get("name");
        mapPath = (String) obj.get("mapPath");
        float[] position = parseFloatArray( (String)obj.get("position"));
        float[] rotation = parseFloatArray( (String)obj.get("rotation"));
        float[] bounds = obj.containsKey("bounds") ? parseFloatArray( (String)obj.get("bounds")) : null;

        float[] scale = parseFloatArray( (String)obj.get("scale"));
        KeyValueMap attributes = parseKeyValues(splitString( (String)obj.get("attributes") , ";"), "=");
        float[] tintColor = attributes != null && attributes.get("tintColor") != null ? parseFloatArray( (String)attributes.get("tintColor") ) : new float[]{1, 1, 1, 1};
        String texture = (String)obj.get("texture");


        String animationPath = texture;

        if (attributes.containsKey("attached_spine_animation_path")) {
            animationPath = (String)attributes.get("attached_spine_animation_path");
        }

        this.name = name;
        this.position = position;
        this.rotation = rotation;
        this.bounds = bounds;
        this.scale = scale;
        this.tintColor = tintColor;
        this.attributes = attributes;
        this.entityMap = obj;
        this.spinePath = animationPath;
    }

    /**
     * Replaces name, transform, tint and attributes with fresh default objects. Tint uses
     * 255-scaled values here. Mesh data, textures, paths and the font handle are untouched.
     */
    public void reset()
    {
        name = "";
        position = new float[]{0, 0, 0};
        rotation = new float[]{0, 0, 0};
        scale = new float[]{1, 1, 1};
        tintColor = new float[]{255, 255, 255, 255};
        attributes = new KeyValueMap();
    }

    /**
     * Deep-copies the numeric arrays into this instance's existing arrays. Those arrays must be
     * non-null and at least as long as the source. When the source has no bounds or rotation, the
     * old values are kept. Bitmaps and the font handle are shared, not copied.
     */
    public void copyFrom(EntityMapInfo from)
    {
        this.name = from.name;
        System.arraycopy(from.position,0, this.position,0,from.position.length);
        if(from.rotation!=null)
        System.arraycopy(from.rotation,0, this.rotation,0,from.rotation.length);
        if(from.bounds!=null)
        System.arraycopy(from.bounds,0, this.bounds,0,from.bounds.length);
        System.arraycopy(from.scale,0, this.scale,0,from.scale.length);
        System.arraycopy(from.tintColor,0, this.tintColor,0,from.tintColor.length);
        this.bitmaps = from.bitmaps;
        this.resourceHandle = from.resourceHandle;
        this.spinePath = from.spinePath;

        // Both maps go through GeometryUtil.copyMap with this instance's own maps as targets, so
        // this info keeps its map objects instead of taking the source's.
        GeometryUtil.copyMap(from.attributes, attributes);
        GeometryUtil.copyMap(from.entityMap, entityMap);

        this.type = from.type;
        this.mapPath = from.mapPath;
    }

    /**
     * Falls back to the Object form once clear has nulled entityMap.
     */
    public String toString() {
        if(entityMap == null) return super.toString();
        return entityMap.toString();
    }
}
