/*
 * A settings record that TrailEffect.setup reads: the image or animation name, a type that sets
 * the point count and mode, an optional bone to follow, half-width and alpha.
 */
package game.collision;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;

public class TrailData {
	public String name;
	public int type;
	public int id;
	public Bone bone;
	public int segmentLength;
	public int alpha;

	public TrailData(String name, GameEntity owner, int effectType, int trailId, Bone bone) {
		this.name = name;
		type = effectType;
		id = trailId;
		this.bone = bone;
		// Defaults are a half-width of 8 and full alpha of 255.
		segmentLength = 8;
		alpha = 255;
	}

	public TrailData(String name, GameEntity owner, int effectType, int trailId, Bone bone, int trailWidth, int trailAlpha) {
		this.name = name;
		type = effectType;
		id = trailId;
		this.bone = bone;
		this.segmentLength = trailWidth;
		this.alpha = trailAlpha;
	}

	/**
	 * Drops only the references; the numeric fields keep their values until set overwrites them.
	 */
	public void clear() {
		name = null;
		bone = null;
	}

	public void set(String name, GameEntity owner, int effectType, int trailId, Bone bone, int trailWidth, int trailAlpha) {
		this.name = name;
		type = effectType;
		id = trailId;
		this.bone = bone;
		this.segmentLength = trailWidth;
		this.alpha = trailAlpha;
	}
}
