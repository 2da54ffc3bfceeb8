// Stand-in for the host (GeckoLib): a plain replacement that lets the mod compile and run; not the host's code.
package software.bernie.geckolib.cache.object;

import java.util.List;
import java.util.Optional;

/** A model ready to draw: its tree of bones. */
public record BakedGeoModel(List<GeoBone> topLevelBones) {
    /** The bone of that name anywhere in the tree. */
    public Optional<GeoBone> getBone(String name) {
        return find(topLevelBones, name);
    }

    private static Optional<GeoBone> find(List<GeoBone> bones, String name) {
        for (GeoBone bone : bones) {
            if (bone.getName().equals(name)) return Optional.of(bone);
            Optional<GeoBone> child = find(bone.getChildBones(), name);
            if (child.isPresent()) return child;
        }
        return Optional.empty();
    }

    /** Puts every bone back in its baked pose. */
    public void resetPose() {
        resetPose(topLevelBones);
    }

    private static void resetPose(List<GeoBone> bones) {
        for (GeoBone bone : bones) {
            bone.resetPose();
            resetPose(bone.getChildBones());
        }
    }
}
