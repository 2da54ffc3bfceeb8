// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class MapItem extends Item {
    public MapItem(Properties properties) {
        super(properties);
    }

    /** A new filled map around (x, z), its data saved with the level under a fresh map id. */
    public static ItemStack create(Level level, int x, int z, byte scale, boolean trackingPosition, boolean unlimitedTracking) {
        ItemStack stack = new ItemStack(Items.FILLED_MAP);
        if (level instanceof ServerLevel server) {
            MapId id = server.getFreeMapId();
            server.setMapData(id, MapItemSavedData.createFresh(x, z, scale, trackingPosition, unlimitedTracking, level.dimension()));
            stack.set(DataComponents.MAP_ID, id);
        }
        return stack;
    }

    /** Paints the biome colors onto the map; the stand-in has no terrain, so nothing is painted. */
    public static void renderBiomePreviewMap(ServerLevel level, ItemStack stack) {
    }
}
