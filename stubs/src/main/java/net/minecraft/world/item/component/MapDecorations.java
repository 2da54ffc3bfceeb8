// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.item.component;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.level.saveddata.maps.MapDecorationType;

/** The markers stored on a map stack, by id. */
public record MapDecorations(Map<String, Entry> decorations) {
    public static final MapDecorations EMPTY = new MapDecorations(Map.of());

    public MapDecorations withDecoration(String id, Entry entry) {
        Map<String, Entry> copy = new LinkedHashMap<>(decorations);
        copy.put(id, entry);
        return new MapDecorations(Map.copyOf(copy));
    }

    public record Entry(Holder<MapDecorationType> type, double x, double z, float rotation) {
    }
}
