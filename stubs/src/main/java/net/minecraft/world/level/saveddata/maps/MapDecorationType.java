// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.resources.ResourceLocation;

/** A kind of map marker, named by its icon. */
public record MapDecorationType(ResourceLocation assetId) {
}
