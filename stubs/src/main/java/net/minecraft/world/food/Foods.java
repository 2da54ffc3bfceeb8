// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.food;

/** Food values of vanilla foods. */
public final class Foods {
    public static final FoodProperties ROTTEN_FLESH = new FoodProperties(4, 0.8F);

    private Foods() {}
}
