/*
 * Holds the bone data of one Spine runtime version. The constructor that is called fills its
 * matching field, and the other three fields stay null. BoneWrapper builds one from the data of
 * the bone it wraps.
 */
package app.skeleton;

import com.esotericsoftware.spine.BoneData;

import spine32.LegacyBoneData;

public class BoneDataRef {

	public BoneData boneData35;
	public LegacyBoneData dataRef;
	public com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.BoneData boneData41;

	public BoneDataRef(BoneData boneData){
		this.boneData35 = boneData;
	}

	public BoneDataRef(LegacyBoneData dataRef){
		this.dataRef = dataRef;
	}

	public BoneDataRef(com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.BoneData boneData) {
		this.boneData38 = boneData;
	}

	public BoneDataRef(com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.BoneData boneData) {
		boneData41 = boneData;
	}

	public com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.BoneData boneData38;

}
