// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.level.block;

/** A block that falls when nothing holds it up (the stand-in has no block physics). */
public class FallingBlock extends Block {
    public FallingBlock(Properties properties) {
        super(properties);
    }
}
