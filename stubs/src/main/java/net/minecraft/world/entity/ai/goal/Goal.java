// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.entity.ai.goal;

/** A piece of mob behaviour; the stand-in keeps goals but does not run them. */
public abstract class Goal {
}
