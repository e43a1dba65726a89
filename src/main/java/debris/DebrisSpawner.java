package debris;

import game.collision.TrailSettings;

import app.common.KeyValueMap;
import app.common.PlatformService2;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.EntityBinding;
import com.taltavik.gamemanager.GeometryUtil;

public class DebrisSpawner {
	public KeyValueMap pools;
	public TrailSettings spawnParams;

	public DebrisSpawner() {
		this.pools = new KeyValueMap();
		DebrisSprite.createPool();
		this.spawnParams = new TrailSettings();
	}

	/**
	 * Looks up the bones named in a comma list once and caches them under the same list string,
	 * which spawnDebris uses as the key.
	 */
	public void storeBones(String str, EntityBinding binding) {
		String[] tokens = GeometryUtil.split(str, ",");
		Bone[] debrisBonesRef;

		if (shouldUseAllBones()) {
			debrisBonesRef = new Bone[tokens.length];
		} else {
			// Half the tokens when not all are used, e.g. 6 names give 3 bones, taken from the
			// front of the list.
			debrisBonesRef = new Bone[tokens.length / 2];
		}
		for (int i = 0; i < debrisBonesRef.length; i++) {
			debrisBonesRef[i] = binding.platformObject.skeleton.b(tokens[i]);
		}
		pools.put(str, debrisBonesRef);
	}

	public void spawnDebris(String boneStr, EntityBinding binding) {
		// spawnDebris assumes storeBones ran first with the same string; otherwise bones is null
		// and the loop throws.
		Bone[] bones = ((Bone[]) pools.get(boneStr));
		for (Bone bone : bones) {
			String image = binding.platformObject.skeletonPath
					.replace("skeleton", "debris/")
					+ binding.platformObject.skeleton.l(bone.f().c()).b().b();
			spawnParams.configureLite(bone.o(), bone.p(), randomOffset(), randomOffset(), bone.i(), bone.j(), bone.l());
			DebrisSprite.spawn(image, spawnParams);
		}
	}

	public float randomOffset() {
		// Gives whole-number velocity jitter between -3 and 3.
		return PlatformService2.randomIntInRange(-3, 3);
	}

	public final boolean shouldUseAllBones() {
		return true;
	}
}
