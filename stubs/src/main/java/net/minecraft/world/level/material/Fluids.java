// Stand-in for the host (Minecraft): a plain replacement that lets the mod compile and run; not the host's code.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import java.util.List;

/** The fluids, registered under minecraft:<name>; water is in the water tag. */
public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid());
    public static final Fluid WATER = register("water", new Fluid());

    private Fluids() {}

    private static Fluid register(String name, Fluid fluid) {
        Registry.registerForHolder(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(name), fluid)
                .bindTags(name.equals("water") ? List.of(FluidTags.WATER) : List.of());
        return fluid;
    }
}
