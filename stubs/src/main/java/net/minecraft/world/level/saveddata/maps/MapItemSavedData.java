// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.MapDecorations;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/** A map's area: its center, scale and dimension (the stand-in paints no pixels). */
public class MapItemSavedData extends SavedData {
    public final int centerX;
    public final int centerZ;
    public final byte scale;
    public final ResourceKey<Level> dimension;
    private final boolean trackingPosition;
    private final boolean unlimitedTracking;

    private MapItemSavedData(int centerX, int centerZ, byte scale, boolean trackingPosition, boolean unlimitedTracking, ResourceKey<Level> dimension) {
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.scale = scale;
        this.trackingPosition = trackingPosition;
        this.unlimitedTracking = unlimitedTracking;
        this.dimension = dimension;
    }

    /** A map of 128 pixels of 2^scale blocks each, centered on (x, z). */
    public static MapItemSavedData createFresh(double x, double z, byte scale, boolean trackingPosition, boolean unlimitedTracking,
                                               ResourceKey<Level> dimension) {
        return new MapItemSavedData((int) Math.floor(x), (int) Math.floor(z), scale, trackingPosition, unlimitedTracking, dimension);
    }

    /** Puts a marker at pos on the map stack. */
    public static void addTargetDecoration(ItemStack stack, BlockPos pos, String id, Holder<MapDecorationType> type) {
        MapDecorations.Entry entry = new MapDecorations.Entry(type, pos.getX(), pos.getZ(), 180.0F);
        stack.update(DataComponents.MAP_DECORATIONS, MapDecorations.EMPTY, decorations -> decorations.withDecoration(id, entry));
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putString("dimension", dimension.location().toString());
        tag.putInt("xCenter", centerX);
        tag.putInt("zCenter", centerZ);
        tag.putInt("scale", scale);
        tag.putBoolean("trackingPosition", trackingPosition);
        tag.putBoolean("unlimitedTracking", unlimitedTracking);
        return tag;
    }
}
