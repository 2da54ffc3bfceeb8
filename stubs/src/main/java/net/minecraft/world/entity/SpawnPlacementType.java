// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.entity;

/** Where a mob type may be placed when it spawns naturally (kept as a tag; no spawning runs). */
public interface SpawnPlacementType {
}
