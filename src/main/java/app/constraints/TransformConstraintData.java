package app.constraints;

import com.badlogic.gdx.utils.Array;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.BoneData;

/** The setup pose of a transform constraint: the constrained bones, the target bone, the mixes and the offsets. */
public class TransformConstraintData {
	public String name;
	/**
	 * The list is final and starts empty: fill it rather than replace it.
	 */
	public final Array<BoneData> bones = new Array<>();
	public BoneData target;
	public float rotateMix, translateXMix, translateYMix, scaleXMix, scaleYMix, shearMix;
	public float offsetRotation, offsetX, offsetY, offsetScaleX, offsetScaleY, offsetShearY;
	public boolean relative, local;
}
