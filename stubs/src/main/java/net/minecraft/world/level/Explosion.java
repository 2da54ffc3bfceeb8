// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.level;

/** An explosion in a level; the stand-in's explosions are not simulated. */
public class Explosion {
}
