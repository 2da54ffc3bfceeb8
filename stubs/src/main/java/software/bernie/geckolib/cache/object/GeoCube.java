// Stand-in for the host (GeckoLib): a plain replacement that lets the mod compile and run; not the host's code.
package software.bernie.geckolib.cache.object;

/** A box of a bone, in model pixels (1/16 block): its lowest corner and its size. */
public record GeoCube(float originX, float originY, float originZ, float sizeX, float sizeY, float sizeZ) {
}
