// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.level.saveddata.maps;

/** The number of a map; its data is saved under "map_<id>". */
public record MapId(int id) {
    public String key() { return "map_" + id; }
}
