/*
 * Pulls a set of bones toward a target bone's rotation, position, scale and shear, each by its own
 * mix weight. The constructor resolves the data's bone and target entries to live bones of one
 * skeleton, and update() picks one of four apply methods from the data's local and relative flags.
 * Two of them change applied values and rebuild the world transform through updateWorldTransform.
 * The other two edit each bone's world matrix directly and then call updateAppliedTransform so the
 * applied values match it.
 */
package app.constraints;

import static com.badlogic.gdx.math.MathUtils.atan2;
import static com.badlogic.gdx.math.MathUtils.cos;
import static com.badlogic.gdx.math.MathUtils.sin;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Bone;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.BoneData;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Skeleton;

import java.util.Iterator;

/** Stores the current pose for a transform constraint. A transform constraint adjusts the world transform of the constrained
 * bones to match that of the target bone. */
public class TransformConstraint implements Constraint {
	public final TransformConstraintData data;
	/**
	 * Live bones taken from the skeleton, in the same order as the data's bone list.
	 */
	public final Array bones;
	public Bone target;
	/**
	 * Copied from data at construction, so changing them leaves data untouched; a zero mix turns
	 * its channel off.
	 */
	public float rotateMix, translateXMix, translateYMix, scaleXMix, scaleYMix, shearMix;
	public boolean active;
	/**
	 * Scratch vector reused for target.localToWorld in both world-matrix methods, so no vector is
	 * made per bone.
	 */
	public final Vector2 temp = new Vector2();

	public TransformConstraint (TransformConstraintData data, Skeleton skeleton) {
		if (data == null) throw new IllegalArgumentException("data cannot be null.");
		if (skeleton == null) throw new IllegalArgumentException("skeleton cannot be null.");
		this.data = data;
		rotateMix = data.rotateMix;
		translateXMix = data.translateXMix;
		translateYMix = data.translateYMix;
		scaleXMix = data.scaleXMix;
		scaleYMix = data.scaleYMix;
		shearMix = data.shearMix;

		// Each BoneData index picks the bone at that position in skeleton.getBones().
		bones = new Array(data.bones.size);
		for (Iterator it = data.bones.iterator(); it.hasNext();)
			bones.add(skeleton.getBones().get(((BoneData)it.next()).getIndex()));

		target = skeleton.getBones().get(data.target.getIndex());
	}

	/** Applies the constraint to the constrained bones. */
	@Override
	public void update () {
		// With every mix at zero no bone is touched, so the world transforms stay as last
		// computed.
		if (rotateMix == 0 && translateXMix == 0 && translateYMix == 0 && scaleXMix == 0 && scaleYMix == 0 && shearMix == 0) return;
		TransformConstraintData data = this.data;
		// With local set, both branches change applied values and call updateWorldTransform;
		// otherwise both edit the world matrix and call updateAppliedTransform.
		if (data.local) {
			if (data.relative)
				applyAbsoluteLocal();
			else
				applyAbsolute();
		} else {
			if (data.relative)
				applyRelativeLocal();
			else
				applyRelative();
		}
	}

	public final void applyAbsolute () {
		float rotateMix = this.rotateMix, translateXMix = this.translateXMix, translateYMix = this.translateYMix,
			scaleXMix = this.scaleXMix, scaleYMix = this.scaleYMix, shearMix = this.shearMix;
		Bone target = this.target;

		Array bones = this.bones;
		Object[] items = bones.items;
		 int n = bones.size;
		for (int i = 0; i < n; i++) {
			Bone bone = (Bone)items[i];

			float r = bone.arotation;
			if (rotateMix != 0) {
				float diff = target.arotation - r + data.offsetRotation;
				// Wraps diff into about -180..180 degrees before mixing so the bone turns the
				// short way; e.g. diff 350: int(16384.5 - 0.972) = 16383, 16384 - 16383 = 1, so
				// the step uses 350 - 360 = -10.
				r += (diff - (16384 - (int)(16384.499999999996 - diff / 360)) * 360) * rotateMix;
			}

			float x = bone.ax;
			float y = bone.ay;
			float dx = target.ax - x, dy = target.ay - y;
			// Mix 1 puts the bone at the target's applied position plus the offset; smaller mixes
			// stop part way.
			x += (dx + data.offsetX) * translateXMix;
			y += (dy + data.offsetY) * translateYMix;

			float sx = bone.ascaleX, sy = bone.ascaleY;
			// A zero scale is left at zero, which also avoids dividing by zero; e.g. sx 2, target
			// 4, offset 0, mix 0.5 gives (2 + 1) / 2 = 1.5.
			if (scaleXMix != 0 && sx != 0) sx = (sx + (target.ascaleX - sx + data.offsetScaleX) * scaleXMix) / sx;
			if (scaleYMix != 0 && sy != 0) sy = (sy + (target.ascaleY - sy + data.offsetScaleY) * scaleYMix) / sy;

			float sh = bone.ashearY;
			if (shearMix != 0) {
				float diff = target.ashearY - sh + data.offsetShearY;
				sh += (diff - (16384 - (int)(16384.499999999996 - diff / 360)) * 360) * shearMix;
			}

			// Shear X is passed through unchanged; only shear Y is constrained.
			bone.updateWorldTransform(x, y, r, sx, sy, bone.ashearX, sh);
		}
	}

	public final void applyRelative () {
		float rotateMix = this.rotateMix, translateXMix = this.translateXMix, translateYMix = this.translateYMix,
			scaleXMix = this.scaleXMix, scaleYMix = this.scaleYMix, shearMix = this.shearMix;
		// Worked out once so the localToWorld call is skipped when neither axis moves.
		boolean translate = translateXMix != 0 || translateYMix != 0;
		Bone target = this.target;
		float ta = target.a, tb = target.b, tc = target.c, td = target.d;
		// Turns the degree offsets into radians and negates them when the target matrix has a
		// negative determinant, so the offsets keep their visible direction on a mirrored target.
		float degRadReflect = ta * td - tb * tc > 0 ? 0.017453292f : -0.017453292f;
		float offsetRotation = data.offsetRotation * degRadReflect, offsetShear = data.offsetShearY * degRadReflect;

		Array bones = this.bones;
		Object[] items = bones.items;
		 int n = bones.size;
		for (int i = 0; i < n; i++) {
			Bone bone = (Bone)items[i];

			if (rotateMix != 0) {
				float a = bone.a, b = bone.b, c = bone.c, d = bone.d;
				// Angle between the target's and the bone's world X axes plus the offset, wrapped
				// into -pi..pi so the turn takes the short way; e.g. 3.5 becomes 3.5 - 6.283 =
				// -2.78.
				float r = atan2(tc, ta) - atan2(c, a) + offsetRotation;
				if (r > 3.1415927f)
					r -= 6.2831855f;
				else if (r < -3.1415927f)
					r += 6.2831855f;
				r *= rotateMix;
				float cos = cos(r), sin = sin(r);
				// Rotates both matrix columns by r; a, b, c and d were read into locals first
				// because every new value needs the old ones.
				bone.a = cos * a - sin * c;
				bone.b = cos * b - sin * d;
				bone.c = sin * a + cos * c;
				bone.d = sin * b + cos * d;
			}

			if (translate) {
				Vector2 temp = this.temp;
				target.localToWorld(temp.set(data.offsetX, data.offsetY));
				// Moves the bone toward the point target.localToWorld wrote into temp, by each axis mix.
				bone.worldX += (temp.x - bone.worldX) * translateXMix;
				bone.worldY += (temp.y - bone.worldY) * translateYMix;
			}

			if (scaleXMix != 0) {
				// The length of the (a, c) column is the bone's world X scale; s becomes the
				// factor that moves it toward the target's length, and a zero length stays zero.
				float s = (float)Math.sqrt(bone.a * bone.a + bone.c * bone.c);
				if (s != 0) s = (s + ((float)Math.sqrt(ta * ta + tc * tc) - s + data.offsetScaleX) * scaleXMix) / s;
				bone.a *= s;
				bone.c *= s;
			}
			if (scaleYMix != 0) {
				float s = (float)Math.sqrt(bone.b * bone.b + bone.d * bone.d);
				if (s != 0) s = (s + ((float)Math.sqrt(tb * tb + td * td) - s + data.offsetScaleY) * scaleYMix) / s;
				bone.b *= s;
				bone.d *= s;
			}

			// Only a positive shearMix applies shear; zero or a negative value skips it.
			if (shearMix > 0) {
				float b = bone.b, d = bone.d;
				float by = atan2(d, b);
				// Difference between the target's and the bone's angle from the X axis to the Y
				// axis; the bone's Y axis is then turned by the mixed amount while its length s is
				// kept.
				float r = atan2(td, tb) - atan2(tc, ta) - (by - atan2(bone.c, bone.a));
				if (r > 3.1415927f)
					r -= 6.2831855f;
				else if (r < -3.1415927f)
					r += 6.2831855f;
				r = by + (r + offsetShear) * shearMix;
				float s = (float)Math.sqrt(b * b + d * d);
				bone.b = cos(r) * s;
				bone.d = sin(r) * s;
			}

			// Recomputes the applied values from the edited world matrix so that later reads of
			// them agree with it.
			bone.updateAppliedTransform();
		}
	}

	public final void applyAbsoluteLocal () {
		float rotateMix = this.rotateMix, translateXMix = this.translateXMix, translateYMix = this.translateYMix,
			scaleXMix = this.scaleXMix, scaleYMix = this.scaleYMix, shearMix = this.shearMix;
		Bone target = this.target;

		Array bones = this.bones;
		Object[] items = bones.items;
		 int n = bones.size;
		for (int i = 0; i < n; i++) {
			Bone bone = (Bone)items[i];

			float rotation = bone.arotation;
			// Adds the target's applied values, scaled by mix, on top of the bone's own; there are
			// no zero-mix checks because a zero mix adds nothing.
			rotation += (target.arotation + data.offsetRotation) * rotateMix;

			float x = bone.ax;
			x += (target.ax + data.offsetX) * translateXMix;

			float y = bone.ay;
			y += (target.ay + data.offsetY) * translateYMix;

			float sx = bone.ascaleX;
			// Scale is multiplied by 1 plus the mixed excess over 1; e.g. target scale 3, offset
			// 0, mix 0.5 gives a factor of 2, and mix 0 gives 1.
			sx *= ((target.ascaleX - 1 + data.offsetScaleX) * scaleXMix) + 1;

			float sy = bone.ascaleY;
			sy *= ((target.ascaleY - 1 + data.offsetScaleY) * scaleYMix) + 1;

			// Holds the bone's shear Y and is passed as the shear Y argument.
			float shearX = bone.ashearY;
			shearX += (target.ashearY + data.offsetShearY) * shearMix;

			bone.updateWorldTransform(x, y, rotation, sx, sy, bone.ashearX, shearX);
		}
	}

	public final void applyRelativeLocal () {
		float rotateMix = this.rotateMix, translateXMix = this.translateXMix, translateYMix = this.translateYMix,
			scaleXMix = this.scaleXMix, scaleYMix = this.scaleYMix, shearMix = this.shearMix;
		boolean translate = translateXMix != 0 || translateYMix != 0;
		Bone target = this.target;

		float ta = target.a, tb = target.b, tc = target.c, td = target.d;
		float degRadReflect = ta * td - tb * tc > 0 ? 0.017453292f : -0.017453292f;
		float offsetRotation = data.offsetRotation * degRadReflect, offsetShear = data.offsetShearY * degRadReflect;

		Array bones = this.bones;
		Object[] items = bones.items;
		 int n = bones.size;
		for (int i = 0; i < n; i++) {
			Bone bone = (Bone)items[i];

			if (rotateMix != 0) {
				float a = bone.a, b = bone.b, c = bone.c, d = bone.d;
				// Uses the target's world X axis angle alone, not a difference from the bone, so
				// the bone turns by it on top of its own rotation.
				float r = atan2(tc, ta) + offsetRotation;
				if (r > 3.1415927f)
					r -= 6.2831855f;
				else if (r < -3.1415927f)
					r += 6.2831855f;
				r *= rotateMix;
				float cos = cos(r), sin = sin(r);
				bone.a = cos * a - sin * c;
				bone.b = cos * b - sin * d;
				bone.c = sin * a + cos * c;
				bone.d = sin * b + cos * d;
			}

			if (translate) {
				Vector2 temp = this.temp;
				target.localToWorld(temp.set(data.offsetX, data.offsetY));
				// Adds the target's world point at the offset, scaled by mix, rather than moving
				// the bone toward it.
				bone.worldX += temp.x * translateXMix;
				bone.worldY += temp.y * translateYMix;
			}

			if (scaleXMix != 0) {
				// Factor from the target's world X scale, worked as in applyAbsoluteLocal: length
				// 3, offset 0, mix 0.5 gives 2.
				float s = (((float)Math.sqrt(ta * ta + tc * tc) - 1 + data.offsetScaleX) * scaleXMix) + 1;
				bone.a *= s;
				bone.c *= s;
			}

			if (scaleYMix != 0) {
				float s = (((float)Math.sqrt(tb * tb + td * td) - 1 + data.offsetScaleY) * scaleYMix) + 1;
				bone.b *= s;
				bone.d *= s;
			}

			if (shearMix > 0) {
				float r = atan2(td, tb) - atan2(tc, ta);
				if (r > 3.1415927f)
					r -= 6.2831855f;
				else if (r < -3.1415927f)
					r += 6.2831855f;
				float b = bone.b, d = bone.d;
				// Subtracting pi/2 leaves only the target's departure from perpendicular axes, so
				// an unsheared target adds just the mixed offset.
				r = atan2(d, b) + (r - 1.5707964f + offsetShear) * shearMix;
				float s = (float)Math.sqrt(b * b + d * d);
				bone.b = cos(r) * s;
				bone.d = sin(r) * s;
			}

			bone.updateAppliedTransform();
		}
	}

	@Override
	public String toString () {
		// Shows the constraint by its data name.
		return data.name;
	}
}
