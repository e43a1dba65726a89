// Stand-in for the Spine 3.2 runtime's Skin; the stand-in skeletons have none (see
// skeleton.SkeletonData).
package spine32;

/**
 * Holds no name or attachments, unlike Spine's Skin.
 */
public class LegacySkeletonInfo {
}
