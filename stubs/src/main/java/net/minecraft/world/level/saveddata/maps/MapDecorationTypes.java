// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class MapDecorationTypes {
    public static final Holder<MapDecorationType> RED_X = new Holder.Direct<>(new MapDecorationType(ResourceLocation.withDefaultNamespace("red_x")));

    private MapDecorationTypes() {}
}
