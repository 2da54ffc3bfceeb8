// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.level.material;

/** A kind of fluid; its source state is full (amount 8). */
public class Fluid {
    private final FluidState defaultState = new FluidState(this, 8);

    public FluidState defaultFluidState() { return defaultState; }
}
